/*
 * Holds the state of one board character, Qbert when charType is 0 and an enemy otherwise: screen
 * position, cube row and cube, a separate collision cell, score, lives, animation counters, a
 * movement delay and an eight-entry futureMoves buffer. Half the fields are public and other code
 * may write them directly. The methods add three pieces of logic: a one-shot countdown
 * (resetRowTimer, decrementRowTimer, rowTimerDone, rowTimerExpired), a pacing gate (setSpeed,
 * advanceDelay), and a snapshot of the prior position taken by storeOldValues. saveSelf and
 * loadSelf stream the whole state as a fixed binary record, with an extra old-position block only
 * when charType is 0.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class CharacterSprite
{
   /**
    * charX and charY are private and reached only through their getters and setters here;
    * storeOldValues copies both into oldX and oldY, and saveSelf writes them as full ints.
    */
   private int charX;              //x screen coord of char
   private int charY;              //y screen coord of char
   public int charDir;             //direction char moving
   public int charType;            //0 = Qbert  >0 = enemy
   public int charRow;             //0 thru 6 (qbertotshka = 7)
   public int charCube;            //cube position depends on row
   /**
    * charColRow and charColCube start equal to row and cube, and apart from loadSelf this class
    * never changes them, so any gap between them and charRow/charCube comes from code outside this
    * class writing the public fields.
    */
   public int charColRow;          //col, row of tile character is on
   public int charColCube;
   /**
    * Has three states: above 0 while counting down, 0 while waiting to be reported once by
    * rowTimerDone, and -1 after that report until resetRowTimer sets it again. It starts at 0, so
    * the first rowTimerDone call after construction returns true.
    */
   private int rowTimer;            //ticks after a hop until the collision cell catches up
   public int charScore;
   public int charLives;           //0, 1 or 2 lives
   public int charPosition;        //animation step: jump pose or disc frame
   private int imgCycle;            //for qbert and maybe other things
   private int oldX;                //for qbert (only him) we have old screen x coord
   private int oldY;                //for qbert (this gives us the direction he came from)
   private int oldRow;
   private int oldCube;
   private boolean delayFlag;       //every other movement cycle
   private int delayCounter;        //counts how long movement delay in effect
   /**
    * Zero unless setSpeed or loadSelf sets it; each step of speed adds one call to the
    * advanceDelay cycle.
    */
   private int speed;               //how long to wait BETWEEN moves
   public boolean onBoard;         //used by qbert levitating
   public int index;               //array index character is in (for future moves)
   public boolean showChar;        //show char or not (for level done etc)
   /**
    * Allocated once in the constructor and never replaced, so getCharFutureMoves hands out the
    * same array every time and saveSelf and loadSelf can rely on a count of 8.
    */
   private int futureMoves[];       //what is chars next move (if < 100) + backup moves
      
            
    /**
     * A Throwable raised while filling the fields is handed to qbert.traceError and not rethrown,
     * so the object can come back with only the fields set before the failure.
     */
    public CharacterSprite(final int x, final int y, final int d, final int type,
    final int row, final int cube, final int score, final int lives )
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.(Lqbert;IIIIIIII)V" );
            
            // The length set here drives the save and load loops, so changing it changes the
            // record size for every character.
            futureMoves = new int[8];
            delayFlag = true;
            onBoard = true;
            showChar = true;
            charPosition = 0;
            // Starting at 1 instead of 0 means that, at speed 0, advanceDelay clears the flag on
            // the third call instead of the fourth.
            delayCounter = 1;                          //got to increment counter
            
            charX = x;					//x screen coord of char
            charY = y;					//y screen coord of char
            charDir = d;              //direction char moving
            charType = type;			//0 = qbert
            charRow = row;            //qbert cube row (0...N)  for enemy also
            charCube = cube;
            charColRow = row;
            charColCube = cube;
            rowTimer = 0;
            charScore = score;			//qbert total score
            charLives = lives;        //qbert lives 0, 1 or 2
            imgCycle = 0;
            // Must run after the position fields are assigned, so oldX, oldY, oldRow and oldCube
            // start equal to the starting position and not to zeros.
            storeOldValues();
            
            qbert.traceExit( "CharacterSprite.(Lqbert;IIIIIIII)V" );
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.(Lqbert;IIIIIIII)V", e );
        }
    }

    
   /**
    * Getters pass any Throwable on after qbert.traceError receives it, while setters such as
    * setCharX hand it to qbert.traceError and return normally.
    */
   public final int getCharX()
   {
    try
    {
        qbert.traceEnter( "CharacterSprite.charX" );
    
        final int result = charX;
        
        qbert.traceExit( "CharacterSprite.charX" );
        
        return result;
    }
    catch ( Throwable e )
    {
        qbert.traceError( "CharacterSprite.charX", e );
        throw e;
    }
    }

   /**
    * Does not touch oldX; when getOldX must give the prior position, storeOldValues has to run
    * before this write, not after it.
    */
   public final void setCharX( int x )
   {
    try
    {
        qbert.traceEnter( "CharacterSprite.setCharX" );
    
        charX = x;
        
        qbert.traceExit( "CharacterSprite.setCharX" );
    }
    catch ( Throwable e )
    {
        qbert.traceError( "CharacterSprite.setCharX", e );
    }
    }


	public final int getCharY()
	{
        try
        {
            qbert.traceEnter( "CharacterSprite.charY" );
            
            final int result = charY;
            
            qbert.traceExit( "CharacterSprite.charY" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charY", e );
            throw e;
        }
    }
    
    
	public final void setCharY( int y )
	{
        try
        {
            qbert.traceEnter( "CharacterSprite.setCharY" );
            
            charY = y;
            
            qbert.traceExit( "CharacterSprite.setCharY" );
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.setCharY", e );
        }
    }
    
    
	/**
	 * charDir is public, so this getter is not the only way to read it. The label goes to
	 * traceEnter and traceExit twice per call, the inner pair nested inside the outer, and a
	 * Throwable from the inner block reaches traceError in both handlers before it leaves the
	 * method.
	 */
	public final int getCharDir()
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.charDir" );
            
            final int result;
            
            try
            {
                qbert.traceEnter( "CharacterSprite.charDir" );
                
                result = charDir;
                
                qbert.traceExit( "CharacterSprite.charDir" );
            }
            catch ( Throwable e )
            {
                qbert.traceError( "CharacterSprite.charDir", e );
                throw e;
            }
            
            qbert.traceExit( "CharacterSprite.charDir" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charDir", e );
            throw e;
        }
    }

    
	/**
	 * The value 0 marks Qbert; saveSelf and loadSelf use the same test to decide whether the
	 * old-position block is in the record.
	 */
	public final int getCharType()
	{
        try
        {
            qbert.traceEnter( "CharacterSprite.charType" );
            
            final int result;
            
            try
            {
                qbert.traceEnter( "CharacterSprite.charType" );
                
                result = charType;
                
                qbert.traceExit( "CharacterSprite.charType" );
            }
            catch ( Throwable e )
            {
                qbert.traceError( "CharacterSprite.charType", e );
                throw e;
            }
            
            qbert.traceExit( "CharacterSprite.charType" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charType", e );
            throw e;
        }
    }


	public final int getCharRow()
	{
        try
        {
            qbert.traceEnter( "CharacterSprite.charRow" );
            
            final int result;
            
            try
            {
                qbert.traceEnter( "CharacterSprite.charRow" );
                
                result = charRow;
                
                qbert.traceExit( "CharacterSprite.charRow" );
            }
            catch ( Throwable e )
            {
                qbert.traceError( "CharacterSprite.charRow", e );
                throw e;
            }
            
            qbert.traceExit( "CharacterSprite.charRow" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charRow", e );
            throw e;
        }
    }


	public final int getCharCube()
	{
        try
        {
            qbert.traceEnter( "CharacterSprite.charCube" );
            
            final int result;
            
            try
            {
                qbert.traceEnter( "CharacterSprite.charCube" );
                
                result = charCube;
                
                qbert.traceExit( "CharacterSprite.charCube" );
            }
            catch ( Throwable e )
            {
                qbert.traceError( "CharacterSprite.charCube", e );
                throw e;
            }
            
            qbert.traceExit( "CharacterSprite.charCube" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charCube", e );
            throw e;
        }
    }


	public final int getCharColRow()
	{
        try
        {
            qbert.traceEnter( "CharacterSprite.charColRow" );
            
            final int result;
            
            try
            {
                qbert.traceEnter( "CharacterSprite.charColRow" );
                
                result = charColRow;
                
                qbert.traceExit( "CharacterSprite.charColRow" );
            }
            catch ( Throwable e )
            {
                qbert.traceError( "CharacterSprite.charColRow", e );
                throw e;
            }
            
            qbert.traceExit( "CharacterSprite.charColRow" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charColRow", e );
            throw e;
        }
    }


	public final int getCharColCube()
	{
        try
        {
            qbert.traceEnter( "CharacterSprite.charColCube" );
            
            final int result;
            
            try
            {
                qbert.traceEnter( "CharacterSprite.charColCube" );
                
                result = charColCube;
                
                qbert.traceExit( "CharacterSprite.charColCube" );
            }
            catch ( Throwable e )
            {
                qbert.traceError( "CharacterSprite.charColCube", e );
                throw e;
            }
            
            qbert.traceExit( "CharacterSprite.charColCube" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charColCube", e );
            throw e;
        }
    }


   /**
    * Stops at 0 and leaves -1 alone, so extra calls after the countdown ends neither push it lower
    * nor make rowTimerDone report again.
    */
   public final void decrementRowTimer()
   {
    try
    {
        qbert.traceEnter( "CharacterSprite.decrementRowTimer" );
    
        if ( rowTimer > 0 )
        {
            rowTimer -= 1;
        }
        
        qbert.traceExit( "CharacterSprite.decrementRowTimer" );
    }
    catch ( Throwable e )
    {
        qbert.traceError( "CharacterSprite.decrementRowTimer", e );
    }
    }


   /**
    * Arms the countdown. With t = 2, two decrementRowTimer calls bring it to 0, the next
    * rowTimerDone returns true and sets -1, later rowTimerDone calls return false and
    * rowTimerExpired returns true. With t = 0 the next rowTimerDone is true at once; a negative t
    * skips that report and makes rowTimerExpired true immediately.
    */
   public final void resetRowTimer( int t )
   {
    try
    {
        qbert.traceEnter( "CharacterSprite.resetRowTimer" );
    
        rowTimer = t;
        
        qbert.traceExit( "CharacterSprite.resetRowTimer" );
    }
    catch ( Throwable e )
    {
        qbert.traceError( "CharacterSprite.resetRowTimer", e );
    }
    }


   /**
    * Reporting has a side effect: the value moves from 0 to -1, so a caller that polls twice in
    * one tick sees true and then false.
    */
   public final boolean rowTimerDone()
   {
    try
    {
        qbert.traceEnter( "CharacterSprite.rowTimerDone" );
    
        if ( rowTimer == 0 )
        {
            rowTimer = -1;       //must be reset before call again
            
            qbert.traceExit( "CharacterSprite.rowTimerDone" );
            
            return true;
        }
        
        qbert.traceExit( "CharacterSprite.rowTimerDone" );
        
        return false;
    }
    catch ( Throwable e )
    {
        qbert.traceError( "CharacterSprite.rowTimerDone", e );
        throw e;
    }
    }


   /**
    * Read-only, unlike rowTimerDone: true only after rowTimerDone has consumed the 0 or a negative
    * value was set, and false both while counting and while 0 still waits to be reported.
    */
   public final boolean rowTimerExpired()
   {
    try
    {
        qbert.traceEnter( "CharacterSprite.rowTimerExpired" );
    
        if (rowTimer < 0)
        {
            qbert.traceExit( "CharacterSprite.rowTimerExpired" );
            
            return true;
        }
        
        qbert.traceExit( "CharacterSprite.rowTimerExpired" );
        
        return false;
    }
    catch ( Throwable e )
    {
        qbert.traceError( "CharacterSprite.rowTimerExpired", e );
        throw e;
    }
    }


   /**
    * Returns the raw value, so a caller can tell counting (above 0), pending (0) and finished (-1)
    * apart without the side effect of rowTimerDone.
    */
   public final int getRowTimer()
   {
    try
    {
        qbert.traceEnter( "CharacterSprite.rowTimer" );
    
        qbert.traceExit( "CharacterSprite.rowTimer" );
        
        return rowTimer;
    }
    catch ( Throwable e )
    {
        qbert.traceError( "CharacterSprite.rowTimer", e );
        throw e;
    }
    }


	public final int getCharScore()
	{
        try
        {
            qbert.traceEnter( "CharacterSprite.charScore" );
            
            final int result;
            
            try
            {
                qbert.traceEnter( "CharacterSprite.charScore" );
                
                result = charScore;
                
                qbert.traceExit( "CharacterSprite.charScore" );
            }
            catch ( Throwable e )
            {
                qbert.traceError( "CharacterSprite.charScore", e );
                throw e;
            }
            
            qbert.traceExit( "CharacterSprite.charScore" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charScore", e );
            throw e;
        }
    }


	public final int getCharLives()
	{
        try
        {
            qbert.traceEnter( "CharacterSprite.charLives" );
            
            final int result;
            
            try
            {
                qbert.traceEnter( "CharacterSprite.charLives" );
                
                result = charLives;
                
                qbert.traceExit( "CharacterSprite.charLives" );
            }
            catch ( Throwable e )
            {
                qbert.traceError( "CharacterSprite.charLives", e );
                throw e;
            }
            
            qbert.traceExit( "CharacterSprite.charLives" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charLives", e );
            throw e;
        }
    }
    

    /**
     * Returns the internal array itself, not a copy: writes through it change this character's
     * moves and are what saveSelf writes, and a later resetFutureMoves also clears what the caller
     * holds.
     */
    public final int[] getCharFutureMoves()
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.charFutureMoves" );
            
            qbert.traceExit( "CharacterSprite.charFutureMoves" );
            
            return futureMoves;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charFutureMoves", e );
            throw e;
        }
    }
    
    
    /**
     * Zeros all eight entries in place instead of allocating, so any reference already taken from
     * getCharFutureMoves stays bound to this character.
     */
    public final void resetFutureMoves()
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.charResetMoves" );
            
            for ( int i = 0 ; i < futureMoves.length; ++i )
            {
                futureMoves[i] = 0;
            }
            
            qbert.traceExit( "CharacterSprite.charResetMoves" );
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charResetMoves", e );
        }
    }
    
    
    /**
     * Gives x as of the last storeOldValues call, or the constructor's x if none. When charType is
     * not 0, loadSelf leaves the old fields unchanged, so after a load they hold this object's own
     * last snapshot, not values from the saved record.
     */
    public final int getOldX()
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.charOldX" );
            
            qbert.traceExit( "CharacterSprite.charOldX" );
            
            return oldX;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charOldX", e );
            throw e;
        }
    }
    
    
    public final int getOldY()
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.charOldY" );
            
            qbert.traceExit( "CharacterSprite.charOldY" );
            
            return oldY;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charOldY", e );
            throw e;
        }
    }
    
    
    public final int getOldRow()
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.charOldRow" );
            
            qbert.traceExit( "CharacterSprite.charOldRow" );
            
            return oldRow;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charOldRow", e );
            throw e;
        }
    }


    public final int getOldCube()
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.charOldCube" );
            
            qbert.traceExit( "CharacterSprite.charOldCube" );
            
            return oldCube;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charOldCube", e );
            throw e;
        }
    }
    
    
    public final boolean isShowChar()
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.charShowChar" );
            
            final boolean result;
            
            try
            {
                qbert.traceEnter( "CharacterSprite.charShowChar" );
                
                result = showChar;
                
                qbert.traceExit( "CharacterSprite.charShowChar" );
            }
            catch ( Throwable e )
            {
                qbert.traceError( "CharacterSprite.charShowChar", e );
                throw e;
            }
            
            qbert.traceExit( "CharacterSprite.charShowChar" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charShowChar", e );
            throw e;
        }
    }
    
    
    /**
     * Paces movement with a repeating cycle of 3 + speed calls; for speed 0 or more, exactly one
     * call per cycle clears delayFlag. Each call returns the flag as it stood before the call, so
     * the false reaches the caller one call late.
     */
    public final boolean advanceDelay()
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.charDelay" );
            
            // Captured before the update, so the caller acts on the decision made in the previous
            // call.
            final boolean oldFlag = delayFlag;
            
            // Trace at speed 0 from construction: calls see the counter at 1, 2 and 3; the third
            // finds 3 > 2, resets it to 0, clears the flag, and the increment below leaves 1. The
            // fourth call returns false, and the returns then repeat as true, true, false. Since
            // the counter always goes back to 1, every cycle after the first has the same length.
            if ( delayCounter > 2 + speed )
            {
                delayCounter = 0;
                delayFlag = false;
            }
            else
            {
                delayFlag = true;
            }
            
            delayCounter += 1;
            
            qbert.traceExit( "CharacterSprite.charDelay" );
            
            return oldFlag;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charDelay", e );
            throw e;
        }
    }
    
    
    /**
     * Takes effect on the next advanceDelay call; if the counter is already past the new 2 + speed
     * limit, that call clears the flag at once. Saved as a byte, so only -128 to 127 come back
     * unchanged from saveSelf and loadSelf.
     */
    public final void setSpeed( int theSpeed )
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.setCharSpeed" );
            
            speed = theSpeed;
            
            qbert.traceExit( "CharacterSprite.setCharSpeed" );
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.setCharSpeed", e );
        }
    }
    
    
    /**
     * index is also public; this setter only wraps the write in two nested pairs of trace labels,
     * and any Throwable from the write goes to traceError and is not rethrown.
     */
    public final void setIndex( final int newIndex )
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.charIndex" );
            
            try
            {
                qbert.traceEnter( "CharacterSprite.charIndex" );
                
                index = newIndex;
                
                qbert.traceExit( "CharacterSprite.charIndex" );
            }
            catch ( Throwable e )
            {
                qbert.traceError( "CharacterSprite.charIndex", e );
            }
            
            qbert.traceExit( "CharacterSprite.charIndex" );
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charIndex", e );
        }
    }
    
    
    public final void setOnBoard( boolean flag )
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.charOnBoard" );
            
            try
            {
                qbert.traceEnter( "CharacterSprite.charOnBoard" );
                
                onBoard = flag;
                
                qbert.traceExit( "CharacterSprite.charOnBoard" );
            }
            catch ( Throwable e )
            {
                qbert.traceError( "CharacterSprite.charOnBoard", e );
            }
            
            qbert.traceExit( "CharacterSprite.charOnBoard" );
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charOnBoard", e );
        }
    }
    
    
    public final int getCharPosition()
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.charPosition" );
            
            final int result;
            
            try
            {
                qbert.traceEnter( "CharacterSprite.charPosition" );
                
                result = charPosition;
                
                qbert.traceExit( "CharacterSprite.charPosition" );
            }
            catch ( Throwable e )
            {
                qbert.traceError( "CharacterSprite.charPosition", e );
                throw e;
            }
            
            qbert.traceExit( "CharacterSprite.charPosition" );
            
            return result;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charPosition", e );
            throw e;
        }
    }
    
    
    public final int getImgCycle()
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.charImgCycle" );
            
            qbert.traceExit( "CharacterSprite.charImgCycle" );
            
            return imgCycle;
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.charImgCycle", e );
            throw e;
        }
    }
    
    
    public final void setImgCycle(final int i )
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.setImageCycle" );
            
            imgCycle = i;
            
            qbert.traceExit( "CharacterSprite.setImageCycle" );
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.setImageCycle", e );
        }
    }
    
    
    /**
     * Copies x, y, row and cube only; charColRow, charColCube and charDir get no snapshot. Running
     * it after a move overwrites the prior position with the new one, so it belongs before the
     * move whenever the old getters must describe the prior position.
     */
    public final void storeOldValues()
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.storeOldValues" );
            
            oldX = charX;
            oldY = charY;
            oldRow = charRow;
            oldCube = charCube;
            
            qbert.traceExit( "CharacterSprite.storeOldValues" );
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.storeOldValues", e );
        }
    }
    
    
    /**
     * The record layout must match loadSelf field for field and in the same order. A failed write
     * is passed on to the caller, so a partial record is not taken for a save.
     */
    public final void saveSelf( DataOutputStream out ) throws Exception
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.saveSelf" );
            
            // The record for a character whose charType is not 0 is 56 bytes: 28 up to imgCycle,
            // 12 for the flags, delay counter, speed and index, and 16 for eight shorts. When
            // charType is 0 the old-position block adds 6, for 62 in all.
            out.writeInt( charX );
            out.writeInt( charY );
            // Byte fields keep only their low 8 bits and readByte sign-extends them, so each value
            // must lie in -128 to 127 to come back unchanged; 200 would load as -56.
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
            
            // The old position exists only for Qbert. loadSelf decides from the charType
            // it has just read, so charType must be written before this point.
            if ( charType == 0 )
            {
                // Shorts keep the low 16 bits, so the old coordinates must lie in -32768 to 32767,
                // while charX and charY above go out as full ints.
                out.writeShort( oldX );
                out.writeShort( oldY );
                out.writeByte( (byte)oldRow );
                out.writeByte( (byte)oldCube );
            }
            
            // delayFlag and delayCounter are saved so that advanceDelay resumes mid-cycle after a
            // load instead of starting a new cycle.
            out.writeBoolean( delayFlag );
            out.writeInt( delayCounter );
            out.writeByte( (byte)speed );
            out.writeBoolean( onBoard );
            out.writeInt( index );
            out.writeBoolean( showChar );
            
            // Always 8 screen coordinates, one short each, matching the read loop in loadSelf.
            for ( int i = 0; i < futureMoves.length; ++i )
            {
                // Each entry keeps only its low 16 bits, so the same -32768 to 32767 range holds
                // for every move value.
                out.writeShort( futureMoves[i] );
            }
            
            qbert.traceExit( "CharacterSprite.saveSelf" );
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.saveSelf", e );
            throw e;
        }
    }
    
    
    /**
     * Reads exactly what saveSelf wrote. A failure midway is passed on to the caller, with the
     * fields read so far updated and the rest unchanged.
     */
    public final void loadSelf( DataInputStream in ) throws Exception
    {
        try
        {
            qbert.traceEnter( "CharacterSprite.loadSelf" );
            
            // Each read must match the write in saveSelf in order and width; one mismatch shifts
            // every later field onto the wrong bytes.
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
            
            // Tests the charType just read, not the value the object held before, so a record
            // saved with charType 0 is read with its old block even into an object built as an
            // enemy. For any other type the old fields keep whatever this object held before the
            // load.
            if ( charType == 0 )
            {
                oldX = in.readShort();
                oldY = in.readShort();
                oldRow = in.readByte();
                oldCube = in.readByte();
            }
            
            delayFlag = in.readBoolean();
            delayCounter = in.readInt();
            speed = in.readByte();
            onBoard = in.readBoolean();
            index = in.readInt();
            showChar = in.readBoolean();
            
            // Relies on this array being 8 long like the writer's, which the constructor gives
            // every instance.
            for ( int i = 0; i < futureMoves.length; ++i )
            {
                futureMoves[i] = in.readShort();
            }
            
            qbert.traceExit( "CharacterSprite.loadSelf" );
        }
        catch ( Throwable e )
        {
            qbert.traceError( "CharacterSprite.loadSelf", e );
            throw e;
        }
    }
}
