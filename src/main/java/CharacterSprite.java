import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Holds one board character, Qbert when charType is 0 and an enemy otherwise, with its screen and
 * cube position, row timer, movement delay and queued moves. saveSelf and loadSelf define how it
 * is stored.
 */
public final class CharacterSprite
{
   private int charX;              //x screen coord of char
   private int charY;              //y screen coord of char
   public int charDir;             //direction char moving
   public int charType;            //0 = Qbert  >0 = enemy
   public int charRow;             //0 thru 6 (qbertotshka = 7)
   public int charCube;            //cube position depends on row
   public int charColRow;          //col, row of tile character is on
   public int charColCube;
   private int rowTimer;            //how many rows (0 to N) until enemy disappears
   public int charScore;
   public int charLives;           //0, 1 or 2 lives
   public int charPosition;        //for top scorer display
   private int imgCycle;            //for qbert and maybe other things
   private int oldX;                //for qbert (only him) we have old screen x coord
   private int oldY;                //for qbert (this gives us the direction he came from)
   private int oldRow;
   private int oldCube;
   private boolean delayFlag;       //every other movement cycle
   private int delayCounter;        //counts how long movement delay in effect
   private int speed;               //how long to wait BETWEEN moves
   public boolean onBoard;         //used by qbert levitating
   public int index;               //array index character is in (for future moves)
   public boolean showChar;        //show char or not (for level done etc)
   private int futureMoves[];       //what is chars next move (if < 100) + backup moves
      
            
    public CharacterSprite(final int x, final int y, final int d, final int type,
    final int row, final int cube, final int score, final int lives )
    {
        try
        {
            qbert.a( "CharacterSprite.(Lqbert;IIIIIIII)V" );
            
            // Fixed at 8 entries. saveSelf and loadSelf write and read exactly this many bytes, so
            // changing the length changes the stored record.
            futureMoves = new int[8];
            delayFlag = true;
            onBoard = true;
            showChar = true;
            charPosition = 0;
            // Starting at 1 with delayFlag true sets where the first advanceDelay cycle begins;
            // advanceDelay resets the counter back to this same value.
            delayCounter = 1;                          //got to increment counter
            
            charX = x;					//x screen coord of char
            charY = y;					//y screen coord of char
            charDir = d;              //direction char moving
            charType = type;			//0 = qbert
            charRow = row;            //qbert cube row (0...N)  for enemy also
            charCube = cube;
            // The tile position starts equal to the cube position.
            charColRow = row;
            charColCube = cube;
            // Zero, not -1, so a rowTimerDone call before any resetRowTimer returns true at once.
            rowTimer = 0;             //records how many rows down for enemy
            charScore = score;			//qbert total score
            charLives = lives;        //qbert lives 0, 1 or 2
            imgCycle = 0;
            // Must come after the position fields are set, so the old values start equal to the
            // current ones rather than 0.
            storeOldValues();
            
            qbert.b( "CharacterSprite.(Lqbert;IIIIIIII)V" );
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.(Lqbert;IIIIIIII)V", e );
        }
    }

    
   /**
    * Getters pass any Throwable on after qbert.a receives it, while setters such as setCharX hand
    * it to qbert.a and return normally.
    */
   public final int getCharX()
   {
    try
    {
        qbert.a( "CharacterSprite.charX" );
    
        final int result = charX;
        
        qbert.b( "CharacterSprite.charX" );
        
        return result;
    }
    catch ( Throwable e )
    {
        qbert.a( "CharacterSprite.charX", e );
        throw e;
    }
    }

   public final void setCharX( int x )
   {
    try
    {
        qbert.a( "CharacterSprite.setCharX" );
    
        charX = x;
        
        qbert.b( "CharacterSprite.setCharX" );
    }
    catch ( Throwable e )
    {
        qbert.a( "CharacterSprite.setCharX", e );
    }
    }


