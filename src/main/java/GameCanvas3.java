/*
 * Runs the game's screens on a MIDP canvas: start launches a thread whose run loop, depending on
 * runMode, either hands pending key actions to qbert.game.scene and advances play (50) or passes
 * them to handleKey for the menu screens (51), then repaints. keyPressed turns raw key codes into
 * one pending action byte through mapKey and setPendingKey, and the loop consumes and clears it,
 * so input arrives through key events and is acted on by the game thread. paint draws into a 128
 * by 140 back buffer through paintScreen, which draws either the game frame or, through drawMenu,
 * the screen chosen by screenId, and then copies the buffer to the display. The set* helpers load
 * and release images and fonts as screens need them, and menu text is read line by line from
 * per-language resource files. Most navigation state is static and shared with the game classes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * One instance drives the whole loop. Screen, mode, scores, language and option flags are static,
 * so other classes share them and they outlive any single canvas. runMode chooses between play
 * (50) and menus (51). In menu mode screenId picks the screen that drawMenu draws and handleKey
 * drives, and subScreen picks a page inside screen 5.
 */
public final class GameCanvas3 extends GameCanvas implements Runnable {
    /**
     * While true, the pause screen (13) draws the current game frame underneath its box. Screens 1
     * and 4 set it back to true when they are drawn.
     */
    public static boolean firstFrame;
    public static Image presplashImage;
    public static Image splashImage;
    /**
     * Shared sprite sheet, loaded and dropped by setAssets. Any drawing code that reads it must
     * call setAssets(true) first, because a released sheet is null.
     */
    public static Image assetsImage;
    public static Image extAssetsImage;
    public Image softsImage;
    /**
     * Size of the logo region at the top left of the assets sheet. drawMenuFrame and drawNameEntry
     * clip to this 53 by 13 rectangle so that only the logo is copied from the sheet.
     */
    public final int logoWidth;
    public final int logoHeight;
    /**
     * Repaint gate for menu mode: run repaints only while this is false, handleKey clears it after
     * each key, and screens that draw a static page set it again. Screens that never set it, such
     * as the splash, pause and confirm screens, are therefore redrawn on every pass of the loop.
     */
    public boolean painted;
    public static boolean splashNotStarted;
    /**
     * Time in milliseconds at which the splash screen was first drawn; splashDuration is how long
     * it stays up. If the canvas is hidden and shown again on that screen, run resets startTime so
     * the full time is shown again.
     */
    public long startTime;
    public long splashDuration;
    /**
     * Current help page: 1 draws controlsText, 2 the character sprites, 3 the scrolling help text.
     * It also indexes helpTopics as subMenuIndex - 1.
     */
    public byte subMenuIndex;
    /**
     * 1-based cursor in screen 5. It runs 1 to 4 on the options list (sound, help, high scores,
     * language) and 1 to languageNames.length on the language list.
     */
    public byte optionIndex;
    /**
     * On the help prompt screen 11, 1 selects the yes answer and 2 the no answer.
     */
    public byte helpChoice;
    /**
     * Slot 0 to 2 of the initial being edited on the name entry screen. Direction actions move it,
     * wrapping at both ends.
     */
    public static byte letterIndex;
    /**
     * While true, PLAY always runs through the help pages first, and finishing them leads to the
     * help prompt screen 11, which clears it.
     */
    public static boolean firstRun;
    /**
     * True when help was opened on the way into or out of play (from PLAY, the lost-save prompt or
     * the pause menu), false when it was opened from the HELP entry of the main menu. It decides
     * where leaving the help pages goes.
     */
    public boolean helpFromGame;
    public static boolean soundOn;
    public static boolean helpOn;
    /**
     * Applies when help was opened from the play flow: true makes finishing the pages start a new
     * game, false returns to the pause menu.
     */
    public static boolean helpStartsGame;
    /**
     * Set when the high score list is shown straight after name entry. Leaving the list then goes
     * to the main menu or a new game instead of back to the options list.
     */
    public boolean scoresAfterEntry;
    /**
     * Raw code of the last key press, kept beside the decoded pendingKey. Name entry uses it to
     * tell a keypad digit from a direction key that decodes to the same action. The run loop
     * zeroes it after each key is handled.
     */
    public static int lastKey;
    // letters reachable through each keypad digit (index = digit)
    private static String[][] keyLetters;
    /**
     * Position in keyLetters of the letter the next tap of the same key writes. lastTapKey holds
     * that key's action, so pressing a different key restarts at its first letter.
     */
    public int charIndex;
    public String[] initials;
    public int lastTapKey;
    /**
     * Source rectangles {x, y, width, height} in the assets sheet for the scroll arrows. Entry 0
     * is drawn at the top when lines are hidden above; entry 1 is drawn at the bottom when lines
     * remain below.
     */
    public int[][] scrollbarRects;
    /**
     * letterGap is the horizontal space between sprites on the characters help page. textTop is
     * the vertical base from which that page builds its y positions.
     */
    public int letterGap;
    public int textTop;
    /**
     * Source rectangles {x, y, width, height} in the assets sheet for the characters help page.
     * Entries 0 to 4 form the first row and 5 to 9 the second, each drawn aligned on its bottom
     * edge.
     */
    public int[][] spriteFrames;
    /**
     * Name entry instructions, which loadStrings reloads as three groups of 3, 2 and 3 lines.
     * drawNameEntry joins parts of each group with the soft key labels.
     */
    public String[][] dialogText;
    public String creditsText;
    /**
     * Help text containing /p and /n markers. TextRenderer.wrapText wraps it for help page 3.
     */
    public String helpText;
    public String[] helpPrompts;
    public String[] pauseMenu;
    /**
     * Main menu entries. Index 0 is RESUME and is drawn only while inGame; indexes 1 to 5 match
     * menuSelection 2 to 6. loadStrings extends the array to seven entries when
     * qbert.moreGamesMode is 1.
     */
    public String[] mainMenu;
    public String[] helpTopics;
    public String[] controlsText;
    /**
     * Entries 0 and 4 are the two sound states and 1 and 5 the two help states. Entries 2 and 3
     * are the headings of the score and about pages, reached as subScreen - 6. Entry 6 is the
     * language row.
     */
    public static String[] optionLabels;
    public static String[] exitPrompt;
    public static String[] lostPrompt;
    public static String[] levelLabels;
    public static String[] saveLabels;
    public static String[] gameOverLabels;
    /**
     * Parallel ten-entry high score table, kept sorted from highest value to lowest. Name entry
     * overwrites slot 9 with the new result and re-sorts, so the previous lowest entry is dropped.
     */
    public static String[] scoreNames;
    public static int[] scoreValues;
    /**
     * letterBoxSize plus 2 gives the underline width under each initial. lineHeight plus 3 gives
     * the row pitch of the scrolling help and credits text.
     */
    public byte letterBoxSize;
    public byte lineHeight;
    /**
     * Display size, captured by the constructor. Layouts centre against these values, while the
     * back buffer and the menu frame stay 128 by 140.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Left and right wrapping limits for menu text: 10 px from the left edge and 15 px from the
     * right.
     */
    public int menuLeft;
    public int menuRight;
    /**
     * First visible line of whichever scrolling page is showing: help page 3, the score list or
     * the credits. Keys change it without limits, and drawMenu clamps it to the valid range on the
     * next paint.
     */
    public int scrollOffset;
    public static int score;
    /**
     * Equal to the fire action code 34, which updateMenu accepts as a select.
     */
    public final byte fireKeyCode;
    /**
     * Decoded action waiting for the run loop, or 0 for none: 30 to 33 are directions, 34 fire, 35
     * and 36 the two soft keys, and 40 to 43 keypad 1, 3, 7 and 9. Key events write it and the
     * loop clears it after handling, so a second press before then replaces the first.
     */
    public byte pendingKey;
    /**
     * Highlighted main menu entry, 1 to 6, or 1 to 7 with more games. Entry 1 is RESUME and can be
     * reached only while inGame, so otherwise the list starts at 2.
     */
    public byte menuSelection;
    public static boolean gameStarted;
    /**
     * True while there is a game to resume. Save and exit in the pause menu sets it; paths that
     * replace or drop the saved game clear it.
     */
    public static boolean inGame;
    /**
     * 50 runs the game scene on each pass of the loop and 51 runs the menu screens. paintScreen
     * and run both switch on it.
     */
    public static byte runMode;
    /**
     * Page shown in screen 5: 10 is the options list, 8 the high scores, 9 the about text and 17
     * the language list.
     */
    public byte subScreen;
    /**
     * Menu screen id: 1 main menu, 4 help, 5 options family, 6 splash, 11 help prompt, 12 name
     * entry, 13 pause, 14 the two-row choice drawn by Sprites.drawReset, 15 exit prompt, 16
     * lost-save prompt, and moreGamesScreen for the more games page.
     */
    public static byte screenId;
    /**
     * Shared row cursor: 0 to 3 on the pause menu and 0 to 1 on screen 14.
     */
    public static byte cursor;
    public qbert app;
    /**
     * Set when the canvas comes back from being hidden during play. The next play pass turns it
     * into action 36 so that the scene handles a pause.
     */
    public boolean pauseRequested;
    /**
     * Mode of the previous paint. The first play frame after a menu paint finds 51 here and swaps
     * the menu images for the game images.
     */
    public byte lastDrawState;
    /**
     * Set by hideNotify and consumed by the run loop, which makes all screen changes on its own
     * thread.
     */
    public boolean wasHidden;
    /**
     * Chosen language, an index into languageNames and langFiles. It stays -1 until a language is
     * chosen, and that value triggers the first-launch language list.
     */
    public static byte langIndex;
    public static String[] languageNames;
    public static boolean firstLaunch;
    /**
     * Resource file names, matched entry for entry with languageNames; both are read from
     * /lang.txt.
     */
    public static String[] langFiles;
    public String versionText;
    public String releaseDate;
    /**
     * Soft key texts that applyLabels passes to MediaUtil.setCommands. Screens set both before
     * calling it.
     */
    public static String leftLabel;
    public static String rightLabel;
    /**
     * Soft key words in the current language; setLanguage replaces them.
     */
    public static String selectLabel = "Select";
    public static String pauseLabel = "Pause";
    public static String backLabel = "Back";
    public static String nextLabel = "Next";
    public static String yesLabel = "Yes";
    public static String noLabel = "No";
    /**
     * When true, drawMenuFrame shows selectLabel on the right; when false, it shows nextLabel.
     */
    public static boolean useSelectLabel = true;
    /**
     * While true, play mode shows pauseLabel on both soft keys; while false, both labels are
     * blank.
     */
    public static boolean softkeysVisible = true;
    public static boolean showReplay = false;
    /**
     * One-shot request for Yes and No labels. The next drawMenuFrame consumes it and clears it.
     */
    public static boolean showYesNo = false;
    public static String replayLabel = "Replay";
    /**
     * Set by loadStrings for language indexes 5 and 6. It makes the name entry screen put the next
     * label on a line of its own.
     */
    public static boolean longLabels = false;
    /**
     * Off-screen image that every paint draws into before copying it to the display, so only
     * complete frames are shown.
     */
    public Image backBuffer;
    /**
     * Screen id of the more games page. It shares the number 17 with the language list subScreen,
     * but the two belong to different fields.
     */
    public static byte moreGamesScreen = 17;
    public static boolean moreGamesDrawn = false;
    /**
     * With more games on, makes that page ask to exit. drawMenu draws the exit prompt while
     * screenId stays at moreGamesScreen, and updateMenu then either exits or returns to the menu.
     */
    public static boolean exitOnBack = false;
    /**
     * Screen id to restore at the end of drawMenu, or -1 for none. It lets the exit prompt be
     * drawn for the more games page without leaving that page.
     */
    public static byte returnScreen = -1;
    /**
     * Ensures controller.start runs only once, on the first soft key press.
     */
    public boolean releaseTaskStarted;

    /**
     * Builds the canvas with default English strings and layout tables, measures the display, and
     * shifts the shared board coordinates in LevelData so that the 128 px wide game layout sits
     * centred. loadStrings later replaces the default strings with those from the chosen language
     * file.
     */
    public GameCanvas3(qbert app) {
        this.backBuffer = Image.createImage(128, 140);
        this.logoWidth = 53;
        this.logoHeight = 13;
        this.splashDuration = 2000L;
        this.subMenuIndex = 1;
        this.optionIndex = 1;
        this.helpChoice = 1;
        this.helpFromGame = true;
        this.scoresAfterEntry = false;
        this.initials = new String[]{"A", "A", "A"};
        this.lastTapKey = 0;
        this.scrollbarRects = new int[][]{{101, 15, 5, 9}, {101, 26, 5, 9}};
        this.letterGap = 10;
        this.textTop = 23;
        this.spriteFrames = new int[][]{{77, 51, 10, 13}, {0, 82, 11, 12}, {57, 65, 8, 8}, {0, 0, 10, 10}, {0, 13, 12, 8}, {25, 36, 11, 21}, {66, 60, 10, 10}, {57, 57, 8, 8}, {72, 0, 11, 12}, {77, 37, 15, 13}};
        this.dialogText = new String[][]{{"PRESS ", " TO", "CONTINUE"}, {"OR ", " TO PLAY AGAIN"}, {"ENTER YOUR INITIALS", "USING THE KEYPAD"}};
        this.helpText = "Jump on squares to change them to target color./pStay on playfield./nJumping off results in a fatal plummet unless a spinning disc is there./pAvoid all objects and creatures that are not green./pUse spinning discs to lure the snake to his death./pExtra life at 8,000 and each additional 14,000./pEarn game points:/n500 - injuring snake by using spinning discs./n300 - catching Slick or Sam./n100 - catching Green Ball";
        this.helpPrompts = new String[]{"show the help", "screens", "every game?", "yes", "no"};
        this.pauseMenu = new String[]{"RESUME", "", "HELP", "SAVE AND EXIT"};
        this.mainMenu = new String[]{"RESUME", "PLAY", "OPTIONS", "ABOUT", "HELP", "EXIT"};
        this.helpTopics = new String[]{"CONTROLS", "CHARACTERS", "INSTRUCTIONS", "Safe Objects", "deadly to touch"};
        this.controlsText = new String[]{"left/1", "up/3", "down/4", "right/6", "USE LEFT OR RIGHT SOFTKEYS TO PAUSE IN GAME"};
        this.letterBoxSize = 5;
        this.lineHeight = 9;
        this.scrollOffset = 0;
        this.fireKeyCode = 34;
        this.menuSelection = 2;
        this.subScreen = 10;
        this.pauseRequested = false;
        this.lastDrawState = 0;
        this.wasHidden = false;
        this.versionText = "";
        this.releaseDate = "";
        this.app = app;
        GameCanvas3.screenWidth = getWidth();
        GameCanvas3.screenHeight = getHeight();
        LevelData.screenWidth = GameCanvas3.screenWidth;
        LevelData.screenHeight = GameCanvas3.screenHeight;
        LevelData.viewWidth = GameCanvas3.screenWidth;
        // centre the 128 pixel wide layout on wider screens
        int dx = (GameCanvas3.screenWidth - 128) / 2;
        // On a 176 px screen dx is (176 - 128) / 2 = 24. On a 120 px screen it is -4, which shifts
        // everything left.
        LevelData.boardX += dx;
        LevelData.scoreX += dx;
        LevelData.livesX += dx;
        LevelData.levelX += dx;
        LevelData.roundX += dx;
        this.menuLeft = 10;
        // On a 128 px screen, wrapping stops at x 113.
        this.menuRight = GameCanvas3.screenWidth - 15;
        // inGame is static, so a canvas built while a saved game exists opens with RESUME
        // highlighted instead of PLAY.
        if (inGame) {
            this.menuSelection = 1;
        }
    }

