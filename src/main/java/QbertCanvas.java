/*
 * Runs a game canvas from one background thread. Its run loop switches between a game mode and a
 * menu mode. In game mode the scene in qbert.game is stepped and painted on each pass. In menu
 * mode the current screen is redrawn whenever m_newFrameDrawn is clear. Key events arrive on the
 * system thread: keyPressed remaps the device code, and handleKey stores one pending action code
 * plus the raw key. The loop then passes that action to the scene or to action() and clears it.
 * The static fields currentState, m_menuScreen and m_menuScreenOption decide what is handled and
 * what paint renders into the screen-sized offscreen image. The strings start as built-in defaults
 * and are replaced from the language file listed in lang.txt.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Main canvas: runs the menu/game loop and draws all menu screens.
*/
public final class QbertCanvas extends GameCanvas
implements Runnable {
    
    /**
    * Whether the game frame is drawn behind the pause menu
    */
    public static boolean m_showBackDrop = true;
    
    /**
    * Image shown before the splash screen
    */
    public static Image m_presplashImage;
    
    /**
    * Main menu background
    */
    public static Image m_splashImage;
    
    /**
    * Sprite sheet with all menu graphics
    */
    public static Image m_assetsImage;
    
    /**
    * Additional sprite sheet
    */
    public static Image m_assetsExtImage;
    
    /**
    * Soft key icons
    */
    public Image m_softkeysImage;
    
    /**
    * Set once the current menu frame has been drawn
    */
    public boolean m_newFrameDrawn;
    
    /**
    * Flag indicates this is the first time presplash display or not
    */
    public static boolean m_firstTimeShowPresplash = true;
    
    /**
    * Time the presplash screen started
    */
    public long m_presplashStartTime;
    
    /**
    * How long the presplash screen is shown
    */
    public long m_presplashDuration = 2000L;
    
    /**
    * Stand for control panel help screen
    */
    private static final byte HELP_PAGE_CONTROLS = 1;
    
    /**
    * Stand for character help screen
    */
    private static final byte HELP_PAGE_CHARACTERS = 2;
    
    /**
    * Stand for instruction help screen
    */
    private static final byte HELP_PAGE_INSTRUCTIONS = 3;
    
    /**
    * Current help page
    */
    public byte m_helpPage = HELP_PAGE_CONTROLS;
    
    /**
    * Current cursor in menu screen
    */
    public byte m_menuCursor = 1;
    
    /**
    * Current cursor in help prompt screen
    */
    public byte m_helpPromptCursor = 1;
    
    /**
    * Initial currently edited on the initials screen
    */
    public static byte m_initialIndex = 0;
    
    /**
    * Flag show this game start the very first time for player
    */
    public static boolean m_firstRun = true;
    
    /**
    * Set when the help screens were opened from PLAY, the load prompt or the pause menu
    */
    public boolean m_helpInGameFlow = true;
    
    /**
    * Indicates sound on menu
    */
    public static boolean m_soundOn = true;
    
    /**
    * Indicates help info on menu
    */
    public static boolean m_helpOn = true;
    
    /**
    * Whether the help screens lead into a new game
    */
    public static boolean m_helpStartsGame = true;
    
    /**
    * Set while the high score table shown was opened from the initials screen
    */
    public boolean m_scoresFromInitials = false;
    
    /**
    * Raw code of the key being handled
    */
    public static int m_lastKeyCode = 0;
    
    /**
    * All letters can be choose when press each key
    */
    private static String[][] keyMapping =
    { new String[0], new String[0],
		new String[] { "A", "B", "C" },
		new String[] { "D", "E", "F" },
		new String[] { "G", "H", "I" },
		new String[] { "J", "K", "L" },
		new String[] { "M", "N", "O" },
		new String[] { "P", "Q", "R", "S" },
		new String[] { "T", "U", "V" },
		new String[] { "W", "X", "Y", "Z" }
	};
    
    /**
    * Letter index within the key currently pressed
    */
    public int m_letterIndex;
    
    /**
    * Initials being entered
    */
    public String[] m_newInitials = new String[] {
            "A",
            "A",
            "A"
        };
    
    /**
    * Last key action on the initials screen
    */
    public int m_lastAction = 0;
    
    /**
    * Sprite rectangles of the up and down scroll arrows
    */
    public int[][] scrollArrowPoint = { { 101, 15, 5, 9 }, { 101, 26, 5, 9 } };
    
    /**
    * Horizontal gap for character list
    */
    public int spriteGap = 10;
    
    /**
    * Vertical offset of the character rows
    */
    public int characterRowY = 23;
    
    /**
    * Sprite rectangles of the characters on the help screen
    */
    public int[][] characterRects = {
            { 77, 51, 10, 13 }, { 0, 82, 11, 12 }, { 57, 65, 8, 8 },
            { 0, 0, 10, 10 }, { 0, 13, 12, 8 }, { 25, 36, 11, 21 },
            { 66, 60, 10, 10 }, { 57, 57, 8, 8 }, { 72, 0, 11, 12 },
            { 77, 37, 15, 13 }
        };
    
    /**
    * Initials screen prompts
    */
    public String[][] m_confirmInitialsText = {
            { "PRESS ", " TO", "CONTINUE" },
            { "OR ", " TO PLAY AGAIN" },
            { "ENTER YOUR INITIALS", "USING THE KEYPAD" }
        };
    
    /**
    * Credits text
    */
    public String m_creditText;
    
    /**
    * Instructions text
    */
    public String m_helpMsg = "Jump on squares to change them to target color./pStay on playfield./nJumping off results in a fatal plummet unless a spinning disc is there./pAvoid all objects and creatures that are not green./pUse spinning discs to lure the snake to his death./pExtra life at 8,000 and each additional 14,000./pEarn game points:/n500 - injuring snake by using spinning discs./n300 - catching Slick or Sam./n100 - catching Green Ball";
    
    /**
    * Question and answers of the help prompt screen
    */
    public String[] m_helpPromptOptions = { "show the help", "screens", "every game?", "yes", "no" };
    
    /**
    * Pause menu items
    */
    public String[] m_pauseMenuScreen = { "RESUME", "", "HELP", "SAVE AND EXIT" };
    
    /**
    * Menu Items in main menu
    */
    public String[] m_menuItems = { "RESUME", "PLAY", "OPTIONS", "ABOUT", "HELP", "EXIT" };
    
    /**
    * Labels for help screens
    */
    public String[] m_helpTitles = { "CONTROLS", "CHARACTERS", "INSTRUCTIONS", "Safe Objects", "deadly to touch" };
    
    /**
    * Labels for the controls help screen
    */
    public String[] m_controlPanelLabels = { "left/1", "up/3", "down/4", "right/6", "USE LEFT OR RIGHT SOFTKEYS TO PAUSE IN GAME" };
    
    /**
    * Options menu items
    */
    public static String[] m_menuPack = { "SOUND OFF", "HELP OFF", "HIGH SCORES", "ABOUT", "SOUND ON", "HELP ON", "LANGUAGE" };
    
    /**
    * Exit confirmation prompt
    */
    public static String[] m_confirmExitText = { "ARE YOU SURE", "YOU WANT TO EXIT" };
    
    /**
    * Prompt shown before a saved game is discarded
    */
    public static String[] m_confirmLoadText = { "ARE YOU SURE", "YOUR SAVED GAME", "WILL BE LOST" };
    
    // To display Level in game
    public static String[] m_levelStr = { "Level ", "Round", "Change to:" };
    
    // To display saving and loading
    public static String[] m_savingStr = { " Saving", " Loading" };
    
    // In-game messages
    public static String[] m_gameOverStr = { "BONUS ", "RESTART ", "EXIT ", "GAME OVER " };
    
    // Array for High Scores
    public static String[] m_highNames =
    { "aaa", "bbb", "ccc", "ddd", "eee", "fff",
		"ggg", "hhh", "iii",
		"jjj"
	};
    
    /**
    * Array for top 10 scores
    */
    public static int[] m_highScores =
    { 1550, 1500, 1400, 1200, 1000, 750, 500, 300, 100, 0 };
    
    /**
    * Letter width on the initials screen
    */
    public byte letterSpacing = 5;
    
    /**
    * Text line height
    */
    public byte lineHeight = 9;
    
    /**
     * Set once in the constructor from getHeight(). It is static so that the static helpers
     * drawBox and drawWrappedText can use it without an instance.
     */
    public static int screenHeight;
    /**
     * Set once in the constructor from getWidth(). Most centred layouts use it as (screenWidth -
     * width) / 2. For example, the 53 pixel title on a 176 pixel screen starts at x 61.
     */
    public static int screenWidth;
    
    /**
    * Left margin for wrapped text
    */
    public int leftMargin;
    
    /**
    * Wrap width for text
    */
    public int wrapWidth;
    
    /**
    * First visible line of a scrolling list
    */
    public int m_scrollOffset = 0;
    
    // Current Score
    public static int currentScore = 0;
    
    /**
    * Action waiting to be handled by the loop
    */
    public byte m_pendingAction;
    
    /**
    * Selected main menu item
    */
    public byte m_selected = 2;
    
    // Whether a game is resumed
    public static boolean inGame = false;
    
    // Set after saving and leaving a game, enables the resume item
    public static boolean continueOption = false;
    
    /**
    * Loop mode: menus or game
    */
    public static byte currentState = QbertCanvas.MENU_LOOP;
    
    /**
    * Sub screen of the options menu
    */
    public byte m_menuScreenOption = MENU_SCREEN;
    
    /**
    * Current menu screen
    */
    public static byte m_menuScreen = 6;
    
    /**
    * Cursor of the pause menu and of the game-over dialog
    */
    public static byte m_option = 0;
    
    /**
     * Owning MIDlet. action() calls saveScores on it after initials are entered, and exit() calls
     * destroyApp on it.
     */
    public qbert m_qMidlet;
    
    /**
    * Set when the game was hidden while running
    */
    public boolean m_pauseOnReturn = false;
    /**
     * renderScreen writes the loop mode of the last frame it drew here, either GAME_MODE or
     * MENU_LOOP.
     */
    public byte m_lastState = 0;
    /**
     * hideNotify sets this flag on the system thread. The run loop reacts to it at the top of its
     * next pass and clears it there, so the pausing work happens on the loop thread.
     */
    public boolean m_isHidden = false;
    
    /**
     * -1 means no language has been chosen yet, and run treats any negative value as a first
     * launch. Otherwise it indexes m_langFiles. The language list cursor is this value plus one,
     * so index 2 shows as cursor 3.
     */
    public static byte m_languageIndex = -1;
    /**
     * Display names read from lang.txt by loadLanguageList. run uses its length to decide whether
     * the language screen is needed, and the language list cursor wraps between 1 and this length.
     */
    public static String[] m_languages;
    
    /**
    * Flag indicates this is the first time launch game or not
    */
    public static boolean m_fromFirstLaunch = false;
    /**
     * Resource file names read from lang.txt, at the same positions as the names in m_languages.
     * loadStrings opens the entry at m_languageIndex.
     */
    public static String[] m_langFiles;
    
    /**
    * Player name
    */
    public String m_playerName = "";
    
    /**
    * Player title
    */
    public String m_playerTitle = "";
    
    /**
    * Offscreen image everything is drawn into
    */
    public Image m_offscreenBuffer = Image.createImage(getWidth(), getHeight());
    
    /**
    * Stand for main menu before start
    */
    private static final int START_MENU = 1;
    
    /**
    * Help screens
    */
    private static final int HELP_PAGE = 4;
    
    /**
    * Options, high scores, credits and language screens
    */
    private static final int MENU_MODE = 5;
    
    /**
    * Stand for initial name screen
    */
    private static final int INITIALS_INPUT = 12;
    
    /**
    * Stand for pause menu in game screen
    */
    private static final int GAME_MODE_MENU = 13;
    
    /**
    * Dialog shown when the game ends
    */
    private static final int GAME_OVER_DIALOG = 14;
    
    /**
    * Stand for exit confirmation
    */
    private static final int CONFIRM_EXIT = 15;
    
    /**
    * Stand for discarding the saved game
    */
    private static final int CONFIRM_LOAD = 16;
    
    /**
    * Loop mode for menus
    */
    private static final int MENU_LOOP = 51;
    
    /**
    * Loop mode for the game
    */
    private static final int GAME_MODE = 50;
    
    /**
    * Stand for high scores screen
    */
    private static final int HIGH_SCORES_SCREEN = 8;
    
    /**
    * Stand for credits screen
    */
    private static final int CREDITS_SCREEN = 9;
    
    /**
    * Stand for options menu
    */
    private static final int MENU_SCREEN = 10;
    
    /**
    * Stand for language option menu
    */
    private static final int LANGUAGE_SCREEN = 17;
    
    // Key actions
    private static final byte ACTION_UP = 30;
    /**
     * All action codes are nonzero, because the run loop treats an m_pendingAction of 0 as no
     * action waiting.
     */
    private static final byte ACTION_DOWN = 31;
    private static final byte ACTION_LEFT = 32;
    private static final byte ACTION_RIGHT = 33;
    private static final byte ACTION_FIRE = 34;
    private static final byte ACTION_BACK = 35;
    private static final byte ACTION_SELECT = 36;
    /**
     * The digit keys 1, 3, 7 and 9 get their own actions because they have no direction meaning.
     * Only the initials screen uses 3, 7 and 9, where each cycles that key's letters. No case
     * handles KEY1, and its keyMapping row is empty.
     */
    private static final byte ACTION_KEY1 = 40;
    private static final byte ACTION_KEY3 = 41;
    private static final byte ACTION_KEY7 = 42;
    private static final byte ACTION_KEY9 = 43;
    
    /**
    * Creates the canvas
    *
    * @param midlet				owning MIDlet
    */
    public QbertCanvas(qbert midlet) {
        // This reference is kept for the high score save and the exit calls in action() and
        // exit().
        m_qMidlet = midlet;
        // The screen size is read once here. Every later layout uses these cached values rather
        // than calling getWidth or getHeight again.
        screenWidth = getWidth();
        screenHeight = getHeight();
        
        // The shared LevelData fields get the same dimensions, so game drawing uses this canvas's
        // size.
        LevelData.screenWidth = screenWidth;
        LevelData.screenHeight = screenHeight;
        LevelData.viewWidth = screenWidth;
        // center the 128 pixel wide layout
        int offset = (screenWidth - 128) / 2;
        // Each horizontal LevelData anchor moves by the centring offset. On a 176 pixel screen,
        // offset = (176 - 128) / 2 = 24, so the board and the score, lives, level and round labels
        // all shift 24 pixels right. A screen narrower than 128 gives a negative shift.
        LevelData.boardX += offset;
        LevelData.scoreX += offset;
        LevelData.livesX += offset;
        LevelData.levelX += offset;
        LevelData.roundX += offset;
        // The wrapped text blocks (instructions, credits, control hint) wrap between x 10 and
        // screenWidth - 15. On a 176 pixel screen that is x 161.
        leftMargin = 10;
        wrapWidth = screenWidth - 15;
        
        // When a saved game is available, the main menu opens with RESUME (item 1) selected
        // instead of the default PLAY (item 2).
        if (continueOption) {
            m_selected = 1;
        }
    }
    
    /**
    * Thread run function on all platforms.
    */
    public final void run() {
        // The language list is read before anything else, because the checks below depend on
        // m_languages.
        loadLanguageList();
        // With fewer than two languages there is nothing to choose, so language 0 is selected and
        // its strings are loaded at once, with no language screen.
        if (m_languages.length < 2)
        {
            m_languageIndex = 0;
            loadStrings();
        }
        else
        {
            // A negative index means no language was ever selected, so this start counts as a
            // first launch.
            if (m_languageIndex < 0)
            {
                m_fromFirstLaunch = true;
            }
            // On a first launch the loop opens the language list inside the options screen. The
            // strings are loaded only when a language is picked in action(), which then moves on
            // to the presplash screen.
            if (m_fromFirstLaunch)
            {
                currentState = MENU_LOOP;
                m_menuScreen = MENU_MODE;
                m_menuScreenOption = LANGUAGE_SCREEN;
            }
            else
            {
                // A language was chosen earlier, so its strings are loaded straight away.
                loadStrings();
            }
        }
        
        // One pass of this loop is one frame. The game branch does not sleep here, while the menu
        // branch sleeps 25 ms per pass.
        while (true) {
            // respond to hide/show
            if (m_isHidden) {
                // If the canvas was hidden during the presplash screen, its timer restarts. The
                // full presplash time is then counted again from the moment the loop sees the
                // flag.
                if (m_menuScreen == 6)
                {
                    m_presplashStartTime = System.currentTimeMillis();
                }
                else if (GameModel.m_gameMode != 3 && currentState == GAME_MODE)
                {
                    m_pauseOnReturn = true;
                }
                
                // The game model is marked paused after any hide, whichever case applied above.
                GameModel.paused = true;
                
                m_isHidden = false;
            }

            // Any exception thrown during a pass is dropped, and the loop continues with the next
            // pass.
            try {
                switch (currentState) {
                    case GAME_MODE :
                        // The pause request is turned into an ordinary SELECT action for the
                        // scene, with the pause menu cursor reset to its first item. It is then
                        // processed by the same pending-action path as a real key press.
                        if (m_pauseOnReturn){
                            m_option = 0;
                            
                            m_pauseOnReturn = false;
                            m_pendingAction = ACTION_SELECT;
                        }
                        
                        // Each pending action is handled once and then cleared together with
                        // m_lastKeyCode. The raw code therefore cannot leak into the next action.
                        if (m_pendingAction != 0) {
                            qbert.game.scene.handleKeyPress(m_pendingAction);
                            m_pendingAction = 0;
                            m_lastKeyCode = 0;
                        }
                        
                        // The scene advances one step per pass. serviceRepaints then blocks until
                        // paint has drawn the new state, so the steps and frames stay one to one.
                        qbert.game.scene.run();
                        
                        repaint();
                        serviceRepaints();

                        break;
                    case MENU_LOOP :
                        // action() clears m_newFrameDrawn at its end, so each handled action
                        // causes at least one redraw below.
                        if (m_pendingAction != 0) {
                            action(m_pendingAction);
                            m_pendingAction = 0;
                            m_lastKeyCode = 0;
                        }
                        
                        // A repaint is requested only while the drawn frame is out of date.
                        // Screens that never set m_newFrameDrawn are redrawn on every pass: the
                        // presplash, the language list, the pause menu, the game-over dialog and
                        // both confirmations. This is how the presplash timer gets checked.
                        if (!m_newFrameDrawn) {
                            repaint();
                            serviceRepaints();
                        }
                        
                        // The menu loop runs at most about 40 passes per second, because each pass
                        // waits 25 ms.
                        Thread.sleep(25);

                        break;
                    default :
                        break;
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
    * Draws the current frame
    *
    * @param g   the Graphics
    */
    private void renderScreen(Graphics g) {
        try {
            switch (currentState) {
                case GAME_MODE :
                    // The game draws itself in game mode. The collector is requested after each
                    // game frame.
                    qbert.game.paintFrame(g);
                    m_lastState = GAME_MODE;
                    System.gc();
                    break;
                case MENU_LOOP :
                    // Menu drawing is delegated by m_menuScreen. A Throwable from any drawer is
                    // printed, and the frame ends without rethrowing.
                    drawUiState(g);
                    m_lastState = MENU_LOOP;
                    return;
                default :
                    return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
    * Start a new thread
    */
    public final void startThread() {
        try {
            // Each call starts a new thread running run(). Any exception from creating or starting
            // it is ignored.
            new Thread(this).start();
        } catch (Exception e) {
        }
    }
    
    /**
    * Draw the current menu screen
    *
    * @param g
    */
    private void drawUiState(Graphics g) {
        // -1 means the label being drawn has no usable split point. The MENU_MODE label code below
        // sets and resets it for each label.
        int len3 = -1;
        switch (m_menuScreen) {
            case START_MENU :
            {
                // m_showBackDrop is set, so the pause menu draws the game behind it.
                m_showBackDrop = true;
                
                // The menu column is anchored near the vertical centre. With a 208 pixel screen,
                // top is 92. RESUME is drawn at top - 8 = 84, and the items from PLAY to EXIT are
                // drawn at top + (i + 1) * 12 - 8, which gives 96, 108, 120, 132 and 144. Every
                // item is right-aligned 2 pixels from the right edge.
                int top = screenHeight / 2 - 12;
                g.drawImage(m_splashImage, 0, 0, 0);
                // RESUME is drawn only while a saved game exists, and it is highlighted when
                // m_selected is 1.
                if (continueOption) {
                    if (m_selected == 1) {
                        TextRenderer.drawBigText(g,
                            screenWidth - 2 -
                                TextRenderer.measureBigText(m_menuItems[0]),
                            top - 8, true,
                            m_menuItems[0]);
                    } else {
                        TextRenderer.drawBigText(g,
                            screenWidth - 2 -
                                TextRenderer.measureBigText(m_menuItems[0]),
                            top - 8, false,
                            m_menuItems[0]);
                    }
                }
                boolean drawInverted = false;
                // The loop draws m_menuItems[1] to [5]. Entry i is highlighted when m_selected
                // equals i + 2, because m_selected counts RESUME as 1. For example, m_selected 4
                // gives i 2, which highlights m_menuItems[3].
                for (int i = 0; i < 5; i++) {
                    if (i == m_selected - 2) {
                        drawInverted = true;
                    }
                    TextRenderer.drawBigText(g,
                        screenWidth - 2 -
                            TextRenderer.measureBigText(m_menuItems[i + 1]),
                        top + (i + 1) * 12 - 8, drawInverted,
                        m_menuItems[i + 1]);
                    drawInverted = false;
                }
                
                drawLeftSoftkey(g);
                
                m_newFrameDrawn = true;
                break;
            }

            case HELP_PAGE :
            {
                m_showBackDrop = true;
                // m_helpPage runs from 1 to 3, so the title is taken from m_helpTitles[m_helpPage
                // - 1]. It is centred and drawn at y 16.
                int titleX = (screenWidth -
                        TextRenderer.measureBigText(m_helpTitles[m_helpPage - 1])) / 2;
                int titleY = 16;

                drawFrame(g, true, true);
                TextRenderer.drawBigText(g, titleX, titleY, false,
                    m_helpTitles[m_helpPage - 1]);

                // A yellow underline is drawn 12 pixels below the title, exactly as wide as the
                // title text.
                g.setColor(0xff, 0xff, 0x00);
                g.drawLine(titleX, titleY + 12, titleX +
                    TextRenderer.measureBigText(m_helpTitles[m_helpPage - 1]),
                    titleY + 12);

                if (m_helpPage == HELP_PAGE_CONTROLS) {
                    // The -8 shift is undone after the last control label. The language-specific
                    // shifts below are undone right after their draw, except the +10 for language
                    // 6, which is never undone.
                    g.translate(0, -8);
                    // The jumper sprite is 12 pixels wide and centred. On a 208 pixel screen,
                    // jumperY = (208 + 28 - 10 - 13) / 2 - 16 = 90.
                    int jumperX = (screenWidth - 12) / 2;
                    int jumperY = (screenHeight + 28 - 10 - 13) / 2 - 16;

                    // character in the middle
                    if (m_languageIndex == 3 || m_languageIndex == 4) {
                        g.translate(0, 3);
                    }
                    if (m_languageIndex == 6)
                    {
                        g.translate(0, 10);
                    }
                    // The clip and the image offset together select the 12 by 13 region at (0, 55)
                    // of the sprite sheet. The image is placed 55 pixels above the clip, so only
                    // that region shows.
                    g.setClip(jumperX + 3, jumperY + 2, 12, 13);
                    g.drawImage(m_assetsImage, jumperX + 3 - 0,
                        jumperY + 2 - 55, 0);
                    if (m_languageIndex == 3 || m_languageIndex == 4) {
                        g.translate(0, -3);
                    }
                    
                    // top left control panel
                    if (m_languageIndex == 6)
                    {
                        g.translate(0, -8);
                    }
                    // Mode 0 draws the label left-aligned at x 2, with the words going downwards.
                    drawWrappedText(g, 2, 39, m_controlPanelLabels[0], 0);
                    if (m_languageIndex == 6)
                    {
                        g.translate(0, 8);
                    }
                    // Each arrow is a 5 by 5 clip. Its image offset picks a sheet region on row
                    // 91, at x 34 for this one and at x 49, 39 and 44 for the other three. For
                    // language 4, clipY and imageY move together, so the same sheet region is
                    // drawn 3 pixels lower.
                    int clipY = jumperY + 6 - 3 - 5;
                    if (m_languageIndex == 4) {
                        clipY += 3;
                    }
                    if (m_languageIndex == 3 || m_languageIndex == 4) {
                        g.translate(0, 3);
                    }
                    g.setClip(jumperX - 3 - 5, clipY, 5, 5);
                    int imageY = jumperY + 6 - 3 - 5 - 91;
                    if (m_languageIndex == 4) {
                        imageY += 3;
                    }
                    g.drawImage(m_assetsImage,
                        jumperX - 3 - 5 - 34, imageY, 0);
                    if (m_languageIndex == 3 || m_languageIndex == 4) {
                        g.translate(0, -3);
                    }
                    
                    // top right control panel
                    int rx = screenWidth - 2;
                    if (m_languageIndex == 6)
                    {
                        g.translate(0, -8);
                    }
                    // Mode 2 right-aligns the label at screenWidth - 2, with the words going
                    // downwards.
                    drawWrappedText(g, rx, 39, m_controlPanelLabels[1], 2);
                    if (m_languageIndex == 6)
                    {
                        g.translate(0, 8);
                    }
                    clipY = jumperY + 6 - 3 - 5;
                    if (m_languageIndex == 4) {
                        clipY += 3;
                    }
                    if (m_languageIndex == 3 || m_languageIndex == 4) {
                        g.translate(0, 3);
                    }
                    g.setClip(jumperX + 3 + 12 + 5, clipY, 5, 5);
                    imageY = jumperY + 6 - 3 - 5 - 91;
                    if (m_languageIndex == 4) {
                        imageY += 3;
                    }
                    g.drawImage(m_assetsImage,
                        jumperX + 3 + 12 + 5 - 34 - 15, imageY, 0);
                    if (m_languageIndex == 3 || m_languageIndex == 4) {
                        g.translate(0, -3);
                    }
                    
                    // bottom left control panel
                    int y = screenHeight - 20 - 32 - 5;
                    if (m_languageIndex == 3)
                    {
                        g.translate(0, 16);
                    }
                    else
                    {
                        g.translate(0, 8);
                    }
                    
                    // Mode 1 stacks the words upwards, with the last word at y and the earlier
                    // words above it.
                    drawWrappedText(g, 2, y, m_controlPanelLabels[2], 1);
                    
                    if (m_languageIndex == 3)
                    {
                        g.translate(0, -16);
                    }
                    else
                    {
                        g.translate(0, -8);
                    }
                    
                    // For the lower arrows, language 4 takes 3 off both clipY and imageY. This
                    // cancels its 3 pixel translate, so only language 3 draws them lower.
                    clipY = jumperY - 6 + 3 + 5 + 13;
                    if (m_languageIndex == 4) {
                        clipY -= 3;
                    }
                    if (m_languageIndex == 3 || m_languageIndex == 4) {
                        g.translate(0, 3);
                    }
                    g.setClip(jumperX - 3 - 5, clipY, 5, 5);
                    imageY = jumperY - 6 + 3 + 5 + 13 - 91;
                    if (m_languageIndex == 4) {
                        imageY -= 3;
                    }
                    g.drawImage(m_assetsImage,
                        jumperX - 3 - 5 - 34 - 5, imageY, 0);
                    if (m_languageIndex == 3 || m_languageIndex == 4) {
                        g.translate(0, -3);
                    }
                    
                    // bottom right control panel
                    rx = screenWidth - 2;
                    y = screenHeight - 20 - 32 - 5;

                    if (m_languageIndex == 3)
                    {
                        g.translate(0, 16);
                    }
                    else
                    {
                        g.translate(0, 8);
                    }
                    
                    // Mode 3 combines stacking upwards with right alignment at screenWidth - 2.
                    drawWrappedText(g, rx, y, m_controlPanelLabels[3], 3);
                    
                    if (m_languageIndex == 3)
                    {
                        g.translate(0, -16);
                    }
                    else
                    {
                        g.translate(0, -8);
                    }
                    
                    clipY = jumperY + 3 + 5 + 13 - 6;
                    if (m_languageIndex == 4) {
                        clipY -= 3;
                    }
                    if (m_languageIndex == 3 || m_languageIndex == 4) {
                        g.translate(0, 3);
                    }
                    g.setClip(jumperX + 3 + 12 + 5, clipY, 5, 5);
                    imageY = jumperY + 3 + 5 - 6 + 13 - 91;
                    if (m_languageIndex == 4) {
                        imageY -= 3;
                    }
                    g.drawImage(m_assetsImage,
                        jumperX + 3 + 12 + 5 - 10 - 34, imageY, 0);
                    if (m_languageIndex == 3 || m_languageIndex == 4) {
                        g.translate(0, -3);
                    }
                    
                    // The pause hint is wrapped across the screen width. Each line is drawn at
                    // screenHeight - 44 + i * 9, plus a temporary shift of 11 pixels for language
                    // 3 or 4 pixels otherwise.
                    TextRenderer.wrapText(m_controlPanelLabels[4], leftMargin, wrapWidth,
                        (byte) 1, 0);

                    for (int i = 0; i < TextRenderer.lineCount; i++) {
                        y = screenHeight - 20 - 16 + i * 9 - 8;
                        
                        if (m_languageIndex == 3)
                        {
                            g.translate(0, 11);
                        }
                        else
                        {
                            g.translate(0, 4);
                        }
                        
                        TextRenderer.drawSmallText(g, 0, y,
                            TextRenderer.lines[i]);
                        
                        if (m_languageIndex == 3)
                        {
                            g.translate(0, -11);
                        }
                        else
                        {
                            g.translate(0, -4);
                        }
                    }
                    // This undoes the -8 translate applied at the start of the controls page.
                    g.translate(0, 8);
                }
                else if (m_helpPage == HELP_PAGE_CHARACTERS) {
                    // The whole characters page is shifted 4 pixels left, and the shift is undone
                    // at the end of the page.
                    g.translate(-4, 0);
                    // safe characters
                    int characterX = 10;
                    // Characters share a bottom edge at y 48. Each characterRects entry
                    // is {sheet x, sheet y, width, height}: the clip spans the width and height
                    // above the edge, and the sheet is offset by the sheet position.
                    int characterY = 25 + characterRowY;

                    // Entries 0 to 4 of characterRects are the safe row. With the first entry 10
                    // pixels wide, the second character starts at x = 10 + 10 + spriteGap 10 = 30.
                    for (int i = 0; i < 5; i++) {
                        g.setClip(characterX,
                            characterY -
                            characterRects[i][3],
                            characterRects[i][2],
                            characterRects[i][3]);

                        // The fourth safe character skips its characterRects entry and uses a fixed
                        // 10 by 8 rectangle at sheet (96, 105). The entry's width still sets the
                        // spacing to the next character.
                        if (i == 3) {
                            //draw green ball image
                            g.setClip(characterX,
                                characterY - 8,
                                10, 8);

                            g.drawImage(m_assetsImage,
                                characterX - 96,
                                characterY - 105 - 8, 0);

                        } else {

                            g.drawImage(m_assetsImage,
                                characterX -
                                characterRects[i][0],
                                characterY -
                                characterRects[i][3] -
                                characterRects[i][1], 0);
                        }

                        characterX += characterRects[i][2] +
                            spriteGap;
                    }
                    System.gc();

                    int rx = 10;
                    // The label sits one pixel below the shared bottom edge of the safe row.
                    characterY++;
                    TextRenderer.drawSmallText(g, 10, characterY,
                        m_helpTitles[3]);

                    // The bottom edge of the deadly row is ry = 49 + 19 + 23 = 91. The row starts
                    // again at x 10 and uses entries 5 to 9.
                    int ry = characterY + (19 + characterRowY);
                    
                    // deadly characters
                    for (int i = 5; i < 10; i++) {
                        // For language 3 the deadly row is drawn 8 pixels higher. The translate is
                        // undone after each sprite.
                        if (m_languageIndex == 3)
                        {
                            g.translate(0, -8);
                        }
                        g.setClip(rx, ry -
                            characterRects[i][3],
                            characterRects[i][2],
                            characterRects[i][3]);

                        g.drawImage(m_assetsImage,
                            rx -
                            characterRects[i][0],
                            ry -
                            characterRects[i][3] -
                            characterRects[i][1], 0);
                        if (m_languageIndex == 3)
                        {
                            g.translate(0, 8);
                        }

                        rx += characterRects[i][2] + spriteGap;
                    }

                    // The deadly label starts 3 pixels below the row. Each wrapped line is drawn
                    // from its second byte, and only lines with at least three bytes are drawn.
                    ry += 3;
                    TextRenderer.wrapText(m_helpTitles[4], 10, screenWidth - 10,
                        (byte) 0, 0);

                    for (int i = 0; i < TextRenderer.lineCount; i++) {
                        byte[] tmpStr = new byte[TextRenderer.lines[i].length - 1];
                        if (tmpStr.length > 1) {
                            System.arraycopy(TextRenderer.lines[i], 1,
                                tmpStr, 0, tmpStr.length);
                            if (m_languageIndex == 3)
                            {
                                g.translate(0, -8);
                            }
                            TextRenderer.drawSmallText(g, 10,
                                ry + i * 9, tmpStr);
                            if (m_languageIndex == 3)
                            {
                                g.translate(0, 8);
                            }
                        }
                    }
                    
                    g.translate(4, 0);
                } else if (m_helpPage == HELP_PAGE_INSTRUCTIONS) {
                    // The instruction text is shifted 4 pixels left and 5 up, undone at the end.
                    // Text starts at y = 13 + 2 * 9 + 7 = 38. On a 208 pixel screen, visibleLines
                    // = (208 - 38 - 17) / 12 = 12 lines, spaced lineHeight + 3 = 12 pixels apart.
                    g.translate(-4, -5);
                    int y = 13 + 2 * lineHeight + 7;

                    TextRenderer.wrapText(m_helpMsg, leftMargin, wrapWidth,
                        (byte) 0, 0);
                    
                    int visibleLines = (screenHeight - y - 12 - 5) /
                            (lineHeight + 3);

                    // action() moves m_scrollOffset without limits. It is clamped here to
                    // 0..lineCount - visibleLines, so extra presses past either end are absorbed. The up
                    // arrow shows when there is text above, and the down arrow shows when there is
                    // text below.
                    if (m_scrollOffset >= TextRenderer.lineCount - visibleLines) {
                        m_scrollOffset = TextRenderer.lineCount - visibleLines;
                        // At the bottom limit only the up arrow is drawn, at the right edge level
                        // with the first text row.
                        g.setClip(screenWidth -
                            scrollArrowPoint[0][2],
                            y + 5, scrollArrowPoint[0][2],
                            scrollArrowPoint[0][3]);
                        g.drawImage(m_assetsImage,
                            screenWidth -
                            scrollArrowPoint[0][2] -
                            scrollArrowPoint[0][0],
                            y + 5 -
                            scrollArrowPoint[0][1], 0);
                    } else {
                        if (m_scrollOffset <= 0) {
                            m_scrollOffset = 0;
                        } else {
                            g.setClip(screenWidth -
                                scrollArrowPoint[0][2],
                                y + 5, scrollArrowPoint[0][2],
                                scrollArrowPoint[0][3]);
                            g.drawImage(m_assetsImage,
                                screenWidth -
                                scrollArrowPoint[0][2] -
                                scrollArrowPoint[0][0],
                                y + 5 -
                                scrollArrowPoint[0][1], 0);
                        }

                        // Below the limit the down arrow is drawn, with its bottom aligned to y +
                        // visibleLines * 12. The up arrow is added only when m_scrollOffset is
                        // above 0.
                        g.setClip(screenWidth -
                            scrollArrowPoint[1][2],
                            y + visibleLines *
                            (lineHeight + 3) -
                            scrollArrowPoint[1][3],
                            scrollArrowPoint[1][2],
                            scrollArrowPoint[1][3]);
                        g.drawImage(m_assetsImage,
                            screenWidth -
                            scrollArrowPoint[1][2] -
                            scrollArrowPoint[1][0],
                            y + visibleLines *
                            (lineHeight + 3) -
                            scrollArrowPoint[1][3] -
                            scrollArrowPoint[1][1], 0);
                    }
                    
                    // The visibleLines window of wrapped lines is drawn starting at line
                    // m_scrollOffset, after the clamp above has run.
                    int i = 0;
                    int j = m_scrollOffset;

                    while (i < visibleLines) {
                        TextRenderer.drawSmallText(g, 0, y + 5 +
                            i * (lineHeight + 3), TextRenderer.lines[j]);
                        i++;
                        j++;
                    }

                    g.translate(4, 5);
                }
                
                // The arrow clips are cleared before the frame is marked as drawn.
                g.setClip(0, 0, screenWidth, screenHeight);
                m_newFrameDrawn = true;
                break;
            }
            case MENU_MODE :
            {
                // The base row offset is -5. It grows by 10 for each label split over two lines,
                // pushing the later rows down.
                int offsetY = -5;
                
                // On a first launch the right soft key is hidden, since BACK does nothing there.
                // This branch breaks before setting m_newFrameDrawn, so the language list redraws
                // on every pass.
                if (m_menuScreenOption == LANGUAGE_SCREEN)
                {
                    drawFrame(g, !m_fromFirstLaunch, true);
                    drawLanguageMenu(g);
                    break;
                }
                
                if (m_menuScreenOption == MENU_SCREEN)
                {
                    drawFrame(g, true, true);
                    if (m_languageIndex == 4)
                    {
                        g.translate(0, -8);
                    }
                }
                else
                {
                    drawFrame(g, true, false);
                    if (m_languageIndex == 4)
                    {
                        g.translate(0, -8);
                    }
                }

                if (m_menuScreenOption != HIGH_SCORES_SCREEN &&
                    m_menuScreenOption != CREDITS_SCREEN) {
                    // The options list and the language path show the 12 by 13 jumper region at
                    // sheet (0, 55) centred at y 28. This is the same region used on the controls
                    // page.
                    g.setClip((screenWidth - 12) / 2, 28,
                        12, 13);
                    g.drawImage(m_assetsImage,
                        (screenWidth - 12) / 2 - 0,
                        -27, 0);
                } else {
                    // The screen code selects the title: 8 - 6 = 2 gives m_menuPack[2] for the
                    // high scores screen, and 9 - 6 = 3 gives m_menuPack[3] for the credits
                    // screen.
                    String info = m_menuPack[m_menuScreenOption - 6];
                    int x = (screenWidth -
                            TextRenderer.measureBigText(info)) / 2;
                    int y = 28 + (lineHeight + 1);
                    g.setColor(0xff, 0xff, 0x00);
                    
                    // A title is split only when it is wider than the screen, and then at its
                    // first space. A space in the last position counts as no split, and the len3 >
                    // 0 test also rejects a space at index 0.
                    if (TextRenderer.measureBigText(info) > screenWidth) {
                        len3 = info.indexOf(' ');
                    }

                    if (len3 == info.length() - 1) {
                        len3 = -1;
                    }

                    if (len3 > 0) {
                        // title split over two lines
                        String s1 = info.substring(0, len3);
                        String s2 = info.substring(len3 + 1, info.length());
                        // A split title is drawn as two centred, underlined lines at y 16 and y
                        // 28. offsetY then grows by 10 to make room.
                        int len = (screenWidth -
                                TextRenderer.measureBigText(s1)) / 2;
                        int len2 = (screenWidth -
                                TextRenderer.measureBigText(s2)) / 2;
                        TextRenderer.drawBigText(g, len, 16, false, s1);
                        g.drawLine(len, 16 + lineHeight + 2,
                            len + TextRenderer.measureBigText(s1),
                            16 + lineHeight + 2);

                        TextRenderer.drawBigText(g, len2, 28, false, s2);
                        g.drawLine(len2, 28 + lineHeight + 2,
                            len2 + TextRenderer.measureBigText(s2),
                            28 + lineHeight + 2);

                        offsetY += 10;
                    } else {
                        // An unsplit title is drawn at y 28 and underlined at y 28 + 10 + 2 = 40.
                        TextRenderer.drawBigText(g, x, 28, false, info);
                        g.drawLine(x, y + 2,
                            x + TextRenderer.measureBigText(info), y + 2);
                    }
                }

                // The rows of the options list sit at 54, 68, 82 and 96 plus offsetY. With no
                // split labels they are drawn at 49, 63, 77 and 91.
                if (m_menuScreenOption == MENU_SCREEN) {
                    String soundOnOff;
                    if (m_soundOn) {
                        soundOnOff = m_menuPack[4];
                    } else {
                        soundOnOff = m_menuPack[0];
                    }
                    
                    int sw = TextRenderer.measureBigText(m_menuPack[m_soundOn ? 4 : 0]);
                    
                    // The sound setting is passed to SoundPlayer each time the options list is
                    // drawn. A toggle in action() therefore takes effect on the redraw that
                    // action() itself triggers.
                    SoundPlayer.setEnabled(m_soundOn);
                    len3 = -1;
                    
                    if (TextRenderer.measureBigText(soundOnOff) > screenWidth) {
                        len3 = soundOnOff.indexOf(' ');
                    }

                    if (len3 == soundOnOff.length() - 1) {
                        len3 = -1;
                    }

                    if (len3 > 0) {
                        String s1 = soundOnOff.substring(0, len3);
                        String s2 = soundOnOff.substring(len3 + 1,
                                soundOnOff.length());
                        TextRenderer.drawBigText(g,
                            (screenWidth -
                                TextRenderer.measureSmallText(s1)) / 2 - 10,
                            54 + offsetY,
                            m_menuCursor == 1, s1);
                        TextRenderer.drawBigText(g,
                            (screenWidth -
                                TextRenderer.measureSmallText(s2)) / 2,
                            64 + offsetY,
                            m_menuCursor == 1, s2);
                        
                        offsetY += 10;
                    } else {
                        TextRenderer.drawBigText(g,
                            (screenWidth - sw) / 2, 54 + offsetY,
                            m_menuCursor == 1, soundOnOff);
                    }

                    String helpLabel;
                    if (m_helpOn) {
                        helpLabel = m_menuPack[5];
                    } else {
                        helpLabel = m_menuPack[1];
                    }

                    int sw2 = TextRenderer.measureBigText(m_menuPack[m_helpOn ? 5 : 1]);
                    
                    len3 = -1;
                    if (TextRenderer.measureBigText(helpLabel) > screenWidth) {
                        len3 = helpLabel.indexOf(' ');
                    }
                    if (len3 == helpLabel.length() - 1) {
                        len3 = -1;
                    }
                    if (len3 > 0) {
                        String s1 = helpLabel.substring(0, len3);
                        String s2 = helpLabel.substring(len3 + 1,
                                helpLabel.length());
                        TextRenderer.drawBigText(g,
                            (screenWidth -
                                TextRenderer.measureSmallText(s1)) / 2 - 10,
                            68 + offsetY,
                            m_menuCursor == 2, s1);
                        TextRenderer.drawBigText(g,
                            (screenWidth -
                                TextRenderer.measureSmallText(s2)) / 2,
                            78 + offsetY,
                            m_menuCursor == 2, s2);
                        offsetY += 10;
                    } else {
                        TextRenderer.drawBigText(g,
                            (screenWidth - sw2) / 2, 68 + offsetY,
                            m_menuCursor == 2, helpLabel);
                    }

                    len3 = -1;
                    // This loop runs only for i = 2, the HIGH SCORES entry. That entry is
                    // highlighted when m_menuCursor is 3, and it is drawn at 40 + 3 * 14 +
                    // offsetY.
                    for (int i = 2; i < 3; i++) {
                        if (TextRenderer.measureBigText(m_menuPack[i]) >
                            screenWidth) {
                            len3 = m_menuPack[i].indexOf(' ');
                        }
                        if (len3 == m_menuPack[i].length() - 1) {
                            len3 = -1;
                        }
                        if (len3 > 0) {
                            String s1 = m_menuPack[i].substring(0, len3);
                            String s2 = m_menuPack[i].substring(len3 + 1,
                                    m_menuPack[i].length());

                            TextRenderer.drawBigText(g,
                                (screenWidth -
                                    TextRenderer.measureBigText(s1)) / 2,
                                40 + (i + 1) * 14 + offsetY,
                                i == m_menuCursor - 1, s1);
                            TextRenderer.drawBigText(g,
                                (screenWidth -
                                    TextRenderer.measureBigText(s2)) / 2,
                                40 + (i + 2) * 14 + offsetY - 4,
                                i == m_menuCursor - 1, s2);
                            offsetY += 10;
                        } else {
                            TextRenderer.drawBigText(g,
                                (screenWidth -
                                    TextRenderer.measureBigText(m_menuPack[i])) / 2,
                                40 + (i + 1) * 14 + offsetY,
                                i == m_menuCursor - 1, m_menuPack[i]);
                        }
                    }
                    
                    // The language row is highlighted when the cursor is 4, the last of the four
                    // rows the cursor cycles through. The 8 pixel shift for language 4 is undone
                    // here, and only on the options list path.
                    if (m_menuCursor == 4)
                    {
                        int len = (screenWidth - TextRenderer.measureBigText(m_menuPack[6])) / 2;
                        TextRenderer.drawBigText(g, len, 96 + offsetY, true, m_menuPack[6]);
                        if (m_languageIndex == 4)
                        {
                            g.translate(0, 8);
                        }
                    }
                    else
                    {
                        int len = (screenWidth - TextRenderer.measureBigText(m_menuPack[6])) / 2;
                        TextRenderer.drawBigText(g, len, 96 + offsetY, false, m_menuPack[6]);
                        if (m_languageIndex == 4)
                        {
                            g.translate(0, 8);
                        }
                    }
                    
                } else if (m_menuScreenOption == HIGH_SCORES_SCREEN) {
                    // Rows are 11 pixels apart below y 38. On a 208 pixel screen, (208 - 55) / 11
                    // = 13, which is at least 10, so all ten entries show with no arrows. On a 128
                    // pixel screen, 73 / 11 = 6 rows are shown, and m_scrollOffset is clamped to
                    // the range 0 to 4.
                    int rows = (screenHeight - 38 - 12 - 5) / 11;

                    if (rows < 10) {
                        // At the bottom limit only the up arrow is drawn, between the two limits
                        // both arrows are drawn, and at the top only the down arrow is drawn. Each
                        // branch also clamps m_scrollOffset.
                        if (m_scrollOffset >= 10 - rows) {
                            g.setClip(screenWidth - 2 -
                                scrollArrowPoint[0][2], 43,
                                scrollArrowPoint[0][2],
                                scrollArrowPoint[0][3]);
                            g.drawImage(m_assetsImage,
                                screenWidth - 2 -
                                scrollArrowPoint[0][2] -
                                scrollArrowPoint[0][0],
                                43 - scrollArrowPoint[0][1], 0);
                            m_scrollOffset = 10 - rows;
                        } else if (m_scrollOffset > 0) {
                            g.setClip(screenWidth - 2 -
                                scrollArrowPoint[0][2], 43,
                                scrollArrowPoint[0][2],
                                scrollArrowPoint[0][3]);
                            g.drawImage(m_assetsImage,
                                screenWidth - 2 -
                                scrollArrowPoint[0][2] -
                                scrollArrowPoint[0][0],
                                43 - scrollArrowPoint[0][1], 0);

                            g.setClip(screenWidth - 2 -
                                scrollArrowPoint[1][2],
                                38 + rows * 11 -
                                scrollArrowPoint[1][3],
                                scrollArrowPoint[1][2],
                                scrollArrowPoint[1][3]);
                            g.drawImage(m_assetsImage,
                                screenWidth - 2 -
                                scrollArrowPoint[1][2] -
                                scrollArrowPoint[1][0],
                                38 + rows * 11 -
                                scrollArrowPoint[1][3] -
                                scrollArrowPoint[1][1], 0);
                        } else {
                            g.setClip(screenWidth - 2 -
                                scrollArrowPoint[1][2],
                                38 + rows * 11 -
                                scrollArrowPoint[1][3],
                                scrollArrowPoint[1][2],
                                scrollArrowPoint[1][3]);
                            g.drawImage(m_assetsImage,
                                screenWidth - 2 -
                                scrollArrowPoint[1][2] -
                                scrollArrowPoint[1][0],
                                38 + rows * 11 -
                                scrollArrowPoint[1][3] -
                                scrollArrowPoint[1][1], 0);
                            m_scrollOffset = 0;
                        }
                    } else {
                        rows = 10;
                        m_scrollOffset = 0;
                    }
                    int z = 0;
                    int i = m_scrollOffset;

                    while (z < rows) {
                        // Names are drawn at x 10 and scores right-aligned at screenWidth - 10,
                        // one entry per 11 pixel row from y 43. The entries are taken in table
                        // order from m_scrollOffset.
                        TextRenderer.drawSmallText(g, 10,
                            43 + z * 11,
                            m_highNames[i]);

                        TextRenderer.drawSmallText(g, screenWidth - 10 -
                            TextRenderer.measureSmallText(Integer.toString(m_highScores[i])),
                            43 + z * 11,
                            Integer.toString(m_highScores[i]));
                        z++;
                        i++;
                    }
                } else if (m_menuScreenOption == CREDITS_SCREEN) {
                    // The credits are rewrapped on every draw. The row count uses an 11 pixel
                    // spacing, while the down arrow is placed at 38 + rows * (lineHeight + 3),
                    // which is 12 pixels per row.
                    TextRenderer.wrapText(m_creditText, leftMargin, wrapWidth,
                        (byte) 0, 0);
                    int rows = (screenHeight - 38 - 12 - 5) / 11;

                    // The clamp works as on the instructions page: at or past the bottom the
                    // offset is pinned to lineCount - rows, and at or below 0 it is pinned to 0.
                    if (m_scrollOffset >= TextRenderer.lineCount - rows) {
                        m_scrollOffset = TextRenderer.lineCount - rows;
                        g.setClip(screenWidth - 2 -
                            scrollArrowPoint[0][2], 43,
                            scrollArrowPoint[0][2],
                            scrollArrowPoint[0][3]);
                        g.drawImage(m_assetsImage,
                            screenWidth - 2 -
                            scrollArrowPoint[0][2] -
                            scrollArrowPoint[0][0],
                            43 - scrollArrowPoint[0][1], 0);
                    } else if (m_scrollOffset <= 0) {
                        g.setClip(screenWidth - 2 -
                            scrollArrowPoint[1][2],
                            38 + rows * (lineHeight + 3) -
                            scrollArrowPoint[1][3],
                            scrollArrowPoint[1][2],
                            scrollArrowPoint[1][3]);
                        g.drawImage(m_assetsImage,
                            screenWidth - 2 -
                            scrollArrowPoint[1][2] -
                            scrollArrowPoint[1][0],
                            38 + rows * (lineHeight + 3) -
                            scrollArrowPoint[1][3] -
                            scrollArrowPoint[1][1], 0);
                        m_scrollOffset = 0;
                    } else {
                        g.setClip(screenWidth - 2 -
                            scrollArrowPoint[0][2], 43,
                            scrollArrowPoint[0][2],
                            scrollArrowPoint[0][3]);
                        g.drawImage(m_assetsImage,
                            screenWidth - 2 -
                            scrollArrowPoint[0][2] -
                            scrollArrowPoint[0][0],
                            43 - scrollArrowPoint[0][1], 0);

                        g.setClip(screenWidth - 2 -
                            scrollArrowPoint[1][2],
                            38 + rows * (lineHeight + 3) -
                            scrollArrowPoint[1][3],
                            scrollArrowPoint[1][2],
                            scrollArrowPoint[1][3]);
                        g.drawImage(m_assetsImage,
                            screenWidth - 2 -
                            scrollArrowPoint[1][2] -
                            scrollArrowPoint[1][0],
                            38 + rows * (lineHeight + 3) -
                            scrollArrowPoint[1][3] -
                            scrollArrowPoint[1][1], 0);
                    }
                    int z = 0;
                    int i = m_scrollOffset;

                    while (z < rows) {
                        // Credit lines are drawn whole at x 0, at the same 11 pixel spacing as the
                        // high scores.
                        TextRenderer.drawSmallText(g, 0,
                            43 + z * 11,
                            TextRenderer.lines[i]);
                        z++;
                        i++;
                    }
                }

                // m_scoresFromInitials is set only when the high score table was reached from the
                // initials screen. That changes what SELECT and BACK do there.
                if (m_scoresFromInitials) {
                    // The jumper region at sheet (0, 55) is drawn in the bottom-left corner. It
                    // appears only when this table follows the initials screen.
                    g.setClip(5, screenHeight - 4 - 13, 12, 13);
                    g.drawImage(m_assetsImage, 5,
                        screenHeight - 4 - 13 - 55, 0);
                }

                g.setClip(0, 0, screenWidth, screenHeight);

                m_newFrameDrawn = true;
                break;
            }

            // This case never sets m_newFrameDrawn, so the run loop repaints it on every pass.
            // That keeps the elapsed time check below running about every 25 ms.
            case 6 :
                // presplash screen
                g.setColor(0x00, 0x00, 0x00);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(m_presplashImage,
                    (screenWidth -
                        m_presplashImage.getWidth()) / 2,
                    (screenHeight -
                        m_presplashImage.getHeight()) / 2, 0);
                // The first presplash frame records the start time. Later frames switch to the
                // main menu once more than m_presplashDuration (2000 ms) has passed.
                if (m_firstTimeShowPresplash) {
                    m_presplashStartTime = System.currentTimeMillis();
                    m_firstTimeShowPresplash = false;
                    break;
                }
                if (System.currentTimeMillis() - m_presplashStartTime > m_presplashDuration) {
                    // The presplash image is released once shown. Showing screen 6 again needs
                    // the image reloaded.
                    m_presplashImage = null;
                    // Clearing m_newFrameDrawn makes the next loop pass draw the main menu.
                    m_menuScreen = START_MENU;
                    m_newFrameDrawn = false;
                }
                break;
            case 11 :
            {
                // asks whether help is shown before every game
                drawFrame(g, true, true);
                // The three question parts are joined with spaces and wrapped. Each line is drawn
                // from its second byte, centred by the width of the full line, and placed 13
                // pixels apart from y 33.
                String confirmHelpScreenText = "";

                for (int i = 0; i < 3; i++) {
                    confirmHelpScreenText +=
                        m_helpPromptOptions[i] + " ";
                }
                
                TextRenderer.wrapText(confirmHelpScreenText, 10, screenWidth - 15,
                    (byte) 1, 0);

                for (int i = 0; i < TextRenderer.lineCount; i++) {
                    byte[] tmpStr = new byte[TextRenderer.lines[i].length -
                        1];
                    System.arraycopy(TextRenderer.lines[i], 1, tmpStr, 0,
                        tmpStr.length);
                    TextRenderer.drawSmallText(g, (screenWidth -
                            TextRenderer.measureSmallText(TextRenderer.lines[i])) / 2,
                        33 + i * 13, tmpStr);
                }
                
                // The yes answer is drawn at y 82 and highlighted when m_helpPromptCursor is 1.
                // The no answer is drawn at y 95 and highlighted when it is 2.
                if (m_helpPromptCursor == 1) {
                    TextRenderer.drawBigText(g, (screenWidth -
                            TextRenderer.measureBigText(m_helpPromptOptions[3])) / 2,
                        82, true, m_helpPromptOptions[3]);
                } else {
                    TextRenderer.drawBigText(g, (screenWidth -
                            TextRenderer.measureBigText(m_helpPromptOptions[3])) / 2,
                        82, false, m_helpPromptOptions[3]);
                }

                if (m_helpPromptCursor == 2) {
                    TextRenderer.drawBigText(g, (screenWidth -
                            TextRenderer.measureBigText(m_helpPromptOptions[4])) / 2,
                        95, true, m_helpPromptOptions[4]);
                } else {
                    TextRenderer.drawBigText(g, (screenWidth -
                            TextRenderer.measureBigText(m_helpPromptOptions[4])) / 2,
                        95, false, m_helpPromptOptions[4]);
                }
                m_newFrameDrawn = true;
                break;
            }
            case INITIALS_INPUT :
                drawInitialsEntry(g, true);
                m_newFrameDrawn = true;
                break;
            case GAME_MODE_MENU :
            {
                if (m_soundOn)
                {
                    // The second pause item is refreshed on every draw from the current sound
                    // state, using m_menuPack[4] or m_menuPack[0].
                    m_pauseMenuScreen[1] = m_menuPack[4];
                }
                else
                {
                    m_pauseMenuScreen[1] = m_menuPack[0];
                }
                
                // While the pause menu is drawn the game model is kept paused. The game frame is
                // drawn first, so the box covers it.
                GameModel.paused = true;
                if (m_showBackDrop) {

                    qbert.game.paintFrame(g);
                }

                // The box is 10 pixels wider than the SAVE AND EXIT label and 70 pixels tall, and
                // it is centred on the screen. Its items are drawn 13 pixels apart from y1 + 4.
                int msgW = TextRenderer.measureBigText(m_pauseMenuScreen[3]) + 10;

                int x1 = (screenWidth - msgW) / 2;
                int y1 = (screenHeight - 70) / 2;

                drawBox(g, x1, y1, msgW, 70);

                // extra height used by items split over two lines
                int offsetW = 0;
                for (int i = 0; i < 4; i++) {
                    boolean selected = m_option == i;

                    int len = -1;
                    String pauseMsg = m_pauseMenuScreen[i];

                    if (TextRenderer.measureBigText(pauseMsg) > screenWidth) {
                        len = pauseMsg.indexOf(' ');
                    }

                    if (len == pauseMsg.length() - 1) {
                        len = -1;
                    }

                    if (len > 0) {
                        String s1 = pauseMsg.substring(0, len);
                        String s2 = pauseMsg.substring(len + 1,
                                pauseMsg.length());
                        TextRenderer.drawBigText(g,
                            x1 + (msgW - TextRenderer.measureBigText(s1)) / 2,
                            y1 + i * 13 + 4 + offsetW, selected, s1);
                        TextRenderer.drawBigText(g,
                            x1 + (msgW - TextRenderer.measureBigText(s2)) / 2,
                            y1 + i * 13 + 4 + 10 + offsetW, selected, s2);
                        offsetW += 10;
                    } else {
                        TextRenderer.drawBigText(g,
                            x1 + (msgW - TextRenderer.measureBigText(pauseMsg)) / 2,
                            y1 + i * 13 + 4 + offsetW, selected, pauseMsg);
                    }
                }
                drawLeftSoftkey(g);
                drawRightSoftkey(g);
                break;
            }
            case GAME_OVER_DIALOG :
                // The game-over dialog is drawn by Sprites.drawReset with the current cursor,
                // followed by the left soft key.
                Sprites.drawReset(g, m_option);
                drawLeftSoftkey(g);
                break;
            case CONFIRM_EXIT :
                drawFrame(g, true, true);
                // The two exit lines are centred at the vertical middle and 8 pixels below it.
                TextRenderer.drawSmallText(g, (screenWidth -
                        TextRenderer.measureSmallText(m_confirmExitText[0])) / 2,
                    screenHeight / 2,
                    m_confirmExitText[0]);
                TextRenderer.drawSmallText(g, (screenWidth -
                        TextRenderer.measureSmallText(m_confirmExitText[1])) / 2,
                    screenHeight / 2 + 8, m_confirmExitText[1]);
                break;
            case CONFIRM_LOAD :
            {
                drawFrame(g, true, true);

                // The first line sits 8 pixels above the middle. The other two parts are joined,
                // wrapped, and drawn from the second byte of each line, 9 pixels apart from the
                // middle.
                TextRenderer.drawSmallText(g, (screenWidth -
                        TextRenderer.measureSmallText(m_confirmLoadText[0])) / 2,
                    screenHeight / 2 - 8,
                    m_confirmLoadText[0]);

                TextRenderer.wrapText(m_confirmLoadText[1] + " " +
                    m_confirmLoadText[2], 10, screenWidth - 8, (byte) 1, 0);
                
                for (int i = 0; i < TextRenderer.lineCount; i++) {
                    byte[] tmpStr = new byte[TextRenderer.lines[i].length - 1];
                    System.arraycopy(TextRenderer.lines[i], 1, tmpStr, 0,
                        tmpStr.length);
                    TextRenderer.drawSmallText(g, (screenWidth -
                            TextRenderer.measureSmallText(tmpStr)) / 2,
                        screenHeight / 2 + i * 9, tmpStr);
                }
                break;
            }
            default :
                break;
        }
        // The drawers leave clips behind, so the full-screen clip is restored at the end of the
        // frame.
        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    /**
    * Translates a key code into a pending action
    *
    * @param keyCode		current key code
    */
    private void handleKey(int keyCode) {
        // While GameModel.m_gameMode is 3, presses are dropped before m_lastKeyCode is stored.
        // The previous raw code and any pending action stay as they were.
        if (GameModel.m_gameMode == 3) {
            // This check comes first, so while the game mode is 3 every key press is ignored.
            return;
        }
        // The raw code is kept next to the translated action. The initials screen uses it to tell
        // a digit key from a direction key that maps to the same action, for example digit 2 and
        // the up key, which both give ACTION_UP.
        m_lastKeyCode = keyCode;
        int gameAction = 0;

        // Soft key codes never reach KeyMapper. If KeyMapper throws, gameAction stays 0 and only the
        // digit checks below can match.
        if (keyCode != -6 && keyCode != -7) {
            try {
                gameAction = ResourceHelper.translateKey(this, keyCode);
            } catch (Exception ex) {

            }
        }

        // The order of the checks decides which action wins. Soft key codes come first, then
        // digits 1, 3, 7 and 9, then the directions, where either the game action or digit 2, 8, 4
        // or 6 matches, and finally FIRE or digit 5. There is only one pending slot, so a press
        // made before the loop consumes the previous action replaces it.
        if (keyCode == -6) {
            m_pendingAction = ACTION_SELECT;
        } else if (keyCode == -7) {
            m_pendingAction = ACTION_BACK;
        } else if (keyCode == Canvas.KEY_NUM1) {
            m_pendingAction = ACTION_KEY1;
        } else if (keyCode == Canvas.KEY_NUM3) {
            m_pendingAction = ACTION_KEY3;
        } else if (keyCode == Canvas.KEY_NUM7) {
            m_pendingAction = ACTION_KEY7;
        } else if (keyCode == Canvas.KEY_NUM9) {
            m_pendingAction = ACTION_KEY9;
        } else if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            m_pendingAction = ACTION_UP;
        } else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            m_pendingAction = ACTION_DOWN;
        } else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            m_pendingAction = ACTION_LEFT;
        } else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            m_pendingAction = ACTION_RIGHT;
        } else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            m_pendingAction = ACTION_FIRE;
        } else {
            // An unmatched key leaves m_pendingAction as it was, but m_lastKeyCode has already
            // been overwritten.
            return;
        }
    }
    
    /**
    * load images
    */
    public final void loadImages() {
        // Each image loads in its own try block. One missing resource leaves only that field
        // unchanged and does not stop the loading of the others.
        try {
            m_presplashImage =
                Image.createImage("/presplash.png");
        } catch (Exception e) {

		}

        try {
            m_splashImage = Image.createImage("/splash.png");
        } catch (Exception e) {

		}

        try {
            m_assetsImage = Image.createImage("/assets.png");
        } catch (Exception e) {

		}

        try {
            m_assetsExtImage = Image.createImage("/assets_ext.png");
        } catch (Exception e) {

		}

        try {
            m_softkeysImage =
                Image.createImage("/softs.png");
        } catch (Exception e) {

		}
    }

    /**
    * Handles a key action on the current menu screen.
    * @param	action		key action
    */
    private void action(byte action) {
        // The action is dispatched by the current menu screen. Whatever the screen does, the
        // redraw flag is cleared at the end of this method.
        switch (m_menuScreen) {
            case START_MENU :
                // Any key on the main menu clears m_helpInGameFlow. HELP opened from here therefore
                // returns to this menu instead of starting a game.
                m_helpInGameFlow = false;
                switch (action) {
                    // The cursor wraps. The top item is 1 (RESUME) when a saved game exists, or 2
                    // (PLAY) otherwise. UP from the top item moves to 6 (EXIT), and DOWN from 6
                    // returns to the top item.
                    case ACTION_UP :
                        if (continueOption) {
                            if (m_selected == 1)
                                m_selected = 6;
                            else
                                m_selected--;
                        } else {
                            if (m_selected == 2)
                                m_selected = 6;
                            else
                                m_selected--;
                        }
                        break;
                    case ACTION_DOWN :
                        if (m_selected == 6) {
                            if (continueOption)
                                m_selected = 1;
                            else
                                m_selected = 2;
                        } else {
                            m_selected++;
                        }
                        break;
                    case ACTION_FIRE :
                    case ACTION_SELECT :
                        // RESUME sets inGame and switches to the game loop without requesting a
                        // new game.
                        if (m_selected == 1) {
                            QbertCanvas.inGame = true;
                            currentState = GAME_MODE;
                        } else if (m_selected == 2) {
                            // PLAY on the first run always goes through the help pages. After that
                            // it shows help when m_helpOn is set, or starts a new game directly.
                            // If a saved game exists, it asks for confirmation first.
                            if (m_firstRun) {
                                m_menuScreen = HELP_PAGE;
                                m_helpInGameFlow = true;
                            } else if (!continueOption) {
                                if (m_helpOn) {
                                    m_helpStartsGame = true;
                                    m_menuScreen = HELP_PAGE;
                                    m_helpInGameFlow = true;
                                } else {
                                    qbert.game.newGame = true;
                                    inGame = false;
                                    currentState = GAME_MODE;
                                }
                            } else {
                                m_menuScreen = CONFIRM_LOAD;
                            }
                        } else if (m_selected == 3) {
                            // OPTIONS opens with the cursor on its first row. m_menuScreenOption
                            // is normally already MENU_SCREEN, because every way out of MENU_MODE
                            // resets it.
                            m_menuCursor = 1;
                            m_menuScreen = MENU_MODE;
                        } else if (m_selected == 4) {
                            m_menuScreen = MENU_MODE;
                            m_menuScreenOption = CREDITS_SCREEN;
                        } else if (m_selected == 5) {
                            // HELP from the main menu keeps m_helpInGameFlow cleared, so leaving
                            // the help pages returns here.
                            m_menuScreen = HELP_PAGE;
                        } else if (m_selected == 6) {
                            m_menuScreen = CONFIRM_EXIT;
                        }
                        break;
                    default :
                        break;
                }
                break;

            case HELP_PAGE :
                switch (action) {
                    case ACTION_UP :
                        // Only the instructions page scrolls. The offset may go past either end
                        // here, because drawUiState clamps it.
                        if (m_helpPage == HELP_PAGE_INSTRUCTIONS) {
                            m_scrollOffset--;
                        }
                        break;
                    case ACTION_DOWN :
                        if (m_helpPage == HELP_PAGE_INSTRUCTIONS) {
                            m_scrollOffset++;
                        }
                        break;
                    case ACTION_FIRE :
                    case ACTION_SELECT :
                        m_scrollOffset = 0;

                        // After the last help page, m_helpInGameFlow decides where to go. On the
                        // first run it goes to the help prompt (m_menuScreen 11). With
                        // m_helpStartsGame false it returns to the pause menu. Otherwise a
                        // new game starts.
                        if (m_helpPage == HELP_PAGE_INSTRUCTIONS) {
                            if (m_helpInGameFlow) {
                                m_helpPage = HELP_PAGE_CONTROLS;
                                if (m_firstRun) {
                                    m_menuScreen = 11;
                                    break;
                                }

                                if (!m_helpStartsGame) {
                                    currentState = MENU_LOOP;
                                    m_menuScreen = GAME_MODE_MENU;
                                    GameModel.paused = true;
                                    m_option = 0;
                                    break;
                                }
                                m_helpPage = HELP_PAGE_CONTROLS;
                                currentState = GAME_MODE;
                                m_firstRun = false;
                                qbert.game.newGame = true;
                                inGame = false;
                                break;
                            }
                            m_helpPage = HELP_PAGE_CONTROLS;
                            if (continueOption) {
                                m_selected = 1;
                            } else {
                                m_selected = 2;
                            }
                            m_menuScreen = START_MENU;
                            break;
                        }
                        // Any page other than the last moves on, so pages go 1, 2, 3.
                        m_helpPage++;
                        break;
                    case ACTION_BACK :
                        m_scrollOffset = 0;

                        // BACK on the first page leaves help. Any other page steps back one page.
                        if (m_helpPage == HELP_PAGE_CONTROLS) {
                            if (m_helpInGameFlow) {
                                if (m_firstRun) {
                                    m_menuScreen = START_MENU;
                                    break;
                                }
                                if (!m_helpStartsGame) {
                                    currentState = MENU_LOOP;
                                    m_menuScreen = GAME_MODE_MENU;
                                    GameModel.paused = true;
                                    m_option = 0;
                                    break;
                                }
                                // BACK from the first page during the game flow, after the first
                                // run and with help leading into a game, cancels that game. It
                                // returns to the main menu and clears both help flags.
                                m_helpPage = HELP_PAGE_CONTROLS;
                                currentState = MENU_LOOP;
                                m_helpStartsGame = false;
                                m_helpInGameFlow = false;
                                m_menuScreen = START_MENU;
                                m_firstRun = false;
                                break;
                            }
                            // Help opened from the main menu returns there, with the cursor back
                            // on RESUME or PLAY.
                            if (continueOption) {
                                m_selected = 1;
                            } else {
                                m_selected = 2;
                            }
                            m_menuScreen = START_MENU;
                            break;
                        }
                        m_helpPage--;
                        break;
                    default :
                        break;
                }
                break;

            case MENU_MODE :
                switch (action) {
                    case ACTION_UP :
                        if (m_menuScreenOption != CREDITS_SCREEN &&
                            m_menuScreenOption != HIGH_SCORES_SCREEN) {
                            // On the lists the cursor wraps: from 1 to m_languages.length on the
                            // language list, and from 1 to 4 on the options list. On the credits
                            // and high scores screens the same keys change m_scrollOffset instead.
                            if (m_menuScreenOption == LANGUAGE_SCREEN) {
                                m_menuCursor = (m_menuCursor == 1) ?
                                    (byte) m_languages.length :
                                    (byte) (m_menuCursor - 1);
                            } else {
                                m_menuCursor = (m_menuCursor == 1) ?
                                    4 : (byte) (m_menuCursor - 1);
                            }
                        } else {
                            m_scrollOffset--;
                        }
                        break;
                    case ACTION_DOWN :
                        if (m_menuScreenOption != CREDITS_SCREEN &&
                            m_menuScreenOption != HIGH_SCORES_SCREEN) {
                            if (m_menuScreenOption == LANGUAGE_SCREEN) {
                                m_menuCursor = (m_menuCursor == m_languages.length) ?
                                    1 : (byte) (m_menuCursor + 1);
                            } else {
                                m_menuCursor = (m_menuCursor == 4) ?
                                    1 : (byte) (m_menuCursor + 1);
                            }
                        } else {
                            m_scrollOffset++;
                        }
                        break;
                    case ACTION_LEFT :
                    case ACTION_RIGHT :
                        // Left and right toggle sound or help directly, without SELECT, on
                        // the options list.
                        if (m_menuScreenOption == MENU_SCREEN && m_menuCursor == 1) {
                            m_soundOn = !m_soundOn;
                        }
                        if (m_menuScreenOption == MENU_SCREEN && m_menuCursor == 2) {
                            if (m_helpOn) {
                                m_helpOn = false;
                            } else {
                                m_helpOn = true;
                            }
                        }
                        break;
                    case ACTION_FIRE :
                    case ACTION_SELECT :
                        // The cursor is converted to a language index, for example cursor 3 gives
                        // index 2 and file m_langFiles[2]. The strings are reloaded immediately. A
                        // first launch then moves on to the presplash screen, and otherwise the
                        // options list returns.
                        if (m_menuScreenOption == LANGUAGE_SCREEN) {
                            m_languageIndex = (byte) (m_menuCursor - 1);
                            loadStrings();
                            if (!m_fromFirstLaunch) {
                                m_menuScreenOption = MENU_SCREEN;
                                m_menuCursor = 1;
                            }
                            else
                            {
                                // first launch continues with the presplash screen
                                currentState = MENU_LOOP;
                                m_menuScreen = 6;
                                m_menuScreenOption = MENU_SCREEN;
                                m_menuCursor = 1;
                                m_fromFirstLaunch = false;
                            }
                            break;
                        }
                        // SELECT toggles sound or help in the same way as LEFT and RIGHT. The new
                        // sound state is passed to SoundPlayer when the options list redraws.
                        if (m_menuScreenOption == MENU_SCREEN && m_menuCursor == 1) {
                            if (QbertCanvas.m_soundOn) {
                                QbertCanvas.m_soundOn = false;
                            } else {
                                QbertCanvas.m_soundOn = true;
                            }
                            break;
                        }
                        if (m_menuScreenOption == MENU_SCREEN && m_menuCursor == 2) {
                            if (m_helpOn) {
                                m_helpOn = false;
                            } else {
                                m_helpOn = true;
                            }
                            break;
                        }
                        // The cursor stays at 3 while the high score table is shown, so a SELECT
                        // there also reaches this branch. After initials entry it starts a new
                        // game and resets the menu state underneath. Otherwise the table opens at
                        // offset 0, and it ignores SELECT once open.
                        if (m_menuCursor == 3) {
                            if (m_scoresFromInitials) {
                                // leaving the high scores after entering initials
                                m_menuScreenOption = MENU_SCREEN;
                                m_menuCursor = 1;
                                m_scoresFromInitials = false;
                                m_menuScreen = START_MENU;
                                m_selected = 2;
                                continueOption = false;
                                currentState = GAME_MODE;
                                qbert.game.newGame = true;
                                break;
                            }
                            if (m_menuScreenOption != HIGH_SCORES_SCREEN) {
                                m_menuScreenOption = HIGH_SCORES_SCREEN;
                                m_scrollOffset = 0;
                            }
                        }
                        
                        // The language list opens with the current language highlighted, so index
                        // 0 gives cursor 1.
                        if (m_menuCursor == 4)
                        {
                            m_menuScreenOption = LANGUAGE_SCREEN;
                            m_menuCursor = (byte) (m_languageIndex + 1);
                        }
                        break;
                    case ACTION_BACK :
                        // On a first launch BACK is ignored here, so a language has to be chosen.
                        if (m_menuScreenOption == LANGUAGE_SCREEN) {
                            if (!m_fromFirstLaunch)
                            {
                                m_menuScreenOption = MENU_SCREEN;
                                m_menuCursor = 1;
                            }
                            break;
                        }
                        // BACK from the options list returns to the main menu with RESUME or PLAY
                        // selected. m_menuScreenOption stays MENU_SCREEN.
                        if (m_menuScreenOption != CREDITS_SCREEN &&
                            m_menuScreenOption != HIGH_SCORES_SCREEN) {
                            if (continueOption) {
                                m_selected = 1;
                            } else {
                                m_selected = 2;
                            }
                            m_menuScreen = START_MENU;
                            break;
                        }
                        // BACK from the credits goes straight to the main menu. BACK from the high
                        // scores reached after initials also goes there, with PLAY selected and
                        // continueOption cleared. Otherwise it returns to the options list. In
                        // every case the options cursor goes back to 1.
                        if (m_menuScreenOption == CREDITS_SCREEN) {
                            m_menuScreen = START_MENU;
                        }
                        if (m_menuScreenOption == HIGH_SCORES_SCREEN) {
                            if (m_scoresFromInitials) {
                                m_menuScreenOption = MENU_SCREEN;
                                m_scoresFromInitials = false;
                                m_menuScreen = START_MENU;
                                m_selected = 2;
                                continueOption = false;
                            } else {
                                m_menuScreenOption = MENU_SCREEN;
                            }
                        } else {
                            m_menuScreenOption = MENU_SCREEN;
                        }
                        m_menuCursor = 1;
                        break;
                    default :
                        break;
                }
                break;

            case 11 :
                switch (action) {
                    case ACTION_UP :
                        // The help question has two answers, so UP and DOWN both toggle between 1
                        // and 2.
                        m_helpPromptCursor = (m_helpPromptCursor == 1) ?
                            2 : (byte) (m_helpPromptCursor - 1);
                        break;
                    case ACTION_DOWN :
                        m_helpPromptCursor = (m_helpPromptCursor == 2) ?
                            1 : (byte) (m_helpPromptCursor + 1);
                        break;
                    case ACTION_FIRE :
                    case ACTION_SELECT :
                        // The answer sets m_helpOn for later games. The game loop then starts
                        // without setting qbert.game.newGame.
                        if (m_helpPromptCursor == 1) {
                            m_helpOn = true;
                        }

                        if (m_helpPromptCursor == 2) {
                            m_helpOn = false;
                        }
                        m_helpPage = HELP_PAGE_CONTROLS;
                        currentState = GAME_MODE;
                        m_firstRun = false;
                        break;
                    case ACTION_BACK :
                        // BACK returns to the last help page instead of leaving the help flow.
                        m_menuScreen = HELP_PAGE;
                        m_helpPage = HELP_PAGE_INSTRUCTIONS;
                        break;
                    default :
                        break;
                }
                break;
                
            case INITIALS_INPUT :
                switch (action) {
                    case ACTION_UP :
                        // Repeated presses of the same key cycle through its letters. A different
                        // action restarts the cycle at the first letter. There is no timeout, so
                        // the same digit keeps cycling the current slot until a non-digit key
                        // moves the slot. For example, pressing 2 three times gives A, then B,
                        // then C, and a fourth press gives A again.
                        if (m_lastAction != action) {
                            m_lastAction = action;
                            m_letterIndex = 0;
                        }

                        if (m_lastKeyCode == Canvas.KEY_NUM2) {
                            m_newInitials[m_initialIndex] =
                            keyMapping[2][m_letterIndex];

                            if (m_letterIndex ==
                                keyMapping[2].length - 1) {
                                m_letterIndex = 0;
                            } else {
                                m_letterIndex++;
                            }
                        } else {
                            // The up key moves to the next initial, wrapping from slot 2 to slot
                            // 0.
                            m_letterIndex = 0;
                            if (m_initialIndex == 2)
                                m_initialIndex = 0;
                            else
                                m_initialIndex++;
                        }
                        break;
                    case ACTION_DOWN :
                        if (m_lastAction != action) {
                            m_lastAction = action;
                            m_letterIndex = 0;
                        }

                        // Digit 8 cycles T, U and V. The down key instead moves to the previous
                        // initial, wrapping from slot 0 to slot 2.
                        if (m_lastKeyCode == Canvas.KEY_NUM8) {
                            m_newInitials[m_initialIndex] =
                            keyMapping[8][m_letterIndex];

                            if (m_letterIndex ==
                                keyMapping[8].length - 1) {
                                m_letterIndex = 0;
                            } else {
                                m_letterIndex++;
                            }
                        } else {
                            m_letterIndex = 0;
                            if (m_initialIndex == 0)
                                m_initialIndex = 2;
                            else
                                m_initialIndex--;
                        }
                        break;
                    case ACTION_LEFT :
                        if (m_lastAction != action) {
                            m_lastAction = action;
                            m_letterIndex = 0;
                        }

                        // Digit 4 cycles G, H and I. The left key moves to the previous initial.
                        if (m_lastKeyCode == Canvas.KEY_NUM4) {
                            m_newInitials[m_initialIndex] =
                            keyMapping[4][m_letterIndex];

                            if (m_letterIndex ==
                                keyMapping[4].length - 1) {
                                m_letterIndex = 0;
                            } else {
                                m_letterIndex++;
                            }
                        } else {
                            m_letterIndex = 0;
                            if (m_initialIndex == 0)
                                m_initialIndex = 2;
                            else
                                m_initialIndex--;
                        }
                        break;
                    case ACTION_RIGHT :
                        if (m_lastAction != action) {
                            m_lastAction = action;
                            m_letterIndex = 0;
                        }

                        // Digit 6 cycles M, N and O. The right key moves to the next initial,
                        // wrapping from slot 2 to slot 0.
                        if (m_lastKeyCode == Canvas.KEY_NUM6) {
                            m_newInitials[m_initialIndex] =
                            keyMapping[6][m_letterIndex];

                            if (m_letterIndex ==
                                keyMapping[6].length - 1) {
                                m_letterIndex = 0;
                            } else {
                                m_letterIndex++;
                            }
                        } else {
                            m_letterIndex = 0;
                            if (m_initialIndex == 2)
                                m_initialIndex = 0;
                            else
                                m_initialIndex++;
                        }
                        break;
                    case ACTION_FIRE :
                        if (m_lastAction != action) {
                            m_lastAction = action;
                            m_letterIndex = 0;
                        }

                        // Only digit 5 picks letters here, cycling J, K and L. Any other FIRE key
                        // does nothing on this screen.
                        if (m_lastKeyCode == Canvas.KEY_NUM5) {
                            m_newInitials[m_initialIndex] =
                            keyMapping[5][m_letterIndex];

                            if (m_letterIndex ==
                                keyMapping[5].length - 1) {
                                m_letterIndex = 0;
                            } else {
                                m_letterIndex++;
                            }
                        }
                        break;
                    case ACTION_BACK :
                        // The three initials and the current score overwrite the tenth slot
                        // whatever its old value. The exchange sort then puts the table in
                        // descending order, moving each name with its score. For example, with
                        // 1300 entered, the new entry ends at index 3, after 1400. The comparison
                        // is strict, so a new score equal to an existing one stays after it.
                        m_highNames[9] = m_newInitials[0];
                        for (int i = 1; i < m_newInitials.length; i++) {
                            m_highNames[9] =
                                m_highNames[9] + m_newInitials[i];
                        }
                        
                        m_highScores[9] = QbertCanvas.currentScore;
                        
                        for (int i = 0; i < 10; i++) {
                            for (int j = i + 1; j < 10; j++) {
                                if (m_highScores[i] <
                                    m_highScores[j]) {
                                    // Swap Elements
                                    int tempScore =
                                        m_highScores[i];
                                    String tempName =
                                        m_highNames[i];

                                    m_highScores[i] =
                                    m_highScores[j];
                                    m_highNames[i] =
                                    m_highNames[j];
                                    m_highNames[j] = tempName;
                                    m_highScores[j] =
                                    tempScore;
                                }
                            }
                        }

                        // BACK saves the table and goes straight into a new game.
                        currentState = GAME_MODE;
                        qbert.game.newGame = true;
                        m_qMidlet.saveScores();
                        break;
                        
                    case ACTION_SELECT :
                        // SELECT performs the same insertion and save. It then shows the table,
                        // with m_menuCursor set to 3 so that its SELECT reaches the cursor 3
                        // branch in MENU_MODE.
                        m_highNames[9] = m_newInitials[0];
                        for (int i = 1; i < m_newInitials.length; i++) {
                            m_highNames[9] =
                                m_highNames[9] + m_newInitials[i];
                        }
                        m_highScores[9] = QbertCanvas.currentScore;
                        for (int i = 0; i < 10; i++) {
                            for (int j = i + 1; j < 10; j++) {
                                if (m_highScores[i] <
                                    m_highScores[j]) {
                                    // Swap Elements
                                    int tempScore =
                                        m_highScores[i];
                                    String tempName =
                                        m_highNames[i];
  
                                    m_highScores[i] =
                                    m_highScores[j];
                                    m_highNames[i] =
                                    m_highNames[j];
                                    m_highNames[j] = tempName;
                                    m_highScores[j] =
                                    tempScore;
                                }
                            }
                        }
                        //update high scores in midlet
                        m_qMidlet.saveScores();
                        // The table is opened with m_scoresFromInitials set, so its SELECT and BACK
                        // act as described in MENU_MODE.
                        m_scoresFromInitials = true;
                        m_menuScreenOption = HIGH_SCORES_SCREEN;
                        m_menuCursor = 3;
                        m_menuScreen = MENU_MODE;
                        break;
                        
                    case ACTION_KEY3 :
                        if (m_lastAction != action) {
                            m_lastAction = action;
                            m_letterIndex = 0;
                        }
                        // Digit 3 cycles D, E and F in the current slot.
                        m_newInitials[m_initialIndex] =
                        keyMapping[3][m_letterIndex];
                        if (m_letterIndex ==
                            keyMapping[3].length - 1) {
                            m_letterIndex = 0;
                        } else {
                            m_letterIndex++;
                        }
                        break;
                    case ACTION_KEY7 :
                        if (m_lastAction != action) {
                            m_lastAction = action;
                            m_letterIndex = 0;
                        }
                        // Digit 7 cycles four letters, from P to S, before wrapping.
                        m_newInitials[m_initialIndex] =
                        keyMapping[7][m_letterIndex];

                        if (m_letterIndex ==
                            keyMapping[7].length - 1) {
                            m_letterIndex = 0;
                        } else {
                            m_letterIndex++;
                        }
                        break;
                    case ACTION_KEY9 :
                        if (m_lastAction != action) {
                            m_lastAction = action;
                            m_letterIndex = 0;
                        }
                        // Digit 9 cycles four letters, from W to Z, before wrapping.
                        m_newInitials[m_initialIndex] =
                        keyMapping[9][m_letterIndex];

                        if (m_letterIndex ==
                            keyMapping[9].length - 1) {
                            m_letterIndex = 0;
                        } else {
                            m_letterIndex++;
                        }
                        break;
                    default :
                        break;
                }
                break;
            case GAME_MODE_MENU :

                switch (action) {
                    case ACTION_UP :
                        // The pause cursor wraps over its four items, 0 to 3.
                        m_option = (m_option == 0) ? 3 : (byte)(m_option - 1);
                        break;
                    case ACTION_DOWN :
                        m_option = (m_option == 3) ? 0 : (byte)(m_option + 1);
                        break;

                    case ACTION_FIRE :
                    case ACTION_SELECT :
                        // RESUME only switches the loop back to the game. Sound is toggled and
                        // passed to SoundPlayer at once, because this menu does not pass through
                        // the options list drawing.
                        if (m_option == 0) {
                            currentState = GAME_MODE;
                        }
                        if (m_option == 1) {
                            m_soundOn = !m_soundOn;  
                            SoundPlayer.setEnabled(m_soundOn);
                        }
                        // The pause menu's HELP option opens the help pages with m_helpStartsGame
                        // cleared, so finishing or leaving them returns to this menu rather than
                        // starting a game.
                        if (m_option == 2) {
                            m_menuScreen = HELP_PAGE;
                            // The help pages are reached with m_helpInGameFlow set. While
                            // m_helpStartsGame is false, they lead back here.
                            m_helpInGameFlow = true;
                            m_helpStartsGame = false;
                            currentState = MENU_LOOP;
                        }
                        if (m_option == 3) {
                            // save and leave to the main menu
                            currentState = MENU_LOOP;
                            // Save and exit stores the game, and RESUME becomes available and
                            // selected on the main menu.
                            qbert.saveGame();
                            m_menuScreen = START_MENU;
                            continueOption = true;
                            m_selected = 1;
                        }
                        break;
                    case ACTION_BACK :
                        // In this menu, only BACK clears GameModel.paused.
                        GameModel.paused = false;
                        currentState = GAME_MODE;
                        break;
                    default :
                        break;
                }
                break;
            case GAME_OVER_DIALOG :
                switch (action) {
                    case ACTION_UP :
                        // The game-over cursor toggles between its two items, 0 and 1.
                        if (m_option == 0) {
                            m_option = 1;
                        } else {
                            m_option--;
                        }
                        break;
                    case ACTION_DOWN :
                        if (m_option == 1) {
                            m_option = 0;
                        } else {
                            m_option++;
                        }
                        break;
                    case ACTION_FIRE :
                    case ACTION_SELECT :
                        // Item 0 starts a new game and item 1 goes to the main menu. Either way
                        // the saved game is no longer offered and PLAY becomes the selection.
                        if (m_option == 0) {
                            qbert.game.newGame = true;
                            currentState = GAME_MODE;
                        }
                        if (m_option == 1) {
                            m_menuScreen = START_MENU;
                        }
                        continueOption = false;
                        m_selected = 2;
                        break;
                    default :
                        break;
                }
                break;
            case CONFIRM_EXIT :

                switch (action) {
                    // Only the soft keys act here. FIRE is ignored, unlike on the other screens.
                    case ACTION_BACK :
                        m_menuScreen = START_MENU;
                        break;
                    case ACTION_SELECT :
                        exit();
                        break;
                    default :
                        break;
                }
                break;
            case CONFIRM_LOAD :

                switch (action) {
                    case ACTION_BACK :
                        m_menuScreen = START_MENU;
                        break;
                    case ACTION_SELECT :
                        // Confirming discards the saved game by starting a new one. When help is
                        // on, the new game runs through the help pages first.
                        if (m_helpOn) {
                            m_helpStartsGame = true;
                            m_menuScreen = HELP_PAGE;
                            m_helpInGameFlow = true;
                            break;
                        }
                        qbert.game.newGame = true;
                        inGame = false;
                        currentState = GAME_MODE;
                        break;
                    default :
                        break;
                }
                break;
            default :
                break;
        }
        // Every action clears the flag, even one the screen ignored, so the next loop pass
        // redraws.
        m_newFrameDrawn = false;
    }
    
    /**
    * Exit entire game when select "YES" option in exit dialog
    */
    private void exit() {
        try {
            // destroyApp is called with false, and any exception from it is ignored.
            m_qMidlet.destroyApp(false);
        } catch (Exception e) {}
    }
    
    /**
    * Draw initials input screen
    *
    * @param	g			Graphics context
    * @param	firstTime	unused
    */
    private void drawInitialsEntry(Graphics g, boolean firstTime) {
        // The box covers the whole screen, and the title strip is taken from sheet (0, 0) at 53 by
        // 13 pixels.
        drawBox(g, 0, 0, screenWidth - 1, screenHeight - 1);

        int x = (screenWidth - 53) / 2;

        g.setClip(x, 2, 53, 13);
        g.drawImage(m_assetsImage,
            (screenWidth - 53) / 2, 2, 0);
        // The rest of the screen is drawn 10 pixels higher, and the shift is undone after the
        // wrapped prompt.
        g.translate(0, -10);

        x = (screenWidth - TextRenderer.measureSmallText(Integer.toString(QbertCanvas.currentScore))) / 2;

        TextRenderer.drawSmallText(g, x, 27,
            Integer.toString(QbertCanvas.currentScore));
        g.setClip(0, 0, screenWidth, screenHeight);

        // Each letter cell is letterSpacing + 2 + 10 = 17 pixels wide, so the three cells take 51
        // pixels, centred. On a 176 pixel screen they start at x 62, 79 and 96. Each is underlined
        // at y 48 for 7 pixels, and the slot at m_initialIndex is highlighted.
        for (byte i = 0; i < 3; i++) {
            int gap = letterSpacing + 2;
            if (i == m_initialIndex) {
                int x1 = (screenWidth - 3 * (gap + 10)) / 2 + i * (gap + 10);
                TextRenderer.drawBigText(g, x1, 37,
                    true, m_newInitials[i]);
            } else {
                int x1 = (screenWidth - 3 * (gap + 10)) / 2 + i * (gap + 10);
                TextRenderer.drawBigText(g, x1, 37,
                    false, m_newInitials[i]);
            }

            int x2 = (screenWidth - 3 * (gap + 10)) / 2 + i * (gap + 10);
            int x3 = (screenWidth - 3 * (gap + 10)) / 2 + i * (gap + 10) + gap;
            g.drawLine(x2, 48, x3, 48);
        }

        // The first prompt line is centred as text plus a 12 pixel icon gap. The icon shows the 12
        // pixel cell at x 12 of the soft key image, the same cell drawLeftSoftkey shows.
        String nows = m_confirmInitialsText[0][1] + m_confirmInitialsText[0][0];

        int tempx = (screenWidth -
                (TextRenderer.measureSmallText(nows) + 12)) / 2;
        
        TextRenderer.drawSmallText(g, tempx, 52,
            m_confirmInitialsText[0][0]);
        
        TextRenderer.drawSmallText(g,
            tempx + TextRenderer.measureSmallText(m_confirmInitialsText[0][0]) + 12,
            52, m_confirmInitialsText[0][1]);
        
        g.setClip(tempx + TextRenderer.measureSmallText(m_confirmInitialsText[0][0]), 50,
            12, 12);
        
        g.drawImage(m_softkeysImage,
            tempx + TextRenderer.measureSmallText(m_confirmInitialsText[0][0]) - 12,
            50, 0);
        
        // The second part of the first prompt is drawn centred on its own line at y 63.
        int temp2x =
            (screenWidth - TextRenderer.measureSmallText(m_confirmInitialsText[0][2])) / 2;
        
        TextRenderer.drawSmallText(g, temp2x, 63,
            m_confirmInitialsText[0][2]);

        // The second prompt line places the jumper region from sheet (0, 55) in its 12 pixel gap.
        // The region is chosen by the clip at y 72 and the image at y 17.
        nows = m_confirmInitialsText[1][0] + m_confirmInitialsText[1][1];

        tempx = (screenWidth - (12 + TextRenderer.measureSmallText(nows))) / 2;
        TextRenderer.drawSmallText(g, tempx, 74,
            m_confirmInitialsText[1][0]);

        TextRenderer.drawSmallText(g,
            tempx + TextRenderer.measureSmallText(m_confirmInitialsText[1][0]) + 12,
            74, m_confirmInitialsText[1][1]);
        g.setClip(tempx + TextRenderer.measureSmallText(m_confirmInitialsText[1][0]),
            72, 12, 13);
        g.drawImage(m_assetsImage,
            tempx + TextRenderer.measureSmallText(m_confirmInitialsText[1][0]) - 0,
            17, 0);
        // The three parts of the third prompt are joined and wrapped. Each line is drawn from its
        // second byte and centred, 9 pixels apart, and only lines longer than one byte are drawn.
        String enterText = m_confirmInitialsText[2][0] + " " + m_confirmInitialsText[2][1] +
            " " + m_confirmInitialsText[2][2];

        TextRenderer.wrapText(enterText, 10, screenWidth - 10,
            (byte) 1, 0);
        for (int i = 0; i < TextRenderer.lineCount; i++) {
            System.out.println("aaa");
            System.out.println("" + new String(TextRenderer.lines[i]));

            if (TextRenderer.lines[i].length > 1) {
                byte[] d = new byte[TextRenderer.lines[i].length - 1];
                System.arraycopy(TextRenderer.lines[i], 1, d, 0, d.length);
                TextRenderer.drawSmallText(g,
                    (screenWidth - TextRenderer.measureSmallText(d)) / 2,
                    92 + i * 9 - 7, d);
            }
        }
        g.translate(0, 10);

        // The jumper region at sheet (0, 55) is drawn in the bottom-right corner, matching the
        // icon in the second prompt line.
        g.setClip(screenWidth - 12 - 5 + 1,
            screenHeight - 4 - 13, 12, 13);
        g.drawImage(m_assetsImage,
            screenWidth - 12 - 5 - 0 + 1,
            screenHeight - 4 - 13 - 55, 0);
        // m_menuScreen is INITIALS_INPUT here, so the soft key is drawn without the 3 pixel shift.
        drawLeftSoftkey(g);
        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    /**
    * Called when this Canvas is hidden.
    */
    public final void hideNotify() {
        // Only a flag is set here on the system thread. The run loop handles the pause on its own
        // thread.
        m_isHidden = true;
    }

    /**
    * Called when this Canvas is shown.
    */
    public final void showNotify() {
    }

    /**
    * Clears the screen and draws the title and soft keys
    *
    * @param	g				Graphics context
    * @param	showRightSoftkey	whether the right soft key is drawn
    * @param	showLeftSoftkey	whether the left soft key is drawn
    */
    private synchronized void drawFrame(Graphics g, boolean showRightSoftkey,
                                        boolean showLeftSoftkey) {
        // fill background
        g.setColor(0, 0, 0);
        // The frame is cleared to black, and then the 53 by 13 title from sheet (0, 0) is centred
        // at y 2.
        g.fillRect(0, 0, screenWidth, screenHeight);
        // draw title
        g.setClip((screenWidth - 53) / 2, 2, 53, 13);
        g.drawImage(m_assetsImage,
            (screenWidth - 53) / 2, 2, 0);
        if (showLeftSoftkey) {
            drawLeftSoftkey(g);
        }
        if (showRightSoftkey) {
            drawRightSoftkey(g);
        }
        g.setClip(0,0,screenWidth,screenHeight);
    }
    
    private void drawRightSoftkey(Graphics g)
    {
        // Soft keys are drawn 3 pixels lower on every screen except the initials screen.
        boolean translate = m_menuScreen != INITIALS_INPUT;
        if (translate)
        {
            g.translate(0,3);
        }
        
        // The clip and the image share the same x, so the right soft key shows the leftmost 12 by
        // 12 cell of the soft key image. The cell sits 4 pixels above the bottom edge.
        g.setClip(screenWidth - m_softkeysImage.getWidth() / 2 - 4, screenHeight - m_softkeysImage.getHeight() - 4, 12, 12);
        g.drawImage(m_softkeysImage, screenWidth - m_softkeysImage.getWidth() / 2 - 4 , screenHeight - m_softkeysImage.getHeight() - 4, 0);
        
        if (translate)
        {
            g.translate(0,-3);
        }
    }
    
    private void drawLeftSoftkey(Graphics g)
    {
        boolean translate = m_menuScreen != INITIALS_INPUT;
        if (translate)
        {
            g.translate(0,3);
        }
        
        // The clip is at x 5 and the image at x -7, so the left soft key shows the 12 by 12 cell
        // at x 12 of the soft key image.
        g.setClip(5, screenHeight - m_softkeysImage.getHeight() - 4, 12, 12);
        g.drawImage(m_softkeysImage, -7, screenHeight - m_softkeysImage.getHeight() - 4, 0);
        
        if (translate)
        {
            g.translate(0,-3);
        }
    }
    
    public static void drawBox(Graphics g, int xV, int yVTop, int w, int h) {
        // The clip is reset first so that the whole box is visible. Graphics.drawRect covers w + 1
        // by h + 1 pixels, so the red outline extends one pixel past the fill. The yellow outline
        // sits one pixel inside the red one.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(xV, yVTop, w, h);
        g.setColor(0xff, 0x00, 0x00);
        g.drawRect(xV, yVTop, w, h);
        g.setColor(0xff, 0xff, 0x00);
        g.drawRect(xV + 1, yVTop + 1, w - 2, h - 2);
    }

    private void drawLanguageMenu(Graphics g)
    {
        // The list is drawn 9 pixels higher, so the rows appear 13 pixels apart from y 16. The row
        // at m_menuCursor - 1 is highlighted.
        g.translate(0, -9);
        for (int i = 0; i < m_languages.length; i++)
        {
            TextRenderer.drawBigText(g,
                    (screenWidth - 2 - TextRenderer.measureBigText(m_languages[i])) >> 1,
                    i * 13 + 25,
                    m_menuCursor - 1 == i, m_languages[i]);
        }
        g.translate(0, 9);
    }
    
    private static void loadLanguageList()
    {
        try
        {
            String[][] lines = new String[2][1];
            DataInputStream dis = new DataInputStream((new Object()).getClass().getResourceAsStream("/lang.txt"));
            lines[0] = readLines(dis, 1);
            int count = Integer.parseInt(lines[0][0]);
            lines[1] = readLines(dis, count);
            lines[0] = readLines(dis, count);
            
            m_languages = lines[1];
            m_langFiles = lines[0];
            
            dis.close();
        }
        catch(Exception e)
        {
            System.out.println("No language files found");
        }
    }

    private void loadStrings() 
    {
        // The file is read as a fixed sequence of 68 lines in this order. If a line is added or
        // missing, every string after it shifts into the wrong field.
        String langFile = m_langFiles[m_languageIndex];
        DataInputStream dis = null;
        
        try
        {
            dis = new DataInputStream((new Object()).getClass().getResourceAsStream("/" + langFile));
            
            m_confirmInitialsText = new String[3][];
            m_confirmInitialsText[0] = readLines(dis, 3);
            m_confirmInitialsText[1] = readLines(dis, 2);
            m_confirmInitialsText[2] = readLines(dis, 3);
            
            m_helpMsg = readLines(dis, 1)[0];
            
            m_helpPromptOptions = readLines(dis, 5);
            
            m_pauseMenuScreen = readLines(dis, 4);
            
            m_menuItems = readLines(dis, 6);
            
            m_helpTitles = readLines(dis, 5);
            
            m_controlPanelLabels = readLines(dis, 5);
            
            m_menuPack = readLines(dis, 7);
            
            m_confirmExitText = readLines(dis, 2);
            
            m_confirmLoadText = readLines(dis, 3);
            
            // The ten credit lines are combined with fixed names, using the same /n and /p markers
            // as the instructions text. wrapText splits the result on the credits screen.
            String[] strings = readLines(dis, 10);
            m_creditText = strings[9] + " " + m_playerName + "/n" + strings[6] + m_playerTitle +
                        "/n" + strings[3] + "/n" + "studio.example" + "/p" +
                        "Q*bert  %2006" + "/n" + strings[0] + "/p" + strings[5] + "/p" +
                        strings[4] + "/n" + "Ana Lindqvist" + "/n" +
                        "Bruno Keller" + "/n" + "Dana Ortiz" + "/n" + "Eli Novak" +
                        "/p" + strings[8] + "/n" + "Farah Quinn" + "/n" +
                        "Gus Albright" + "/n" + "Hana Petrov" + "/n" + "Ivo Marsh" +
                        "/p" + strings[1] + "/p" + strings[2] + "/n" + "Jules Pike" +
                        "/n";
            
            m_levelStr = readLines(dis, 3);
            
            m_savingStr = readLines(dis, 2);
            
            m_gameOverStr = readLines(dis, 4);
            
            // Three more lines are read and not stored.
            readLines(dis, 3);
        }
        catch(Exception e)
        {
            // readLines turns a short file into empty strings instead of exceptions. Any exception
            // here is printed, and the fields assigned before it keep their new values.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // The stream is closed in the finally block whether loading succeeded or not.
                // Errors from closing are ignored.
                if (dis != null)
                {
                    dis.close();
                }
            }
            catch(Exception e)
            {
            }
        }
    }
    
    /**
    * Reads the given number of lines, dropping carriage returns
    */
    private static String[] readLines(DataInputStream dis, int number)
    {
        // Each line is read up to the next newline, with carriage returns dropped, so "AB\r\n"
        // becomes "AB". End of file closes the current line and leaves the later lines as empty
        // strings. Any other exception stops the loop, and the slots not yet reached stay null.
        // Bytes become a String in the platform default encoding.
        String[] dest = new String[number];
        try
        {
            for (int i = 0; i < number; i++)
            {
                int ch = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dest[i] = "";
                try
                {
                    while ((ch = dis.readByte()) != '\n')
                    {
                        if (ch != '\r')
                        {
                            dos.writeByte(ch);
                        }
                    }
                }
                catch(EOFException eof)
                {
                }
                dest[i] = new String(baos.toByteArray());
                baos.close();
            }
        }
        catch(Exception e)
        {

        }
        return dest;
    }
    
    /**
    * Draws a label, one word per line when wider than half the screen.
    * Bit 0 of mode stacks the words upwards from the last one, bit 1 right-aligns at x.
    */
    private static void drawWrappedText(Graphics g, int x, int y, String text, int mode)
    {
        // Text no wider than half the screen is drawn on one line. Wider text is drawn one word
        // per line, 9 pixels apart. Bit 0 takes words from the end and moves upwards: "MOVE LEFT"
        // in mode 1 puts LEFT at y and MOVE at y - 9. Bit 1 right-aligns each word at x.
        int i = 0;
        if (TextRenderer.measureSmallText(text) > screenWidth >> 1)
        {
            while (text.length() > 0)
            {
                String word;
                String rest;
                int space = ((mode & 0x01) == 0) ? text.indexOf(' ') : text.lastIndexOf(' ');
                if (space > -1)
                {
                    if ((mode & 0x01) == 0)
                    {
                        word = text.substring(0, space);
                        rest = (space + 1 < text.length()) ? text.substring(space + 1, text.length()) : "";
                    }
                    else
                    {
                        word = (space + 1 < text.length()) ? text.substring(space + 1, text.length()) : "";
                        rest = (space > 0) ? text.substring(0, space) : "";
                    }
                }
                else
                {
                    word = text;
                    rest = "";
                }
                text = rest;
                if (word.length() > 0)
                {
                    TextRenderer.drawSmallText(g, ((mode & 0x02) == 0) ? x : x - TextRenderer.measureSmallText(word), y + i, word);
                }
                // The line offset advances even for the empty words left by consecutive spaces, so
                // such gaps show as blank lines.
                i += ((mode & 0x01) == 0) ? 9 : -9;
            }
        }
        else
        {
            TextRenderer.drawSmallText(g, ((mode & 0x02) == 0) ? x : x - TextRenderer.measureSmallText(text), y + 0, text);
        }
    }

    /**
    * Renders into the offscreen buffer and copies it to the screen
    *
    * @param	g		Graphics
    */
    public final synchronized void paint(Graphics g) {
        // The clip matches the offscreen buffer, which is the size of the screen.
        g.setClip(0, 0, m_offscreenBuffer.getWidth(), m_offscreenBuffer.getHeight());
        
        // Everything is drawn into the screen-sized buffer and copied to the top-left corner.
        // Image.getGraphics returns a new Graphics for every frame, so translations or clips left
        // by the drawers do not carry over to the next frame.
        renderScreen(m_offscreenBuffer.getGraphics());
        // The offscreen image is copied with a top-left anchor at the origin, so it covers the
        // same area as the clip set above.
        g.drawImage(m_offscreenBuffer, 0, 0, (Graphics.TOP | Graphics.LEFT));
    }

    /**
    * Key press event
    *
    * @param	keyCode		current key code
    */
    public final void keyPressed(int keyCode) {
        // The code is remapped before MediaUtil.paused is raised. Raising the flag first would
        // make mapKeyCode skip the remapping entirely.
        keyCode = mapKeyCode(keyCode);
        MediaUtil.paused = true;
        // handleKey runs on the event thread and only writes m_pendingAction and m_lastKeyCode.
        // The run loop reads both on its next pass.
        handleKey(keyCode);
        MediaUtil.paused = false;
    }

    /**
    * Called when a key is released
    * @param	keyCode		current key code
    */
    public final void keyReleased(int keyCode) {
    }

    /**
    * Called when a key is repeated
    * @param	keyCode		current key code
    */
    public final void keyRepeated(int keyCode) {
        // The flag is raised and lowered with no key handling, so held keys produce no repeated
        // actions.
        MediaUtil.paused = true;
        MediaUtil.paused = false;
    }

    /**
    * Re-map device specific key codes
    *
    * @param	keyCode		current key code
    */
    private static int mapKeyCode(int keyCode) {
    
        // While MediaUtil.paused is raised, codes pass through untouched. Together with the
        // order in keyPressed, this means each press is remapped at most once.
        if (MediaUtil.paused)
        {
            return keyCode;
        }

        // Each code is switched once, so chains do not repeat: -22 becomes -7, which handleKey
        // treats as BACK, and -21 becomes -6, which is SELECT. An incoming -6 becomes -2, so it no
        // longer counts as SELECT. Codes not listed pass through unchanged.
        switch (keyCode) {
        case -22:
            return -7;
        case -21:
            return -6;
        case -20:
            return -5;
        case -6:
            return -2;
        case -5:
            return -4;
        case -2:
            return -3;
        case 20:
            return -10;
        default:
            break;
        }

        return keyCode;
    }
}