	public final int getCharY()
	{
        try
        {
            qbert.a( "CharacterSprite.charY" );
            
            final int result = charY;
            
            qbert.b( "CharacterSprite.charY" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charY", e );
            throw e;
        }
    }
    
    
	public final void setCharY( int y )
	{
        try
        {
            qbert.a( "CharacterSprite.setCharY" );
            
            charY = y;
            
            qbert.b( "CharacterSprite.setCharY" );
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.setCharY", e );
        }
    }
    
    
	public final int getCharDir()
    {
        try
        {
            qbert.a( "CharacterSprite.charDir" );
            
            final int result;
            
            try
            {
                qbert.a( "CharacterSprite.charDir" );
                
                result = charDir;
                
                qbert.b( "CharacterSprite.charDir" );
            }
            catch ( Throwable e )
            {
                qbert.a( "CharacterSprite.charDir", e );
                throw e;
            }
            
            qbert.b( "CharacterSprite.charDir" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charDir", e );
            throw e;
        }
    }

    
	public final int getCharType()
	{
        try
        {
            qbert.a( "CharacterSprite.charType" );
            
            final int result;
            
            try
            {
                qbert.a( "CharacterSprite.charType" );
                
                result = charType;
                
                qbert.b( "CharacterSprite.charType" );
            }
            catch ( Throwable e )
            {
                qbert.a( "CharacterSprite.charType", e );
                throw e;
            }
            
            qbert.b( "CharacterSprite.charType" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charType", e );
            throw e;
        }
    }


	public final int getCharRow()
	{
        try
        {
            qbert.a( "CharacterSprite.charRow" );
            
            final int result;
            
            try
            {
                qbert.a( "CharacterSprite.charRow" );
                
                result = charRow;
                
                qbert.b( "CharacterSprite.charRow" );
            }
            catch ( Throwable e )
            {
                qbert.a( "CharacterSprite.charRow", e );
                throw e;
            }
            
            qbert.b( "CharacterSprite.charRow" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charRow", e );
            throw e;
        }
    }


	public final int getCharCube()
	{
        try
        {
            qbert.a( "CharacterSprite.charCube" );
            
            final int result;
            
            try
            {
                qbert.a( "CharacterSprite.charCube" );
                
                result = charCube;
                
                qbert.b( "CharacterSprite.charCube" );
            }
            catch ( Throwable e )
            {
                qbert.a( "CharacterSprite.charCube", e );
                throw e;
            }
            
            qbert.b( "CharacterSprite.charCube" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charCube", e );
            throw e;
        }
    }


	public final int getCharColRow()
	{
        try
        {
            qbert.a( "CharacterSprite.charColRow" );
            
            final int result;
            
            try
            {
                qbert.a( "CharacterSprite.charColRow" );
                
                result = charColRow;
                
                qbert.b( "CharacterSprite.charColRow" );
            }
            catch ( Throwable e )
            {
                qbert.a( "CharacterSprite.charColRow", e );
                throw e;
            }
            
            qbert.b( "CharacterSprite.charColRow" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charColRow", e );
            throw e;
        }
    }


	public final int getCharColCube()
	{
        try
        {
            qbert.a( "CharacterSprite.charColCube" );
            
            final int result;
            
            try
            {
                qbert.a( "CharacterSprite.charColCube" );
                
                result = charColCube;
                
                qbert.b( "CharacterSprite.charColCube" );
            }
            catch ( Throwable e )
            {
                qbert.a( "CharacterSprite.charColCube", e );
                throw e;
            }
            
            qbert.b( "CharacterSprite.charColCube" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charColCube", e );
            throw e;
        }
    }


   /**
    * Stops at 0, so the timer only goes negative through rowTimerDone. This keeps rowTimerExpired
    * false until the zero has been seen once.
    */
   public final void decrementRowTimer()
   {
    try
    {
        qbert.a( "CharacterSprite.decrementRowTimer" );
    
        if ( rowTimer > 0 )
        {
            rowTimer -= 1;
        }
        
        qbert.b( "CharacterSprite.decrementRowTimer" );
    }
    catch ( Throwable e )
    {
        qbert.a( "CharacterSprite.decrementRowTimer", e );
    }
    }


   public final void resetRowTimer( int t )
   {
    try
    {
        qbert.a( "CharacterSprite.resetRowTimer" );
    
        rowTimer = t;
        
        qbert.b( "CharacterSprite.resetRowTimer" );
    }
    catch ( Throwable e )
    {
        qbert.a( "CharacterSprite.resetRowTimer", e );
    }
    }


   /**
    * True only on the first call after the count reaches 0. It then moves the count to -1, so
    * later calls return false and rowTimerExpired turns true. Example: resetRowTimer(2) and two
    * decrements, then rowTimerDone gives true and a second call gives false.
    */
   public final boolean rowTimerDone()
   {
    try
    {
        qbert.a( "CharacterSprite.rowTimerDone" );
    
        if ( rowTimer == 0 )
        {
            rowTimer = -1;       //must be reset before call again
            
            qbert.b( "CharacterSprite.rowTimerDone" );
            
            return true;
        }
        
        qbert.b( "CharacterSprite.rowTimerDone" );
        
        return false;
    }
    catch ( Throwable e )
    {
        qbert.a( "CharacterSprite.rowTimerDone", e );
        throw e;
    }
    }


   /**
    * True only after rowTimerDone has used up the zero, or after resetRowTimer was given a
    * negative value.
    */
   public final boolean rowTimerExpired()
   {
    try
    {
        qbert.a( "CharacterSprite.rowTimerExpired" );
    
        if (rowTimer < 0)
        {
            qbert.b( "CharacterSprite.rowTimerExpired" );
            
            return true;
        }
        
        qbert.b( "CharacterSprite.rowTimerExpired" );
        
        return false;
    }
    catch ( Throwable e )
    {
        qbert.a( "CharacterSprite.rowTimerExpired", e );
        throw e;
    }
    }


   public final int getRowTimer()
   {
    try
    {
        qbert.a( "CharacterSprite.rowTimer" );
    
        qbert.b( "CharacterSprite.rowTimer" );
        
        return rowTimer;
    }
    catch ( Throwable e )
    {
        qbert.a( "CharacterSprite.rowTimer", e );
        throw e;
    }
    }


	public final int getCharScore()
	{
        try
        {
            qbert.a( "CharacterSprite.charScore" );
            
            final int result;
            
            try
            {
                qbert.a( "CharacterSprite.charScore" );
                
                result = charScore;
                
                qbert.b( "CharacterSprite.charScore" );
            }
            catch ( Throwable e )
            {
                qbert.a( "CharacterSprite.charScore", e );
                throw e;
            }
            
            qbert.b( "CharacterSprite.charScore" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charScore", e );
            throw e;
        }
    }


	public final int getCharLives()
	{
        try
        {
            qbert.a( "CharacterSprite.charLives" );
            
            final int result;
            
            try
            {
                qbert.a( "CharacterSprite.charLives" );
                
                result = charLives;
                
                qbert.b( "CharacterSprite.charLives" );
            }
            catch ( Throwable e )
            {
                qbert.a( "CharacterSprite.charLives", e );
                throw e;
            }
            
            qbert.b( "CharacterSprite.charLives" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charLives", e );
            throw e;
        }
    }
    

    /**
     * Returns the sprite's own array, not a copy. Writes by the caller change the stored moves and
     * are what saveSelf writes out.
     */
    public final int[] getCharFutureMoves()
    {
        try
        {
            qbert.a( "CharacterSprite.charFutureMoves" );
            
            qbert.b( "CharacterSprite.charFutureMoves" );
            
            return futureMoves;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charFutureMoves", e );
            throw e;
        }
    }
    
    
    /**
     * Clears the entries in place, so callers holding the array from getCharFutureMoves see the
     * zeros.
     */
    public final void resetFutureMoves()
    {
        try
        {
            qbert.a( "CharacterSprite.charResetMoves" );
            
            for ( int i = 0 ; i < futureMoves.length; ++i )
            {
                futureMoves[i] = 0;
            }
            
            qbert.b( "CharacterSprite.charResetMoves" );
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charResetMoves", e );
        }
    }
    
    
    public final int getOldX()
    {
        try
        {
            qbert.a( "CharacterSprite.charOldX" );
            
            qbert.b( "CharacterSprite.charOldX" );
            
            return oldX;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charOldX", e );
            throw e;
        }
    }
    
    
    public final int getOldY()
    {
        try
        {
            qbert.a( "CharacterSprite.charOldY" );
            
            qbert.b( "CharacterSprite.charOldY" );
            
            return oldY;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charOldY", e );
            throw e;
        }
    }
    
    
    public final int getOldRow()
    {
        try
        {
            qbert.a( "CharacterSprite.charOldRow" );
            
            qbert.b( "CharacterSprite.charOldRow" );
            
            return oldRow;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charOldRow", e );
            throw e;
        }
    }


    public final int getOldCube()
    {
        try
        {
            qbert.a( "CharacterSprite.charOldCube" );
            
            qbert.b( "CharacterSprite.charOldCube" );
            
            return oldCube;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charOldCube", e );
            throw e;
        }
    }
    
    
    public final boolean isShowChar()
    {
        try
        {
            qbert.a( "CharacterSprite.charShowChar" );
            
            final boolean result;
            
            try
            {
                qbert.a( "CharacterSprite.charShowChar" );
                
                result = showChar;
                
                qbert.b( "CharacterSprite.charShowChar" );
            }
            catch ( Throwable e )
            {
                qbert.a( "CharacterSprite.charShowChar", e );
                throw e;
            }
            
            qbert.b( "CharacterSprite.charShowChar" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charShowChar", e );
            throw e;
        }
    }
    
    
    /**
     * Returns the flag set by the previous call, so the result lags the counter by one call. The
     * counter runs from 1 to 2 + speed with the flag set true. The next call resets it and clears
     * the flag, giving a period of 3 + speed calls. Example with speed 0 from the initial state:
     * true, true, true, false, true, true, false.
     */
    public final boolean advanceDelay()
    {
        try
        {
            qbert.a( "CharacterSprite.charDelay" );
            
            final boolean oldFlag = delayFlag;
            
            // Strict comparison: with speed 1 the reset happens when the counter reaches 4.
            if ( delayCounter > 2 + speed )
            {
                // Set to 0 because the increment below brings it back to 1, the same start the
                // constructor uses.
                delayCounter = 0;
                delayFlag = false;
            }
            else
            {
                delayFlag = true;
            }
            
            delayCounter += 1;
            
            qbert.b( "CharacterSprite.charDelay" );
            
            return oldFlag;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charDelay", e );
            throw e;
        }
    }
    
    
    /**
     * Larger values lengthen the run of true results between false ones in advanceDelay. saveSelf
     * stores it as a single byte.
     */
    public final void setSpeed( int theSpeed )
    {
        try
        {
            qbert.a( "CharacterSprite.setCharSpeed" );
            
            speed = theSpeed;
            
            qbert.b( "CharacterSprite.setCharSpeed" );
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.setCharSpeed", e );
        }
    }
    
    
    public final void setIndex( final int newIndex )
    {
        try
        {
            qbert.a( "CharacterSprite.charIndex" );
            
            try
            {
                qbert.a( "CharacterSprite.charIndex" );
                
                index = newIndex;
                
                qbert.b( "CharacterSprite.charIndex" );
            }
            catch ( Throwable e )
            {
                qbert.a( "CharacterSprite.charIndex", e );
            }
            
            qbert.b( "CharacterSprite.charIndex" );
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charIndex", e );
        }
    }
    
    
    public final void setOnBoard( boolean flag )
    {
        try
        {
            qbert.a( "CharacterSprite.charOnBoard" );
            
            try
            {
                qbert.a( "CharacterSprite.charOnBoard" );
                
                onBoard = flag;
                
                qbert.b( "CharacterSprite.charOnBoard" );
            }
            catch ( Throwable e )
            {
                qbert.a( "CharacterSprite.charOnBoard", e );
            }
            
            qbert.b( "CharacterSprite.charOnBoard" );
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charOnBoard", e );
        }
    }
    
    
    public final int getCharPosition()
    {
        try
        {
            qbert.a( "CharacterSprite.charPosition" );
            
            final int result;
            
            try
            {
                qbert.a( "CharacterSprite.charPosition" );
                
                result = charPosition;
                
                qbert.b( "CharacterSprite.charPosition" );
            }
            catch ( Throwable e )
            {
                qbert.a( "CharacterSprite.charPosition", e );
                throw e;
            }
            
            qbert.b( "CharacterSprite.charPosition" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charPosition", e );
            throw e;
        }
    }
    
    
    public final int getImgCycle()
    {
        try
        {
            qbert.a( "CharacterSprite.charImgCycle" );
            
            qbert.b( "CharacterSprite.charImgCycle" );
            
            return imgCycle;
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.charImgCycle", e );
            throw e;
        }
    }
    
    
    public final void setImgCycle(final int i )
    {
        try
        {
            qbert.a( "CharacterSprite.setImageCycle" );
            
            imgCycle = i;
            
            qbert.b( "CharacterSprite.setImageCycle" );
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.setImageCycle", e );
        }
    }
    
    
    /**
     * Call before moving the character, so the old fields keep the position it came from.
     */
    public final void storeOldValues()
    {
        try
        {
            qbert.a( "CharacterSprite.storeOldValues" );
            
            oldX = charX;
            oldY = charY;
            oldRow = charRow;
            oldCube = charCube;
            
            qbert.b( "CharacterSprite.storeOldValues" );
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.storeOldValues", e );
        }
    }
    
    
    /**
     * The record layout must match loadSelf field for field and in the same order. Failures are
     * caught here and not passed to the caller, so a failed write can leave a partial record in
     * the stream.
     */
    public final void saveSelf( DataOutputStream out ) throws Exception
    {
        try
        {
            qbert.a( "CharacterSprite.saveSelf" );
            
            out.writeInt( charX );
            out.writeInt( charY );
            // readByte sign-extends, so fields written as a byte come back unchanged only for
            // values from -128 to 127.
            out.writeByte( (byte)charDir );
            out.writeByte( (byte)charType );
            out.writeByte( (byte)charRow );
            out.writeByte( (byte)charCube );
            out.writeByte( (byte)charColRow );
            out.writeByte( (byte)charColCube );
            out.writeByte( (byte)rowTimer );
            out.writeInt( charScore );
            out.writeByte( (byte)charLives );
            out.writeInt( charPosition );
            out.writeInt( imgCycle );
            
            // The four old-position bytes exist only for Qbert. loadSelf decides from the charType
            // it has just read, so charType must be written before this point.
            if ( charType == 0 )
            {
                out.writeByte( (byte)oldX );
                out.writeByte( (byte)oldY );
                out.writeByte( (byte)oldRow );
                out.writeByte( (byte)oldCube );
            }
            
            out.writeBoolean( delayFlag );
            out.writeInt( delayCounter );
            out.writeByte( (byte)speed );
            out.writeBoolean( onBoard );
            out.writeInt( index );
            out.writeBoolean( showChar );
            
            // Always 8 bytes, one per entry, matching the read loop in loadSelf.
            for ( int i = 0; i < futureMoves.length; ++i )
            {
                out.writeByte( (byte)futureMoves[i] );
            }
            
            qbert.b( "CharacterSprite.saveSelf" );
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.saveSelf", e );
        }
    }
    
    
    /**
     * Reads exactly what saveSelf wrote. A failure midway is caught here, leaving the fields read
     * so far updated and the rest unchanged.
     */
    public final void loadSelf( DataInputStream in ) throws Exception
    {
        try
        {
            qbert.a( "CharacterSprite.loadSelf" );
            
            charX = in.readInt();
            charY = in.readInt();
            charDir = in.readByte();
            charType = in.readByte();
            charRow = in.readByte();
            charCube = in.readByte();
            charColRow = in.readByte();
            charColCube = in.readByte();
            rowTimer = in.readByte();
            charScore = in.readInt();
            charLives = in.readByte();
            charPosition = in.readInt();
            imgCycle = in.readInt();
            
            // For enemies the old-position fields keep whatever values they held before this load.
            if ( charType == 0 )
            {
                oldX = in.readByte();
                oldY = in.readByte();
                oldRow = in.readByte();
                oldCube = in.readByte();
            }
            
            delayFlag = in.readBoolean();
            delayCounter = in.readInt();
            speed = in.readByte();
            onBoard = in.readBoolean();
            index = in.readInt();
            showChar = in.readBoolean();
            
            for ( int i = 0; i < futureMoves.length; ++i )
            {
                futureMoves[i] = in.readByte();
            }
            
            qbert.b( "CharacterSprite.loadSelf" );
        }
        catch ( Throwable e )
        {
            qbert.a( "CharacterSprite.loadSelf", e );
        }
    }
}
