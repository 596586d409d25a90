/*
 * Runs one game of a pyramid-hopping board. The static field state selects what update does each
 * tick and what paintAll draws, and setState prepares each phase by arming delayTimer and setting
 * flags. In play, keys become pendingAction and moveQbert queues a three-step jump in the sprite's
 * path array. updateSpriteJump uses up one step per tick and, on the last step, recolours the
 * square and checks for a fall or a disc, while spawnEnemy, updateSprites and checkCollisions
 * drive the enemies. Finishing all 28 pyramid squares leads through states 10 and 11 to state 4,
 * whose next tick rebuilds the board with resetLevel. saveState and loadState use one fixed field
 * order, and paint must create renderer before resetLevel or loadState run.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// ---------------------------------------------------------------------------
// QbertGame
//
// Central game/state manager. Owns all sprites, discs, board state, input,
// scoring and level progression.
// ---------------------------------------------------------------------------
public final class QbertGame
{
    /**
     * Shared by spawning and the enemy step methods; each draw is shifted right one bit so the
     * value is non-negative before the modulo.
     */
    private Random           random;             // Random number generator

    /**
     * Square colours indexed grid[col - 1][row - 1]; only the 28 cells with row <= col make up the
     * pyramid, and applyTileEffect writes no others, so the rest keep the baseTile set by
     * resetLevel.
     */
    public int[] []          grid                   = new int [7] [7];
    /**
     * openSides[i][0] and [i][1] mark a disc still waiting at board column i on the left (row 0)
     * or right side; boardDisc clears the entry once that disc is boarded.
     */
    public boolean [] []     openSides           = new boolean [7][2]; // Disc sites per row, left and right side

    /**
     * Ten enemy slots; each Sprite keeps its own index in its slot field, which removal and
     * save/load use to address it.
     */
    public Sprite []         sprites            = new Sprite [10];
    public int               spriteCount;       // Number of total extra sprites currently on the board

    /**
     * Static, so it is shared by every QbertGame; initDiscs fills it from slot 0, and rideDisc
     * sets a ridden disc's slot to null, which leaves gaps.
     */
    public static Sprite []  discs               = new Sprite [7];
    public int                  discCount;

    public int               lastCol;           // Position on square QBert last jumped on
    public int               lastRow;

    /**
     * level runs 0 to 8 and round 0 to 3; the Config tables are read with the level capped at 5
     * (demo paths at 3).
     */
    public int               level;
    public int               round;
    public StopWatch         delayTimer        = new StopWatch(); // General game delay timer

    // Maintain an array of counts of how many sprites of a type are on the board
    public int []            counts          = new int [9];

    private GameHost         host;                  // Store away the game host
    public qbert             midlet;
    /**
     * Static phase number: 0 play, 1 fell off, 2 resume, 3 game over, 4 next round, 7 level intro,
     * 8 hit by an enemy, 9 short wait before play, 10 board complete, 11 bonus; paintAll also
     * writes 100 after game over.
     */
    public static int                  state;

    /**
     * reset() puts the player on the top square instead of his own square when this is false.
     */
    public boolean           ready              = false; // False once QBert has fallen off the board
    public boolean           bonusPending;          // Set when the round has been completed

    // Demo path animation.
    public int               waitTicks;
    /**
     * stepIndex and stepCount walk script one byte per jump; cursorX and cursorY index the
     * cellColors cell the intro sprite will land on.
     */
    public int               stepIndex;
    public int               stepCount;
    public int               cursorX;
    public int               cursorY;

    /**
     * Indexed [cursorX][cursorY]; the demo script must keep both cursors within 0..1.
     */
    private int []  []       cellColors  = new int [2] [2]; // Squares shown in the demo
    private byte []          script;

    /**
     * startPause sets it to 40 and updateSprites counts it down one per tick, so at the 100 ms
     * frame cap a freeze lasts about four seconds.
     */
    public static int                  pauseTimer;            // Freezes the enemies while counting down
    public Sprite            tempSprite;            // Temporary sprite used while loading
    public BoardView         renderer;             // Renders the Q*bert game board

    public Sprite            qbertSprite;             // The QBert sprite

    /**
     * Latest move request as a normalised key code (40, 41, 32 or 33), or 53 for retry; update
     * uses it once the player is idle and then sets it to 0.
     */
    private int              pendingAction;

    public int               timer;                 // Game state timer
    /**
     * Held false during a disc ride so that the landing on the top square, which rideDisc has
     * already recoloured, is not applied a second time.
     */
    public boolean           landingAllowed = true; // Does the next landing change the square?
    /**
     * Round bonus computed in setState(11) and drawn by paintBonus.
     */
    private int                bonus;

    public int               spawnIndex;            // Next free sprite slot
    public int               spawnCounter;		 // Ticks since the last spawn
    /**
     * Read from entry 9 of the round's settings row.
     */
    private byte              spawnDelay;               // Spawn once spawnCounter passes this
    /**
     * Entry 10 of the settings row, copied into each new enemy's speed.
     */
    private byte              spawnSpeed;
    /**
     * Upper bound on enemies; spawnEnemy also caps it at the ten slots.
     */
    public int               spawnLimit;

    /**
     * Tile colours from the settings row: every square starts at baseTile and is finished at
     * targetTile, and altTile is the middle step, used only when a round has three tile kinds.
     */
    private int              baseTile;
    private int              targetTile;
    private int              altTile;

    /**
     * Entry 11 of the settings row: what a landing on a finished square does. 1 steps it back one
     * colour, 2 returns it to baseTile, and any other value leaves it finished.
     */
    private byte             tileMode;
    private int              tileKinds;
    private int              leftColor;
    private int              rightColor;

    /**
     * Ticks the player waits after a landing; updateSpriteJump sets it to 3, and new moves wait
     * until it reaches 0.
     */
    public byte              hold;
    /**
     * Painted frames left of the tinted board after stepping onto a disc.
     */
    private int              flashTimer;

    /**
     * Static; boardDisc chooses this index into discs and rideDisc moves that disc.
     */
    public static int                  activeSlot; // Current disc in use
    /**
     * onDisc is true while riding a disc. jumpLocked keeps the disc at the top while the type 2
     * chaser is in the top columns. waitingFall makes the next rideDisc call drop the player onto
     * the top square.
     */
    public boolean           waitingFall;
    public boolean           jumpLocked;
    public boolean           onDisc;

    private long             lastFrameTime;         // Frame rate

    /**
     * Set when the player leaves the board with no disc there; when his fall path runs out,
     * updateSpriteJump moves to state 1.
     */
    public boolean           pendingDrop;

    /**
     * Cleared by resumeGame on wake, by resetLevel on a full reset and by paintDiscs after one
     * paused frame.
     */
    public static boolean              paused;

    /**
     * Indexed by move direction: 0 up-right, 1 up-left, 2 down-right, 3 down-left, the same
     * numbering moveQbert uses.
     */
    private boolean [] keyHeld  = new boolean[4]; // Direction keys

    /**
     * moveQbert ignores input while this is false; setState(0) sets it, and states 1, 3 and 8
     * clear it.
     */
    public boolean           running          = true;             // Is QBert allowed to move?

    // Sprite walking the demo path
    private Sprite introSprite;

    /**
     * Creates the renderer on the first call and hands it grid, so this must run before any method
     * that calls renderer.
     */
    public final void paint( Graphics g )
    {
        if (renderer == null) renderer = new BoardView( g, Config.screenWidth, Config.screenHeight, 0, 0, 0, 0, 256, grid );
        renderer.refresh();
    }

    /**
     * setState(7) here builds the intro sprite and script for level 0 before any round settings
     * have been loaded.
     */
    public QbertGame( qbert midlet, GameHost host )
    {
        random = new Random();
        setState( 7 );
        this.midlet = midlet;
        this.host = host;
    }

	/**
	 * With wake set, unpauses, wakes a thread waiting on this object's monitor and resumes the
	 * delay timer. Otherwise demo asks for a full restart from level 0. Held keys are dropped in
	 * either case, so a key still down is not read as a move.
	 */
	public final void resumeGame (boolean wake, boolean demo )
	{
        clearKeys();
        if (wake )
        {
            paused = false;
            synchronized (this) {
                notify();
            }
            delayTimer.resume();
            return;
        }

		if (demo) 
		{
            resetLevel( true ); // full reset
		}
	} 

    /**
     * Rebuilds the board for the current level and round around a new player sprite. With reset
     * true the game restarts at level 0, round 0 with two lives and no score. With false, the
     * previous sprite's score and lives carry over.
     */
    private void resetLevel( boolean reset )
    {
        waitingFall          = false;
        activeSlot         = 0;
        jumpLocked     = false;

        // The setState(7) below is repeated after loadRoundConfig because the intro squares are
        // filled with baseTile, which that call changes.
        setState( 7 );
        timer           = 10 + 5;
        running          = false;
        pendingDrop     = false;

        spawnCounter    = 0;

        lastCol            = 1;
        lastRow            = 1;

        ready           = true;
        bonusPending    = false;

        int startX   = Config.startX;
        int startY   = Config.startY;

        int score   = 0;
        int lives   = 2;

        // If not reset restore score and lives from the previous QBert

        if (qbertSprite != null && reset == false)
        {
            score        = qbertSprite.score;
            renderer.setScore(score); // Current score
            lives        = qbertSprite.lives;
        }

        // New player on the top square (col 1, row 1) with the score and lives carried over or
        // defaulted.
        qbertSprite = new Sprite( null, 
                                    startX, startY, 
                                    2, 
                                    0,
                                    1, 1, 
                                    score, 
                                    lives );

        qbertSprite.drawMode    = 3;
        // Drops any landing pause left from the previous board.
        hold            = 0;

        if (reset)
        {
            // Back to two lives. Zero score

            qbertSprite.lives = 2;
            renderer.setLives( 2 );
            qbertSprite.score = 0;
            renderer.setScore(score);

            round            = 0;
            level            = 0;

            paused = false;
            renderer.setLevel(level);
            renderer.setRound(round);

            // loadRoundConfig overwrites this at once with a value derived from level.
            spawnLimit         = 4;
        }

        // Must run before the grid fill and initDiscs, which use the new baseTile and the new
        // round.
        loadRoundConfig();

        // Set the board up for the level
        for (int j = 0; j < 7; j++)
        {
            for (int i = 0; i < 7; i++)
            {
                // All 49 cells are filled, those outside the pyramid too, so while baseTile
                // differs from targetTile those extra cells never count toward completion.
                grid[j][i] = baseTile;
            }
        }

        initDiscs();

        // Empties every enemy slot and zeroes the type counts, so no enemy carries over to the new
        // board.
        clearSprites();

        // The first round of a level starts with the demo
        if (round == 0) setState( 7 );
        else setState( 0 );

        renderer.refresh();

        // Drops a move that was queued before the rebuild.
        pendingAction = 0;
    }

    /**
     * Writes, in the order loadState reads them: delay left, demo progress, player, hold,
     * spriteCount, the number of occupied slots with each slot index and its sprite, then
     * saveBoard. Many values go out as single bytes, so they must stay within -128..127.
     */
    public final void saveState( DataOutputStream out ) throws Exception 
    {
        // A timer that has run out is stored as 0 rather than a negative time.
        if (delayTimer.remaining() > 0L) out.writeLong( delayTimer.remaining() );
        else out.writeLong( 0L );

        out.writeInt( waitTicks );
        out.writeInt( stepIndex );
        out.writeInt( stepCount );
        out.writeInt( cursorX );
        out.writeInt( cursorY );

        qbertSprite.save( out );
        out.writeByte( hold );
        out.writeByte( spriteCount );

        // Occupied slots are counted apart from spriteCount because loadState reads exactly this
        // many slot and sprite pairs.
        int d = 0;
        for (int i = 0; i < 10; i++)
            if (sprites[i] != null) d++;

        out.writeByte( (byte) d );

        for (int i = 0; i < 10; i++)
        {
            if (sprites[i] != null)
            {
                Sprite p = sprites[i];
                // Writing the slot index first lets loadState put each enemy back at the same
                // array position.
                out.writeByte( (byte) sprites[i].slot );
                p.save( out );
            }
        }

        saveBoard( out );
    }

    /**
     * Board half of the save: cells, disc sides, discs with their slot index, type counts, flags,
     * phase and counters; loadBoard reads them back in this order.
     */
    private void saveBoard( DataOutputStream out ) throws Exception 
    {
        // Board

        for (int j = 0; j < 7; j++)
            for (int i = 0; i < 7; i++)
                out.writeInt( grid[j] [i] );

        for (int i = 0; i < 7; i++)
            for (int j = 0; j < 2; j++)
                out.writeBoolean( openSides[i] [j] );

        // Save the discs
        out.writeByte( (byte) discCount );
        // Only non-null discs are written while loadBoard reads discCount of them, so discCount
        // must equal the number of non-null slots.
        for (int i = 0; i < discs.length; i++) {
            if (discs[i] != null) {
                out.writeByte( (byte) discs[i].slot );
                discs[i].save( out );
            }
        }

        for (int i = 0; i < 9; i++)
            out.writeByte( (byte) counts[i] );

        out.writeBoolean( bonusPending );
        out.writeBoolean( running );
        out.writeBoolean( ready );
        out.writeBoolean( pendingDrop );

        out.writeByte( state );
        out.writeByte( (byte) level );

        System.out.println( " begin m_level " + level );

        out.writeByte( (byte) round );
        System.out.println( " begin m_round " + round );
        out.writeByte( (byte) timer );
        out.writeByte( (byte) pauseTimer );

        out.writeByte( (byte) lastRow );
        out.writeByte( (byte) lastCol );
        out.writeBoolean( onDisc );
        out.writeBoolean( jumpLocked );
        out.writeBoolean( waitingFall );
        out.writeByte( (byte) activeSlot );
    }

    /**
     * Reads a saveState image into this instance. The player and every enemy are rebuilt as new
     * Sprite objects, then the HUD is redrawn and the phase delay restarts with the stored time.
     * renderer must already exist.
     */
    public final void loadState( DataInputStream in ) throws Exception
    {
        long remaining = in.readLong();

        waitTicks = in.readInt();
        stepIndex = in.readInt();
        stepCount = in.readInt();
        cursorX = in.readInt();
        cursorY = in.readInt();

        // Created with zero arguments and then filled by Sprite.load.
        qbertSprite = new Sprite( midlet, 0, 0, 0, 0, 0, 0, 0, 0 );
        qbertSprite.load( in );

        hold = in.readByte();
        spriteCount = in.readByte();

        byte l = in.readByte();

        byte id;
        // Each entry carries its saved slot index, so enemies return to the same array positions.
        for (int i = 0; i < l; i++)
        {
            id = in.readByte();
            tempSprite = new Sprite( midlet, 0, 0, 0, 0, 0, 0, 0, 0 );
            tempSprite.load( in );
            sprites[id] = tempSprite;
        }

        loadBoard( in ); // Board state variables

        // Draw the life meters.

        if (qbertSprite.lives == 0)
        {
            // With no lives left the meter is set to 2, then 1, then 0.
            for (int i = 2; i >= 0; i--)
                renderer.setLives(i);
        }
        else
        {
            renderer.setLives(qbertSprite.lives);
        }

        renderer.setScore(qbertSprite.score); // Current score
        renderer.setLevel(level); // Board level
        renderer.setRound(round); // Board round 

        // The phase itself came back through loadBoard; this restarts its delay with the time that
        // was left.
        delayTimer.start(remaining);

        // Runs after loadBoard so targetTile belongs to the restored round; a complete board
        // switches to state 10 here.
        isBoardComplete();

        // With both flags false this only clears the held keys.
        resumeGame (false, false);

        // The intro sprite and script are not saved, so state 7 is entered again and the demo
        // restarts from its first step.
        if (state == 7) setState( 7 );
    }

    /**
     * Reads back saveBoard's fields and replaces every disc with a new Sprite. It then applies the
     * round settings again, so tile colours and spawn settings match the restored level and round.
     */
    private void loadBoard( DataInputStream in ) throws Exception
    {
        // Board
        for (int j = 0; j < 7; j++)
            for (int i = 0; i < 7; i++)
                grid[j][i] = in.readInt();

        for (int i = 0; i < 7; i++)
            for (int j = 0; j < 2; j++)
                openSides[i][j] = in.readBoolean();

        // All seven slots are cleared first because only the saved discs are read back.
        for (int i = 0; i < 7; i++)
            discs[i] = null;

        discCount = in.readByte();
        for (int i = 0; i < discCount; i++) {
            byte id = in.readByte();
            // Discs are built with 9 in the constructor position that takes the type in
            // spawnEnemy; updateSpriteJump skips the fall check for type 9.
            discs[id] = new Sprite( midlet, 0, 0, 0, 9, 0, 0, 0, 0 );
            discs[id].load( in );
        }

        for (int i = 0; i < 9; i++) {
            counts[i] = in.readByte();
        }

        bonusPending = in.readBoolean();
        running = in.readBoolean();
        ready = in.readBoolean();
        pendingDrop = in.readBoolean();

        state = in.readByte();
        level = in.readByte();

        System.out.println( "m_level " + level );

        round = in.readByte();
        timer = in.readByte();
        pauseTimer = in.readByte();

        lastRow = in.readByte();
        lastCol = in.readByte();

        onDisc = in.readBoolean();
        jumpLocked = in.readBoolean();
        waitingFall = in.readBoolean();

        activeSlot = in.readByte();
        // The spawn wait is not saved and starts again from zero.
        spawnCounter = 0;

        renderer.setLives( qbertSprite.lives ); // Life meters
        renderer.setScore( qbertSprite.score ); // Current score
        renderer.setLevel( level ); // Board level
        renderer.setRound( round ); // Board round 
        renderer.refresh();
        // spawnLimit is not saved either; this call derives it again from level.
        loadRoundConfig(); // Change the board colours, etc..
    }

    /**
     * Normalises the raw key code to a move code (40 up-left, 41 up-right, 32 down-left, 33
     * down-right) and stores it in pendingAction. It then calls keyUp with the normalised code,
     * which clears the held flag at once, so the move reaches update only through pendingAction.
     * Codes 35 and 36 open the in-game menu except at game over.
     */
    public final void keyDown( int keyCode )
    {
        // A raw 32 is the up-left move unless GameScreen.lastKeyCode is 52; in that case the third
        // branch takes it as down-left.
        if (keyCode == 40 || (keyCode == 32 && GameScreen.lastKeyCode != 52))
        {
            GameScreen.lastKeyCode = 0;
            keyCode = 40;
            keyHeld[1] = true;
            pendingAction = 40;
        }
        else if (keyCode == 41 || (keyCode == 30 && GameScreen.lastKeyCode != 50 && GameScreen.lastKeyCode != 49))
        {
            keyCode = 41;
            keyHeld[0] = true;
            pendingAction = 41;
        }
        else if ((keyCode == 32 && GameScreen.lastKeyCode == 52) || (keyCode == 31 && GameScreen.lastKeyCode != 56 && GameScreen.lastKeyCode != 51))
        {
            keyCode = 32;
            keyHeld[3] = true;
            pendingAction = 32;
        }
        else if (keyCode == 33 && GameScreen.lastKeyCode != 42)
        {
            keyHeld[2] = true;
            pendingAction = 33;
        }
        else if ((keyCode == 35 || keyCode == 36) && state != 3)
        {
            // Open the in-game menu
            GameScreen.menuRequested = true;
            GameScreen.screenState = 51;
            GameScreen.uiState = 13;
            GameScreen.menuChoice = 0;
            GameScreen.suspended = false;
        }

        keyUp( keyCode );
    }

    /**
     * Clears the held flag of a normalised move code; code 43 skips to the next round when
     * qbert.debugMode is 1.
     */
    public final void keyUp( int keyCode )
    {
        if (keyCode == 40)
        {
            keyHeld[1] = false;
        }
        else if (keyCode == 41)
        {
            keyHeld[0] = false;
        }
        else if (keyCode == 32)
        {
            keyHeld[3] = false;
        }
        else if (keyCode == 33)
        {
            keyHeld[2] = false;
        }
        else if (keyCode == 43 && qbert.debugMode == 1)
        {
            advanceRound();
        }
    }

    private void clearKeys()
    {
        keyHeld[1] = false;
        keyHeld[0] = false;
        keyHeld[3] = false;
        keyHeld[2] = false;
    }

    /**
     * Reads the settings row for min(level, 5) and round. From index 14 on, the row lists tile
     * colours, with baseTile first and targetTile last. A row of 17 entries gives tileKinds 3,
     * altTile at 15 and targetTile at 16. A row of 16 gives tileKinds 2 and targetTile at 15.
     * spawnEnemy reads entries 1 to 8 as per-type permissions.
     */
    public final void loadRoundConfig()
    {
        // Levels above 5 reuse the level 5 settings.

        int dex = Math.min( level, 5 );
        int[] q = Config.roundConfigs[dex][round]; // Settings for this level and round

        baseTile  = q[14];
        tileKinds = q.length - 14;
        targetTile = q[14 + tileKinds - 1];
        leftColor  = q[12];
        rightColor = q[13];

        // With two kinds altTile keeps its old value, but each place that uses it first checks
        // tileKinds == 3.
        if (tileKinds > 2) altTile = q[15];

        renderer.setPalette( baseTile, targetTile, leftColor, rightColor );

        tileMode    = (byte) q[11];
        spawnDelay    = (byte)q[9];
        spawnSpeed    = (byte)q[10];

        // Levels 0 to 4 give 8, level 5 gives 9 and level 8 gives 12; spawnEnemy still stops at
        // ten slots.
        spawnLimit = Math.max( 8, 4 + level );
    }

    /**
     * Puts a disc on each side that Config.discLayouts marks for this level and round, filling
     * discs from slot 0 and counting them in discCount and HudPainter.frameLimit. A disc for array
     * row f gets col f, with row 0 on the left or row f + 1 on the right. That is where the player
     * lands when jumping off that edge: an up-right jump from (3,3) lands on (2,3), the right disc
     * of row 2.
     */
    private void initDiscs()
    {
        HudPainter.frameLimit = 0;

        int dex = Math.min( 5, level );
        int count = 0;

        for (int i = 0; i < 7; i++) { discs[i] = null; }

        for (int row = 0; row < 7; row++)
        {   
           for (int side = 0; side < 2; side++)
           {  
              if (Config.discLayouts [dex] [round] [row] [side])
              {
                 HudPainter.frameLimit ++;
                 openSides[row][side] = true;

                 int f = row;
                 int r = side;

                 int centerX = Config.boardWidth / 2;
                 int yy = discY( f ) + Config.boardOffsetY;
                 int x;

                 // Left discs sit left of the pyramid, right discs to its right
                 if (side == 0)
                 {
                     // Each row sits 12 px further out, the horizontal step of one jump.
                     x = centerX - (12 * f + 20);
                 }
                 else
                 {
                     x = centerX + (12 * f + 3);
                     r = f + 1;
                 }

                 Sprite d = new Sprite( null, x, yy, 0, 9, f, r, 0, 0 );

                 d.drawMode = 4;
                 // slot keeps the array index so boardDisc can report it through activeSlot.
                 d.slot = count;
                 discs[count] = d;

                 count ++;
              }
              else openSides[row][side] = false;
           }
         }

        discCount = count;
    }

    // Screen y of a disc on the given row
    private int discY( int pos )
    {
       // Evaluated left to right in integers, (pos - 1) * 24 / 4 * 3 equals (pos - 1) * 18, the
       // vertical step of one jump: pos 0 gives 11, pos 1 gives 29 and pos 3 gives 65.
       return 25 + (pos - 1) * 24 / 4 * 3 + 4;
    }

    /**
     * Caps the frame rate at one frame per 100 ms.
     */
    private void frameDelay()
    {
       // Sleeps in 10 ms steps until 100 ms have passed since the last frame. An exception from
       // sleep ends the wait without updating lastFrameTime, so the next call measures from the
       // older time.
       try
       {             
         while (System.currentTimeMillis() - lastFrameTime < 100L)
             Thread.sleep( 10L );

         lastFrameTime = System.currentTimeMillis();
       }
       catch (Exception e) { }
    }

    /**
     * One game tick: runs the current phase, then waits out the frame cap. Exceptions are printed
     * and dropped, so one failing tick does not end the loop.
     */
    public final void update()
    {
        try {
            switch (state) {
                // Spawning comes first. Then comes either the disc ride, the landing pause, or,
                // when the player is not mid-jump (path[0] is 0), a queued or held move.
                case 0: // Playing
                    spawnEnemy();
                    if (onDisc) {
                        // Keeps the landing that ends the ride from recolouring the top square,
                        // which rideDisc does itself.
                        landingAllowed = false;
                        moveOnDisc();
                        // Only discs move during a ride, and zeroing spawnCounter each ride tick
                        // holds off new enemies.
                        updateList( discs, 7 );
                        spawnCounter = 0;
                    }
                    else if (hold > 0) {
                        hold --; // Counting down the landing pause
                        // A move pressed during the pause resets the jump state; pendingAction is
                        // not cleared here, so the move runs once hold reaches 0.
                        if (pendingAction != 0) resetJump( qbertSprite );
                    }
                    else if (qbertSprite.path[0] == 0) {
                        if (pendingAction != 0) {
                            if (pendingAction == 40) moveQbert( 1 );
                            else if (pendingAction == 41) moveQbert( 0 );
                            else if (pendingAction == 32) moveQbert( 3 );
                            else if (pendingAction == 33) moveQbert( 2 );
                            else if (pendingAction == 53) retry();
                            // A queued move takes priority over held keys and is consumed after
                            // one use.
                            pendingAction = 0;
                        } else {
                            for (int i = 0; i < 4; i ++)
                                if (keyHeld [i]) moveQbert( i );
                        }
                    }

                    // The player moves one path step per tick; prevCol and prevRow are updated
                    // only after a landing, and checkCollisions compares them.
                    updateSpriteJump( qbertSprite );
                    if (qbertSprite.hasLanded())
                    {
                        qbertSprite.prevCol = qbertSprite.col;
                        qbertSprite.prevRow = qbertSprite.row;
                    }

                    qbertSprite.update();
                    // Enemies step only when no freeze is running (updateList checks pauseTimer);
                    // collisions are tested before updateSprites picks their next jumps.
                    updateList( sprites, 10 );
                    checkCollisions();
                    updateSprites();
                    break;

                case 1:
                    // States 1 (fell off) and 8 (hit) both wait two seconds, then checkLanding
                    // picks resume or game over from the lives left.
                    if (delayTimer.isExpired() ) checkLanding( qbertSprite );
                    break;

                case 2:
                    // Puts the player back, on the top square after a fall, and clears the enemies
                    // before play resumes.
                    reset();
                    setState( 0 );
                    break;

                case 4:
                    // setState(4) has already moved round and level on; retry rebuilds the board
                    // for them.
                    retry ();
                    break;

                case 7:
                    runIntro();
                    break;

                case 8:
                    if (delayTimer.isExpired() ) checkLanding( qbertSprite );
                    break;

                case 9:
                    // Half-second wait after the intro, then play.
                    if (delayTimer.isExpired() ) setState( 0 );
                    break;

                case 10:
                    // Kept true during the flash so the first landing on the next board counts.
                    landingAllowed = true;
                    if (delayTimer.isExpired() ) setState( 11 );
                    break;

                case 11:
                	// Once the bonus has been shown for 1.5 s, state 4 moves to the next round.
                	if (delayTimer.isExpired() ) { landingAllowed = true; advanceRound(); }
			    	break;

                default:
                    break;
            }

            // The frame cap applies in every phase, the intro included.
            frameDelay();
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Goes through setState(4) so round and level are advanced; update's next tick rebuilds the
     * board.
     */
    private void advanceRound() { setState( 4 ); }
    
    /**
     * Plays the level intro. The intro sprite follows script, one jump per byte, and recolours the
     * 2x2 cellColors cell it lands on by the same steps applyTileEffect uses, without scoring. It
     * walks its own path here rather than through updateSpriteJump, one position per tick, so each
     * jump takes three ticks. When the script ends it moves to state 9.
     */
    private void runIntro()
    {        
        int [] sv;
        if ((sv = introSprite.path) [0] == 0 )
        {
            // Pause between steps, then start the next jump on the path
            if (waitTicks-- < 1)
            {
                if (stepIndex >= stepCount)
                { 
                    setState( 9 );
                    return;
                }

                waitTicks = 3;
                // Codes 0 up-right, 1 up-left, 2 down-right, 3 down-left; each moves the cursor to
                // the matching cellColors cell.
                introSprite.direction = script[stepIndex];

                switch (script[stepIndex])
                {
                  case 0: jumpUpRight( introSprite )  ; cursorY --; break;
                  case 1: jumpUpLeft( introSprite ) ; cursorX --; break;
                  case 2: jumpDownRight( introSprite ); cursorX ++; break;
                  case 3: jumpDownLeft( introSprite ) ; cursorY ++; break;
                  default: break;
                }

                stepIndex ++;
                return;
            }
        }
        else
        {
            // Takes the next position and shifts the queue forward; path[0] becoming 0 means the
            // last position was just used.
            introSprite.x  = sv[0]; introSprite.y = sv[1];
            sv[0] = sv[2]; sv[1] = sv[3];
            sv[2] = sv[4]; sv[3] = sv[5];
            sv[4] = 0;
            sv[5] = 0;

            // Landed: change the colour of the square
            if (sv[0] == 0) {
                playSound( 1 );

                final int o = cellColors [cursorX] [cursorY];

                final int po;

                // With three kinds baseTile goes to altTile and altTile to targetTile; with two
                // kinds any unfinished cell becomes targetTile.
                if (o != targetTile )                            
                {
                    if  (tileKinds == 3)
                    {
                        if (o == altTile) po = targetTile;
                        else po = altTile;
                    }
                    else po = targetTile;
                }
                else
                {
                    // On a finished cell, mode 1 steps back one colour, mode 2 returns to baseTile
                    // and other modes leave it finished.
                    switch (tileMode)
                    {
                       case 1 :
                       { 
                           if (tileKinds == 3) po = altTile;
                           else po = baseTile;

                           break;
                       }

                       case 2 : po = baseTile; break;

                       default : po = targetTile;
                    } 
                }

                cellColors [cursorX] [cursorY] = po;
            }
        }
    }
    
    private void playSound( int soundID ) { SoundPlayer.play( soundID ); }
       
	/**
	 * Refreshes the displayed level and round and rebuilds the board, keeping score and lives.
	 */
	private void retry() {
		renderer.setLevel(level); // Board level
		renderer.setRound(round); // Board round
		resetLevel(false);
	}

    /**
     * rideDisc runs only while no jump positions are queued for the player.
     */
    private void moveOnDisc()
    {
        int [] sv;
        
        if ((sv = qbertSprite.path) [0] == 0 )
        {
            rideDisc( qbertSprite );
        }
    }

    /**
     * Called each play tick. Once spawnCounter passes spawnDelay and fewer than min(spawnLimit,
     * 10) enemies are present, it may add one enemy of a type the round allows. It picks the entry
     * square, queues the entry path and places the enemy in the next free slot. A running freeze
     * stops spawning and its counter.
     */
    private void spawnEnemy()
    {
        if (pauseTimer > 0) return; // The enemies are frozen

        spawnCounter ++;

        if (spawnCounter > spawnDelay && spriteCount < Math.min(spawnLimit, sprites.length))
        {
            // Draws 0 to 5 out of ten skip this tick, so an eligible tick spawns 4 times in 10;
            // the counter is not reset, so the next tick tries again.
            if ((random.nextInt() >>> 1) % 10 <= 5) return;

            int dex = Math.min( level, 5 );
            int col = 2;
            int row = 1;
            int x = Config.spawnLeftX;
            int y = Config.spawnY - 16;

            // Half of board enemies enter on the right square of row 2 instead of the left one.
            if ((random.nextInt() >>> 1) % 2 == 1)
            {
                x = Config.spawnRightX;
                row = 2;
            }

            // Pick a sprite type this round allows
            int type;
            // Draws types until the settings row has a non-zero entry for the type; at least one
            // type that pickSpawnType can return must be enabled for this loop to end.
            for (type = Config.pickSpawnType( random.nextInt() >>> 1 ); Config.roundConfigs[dex][round][type] == 0; type = Config.pickSpawnType( random.nextInt() >>> 1 )) {}

            // Balance the two side runners
            switch (type)
            {
                case 6:
                    // Takes whichever runner has fewer on the board: with one type 6 and no type
                    // 7, a drawn 6 becomes a 7.
                    if (counts[7] < counts[6]) type = 7;
                    break;
                case 7:
                    if (counts[6] < counts[7]) type = 6;
                    break;
                default:
                    break;
            }

            // Reset before the type 8 check, so a refused type 8 still makes the next spawn wait a
            // full spawnDelay.
            spawnCounter = 0;
            int pose = 2;

            switch (type)
            {
                case 6:
                    x = Config.leftSideSpawnX;
                    y = Config.sideSpawnY;
                    col = 7;
                    row = 0;
                    pose = 2;
                    break;
                case 7:
                    x = Config.rightSideSpawnX;
                    y = Config.sideSpawnY;
                    col = 7;
                    row = 7;
                    pose = 1;
                    break;
                case 8:
                    // Type 8 enters only when neither a type 2 nor a type 8 is present.
                    if (counts[2] <= 0 && counts[8] <= 0) break;
                    return;
                default:
                    break;
            }

            Sprite enemy = new Sprite( null, x, y, pose, type, col, row, 0, 1 );
            enemy.speed = spawnSpeed;
            int [] sv = enemy.path;

            // Side runners start with all three entries at their spawn point. Other enemies drop
            // onto the spawn square from 16 px above, at y + 4, y + 8, then y + 16, which is
            // Config.spawnY.
            switch (type)
            {
                case 6:
                    sv[0] = x;
                    sv[1] = y;
                    sv[2] = x;
                    sv[3] = y;
                    sv[4] = x;
                    sv[5] = y;
                    break;
                case 7:
                    sv[0] = x;
                    sv[1] = y;
                    sv[2] = x;
                    sv[3] = y;
                    sv[4] = x;
                    sv[5] = y;
                    break;
                default:
                    sv[0] = x;
                    sv[1] = y + 4;
                    sv[2] = x;
                    sv[3] = y + 8;
                    sv[4] = x;
                    sv[5] = y + 16;
                    break;
            }

            enemy.isMoving();

            // Find a free slot
            while (sprites[spawnIndex] != null)
            {
                spawnIndex++;
                if (spawnIndex >= 10) spawnIndex = 0;
            }

            sprites[spawnIndex] = enemy;
            enemy.slot = spawnIndex;
            // The next search starts after the slot just used, so slots are handed out in turn.
            spawnIndex++;
            if (spawnIndex >= 10) spawnIndex = 0;

            spriteCount++;
            counts[type]++;
        }
    }

    /**
     * Handles state 2: re-enables input, puts the player back on the square held in his source
     * fields and clears the enemies. After a fall (ready false) he goes to the top square instead.
     */
    private void reset()
    {
        running = true;
        pendingDrop = false;

        resetPosition( qbertSprite );

        if (ready == false) placeAtStart( qbertSprite );

        ready = true;
    }

    /**
     * Copies the sprite's source position and square into its current ones, makes it collidable
     * and active again, and empties every enemy slot.
     */
    private void resetPosition( Sprite p )
    {
        int charX = p.sourceX;
        int charY = p.sourceY;

        int q = p.sourceCol;
        int r = p.sourceRow;

        p.direction = 2;

        p.x  = charX;
        p.y = charY;

        p.col = q;
        p.row = r;

        p.saveSource();

        p.collidable = true;
        p.active  = true;

        clearSprites();
        System.out.println( "continueLevel m_pQBert.charX() " + qbertSprite.x + " m_pQBert.charX() " + qbertSprite.y );
    }

    /**
     * Index 0 of counts is left as is; enemies use types 1 to 8.
     */
    private void clearSprites()
    {
        for (int i = 0; i < 10; i++) { sprites[i] = null; }

        for (int j = 1; j < 9; j++) counts[j] = 0;
        spawnIndex  = 0;
        spriteCount = 0;
    }

    /**
     * Puts the sprite on the top square (col 1, row 1) at Config.startX and startY, facing
     * direction 2.
     */
    private void placeAtStart( Sprite p )
    {
        int charX = Config.startX;
        int charY = Config.startY;

        p.x  = charX;
        p.y = charY;
        p.direction = 2;
        p.col = 1;
        p.row = 1;

        p.resetMotion();
        p.saveSource();
    }

    /**
     * Play resumes while lives is 0 or more: starting with 2, the third life lost takes lives to
     * -1 and ends the game.
     */
    private void checkLanding( Sprite p )
    {
        if (p.lives >= 0) setState( 2 );
        else setState( 3 );
    }

    /**
     * Enters a phase and prepares it. Timed phases arm delayTimer: 2 s for falls, hits and game
     * over, 0.5 s after the intro, 2.5 s for the board flash and 1.5 s for the bonus. State 4
     * advances round and level before update rebuilds the board.
     */
    private void setState( int newState ) {
        state = newState;

        switch (newState) {
            case 0: {
                timer = 10;
                running = true;
                pendingAction = 0;
                // Stops any tint left over from an earlier disc.
                flashTimer = 0;
                return;
            }

            case 1: {
                running = false;
                // The life is taken on entering state 1, before the two-second wait.
                loseLife( qbertSprite );
                delayTimer.start( 2000L );
                return;
            }

            case 2:
                return;

            case 3: {
                delayTimer.start( 2000L );
                running = false;
                return;
            }

            case 4: {
                // Four rounds per level: one past round 3 wraps to round 0 of the next level, and
                // level stops at 8.
                round++;

                if (round >= 4) {
                    round = 0;
                    level++;

                    if (level > 8) {
                        level = 8;
                    }

                    spawnLimit = Math.max( 8, 4 + level );
                    return;
                }

                break;
            }

            case 7: {
                int charX = Config.boardWidth / 2 - 5;
                int charY = Config.startY;

                // The intro sprite starts 5 px left of the board's middle at the top square's
                // height; runIntro fills its path.
                introSprite = new Sprite( null, charX, charY, 3, 0, 1, 1, 0, 1 );
                introSprite.drawMode = 3;

                stepIndex    = 0;

                // Levels above 3 reuse demo path 3.
                int l = Math.min( 3, level );
                script   = Config.demoPaths [l];
                stepCount = script.length;

                waitTicks = 3;

                for (int j = 0 ; j < 2; j++)
                    for (int i = 0 ; i < 2; i++) cellColors [j] [i] = baseTile;

                cursorX = 0;
                cursorY = 0;

                return;
            }

            case 8: {
                // Ends any freeze and blocks input during the hit delay.
                pauseTimer = 0;
                running = false;
            	delayTimer.start( 2000L );
                return;
            }

            case 9: {
                delayTimer.start( 500L );
                break;
            }

            case 10: {
                bonusPending = true;
                pauseTimer = 0;
                delayTimer.start( 2500L );
                return;
            }

            case 11: {
                delayTimer.start( 1500L );
                // Bonus is 1000, plus 250 per round played in total (round + 4 * level), plus 50
                // per unused disc, at most 5000. Level 1, round 2 with 2 discs left gives 1000 + 6
                // * 250 + 100 = 2600.
                bonus = Math.min( 5000, 1000 + (round + level * 4) * 250 + discCount * 50 );
                System.out.println( "m_waveBonus " + discCount );
                addScore( bonus );
                return;
            }

            default:
                break;
        }
    }

    /**
     * When no freeze is running, each enemy records its square and updates, and once idle and
     * active it gets its next jump by type. Types 2 and 8 chase, 6 and 7 run along the sides, and
     * the rest hop down at random. During a freeze the only work is counting pauseTimer down.
     */
    private void updateSprites()
    {
        if (pauseTimer <= 0)
        {
            for (int i = 0; i < 10; i++)
            {
                if (sprites[i] != null)
                {
                    Sprite v;
                    (v = sprites[i]).prevCol = v.col;
                    v.prevRow = v.row;

                    v.update();
                    if (!v.isMoving() && v.active)
                    {
                        switch (v.type)
                        {
                            case 1:
                                stepRandomJump( v );
                                break;
                            case 2:
                                chaseQbert( v );
                                break;
                            case 3:
                                stepRandomJump( v );
                                break;
                            case 4:
                                stepRandomJump( v );
                                break;
                            case 5:
                                stepRandomJump( v );
                                break;
                            case 6:
                                stepBall( v );
                                break;
                            case 7:
                                stepSnake( v );
                                break;
                            case 8:
                                chaseQbert( v );
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            return;
        }

        // Enemies stay idle until the freeze count reaches 0.
        pauseTimer --;
    }

    /**
     * Type 8 hops down at random until its col reaches 7, then becomes type 2. A type 2 jumps
     * toward the player. If its col is at least his, it jumps up-left when its row is greater than
     * his, otherwise up-right. If its col is less, it jumps down-left when its row is at least
     * his, otherwise down-right. From (5,3) with the player at (3,2): up-left to (4,2), then
     * up-right to (3,2).
     */
    private void chaseQbert( Sprite v )
    {
        if (v.type == 8)
        {
            // Hatches once it reaches the bottom row
            if (v.col < 7)
            {
                stepRandomJump( v );
                return;
            }

            // Set rather than stepped, because spawnEnemy allows only one type 2 or 8 at a time.
            counts[8] = 0;
            v.type = 2;
            counts[2] = 1;
            return;
        }

        int unc = v.col;
        int unr = v.row;
        int oqc = qbertSprite.col;
        int oqr = qbertSprite.row;

        // When on the player's square after he has left his source square, it jumps up-left if his
        // row is 0 or 1 and up-right otherwise.
        if (unc == oqc && unr == oqr && (unc != qbertSprite.sourceCol || unr != qbertSprite.sourceRow))
        {
            if (oqr <= 1) {
                jumpUpLeft( v );
                v.direction = 1;
                return;
            }
            jumpUpRight( v );
            v.direction = 0;
            return;
        }

        if (unc >= oqc)
        {
            if (unr > oqr) {
                jumpUpLeft( v );
                v.direction = 1;
                return;
            }
            jumpUpRight( v );
            v.direction = 0;
            return;
        }

        if (unr >= oqr) {
            jumpDownLeft( v );
            v.direction = 3;
            return;
        }
        jumpDownRight( v );
        v.direction = 2;
    }

    /**
     * Type 6 runner: half the time a type 6 up-right jump (col - 1), otherwise row + 1 with a flat
     * path 25 px to the right; checkFall drops it once row reaches col.
     */
    private void stepBall( Sprite v )
    {
        if ((random.nextInt() >>> 1) % 2 == 1) {
            jumpUpRight( v );
            v.direction = 0;
            return;
        }

        int [] sv = v.path;

        v.row ++;

        sv[0] = v.x + 10; 
        sv[1] = v.y   + 4;
        sv[2] = v.x + 10; 
        sv[3] = v.y   + 4;
        sv[4] = v.x + 25; 
        sv[5] = v.y;
        v.direction = 2;
    }

    /**
     * Type 7 runner, the mirror of stepBall: half the time an up-left jump (col and row - 1),
     * otherwise row - 1 with a path 25 px to the left; checkFall drops it once row reaches 0.
     */
    private void stepSnake( Sprite v )
    {
        if ((random.nextInt() >>> 1) % 2 == 1) {
            jumpUpLeft( v );
            v.direction = 1;
            return;
        }

        int [] sv = v.path;

        v.row --;
        sv[0]  = v.x   - 4; 
        sv[1]  = v.y   + 7;
        sv[2]  = v.x   - 12; 
        sv[3]  = v.y   + 5;
        sv[4]  = v.x   - 25;  
        sv[5]  = v.y;
        v.direction = 3;
    }

    /**
     * Even chance of down-right (col and row + 1) or down-left (col + 1); the new square can be
     * off the board, which checkFall handles on landing.
     */
    private void stepRandomJump( Sprite v ) { 
        int rnd;

        if ((rnd = (random.nextInt() >>> 1) % 2) == 1) {
    	    jumpDownRight( v );
    	    v.direction = 2;
    	    return;
        }

	    jumpDownLeft( v );
	    v.direction = 3;
    }

    /**
     * Advances one path step for each sprite among the first count slots. Enemies are skipped
     * during a freeze, but a count of 7, passed only for discs, always runs.
     */
    private void updateList( Sprite[] p, int count )
    {
    	if (pauseTimer <= 0 || count == 7) // Discs move even while the enemies are frozen
            for (int i = 0; i < count; i++)
                if (p[i] != null) updateSpriteJump( p[i] );
    }

    // Moves the sprite to the next queued position. The path holds up to three
    // positions: 0, 1 = next, 2, 3 = after next, 4, 5 = last. When the last one
    // has been used the sprite has landed.

    private void updateSpriteJump( Sprite v ) {
        // A 0 in either coordinate marks an empty entry, so no queued position may have an x or y
        // of 0.
        int[] sv = v.path;

        boolean landed = false;

        // One step per call: the first entry becomes the position and later entries shift forward;
        // when the entry used was the last one, the sprite has landed.
        if (sv[0] != 0 && sv[1] != 0) {
            v.x  = sv[0];
            v.y = sv[1];
            sv[0] = 0;
            sv[1] = 0;

            if (sv[2] != 0 && sv[3] != 0) {
                sv[0] = sv[2]; 
                sv[1] = sv[3];
                sv[2] = 0; 
                sv[3] = 0;

                if (sv[4] != 0 && sv[5] != 0) {
                    sv[2] = sv[4]; 
                    sv[3] = sv[5];
                    sv[4] = 0; 
                    sv[5] = 0;
                }
            }
            else
            {                 
                int type = v.type;

                if (running && type == 0)
                {
                    // The player pauses three ticks after each landing.
                    hold = 3;

                	// Skipped once after a disc ride, whose top-square landing rideDisc has
                	// already applied.
                	if (landingAllowed) applyTileEffect( v );
                	else landingAllowed = true;

                    v.jumpSpeed = 0;
                    playSound( 1 );
                }

                // Discs skip the fall check, and no landing is checked for a fall while the player
                // is dropping.
                if (type != 9 && !pendingDrop) checkFall( v );
		    	if (type != 0) applyTileEffect( v );
            }
            return;
        }

        // With the path empty, an enemy that checkFall deactivated is removed after its fall path
        // is used up; counts for its type is zeroed, not decremented.
        if (!v.active && v.type != 0)
        {
            sprites[v.slot] = null;
            counts[v.type] = 0;
            spriteCount --;
        }
        else if (pendingDrop && v.type == 0)
        {
            // The player's fall path has run out; with running set, this becomes state 1 and a
            // life is lost.
            landed = true;
        }

        if (landed && running) setState( 1 );
	}

    /**
     * Takes the life from the player whatever p is, and makes p non-collidable.
     */
    private void loseLife( Sprite p )
    {
        int c = qbertSprite.lives - 1;
        qbertSprite.lives = c;
        renderer.setLives( c ); 
        p.collidable = false;
    }

    /**
     * Adds points and gives one extra life on reaching 8000 and at each further 14000 (22000,
     * 36000, ...). Past 8000 it compares positions inside the 14000 cycle: going from 21900 to
     * 22000 drops the remainder from 13900 to 0, which marks a crossing.
     */
    private void addScore( int up )
    {
        int z      = qbertSprite.score;
        int vz  = z + up;
        boolean vc      = false;

        // Extra life at 8000 and then every 14000 points
        if (z < 8000)
        {
            if (vz >= 8000) vc = true;
        }
        else if ((z - 8000) % 14000 > (vz - 8000) % 14000)
        {
            vc = true;
        }

        if (vc)
        {
            int lives = qbertSprite.lives + 1;
            qbertSprite.lives = lives;
            renderer.setLives( lives );
        }

        qbertSprite.score = vz;
        renderer.setScore( vz );
    }
    
    /**
     * Acts only on pyramid squares (1 <= row <= col <= 7), cell grid[col - 1][row - 1]. The player
     * recolours the square, scoring 15 for baseTile to altTile and 25 for reaching targetTile, and
     * finished squares follow tileMode. Types 4 and 5 return the square to baseTile, type 2 only
     * plays a sound, and other enemy types change nothing.
     */
    private void applyTileEffect( Sprite v )
    {
        final int charX = v.col;
        final int charY = v.row;

        int fx = v.type;

        if (charX <= 7 && charX > 0 && charY <= charX && charY > 0)
        {
            int next = 0;
            int tile = grid[charX - 1][charY - 1];

            switch (fx)
            {
                case 0:
                {
                    // Stores the player's col in lastRow and his row in lastCol, as moveQbert
                    // does.
                    lastRow = qbertSprite.col;
                    lastCol = qbertSprite.row;

                    if (tile != targetTile)
                    {
                        int po;

                        if (tileKinds == 3)
                        {
                            if (tile == altTile)
                            {
                                po = targetTile;
                                addScore( 25 );
                            }
                            else
                            {
                                po = altTile;
                                addScore( 15 );
                            }
                        }
                        else
                        {
                            po = targetTile;
                            addScore( 25 );
                        }

                        grid[charX - 1][charY - 1] = po;
                        renderer.setCell( charX - 1, charY - 1, po );
                    }
                    else
                    {
                        switch (tileMode)
                        {
                            case 1:
                                if (tileKinds == 3)
                                {
                                    next = altTile;
                                    break;
                                }
                                next = baseTile;
                                break;
                            case 2:
                                next = baseTile;
                                break;
                            default:
                                break;
                        }

                        if (tileMode != 0)
                        {
                            grid[charX - 1][charY - 1] = next;
                            renderer.setCell( charX - 1, charY - 1, next );
                        }
                    }

                    // Checked after every player landing, even when the square did not change.
                    isBoardComplete();
                    break;
                }

                case 1:
                    return;

                case 2:
                    playSound( 2 );
                    return;

                case 3:
                    return;

                case 4:
                case 5:
                    // These restore the square to its starting colour
                    if (tile != baseTile)
                    {
                        grid[charX - 1][charY - 1] = baseTile;
                        renderer.setCell( charX - 1, charY - 1, baseTile );
                        return;
                    }
                    break;

                case 8:
                    return;

                default:
                    break;
            }
        }
    }

    /**
     * The pyramid has 1 + 2 + ... + 7 = 28 squares, so 28 target cells means every square is
     * finished. On success it also starts the completion phase through completeLevel, so callers
     * trigger that by asking.
     */
    public final boolean isBoardComplete()
    {
        int count = 0;

        for (int j = 0; j < 7; j++)
            for (int i = 0; i < 7; i++)
                if (grid[j][i] == targetTile) count++;

        if (count >= 28)
        {
            completeLevel();
            return true;
        }

        return false;
    }

    public final void completeLevel()
    {
        setState( 10 );
        playSound( 4 );
    }

    /**
     * Board, freeze bar, discs and enemies, framed with GameScreen.savingLabels[0]; paintGame
     * differs only in using savingLabels[1].
     */
    public final void paintBoard( Graphics g )
    {
        renderer.paint( g );
        if (pauseTimer > 0) paintPauseBar( g );
        paintDiscs( g );
        paintSprites( g );
        HudPainter.drawTitledFrame( g, GameScreen.savingLabels[0] );
	}

    public final void paintGame( Graphics g )
    {
        renderer.paint( g );
        if (pauseTimer > 0) paintPauseBar( g );
        paintDiscs( g );
        paintSprites( g );
        HudPainter.drawTitledFrame( g, GameScreen.savingLabels[1] );
	}

    /**
     * Draws one frame on a black screen. Outside the intro it draws the board, the freeze bar,
     * discs and enemies, then the overlay for the state. The board colour-cycles during the
     * completion phases and is tinted briefly after stepping onto a disc. At game over, once the
     * delay has run out, it sets state 100, which no case of update handles, and opens name entry
     * or the game-over menu.
     */
    public final void paintAll( Graphics g )
    {
        g.setColor( 0 );
        g.fillRect( 0, 0, Config.screenWidth, Config.screenHeight );

        if (state != 7)
        {               
            // In state 11 cycling stops once the displayed colour is targetTile.
            if      (state == 10) { if (!paused) renderer.cycleColors(); }
            else if (state == 11 && renderer.currentColor != targetTile) renderer.cycleColors();

            // flashTimer is counted down per painted frame, so the tint lasts two frames.
            if (onDisc && state == 0 && flashTimer > 0 )
	    	{
                flashTimer--;
                renderer.paintTinted( g, 0x8800 );
            } 
            else renderer.paint( g );

			if (pauseTimer > 0) paintPauseBar( g );
			paintDiscs( g );
			paintSprites( g );
        }
        
        switch (state)
        {
            case 0:
            case 2:
                HudPainter.drawQbert( g, qbertSprite ); 
                break;

            case 3:
                if (!delayTimer.isExpired())
                {
                    HudPainter.drawMessageBox( g, true ); 
                    timer ++; 
                    break;
                }

                // 100 matches no case in update, so from here each tick does nothing but wait out
                // the frame cap.
                state = 100;

                GameScreen.lastScore = renderer.score;
                boolean bestLoaded = false;

                // Name entry is offered if the score beats any of the ten stored high scores; the
                // loop stops at the first one beaten.
                for (int i = 0; i < 10; i++)
                {
                    if (GameScreen.lastScore > GameScreen.highScores[i]) bestLoaded = true;                    
                    if (bestLoaded) break;
                }

                if (bestLoaded)
                {
                    GameScreen.gameRunning = false;
                    host.returnToPrevious = true; // return to previous screen after entering name                 
                    GameScreen.nameCursor = 0;
                    GameScreen.uiState    = 12; 
                    GameScreen.screenState   = 51;
                    break;
                }

                GameScreen.menuChoice   = 0;
                GameScreen.uiState  = 14;
                GameScreen.screenState = 51;
                break;

            case 4:
                HudPainter.drawQbert( g, qbertSprite );
                break;

            case 7:
            {
                g.translate( 0, -5 );
                HudPainter.drawSelectionPanel( g, cellColors, round, level );
                g.translate( 0, 20 );
                HudPainter.drawQbert( g, introSprite );
                g.translate( 0, 20 );
                g.translate( 0, 5 );
                break;
            }

            case 8:
                HudPainter.drawQbert( g, qbertSprite );
                paintSprites( g );
                HudPainter.drawShadow( g, qbertSprite );
                break;

            case 10:
                HudPainter.drawQbert( g, qbertSprite );
                break;           

            case 11:
                HudPainter.drawQbert( g, qbertSprite ); 
                paintBonus( g );
                break;

            default:
                break;
        }

    	if (paused && state != 3 && state != 7) 
    		HudPainter.drawQbert( g, qbertSprite );
    }

    /**
     * A freeze of 40 ticks shows as 5 and falls to 0 in steps of eight ticks.
     */
    private void paintPauseBar( Graphics g ) { HudPainter.drawCountdown( g, pauseTimer / 8 ); }

    private void paintSprites( Graphics g )
    {
        for (int i = 0; i < 10; i++)
        {
            if (sprites[i] != null)
            {
                HudPainter.drawEntity( g, 0, sprites[i] );
            }
        }
    }
    
    /**
     * Draws a 34 px box centred vertically and inset 20 px on each side, with the title label and
     * the bonus value each centred horizontally in it.
     */
    public final void paintBonus( Graphics g )
    {
        int y = (GameScreen.screenHeight - 34) / 2;
        int width = GameScreen.screenWidth - 40;
        
        GameScreen.drawBox( g, 20, y, width, 34 );
        
        TextPainter.drawLabel( g, 20 + (width - TextPainter.textWidth( GameScreen.gameOverLabels[0] )) / 2, y + 5, false, GameScreen.gameOverLabels[0] );        
        String str = String.valueOf( bonus );        
        TextPainter.drawString( g, 20 + (width - TextPainter.textWidth( (Object) str )) / 2, y + 5 + 11 + 3, str );
    }

    /**
     * For one frame after pausing, passes -1 instead of 0 to drawAnimated. Reading paused here
     * also clears it, so later reads in the same frame see false.
     */
    private void paintDiscs( Graphics g )
    {       
        int find = 0;
        
        if (paused)
        {
            paused = false;
            find = -1;
        }
        
        for (int i = 0; i < 7; i++) { if (discs[i] != null) HudPainter.drawAnimated( g, find, discs[i] ); }
    }

    /**
     * Direction 0 up-right, 1 up-left, 2 down-right, 3 down-left. The jump is queued only while
     * running, and the square being left is first stored in lastRow and lastCol.
     */
    public final void moveQbert( int mt ) // move direction
    {
        if (running)
        {
        	lastRow = qbertSprite.col;
            lastCol = qbertSprite.row;

    		switch (mt)
            {
                case 0: qbertSprite.direction = 0; jumpUpRight( qbertSprite );    return;
                case 1: qbertSprite.direction = 1; jumpUpLeft( qbertSprite );   return;
                case 2: qbertSprite.direction = 2; jumpDownRight( qbertSprite ); return;
                case 3: qbertSprite.direction = 3; jumpDownLeft( qbertSprite );  break;
                default: break;
            } 
        }
    }

    /**
     * The player gets jumpSpeed 127 and enemies 2; checkCollisions treats jumpSpeed 2 as an enemy
     * in mid-jump.
     */
    private void resetJump( Sprite v )
    {
        int psc;
        
        if ((psc = v.type) == 0) v.jumpSpeed = 127;
        else v.jumpSpeed = 2;

        v.resetMotion();
    }

    /**
     * col - 1, row unchanged. The path ends 12 px right and 18 px up (19 for a type 6): from (x,
     * y) the default path is (x+3, y-11), (x+9, y-20), (x+12, y-18).
     */
    private void jumpUpRight( Sprite v )
    {        
        resetJump( v );

        int[] sv = v.path;
        
        switch (v.type)
        {
            case 6:
                v.col--;
                sv[0] = v.x + 1; sv[1] = v.y - 7;
                sv[2] = v.x + 7; sv[3] = v.y - 15;
                sv[4] = v.x + 12; sv[5] = v.y - 19;
                return;
                
            default:
                v.col--;
                sv[0] = v.x + 3; sv[1] = v.y - 11;
                sv[2] = sv[0] + 6; sv[3] = sv[1] - 9;
                sv[4] = sv[2] + 3; sv[5] = sv[3] + 2;
                return;
        }
    }

    /**
     * col and row - 1; the path ends 12 px left and 18 px up (13 px left for a type 7).
     */
    private void jumpUpLeft( Sprite v ) {
        resetJump( v );
        int []  sv = v.path;
        
        v.col --; v.row --;

        switch (v.type)
        {
            case 7:
                sv[0] = v.x + 1; sv[1] = v.y - 4;
                sv[2] = v.x - 6; sv[3] = v.y - 13;
                sv[4] = v.x - 13; sv[5] = v.y - 18;
                return;

            default:
                sv[0] = v.x - 2; sv[1] = v.y - 9;
                sv[2] = v.x - 9; sv[3] = v.y - 21;
                sv[4] = v.x - 12; sv[5] = v.y - 18;
                return;
        }
    }
    
    /**
     * col and row + 1; path (x+4, y-5), (x+10, y+9), (x+12, y+18).
     */
    private void jumpDownRight( Sprite v )
    {
        resetJump( v );
        final int [] sv = v.path;
       
        v.col ++;
        v.row ++;

    	sv[0] = v.x + 4; sv[1] = v.y - 5;
        sv[2] = sv[0] + 6; sv[3] = sv[1] + 14;
        sv[4] = sv[2] + 2; sv[5] = sv[3] + 9;
    }

    /**
     * col + 1, row unchanged; path (x-6, y-5), (x-12, y+9), (x-12, y+18). All four jumps step 12
     * px across and 18 px up or down per pyramid row, the same step discY uses.
     */
    private void jumpDownLeft( Sprite v )
    {
        resetJump( v );
        final int [] sv = v.path;
       
        v.col ++;
      
        sv[0] = v.x - 6; sv[1] = v.y - 5;
        sv[2] = sv[0] - 6; sv[3] = sv[1] + 14;
        sv[4] = sv[2]; sv[5] = sv[3] + 9;
    }

    // Carries QBert on the active disc to the top of the pyramid, then drops him on the top square
    private void rideDisc( Sprite v )
    {
        // Called each tick while the player's path is empty. Each call lifts the disc 5 px toward
        // Config.startY - 8 and slides it 3 px toward Config.startX, keeping the player 10 px
        // above it, and rm records whether anything moved. With Config.startY at 40, a disc at y
        // 65 would go 60, 55, 50, 45, 40, 35, 32.
        int [] zx = v.path;
        Sprite disc = discs[activeSlot];

        final int oldX = v.x;

        int newX = disc.x;
        int newY = disc.y;

        boolean rm = false;

        if (newY > Config.startY - 8)
        {
            int y = Math.max( newY - 5, Config.startY - 8 );
            disc.y = y;
            v.y = y - 10;
            rm = true;
        }

        if (newX > Config.startX)
        {
            int x = Math.max( Config.startX, newX - 3 );
            rm = true; disc.x = x; v.x = x;
        }
        else if (newX < Config.startX)
        {
            int x = Math.min( Config.startX, newX + 3 );
            rm = true; disc.x = x; v.x = x;
        }

        // The previous call found the disc at rest, so the player now leaves it. The disc is
        // removed, which lowers discCount and so the bonus, input is enabled again, and a
        // three-step drop from the disc's x to the top square is queued. The top square is
        // recoloured here at once, which is why update holds landingAllowed false during the ride.
        if (waitingFall)
        {
            jumpLocked = false;
            onDisc = false;
            waitingFall = false;
            v.active = true;
            running = true;
            v.col = 1;
            v.row = 1;
            discs [activeSlot] = null;
            discCount --;
            lastCol = 1;
            lastRow = 1;

            int sx = Config.startX;
            zx[0] = oldX;
            zx[1] = Config.startY - 6;   
            zx[2] = sx;
            zx[3] = Config.startY - 4;
            zx[4] = sx;  
            zx[5] = Config.startY;

            v.x = Config.startX;
            v.y = Config.startY;

            v.resetMotion();
            
            applyTileEffect( v );
            return;
        }

        // At rest: when not locked, the next call drops the player. When locked, it waits until
        // the type 2 chaser's col is below 0 or above 3; the call after that sets waitingFall.
        if (!rm)
        {
            pendingAction = 0;

            if (!jumpLocked)
            {
                waitingFall = true;
                return;
            }

            // Stay here until the chaser has left the top rows
            if (findSnakeColumn() < 0 || findSnakeColumn() > 3)
            {
                jumpLocked = false;
            }
        }
    }

    /**
     * col of the first active type 2 in slot order, or -1 when there is none.
     */
    private int findSnakeColumn()
    {
        for (int i = 0; i < 10; i++)
        {
            Sprite s;

            if (sprites[i] != null && (s = sprites[i]).active && s.type == 2)
            {
                return s.col;
            }
        }

        return -1;
    }

    private void startPause() 
    {
        pauseTimer = 40;
    }

    /**
     * Tests the player against each enemy. A board enemy hits when the two have swapped squares,
     * when an enemy in mid-jump (jumpSpeed 2) set off from the player's square, or when both came
     * from the same square. Side runners hit within 4 px, or 6 px while the player has a second
     * queued position. Types 3 to 5 are pickups; any other hit costs a life through state 8,
     * unless a freeze is running or the board is already complete.
     */
    private void checkCollisions()
    {
        final int c = qbertSprite.x; 
        final int r = qbertSprite.y;

        if (qbertSprite.active)
        {
            for (int i = 0; i < sprites.length; i++)
            {
                if (sprites[i] != null)
                {
                    boolean cc = false;
                    boolean g  = false;
                    Sprite u   = sprites[i];

                    if (u.type != 6 && u.type != 7)
                    {
                        int lx = qbertSprite.prevCol;
                        int ly = qbertSprite.prevRow;

                        int qx = qbertSprite.col;
                        int qy = qbertSprite.row;

                        int px = u.sourceCol;
                        int py = u.sourceRow;

                        if (!qbertSprite.isJumping())
                        {
                            // With the player standing, only a swap of squares counts.
                            if (qx == px && qy == py && qbertSprite.sourceCol == u.col && qbertSprite.sourceRow == u.row)
                            {
                                cc = true;
                            }
                        }
                        else if (!u.hasLanded() && pauseTimer <= 0)
                        {
                            if (qx == px && qy == py && qbertSprite.sourceCol == u.col && qbertSprite.sourceRow == u.row)
                            {
                                g = true;
                                System.out.println( "col end: " + u.col );
                            }
                            else if (u.jumpSpeed == 2 && qx == px && qy == py)
                            {
                                g = true;
                                System.out.println( "just on square: " + u.col );
                            }
                        }
                        else if (lx == u.prevCol && ly == u.prevRow && (qbertSprite.col != qbertSprite.sourceCol || qbertSprite.row != qbertSprite.sourceRow))
                        {
                            g = true;
                            System.out.println( "col start: " + u.col );
                        }
                    }
                    else
                    {
                        // Side runners are tested by screen distance
                        int top   = 4;
                        int bottom = 4;

                        // A non-zero path[3] means a second position is still queued, early in a
                        // jump.
                        if (qbertSprite.path[3] > 0) { top = 6; bottom = 6; }

                        final int tx = u.x;
                        final int ty = u.y;

                        if (tx >= c - top && tx <= c + top &&
                            ty >= r - bottom && ty <= r + bottom)
                        {
                            g  = true;
                        }
                    }

                    if (cc || g)
                    {
                        int pt = u.type;

                        // During a freeze only pickups count, and the return ends the scan for
                        // this tick.
                        if (pauseTimer > 0 && pt != 3 && pt != 4 && pt != 5)
                        {
                            return;
                        }

                        if (pt != 3 && pt != 4 && pt != 5)
                        {
                            // No life is lost on a finished board; the call itself starts state 10
                            // if it is finished.
                            if (isBoardComplete()) {
                                return;
                            }
                            playSound( 3 );
                            setState( 8 );

                            int lives = qbertSprite.lives - 1; 
                            qbertSprite.lives = lives;
                            renderer.setLives( lives );
                            return;
                        }

                        // Pickups
                        if (pt == 3) 
                        {
                            addScore( 100 );
                            startPause();
                        }
                        else addScore( 300 );

                        // Both assignments clear the same slot when slot equals i; counts for the
                        // type is zeroed.
                        sprites[i] = null;
                        u.collidable = false;
                        spriteCount --;
                        sprites[u.slot] = null; 
                        counts[u.type] = 0;
                    }
                }
            }
        }
    }

    /**
     * Runs on each landing and decides whether v has left its lane. The player falls unless he is
     * inside the pyramid or a disc waits at that edge. Type 6 falls once row reaches col, type 7
     * once row reaches 0, and other enemies once outside the pyramid. A fall sets running, queues
     * the fall path through handleSpriteEvent and deactivates v.
     */
    private void checkFall( Sprite v ) {
        if (v.active)
        {
            int colm = v.col;
            int rowm = v.row;

            boolean d = false;

            switch (v.type) {
                case 0: {
                    if (colm <= 7 && colm > 0 && rowm <= colm && rowm > 0) {
                        break;
                    }
                    d = !boardDisc( v );
                    break;
                }

                case 6:
                    if (v.row >= v.col) {
                        d = true;
                    }
                    break;

                case 7:
                    if (v.row <= 0) {
                        d = true;
                    }
                    break;

                default:
                    d = !(colm <= 7 && colm > 0 && rowm <= colm && rowm > 0);
                    break;
            }

            if (d) {
                // running is set so the end of the player's fall path can move to state 1.
                running = true;
                handleSpriteEvent( v );
                v.active = false;
            }
        }
    }

    // Returns true if QBert jumped off the board onto a disc
    private boolean boardDisc( Sprite p ) {
        // The side is 0 when row is 0 (left edge) and 1 otherwise; only cols 0 to 6 have sides, so
        // off-board squares at col 7 or beyond fall.
        int col = p.col;
        int row = p.row;

        if (col >= 0 && col < 7) {
            int j = 0;
            if (row > 0) j = 1;

            if (openSides[col][j]) {
                p.active = false;
                if (!onDisc) {
                    playSound( 5 );
                }
                onDisc = true;

                // The disc will wait at the top while the type 2 chaser's col is 1 to 3 at
                // boarding time.
                if (findSnakeColumn() <= 3 && findSnakeColumn() > 0) {
                    jumpLocked = true;
                }
                else {
                    jumpLocked = false;
                }

                flashTimer = 2;

                for (int i = 0; i < 7; i++) {
                    if (discs[i] != null) {
                        Sprite s;
                        final int c = (s = discs[i]).col;
                        final int r = s.row;

                        // Finds the disc whose stored col and row equal the player's off-board
                        // square, as initDiscs set them up.
                        if (c == col && row == r) {
                            activeSlot = s.slot;
                        }
                    }
                }

                // Closing the side stops the same disc from being boarded twice.
                openSides[col][j] = false;
                return true;
            }
        }

        return false;
    }

    /**
     * Queues what follows when v leaves its lane; most types just get setFallPath. The player also
     * sets pendingDrop and clears ready, so he restarts at the top. A falling type 2 gives 500
     * points, releases the disc lock and empties every enemy slot, its own included. Types 6 and 7
     * slide off sideways by 18 px.
     */
    private void handleSpriteEvent( Sprite v ) {
        switch (v.type) {
            case 0: // QBert going
            {
                ready = false;
                pendingDrop = true;
                // The fall takes three path steps; updateSpriteJump turns its end into state 1.
                setFallPath( v );
                playSound( 0 );
                return;
            }

            case 1: {
                setFallPath( v );
                return;
            }

            case 2: {
                jumpLocked = false;
                setFallPath( v );
                addScore( 500 );
                clearSprites();
                return;
            }

            case 3: {
                setFallPath( v );
                return;
            }

            case 4: {
                setFallPath( v );
                return;
            }

            case 5: {
                setFallPath( v );
                return;
            }

            case 6: {
                int xc = v.x;
                int yc = v.y;

                int [] zx;

                (zx = v.path) [0] = xc + 4;
                zx [1] = yc;
                zx [2] = xc + 10;  
                zx [3] = yc;
                zx [4] = xc + 18;  
                zx [5] = yc;
                return;
            }

            case 7: {
                int xc = v.x;
                int yc = v.y;

                int [] zx;

                (zx = v.path) [0] = xc - 4;
                zx [1] = yc;
                zx [2] = xc - 10; 
                zx [3] = yc;
                zx [4] = xc - 18; 
                zx [5] = yc;
                break;
            }

            default:
                break;
        }
    }
    
    /** Queues the falling path of a sprite that left the board */
    
    private void setFallPath(Sprite p)
    {
        // x drifts 1 px per step, to the left when row is 0 or less or when past col 7 on rows up
        // to 1, otherwise to the right, while y drops 3, 8 and 16 px. From (50, 40) at the left
        // edge the path is (49, 43), (48, 48), (47, 56).
        int modifier = 1;       
        if  ( p.row <=  0) modifier = -1;        
        if  ( p.col >  7 && p.row <=  1) modifier = -1; 
               
        int [] zx;
        int xc = p.x;
        int yc = p.y;

        zx = p.path;
        zx [0] = xc + modifier;
        zx [1] = yc + 3;
        zx [2] = zx [0] + modifier;
        zx [3] = yc + 8;
        zx [4] = zx [2] + modifier;
        zx [5] = yc + 16;
    }
}
