/*
 * Drives the menu screens of a MIDP Canvas and runs the worker thread that switches between game
 * mode and menu mode. run() loads the language strings and then loops forever. In screenState 50
 * it hands the buffered command to qbert.game.scene and runs the scene. In 51 it passes the
 * command to handleKey, which moves between screens by changing menuState, subState and the
 * cursors. keyPressed only records the raw code in lastKey and one translated CMD_ byte in
 * pendingKey, so input is applied on the worker thread. paint draws either the game or drawMenu
 * into a fixed 176 by 208 back buffer and copies it to the screen, and the painted flag lets the
 * menu loop skip redraws until a key changes something.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuCanvas extends MainCanvas implements Runnable
{
    /**
     * Set once drawMenu has finished a screen that needs no further animation, and cleared by
     * every handleKey call and when the splash ends. The menu loop in run repaints only while this
     * is false. Screens that never set it (reset, exit prompt, saved-game warning, pause, language
     * list, splash) are therefore redrawn on every 25 ms pass.
     */
    public boolean painted;
    /**
     * Canvas size, read once in the constructor. The fields are static so the static drawBox and
     * drawSplitText can use them. Layout arithmetic is done in these units, while the back buffer
     * stays 176 by 208.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Sprite sheet drawn by clipping. Each draw sets the clip to the target rectangle, then draws
     * the whole sheet shifted by minus the source corner, so only that region shows. loadImages
     * fills these fields, and a file that fails to load leaves its field unchanged.
     */
    public static Image assetsImage;
    public static Image assetsExtImage;
    public Image splashImage;
    public Image presplashImage;
    /**
     * Drawn only through 12 by 12 clips. drawRightSoftkey shows columns 0 to 11 of this image and
     * drawLeftSoftkey shows columns 12 to 23.
     */
    public Image softsImage;

    /**
     * The splash (menuState 6) records its start time on its first drawn frame. It moves on to the
     * main menu once more than splashDuration milliseconds (5000) have passed, and hideNotify
     * restarts the timer.
     */
    public boolean firstFrame = true;
    public long splashStartTime;
    public long splashDuration = 5000L;

    /**
     * Set true by the main-menu RESUME choice and cleared on the paths that start a new game,
     * always before screenState changes to 50.
     */
    public static boolean resumeRequested = false;
    /**
     * Set by SAVE AND EXIT in the pause menu. While true, RESUME is the top main-menu item
     * (menuSelection 1) and PLAY first shows the lost-game warning (menuState 16). The reset
     * screen and leaving the name-entry score table clear it.
     */
    public static boolean resumeEnabled = false;
    /**
     * soundOn is pushed to SoundPlayer whenever the options list is drawn and when it is toggled
     * in the pause menu. helpOn decides whether PLAY shows the help pages before a new game. The
     * first-run confirm screen sets it from the yes or no choice.
     */
    public static boolean soundOn = true;
    public static boolean helpOn = true;

    /**
     * True while the high-score table was reached from name entry. Leaving the table then goes to
     * the main menu with resume disabled (right softkey) or starts a new game (select), instead of
     * returning to the options list. A start icon is also drawn bottom left.
     */
    public boolean scoresFromNameEntry = false;

    /**
     * Top-level mode read by run and paintFrame: 50 runs and paints the game scene, 51 runs
     * handleKey and drawMenu. It starts at 51, the menu mode.
     */
    public static byte screenState = 51;
    /**
     * Screen within menuState 5: 10 is the options list, 8 the high-score table, 9 the credits
     * text and 17 the language list. drawMenu uses subState - 6 as the optionLabels index of the
     * title, so 8 gives index 2 and 9 gives index 3.
     */
    public byte subState = 10;

    /**
     * Raw key code of the latest press. run zeroes it only after handleKey or the scene has used
     * the command. Name entry compares it with KEY_NUM2, 4, 5, 6 and 8 to tell a digit key from a
     * direction key that produced the same command.
     */
    public static int lastKey = 0;
    /**
     * Single-slot mailbox from keyPressed on the event thread to run on the worker thread; 0 means
     * empty. A second press before run consumes the first overwrites it.
     */
    public byte pendingKey;

    /**
     * Menu screen served by drawMenu and handleKey while screenState is 51: 1 main menu, 4 help
     * pages, 5 options family, 6 splash, 11 first-run help confirm, 12 name entry, 13 pause, 14
     * reset, 15 exit prompt, 16 saved-game warning. The constructor sets 0, which matches no case,
     * until run picks the first screen.
     */
    public static byte menuState = 6;
    /**
     * -1 until a language has been chosen. run treats a negative value as having no default and
     * opens the language list; otherwise the value indexes languageFiles.
     */
    public static byte languageIndex = -1;
    /**
     * True during the forced first language choice. The right softkey is then hidden and ignored,
     * and selecting a language goes straight on to the splash instead of back to the options list.
     */
    public static boolean languageSelecting = false;

    /**
     * 1-based main-menu cursor: 1 is RESUME and 2 (PLAY) to 6 (EXIT) follow, matching
     * mainMenuItems indices 0 to 5.
     */
    public byte menuSelection = 2;
    /**
     * Static cursor shared by the pause menu (0 to 3) and the reset screen (0 or 1, passed to
     * Sprites.drawReset). run sets it to 0 when an interrupted game comes back.
     */
    public static byte cursor = 0;

    /**
     * 1-based cursors. optionCursor covers the four option rows or the language list.
     * confirmCursor is 1 for yes and 2 for no. helpPage runs from 1 to 3.
     */
    public byte optionCursor;
    public byte confirmCursor;
    public byte helpPage;

    public int textWidth;
    public int textX;
    /**
     * First visible line of scrolling text on help page 3, the credits and the high-score table.
     * handleKey changes it without bounds, and drawMenu clamps it into range on the next draw.
     */
    public int scrollOffset = 0;

    /**
     * Evaluates to 33. Help page 2 adds it twice: once to the first sprite-row baseline and once
     * before the second row.
     */
    public int layoutOffset = 85 - 52;
    //Arrow positions
    public int[][] arrowRects =
    {
        {46, 158, 7, 14},
        {54, 158, 7, 14}
    };

    /**
     * letterWidth sizes the name-entry slots (5 + 2 px letter cell plus a 10 px gap, a 17 px
     * pitch). spriteSpacing is the gap between help-page-2 sprites. lineHeight + 3 = 12 px is the
     * line pitch on help page 3.
     */
    public byte letterWidth = 5;
    public int spriteSpacing = 12;
    public byte lineHeight = 9;

    /**
     * Default English text. setLanguage replaces this array and the other text arrays below with
     * lines from the chosen language file, in a fixed order and with fixed counts.
     */
    public String[] controlLabels =
    {
        "left/1",
        "up/3",
        "down/4",
        "right/6",
        "USE LEFT OR RIGHT SOFTKEYS TO PAUSE IN GAME"
    };

    /**
     * Indices 0 to 2 are the titles for helpPage 1 to 3. Indices 3 and 4 caption the two sprite
     * rows on page 2.
     */
    public String[] helpTopics =
    {
        "CONTROLS",
        "CHARACTERS",
        "INSTRUCTIONS",
        "Safe Objects",
        "deadly to touch"
    };

    /**
     * Wrapped by TextRenderer.wrapText on help page 3, with /p and /n markers between its
     * sentences.
     */
    public String helpText = "Jump on squares to change them to target color./pStay on playfield./nJumping off results in a fatal plummet unless a spinning disc is there./pAvoid all objects and creatures that are not green./pUse spinning discs to lure the snake to his death./pExtra life at 8,000 and each additional 14,000./pEarn game points:/n500 - injuring snake by using spinning discs./n300 - catching Slick or Sam./n100 - catching Green Ball";

    /**
     * Index 0 is drawn only when resumeEnabled is true; the loop in drawMenu always draws indices
     * 1 to 5.
     */
    public String[] mainMenuItems =
    {
        "RESUME",
        "PLAY",
        "OPTIONS",
        "ABOUT",
        "HELP",
        "EXIT"
    };

    /**
     * Index 1 is blank here because drawMenu overwrites it each frame with optionLabels[4] or [0]
     * to match soundOn.
     */
    public String[] pauseMenuItems =
    {
        "RESUME",
        "",
        "HELP",
        "SAVE AND EXIT"
    };

    /**
     * Indices by role: 0 and 4 are sound off and on, 1 and 5 help off and on, 2 the high-score row
     * and table title, 3 the credits title, 6 the language row. The options list draws 0 or 4, 1
     * or 5, 2 and 6.
     */
    public static String[] optionLabels =
    {
        "SOUND OFF", "HELP OFF", "HIGH SCORES", "ABOUT", "SOUND ON", "HELP ON", "LANGUAGE"
    };

    /**
     * The first three entries are joined with spaces and wrapped as the question; entries 3 and 4
     * are the yes and no choices.
     */
    public String[] confirmPrompts =
    {
        "show the help",
        "screens",
        "every game?",
        "yes",
        "no"
    };

    /**
     * Prompt lines centred by the exit screen (menuState 15) at mid-height and 10 px below it.
     */
    public static String[] exitPrompt =
    {
        "ARE YOU SURE",
        "YOU WANT TO EXIT"
    };

    public static String[] savedGamePrompt =
    {
        "ARE YOU SURE",
        "YOUR SAVED GAME",
        "WILL BE LOST"
    };

    public static String[] levelLabels =
    {
        "Level ", "Round", "Change to:"
    };

    public static String[] savingLabels =
    {
        " Saving", " Loading"
    };

    public static String[] endLabels =
    {
        "BONUS ", "RESTART ", "EXIT ", "GAME OVER "
    };

    /**
     * Parallel tables of ten names and scores kept in descending score order. A new entry
     * overwrites slot 9 and is sorted in, and midlet.saveScores is called afterwards.
     */
    public static String[] highScoreNames =
    {
        "aaa",
        "bbb",
        "ccc",
        "ddd",
        "eee",
        "fff",
        "ggg",
        "hhh",
        "iii",
        "jjj"
    };

    /**
     * Shown at the top of the name-entry screen and written into slot 9 of the table when the
     * initials are confirmed.
     */
    public static int score = 0;

    public static int[] highScores =
    {
        1550, 1500, 1400, 1200, 1000, 750, 500, 300, 100, 0
    };

    /**
     * True until the first game starts. While it is set, PLAY always goes through the help pages
     * and then the help confirm screen, and backing out of help returns to the main menu.
     */
    public static boolean firstRun = true;

    /**
     * helpLeadsToGame is cleared by every key on the main menu. The PLAY paths, the saved-game
     * warning and the pause HELP item set it again. helpStartsNewGame is cleared only when the
     * pre-game help is backed out of.
     */
    public static boolean helpStartsNewGame = true;
    public boolean helpLeadsToGame = true;
    /**
     * Letters for phone keys 2 to 9, indexed by digit; rows 0 and 1 are empty. letterIndex walks
     * one row and wraps: pressing 7 three times gives P, Q then R, a fourth press gives S and a
     * fifth gives P again.
     */
    private static String[][] keypadLetters =
    {
        {},
        {},
        {"A", "B", "C"},
        {"D", "E", "F"},
        {"G", "H", "I"},
        {"J", "K", "L"},
        {"M", "N", "O"},
        {"P", "Q", "R", "S"},
        {"T", "U", "V"},
        {"W", "X", "Y", "Z"}
    };

    /**
     * initialsIndex is the slot being edited, 0 to 2 with wrap. letterIndex is the next letter in
     * the current key's row. lastNameKey is the command byte of the previous name-entry key, so
     * switching to a different command restarts at the row's first letter.
     */
    public static byte initialsIndex = 0;
    public int letterIndex;
    public String[] initials = {"A", "A", "A"};
    public int lastNameKey = 0;

    /**
     * Row 0 frames the left-softkey icon and row 1 frames the 18 px icon on the name-entry screen.
     * Row 2 is joined and wrapped as the instruction. setLanguage loads three strings into rows 0
     * and 2, and drawNameEntry reads index 2 of both.
     */
    public String[][] messageParts =
    {
        {"PRESS ", " TO CONTINUE"},
        {"OR ", " TO PLAY AGAIN"},
        {"ENTER YOUR INITIALS", "USING THE KEYPAD"}
    };

    /**
     * Built by setLanguage from translated lines plus appVersion and releaseDate, and shown as
     * scrolling text on subState 9.
     */
    public String creditsText;

    public int[][] spriteRects =
    {
        {0, 66, 14, 18},
        {15, 104, 14, 19},
        {95, 90, 9, 8},
        {0, 0, 10, 10},
        {0, 19, 17, 11},
        {81, 58, 16, 30},
        {67, 90, 10, 10},
        {38, 92, 8, 8},
        {76, 41, 17, 17},
        {54, 19, 19, 20}
    };

    /**
     * Parallel arrays read from lang.txt holding a display name and a resource file name for each
     * language. optionCursor - 1 indexes both in the language list.
     */
    public static String[] languageNames;
    public static String[] languageFiles;

    /**
     * Set by hideNotify while the game is running. On its next pass the game loop clears it,
     * resets cursor and queues CMD_LSK for the scene.
     */
    public boolean interrupted = false;

    /**
     * Appended verbatim into creditsText by setLanguage.
     */
    public String releaseDate = "";
    public String appVersion = "";

    /**
     * Owning MIDlet, used for saveScores and destroyApp.
     */
    public qbert midlet;

    /**
     * Fixed 176 by 208 image that every frame is drawn into. paint copies it to the screen at 0,
     * 0, so anything drawn outside that area is lost.
     */
    public Image backBuffer;
    public Graphics screenGraphics;

    // menu commands produced by keyPressed
    private static final byte CMD_UP = 30;
    /**
     * Internal command codes produced by keyPressed and consumed by handleKey or the game scene. 0
     * marks an empty pendingKey, so none of them may be 0.
     */
    private static final byte CMD_DOWN = 31;
    private static final byte CMD_LEFT = 32;
    private static final byte CMD_RIGHT = 33;
    private static final byte CMD_FIRE = 34;
    private static final byte CMD_RSK = 35;
    private static final byte CMD_LSK = 36;
    private static final byte CMD_NUM1 = 40;
    private static final byte CMD_NUM3 = 41;
    private static final byte CMD_NUM7 = 42;
    private static final byte CMD_NUM9 = 43;

    /**
     * Draws a black panel with a red outline and a yellow outline one pixel inside it. The clip is
     * reset first because callers may leave a sprite clip set. drawRect covers w + 1 by h + 1
     * pixels, so drawBox(g, 0, 0, screenWidth - 1, screenHeight - 1) puts the red border on the
     * outermost pixels.
     */
    public static final void drawBox(Graphics g, int x, int y, int w, int h)
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.drawBox");
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(x, y, w, h);
            g.setColor(255, 0, 0);
            g.drawRect(x, y, w, h);
            g.setColor(255, 255, 0);
            g.drawRect(x + 1, y + 1, w - 2, h - 2);
            qbert.traceExit("GameCanvasQbert.drawBox");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.drawBox", th);
        }
    }

    /**
     * Reads /lang.txt as lines: the first holds the language count n, followed by n display names
     * and then n file names. Any failure, such as a missing file or a count that does not parse,
     * prints a message and leaves both arrays unchanged.
     */
    private static void prepareLanguages()
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.prepareLanguages");
            try
            {
                // new Object().getClass() is Object.class, used only as the class that the
                // absolute resource path is opened through.
                DataInputStream din = new DataInputStream(ResourceHelper.openResource(new Object().getClass(), "/lang.txt"));
                // The count line is parsed as a decimal int. Two n-line blocks then follow, read
                // in order.
                int n = Integer.parseInt(readStrings(din, 1)[0]);
                languageNames = readStrings(din, n);
                languageFiles = readStrings(din, n);
                din.close();
            }
            catch (Exception e)
            {
                System.out.println("No language files found");
            }
            qbert.traceExit("GameCanvasQbert.prepareLanguages");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.prepareLanguages", th);
        }
    }

    /**
     * Loads every translatable string from the file named by languageFiles[languageIndex], one
     * line per string in a fixed order: 68 lines in all, the last three read and discarded. Arrays
     * are replaced one at a time, so an exception partway leaves the earlier ones in the new
     * language and the rest unchanged. A file that is too short gives empty strings for the
     * missing lines rather than an exception.
     */
    private void setLanguage()
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.setLanguage");
            // languageIndex must already index languageFiles; run and the language list set it
            // before calling.
            String s = languageFiles[languageIndex];

            System.out.println(new StringBuffer().append("Set LANG: ").append(s).toString());

            DataInputStream din = null;
            try
            {
                din = new DataInputStream(ResourceHelper.openResource(new Object().getClass(), new StringBuffer().append("/").append(s).toString()));
                // A fresh outer array is built, so the rows hold 3, 2 and 3 strings whatever the
                // defaults had.
                messageParts = new String[3][];
                messageParts[0] = readStrings(din, 3);
                messageParts[1] = readStrings(din, 2);
                messageParts[2] = readStrings(din, 3);
                helpText = readStrings(din, 1)[0];
                confirmPrompts = readStrings(din, 5);
                pauseMenuItems = readStrings(din, 4);
                mainMenuItems = readStrings(din, 6);
                helpTopics = readStrings(din, 5);
                controlLabels = readStrings(din, 5);
                optionLabels = readStrings(din, 7);
                exitPrompt = readStrings(din, 2);
                savedGamePrompt = readStrings(din, 3);
                // Ten credit fragments. creditsText uses indices 9, 6, 3, 0, 5, 4, 8, 1 and 2 in
                // that order, joined with the same /n and /p markers that helpText uses.
                String[] strings = readStrings(din, 10);

                // Mixes the fragments with fixed lines, appVersion and releaseDate. Those two
                // fields only appear in the credits if they are set before setLanguage runs, since
                // the text is built once here.
                creditsText = new StringBuffer().append(strings[9]).append(" ").append(appVersion).append("/n").append(strings[6]).append(releaseDate).append("/n").append(strings[3]).append("/n").append("studio.example").append("/p").append("Q*bert  %2006").append("/n").append(strings[0]).append("/p").append(strings[5]).append("/p").append(strings[4]).append("/n").append("Alex Moreau").append("/n").append("Bianca Torres").append("/n").append("Chidi Okafor").append("/n").append("Dana Whitfield").append("/p").append(strings[8]).append("/n").append("Elias Brandt").append("/n").append("Farah Nasser").append("/n").append("Goran Lindqvist").append("/n").append("Hana Kowalski").append("/p").append(strings[1]).append("/p").append(strings[2]).append("/n").append("Ivo Marchetti").append("/n").toString();
                levelLabels = readStrings(din, 3);
                for (int i = 0; i < levelLabels.length; i++)
                {
                    System.out.println(new StringBuffer().append("").append(levelLabels[i]).toString());
                }
                savingLabels = readStrings(din, 2);
                endLabels = readStrings(din, 4);
                readStrings(din, 3);
                // Reached only after every read above completed without an exception.
                BackgroundSprite.needsRebuild = true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                // close() can throw IOException here; the outer Throwable catch reports it.
                if (din != null)
                {
                    din.close();
                }
            }
            qbert.traceExit("GameCanvasQbert.setLanguage");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.setLanguage", th);
        }
    }

    /**
     * Reads n lines from din. Each line ends at byte 10 and every byte 13 is dropped, so LF and
     * CRLF files both work. Bytes become a String in the platform default encoding. At end of file
     * the current line keeps what was read and every later line comes back empty. Any other
     * exception stops reading, leaving the current entry empty and the later ones null.
     */
    private static String[] readStrings(DataInputStream din, int n)
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.readString");
            String[] strings = new String[n];
            try
            {
                byte b;
                for (int i = 0; i < n; i++)
                {
                    // A new buffer per line; the DataOutputStream only wraps it for writeByte.
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bout);
                    strings[i] = "";
                    try
                    {
                        while ((b = din.readByte()) != 10)
                        {
                            if (b != 13)
                            {
                                out.writeByte(b);
                            }
                        }
                    }
                    catch (EOFException e)
                    {
                    }
                    strings[i] = new String(bout.toByteArray());
                    bout.close();
                }
            }
            catch (Exception e)
            {
            }
            qbert.traceExit("GameCanvasQbert.readString");
            return strings;
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.readString", th);
            throw th;
        }
    }

    /**
     * Draws str in the small font. It splits at spaces only when the text is wider than half the
     * screen minus 10, which is 78 px on a 176 px screen, and then each word gets its own 11 px
     * row. With flag bit 0 clear, words are taken left to right and rows move down. With it set,
     * words are taken from the end and rows move up, so the last word sits on y. Flag bit 1
     * right-aligns each row to end at x.
     */
    private static void drawSplitText(Graphics g, int x, int y, String str, int flags)
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.spaceSplit");
            String rowA = null, rowB = null;
            int row = 0, space;
            if (TextRenderer.measureSmallText(str) > (screenWidth >> 1) - 10)
            {
                while (str.length() > 0)
                {
                    // Example with flags 1, y 100 and "LEFT OR RIGHT" too wide: RIGHT is drawn at
                    // 100, OR at 89 and LEFT at 78.
                    space = (flags & 1) == 0 ? str.indexOf(' ') : str.lastIndexOf(' ');
                    if (space > -1)
                    {
                        if ((flags & 1) == 0)
                        {
                            rowA = str.substring(0, space);
                            // A trailing space leaves rowB empty, so the loop ends on the next
                            // check.
                            rowB = (space + 1 < str.length()) ? str.substring(space + 1, str.length()) : "";
                        }
                        else
                        {
                            rowA = (space + 1 < str.length()) ? str.substring(space + 1, str.length()) : "";
                            rowB = (space > 0) ? str.substring(0, space) : "";
                        }
                    }
                    else
                    {
                        rowA = str;
                        rowB = "";
                    }
                    str = rowB;
                    // Empty pieces from doubled spaces are not drawn but still advance the row,
                    // leaving a blank gap.
                    if (rowA.length() > 0)
                    {
                        // Bit 1 moves x left by the row's own width so the row ends at x.
                        TextRenderer.drawSmallText(g, (flags & 2) == 0 ? x : x - TextRenderer.measureSmallText(rowA), y + row, rowA);
                    }
                    row += (flags & 1) == 0 ? 11 : -11;
                }
            }
            else
            {
                // Text that fits is drawn as one row on y with the same alignment bit.
                TextRenderer.drawSmallText(g, (flags & 2) == 0 ? x : x - TextRenderer.measureSmallText(str), y + 0, str);
            }
            qbert.traceExit("GameCanvasQbert.spaceSplit");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.spaceSplit", th);
        }
    }

    /**
     * Places a 12 by 12 clip at screenWidth - w / 2 - 4, screenHeight - h - 4, where w and h are
     * the size of softsImage, and draws the image from that same corner so its first 12 columns
     * show.
     */
    private void drawRightSoftkey(Graphics g)
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.drawSoftkeyRight");
            g.setClip(screenWidth - softsImage.getWidth() / 2 - 4, screenHeight - softsImage.getHeight() - 4, 12, 12);
            g.drawImage(softsImage, screenWidth - softsImage.getWidth() / 2 - 4, screenHeight - softsImage.getHeight() - 4, 0);
            qbert.traceExit("GameCanvasQbert.drawSoftkeyRight");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.drawSoftkeyRight", th);
        }
    }

    /**
     * The clip starts at x 5 while the image starts at x -7, so columns 12 to 23 of softsImage
     * show in the bottom-left corner.
     */
    private void drawLeftSoftkey(Graphics g)
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.drawSoftkeyLeft");
            g.setClip(5, screenHeight - softsImage.getHeight() - 4, 12, 12);
            g.drawImage(softsImage, -7, screenHeight - softsImage.getHeight() - 4, 0);
            qbert.traceExit("GameCanvasQbert.drawSoftkeyLeft");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.drawSoftkeyLeft", th);
        }
    }

    /**
     * Centres each language name in the big font, one per 17 px from y 50. The row whose index is
     * optionCursor - 1 is highlighted.
     */
    private void drawLanguageScreen(Graphics g)
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.languageScreen");
            for (int i = 0; i < languageNames.length; i++)
            {
                TextRenderer.drawBigText(g, (screenWidth - 2 - TextRenderer.measureBigText(languageNames[i])) >> 1,
                                    i * 17 + 50, optionCursor - 1 == i, languageNames[i]);
            }
            qbert.traceExit("GameCanvasQbert.languageScreen");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.languageScreen", th);
        }
    }

    /**
     * Paints the screen for the current menuState into the given Graphics; a menuState with no
     * case draws nothing. Cases that finish a static screen set painted so run stops repainting
     * until the next key, and the clip is reset to the full screen at the end.
     */
    private void drawMenu(Graphics g)
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.drawMenu");

            int row = 0, menuTop, startx;
            boolean highlighted;
            String s;
            switch (menuState)
            {

                case 1:
                    // For a 208 px height menuTop is 91. RESUME goes at 91 and PLAY to EXIT at 104
                    // to 156, each right-aligned to end 2 px from the right edge.
                    menuTop = screenHeight / 2 - 13;
                    g.drawImage(splashImage, 0, 0, 0);
                    if (resumeEnabled)
                    {
                        TextRenderer.drawBigText(g, screenWidth - 2 - TextRenderer.measureBigText(mainMenuItems[0]),
                                            menuTop, menuSelection == 1, mainMenuItems[0]);
                    }

                    highlighted = false;
                    // Item i is mainMenuItems[i + 1] and is highlighted when menuSelection is i +
                    // 2, since menuSelection 1 is RESUME.
                    for (int i = 0; i < 5; i++)
                    {
                        if (i == menuSelection - 2)
                        {
                            highlighted = true;
                        }
                        TextRenderer.drawBigText(g, screenWidth - 2 - TextRenderer.measureBigText(mainMenuItems[i + 1]),
                                            menuTop + (i + 1) * 13, highlighted, mainMenuItems[i + 1]);

                        highlighted = false;
                    }
                    drawLeftSoftkey(g);
                    // The main menu is static, so painted stops further repaints until a key
                    // arrives.
                    painted = true;
                    break;

                case 4:
                    // help menu
                    startx = (screenWidth - TextRenderer.measureBigText(helpTopics[helpPage - 1])) / 2;
                    drawBackground(g, true, true);

                    TextRenderer.drawBigText(g, startx, 31, false, helpTopics[helpPage - 1]);
                    g.setColor(255, 255, 0);
                    // Underline drawn 13 px below the title's top, as wide as the title.
                    g.drawLine(startx, 44, startx + TextRenderer.measureBigText(helpTopics[helpPage - 1]), 44);
                    if (helpPage == 1)
                    {
                        //controls
                        g.translate(0, -15);
                        // On 176 by 208 the centre icon sits at 79, 92 before the 15 px upward
                        // shift. It is the 18 by 18 sheet region at 17, 56.
                        startx = (screenWidth - 18) / 2;
                        int starty = (screenHeight + 44 - 10 - 18) / 2 - 20;
                        g.setClip(startx, starty, 18, 18);
                        g.drawImage(assetsImage, startx - 17, starty - 56, 0);
                        drawSplitText(g, 2, 65, controlLabels[0], 0);

                        // The four 7 by 8 arrows come from sheet row y 160 at x 0, 21, 7 and 14.
                        // They sit at the icon's upper-left, upper-right, lower-left and
                        // lower-right corners, each next to its controlLabels entry.
                        g.setClip(startx - 3 - 7, starty + 9 - 3 - 8, 7, 8);
                        g.drawImage(assetsImage, startx - 3 - 7 - 0, starty + 9 - 3 - 8 - 160, 0);
                        drawSplitText(g, screenWidth - 2, 65, controlLabels[1], 2);

                        g.setClip(startx + 3 + 18 + 7, starty + 9 - 3 - 8, 7, 8);
                        g.drawImage(assetsImage, startx + 3 + 18 + 7 - 0 - 21, starty + 9 - 3 - 8 - 160, 0);
                        // The lower labels grow upward from screenHeight - 75 (flag bit 0), and
                        // the right-hand labels end at screenWidth - 2 (flag bit 1).
                        drawSplitText(g, 2, screenHeight - 20 - 40 - 15, controlLabels[2], 1);

                        g.setClip(startx - 3 - 7, starty - 9 + 3 + 8 + 18, 7, 8);
                        g.drawImage(assetsImage, startx - 3 - 7 - 0 - 7, starty - 9 + 3 + 8 + 18 - 160, 0);
                        drawSplitText(g, screenWidth - 2, screenHeight - 20 - 40 - 15, controlLabels[3], 3);

                        g.setClip(startx + 3 + 18 + 7, starty + 3 + 8 + 18 - 9, 7, 8);
                        g.drawImage(assetsImage, startx + 3 + 18 + 7 - 14 - 0, starty + 3 + 8 - 9 + 18 - 160, 0);

                        TextRenderer.wrapText(controlLabels[4], textX, textWidth, (byte) 1, 0);
                        for (int i = 0; i < TextRenderer.lineCount; i++)
                        {
                            TextRenderer.drawSmallText(g, 0, -20 + screenHeight - 20 - 20 + i * 13, TextRenderer.lines[i]);
                        }
                        // Undoes the 15 px upward shift so later drawing uses normal coordinates.
                        g.translate(0, 15);
                    }
                    else if (helpPage == 2)
                    {
                        //characters
                        int sx = 10, sy = 39 + layoutOffset;
                        // Sprites 0 to 4 form the first row and 5 to 9 the second. Each
                        // spriteRects entry is x, y, width and height in assets.png, drawn
                        // bottom-aligned on baseline sy with spriteSpacing between sprites.
                        for (byte i = 0; i < 5; i++)
                        {
                            // Clip to the destination box whose bottom edge sits on the baseline
                            // sy.
                            g.setClip(sx, sy - spriteRects[i][3], spriteRects[i][2], spriteRects[i][3]);
                            if (i == 3)
                            {
                                // Entry 3 is drawn by Sprites.renderBabyCube instead of from the
                                // sheet, with a wider clip. Its spriteRects width still sets the
                                // advance to the next sprite.
                                g.setClip(0, 0, 128, 128);
                                Sprites.renderBabyCube(g, sx - Sprites.livesOffsetX, sy - Sprites.livesOffsetY - 7, 0x56A998, 0x314646, 0x5646EF);
                            }
                            else
                            {
                                g.drawImage(assetsImage, sx - spriteRects[i][0], sy - spriteRects[i][3] - spriteRects[i][1], 0);
                            }
                            sx += spriteRects[i][2] + spriteSpacing;
                        }
                        sy += 3;
                        int x = 10;
                        TextRenderer.drawSmallText(g, 10, sy, helpTopics[3]);
                        // Second-row baseline: 39 + 33 = 72, then 75 for the caption, then 75 + 23
                        // + 33 = 131. The second caption follows at 134.
                        sy += 23 + layoutOffset;
                        for (byte i = 5; i < 10; i++)
                        {
                            g.setClip(x, sy - spriteRects[i][3], spriteRects[i][2], spriteRects[i][3]);
                            g.drawImage(assetsImage, x - spriteRects[i][0], sy - spriteRects[i][3] - spriteRects[i][1], 0);
                            x += spriteRects[i][2] + spriteSpacing;
                        }
                        sy += 3;
                        TextRenderer.drawSmallText(g, 10, sy, helpTopics[4]);
                    }
                    else if (helpPage == 3)
                    {
                        //instructions
                        int start = 18 + 2 * lineHeight + 7;
                        // The text is wrapped again on every paint, so TextRenderer.lines holds
                        // this page's text when the loop below reads it.
                        TextRenderer.wrapText(helpText, textX, textWidth, (byte) 0, 0);
                        // Visible rows: (208 - 43 - 12 - 5) / 12 = 12 on a 208 px screen. With 30
                        // wrapped lines, scrollOffset is held between 0 and 18.
                        int rows = (screenHeight - start - 12 - 5) / (lineHeight + 3);
                        // The clamp runs before drawing, so an offset pushed past the end by
                        // repeated DOWN presses snaps back. At the end only the arrowRects[0]
                        // marker shows at the top, at offset 0 only the arrowRects[1] marker shows
                        // at the bottom, and in between both show.
                        if (scrollOffset >= TextRenderer.lineCount - rows)
                        {
                            scrollOffset = TextRenderer.lineCount - rows;
                            g.setClip(screenWidth - 2 - arrowRects[0][2], start + 5, arrowRects[0][2], arrowRects[0][3]);
                            g.drawImage(assetsImage, screenWidth - 2 - arrowRects[0][2] - arrowRects[0][0], start + 5 - arrowRects[0][1], 0);
                        }
                        else
                        {
                            if (scrollOffset <= 0)
                            {
                                scrollOffset = 0;
                            }
                            else
                            {
                                g.setClip(screenWidth - 2 - arrowRects[0][2], start + 5, arrowRects[0][2], arrowRects[0][3]);
                                g.drawImage(assetsImage, screenWidth - 2 - arrowRects[0][2] - arrowRects[0][0], start + 5 - arrowRects[0][1], 0);
                            }
                            g.setClip(screenWidth - 2 - arrowRects[1][2], start + rows * (lineHeight + 3) - arrowRects[1][3], arrowRects[1][2], arrowRects[1][3]);
                            g.drawImage(assetsImage, screenWidth - 2 - arrowRects[1][2] - arrowRects[1][0], start + rows * (lineHeight + 3) - arrowRects[1][3] - arrowRects[1][1], 0);
                        }
                        // Shifts the text 5 px left; the translate after the help pages adds it
                        // back.
                        g.translate(-5, 0);
                        for (int i = 0, off = scrollOffset; i < rows; i++, off++)
                        {
                            TextRenderer.drawSmallText(g, 0, start + 5 + i * (lineHeight + 3), TextRenderer.lines[off]);
                        }
                    }
                    g.translate(5, 0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    painted = true;
                    break;

                case 5:
                    if (subState == 17)
                    {
                        // The right softkey is hidden during the forced first choice, where
                        // handleKey also ignores CMD_RSK.
                        drawBackground(g, !languageSelecting, true);
                        drawLanguageScreen(g);
                    }
                    else
                    {
                        // The left softkey shows only on the options list itself (subState 10).
                        drawBackground(g, true, subState == 10);
                        int underlineOffset = 0;

                        //options menu
                        if (subState == 8 || subState == 9)
                        {
                            // Title index is subState - 6: 8 gives optionLabels[2] and 9 gives
                            // optionLabels[3].
                            startx = (screenWidth - TextRenderer.measureBigText(optionLabels[subState - 6])) / 2;
                            underlineOffset += lineHeight + 1;
                            TextRenderer.drawBigText(g, startx, 33, false, optionLabels[subState - 6]);
                            g.setColor(255, 255, 0);
                            g.drawLine(startx, 33 + underlineOffset, startx + TextRenderer.measureBigText(optionLabels[subState - 6]), 33 + underlineOffset);
                        }
                        else
                        {
                            // The options list and other sub-screens show the 18 by 18 icon from
                            // sheet position 17, 56, centred at y 33.
                            g.setClip((screenWidth - 18) / 2, 33, 18, 18);
                            g.drawImage(assetsImage, (screenWidth - 18) / 2 - 17, -56 + 33, 0);
                        }
                        if (subState == 10)
                        {
                            //options
                            s = optionLabels[soundOn ? 4 : 0];
                            row = TextRenderer.measureBigText(s);
                            // Applies the current soundOn each time the options list is drawn, so
                            // a toggle takes effect on the repaint that follows the key.
                            SoundPlayer.setEnabled(soundOn);
                            TextRenderer.drawBigText(g, (screenWidth - row) / 2, 65,
                                                optionCursor == 1, s);
                            s = optionLabels[helpOn ? 5 : 1];
                            row = TextRenderer.measureBigText(s);
                            TextRenderer.drawBigText(g, (screenWidth - row) / 2, 65 + 14,
                                                optionCursor == 2, s);
                            // Rows are 14 px apart from y 65: sound at 65, help at 79, high scores
                            // at 93 (51 + 3 * 14) and language at 107, matching optionCursor 1 to
                            // 4.
                            for (int i = 2; i < 3; i++)
                            {
                                TextRenderer.drawBigText(g, (screenWidth - TextRenderer.measureBigText(optionLabels[i])) / 2, 51 + (i + 1) * 14,
                                                    i == optionCursor - 1, optionLabels[i]);
                            }

                            TextRenderer.drawBigText(g, (screenWidth - TextRenderer.measureBigText(optionLabels[6])) / 2, 107,
                                                optionCursor == 4, optionLabels[6]);
                        }
                        else if (subState == 8)
                        {
                            //high scores
                            row = (screenHeight - 44 - 12 - 5) / 13;
                            // row is how many of the ten entries fit: (208 - 61) / 13 = 11 on a
                            // 208 px screen, so all ten show with no scrolling. At a height of 160
                            // it is 7, and scrollOffset runs from 0 to 3.
                            if (row < 10)
                            {
                                if (scrollOffset >= 10 - row)
                                {
                                    g.setClip(screenWidth - 2 - arrowRects[0][2], 49, arrowRects[0][2], arrowRects[0][3]);
                                    g.drawImage(assetsImage, screenWidth - 2 - arrowRects[0][2] - arrowRects[0][0], 49 - arrowRects[0][1], 0);
                                    scrollOffset = 10 - row;
                                }
                                else if (scrollOffset > 0)
                                {
                                    g.setClip(screenWidth - 2 - arrowRects[0][2], 49, arrowRects[0][2], arrowRects[0][3]);
                                    g.drawImage(assetsImage, screenWidth - 2 - arrowRects[0][2] - arrowRects[0][0], 49 - arrowRects[0][1], 0);
                                    g.setClip(screenWidth - 2 - arrowRects[1][2], 44 + row * 13 - arrowRects[1][3], arrowRects[1][2], arrowRects[1][3]);
                                    g.drawImage(assetsImage, screenWidth - 2 - arrowRects[1][2] - arrowRects[1][0], 44 + row * 13 - arrowRects[1][3] - arrowRects[1][1], 0);
                                }
                                else
                                {
                                    g.setClip(screenWidth - 2 - arrowRects[1][2], 44 + row * 13 - arrowRects[1][3], arrowRects[1][2], arrowRects[1][3]);
                                    g.drawImage(assetsImage, screenWidth - 2 - arrowRects[1][2] - arrowRects[1][0], 44 + row * 13 - arrowRects[1][3] - arrowRects[1][1], 0);
                                    scrollOffset = 0;
                                }
                            }
                            else
                            {
                                row = 10;
                                scrollOffset = 0;
                            }
                            for (int i = 0, off = scrollOffset; i < row; i++, off++)
                            {
                                // Names are left-aligned at x 10 and scores right-aligned to end
                                // 10 px from the right edge, 13 px per row from y 49.
                                TextRenderer.drawSmallText(g, 10, 49 + i * 13, highScoreNames[off]);
                                TextRenderer.drawSmallText(g, screenWidth - 10 - TextRenderer.measureSmallText(Integer.toString(highScores[off])), 49 + i * 13, Integer.toString(highScores[off]));
                            }
                        }
                        else if (subState == 9)
                        {
                            // The credits wrap to the same bounds as help and are spaced 13 px
                            // apart, while the bottom arrow is placed using the 12 px lineHeight +
                            // 3 pitch.
                            TextRenderer.wrapText(creditsText, textX, textWidth, (byte) 0, 0);
                            row = (screenHeight - 44 - 12 - 5) / 13;
                            if (scrollOffset >= TextRenderer.lineCount - row)
                            {
                                scrollOffset = TextRenderer.lineCount - row;
                                g.setClip(screenWidth - 2 - arrowRects[0][2], 49, arrowRects[0][2], arrowRects[0][3]);
                                g.drawImage(assetsImage, screenWidth - 2 - arrowRects[0][2] - arrowRects[0][0], 49 - arrowRects[0][1], 0);
                            }
                            else if (scrollOffset <= 0)
                            {
                                g.setClip(screenWidth - 2 - arrowRects[1][2], 44 + row * (lineHeight + 3) - arrowRects[1][3], arrowRects[1][2], arrowRects[1][3]);
                                g.drawImage(assetsImage, screenWidth - 2 - arrowRects[1][2] - arrowRects[1][0], 44 + row * (lineHeight + 3) - arrowRects[1][3] - arrowRects[1][1], 0);
                                scrollOffset = 0;
                            }
                            else
                            {
                                g.setClip(screenWidth - 2 - arrowRects[0][2], 49, arrowRects[0][2], arrowRects[0][3]);
                                g.drawImage(assetsImage, screenWidth - 2 - arrowRects[0][2] - arrowRects[0][0], 49 - arrowRects[0][1], 0);
                                g.setClip(screenWidth - 2 - arrowRects[1][2], 44 + row * (lineHeight + 3) - arrowRects[1][3], arrowRects[1][2], arrowRects[1][3]);
                                g.drawImage(assetsImage, screenWidth - 2 - arrowRects[1][2] - arrowRects[1][0], 44 + row * (lineHeight + 3) - arrowRects[1][3] - arrowRects[1][1], 0);
                            }
                            for (int i = 0, off = scrollOffset; i < row; i++, off++)
                            {
                                TextRenderer.drawSmallText(g, 0, 49 + i * 13, TextRenderer.lines[off]);
                            }
                        }
                        // Extra start icon at bottom left when the table was reached from name
                        // entry, where selecting starts a new game.
                        if (scoresFromNameEntry)
                        {
                            g.setClip(5, screenHeight - 4 - 18, 18, 18);
                            g.drawImage(assetsImage, -12, screenHeight - 4 - 18 - 56, 0);
                        }
                        g.setClip(0, 0, screenWidth, screenHeight);
                        painted = true;
                    }
                    break;

                case 14:
                    Sprites.drawReset(g, cursor);
                    drawLeftSoftkey(g);
                    break;

                case 15:
                    drawBackground(g, true, true);
                    TextRenderer.drawSmallText(g, (screenWidth - TextRenderer.measureSmallText(exitPrompt[0])) / 2, screenHeight / 2, exitPrompt[0]);
                    TextRenderer.drawSmallText(g, (screenWidth - TextRenderer.measureSmallText(exitPrompt[1])) / 2, screenHeight / 2 + 10, exitPrompt[1]);
                    break;

                case 13:
                {
                    //pause menu
                    if (soundOn)
                    {
                        pauseMenuItems[1] = optionLabels[4];
                    }
                    else
                    {
                        pauseMenuItems[1] = optionLabels[0];
                    }
                    // The model is forced paused before the game frame is drawn under the menu
                    // box.
                    GameModel.paused = true;
                    qbert.game.paintFrame(g);
                    row = 0;
                    // Counts the items too wide for the box; each adds 11 px of height. With none
                    // the box is 63 px tall and starts at y 72 on a 208 px screen, with items at
                    // 76, 90, 104 and 118.
                    for (int i = 0; i < 4; i++)
                    {
                        if (TextRenderer.measureBigText(pauseMenuItems[i]) > screenWidth - 5)
                        {
                            row++;
                        }
                    }
                    row = 52 + 11 + row * 11;
                    startx = screenWidth - 2;
                    // The box is screenWidth - 2 wide, so it starts at x 1.
                    GameMenuCanvas.drawBox(g, (screenWidth - startx) / 2, (screenHeight - row) / 2, startx, row);
                    int splitShift = 0;
                    for (byte i = 0; i < 4; i++)
                    {
                        highlighted = cursor == i;
                        int spaceIndex = -1;
                        s = pauseMenuItems[i];
                        if (TextRenderer.measureBigText(s) > screenWidth - 5)
                        {
                            // A wide item breaks once, at its first space. A space that is the
                            // last character does not count, and a leading space (index 0) also
                            // keeps the item on one line. Each break pushes the later items down
                            // 11 px.
                            spaceIndex = s.indexOf(' ');
                        }
                        if (spaceIndex == s.length() - 1)
                        {
                            spaceIndex = -1;
                        }
                        if (spaceIndex > 0)
                        {
                            String firstLine = s.substring(0, spaceIndex);
                            String secondLine = s.substring(spaceIndex + 1, s.length());
                            TextRenderer.drawBigText(g, (screenWidth - startx) / 2 + (startx - TextRenderer.measureBigText(firstLine)) / 2, (screenHeight - row) / 2 + i * 14 + 4 + splitShift, highlighted, firstLine);
                            TextRenderer.drawBigText(g, (screenWidth - startx) / 2 + (startx - TextRenderer.measureBigText(secondLine)) / 2, (screenHeight - row) / 2 + i * 14 + 4 + 11 + splitShift, highlighted, secondLine);
                            splitShift += 11;
                        }
                        else
                        {
                            TextRenderer.drawBigText(g, (screenWidth - startx) / 2 + (startx - TextRenderer.measureBigText(s)) / 2, (screenHeight - row) / 2 + i * 14 + 4 + splitShift, highlighted, s);
                        }
                    }
                    drawLeftSoftkey(g);
                    drawRightSoftkey(g);
                    break;
                }

                case 16:
                    drawBackground(g, true, true);
                    TextRenderer.drawSmallText(g, (screenWidth - TextRenderer.measureSmallText(savedGamePrompt[0])) / 2, screenHeight / 2 - 10, savedGamePrompt[0]);
                    TextRenderer.wrapText(savedGamePrompt[1] + " " + savedGamePrompt[2], 10, screenWidth - 8, (byte) 1, 0);
                    for (int i = 0; i < TextRenderer.lineCount; i++)
                    {
                        // TextRenderer.lines entries are byte arrays. The first byte of each is
                        // skipped before the line is measured and centred.
                        byte[] b = new byte[TextRenderer.lines[i].length - 1];
                        System.arraycopy(TextRenderer.lines[i], 1, b, 0, b.length);
                        TextRenderer.drawSmallText(g, (screenWidth - TextRenderer.measureSmallText(b)) / 2, screenHeight / 2 + i * 11, b);
                    }
                    break;

                case 12:
                    drawNameEntry(g);
                    painted = true;
                    break;

                case 11:
                    //confirm
                    drawBackground(g, true, true);
                    // Joins the three question parts, each followed by a space, wraps them between
                    // 10 and screenWidth - 15, and centres each line from y 38 in 14 px steps. The
                    // yes and no choices follow at 90 and 104.
                    s = "";
                    for (byte i = 0; i < 3; i++)
                    {
                        s += confirmPrompts[i] + " ";
                    }
                    TextRenderer.wrapText(s, 10, screenWidth - 15, (byte) 1, 0);
                    for (int i = 0; i < TextRenderer.lineCount; i++)
                    {
                        byte[] b = new byte[TextRenderer.lines[i].length - 1];
                        System.arraycopy(TextRenderer.lines[i], 1, b, 0, b.length);
                        TextRenderer.drawSmallText(g, (screenWidth - TextRenderer.measureSmallText(b)) / 2, 38 + i * 14, b);
                    }
                    TextRenderer.drawBigText(g, (screenWidth - TextRenderer.measureBigText(confirmPrompts[3])) / 2, 90, confirmCursor == 1, confirmPrompts[3]);
                    TextRenderer.drawBigText(g, (screenWidth - TextRenderer.measureBigText(confirmPrompts[4])) / 2, 90 + 14, confirmCursor == 2, confirmPrompts[4]);
                    painted = true;
                    break;

                case 6:// splash screen
                    // Black background with presplashImage centred on it.
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(presplashImage, (screenWidth - presplashImage.getWidth()) / 2, (screenHeight - presplashImage.getHeight()) / 2, 0);
                    if (firstFrame)
                    {
                        // The timer starts on the first painted frame, not at construction.
                        splashStartTime = System.currentTimeMillis();
                        firstFrame = false;
                    }
                    else if (System.currentTimeMillis() - splashStartTime > splashDuration)
                    {
                        // After the splash, presplashImage is cleared and painted is reset so the
                        // next loop pass draws the main menu (menuState 1).
                        presplashImage = null;
                        menuState = 1;
                        painted = false;
                    }
                    break;

            }
            // Leaves a full-screen clip for whatever draws next.
            g.setClip(0, 0, screenWidth, screenHeight);
            qbert.traceExit("GameCanvasQbert.drawMenu");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.drawMenu", th);
        }
    }

    /**
     * Draws the full-screen initials editor: a framed box, the header graphic and the score. Below
     * them come three letter slots with the active one highlighted, two key hints with icons, and
     * the wrapped instruction. A start icon and the left softkey sit at the bottom.
     */
    private void drawNameEntry(Graphics g)
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.EnterName");
            GameMenuCanvas.drawBox(g, 0, 0, screenWidth - 1, screenHeight - 1);
            g.setClip((screenWidth - 76) / 2, 10, 76, 18);
            // Header is the 76 by 18 top-left corner of the sheet, the same region drawBackground
            // uses.
            g.drawImage(assetsImage, (screenWidth - 76) / 2, 10, 0);
            TextRenderer.drawSmallText(g, (screenWidth - TextRenderer.measureSmallText(Integer.toString(score))) / 2, 33, Integer.toString(score));
            g.setClip(0, 0, screenWidth, screenHeight);
            for (byte i = 0; i < 3; i++)
            {
                // Slot pitch is letterWidth + 2 + 10 = 17 px, so on a 176 px screen the three
                // slots start at 62, 79 and 96, each with a 7 px underline at y 62.
                TextRenderer.drawBigText(g, (screenWidth - 3 * (letterWidth + 2 + 10)) / 2 + i * (letterWidth + 2 + 10), 49, i == initialsIndex, initials[i]);
                g.drawLine((screenWidth - 3 * (letterWidth + 2 + 10)) / 2 + i * (letterWidth + 2 + 10), 62, (screenWidth - 3 * (letterWidth + 2 + 10)) / 2 + i * (letterWidth + 2 + 10) + (letterWidth + 2), 62);
            }

            int lineX = (screenWidth - (18 + TextRenderer.measureSmallText(messageParts[0][1] + messageParts[0][0]))) / 2;
            TextRenderer.drawSmallText(g, lineX, 66, messageParts[0][0]);
            TextRenderer.drawSmallText(g, lineX + TextRenderer.measureSmallText(messageParts[0][0]) + 18, 66, messageParts[0][1]);
            g.setClip(lineX + TextRenderer.measureSmallText(messageParts[0][0]), 64, 12, 12);
            g.drawImage(softsImage, lineX + TextRenderer.measureSmallText(messageParts[0][0]) - 12, 64, 0);

            TextRenderer.drawSmallText(g, (screenWidth - TextRenderer.measureSmallText(messageParts[0][2])) / 2, 63 + 21, messageParts[0][2]);

            lineX = (screenWidth - (18 + TextRenderer.measureSmallText(messageParts[1][0] + messageParts[1][1]))) / 2;
            TextRenderer.drawSmallText(g, lineX, 103, messageParts[1][0]);
            TextRenderer.drawSmallText(g, lineX + TextRenderer.measureSmallText(messageParts[1][0]) + 18, 103, messageParts[1][1]);
            g.setClip(lineX + TextRenderer.measureSmallText(messageParts[1][0]), 101, 18, 18);
            g.drawImage(assetsImage, lineX + TextRenderer.measureSmallText(messageParts[1][0]) - 17, 45, 0);

            // Wrapped lines longer than their leading byte are drawn without that byte, centred,
            // 19 px apart from y 122 (3 * 13 / 2 is 19 in integer math).
            TextRenderer.wrapText(messageParts[2][0] + " " + messageParts[2][1] + " " + messageParts[2][2], 10, screenWidth - 10, (byte) 1, 0);
            for (int i = 0; i < TextRenderer.lineCount; i++)
            {
                if (TextRenderer.lines[i].length > 1)
                {
                    byte[] b = new byte[TextRenderer.lines[i].length - 1];
                    System.arraycopy(TextRenderer.lines[i], 1, b, 0, b.length);
                    TextRenderer.drawSmallText(g, (screenWidth - TextRenderer.measureSmallText(b)) / 2, 122 + i * 3 * 13 / 2, b);
                }
            }
            // Start icon at bottom right, sheet region 17, 56.
            g.setClip(screenWidth - 18 - 5, screenHeight - 4 - 18, 18, 18);
            g.drawImage(assetsImage, screenWidth - 18 - 5 - 17, screenHeight - 4 - 18 - 56, 0);
            drawLeftSoftkey(g);
            g.setClip(0, 0, screenWidth, screenHeight);
            qbert.traceExit("GameCanvasQbert.EnterName");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.EnterName", th);
        }
    }

    /**
     * showRightSoftkey draws the right softkey icon and showLeftSoftkey the left.
     */
    private void drawBackground(Graphics g, boolean showRightSoftkey, boolean showLeftSoftkey)
    {
        // Clears to black, draws the 76 by 18 title from the sheet's top-left corner at y 10, then
        // draws the softkey icons that were asked for.
        try
        {
            qbert.traceEnter("GameCanvasQbert.drawBackGround");
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setClip((screenWidth - 76) / 2 - 0, 10, 76, 18);
            g.drawImage(assetsImage, (screenWidth - 76) / 2, 10, 0);
            if (showLeftSoftkey)
            {
                drawLeftSoftkey(g);
            }
            if (showRightSoftkey)
            {
                drawRightSoftkey(g);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            qbert.traceExit("GameCanvasQbert.drawBackGround");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.drawBackGround", th);
        }
    }

    /**
     * Applies one CMD_ command to the current menuState. It changes cursors or moves between
     * screens by assigning menuState, subState and screenState, and the next run pass draws the
     * result. Commands a screen does not handle are ignored. painted is cleared after every
     * command, so even an ignored key causes one repaint.
     */
    private void handleKey(byte key)
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.EnterKeyPressed");
            switch (menuState)
            {

                case 1:
                    //main menu
                    helpLeadsToGame = false;
                    // Help opened from the main menu returns to the main menu, hence helpLeadsToGame
                    // is cleared here.
                    switch (key)
                    {
                        // Wrap-around: the top item is RESUME (1) when resumeEnabled is true and
                        // PLAY (2) otherwise, and UP from the top goes to EXIT (6).
                        case CMD_UP:
                            if (resumeEnabled)
                            {
                                if (menuSelection == 1)
                                {
                                    menuSelection = 6;
                                }
                                else
                                {
                                    menuSelection--;
                                }
                            }
                            else
                            {
                                if (menuSelection == 2)
                                {
                                    menuSelection = 6;
                                }
                                else
                                {
                                    menuSelection--;
                                }
                            }
                            break;

                        case CMD_DOWN:
                            if (menuSelection == 6)
                            {
                                if (resumeEnabled)
                                {
                                    menuSelection = 1;
                                }
                                else
                                {
                                    menuSelection = 2;
                                }
                            }
                            else
                            {
                                menuSelection++;
                            }
                            break;

                        // FIRE and the left softkey both select.
                        case CMD_FIRE:
                        case CMD_LSK: //menu enter
                            if (menuSelection == 1)
                            {
                                //resume
                                resumeRequested = true;
                                GameModel.paused = false;
                                // Switching screenState to 50 hands the next loop pass to the game
                                // scene.
                                screenState = 50;
                            }
                            else if (menuSelection == 2)
                            {
                                //play
                                if (firstRun)
                                {
                                    menuState = 4;
                                    helpLeadsToGame = true;
                                }
                                else if (resumeEnabled)
                                {
                                    //your game will be lost yes/no
                                    menuState = 16;
                                }
                                else
                                {
                                    if (helpOn)
                                    {
                                        helpStartsNewGame = true;
                                        menuState = 4;
                                        helpLeadsToGame = true;
                                    }
                                    else
                                    {
                                        // Starts immediately: newGame is flagged and
                                        // resumeRequested cleared before screenState changes to
                                        // 50.
                                        qbert.game.newGame = true;
                                        resumeRequested = false;
                                        screenState = 50;
                                    }
                                }

                            }
                            else if (menuSelection == 3)
                            {
                                //options
                                optionCursor = 1;
                                menuState = 5;
                            }
                            else if (menuSelection == 4)
                            {
                                //about
                                menuState = 5;
                                // About opens the options family directly on the credits (9). The
                                // right softkey from there returns to the main menu.
                                subState = 9;
                            }
                            else if (menuSelection == 5)
                            {
                                //help
                                menuState = 4;
                            }
                            else if (menuSelection == 6)
                            {
                                menuState = 15; //exit prompt
                            }
                            break;
                    }
                    break;

                case 4: //help
                    switch (key)
                    {
                        case CMD_UP:
                            if (helpPage == 3)
                            {
                                // Only the instructions page scrolls, and drawMenu clamps the
                                // offset.
                                scrollOffset--;
                            }
                            break;
                        case CMD_DOWN:
                            if (helpPage == 3)
                            {
                                scrollOffset++;
                            }
                            break;
                        case CMD_FIRE:
                        case CMD_LSK:
                            // Scroll is reset on each page move, so page 3 always opens at the
                            // top.
                            scrollOffset = 0;
                            // Leaving the last help page depends on why help opened. First run
                            // goes to the confirm screen. helpStartsNewGame false goes back to the
                            // pause menu. Otherwise a new game starts.
                            if (helpPage == 3)
                            {
                                if (helpLeadsToGame)
                                {
                                    // helpPage goes back to 1 on every exit, so help always
                                    // reopens on its first page.
                                    helpPage = 1;
                                    if (firstRun)
                                    {
                                        menuState = 11;
                                    }
                                    else if (!helpStartsNewGame)
                                    {
                                        screenState = 51;
                                        menuState = 13; //paused
                                        GameModel.paused = true;
                                        cursor = 0;
                                    }
                                    else
                                    {
                                        helpPage = 1;
                                        screenState = 50; //start a new game
                                        // Clearing firstRun here makes later PLAY presses follow
                                        // helpOn instead of always showing help.
                                        firstRun = false;
                                        qbert.game.newGame = true;
                                        GameMenuCanvas.resumeRequested = false;
                                    }
                                }
                                else
                                {
                                    // Back on the main menu, the cursor lands on the top valid
                                    // item.
                                    helpPage = 1;
                                    if (resumeEnabled)
                                    {
                                        menuSelection = 1;
                                    }
                                    else
                                    {
                                        menuSelection = 2;
                                    }
                                    menuState = 1; //back to main menu
                                }
                            }
                            else
                            {
                                helpPage++;
                            }
                            break;
                        case CMD_RSK:
                            // Steps back a page. From page 1 it leaves help by the same rules as
                            // finishing, except that on first run it returns to the main menu
                            // instead of the confirm screen.
                            scrollOffset = 0;
                            //go to previous screen
                            if (helpPage == 1)
                            {
                                //controls screen
                                if (helpLeadsToGame)
                                {
                                    if (firstRun)
                                    {
                                        menuState = 1;
                                    }
                                    else if (!helpStartsNewGame)
                                    {
                                        screenState = 51;
                                        menuState = 13;
                                        GameModel.paused = true;
                                        cursor = 0;
                                    }
                                    else
                                    {
                                        // Backing out of the pre-game help returns to the main
                                        // menu and clears firstRun, helpStartsNewGame and
                                        // helpLeadsToGame.
                                        helpPage = 1;
                                        screenState = 51;
                                        helpStartsNewGame = false;
                                        helpLeadsToGame = false;
                                        menuState = 1;
                                        firstRun = false;
                                    }
                                }

                                else
                                {
                                    if (resumeEnabled)
                                    {
                                        menuSelection = 1;
                                    }
                                    else
                                    {
                                        menuSelection = 2;
                                    }
                                    menuState = 1; //back to main menu
                                }
                            }
                            else
                            {
                                helpPage--;
                            }
                            break;
                    }
                    break;
                case 11:
                    switch (key)
                    {
                        case CMD_UP:
                            // There are only two choices, so UP and DOWN both just toggle between
                            // 1 and 2.
                            if (confirmCursor == 1)
                            {
                                confirmCursor = 2;
                            }
                            else
                            {
                                confirmCursor--;
                            }
                            break;
                        case CMD_DOWN:
                            if (confirmCursor == 2)
                            {
                                confirmCursor = 1;
                            }
                            else
                            {
                                confirmCursor++;
                            }
                            break;
                        case CMD_FIRE:
                        case CMD_LSK:                        //start the game

                            // confirmCursor starts at 1 from the constructor, so yes is chosen
                            // unless the user moves.
                            if (confirmCursor == 1)
                            {
                                //yes is default
                                helpOn = true;
                            }
                            if (confirmCursor == 2)
                            {
                                helpOn = false;
                            }
                            helpPage = 1;
                            // Starts the game with helpPage reset to 1 and firstRun cleared, so
                            // this screen is not shown again.
                            screenState = 50; //start first run game
                            firstRun = false;
                            break;

                        case CMD_RSK:
                            //go back to the instructions page
                            menuState = 4;
                            // The right softkey reopens help at its last page, the instructions.
                            helpPage = 3;

                            break;
                    }
                    break;
                case 5: //option menu
                    switch (key)
                    {
                        case CMD_UP:
                            // On the credits and the high-score table UP and DOWN scroll. In the
                            // language list the cursor wraps over languageNames.length entries,
                            // and in the options list over 4 rows.
                            if (subState == 9 || subState == 8)
                            {
                                scrollOffset--;
                            }
                            else
                            {
                                if (subState == 17)
                                {
                                    if (optionCursor == 1)
                                    {
                                        // Cast to byte so the cursor can wrap to the last
                                        // language.
                                        optionCursor = (byte) languageNames.length;
                                    }
                                    else
                                    {
                                        optionCursor--;
                                    }
                                }
                                else
                                {
                                    if (optionCursor == 1)
                                    {
                                        optionCursor = 4;
                                    }
                                    else
                                    {
                                        optionCursor--;
                                    }
                                }
                            }
                            break;

                        case CMD_DOWN:
                            if (subState == 9 || subState == 8)
                            {
                                scrollOffset++;
                            }
                            else
                            {
                                if (subState == 17)
                                {
                                    if (optionCursor == languageNames.length)
                                    {
                                        optionCursor = 1;
                                    }
                                    else
                                    {
                                        optionCursor++;
                                    }
                                }
                                else
                                {
                                    if (optionCursor == 4)
                                    {
                                        optionCursor = 1;
                                    }
                                    else
                                    {
                                        optionCursor++;
                                    }
                                }
                            }
                            break;

                        case CMD_LEFT:
                        case CMD_RIGHT:
                            // Left and right toggle only sound (1) and help (2) of the options
                            // list. The other items and screens ignore them.
                            if (subState == 10 && optionCursor == 1)
                            {
                                soundOn = !soundOn;
                            }
                            if (subState == 10 && optionCursor == 2)
                            {
                                helpOn = helpOn ? false : true;
                            }
                            break;

                        case CMD_FIRE:
                        case CMD_LSK: //select
                            System.out.println(new StringBuffer().append("item_options ").append(optionCursor).toString());
                            if (subState == 17)
                            {
                                // The 1-based cursor becomes a 0-based languageIndex, and
                                // setLanguage reloads every string.
                                languageIndex = (byte) (optionCursor - 1);
                                setLanguage();
                                if (!languageSelecting)
                                {
                                    subState = 10;
                                    optionCursor = 1;
                                }
                                else
                                {
                                    // After the forced first choice, the worker goes on to the
                                    // splash (menuState 6) with the options state reset.
                                    screenState = 51;
                                    menuState = 6;
                                    subState = 10;
                                    optionCursor = 1;
                                    languageSelecting = false;
                                }
                            }
                            else
                            {
                                // Selecting rows 1 and 2 toggles them the same way LEFT and RIGHT
                                // do.
                                if (subState == 10 && optionCursor == 1)
                                {
                                    if (soundOn)
                                    {
                                        soundOn = false;
                                    }
                                    else
                                    {
                                        soundOn = true;
                                    }
                                }
                                else if (subState == 10 && optionCursor == 2)
                                {
                                    if (helpOn)
                                    {
                                        helpOn = false;
                                    }
                                    else
                                    {
                                        helpOn = true;
                                    }
                                }
                                else if (optionCursor == 3)
                                {
                                    // Row 3 opens the table. When the table was reached by name
                                    // entry, selecting starts a new game instead, with resume
                                    // disabled and the main menu prepared for later.
                                    if (scoresFromNameEntry)
                                    {
                                        subState = 10;
                                        optionCursor = 1;
                                        scoresFromNameEntry = false;
                                        menuState = 1;
                                        menuSelection = 2;
                                        resumeEnabled = false;
                                        screenState = 50;
                                        qbert.game.newGame = true;
                                    }
                                    else if (subState != 8)
                                    {
                                        subState = 8;
                                        scrollOffset = 0;
                                    }
                                }
                                // Row 4 ends in the language list (17) with the cursor on
                                // languageIndex + 1, because the block below runs after this one
                                // for the same row.
                                if (optionCursor == 4 && subState != 9)
                                {
                                    subState = 9;
                                    scrollOffset = 0;
                                }
                                //language selection
                                if (optionCursor == 4)
                                {
                                    subState = 17;
                                    optionCursor = (byte) (languageIndex + 1);
                                }
                            }
                            break;

                        case CMD_RSK:
                            if (subState == 17)
                            {
                                if (languageSelecting)
                                {
                                    // This break leaves only the key switch, so the rest of the
                                    // case is skipped but painted is still cleared below.
                                    break;
                                }
                                subState = 10;
                                optionCursor = 1;

                            }
                            else if (subState == 9 || subState == 8)
                            {
                                // From the credits the right softkey goes to the main menu. The
                                // else below also resets subState to 10 and optionCursor to 1 for
                                // the next visit.
                                if (subState == 9)
                                {
                                    menuState = 1;
                                }
                                if (subState == 8)
                                {
                                    if (scoresFromNameEntry)
                                    {
                                        subState = 10;
                                        scoresFromNameEntry = false;
                                        menuState = 1;
                                        menuSelection = 2;
                                        resumeEnabled = false;
                                        optionCursor = 1;
                                    }
                                    else
                                    {
                                        subState = 10;
                                        optionCursor = 1;
                                    }
                                }
                                else
                                {
                                    subState = 10;
                                    optionCursor = 1;
                                }
                            }
                            else
                            {
                                // From the options list the right softkey returns to the main menu
                                // with the cursor on its top valid item.
                                if (resumeEnabled)
                                {
                                    menuSelection = 1;
                                }
                                else
                                {
                                    menuSelection = 2;
                                }
                                menuState = 1;
                            }
                            break;
                    }
                    break;

                case 15: //exit prompt
                    switch (key)
                    {
                        // Only the two softkeys answer this prompt; FIRE does nothing.
                        case CMD_RSK: //no
                            menuState = 1;
                            break;
                        case CMD_LSK: //yes
                            closeApp();
                            break;
                    }
                    break;
                case 16: //new game prompt
                    switch (key)
                    {
                        case CMD_RSK: //no
                            menuState = 1;
                            break;
                        case CMD_LSK: //yes
                            // Yes takes the same start path as PLAY without a saved game.
                            if (helpOn)
                            {
                                helpStartsNewGame = true;
                                menuState = 4;
                                helpLeadsToGame = true;
                            }
                            else
                            {
                                qbert.game.newGame = true;
                                resumeRequested = false;
                                screenState = 50;
                            }
                            break;
                    }
                    break;
                case 12:
                    //name entry
                    switch (key)
                    {
                        case CMD_LEFT:
                            //go left
                            if (lastNameKey != key)
                            {
                                // A different command from last time restarts the letter cycle at
                                // the row's first letter.
                                lastNameKey = key;
                                letterIndex = 0;
                            }
                            // LEFT doubles as key 4. When lastKey shows digit 4 the slot cycles G,
                            // H, I; a direction key moves to the previous slot, wrapping from 0 to
                            // 2.
                            if (lastKey == KEY_NUM4)
                            {
                                // Example: pressing 4 three times in a fresh slot sets G, H, then
                                // I, and letterIndex wraps back to 0 for the next press.
                                initials[initialsIndex] = keypadLetters[4][letterIndex];
                                if (letterIndex == keypadLetters[4].length - 1)
                                {
                                    letterIndex = 0;
                                }
                                else
                                {
                                    letterIndex++;
                                }
                            }
                            else
                            {
                                letterIndex = 0;
                                if (initialsIndex == 0)
                                {
                                    initialsIndex = 2;
                                }
                                else
                                {
                                    initialsIndex--;
                                }
                            }
                            break;
                        case CMD_RIGHT:
                            //go right
                            if (lastNameKey != key)
                            {
                                lastNameKey = key;
                                letterIndex = 0;
                            }
                            // Digit 6 cycles M, N, O in the slot; the RIGHT direction moves to the
                            // next slot, wrapping from 2 to 0.
                            if (lastKey == KEY_NUM6)
                            {
                                initials[initialsIndex] = keypadLetters[6][letterIndex];
                                if (letterIndex == keypadLetters[6].length - 1)
                                {
                                    letterIndex = 0;
                                }
                                else
                                {
                                    letterIndex++;
                                }
                            }
                            else
                            {
                                //go to next slot
                                letterIndex = 0;
                                if (initialsIndex == 2)
                                {
                                    initialsIndex = 0;
                                }
                                else
                                {
                                    initialsIndex++;
                                }
                            }
                            break;
                        case CMD_UP:
                            //flip character
                            if (lastNameKey != key)
                            {
                                lastNameKey = key;
                                letterIndex = 0;
                            }
                            // Digit 2 cycles A, B, C; the UP direction also advances to the next
                            // slot.
                            if (lastKey == KEY_NUM2)
                            {
                                initials[initialsIndex] = keypadLetters[2][letterIndex];
                                if (letterIndex == keypadLetters[2].length - 1)
                                {
                                    letterIndex = 0;
                                }
                                else
                                {
                                    letterIndex++;
                                }
                            }
                            else
                            {
                                //go to next slot
                                letterIndex = 0;
                                if (initialsIndex == 2)
                                {
                                    initialsIndex = 0;
                                }
                                else
                                {
                                    initialsIndex++;
                                }
                            }
                            break;
                        case CMD_DOWN:
                            //flip character
                            if (lastNameKey != key)
                            {
                                lastNameKey = key;
                                letterIndex = 0;
                            }
                            // Digit 8 cycles T, U, V; the DOWN direction goes back one slot.
                            if (lastKey == KEY_NUM8)
                            {
                                initials[initialsIndex] = keypadLetters[8][letterIndex];
                                if (letterIndex == keypadLetters[8].length - 1)
                                {
                                    letterIndex = 0;
                                }
                                else
                                {
                                    letterIndex++;
                                }
                            }
                            else
                            {
                                //go to previous slot
                                letterIndex = 0;
                                if (initialsIndex == 0)
                                {
                                    initialsIndex = 2;
                                }
                                else
                                {
                                    initialsIndex--;
                                }
                            }
                            break;
                        case CMD_NUM3:
                            //flip character
                            if (lastNameKey != key)
                            {
                                lastNameKey = key;
                                letterIndex = 0;
                            }
                            // Keys 3, 9 and 7 have their own commands, so they always cycle D to
                            // F, W to Z and P to S with no direction meaning.
                            initials[initialsIndex] = keypadLetters[3][letterIndex];
                            if (letterIndex == keypadLetters[3].length - 1)
                            {
                                letterIndex = 0;
                            }
                            else
                            {
                                letterIndex++;
                            }
                            break;
                        case CMD_NUM9:
                            if (lastNameKey != key)
                            {
                                lastNameKey = key;
                                letterIndex = 0;
                            }
                            initials[initialsIndex] = keypadLetters[9][letterIndex];
                            if (letterIndex == keypadLetters[9].length - 1)
                            {
                                letterIndex = 0;
                            }
                            else
                            {
                                letterIndex++;
                            }
                            break;
                        case CMD_NUM7:
                            if (lastNameKey != key)
                            {
                                lastNameKey = key;
                                letterIndex = 0;
                            }
                            initials[initialsIndex] = keypadLetters[7][letterIndex];
                            if (letterIndex == keypadLetters[7].length - 1)
                            {
                                letterIndex = 0;
                            }
                            else
                            {
                                letterIndex++;
                            }
                            break;
                        case CMD_FIRE:
                            if (lastNameKey != key)
                            {
                                lastNameKey = key;
                                letterIndex = 0;
                            }
                            // FIRE changes a letter only when it came from key 5 (J, K, L); a FIRE
                            // from any other key does nothing here.
                            if (lastKey == KEY_NUM5)
                            {
                                initials[initialsIndex] = keypadLetters[5][letterIndex];
                                if (letterIndex == keypadLetters[5].length - 1)
                                {
                                    letterIndex = 0;
                                }
                                else
                                {
                                    letterIndex++;
                                }
                            }
                            break;
                        case CMD_RSK:
                            //add to high scores
                            highScoreNames[9] = initials[0];
                            for (int i = 1; i < initials.length; i++)
                            {
                                highScoreNames[9] = new StringBuffer().append(highScoreNames[9]).append(initials[i]).toString();
                            }
                            highScores[9] = score;
                            // For each i, every later j with a higher score is swapped in, which
                            // leaves the maximum of i to 9 at index i.
                            for (int i = 0; i < 10; i++)
                            {
                                for (int j = i + 1; j < 10; j++)
                                {
                                    if (highScores[i] < highScores[j])
                                    {
                                        // Scores and names are swapped together so each name keeps
                                        // its score.
                                        int scoreTemp = highScores[i];
                                        String nameTemp = highScoreNames[i];
                                        highScores[i] = highScores[j];
                                        highScoreNames[i] = highScoreNames[j];
                                        highScoreNames[j] = nameTemp;
                                        highScores[j] = scoreTemp;
                                    }
                                }
                            }
                            //save high scores
                            screenState = 50;
                            qbert.game.newGame = true;
                            midlet.saveScores();
                            break;
                        case CMD_LSK:
                            //add to high scores
                            highScoreNames[9] = initials[0];
                            for (int i = 1; i < initials.length; i++)
                            {
                                highScoreNames[9] = new StringBuffer().append(highScoreNames[9]).append(initials[i]).toString();
                            }
                            highScores[9] = score;
                            for (int i = 0; i < 10; i++)
                            {
                                for (int j = i + 1; j < 10; j++)
                                {
                                    if (highScores[i] < highScores[j])
                                    {
                                        int scoreTemp = highScores[i];
                                        String nameTemp = highScoreNames[i];
                                        highScores[i] = highScores[j];
                                        highScoreNames[i] = highScoreNames[j];
                                        highScoreNames[j] = nameTemp;
                                        highScores[j] = scoreTemp;
                                    }
                                }
                            }
                            midlet.saveScores();

                            //show the high score table
                            scoresFromNameEntry = true;
                            // Shows the table. optionCursor 3 with scoresFromNameEntry makes a
                            // select there take the new-game branch.
                            subState = 8;
                            optionCursor = 3;
                            menuState = 5;
                            break;
                    }
                    break;

                case 13:
                    //PAUSED MENU
                    switch (key)
                    {
                        case CMD_UP:
                            // The four pause items wrap between 0 and 3.
                            if (cursor == 0)
                            {
                                cursor = 3;
                            }
                            else
                            {
                                cursor--;
                            }
                            break;
                        case CMD_DOWN:
                            if (cursor == 3)
                            {
                                cursor = 0;
                            }
                            else
                            {
                                cursor++;
                            }
                            break;
                        case CMD_LSK:
                        case CMD_FIRE:
                            if (cursor == 0)
                            {
                                GameModel.paused = false;
                                screenState = 50; //back to play
                            }
                            if (cursor == 1)
                            {
                                // Sound toggles in place. The item label follows on the next
                                // paint, which comes every pass because this screen never sets
                                // painted.
                                soundOn = soundOn ? false : true;
                                SoundPlayer.setEnabled(soundOn);
                            }
                            if (cursor == 2) //help
                            {
                                menuState = 4;
                                // Help from the pause menu: helpLeadsToGame makes help exit
                                // through the firstRun and helpStartsNewGame checks.
                                helpLeadsToGame = true;
                                screenState = 51;
                            }
                            if (cursor == 3) //save & quit
                            {
                                screenState = 51;
                                // qbert.saveGame runs first. resumeEnabled and menuSelection 1
                                // then put RESUME on top of the main menu.
                                qbert.saveGame();
                                menuState = 1; //main menu
                                resumeEnabled = true;
                                menuSelection = 1;
                            }
                            break;
                        case CMD_RSK:
                            // The right softkey resumes play just as RESUME does.
                            GameModel.paused = false;
                            screenState = 50;
                            break;
                    }
                    break;

                case 14:
                    //reset menu
                    switch (key)
                    {
                        case CMD_UP:
                            if (cursor == 0)
                            {
                                cursor = 1;
                            }
                            else
                            {
                                cursor--;
                            }
                            break;
                        case CMD_DOWN:
                            if (cursor == 1)
                            {
                                cursor = 0;
                            }
                            else
                            {
                                cursor++;
                            }
                            break;
                        case CMD_FIRE:
                        case CMD_LSK:
                            if (cursor == 0)
                            {
                                // Cursor 0 starts a new game at once and cursor 1 returns to the
                                // main menu. Either way resume is disabled and the main-menu
                                // cursor goes to PLAY.
                                qbert.game.newGame = true;
                                screenState = 50;
                            }
                            if (cursor == 1)
                            {
                                menuState = 1;
                            }
                            resumeEnabled = false;
                            menuSelection = 2;
                            break;
                    }
                    break;
            }
            painted = false;
            qbert.traceExit("GameCanvasQbert.EnterKeyPressed");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.EnterKeyPressed", th);
        }
    }

    /**
     * Draws the current screenState into the back buffer, then copies the buffer to g at 0, 0. If
     * drawing fails, the error is printed and the copy still happens, showing whatever the buffer
     * holds.
     */
    private void paintFrame(Graphics g)
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.paintResetClippingArea_Paint");
            screenGraphics = g;
            // Image.getGraphics returns a new Graphics with default state, so clips and
            // translations from the last frame do not carry over.
            Graphics buffer = backBuffer.getGraphics();

            try
            {
                switch (screenState)
                {
                    case 50:
                        qbert.game.paintFrame(buffer);
                        break;

                    case 51:  //main menu
                        drawMenu(buffer);
                        break;
                }
            }
            catch (Throwable th)
            {
                th.printStackTrace();
            }
            // TOP | LEFT anchors the buffer's top-left corner at 0, 0.
            screenGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            qbert.traceExit("GameCanvasQbert.paintResetClippingArea_Paint");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.paintResetClippingArea_Paint", th);
        }
    }

    /**
     * Called when a key on the keypad is released.
     *
     * @param keyCode the keycode of the key which was released
     */
    public final void keyReleased(int keyCode)
    {
        try
        {
            // Passes straight to MainCanvas; no menu state in this class depends on releases.
            qbert.traceEnter("GameCanvasQbert.keyReleased");
            super.keyReleased(keyCode);
            qbert.traceExit("GameCanvasQbert.keyReleased");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.keyReleased", th);
        }
    }

    /**
     * Called when a key on the keypad is pressed.
     *
     * @param keyCode the keycode of the key which was pressed
     */
    public final void keyPressed(int keyCode)
    {
        // Runs on the UI event thread and only records input for run to apply. Keys with no
        // mapping return after updating lastKey, leaving pendingKey untouched.
        try
        {
            qbert.traceEnter("GameCanvasQbert.keyPressed");
            // While GameModel.m_gameMode is 3, every key press is dropped before lastKey or pendingKey
            // change.
            if (GameModel.m_gameMode == 3)
            {
                qbert.traceExit("GameCanvasQbert.keyPressed");
                return;
            }
            // Key code -8 is handled exactly like -7, which maps to CMD_RSK.
            if (keyCode == -8) keyCode = -7;
            lastKey = keyCode;
            byte command = -1;
            int action = 0;
            // translateKey is skipped for -6 and -7, and any exception it throws leaves action at
            // 0, so those two codes map only through the explicit checks below.
            if (keyCode != -6 && keyCode != -7)
            {
                try
                {
                    action = ResourceHelper.translateKey(this, keyCode);
                }
                catch (Exception uhm)
                {
                }
            }
            if (keyCode == -6)
            {
                command = CMD_LSK;
            }
            else if (keyCode == -7)
            {
                command = CMD_RSK;
            }
            else if (keyCode == KEY_NUM1)
            {
                // Keys 1, 3, 7 and 9 are tested before the game actions, so they always give their
                // own commands. Keys 2, 4, 5, 6 and 8 share commands with the directions and FIRE,
                // and lastKey is what later tells them apart.
                command = CMD_NUM1;
            }
            else if (keyCode == KEY_NUM3)
            {
                command = CMD_NUM3;
            }
            else if (keyCode == KEY_NUM7)
            {
                command = CMD_NUM7;
            }
            else if (keyCode == KEY_NUM9)
            {
                command = CMD_NUM9;
            }
            else if ((action == Canvas.UP) || (keyCode == KEY_NUM2))
            {
                command = CMD_UP;
            }
            else if ((action == Canvas.DOWN) || (keyCode == KEY_NUM8))
            {
                command = CMD_DOWN;
            }
            else if ((action == Canvas.LEFT) || (keyCode == KEY_NUM4))
            {
                command = CMD_LEFT;
            }
            else if ((action == Canvas.RIGHT) || (keyCode == KEY_NUM6))
            {
                command = CMD_RIGHT;
            }
            else if ((action == Canvas.FIRE) || (keyCode == KEY_NUM5))
            {
                command = CMD_FIRE;
            }
            else
            {
                qbert.traceExit("GameCanvasQbert.keyPressed");
                return;
            }
            // This replaces any command that run has not yet consumed.
            pendingKey = command;
            qbert.traceExit("GameCanvasQbert.keyPressed");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.keyPressed", th);
        }
    }

    private void closeApp()
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.closeApp");
            try
            {
                // Any exception from destroyApp is ignored.
                midlet.destroyApp(false);
            }
            catch (Exception e)
            {
            }
            qbert.traceExit("GameCanvasQbert.closeApp");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.closeApp", th);
        }
    }

    /**
     * Sets up layout from the real canvas size while the back buffer stays 176 by 208. menuState
     * is set to 0, which no drawMenu case matches, until run picks the first screen.
     */
    public GameMenuCanvas(qbert midlet)
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.(Lqbert;)V");
            // Size matches the clip in paint and the copy in paintFrame.
            backBuffer = Image.createImage(176, 208);
            screenGraphics = null;

            this.midlet = midlet;
            firstFrame = true;
            helpPage = 1;
            optionCursor = 1;
            confirmCursor = 1;
            screenWidth = getWidth();
            screenHeight = getHeight();
            LevelData.screenWidth = screenWidth;
            LevelData.screenHeight = screenHeight;
            LevelData.viewWidth = screenWidth;
            // center the 176 pixel wide layout horizontally
            int diff = (screenWidth - 176) / 2;
            // Example: on a 240 px wide screen diff is 32 and is added to each LevelData x
            // position; on a narrower screen diff is negative.
            LevelData.boardX += diff;
            LevelData.scoreX += diff;
            LevelData.livesX += diff;
            LevelData.levelX += diff;
            LevelData.roundX += diff;
            // textX and textWidth are passed as the two horizontal bounds to wrapText, like the 10 and
            // screenWidth - 8 of the saved-game prompt. On a 176 px screen textWidth is 161.
            textX = 10;
            textWidth = screenWidth - 15;
            // resumeEnabled is static, so a value left from an earlier canvas in the same VM
            // carries over.
            if (resumeEnabled)
            {
                menuSelection = 1;
            }
            menuState = 0;
            qbert.traceExit("GameCanvasQbert.(Lqbert;)V");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.(Lqbert;)V", th);
        }
    }

    /**
     * Loads each image in its own try, so one missing file does not stop the rest.
     */
    public final void loadImages()
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.loading");
            try
            {
                presplashImage = Image.createImage("/presplash.png");
            }
            catch (Exception pe)
            {
            }
            try
            {
                splashImage = Image.createImage("/splash.png");
            }
            catch (Exception pe)
            {
            }
            try
            {
                assetsImage = Image.createImage("/assets.png");
            }
            catch (Exception pe)
            {
            }
            try
            {
                assetsExtImage = Image.createImage("/assets_ext.png");
            }
            catch (Exception pe)
            {
            }
            try
            {
                softsImage = Image.createImage("/softs.png");
            }
            catch (Exception pe)
            {
            }
            qbert.traceExit("GameCanvasQbert.loading");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.loading", th);
        }
    }

    /**
     * Worker loop started by start(). It first picks the first screen from the language setup.
     * With one language, that language is loaded and the splash follows. With several and no
     * choice yet, the language list opens. With several and languageIndex already set, that
     * language loads and the splash follows. It then loops forever, dispatching on screenState
     * each pass.
     */
    public final void run()
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.run");
            prepareLanguages();
            if (languageNames.length < 2)
            {
                languageIndex = 0;
                setLanguage();
                menuState = 6;
                //go to splash
            }
            else
            {
                if (languageIndex < 0)
                {
                    //no default, so prompt
                    languageSelecting = true;
                }
                if (languageSelecting)
                {
                    //go to language select
                    screenState = 51;
                    menuState = 5;
                    subState = 17;
                }
                else
                {
                    //set language, skip language select
                    setLanguage();
                    menuState = 6;
                }
            }
            for (; ; )
            {
                try
                {
                    switch (screenState)
                    {
                        case 50:
                            // After the canvas was hidden during play, CMD_LSK is queued for the
                            // scene on the first pass back and cursor is reset to 0; this replaces
                            // any pending key.
                            if (interrupted)
                            {
                                cursor = 0;
                                interrupted = false;
                                pendingKey = CMD_LSK;
                            }
                            // The key is handed over before scene.run, so the scene gets it on
                            // this pass. lastKey is cleared only afterwards.
                            if (pendingKey != 0)
                            {
                                qbert.game.scene.handleKeyPress(pendingKey);
                                pendingKey = 0;
                                lastKey = 0;
                            }
                            // Game mode has no sleep here. Each pass runs the scene and forces a
                            // synchronous repaint through serviceRepaints.
                            qbert.game.scene.run();
                            repaint();
                            serviceRepaints();
                            break;

                        case 51:	//MENU MODE
                            if (pendingKey != 0)
                            {
                                // handleKey reads lastKey, so lastKey is cleared only after it
                                // returns.
                                handleKey(pendingKey);
                                pendingKey = 0;
                                lastKey = 0;
                            }
                            // Redraws only after a change; screens that never set painted are
                            // redrawn on every pass.
                            if (!painted)
                            {
                                repaint();
                                serviceRepaints();
                            }
                            // The 25 ms sleep sets the menu polling rate at no more than 40 passes
                            // per second.
                            Thread.sleep(25);
                            break;
                    }
                }
                catch (Exception e)
                {
                }
                // Runs at the end of every pass in both modes, including passes where an exception
                // was swallowed.
                ResourceHelper.collectGarbage();
            }
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.run", th);
        }
    }

    public final void showNotify()
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.showNotify");
            qbert.traceExit("GameCanvasQbert.showNotify");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.showNotify", th);
        }
    }

    public final void hideNotify()
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.hideNotify");
            // Stops the current sound whenever the canvas is hidden.
            SoundPlayer.stopCurrent();
            if (menuState == 6)
            {
                // Hiding during the splash restarts its 5 s timer from now.
                splashStartTime = System.currentTimeMillis();
            }
            else if (GameModel.m_gameMode != 3 && screenState == 50)
            {
                // Set only in running play (m_gameMode not 3, screenState 50), so run sends the
                // scene a CMD_LSK on return.
                interrupted = true;
            }
            // The model is paused in every case, including while a menu is showing.
            GameModel.paused = true;
            qbert.traceExit("GameCanvasQbert.hideNotify");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.hideNotify", th);
        }
    }

    public final void start()
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.start");
            try
            {
                // Each call starts another thread running run, whose loop never ends.
                new Thread(this).start();
            }
            catch (Exception e)
            {
            }
            qbert.traceExit("GameCanvasQbert.start");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.start", th);
        }
    }

    public final void paint(Graphics g)
    {
        try
        {
            qbert.traceEnter("GameCanvasQbert.paint");
            try
            {
                // The clip matches the back-buffer size, so the copy never draws beyond it.
                g.setClip(0, 0, 176, 208);
                paintFrame(g);
            }
            catch (Throwable th)
            {
                qbert.traceError("GameCanvasQbert.paint", th);
            }
            qbert.traceExit("GameCanvasQbert.paint");
        }
        catch (Throwable th)
        {
            qbert.traceError("GameCanvasQbert.paint", th);
        }
    }
}