    static {
        // Initial state: menu mode on the splash screen 6, sound and help on, no language chosen,
        // and a default score table.
        GameCanvas3.firstFrame = true;
        GameCanvas3.splashNotStarted = true;
        GameCanvas3.letterIndex = 0;
        GameCanvas3.firstRun = true;
        GameCanvas3.soundOn = true;
        GameCanvas3.helpOn = true;
        GameCanvas3.helpStartsGame = true;
        GameCanvas3.lastKey = 0;
        // The index is the keypad digit. Digits 0 and 1 have no letters, and 7 and 9 have four.
        // Tapping 7 four times writes P, Q, R, then S into the same slot, and a fifth tap wraps
        // back to P.
        GameCanvas3.keyLetters = new String[][]{new String[0], new String[0], {"A", "B", "C"}, {"D", "E", "F"}, {"G", "H", "I"}, {"J", "K", "L"}, {"M", "N", "O"}, {"P", "Q", "R", "S"}, {"T", "U", "V"}, {"W", "X", "Y", "Z"}};
        GameCanvas3.optionLabels = new String[]{"SOUND OFF", "HELP OFF", "HIGH SCORES", "ABOUT", "SOUND ON", "HELP ON", "LANGUAGE"};
        GameCanvas3.exitPrompt = new String[]{"ARE YOU SURE", "YOU WANT TO EXIT"};
        GameCanvas3.lostPrompt = new String[]{"ARE YOU SURE", "YOUR SAVED GAME", "WILL BE LOST"};
        GameCanvas3.levelLabels = new String[]{"Level ", "Round", "Change to:"};
        GameCanvas3.saveLabels = new String[]{" Saving", " Loading"};
        GameCanvas3.gameOverLabels = new String[]{"BONUS ", "RESTART ", "EXIT ", "GAME OVER "};
        // Default table, ordered from highest to lowest like every table that handleKey produces.
        GameCanvas3.scoreNames = new String[]{"aaa", "bbb", "ccc", "ddd", "eee", "fff", "ggg", "hhh", "iii", "jjj"};
        GameCanvas3.scoreValues = new int[]{1550, 1500, 1400, 1200, 1000, 750, 500, 300, 100, 0};
        GameCanvas3.score = 0;
        GameCanvas3.gameStarted = false;
        GameCanvas3.inGame = false;
        GameCanvas3.runMode = 51;
        GameCanvas3.screenId = 6;
        GameCanvas3.cursor = 0;
        GameCanvas3.langIndex = -1;
        GameCanvas3.firstLaunch = false;
    }

    /**
     * Body of the game thread. It first loads the language list, then either applies a language
     * or, on a first launch with several languages, opens the language list. It then loops
     * forever, handling hide events, pending keys and painting for the current runMode. Each play
     * pass blocks in serviceRepaints until its frame has been painted.
     */
    public final void run() {
        loadLanguage();
        // With a single language there is no choice to make, so index 0 is applied at once.
        if (GameCanvas3.languageNames.length < 2) {
            GameCanvas3.langIndex = 0;
            loadStrings();
        } else {
            if (GameCanvas3.langIndex < 0) {
                GameCanvas3.firstLaunch = true;
            }
            // A first launch shows the language list (screen 5, page 17) before the splash. The
            // language names are drawn in the big font, so that font is loaded here. The strings
            // load only after a language is picked.
            if (GameCanvas3.firstLaunch) {
                GameCanvas3.runMode = 51;
                GameCanvas3.screenId = 5;
                this.subScreen = 17;
                setBigFont(true);
            } else {
                loadStrings();
            }
        }
        while (true) {
            // Handles a hide reported by hideNotify. On the splash screen the timer restarts;
            // during play outside game mode 3 a pause is requested for the next pass. The model is
            // paused in every case.
            if (this.wasHidden) {
                if (GameCanvas3.screenId == 6) {
                    this.startTime = System.currentTimeMillis();
                } else if (GameModel.m_gameMode != 3 && GameCanvas3.runMode == 50) {
                    this.pauseRequested = true;
                }
                GameModel.paused = true;
                this.wasHidden = false;
            }
            // An exception in any pass is swallowed and the loop goes on with the next pass.
            try {
                switch (GameCanvas3.runMode) {
                    case 50: {
                        // Queues action 36 with the cursor on the first pause entry, so the scene
                        // reacts as if that key had been pressed.
                        if (this.pauseRequested) {
                            GameCanvas3.cursor = 0;
                            this.pauseRequested = false;
                            this.pendingKey = 36;
                        }
                        // The key goes to the scene before the scene advances, so input affects
                        // this same tick; lastKey is cleared along with it.
                        if (this.pendingKey != 0) {
                            qbert.game.scene.handleKeyPress(this.pendingKey);
                            this.pendingKey = 0;
                            GameCanvas3.lastKey = 0;
                        }
                        qbert.game.scene.run();
                        this.repaint();
                        // Labels are reapplied every frame because the menu screens change them.
                        // Both soft keys show the pause text.
                        if (GameCanvas3.softkeysVisible) {
                            GameCanvas3.rightLabel = GameCanvas3.pauseLabel;
                            GameCanvas3.leftLabel = GameCanvas3.pauseLabel;
                        } else {
                            GameCanvas3.rightLabel = " ";
                            GameCanvas3.leftLabel = " ";
                        }
                        this.applyLabels();
                        // Blocks until the requested paint has run, which ties each pass of the
                        // play loop to one drawn frame.
                        this.serviceRepaints();
                        continue;
                    }
                    case 51: {
                        // In more games mode, updateMenu handles the extra entries first and may
                        // swallow the key by setting it to -1. handleKey ignores -1 apart from
                        // marking the screen for redraw.
                        if (this.pendingKey != 0) {
                            if (qbert.moreGamesMode == 1) {
                                this.updateMenu();
                            }
                            this.handleKey(this.pendingKey);
                            this.pendingKey = 0;
                            GameCanvas3.lastKey = 0;
                        }
                        // Static pages are drawn once per key. Screens that leave painted false
                        // are redrawn on every pass.
                        if (!this.painted) {
                            this.repaint();
                            this.serviceRepaints();
                        }
                        continue;
                    }
                    default:
                        continue;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Draws one frame into the back buffer for the current runMode. Throwables are printed rather
     * than passed on, so a failure in one frame does not escape paint.
     */
    private void paintScreen(final Graphics g) {
        try {
            switch (GameCanvas3.runMode) {
                case 50: {
                    // On the first play frame after a menu frame, the splash, big font and
                    // presplash images are released and the game assets and small font are loaded.
                    // This keeps menu and game images from being held at the same time.
                    if (this.lastDrawState == 51) {
                        setSplash(false);
                        setBigFont(false);
                        setPresplash(false);
                        setAssets(true);
                        setSmallFont(true);
                    }
                    qbert.game.paintFrame(g);
                    this.lastDrawState = 50;
                    System.gc();
                    break;
                }
                case 51: {
                    this.drawMenu(g);
                    this.lastDrawState = 51;
                    break;
                }
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    public final void start() {
        try {
            new Thread(this).start();
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the menu screen chosen by screenId into g and sets that screen's soft key labels. Most
     * cases first release the images they don't need and load the ones they do, so only a few
     * sheets are held at once. The set* helpers act only when the state changes, which makes
     * repeated calls cheap.
     */
    private void drawMenu(final Graphics g) throws IOException {
        // More games handling runs before the main dispatch. On its page the full-screen /mrg.png
        // image is drawn with a Back label. With exitOnBack, the exit prompt is drawn instead for
        // this paint only, and screenId is put back at the end of the method.
        if (qbert.moreGamesMode == 1) {
            GameCanvas3.returnScreen = -1;
            if (GameCanvas3.screenId == GameCanvas3.moreGamesScreen && !GameCanvas3.exitOnBack) {
                if (!GameCanvas3.moreGamesDrawn) {
                    setSplash(false);
                    g.drawImage(Image.createImage("/mrg.png"), 0, 0, 20);
                    System.gc();
                    GameCanvas3.rightLabel = GameCanvas3.backLabel;
                    GameCanvas3.leftLabel = "";
                    this.applyLabels();
                }
            } else if (GameCanvas3.screenId == GameCanvas3.moreGamesScreen && GameCanvas3.exitOnBack) {
                // The switch below then draws screen 15. The check at the end restores screenId,
                // so the more games page still handles the keys.
                GameCanvas3.returnScreen = GameCanvas3.screenId;
                GameCanvas3.screenId = 15;
            } else if (GameCanvas3.moreGamesDrawn) {
                GameCanvas3.moreGamesDrawn = false;
            }
        }
        int splitAt = -1;
        // Only the main menu needs the splash image, so every other screen frees it.
        if (GameCanvas3.screenId != 1) {
            setSplash(false);
        }
        switch (GameCanvas3.screenId) {
            // Main menu over the splash image. Fonts and assets are released before the splash is
            // loaded, and the big font is reloaded afterwards, so the full-screen image fits in
            // memory.
            case 1: {
                GameCanvas3.firstFrame = true;
                // Entries are right-aligned 2 px from the right edge and 12 px apart. On a 140 px
                // high screen yPos is 58: RESUME sits at 58 and the other five entries at 70 to
                // 118.
                int yPos = GameCanvas3.screenHeight / 2 - 12;
                setAssets(false);
                setBigFont(false);
                setSmallFont(false);
                setSplash(true);
                g.drawImage(GameCanvas3.splashImage, 0, 0, 0);
                setBigFont(true);
                if (GameCanvas3.inGame) {
                    TextRenderer.drawBigText(g, GameCanvas3.screenWidth - 2 - TextRenderer.measureBigText(this.mainMenu[0]), yPos, this.menuSelection == 1, this.mainMenu[0]);
                }
                boolean highlight = false;
                for (int i = 0; i < 5; ++i) {
                    // Loop index i draws mainMenu[i + 1], so that entry is highlighted when
                    // menuSelection equals i + 2.
                    if (i == this.menuSelection - 2) {
                        highlight = true;
                    }
                    TextRenderer.drawBigText(g, GameCanvas3.screenWidth - 2 - TextRenderer.measureBigText(this.mainMenu[i + 1]), yPos + (i + 1) * 12, highlight, this.mainMenu[i + 1]);
                    highlight = false;
                }
                GameCanvas3.rightLabel = GameCanvas3.selectLabel;
                GameCanvas3.leftLabel = " ";
                GameCanvas3.showReplay = false;
                this.applyLabels();
                if (qbert.moreGamesMode == 1) {
                    // Draws the seventh entry that loadStrings adds in more games mode, at yPos +
                    // 72. It is highlighted when menuSelection is 7.
                    for (int j = 5; j < 6; ++j) {
                        if (j == this.menuSelection - 2) {
                            highlight = true;
                        }
                        TextRenderer.drawBigText(g, GameCanvas3.screenWidth - 2 - TextRenderer.measureBigText(this.mainMenu[j + 1]), yPos + (j + 1) * 12, highlight, this.mainMenu[j + 1]);
                        highlight = false;
                    }
                }
                this.painted = true;
                break;
            }
            // Help pages. The title from helpTopics is centred at y 23 with a yellow underline at
            // y 35, then the page for subMenuIndex is drawn. Each page reverses its own Graphics
            // translations at its end; only the 5 px shift applied to all pages remains.
            case 4: {
                GameCanvas3.firstFrame = true;
                setSmallFont(false);
                setBigFont(false);
                setAssets(true);
                // Centring x for the title. On a 128 px screen, a 60 px title gives 34.
                final int lx = (GameCanvas3.screenWidth - TextRenderer.measureBigText(this.helpTopics[this.subMenuIndex - 1])) / 2;
                GameCanvas3.useSelectLabel = false;
                GameCanvas3.showYesNo = false;
                GameCanvas3.softkeysVisible = true;
                GameCanvas3.showReplay = false;
                this.drawMenuFrame(g, true, true);
                setAssets(false);
                setSmallFont(false);
                setBigFont(true);
                TextRenderer.drawBigText(g, lx, 23, false, this.helpTopics[this.subMenuIndex - 1]);
                g.setColor(255, 255, 0);
                setBigFont(false);
                setSmallFont(true);
                setAssets(true);
                g.drawLine(lx, 35, lx + TextRenderer.measureBigText(this.helpTopics[this.subMenuIndex - 1]), 35);
                g.translate(0, 5);
                if (this.subMenuIndex == 1) {
                    g.translate(0, -8);
                    // Controls page. A 12 by 13 sprite is centred, and four 5 by 5 arrow tiles are
                    // placed around it, each with its label. On a 128 by 140 screen, bx is 58 and
                    // by is (140 + 28 - 10 - 13) / 2 - 16 = 56.
                    final int bx = (GameCanvas3.screenWidth - 12) / 2;
                    final int by = (GameCanvas3.screenHeight + 28 - 10 - 13) / 2 - 16;
                    g.setClip(bx + 3, by + 2, 12, 13);
                    g.drawImage(GameCanvas3.assetsImage, bx + 3 - 0, by + 2 - 55, 0);
                    // The drawWrapped flag values place the four labels: 0 is top left reading
                    // down, 2 is top right and right-aligned, 1 is bottom left stacking upward
                    // from its last word, and 3 is bottom right, right-aligned and stacking
                    // upward.
                    drawWrapped(g, 2, 39, this.controlsText[0], 0);
                    g.setClip(bx - 3 - 5, by + 6 - 3 - 5, 5, 5);
                    g.drawImage(GameCanvas3.assetsImage, bx - 3 - 5 - 34, by + 6 - 3 - 5 - 91, 0);
                    drawWrapped(g, GameCanvas3.screenWidth - 2, 39, this.controlsText[1], 2);
                    g.setClip(bx + 3 + 12 + 5, by + 6 - 3 - 5, 5, 5);
                    g.drawImage(GameCanvas3.assetsImage, bx + 3 + 12 + 5 - 34 - 15, by + 6 - 3 - 5 - 91, 0);
                    drawWrapped(g, 2, GameCanvas3.screenHeight - 20 - 32 - 5, this.controlsText[2], 1);
                    g.setClip(bx - 3 - 5, by - 6 + 3 + 5 + 13, 5, 5);
                    g.drawImage(GameCanvas3.assetsImage, bx - 3 - 5 - 34 - 5, by - 6 + 3 + 5 + 13 - 91, 0);
                    drawWrapped(g, GameCanvas3.screenWidth - 2, GameCanvas3.screenHeight - 20 - 32 - 5, this.controlsText[3], 3);
                    g.setClip(bx + 3 + 12 + 5, by + 3 + 5 + 13 - 6, 5, 5);
                    g.drawImage(GameCanvas3.assetsImage, bx + 3 + 12 + 5 - 10 - 34, by + 3 + 5 - 6 + 13 - 91, 0);
                    TextRenderer.wrapText(this.controlsText[4], this.menuLeft, this.menuRight, (byte)1, 0);
                    for (int l = 0; l < TextRenderer.lineCount; ++l) {
                        TextRenderer.drawSmallText(g, 0, GameCanvas3.screenHeight - 20 - 16 + l * 9 - 8, TextRenderer.lines[l]);
                    }
                    g.translate(0, 8);
                }
                else if (this.subMenuIndex == 2) {
                    // Characters page: two rows of five sprites, each clipped from the sheet and
                    // aligned on its bottom edge, with a label under each row. In the first row
                    // the sprite bottoms sit at y 48 (25 + textTop).
                    setBigFont(false);
                    g.translate(-4, 0);
                    int x = 10;
                    int y3 = 25 + this.textTop;
                    for (byte k = 0; k < 5; ++k) {
                        g.setClip(x, y3 - this.spriteFrames[k][3], this.spriteFrames[k][2], this.spriteFrames[k][3]);
                        // Sprite 3 of the first row is taken from a fixed 10 by 8 region of the
                        // sheet instead of from its table entry.
                        if (k == 3) {
                            g.setClip(x, y3 - 8, 10, 8);
                            g.drawImage(GameCanvas3.assetsImage, x - 96, y3 - 105 - 8, 0);
                        }
                        else {
                            g.drawImage(GameCanvas3.assetsImage, x - this.spriteFrames[k][0], y3 - this.spriteFrames[k][3] - this.spriteFrames[k][1], 0);
                        }
                        // x advances by the sprite width plus letterGap. Starting at 10, the first
                        // row places its sprites at 10, 30, 51, 69 and 89.
                        x += this.spriteFrames[k][2] + this.letterGap;
                    }
                    System.gc();
                    x = 10;
                    y3++;
                    setAssets(false);
                    setSmallFont(true);
                    TextRenderer.drawSmallText(g, 10, y3, this.helpTopics[3]);
                    // The second row's bottoms are at y3 + 19 + textTop, that is 49 + 42 = 91.
                    int y4 = y3 + (19 + this.textTop);
                    setSmallFont(false);
                    setAssets(true);
                    for (byte m = 5; m < 10; ++m) {
                        g.setClip(x, y4 - this.spriteFrames[m][3], this.spriteFrames[m][2], this.spriteFrames[m][3]);
                        g.drawImage(GameCanvas3.assetsImage, x - this.spriteFrames[m][0], y4 - this.spriteFrames[m][3] - this.spriteFrames[m][1], 0);
                        x += this.spriteFrames[m][2] + this.letterGap;
                    }
                    y4 += 3;
                    setAssets(false);
                    setSmallFont(true);
                    TextRenderer.wrapText(this.helpTopics[4], 10, GameCanvas3.screenWidth - 10, (byte)0, 0);
                    for (int i2 = 0; i2 < TextRenderer.lineCount; ++i2) {
                        // The first byte of each wrapped line is not drawn, and lines shorter than
                        // three bytes are skipped.
                        final byte[] shifted = new byte[TextRenderer.lines[i2].length - 1];
                        if (shifted.length > 1) {
                            System.arraycopy(TextRenderer.lines[i2], 1, shifted, 0, shifted.length);
                            TextRenderer.drawSmallText(g, 10, y4 + i2 * 9, shifted);
                        }
                    }
                    g.translate(4, 0);
                }
                else if (this.subMenuIndex == 3) {
                    // Help text page: wrapped text that scrolls, with arrows. textTop is 13 + 18 +
                    // 7 = 38 and each row takes lineHeight + 3 = 12 px, so a 140 px screen shows
                    // (140 - 38 - 17) / 12 = 7 rows.
                    g.translate(-4, -5);
                    final int textTop = 13 + 2 * this.lineHeight + 7;
                    TextRenderer.wrapText(this.helpText, this.menuLeft, this.menuRight, (byte)0, 0);
                    final int visible2 = (GameCanvas3.screenHeight - textTop - 12 - 5) / (this.lineHeight + 3);
                    // scrollOffset is clamped here. At or past the last full window it is pulled
                    // back and only the top arrow shows. At or below 0 it is set to 0 and only the
                    // bottom arrow shows. In between, both arrows show.
                    if (this.scrollOffset >= TextRenderer.lineCount - visible2) {
                        this.scrollOffset = TextRenderer.lineCount - visible2;
                        g.setClip(GameCanvas3.screenWidth - this.scrollbarRects[0][2], textTop + 5, this.scrollbarRects[0][2], this.scrollbarRects[0][3]);
                        g.drawImage(GameCanvas3.assetsImage, GameCanvas3.screenWidth - this.scrollbarRects[0][2] - this.scrollbarRects[0][0], textTop + 5 - this.scrollbarRects[0][1], 0);
                    }
                    else if (this.scrollOffset <= 0) {
                        this.scrollOffset = 0;
                        g.setClip(GameCanvas3.screenWidth - this.scrollbarRects[1][2], textTop + visible2 * (this.lineHeight + 3) - this.scrollbarRects[1][3] + 4, this.scrollbarRects[1][2], this.scrollbarRects[1][3]);
                        g.drawImage(GameCanvas3.assetsImage, GameCanvas3.screenWidth - this.scrollbarRects[1][2] - this.scrollbarRects[1][0], textTop + visible2 * (this.lineHeight + 3) - this.scrollbarRects[1][3] - this.scrollbarRects[1][1] + 4, 0);
                    }
                    else {
                        g.setClip(GameCanvas3.screenWidth - this.scrollbarRects[0][2], textTop + 5, this.scrollbarRects[0][2], this.scrollbarRects[0][3]);
                        g.drawImage(GameCanvas3.assetsImage, GameCanvas3.screenWidth - this.scrollbarRects[0][2] - this.scrollbarRects[0][0], textTop + 5 - this.scrollbarRects[0][1], 0);
                        g.setClip(GameCanvas3.screenWidth - this.scrollbarRects[1][2], textTop + visible2 * (this.lineHeight + 3) - this.scrollbarRects[1][3] + 4, this.scrollbarRects[1][2], this.scrollbarRects[1][3]);
                        g.drawImage(GameCanvas3.assetsImage, GameCanvas3.screenWidth - this.scrollbarRects[1][2] - this.scrollbarRects[1][0], textTop + visible2 * (this.lineHeight + 3) - this.scrollbarRects[1][3] - this.scrollbarRects[1][1] + 4, 0);
                    }
                    int row = 0;
                    // Rows draw lines from scrollOffset onward, starting at y textTop + 10 = 48.
                    for (int idx = this.scrollOffset; row < visible2; ++row, ++idx) {
                        TextRenderer.drawSmallText(g, 0, textTop + 5 + row * (this.lineHeight + 3) + 5, TextRenderer.lines[idx]);
                    }
                    g.translate(4, 5);
                }
                // Restores the full clip that the sprite and arrow drawing left narrowed.
                g.setClip(0, 0, GameCanvas3.screenWidth, GameCanvas3.screenHeight);
                this.painted = true;
                break;
            }
            // Options family. menuOffset starts at -5 to lift the list and grows by 10 each time a
            // label is split over two lines, which pushes the later entries down.
            case 5: {
                int menuOffset = -5;
                // Language list. Back is offered only when this is not the first launch.
                if (this.subScreen == 17) {
                    setAssets(true);
                    setBigFont(true);
                    this.drawMenuFrame(g, !GameCanvas3.firstLaunch, true);
                    this.drawLanguageList(g);
                    break;
                }
                setBigFont(true);
                setAssets(true);
                // Only the options list offers a right soft key label; the score and about pages
                // show Back alone.
                if (this.subScreen == 10) {
                    GameCanvas3.useSelectLabel = true;
                    GameCanvas3.showYesNo = false;
                    GameCanvas3.softkeysVisible = true;
                    GameCanvas3.showReplay = false;
                    this.drawMenuFrame(g, true, true);
                }
                else {
                    this.drawMenuFrame(g, true, false);
                }
                // The options list shows a 12 by 13 sprite from the top of the sheet under the
                // logo. The score and about pages show a heading instead, taken from
                // optionLabels[subScreen - 6], so page 8 uses entry 2 and page 9 uses entry 3.
                if (this.subScreen != 8 && this.subScreen != 9) {
                    setBigFont(true);
                    setAssets(true);
                    g.setClip((GameCanvas3.screenWidth - 12) / 2, 28, 12, 13);
                    g.drawImage(GameCanvas3.assetsImage, (GameCanvas3.screenWidth - 12) / 2 - 0, -27, 0);
                }
                else {
                    final int lx = (GameCanvas3.screenWidth - TextRenderer.measureBigText(GameCanvas3.optionLabels[this.subScreen - 6])) / 2;
                    final int y = 28 + (this.lineHeight + 1);
                    g.setColor(255, 255, 0);
                    // A heading wider than the screen is split at its first space. If the space is
                    // at the end or at index 0, or there is no space at all, the heading stays
                    // whole.
                    if (TextRenderer.measureBigText(GameCanvas3.optionLabels[this.subScreen - 6]) > GameCanvas3.screenWidth) {
                        splitAt = GameCanvas3.optionLabels[this.subScreen - 6].indexOf(32);
                    }
                    if (splitAt == GameCanvas3.optionLabels[this.subScreen - 6].length() - 1) {
                        splitAt = -1;
                    }
                    if (splitAt > 0) {
                        final String first = GameCanvas3.optionLabels[this.subScreen - 6].substring(0, splitAt);
                        final String second = GameCanvas3.optionLabels[this.subScreen - 6].substring(splitAt + 1, GameCanvas3.optionLabels[this.subScreen - 6].length());
                        final int fx = (GameCanvas3.screenWidth - TextRenderer.measureBigText(first)) / 2;
                        final int sx = (GameCanvas3.screenWidth - TextRenderer.measureBigText(second)) / 2;
                        // The split heading is drawn as two underlined lines at y 16 and 28, after
                        // a 7 px downward shift.
                        g.translate(0, 7);
                        TextRenderer.drawBigText(g, fx, 16, false, first);
                        g.drawLine(fx, 16 + this.lineHeight + 2, fx + TextRenderer.measureBigText(first), 16 + this.lineHeight + 2);
                        TextRenderer.drawBigText(g, sx, 28, false, second);
                        g.drawLine(sx, 28 + this.lineHeight + 2, sx + TextRenderer.measureBigText(second), 28 + this.lineHeight + 2);
                        menuOffset += 10;
                    }
                    else {
                        TextRenderer.drawBigText(g, lx, 28, false, GameCanvas3.optionLabels[this.subScreen - 6]);
                        g.drawLine(lx, y + 2, lx + TextRenderer.measureBigText(GameCanvas3.optionLabels[this.subScreen - 6]), y + 2);
                    }
                }
                // Options list rows: sound at 54, help at 68, high scores at 82 and language at
                // 96, each plus menuOffset. With no splits they land at 49, 63, 77 and 91. Each
                // row is highlighted when optionIndex names it.
                if (this.subScreen == 10) {
                    String str;
                    if (GameCanvas3.soundOn) {
                        str = GameCanvas3.optionLabels[4];
                    }
                    else {
                        str = GameCanvas3.optionLabels[0];
                    }
                    final int soundWidth = TextRenderer.measureBigText(GameCanvas3.soundOn ? GameCanvas3.optionLabels[4] : GameCanvas3.optionLabels[0]);
                    // The sound state is passed to SoundPlayer on every paint of this list, so a
                    // toggle takes effect when the list is redrawn after the key.
                    SoundPlayer.setEnabled(GameCanvas3.soundOn);
                    int sep2 = -1;
                    setAssets(true);
                    setBigFont(true);
                    if (TextRenderer.measureBigText(str) > GameCanvas3.screenWidth) {
                        sep2 = str.indexOf(' ');
                    }
                    if (sep2 == str.length() - 1) {
                        sep2 = -1;
                    }
                    // A split row draws its first half 10 px left of centre and its second half 10
                    // px lower.
                    if (sep2 > 0) {
                        final String first2 = str.substring(0, sep2);
                        final String second2 = str.substring(sep2 + 1, str.length());
                        TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - TextRenderer.measureSmallText(first2)) / 2 - 10, 54 + menuOffset, this.optionIndex == 1, first2);
                        TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - TextRenderer.measureSmallText(second2)) / 2, 64 + menuOffset, this.optionIndex == 1, second2);
                        menuOffset += 10;
                    }
                    else {
                        TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - soundWidth) / 2, 54 + menuOffset, this.optionIndex == 1, str);
                    }
                    String str2;
                    if (GameCanvas3.helpOn) {
                        str2 = GameCanvas3.optionLabels[5];
                    }
                    else {
                        str2 = GameCanvas3.optionLabels[1];
                    }
                    final int helpWidth = TextRenderer.measureBigText(GameCanvas3.helpOn ? GameCanvas3.optionLabels[5] : GameCanvas3.optionLabels[1]);
                    sep2 = -1;
                    if (TextRenderer.measureBigText(str2) > GameCanvas3.screenWidth) {
                        sep2 = str2.indexOf(' ');
                    }
                    if (sep2 == str2.length() - 1) {
                        sep2 = -1;
                    }
                    if (sep2 > 0) {
                        final String first3 = str2.substring(0, sep2);
                        final String second3 = str2.substring(sep2 + 1, str2.length());
                        TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - TextRenderer.measureSmallText(first3)) / 2 - 10, 68 + menuOffset, this.optionIndex == 2, first3);
                        TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - TextRenderer.measureSmallText(second3)) / 2, 78 + menuOffset, this.optionIndex == 2, second3);
                        menuOffset += 10;
                    }
                    else {
                        TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - helpWidth) / 2, 68 + menuOffset, this.optionIndex == 2, str2);
                    }
                    sep2 = -1;
                    // This loop draws only index 2, the high scores label.
                    for (int k = 2; k < 3; ++k) {
                        if (TextRenderer.measureBigText(GameCanvas3.optionLabels[k]) > GameCanvas3.screenWidth) {
                            sep2 = GameCanvas3.optionLabels[k].indexOf(' ');
                        }
                        if (sep2 == GameCanvas3.optionLabels[k].length() - 1) {
                            sep2 = -1;
                        }
                        if (sep2 > 0) {
                            final String first4 = GameCanvas3.optionLabels[k].substring(0, sep2);
                            final String second4 = GameCanvas3.optionLabels[k].substring(sep2 + 1, GameCanvas3.optionLabels[k].length());
                            TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - TextRenderer.measureBigText(first4)) / 2, 40 + (k + 1) * 14 + menuOffset, k == this.optionIndex - 1, first4);
                            TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - TextRenderer.measureBigText(second4)) / 2, 40 + (k + 2) * 14 + menuOffset - 4, k == this.optionIndex - 1, second4);
                            menuOffset += 10;
                        }
                        else {
                            TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - TextRenderer.measureBigText(GameCanvas3.optionLabels[k])) / 2, 40 + (k + 1) * 14 + menuOffset, k == this.optionIndex - 1, GameCanvas3.optionLabels[k]);
                        }
                    }
                    if (this.optionIndex == 4) {
                        TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - TextRenderer.measureBigText(GameCanvas3.optionLabels[6])) / 2, 96 + menuOffset, true, GameCanvas3.optionLabels[6]);
                    }
                    else {
                        TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - TextRenderer.measureBigText(GameCanvas3.optionLabels[6])) / 2, 96 + menuOffset, false, GameCanvas3.optionLabels[6]);
                    }
                }
                else if (this.subScreen == 8) {
                    // High score page. count is how many 11 px rows fit below y 43; on a 140 px
                    // screen that is (140 - 55) / 11 = 7, so scrolling covers offsets 0 to 3. When
                    // all ten rows fit, scrolling is switched off.
                    setBigFont(true);
                    setAssets(true);
                    setSmallFont(true);
                    int count;
                    if ((count = (GameCanvas3.screenHeight - 38 - 12 - 5) / 11) < 10) {
                        // Same clamping pattern as the help text page: top arrow only at the end,
                        // bottom arrow only at the start, both in between.
                        if (this.scrollOffset >= 10 - count) {
                            g.setClip(GameCanvas3.screenWidth - 2 - this.scrollbarRects[0][2], 43, this.scrollbarRects[0][2], this.scrollbarRects[0][3]);
                            g.drawImage(GameCanvas3.assetsImage, GameCanvas3.screenWidth - 2 - this.scrollbarRects[0][2] - this.scrollbarRects[0][0], 43 - this.scrollbarRects[0][1], 0);
                            this.scrollOffset = 10 - count;
                        }
                        else if (this.scrollOffset > 0) {
                            g.setClip(GameCanvas3.screenWidth - 2 - this.scrollbarRects[0][2], 43, this.scrollbarRects[0][2], this.scrollbarRects[0][3]);
                            g.drawImage(GameCanvas3.assetsImage, GameCanvas3.screenWidth - 2 - this.scrollbarRects[0][2] - this.scrollbarRects[0][0], 43 - this.scrollbarRects[0][1], 0);
                            g.setClip(GameCanvas3.screenWidth - 2 - this.scrollbarRects[1][2], 38 + count * 11 - this.scrollbarRects[1][3], this.scrollbarRects[1][2], this.scrollbarRects[1][3]);
                            g.drawImage(GameCanvas3.assetsImage, GameCanvas3.screenWidth - 2 - this.scrollbarRects[1][2] - this.scrollbarRects[1][0], 38 + count * 11 - this.scrollbarRects[1][3] - this.scrollbarRects[1][1], 0);
                        }
                        else {
                            g.setClip(GameCanvas3.screenWidth - 2 - this.scrollbarRects[1][2], 38 + count * 11 - this.scrollbarRects[1][3], this.scrollbarRects[1][2], this.scrollbarRects[1][3]);
                            g.drawImage(GameCanvas3.assetsImage, GameCanvas3.screenWidth - 2 - this.scrollbarRects[1][2] - this.scrollbarRects[1][0], 38 + count * 11 - this.scrollbarRects[1][3] - this.scrollbarRects[1][1], 0);
                            this.scrollOffset = 0;
                        }
                    }
                    else {
                        count = 10;
                        this.scrollOffset = 0;
                    }
                    int row = 0;
                    // Names are drawn at x 10 and scores right-aligned 10 px from the right edge,
                    // one row per table entry starting at scrollOffset.
                    for (int idx = this.scrollOffset; row < count; ++row, ++idx) {
                        TextRenderer.drawSmallText(g, 10, 43 + row * 11, GameCanvas3.scoreNames[idx]);
                        TextRenderer.drawSmallText(g, GameCanvas3.screenWidth - 10 - TextRenderer.measureSmallText(Integer.toString(GameCanvas3.scoreValues[idx])), 43 + row * 11, Integer.toString(GameCanvas3.scoreValues[idx]));
                    }
                }
                else if (this.subScreen == 9) {
                    // About page. The credits text is wrapped on every paint and scrolled with the
                    // same clamping and arrows as the other pages, with rows 11 px apart from y
                    // 43.
                    TextRenderer.wrapText(this.creditsText, this.menuLeft, this.menuRight, (byte)0, 0);
                    final int visible = (GameCanvas3.screenHeight - 38 - 12 - 5) / 11;
                    setSplash(false);
                    setBigFont(true);
                    setSmallFont(true);
                    setAssets(true);
                    if (this.scrollOffset >= TextRenderer.lineCount - visible) {
                        this.scrollOffset = TextRenderer.lineCount - visible;
                        g.setClip(GameCanvas3.screenWidth - 2 - this.scrollbarRects[0][2], 43, this.scrollbarRects[0][2], this.scrollbarRects[0][3]);
                        g.drawImage(GameCanvas3.assetsImage, GameCanvas3.screenWidth - 2 - this.scrollbarRects[0][2] - this.scrollbarRects[0][0], 43 - this.scrollbarRects[0][1], 0);
                    }
                    else if (this.scrollOffset <= 0) {
                        g.setClip(GameCanvas3.screenWidth - 2 - this.scrollbarRects[1][2], 38 + visible * (this.lineHeight + 3) - this.scrollbarRects[1][3] + 4, this.scrollbarRects[1][2], this.scrollbarRects[1][3]);
                        g.drawImage(GameCanvas3.assetsImage, GameCanvas3.screenWidth - 2 - this.scrollbarRects[1][2] - this.scrollbarRects[1][0], 38 + visible * (this.lineHeight + 3) - this.scrollbarRects[1][3] - this.scrollbarRects[1][1] + 4, 0);
                        this.scrollOffset = 0;
                    }
                    else {
                        g.setClip(GameCanvas3.screenWidth - 2 - this.scrollbarRects[0][2], 43, this.scrollbarRects[0][2], this.scrollbarRects[0][3]);
                        g.drawImage(GameCanvas3.assetsImage, GameCanvas3.screenWidth - 2 - this.scrollbarRects[0][2] - this.scrollbarRects[0][0], 43 - this.scrollbarRects[0][1], 0);
                        g.setClip(GameCanvas3.screenWidth - 2 - this.scrollbarRects[1][2], 38 + visible * (this.lineHeight + 3) - this.scrollbarRects[1][3] + 4, this.scrollbarRects[1][2], this.scrollbarRects[1][3]);
                        g.drawImage(GameCanvas3.assetsImage, GameCanvas3.screenWidth - 2 - this.scrollbarRects[1][2] - this.scrollbarRects[1][0], 38 + visible * (this.lineHeight + 3) - this.scrollbarRects[1][3] - this.scrollbarRects[1][1] + 4, 0);
                    }
                    int row = 0;
                    for (int idx = this.scrollOffset; row < visible; ++row, ++idx) {
                        TextRenderer.drawSmallText(g, 0, 43 + row * 11, TextRenderer.lines[idx]);
                    }
                }
                if (this.scoresAfterEntry) {
                    setSplash(false);
                    setBigFont(true);
                    setSmallFont(true);
                    setAssets(true);
                    g.setClip(5, GameCanvas3.screenHeight - 4 - 13, 12, 13);
                }
                this.painted = true;
                break;
            }
            // Splash screen: the presplash image centred on black, with blank soft keys. The first
            // paint starts the timer. Later paints keep coming because this screen never sets
            // painted; each one checks whether splashDuration has passed, and if so frees the
            // image and switches to the main menu.
            case 6: {
                setBigFont(false);
                setSmallFont(false);
                setExtAssets(false);
                GameCanvas3.leftLabel = " ";
                GameCanvas3.rightLabel = " ";
                this.applyLabels();
                setPresplash(true);
                g.setColor(0);
                Sprites.myfillRect(g, 0, 0, GameCanvas3.screenWidth, GameCanvas3.screenHeight);
                g.drawImage(GameCanvas3.presplashImage, (GameCanvas3.screenWidth - GameCanvas3.presplashImage.getWidth()) / 2, (GameCanvas3.screenHeight - GameCanvas3.presplashImage.getHeight()) / 2, 0);
                if (GameCanvas3.splashNotStarted) {
                    this.startTime = System.currentTimeMillis();
                    GameCanvas3.splashNotStarted = false;
                    break;
                }
                if (System.currentTimeMillis() - this.startTime > this.splashDuration) {
                    GameCanvas3.presplashImage = null;
                    setPresplash(false);
                    setBigFont(true);
                    GameCanvas3.screenId = 1;
                    // Forces the main menu to be drawn on the next pass.
                    this.painted = false;
                }
                break;
            }
            case 11: {
                setBigFont(false);
                setAssets(true);
                GameCanvas3.useSelectLabel = true;
                GameCanvas3.showYesNo = false;
                GameCanvas3.softkeysVisible = true;
                GameCanvas3.showReplay = false;
                this.drawMenuFrame(g, true, true);
                setAssets(false);
                setBigFont(true);
                setSmallFont(true);
                String fullText = "";
                for (byte j = 0; j < 3; ++j) {
                    fullText = String.valueOf(fullText) + this.helpPrompts[j] + " ";
                }
                TextRenderer.wrapText(fullText, this.menuLeft, this.menuRight, (byte)1, 0);
                for (int k = 0; k < TextRenderer.lineCount; ++k) {
                    // As on the other wrapped pages, the first byte of each wrapped line is
                    // skipped.
                    final byte[] charArray = new byte[TextRenderer.lines[k].length - 1];
                    System.arraycopy(TextRenderer.lines[k], 1, charArray, 0, charArray.length);
                    TextRenderer.drawSmallText(g, (GameCanvas3.screenWidth - TextRenderer.measureSmallText(TextRenderer.lines[k])) / 2, 33 + k * 13, charArray);
                }
                if (this.helpChoice == 1) {
                    TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - TextRenderer.measureBigText(this.helpPrompts[3])) / 2, 82, true, this.helpPrompts[3]);
                }
                else {
                    TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - TextRenderer.measureBigText(this.helpPrompts[3])) / 2, 82, false, this.helpPrompts[3]);
                }
                if (this.helpChoice == 2) {
                    TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - TextRenderer.measureBigText(this.helpPrompts[4])) / 2, 95, true, this.helpPrompts[4]);
                }
                else {
                    TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - TextRenderer.measureBigText(this.helpPrompts[4])) / 2, 95, false, this.helpPrompts[4]);
                }
                this.painted = true;
                break;
            }
            // Name entry. drawNameEntry applies OK on the right first; the Next and Back labels
            // below replace it because they are applied afterwards.
            case 12: {
                this.drawNameEntry(g, true);
                GameCanvas3.rightLabel = GameCanvas3.nextLabel;
                GameCanvas3.leftLabel = GameCanvas3.backLabel;
                this.applyLabels();
                GameCanvas3.showReplay = true;
                this.painted = true;
                break;
            }
            // Pause menu over the current game frame. The sound entry text is refreshed from
            // soundOn on every paint.
            case 13: {
                this.pauseMenu[1] = (GameCanvas3.soundOn ? GameCanvas3.optionLabels[4] : GameCanvas3.optionLabels[0]);
                GameModel.paused = true;
                if (GameCanvas3.firstFrame) {
                    qbert.game.paintFrame(g);
                    GameCanvas3.firstFrame = true;
                }
                setBigFont(true);
                // The box is as wide as the save and exit entry plus 10, and 70 px high, centred;
                // on a 128 by 140 screen its top is at 35. Rows are 13 px apart starting 4 px
                // inside the top, and each split entry pushes the rest down by 10.
                final int width = TextRenderer.measureBigText(this.pauseMenu[3]) + 10;
                final int left2 = (GameCanvas3.screenWidth - width) / 2;
                final int boxTop2 = (GameCanvas3.screenHeight - 70) / 2;
                drawBox(g, left2, boxTop2, width, 70);
                int yOffset = 0;
                for (byte k = 0; k < 4; ++k) {
                    final boolean selected = GameCanvas3.cursor == k;
                    int sep = -1;
                    final String text = this.pauseMenu[k];
                    if (TextRenderer.measureBigText(text) > GameCanvas3.screenWidth) {
                        sep = text.indexOf(' ');
                    }
                    if (sep == text.length() - 1) {
                        sep = -1;
                    }
                    if (sep > 0) {
                        final String first5 = text.substring(0, sep);
                        final String second5 = text.substring(sep + 1, text.length());
                        TextRenderer.drawBigText(g, left2 + (width - TextRenderer.measureBigText(first5)) / 2, boxTop2 + k * 13 + 4 + yOffset, selected, first5);
                        TextRenderer.drawBigText(g, left2 + (width - TextRenderer.measureBigText(second5)) / 2, boxTop2 + k * 13 + 4 + 10 + yOffset, selected, second5);
                        yOffset += 10;
                    }
                    else {
                        TextRenderer.drawBigText(g, left2 + (width - TextRenderer.measureBigText(text)) / 2, boxTop2 + k * 13 + 4 + yOffset, selected, text);
                    }
                }
                GameCanvas3.rightLabel = GameCanvas3.selectLabel;
                GameCanvas3.leftLabel = GameCanvas3.backLabel;
                GameCanvas3.showReplay = false;
                this.applyLabels();
                break;
            }
            // Two-row choice drawn by Sprites.drawReset, with cursor marking the selected row.
            case 14: {
                setBigFont(true);
                Sprites.drawReset(g, GameCanvas3.cursor);
                GameCanvas3.rightLabel = GameCanvas3.selectLabel;
                GameCanvas3.leftLabel = "";
                this.applyLabels();
                GameCanvas3.softkeysVisible = true;
                GameCanvas3.showReplay = false;
                break;
            }
            // Exit prompt. showYesNo makes drawMenuFrame set Yes and No, the labels are set again
            // here, and then the two prompt lines are drawn at mid-height.
            case 15: {
                setSmallFont(false);
                setBigFont(false);
                setSmallFont(false);
                setAssets(true);
                GameCanvas3.useSelectLabel = false;
                GameCanvas3.showYesNo = true;
                GameCanvas3.softkeysVisible = true;
                GameCanvas3.showReplay = false;
                this.drawMenuFrame(g, true, true);
                setSmallFont(false);
                setBigFont(false);
                setAssets(false);
                setSmallFont(true);
                TextRenderer.drawSmallText(g, (GameCanvas3.screenWidth - TextRenderer.measureSmallText(GameCanvas3.exitPrompt[0])) / 2, GameCanvas3.screenHeight / 2, GameCanvas3.exitPrompt[0]);
                GameCanvas3.rightLabel = GameCanvas3.yesLabel;
                GameCanvas3.leftLabel = GameCanvas3.noLabel;
                this.applyLabels();
                TextRenderer.drawSmallText(g, (GameCanvas3.screenWidth - TextRenderer.measureSmallText(GameCanvas3.exitPrompt[1])) / 2, GameCanvas3.screenHeight / 2 + 8, GameCanvas3.exitPrompt[1]);
                break;
            }
            // Prompt shown before a new game replaces a saved one. The first line is centred above
            // mid-height; the rest is wrapped between x 10 and width - 8 and centred line by line.
            case 16: {
                setSmallFont(false);
                setBigFont(false);
                setSmallFont(false);
                setAssets(true);
                GameCanvas3.useSelectLabel = true;
                GameCanvas3.showYesNo = false;
                GameCanvas3.softkeysVisible = true;
                GameCanvas3.showReplay = false;
                this.drawMenuFrame(g, true, true);
                setSmallFont(false);
                setBigFont(false);
                setAssets(false);
                setSmallFont(true);
                TextRenderer.drawSmallText(g, (GameCanvas3.screenWidth - TextRenderer.measureSmallText(GameCanvas3.lostPrompt[0])) / 2, GameCanvas3.screenHeight / 2 - 8, GameCanvas3.lostPrompt[0]);
                TextRenderer.wrapText(String.valueOf(GameCanvas3.lostPrompt[1]) + " " + GameCanvas3.lostPrompt[2], 10, GameCanvas3.screenWidth - 8, (byte)1, 0);
                for (int k = 0; k < TextRenderer.lineCount; ++k) {
                    final byte[] charArray = new byte[TextRenderer.lines[k].length - 1];
                    System.arraycopy(TextRenderer.lines[k], 1, charArray, 0, charArray.length);
                    TextRenderer.drawSmallText(g, (GameCanvas3.screenWidth - TextRenderer.measureSmallText(charArray)) / 2, GameCanvas3.screenHeight / 2 + k * 9, charArray);
                }
                break;
            }
            default:
                break;
        }
        g.setClip(0, 0, GameCanvas3.screenWidth, GameCanvas3.screenHeight);
        // Restores the more games screen id after the exit prompt has been drawn for it.
        if (qbert.moreGamesMode == 1 && GameCanvas3.returnScreen >= 0) {
            GameCanvas3.screenId = GameCanvas3.returnScreen;
        }
    }

    // translates a raw key code into the menu action codes 30..43
    private void setPendingKey(final int keyCode) {
        // In game mode 3 every key is ignored and lastKey is left unchanged.
        if (GameModel.m_gameMode == 3) {
            return;
        }
        GameCanvas3.lastKey = keyCode;
        int ga = 0;
        // The two soft key codes are matched directly. Other codes are also passed through
        // ResourceHelper.translateKey to get a game action; if that call fails, ga stays 0.
        if (keyCode != -6 && keyCode != -7) {
            try {
                ga = ResourceHelper.translateKey(this, keyCode);
            }
            catch (Exception ex) {}
        }
        // Soft keys -6 and -7 become actions 36 and 35. keyPressed has already swapped them
        // through mapKey, so a raw -6 ends up as 35.
        if (keyCode == -6) {
            this.pendingKey = 36;
        }
        else if (keyCode == -7) {
            this.pendingKey = 35;
        }
        else if (keyCode == KEY_NUM1) {
            // Keys 1, 3, 7 and 9 are tested before the game actions, so they always give 40 to 43
            // and never a direction.
            this.pendingKey = 40;
        }
        else if (keyCode == KEY_NUM3) {
            this.pendingKey = 41;
        }
        else if (keyCode == KEY_NUM7) {
            this.pendingKey = 42;
        }
        else if (keyCode == KEY_NUM9) {
            this.pendingKey = 43;
        }
        else if (ga == UP || keyCode == KEY_NUM2) {
            // Keypad 2, 8, 4 and 6 give the same actions as up, down, left and right. lastKey
            // keeps the raw code, so name entry can still tell them apart.
            this.pendingKey = 30;
        }
        else if (ga == DOWN || keyCode == KEY_NUM8) {
            this.pendingKey = 31;
        }
        else if (ga == LEFT || keyCode == KEY_NUM4) {
            this.pendingKey = 32;
        }
        else if (ga == RIGHT || keyCode == KEY_NUM6) {
            this.pendingKey = 33;
        }
        else {
            // Fire or keypad 5 gives 34. Any other code leaves pendingKey as it was.
            if (ga != FIRE) {
                if (keyCode != KEY_NUM5) {
                    return;
                }
            }
            this.pendingKey = 34;
        }
    }

    /**
     * Loads the soft key image. If loading fails, softsImage keeps its previous value.
     */
    public final void loadSoftkeys() {
        try {
            this.softsImage = Image.createImage("/softs.png");
        }
        catch (Exception ex) {}
    }

    /**
     * On enable, loads the presplash image unless it is already held; on disable, drops it and
     * requests a collection. The helpers below follow the same pattern for their own images, so
     * repeated calls cost nothing once the state matches. A failed load is swallowed and leaves
     * the field null.
     */
    private static void setPresplash(final boolean enable) {
        if (enable) {
            if (GameCanvas3.presplashImage == null) {
                try {
                    GameCanvas3.presplashImage = Image.createImage("/presplash.png");
                }
                catch (Exception ex) {}
            }
        }
        else if (GameCanvas3.presplashImage != null) {
            GameCanvas3.presplashImage = null;
            System.gc();
        }
    }

    public static void setSplash(final boolean enable) {
        if (enable) {
            if (GameCanvas3.splashImage == null) {
                try {
                    GameCanvas3.splashImage = Image.createImage("/splash.png");
                }
                catch (Exception ex) {}
            }
        }
        else if (GameCanvas3.splashImage != null) {
            GameCanvas3.splashImage = null;
            System.gc();
        }
    }

    public static void setExtAssets(final boolean enable) {
        if (enable) {
            if (GameCanvas3.extAssetsImage == null) {
                try {
                    GameCanvas3.extAssetsImage = Image.createImage("/assets_ext.png");
                }
                catch (Exception ex) {}
            }
        }
        else if (GameCanvas3.extAssetsImage != null) {
            GameCanvas3.extAssetsImage = null;
            System.gc();
        }
    }

    private static void setAssets(final boolean enable) {
        if (enable) {
            if (GameCanvas3.assetsImage == null) {
                try {
                    GameCanvas3.assetsImage = Image.createImage("/assets.png");
                }
                catch (Exception ex) {}
            }
        }
        else if (GameCanvas3.assetsImage != null) {
            GameCanvas3.assetsImage = null;
            System.gc();
        }
    }

    private static void setSmallFont(final boolean enable) {
        if (enable) {
            if (TextRenderer.smallFont == null) {
                try {
                    TextRenderer.smallFont = Image.createImage("/font_small.png");
                }
                catch (Exception ex) {}
            }
        }
        else if (TextRenderer.smallFont != null) {
            TextRenderer.smallFont = null;
            System.gc();
        }
    }

    /**
     * Same pattern for the big font, with a collection requested before loading.
     */
    public static void setBigFont(final boolean enable) {
        if (enable) {
            if (TextRenderer.bigFont == null) {
                try {
                    System.gc();
                    TextRenderer.bigFont = Image.createImage("/font_big.png");
                    return;
                }
                catch (Exception ex) {
                    return;
                }
            }
            return;
        }
        if (TextRenderer.bigFont != null) {
            TextRenderer.bigFont = null;
            System.gc();
        }
    }

    /**
     * Applies one action code to the current menu screen, changing screenId, runMode, cursors and
     * option flags. Screens and codes without a case do nothing. Every call ends by clearing
     * painted so the screen is redrawn.
     */
    private void handleKey(final byte key) {
        switch (GameCanvas3.screenId) {
            case 1:
                // Help opened from the main menu returns to it. The PLAY path sets this back to
                // true where it goes through help.
                this.helpFromGame = false;
                switch (key) {
                    // Up wraps from the top entry to EXIT (6); the top is RESUME (1) while inGame
                    // and PLAY (2) otherwise. Down wraps the other way.
                    case 30:
                        if (GameCanvas3.inGame) {
                            if (this.menuSelection == 1) {
                                this.menuSelection = 6;
                                break;
                            }
                            --this.menuSelection;
                            break;
                        }
                        if (this.menuSelection == 2) {
                            this.menuSelection = 6;
                            break;
                        }
                        --this.menuSelection;
                        break;
                    case 31:
                        if (this.menuSelection == 6) {
                            if (GameCanvas3.inGame) {
                                this.menuSelection = 1;
                                break;
                            }
                            this.menuSelection = 2;
                            break;
                        }
                        ++this.menuSelection;
                        break;
                    case 34:
                    case 36: {
                        // Select on RESUME goes straight back to play.
                        if (this.menuSelection == 1) {
                            GameCanvas3.gameStarted = true;
                            GameCanvas3.runMode = 50;
                            break;
                        }
                        byte next;
                        // PLAY. On the first run, the help pages always come first and lead to the
                        // help prompt. Otherwise, with no saved game, help comes first only when
                        // helpOn is set. With a saved game, the lost-save prompt (16) asks first.
                        if (this.menuSelection == 2) {
                            if (GameCanvas3.firstRun) {
                                GameCanvas3.screenId = 4;
                                this.helpFromGame = true;
                                break;
                            }
                            if (!GameCanvas3.inGame) {
                                if (GameCanvas3.helpOn) {
                                    GameCanvas3.helpStartsGame = true;
                                    GameCanvas3.screenId = 4;
                                    this.helpFromGame = true;
                                    break;
                                }
                                qbert.game.newGame = true;
                                GameCanvas3.gameStarted = false;
                                GameCanvas3.runMode = 50;
                                break;
                            }
                            next = 16;
                        }
                        else if (this.menuSelection == 3) {
                            // OPTIONS opens screen 5 with its first row highlighted.
                            this.optionIndex = 1;
                            next = 5;
                        }
                        else {
                            // ABOUT opens screen 5 directly on the credits page 9.
                            if (this.menuSelection == 4) {
                                GameCanvas3.screenId = 5;
                                this.subScreen = 9;
                                break;
                            }
                            if (this.menuSelection == 5) {
                                next = 4;
                            }
                            else {
                                if (this.menuSelection != 6) {
                                    break;
                                }
                                next = 15;
                            }
                        }
                        GameCanvas3.screenId = next;
                        break;
                    }
                    default:
                        break;
                }
                break;
            // Help pages. Up and down scroll only on page 3. Select moves to the next page, and on
            // page 3 leaves help. Back moves to the previous page, and on page 1 leaves help.
            case 4:
                switch (key) {
                    case 30:
                        if (this.subMenuIndex == 3) {
                            this.scrollOffset = this.scrollOffset - 1;
                        }
                        break;
                    case 31:
                        if (this.subMenuIndex == 3) {
                            this.scrollOffset = this.scrollOffset + 1;
                        }
                        break;
                    case 34:
                    case 36:
                        this.scrollOffset = 0;
                        if (this.subMenuIndex == 3) {
                            // Leaving after the last page from the play flow: the first run goes
                            // to the help prompt; otherwise helpStartsGame decides between the
                            // pause menu and a new game.
                            if (this.helpFromGame) {
                                this.subMenuIndex = 1;
                                if (GameCanvas3.firstRun) {
                                    GameCanvas3.screenId = 11;
                                    break;
                                }
                                if (!GameCanvas3.helpStartsGame) {
                                    GameCanvas3.runMode = 51;
                                    GameCanvas3.screenId = 13;
                                    GameModel.paused = true;
                                    GameCanvas3.cursor = 0;
                                    break;
                                }
                                this.subMenuIndex = 1;
                                GameCanvas3.runMode = 50;
                                GameCanvas3.firstRun = false;
                                qbert.game.newGame = true;
                                GameCanvas3.gameStarted = false;
                                break;
                            }
                            // Help opened from the main menu returns to it, with RESUME or PLAY
                            // highlighted.
                            this.subMenuIndex = 1;
                            if (GameCanvas3.inGame) {
                                this.menuSelection = 1;
                            }
                            else {
                                this.menuSelection = 2;
                            }
                            GameCanvas3.screenId = 1;
                            break;
                        }
                        ++this.subMenuIndex;
                        break;
                    case 35:
                        this.scrollOffset = 0;
                        if (this.subMenuIndex == 1) {
                            // Backing out of page 1 from the play flow: the first run returns to
                            // the main menu. Otherwise it goes to the pause menu, or to the main
                            // menu with helpStartsGame and helpFromGame cleared and firstRun
                            // ended.
                            if (this.helpFromGame) {
                                if (GameCanvas3.firstRun) {
                                    GameCanvas3.screenId = 1;
                                    break;
                                }
                                if (!GameCanvas3.helpStartsGame) {
                                    GameCanvas3.runMode = 51;
                                    GameCanvas3.screenId = 13;
                                    GameModel.paused = true;
                                    GameCanvas3.cursor = 0;
                                    break;
                                }
                                this.subMenuIndex = 1;
                                GameCanvas3.runMode = 51;
                                GameCanvas3.helpStartsGame = false;
                                this.helpFromGame = false;
                                GameCanvas3.screenId = 1;
                                GameCanvas3.firstRun = false;
                                break;
                            }
                            if (GameCanvas3.inGame) {
                                this.menuSelection = 1;
                            }
                            else {
                                this.menuSelection = 2;
                            }
                            GameCanvas3.screenId = 1;
                            break;
                        }
                        --this.subMenuIndex;
                        break;
                    default:
                        break;
                }
                break;
            // Options family. Up and down scroll on pages 8 and 9 and wrap through the language
            // list; with three languages, down from 3 gives 1. Elsewhere they wrap through the
            // four option rows.
            case 5:
                switch (key) {
                    case 30:
                        if (this.subScreen != 9 && this.subScreen != 8) {
                            if (this.subScreen == 17) {
                                if (this.optionIndex == 1) {
                                    this.optionIndex = (byte)GameCanvas3.languageNames.length;
                                    break;
                                }
                                --this.optionIndex;
                                break;
                            }
                            if (this.optionIndex == 1) {
                                this.optionIndex = 4;
                                break;
                            }
                            --this.optionIndex;
                            break;
                        }
                        --this.scrollOffset;
                        break;
                    case 31:
                        if (this.subScreen != 9 && this.subScreen != 8) {
                            if (this.subScreen == 17) {
                                if (this.optionIndex == GameCanvas3.languageNames.length) {
                                    this.optionIndex = 1;
                                    break;
                                }
                                ++this.optionIndex;
                                break;
                            }
                            if (this.optionIndex == 4) {
                                this.optionIndex = 1;
                                break;
                            }
                            ++this.optionIndex;
                            break;
                        }
                        ++this.scrollOffset;
                        break;
                    // Left and right toggle sound or help when those rows are selected, and do
                    // nothing elsewhere.
                    case 32:
                    case 33:
                        if (this.subScreen == 10 && this.optionIndex == 1) {
                            GameCanvas3.soundOn = !GameCanvas3.soundOn;
                        }
                        if (this.subScreen == 10 && this.optionIndex == 2) {
                            if (GameCanvas3.helpOn) {
                                GameCanvas3.helpOn = false;
                            }
                            else {
                                GameCanvas3.helpOn = true;
                            }
                        }
                        break;
                    case 34:
                    case 36:
                        // Choosing a language applies its strings and labels. On first launch it
                        // continues to the splash screen; otherwise it goes back to the options
                        // list.
                        if (this.subScreen == 17) {
                            GameCanvas3.langIndex = (byte)(this.optionIndex - 1);
                            this.loadStrings();
                            setLanguage(GameCanvas3.langIndex);
                            if (!GameCanvas3.firstLaunch) {
                                this.subScreen = 10;
                                this.optionIndex = 1;
                                break;
                            }
                            GameCanvas3.runMode = 51;
                            GameCanvas3.screenId = 6;
                            this.subScreen = 10;
                            this.optionIndex = 1;
                            GameCanvas3.firstLaunch = false;
                            break;
                        }
                        if (this.subScreen == 10 && this.optionIndex == 1) {
                            if (GameCanvas3.soundOn) {
                                GameCanvas3.soundOn = false;
                                break;
                            }
                            GameCanvas3.soundOn = true;
                            break;
                        }
                        if (this.subScreen == 10 && this.optionIndex == 2) {
                            if (GameCanvas3.helpOn) {
                                GameCanvas3.helpOn = false;
                                break;
                            }
                            GameCanvas3.helpOn = true;
                            break;
                        }
                        // High scores row. After name entry, select leaves the list for the main
                        // menu and starts a new game in play mode; otherwise it opens the list at
                        // the top.
                        if (this.optionIndex == 3) {
                            if (this.scoresAfterEntry) {
                                this.subScreen = 10;
                                this.optionIndex = 1;
                                this.scoresAfterEntry = false;
                                GameCanvas3.screenId = 1;
                                this.menuSelection = 2;
                                GameCanvas3.inGame = false;
                                GameCanvas3.runMode = 50;
                                qbert.game.newGame = true;
                                break;
                            }
                            if (this.subScreen != 8) {
                                this.subScreen = 8;
                                this.scrollOffset = 0;
                            }
                        }
                        // The language row opens the list with the current language highlighted,
                        // so langIndex 2 highlights row 3.
                        if (this.optionIndex == 4) {
                            this.subScreen = 17;
                            this.optionIndex = (byte)(GameCanvas3.langIndex + 1);
                            setLanguage(GameCanvas3.langIndex);
                        }
                        break;
                    // Back. The language list returns to options, except on first launch, where it
                    // stays. The options list returns to the main menu. The score and about pages
                    // return to the options list, except that the about page and the score list
                    // shown after name entry go on to the main menu.
                    case 35:
                        if (this.subScreen == 17) {
                            if (!GameCanvas3.firstLaunch) {
                                this.subScreen = 10;
                                this.optionIndex = 1;
                            }
                            break;
                        }
                        if (this.subScreen != 9 && this.subScreen != 8) {
                            if (GameCanvas3.inGame) {
                                this.menuSelection = 1;
                            }
                            else {
                                this.menuSelection = 2;
                            }
                            GameCanvas3.screenId = 1;
                            break;
                        }
                        if (this.subScreen == 9) {
                            GameCanvas3.screenId = 1;
                        }
                        if (this.subScreen == 8) {
                            if (this.scoresAfterEntry) {
                                this.subScreen = 10;
                                this.scoresAfterEntry = false;
                                GameCanvas3.screenId = 1;
                                this.menuSelection = 2;
                                GameCanvas3.inGame = false;
                            }
                            else {
                                this.subScreen = 10;
                            }
                        }
                        else {
                            this.subScreen = 10;
                        }
                        this.optionIndex = 1;
                        break;
                    default:
                        break;
                }
                break;
            // Help prompt. Up and down switch between yes and no. Select stores the answer in
            // helpOn and starts play. Back returns to the last help page.
            case 11:
                switch (key) {
                    case 30:
                        if (this.helpChoice == 1) {
                            this.helpChoice = 2;
                            break;
                        }
                        this.helpChoice = (byte)(this.helpChoice - 1);
                        break;
                    case 31:
                        if (this.helpChoice == 2) {
                            this.helpChoice = 1;
                            break;
                        }
                        this.helpChoice = (byte)(this.helpChoice + 1);
                        break;
                    case 34:
                    case 36:
                        if (this.helpChoice == 1) {
                            GameCanvas3.helpOn = true;
                        }
                        if (this.helpChoice == 2) {
                            GameCanvas3.helpOn = false;
                        }
                        this.subMenuIndex = 1;
                        GameCanvas3.runMode = 50;
                        GameCanvas3.firstRun = false;
                        break;
                    case 35:
                        GameCanvas3.screenId = 4;
                        this.subMenuIndex = 3;
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                // initials entry: keypad digits cycle through their letters, directions move the cursor
                switch (key) {
                    case 30:
                        // A different action from the previous tap restarts the letter cycle.
                        if (this.lastTapKey != key) {
                            this.lastTapKey = key;
                            this.charIndex = 0;
                        }
                        // Up from keypad 2 cycles A, B, C in the current slot; from a real up key
                        // it moves to the next slot, wrapping from 2 to 0. Down (keypad 8: T, U,
                        // V), left (4: G, H, I) and right (6: M, N, O) follow the same pattern,
                        // with down and left moving to the previous slot.
                        if (GameCanvas3.lastKey != KEY_NUM2) {
                            this.charIndex = 0;
                            if (GameCanvas3.letterIndex == 2) {
                                GameCanvas3.letterIndex = 0;
                                break;
                            }
                            ++GameCanvas3.letterIndex;
                            break;
                        }
                        this.initials[GameCanvas3.letterIndex] = GameCanvas3.keyLetters[2][this.charIndex];
                        if (this.charIndex == GameCanvas3.keyLetters[2].length - 1) {
                            this.charIndex = 0;
                            break;
                        }
                        ++this.charIndex;
                        break;
                    case 31:
                        if (this.lastTapKey != key) {
                            this.lastTapKey = key;
                            this.charIndex = 0;
                        }
                        if (GameCanvas3.lastKey != KEY_NUM8) {
                            this.charIndex = 0;
                            if (GameCanvas3.letterIndex == 0) {
                                GameCanvas3.letterIndex = 2;
                                break;
                            }
                            --GameCanvas3.letterIndex;
                            break;
                        }
                        this.initials[GameCanvas3.letterIndex] = GameCanvas3.keyLetters[8][this.charIndex];
                        if (this.charIndex == GameCanvas3.keyLetters[8].length - 1) {
                            this.charIndex = 0;
                            break;
                        }
                        ++this.charIndex;
                        break;
                    case 32:
                        if (this.lastTapKey != key) {
                            this.lastTapKey = key;
                            this.charIndex = 0;
                        }
                        if (GameCanvas3.lastKey != KEY_NUM4) {
                            this.charIndex = 0;
                            if (GameCanvas3.letterIndex == 0) {
                                GameCanvas3.letterIndex = 2;
                                break;
                            }
                            --GameCanvas3.letterIndex;
                            break;
                        }
                        this.initials[GameCanvas3.letterIndex] = GameCanvas3.keyLetters[4][this.charIndex];
                        if (this.charIndex == GameCanvas3.keyLetters[4].length - 1) {
                            this.charIndex = 0;
                            break;
                        }
                        ++this.charIndex;
                        break;
                    case 33:
                        if (this.lastTapKey != key) {
                            this.lastTapKey = key;
                            this.charIndex = 0;
                        }
                        if (GameCanvas3.lastKey != KEY_NUM6) {
                            this.charIndex = 0;
                            if (GameCanvas3.letterIndex == 2) {
                                GameCanvas3.letterIndex = 0;
                                break;
                            }
                            ++GameCanvas3.letterIndex;
                            break;
                        }
                        this.initials[GameCanvas3.letterIndex] = GameCanvas3.keyLetters[6][this.charIndex];
                        if (this.charIndex == GameCanvas3.keyLetters[6].length - 1) {
                            this.charIndex = 0;
                            break;
                        }
                        ++this.charIndex;
                        break;
                    // Fire writes J, K, L only when it came from keypad 5. A dedicated fire key
                    // changes nothing here.
                    case 34:
                        if (this.lastTapKey != key) {
                            this.lastTapKey = key;
                            this.charIndex = 0;
                        }
                        if (GameCanvas3.lastKey == KEY_NUM5) {
                            this.initials[GameCanvas3.letterIndex] = GameCanvas3.keyLetters[5][this.charIndex];
                            if (this.charIndex == GameCanvas3.keyLetters[5].length - 1) {
                                this.charIndex = 0;
                            }
                            else {
                                ++this.charIndex;
                            }
                        }
                        break;
                    // Confirms the initials. They are joined into slot 9 with the current score,
                    // the table is re-sorted from highest to lowest by swapping, then play
                    // restarts with a new game and the table is saved. Example: scoring 1300
                    // against the default table moves that entry to index 3 and drops the old
                    // lowest value 0. An equal score stays below the existing entry, because only
                    // a strictly larger value swaps.
                    case 35:
                        GameCanvas3.scoreNames[9] = this.initials[0];
                        for (int i = 1; i < this.initials.length; ++i) {
                            GameCanvas3.scoreNames[9] = new StringBuffer().append(GameCanvas3.scoreNames[9]).append(this.initials[i]).toString();
                        }
                        GameCanvas3.scoreValues[9] = GameCanvas3.score;
                        for (int i = 0; i < 10; ++i) {
                            for (int j = i + 1; j < 10; ++j) {
                                if (GameCanvas3.scoreValues[i] < GameCanvas3.scoreValues[j]) {
                                    final int value = GameCanvas3.scoreValues[i];
                                    final String name = GameCanvas3.scoreNames[i];
                                    GameCanvas3.scoreValues[i] = GameCanvas3.scoreValues[j];
                                    GameCanvas3.scoreNames[i] = GameCanvas3.scoreNames[j];
                                    GameCanvas3.scoreNames[j] = name;
                                    GameCanvas3.scoreValues[j] = value;
                                }
                            }
                        }
                        GameCanvas3.runMode = 50;
                        qbert.game.newGame = true;
                        this.app.saveScores();
                        break;
                    // Same insertion as action 35, but then the score list is shown with
                    // scoresAfterEntry set, so leaving it goes on to the main menu or a new game.
                    case 36:
                        GameCanvas3.scoreNames[9] = this.initials[0];
                        for (int i = 1; i < this.initials.length; ++i) {
                            GameCanvas3.scoreNames[9] = new StringBuffer().append(GameCanvas3.scoreNames[9]).append(this.initials[i]).toString();
                        }
                        GameCanvas3.scoreValues[9] = GameCanvas3.score;
                        for (int i = 0; i < 10; ++i) {
                            for (int j = i + 1; j < 10; ++j) {
                                if (GameCanvas3.scoreValues[i] < GameCanvas3.scoreValues[j]) {
                                    final int value = GameCanvas3.scoreValues[i];
                                    final String name = GameCanvas3.scoreNames[i];
                                    GameCanvas3.scoreValues[i] = GameCanvas3.scoreValues[j];
                                    GameCanvas3.scoreNames[i] = GameCanvas3.scoreNames[j];
                                    GameCanvas3.scoreNames[j] = name;
                                    GameCanvas3.scoreValues[j] = value;
                                }
                            }
                        }
                        this.app.saveScores();
                        this.scoresAfterEntry = true;
                        this.subScreen = 8;
                        this.optionIndex = 3;
                        GameCanvas3.screenId = 5;
                        break;
                    // Actions 41 to 43 come only from keypad 3, 7 and 9, so they cycle D to F, P
                    // to S and W to Z without checking lastKey.
                    case 41:
                        if (this.lastTapKey != key) {
                            this.lastTapKey = key;
                            this.charIndex = 0;
                        }
                        this.initials[GameCanvas3.letterIndex] = GameCanvas3.keyLetters[3][this.charIndex];
                        if (this.charIndex == GameCanvas3.keyLetters[3].length - 1) {
                            this.charIndex = 0;
                            break;
                        }
                        ++this.charIndex;
                        break;
                    case 42:
                        if (this.lastTapKey != key) {
                            this.lastTapKey = key;
                            this.charIndex = 0;
                        }
                        this.initials[GameCanvas3.letterIndex] = GameCanvas3.keyLetters[7][this.charIndex];
                        if (this.charIndex == GameCanvas3.keyLetters[7].length - 1) {
                            this.charIndex = 0;
                            break;
                        }
                        ++this.charIndex;
                        break;
                    case 43:
                        if (this.lastTapKey != key) {
                            this.lastTapKey = key;
                            this.charIndex = 0;
                        }
                        this.initials[GameCanvas3.letterIndex] = GameCanvas3.keyLetters[9][this.charIndex];
                        if (this.charIndex == GameCanvas3.keyLetters[9].length - 1) {
                            this.charIndex = 0;
                            break;
                        }
                        ++this.charIndex;
                        break;
                    default:
                        break;
                }
                break;
            // Pause menu. Up and down wrap over rows 0 to 3. Select resumes play, toggles sound at
            // once, opens help from the game, or saves and returns to the main menu with RESUME
            // highlighted. Back unpauses and resumes.
            case 13:
                switch (key) {
                    case 30:
                        if (GameCanvas3.cursor == 0) {
                            GameCanvas3.cursor = 3;
                            break;
                        }
                        --GameCanvas3.cursor;
                        break;
                    case 31:
                        if (GameCanvas3.cursor == 3) {
                            GameCanvas3.cursor = 0;
                            break;
                        }
                        ++GameCanvas3.cursor;
                        break;
                    case 34:
                    case 36:
                        if (GameCanvas3.cursor == 0) {
                            GameCanvas3.runMode = 50;
                        }
                        if (GameCanvas3.cursor == 1) {
                            GameCanvas3.soundOn = !GameCanvas3.soundOn;
                            SoundPlayer.setEnabled(GameCanvas3.soundOn);
                        }
                        if (GameCanvas3.cursor == 2) {
                            GameCanvas3.screenId = 4;
                            this.helpFromGame = true;
                            GameCanvas3.runMode = 51;
                        }
                        if (GameCanvas3.cursor == 3) {
                            GameCanvas3.runMode = 51;
                            qbert.saveGame();
                            GameCanvas3.screenId = 1;
                            GameCanvas3.inGame = true;
                            this.menuSelection = 1;
                        }
                        break;
                    case 35:
                        GameModel.paused = false;
                        GameCanvas3.runMode = 50;
                        break;
                    default:
                        break;
                }
                break;
            // Choice screen 14. Row 0 starts a new game and row 1 goes to the main menu; both drop
            // the saved game and highlight PLAY.
            case 14:
                switch (key) {
                    case 30:
                        if (GameCanvas3.cursor == 0) {
                            GameCanvas3.cursor = 1;
                            break;
                        }
                        --GameCanvas3.cursor;
                        break;
                    case 31:
                        if (GameCanvas3.cursor == 1) {
                            GameCanvas3.cursor = 0;
                            break;
                        }
                        ++GameCanvas3.cursor;
                        break;
                    case 34:
                    case 36:
                        if (GameCanvas3.cursor == 0) {
                            qbert.game.newGame = true;
                            GameCanvas3.runMode = 50;
                        }
                        if (GameCanvas3.cursor == 1) {
                            GameCanvas3.screenId = 1;
                        }
                        GameCanvas3.inGame = false;
                        this.menuSelection = 2;
                        break;
                    default:
                        break;
                }
                break;
            // Exit prompt. Action 35 returns to the main menu and 36 closes the app; no other key
            // does anything.
            case 15:
                switch (key) {
                    case 35:
                        GameCanvas3.screenId = 1;
                        break;
                    case 36:
                        this.destroy();
                        break;
                    default:
                        break;
                }
                break;
            // Lost-save prompt. Action 35 keeps the saved game and returns to the menu. Action 36
            // starts a new game, going through help first when helpOn is set.
            case 16:
                switch (key) {
                    case 35:
                        GameCanvas3.screenId = 1;
                        break;
                    case 36:
                        if (GameCanvas3.helpOn) {
                            GameCanvas3.helpStartsGame = true;
                            GameCanvas3.screenId = 4;
                            this.helpFromGame = true;
                            break;
                        }
                        qbert.game.newGame = true;
                        GameCanvas3.gameStarted = false;
                        GameCanvas3.runMode = 50;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        this.painted = false;
    }

    /**
     * Asks the app to destroy itself; any exception is swallowed.
     */
    private void destroy() {
        try {
            this.app.destroyApp(false);
        }
        catch (Exception ex) {}
    }

    /**
     * Draws the name entry screen: a framed full-screen box, the logo, the score, three initial
     * slots, and the instructions built from dialogText and the soft key labels. Images are
     * released and loaded between steps so that only the one needed for the next drawing is held.
     */
    private void drawNameEntry(final Graphics g, final boolean showKey) {
        // drawRect covers one pixel more than its width and height, so passing width - 1 and
        // height - 1 keeps the frame on screen.
        drawBox(g, 0, 0, GameCanvas3.screenWidth - 1, GameCanvas3.screenHeight - 1);
        setSplash(false);
        setBigFont(false);
        setSmallFont(false);
        setAssets(true);
        g.setClip((GameCanvas3.screenWidth - this.logoWidth) / 2, 5, this.logoWidth, this.logoHeight);
        g.drawImage(GameCanvas3.assetsImage, (GameCanvas3.screenWidth - this.logoWidth) / 2, 5, 0);
        // Everything below is shifted up 10 px, so the score drawn at y 31 appears at 21.
        g.translate(0, -10);
        setSplash(false);
        setBigFont(false);
        setAssets(false);
        setSmallFont(true);
        TextRenderer.drawSmallText(g, (GameCanvas3.screenWidth - TextRenderer.measureSmallText(Integer.toString(GameCanvas3.score))) / 2, 31, Integer.toString(GameCanvas3.score));
        g.setClip(0, 0, GameCanvas3.screenWidth, GameCanvas3.screenHeight);
        setSplash(false);
        setAssets(false);
        setSmallFont(false);
        setBigFont(true);
        for (byte i = 0; i < 3; ++i) {
            // Slots are 7 px wide with a 17 px pitch, centred as a 51 px group. On a 128 px screen
            // they start at x 38, 55 and 72, with underlines at y 55. The slot at letterIndex is
            // highlighted.
            final int boxSize = this.letterBoxSize + 2;
            if (i == GameCanvas3.letterIndex) {
                TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - 3 * (boxSize + 10)) / 2 + i * (boxSize + 10), 43, true, this.initials[i]);
            }
            else {
                TextRenderer.drawBigText(g, (GameCanvas3.screenWidth - 3 * (boxSize + 10)) / 2 + i * (boxSize + 10), 43, false, this.initials[i]);
            }
            g.drawLine((GameCanvas3.screenWidth - 3 * (boxSize + 10)) / 2 + i * (boxSize + 10), 55, (GameCanvas3.screenWidth - 3 * (boxSize + 10)) / 2 + i * (boxSize + 10) + boxSize, 55);
        }
        int rulesY = 59;
        setSplash(false);
        setAssets(false);
        setBigFont(false);
        setSmallFont(true);
        int x;
        // Normally the continue instruction and the next label share one line. With long labels,
        // the label goes on a line of its own at y 66 and the following lines move down 7 px.
        if (!GameCanvas3.longLabels) {
            x = (GameCanvas3.screenWidth - (TextRenderer.measureSmallText(GameCanvas3.nextLabel + this.dialogText[0][0]) + 3)) / 2;
            TextRenderer.drawSmallText(g, x, 59, String.valueOf(this.dialogText[0][0]) + " " + GameCanvas3.nextLabel);
        }
        else {
            TextRenderer.drawSmallText(g, (GameCanvas3.screenWidth - TextRenderer.measureSmallText(this.dialogText[0][0])) / 2, 59, this.dialogText[0][0]);
            x = (GameCanvas3.screenWidth - TextRenderer.measureSmallText(GameCanvas3.nextLabel)) / 2;
            rulesY = 66;
            TextRenderer.drawSmallText(g, x, 66, GameCanvas3.nextLabel);
        }
        g.setClip(x + TextRenderer.measureSmallText(this.dialogText[0][0]), rulesY - 2, 12, 12);
        final int continueY = rulesY + 8 + 3;
        TextRenderer.drawSmallText(g, (GameCanvas3.screenWidth - (TextRenderer.measureSmallText(String.valueOf(this.dialogText[0][1]) + this.dialogText[0][2]) + 3)) / 2, continueY, String.valueOf(this.dialogText[0][1]) + " " + this.dialogText[0][2]);
        rulesY += 22;
        final int yesNoX = (GameCanvas3.screenWidth - (12 + TextRenderer.measureSmallText(String.valueOf(this.dialogText[1][0]) + this.dialogText[1][1]))) / 2;
        TextRenderer.drawSmallText(g, (GameCanvas3.screenWidth - TextRenderer.measureSmallText(String.valueOf(this.dialogText[1][0]) + GameCanvas3.backLabel)) / 2, rulesY, String.valueOf(this.dialogText[1][0]) + " " + GameCanvas3.backLabel);
        TextRenderer.drawSmallText(g, (GameCanvas3.screenWidth - TextRenderer.measureSmallText(this.dialogText[1][1])) / 2, rulesY + 9, this.dialogText[1][1]);
        // helpY ends up 18 px below rulesY, which is 9 px below the second replay line. The
        // initials instruction is wrapped between x 10 and width - 10 and drawn centred line by
        // line from there.
        int helpY = rulesY + 7;
        GameCanvas3.showReplay = true;
        setSplash(false);
        setBigFont(false);
        setSmallFont(false);
        setAssets(true);
        g.setClip(yesNoX + TextRenderer.measureSmallText(this.dialogText[1][0]), helpY - 2, 12, 13);
        helpY += 11;
        final String str = String.valueOf(this.dialogText[2][0]) + " " + this.dialogText[2][1] + " " + this.dialogText[2][2];
        TextRenderer.wrapText(str, 10, GameCanvas3.screenWidth - 10, (byte)1, 0);
        setSplash(false);
        setBigFont(false);
        setAssets(false);
        setSmallFont(true);
        for (int lineIdx = 0; lineIdx < TextRenderer.lineCount; ++lineIdx) {
            System.out.println("aaa");
            System.out.println("" + new String(TextRenderer.lines[lineIdx]));
            if (TextRenderer.lines[lineIdx].length > 1) {
                final byte[] textBytes = new byte[TextRenderer.lines[lineIdx].length - 1];
                System.arraycopy(TextRenderer.lines[lineIdx], 1, textBytes, 0, textBytes.length);
                TextRenderer.drawSmallText(g, (GameCanvas3.screenWidth - TextRenderer.measureSmallText(textBytes)) / 2, helpY + lineIdx * 9, textBytes);
            }
        }
        g.translate(0, 10);
        setSplash(false);
        setBigFont(false);
        setSmallFont(false);
        setAssets(true);
        // Ends with OK as the right label; the caller then replaces it.
        g.setClip(GameCanvas3.screenWidth - 12 - 5, GameCanvas3.screenHeight - 4 - 13, 12, 13);
        GameCanvas3.rightLabel = "OK";
        GameCanvas3.leftLabel = "";
        GameCanvas3.showReplay = false;
        this.applyLabels();
        g.setClip(0, 0, GameCanvas3.screenWidth, GameCanvas3.screenHeight);
    }

    /**
     * Only records the hide; the run loop does the pausing on its own thread.
     */
    public final void hideNotify() {
        this.wasHidden = true;
    }

    public final void showNotify() {
    }

    /**
     * Clears the 128 by 140 frame to black, draws the logo from the assets sheet and sets the soft
     * keys; the caller must already have loaded the assets sheet. The label rules apply in order:
     * replay first, then the select or next label when showSelect is set, with Back or a blank on
     * the left. showYesNo comes last, overrides both sides with Yes and No, and clears itself.
     */
    private synchronized void drawMenuFrame(final Graphics g, final boolean showBack, final boolean showSelect) {
        final String rightText = GameCanvas3.useSelectLabel ? GameCanvas3.selectLabel : GameCanvas3.nextLabel;
        g.setColor(0);
        Sprites.myfillRect(g, 0, 0, 128, 140);
        g.setClip((128 - this.logoWidth) / 2, 10, this.logoWidth, this.logoHeight);
        g.drawImage(GameCanvas3.assetsImage, (128 - this.logoWidth) / 2, 10, 0);
        GameCanvas3.leftLabel = " ";
        GameCanvas3.rightLabel = " ";
        System.out.println("1111 " + GameCanvas3.showReplay);
        if (GameCanvas3.showReplay) {
            GameCanvas3.rightLabel = GameCanvas3.replayLabel;
        }
        if (showSelect) {
            GameCanvas3.rightLabel = rightText;
        }
        if (showBack) {
            GameCanvas3.leftLabel = GameCanvas3.backLabel;
        }
        else {
            GameCanvas3.leftLabel = " ";
        }
        if (GameCanvas3.showYesNo) {
            GameCanvas3.rightLabel = GameCanvas3.yesLabel;
            GameCanvas3.showYesNo = false;
            GameCanvas3.leftLabel = GameCanvas3.noLabel;
        }
        this.applyLabels();
        g.setClip(0, 0, 128, 140);
        GameCanvas3.softkeysVisible = true;
    }

    /**
     * Resets the clip to the whole screen, fills the box black, and draws a red border with a
     * yellow border 1 px inside it.
     */
    public static void drawBox(final Graphics g, final int l, final int t, final int w, final int h) {
        g.setClip(0, 0, GameCanvas3.screenWidth, GameCanvas3.screenHeight);
        g.setColor(0);
        Sprites.myfillRect(g, l, t, w, h);
        g.setColor(255, 0, 0);
        g.drawRect(l, t, w, h);
        g.setColor(255, 255, 0);
        g.drawRect(l + 1, t + 1, w - 2, h - 2);
    }

    /**
     * Centres each language name in the big font, 13 px apart from y 40, and highlights row
     * optionIndex - 1. The shift binds after the subtraction, so x is (width - 2 - textWidth) / 2;
     * for a 40 px name on a 128 px screen that is 43.
     */
    private void drawLanguageList(final Graphics g) {
        int y = 25;
        final int lineHeight = 13;
        for (int i = 0; i < GameCanvas3.languageNames.length; ++i) {
            TextRenderer.drawBigText(g, GameCanvas3.screenWidth - 2 - TextRenderer.measureBigText(GameCanvas3.languageNames[i]) >> 1, y + 15, this.optionIndex - 1 == i, GameCanvas3.languageNames[i]);
            y += lineHeight;
        }
    }

    /**
     * Reads /lang.txt: a first line with the count N, then N display names, then N file names. If
     * the file is missing or unreadable, a message is printed and both arrays stay unset.
     */
    private static void loadLanguage() {
        try {
            final DataInputStream is = new DataInputStream(new Object().getClass().getResourceAsStream("/lang.txt"));
            final int count = Integer.parseInt(readLines(is, 1)[0]);
            GameCanvas3.languageNames = readLines(is, count);
            GameCanvas3.langFiles = readLines(is, count);
            is.close();
        }
        catch (Exception e) {
            System.out.println("No language files found");
        }
    }

    /**
     * Loads the localized strings for langIndex. The language file is read strictly by position:
     * 3, 2 and 3 name entry lines and 1 help text line, then 5, 4, 6, 5, 5, 7, 2, 3, 10, 3, 2, 4
     * and 3 lines for the following tables, 68 lines in all. Adding a line anywhere therefore
     * shifts every table after it. Missing lines come back empty, read errors are printed, and the
     * stream is closed in every case.
     */
    private void loadStrings() {
        setLanguage(GameCanvas3.langIndex);
        final String path = GameCanvas3.langFiles[GameCanvas3.langIndex];
        InputStream is = null;
        try {
            is = new Object().getClass().getResourceAsStream("/" + path);
            // Languages 5 and 6 use the layout for long soft key labels on the name entry screen.
            if (GameCanvas3.langIndex == 6 || GameCanvas3.langIndex == 5) {
                GameCanvas3.longLabels = true;
            }
            else {
                GameCanvas3.longLabels = false;
            }
            final DataInputStream dis = (DataInputStream)(is = new DataInputStream(is));
            this.dialogText = new String[3][];
            this.dialogText[0] = readLines(dis, 3);
            this.dialogText[1] = readLines(dis, 2);
            this.dialogText[2] = readLines(dis, 3);
            this.helpText = readLines(dis, 1)[0];
            this.helpPrompts = readLines(dis, 5);
            this.pauseMenu = readLines(dis, 4);
            this.mainMenu = readLines(dis, 6);
            this.helpTopics = readLines(dis, 5);
            this.controlsText = readLines(dis, 5);
            GameCanvas3.optionLabels = readLines(dis, 7);
            GameCanvas3.exitPrompt = readLines(dis, 2);
            GameCanvas3.lostPrompt = readLines(dis, 3);
            final String[] creditLabels = readLines(dis, 10);
            // The credits are assembled from the ten credit lines in a fixed order that differs
            // from the file order, together with versionText, releaseDate and fixed text, joined
            // with the /n and /p markers that wrapText receives.
            this.creditsText = String.valueOf(creditLabels[9]) + " " + this.versionText + "/n" + creditLabels[6] + this.releaseDate + "/n" + creditLabels[3] + "/n" + "studio.example" + "/p" + "Q*bert  %2006" + "/n" + creditLabels[0] + "/p" + creditLabels[5] + "/p" + creditLabels[4] + "/n" + "Alex Rowan" + "/n" + "Dana Whitfield" + "/n" + "Jordan Pike" + "/n" + "Morgan Lister" + "/p" + creditLabels[8] + "/n" + "Casey Hollis" + "/n" + "Robin Ashby" + "/n" + "Taylor Brook" + "/n" + "Jamie Fenwick" + "/p" + creditLabels[1] + "/p" + creditLabels[2] + "/n" + "Sam Kerrigan" + "/n";
            GameCanvas3.levelLabels = readLines(dis, 3);
            GameCanvas3.saveLabels = readLines(dis, 2);
            GameCanvas3.gameOverLabels = readLines(dis, 4);
            readLines(dis, 3);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (is != null) {
                    is.close();
                }
            }
            catch (Exception e) {
            }
        }
        // With more games on, the menu becomes seven entries: the first five from the file, a
        // fixed more games label for language indexes 0 to 6 at index 5, and the file's last entry
        // at index 6. This is why updateMenu treats selections 6 and 7 specially.
        if (qbert.moreGamesMode == 1) {
            final String[] tmp = new String[7];
            for (int i = 0; i < 5; ++i) {
                tmp[i] = this.mainMenu[i];
            }
            if (GameCanvas3.langIndex == 0) {
                tmp[tmp.length - 2] = "MORE GAMES";
            }
            else if (GameCanvas3.langIndex == 1) {
                tmp[tmp.length - 2] = "PLUS DE JEUX";
            }
            else if (GameCanvas3.langIndex == 2) {
                tmp[tmp.length - 2] = "PI" + '\u00d9' + " GIOCHI";
            }
            else if (GameCanvas3.langIndex == 3) {
                tmp[tmp.length - 2] = "MEHR SPIELE ";
            }
            else if (GameCanvas3.langIndex == 4) {
                tmp[tmp.length - 2] = "M" + '\u00c1' + "S JUEGOS";
            }
            else if (GameCanvas3.langIndex == 5) {
                tmp[tmp.length - 2] = "MAIS JOGOS";
            }
            else if (GameCanvas3.langIndex == 6) {
                tmp[tmp.length - 2] = "MAIS JOGOS";
            }
            tmp[tmp.length - 1] = this.mainMenu[this.mainMenu.length - 1];
            this.mainMenu = tmp;
        }
    }

    // reads count lines terminated by '\n', dropping '\r'
    private static String[] readLines(final DataInputStream dis, final int count) {
        // Always returns count entries. A line ends at byte 10 and byte 13 is dropped, so both LF
        // and CRLF files read the same. At end of input the partial line is kept and all later
        // lines are empty strings. Any other read error stops reading and leaves the remaining
        // entries null. Bytes become text in the platform default encoding.
        final String[] lines = new String[count];
        try {
            for (int i = 0; i < count; ++i) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final DataOutputStream dos = new DataOutputStream(out);
                lines[i] = "";
                try {
                    byte b;
                    while ((b = dis.readByte()) != 10) {
                        if (b != 13) {
                            dos.writeByte(b);
                        }
                    }
                }
                catch (EOFException ex) {}
                lines[i] = new String(out.toByteArray());
                out.close();
            }
        }
        catch (Exception ex2) {}
        return lines;
    }

    // flags: bit 0 wraps upwards from the last word, bit 1 right-aligns at x
    private static void drawWrapped(final Graphics g, final int x, final int y, final String text, final int flags) {
        // Text wider than half the screen is broken at every space, one word per line, 9 px apart;
        // narrower text is drawn on one line. Reading down (bit 0 clear) takes the first word at
        // each step. Reading up takes the last word, so the last word lands at y and earlier words
        // stack above it: "USE UP KEY" draws KEY at y, UP at y - 9 and USE at y - 18. Empty words
        // from repeated spaces are skipped but still move the line.
        String current = null;
        int yPos = 0;
        if (TextRenderer.measureSmallText(text) > GameCanvas3.screenWidth >> 1) {
            current = text;
            while (current.length() > 0) {
                String line = "";
                final int idx = ((flags & 0x1) == 0x0) ? current.indexOf(32) : current.lastIndexOf(32);
                String remaining;
                if (idx > -1) {
                    if ((flags & 0x1) == 0x0) {
                        line = current.substring(0, idx);
                        remaining = ((idx + 1 < current.length()) ? current.substring(idx + 1, current.length()) : "");
                    }
                    else {
                        line = ((idx + 1 < current.length()) ? current.substring(idx + 1, current.length()) : "");
                        remaining = ((idx > 0) ? current.substring(0, idx) : "");
                    }
                }
                else {
                    line = current;
                    remaining = "";
                }
                current = remaining;
                if (line.length() > 0) {
                    TextRenderer.drawSmallText(g, ((flags & 0x2) == 0x0) ? x : (x - TextRenderer.measureSmallText(line)), y + yPos, line);
                }
                yPos += ((flags & 0x1) == 0x0) ? 9 : -9;
            }
        }
        else {
            TextRenderer.drawSmallText(g, ((flags & 0x2) == 0x0) ? x : (x - TextRenderer.measureSmallText(text)), y + 0, text);
        }
    }

    /**
     * Sends the current right and left labels to MediaUtil.setCommands, in that order.
     */
    private void applyLabels() {
        MediaUtil.setCommands(this, GameCanvas3.rightLabel, GameCanvas3.leftLabel);
    }

    /**
     * Sets the seven soft key words for the language index. Indexes 5 and 6 get the same words,
     * and any other index keeps the current ones.
     */
    private static void setLanguage(final int idx) {
        System.out.println("lang=" + idx);
        if (idx == 0) {
            GameCanvas3.selectLabel = "Select";
            GameCanvas3.pauseLabel = "Pause";
            GameCanvas3.backLabel = "Back";
            GameCanvas3.nextLabel = "Next";
            GameCanvas3.yesLabel = "Yes";
            GameCanvas3.noLabel = "No";
            GameCanvas3.replayLabel = "Replay";
        }
        if (idx == 1) {
            GameCanvas3.selectLabel = "S\u00e9lection";
            GameCanvas3.pauseLabel = "Pause";
            GameCanvas3.backLabel = "Retour";
            GameCanvas3.nextLabel = "Puis";
            GameCanvas3.yesLabel = "Oui";
            GameCanvas3.noLabel = "Non";
            GameCanvas3.replayLabel = "Rejeu";
        }
        if (idx == 2) {
            GameCanvas3.selectLabel = "Sceglie";
            GameCanvas3.pauseLabel = "Pausa";
            GameCanvas3.backLabel = "Sostien.";
            GameCanvas3.nextLabel = "Seguen.";
            GameCanvas3.yesLabel = "Si";
            GameCanvas3.noLabel = "No";
            GameCanvas3.replayLabel = "Replay";
        }
        if (idx == 3) {
            GameCanvas3.selectLabel = "Erlesen";
            GameCanvas3.pauseLabel = "Pause";
            GameCanvas3.backLabel = "Hinter";
            GameCanvas3.nextLabel = "Danach";
            GameCanvas3.yesLabel = "Ja";
            GameCanvas3.noLabel = "Nein";
            GameCanvas3.replayLabel = "Spiel";
        }
        if (idx == 4) {
            GameCanvas3.selectLabel = "Escoge";
            GameCanvas3.pauseLabel = "Pausa";
            GameCanvas3.backLabel = "Apoya";
            GameCanvas3.nextLabel = "Siguiente";
            GameCanvas3.yesLabel = "Si";
            GameCanvas3.noLabel = "No";
            GameCanvas3.replayLabel = "Juego";
        }
        if (idx == 5) {
            GameCanvas3.selectLabel = "Select.";
            GameCanvas3.pauseLabel = "Pausa";
            GameCanvas3.backLabel = "Apoiam";
            GameCanvas3.nextLabel = "Seguente";
            GameCanvas3.yesLabel = "Sim";
            GameCanvas3.noLabel = "Nao";
            GameCanvas3.replayLabel = "Jogo";
        }
        if (idx == 6) {
            GameCanvas3.selectLabel = "Select.";
            GameCanvas3.pauseLabel = "Pausa";
            GameCanvas3.backLabel = "Apoiam";
            GameCanvas3.nextLabel = "Seguente";
            GameCanvas3.yesLabel = "Sim";
            GameCanvas3.noLabel = "Nao";
            GameCanvas3.replayLabel = "Jogo";
        }
    }

    /**
     * Renders the whole frame into the 128 by 140 back buffer, then copies it to the screen at the
     * top-left corner (anchor 20 is TOP | LEFT). Synchronized on this canvas together with
     * drawMenuFrame.
     */
    public final synchronized void paint(final Graphics g) {
        g.setClip(0, 0, 128, 140);
        this.paintScreen(this.backBuffer.getGraphics());
        g.drawImage(this.backBuffer, 0, 0, 20);
    }

    /**
     * Handles keys for the more games layout before handleKey sees them. A key it fully handles is
     * replaced by -1, which handleKey treats as no action; other keys pass through unchanged.
     */
    private void updateMenu() {
        byte key = this.pendingKey;
        // On the more games page every key is consumed. Select or fire returns to the main menu,
        // or ends the MIDlet when exitOnBack is set; with exitOnBack, back also returns to the
        // menu.
        if (GameCanvas3.screenId == GameCanvas3.moreGamesScreen) {
            if (key == 36 || key == this.fireKeyCode) {
                if (!GameCanvas3.exitOnBack) {
                    GameCanvas3.screenId = 1;
                    this.menuSelection = (byte)(GameCanvas3.inGame ? 1 : 2);
                }
                else {
                    ((MIDlet)this.app).notifyDestroyed();
                }
            }
            if (key == 35 && GameCanvas3.exitOnBack) {
                GameCanvas3.screenId = 1;
                this.menuSelection = (byte)(GameCanvas3.inGame ? 1 : 2);
            }
            key = -1;
        }
        else if (GameCanvas3.screenId == 1) {
            // Main menu with seven entries. Up and down wrap between the top entry and 7 here,
            // instead of 6 as in handleKey. Select on 7 opens the exit prompt and on 6 the more
            // games page; other selections pass through.
            switch (key) {
                case 30: {
                    if (GameCanvas3.inGame) {
                        if (this.menuSelection == 1) {
                            this.menuSelection = 7;
                        }
                        else {
                            --this.menuSelection;
                        }
                    }
                    else if (this.menuSelection == 2) {
                        this.menuSelection = 7;
                    }
                    else {
                        --this.menuSelection;
                    }
                    key = -1;
                    break;
                }
                case 31: {
                    if (this.menuSelection == 7) {
                        if (GameCanvas3.inGame) {
                            this.menuSelection = 1;
                        }
                        else {
                            this.menuSelection = 2;
                        }
                    }
                    else {
                        ++this.menuSelection;
                    }
                    key = -1;
                    break;
                }
                case 36:
                case 34: {
                    if (this.menuSelection == 7) {
                        GameCanvas3.screenId = 15;
                        key = -1;
                    }
                    if (this.menuSelection == 6) {
                        key = -1;
                        GameCanvas3.screenId = GameCanvas3.moreGamesScreen;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        this.pendingKey = key;
    }

    /**
     * Maps the raw code, stores the decoded action for the run loop, and for either soft key also
     * drives the inherited controller. Example: mapKey swaps raw -6 to -7, setPendingKey turns it
     * into action 35, and pressKeyB is called. The first soft key press also starts the
     * controller, once.
     */
    public final void keyPressed(final int keyCode) {
        final int mapped = mapKey(keyCode);
        int translated = mapped;
        switch (mapped) {
            // This case is reached only when mapKey left -5 unchanged, so fire reaches
            // setPendingKey as -10 either way.
            case -5: {
                translated = -10;
                break;
            }
        }
        // MediaUtil.paused is true only while setPendingKey runs and false afterwards, so on the
        // next press mapKey swaps keys again unless other code sets the flag.
        MediaUtil.paused = true;
        this.setPendingKey(translated);
        MediaUtil.paused = false;
        if (mapped == -6 || mapped == -7) {
            if (!this.releaseTaskStarted) {
                this.controller.start();
                this.releaseTaskStarted = true;
            }
            switch (mapped) {
                case -7: {
                    this.controller.pressKeyB();
                    break;
                }
                case -6: {
                    this.controller.pressKeyA();
                    return;
                }
            }
        }
    }

    /**
     * Releases produce no action; keys act on press only.
     */
    public final void keyReleased(final int keyCode) {
    }

    /**
     * Repeats produce no action, so holding a key down does not scroll or cycle.
     */
    public final void keyRepeated(final int keyCode) {
        MediaUtil.paused = true;
        MediaUtil.paused = false;
    }

    // swaps the two soft keys and maps the fire key to -10
    private static int mapKey(final int keyCode) {
        // While MediaUtil.paused is true, every code passes through unchanged.
        int result = keyCode;
        if (!MediaUtil.paused) {
            if (keyCode == -6) {
                result = -7;
            }
            else if (keyCode == -7) {
                result = -6;
            }
            else if (keyCode == -5) {
                result = -10;
            }
        }
        return result;
    }
}
