/*
 * Runs the game's canvas. One thread loops forever, either serving menu screens or stepping the
 * game scene, while paint sends each frame to the matching drawing code. keyPressed turns each key
 * into a small logical code, stores it in pendingKey, and the loop consumes it on its next pass:
 * handleKey gets it in menus, the scene gets it during play. screenState chooses between menus
 * (51) and play (50). Within menus, uiState picks the screen, and subScreen, subPage, menuCursor,
 * menuSelection, choice and dialogCursor hold each screen's cursor. loadLanguageStrings replaces
 * the built-in English strings with lines from a language file listed by loadLanguageList, and
 * many static fields, such as the high score table and the sound and help flags, are shared with
 * other classes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements Runnable
{
  
  /**
   * Drawn centred on a black screen while uiState is 6, then set to null once splashDelay has
   * passed.
   */
  public Image presplashImage;
  public Image splashImage;
  /**
   * Sprite atlas. Parts of it are drawn by setting a clip rectangle and drawing the whole image
   * shifted so the wanted region lands inside the clip.
   */
  public static Image assetsImage;
  public static Image assetsExtImage;
  /**
   * Soft-key strip. drawSoftKeyLeft shows its columns 12 to 23 and drawSoftKeyRight its columns 0
   * to 11, each through a 12x12 clip.
   */
  public Image softsImage;
  
  /**
   * The menu loop repaints only while this is false. handleKey clears it after every key, and the
   * splash, pause and confirmation screens never set it, so they repaint every 25 ms.
   */
  public boolean screenDrawn;
  
  /**
   * The splash timer starts on the first painted splash frame, not at construction, so slow
   * loading does not eat into the delay.
   */
  public boolean firstFrame = true;

  public long splashStartTime;

  /**
   * Milliseconds the presplash image stays up before the main menu appears.
   */
  public long splashDelay = 5000L;

  /**
   * Help page being shown, 1 to 3: controls, characters, instructions. It indexes helpTopics with
   * subPage - 1.
   */
  public byte subPage = 1;

  /**
   * Row on the options screen (1 sound, 2 help, 3 high scores, 4 language), or the 1-based
   * language row while subScreen is 17.
   */
  public byte menuSelection = 1;
  /**
   * Answer on the "show help every game" screen: 1 is yes, 2 is no. Up and down wrap between the
   * two.
   */
  public byte choice = 1;
  /**
   * Initial being edited on the name entry screen, 0 to 2. Moving past either end wraps around.
   */
  public static byte nameSlot = 0;

  /**
   * Stays true until the help question (uiState 11) is answered or the help pages are closed
   * during a first play. While true, finishing help leads to that question instead of a game.
   */
  public static boolean firstRun = true;
  /**
   * Set when the help pages are opened from a flow that should continue afterwards (play or
   * pause). Finishing help then follows that flow instead of returning to the main menu.
   */
  public boolean helpPending = true;
  public static boolean soundEnabled = true;
  public static boolean helpEnabled = true;
  /**
   * Marks help opened because a new game was chosen, so finishing the last page starts the game.
   */
  public static boolean introPending = true;

  /**
   * Set after a score is entered with the left soft key. The high score table then shows a
   * play-again icon, and selecting its row starts a new game.
   */
  public boolean playAgainOffered = false;

  /**
   * Raw key code of the last press, reset to 0 once consumed. Name entry checks it to tell a digit
   * key from a joystick direction that share one logical code.
   */
  public static int lastKeyCode = 0;

  // letters cycled by the keypad digits 0-9
  private static String[][] letterSets = { new String[0], new String[0], 

  new String[] { "A", "B", "C" }, 
    new String[] { "D", "E", "F" }, 
    new String[] { "G", "H", "I" }, 
    new String[] { "J", "K", "L" }, 
    new String[] { "M", "N", "O" }, 
    new String[] { "P", "Q", "R", "S" }, 
    new String[] { "T", "U", "V" }, 
    new String[] { "W", "X", "Y", "Z" } };

  /**
   * Position within the current digit's letter set for the next press; it wraps to 0 after the
   * last letter.
   */
  public int letterIndex = 0;

  public String[] initials = { "A", "A", "A" };

  /**
   * Logical code of the previous name-entry key. A different key resets letterIndex, so the first
   * press of a new digit gives its first letter.
   */
  public int lastKey = 0;

  /**
   * Atlas regions as {x, y, width, height}. Entry 0 is drawn at the top of a scrolling list and
   * entry 1 at its bottom, marking that more text lies in that direction.
   */
  public int[][] scrollbarRects = { { 46, 158, 7, 14 }, 
    { 54, 158, 7, 14 } };

  /**
   * Horizontal pixels left between icons on the characters help page.
   */
  public int gap = 12;

  /**
   * Added to the icon baselines on the characters help page, pushing both icon rows down.
   */
  public int topOffset = 33;

  /**
   * Atlas regions {x, y, width, height} for the characters help page. Entries 0 to 4 form the
   * first row (entry 3 is drawn by Sprites instead), and entries 5 to 9 form the second row.
   */
  public int[][] iconRects = { { 0, 66, 14, 18 }, 
    { 15, 104, 14, 19 }, 
    { 95, 90, 9, 8 }, 
    { 0, 0, 10, 10 }, 
    { 0, 19, 17, 11 }, 
    { 81, 58, 16, 30 }, 
    { 67, 90, 10, 10 }, 
    { 38, 92, 8, 8 }, 
    { 76, 41, 17, 17 }, 
    { 54, 19, 19, 20 } };

  /**
   * Text pieces drawn around icons on the name entry screen: row 0 and row 1 each wrap a key icon,
   * and row 2 is joined into the wrapped prompt.
   */
  public String[][] introTexts = { { "PRESS ", " TO CONTINUE" }, 
    { "OR ", " TO PLAY AGAIN" }, 
    { "ENTER YOUR INITIALS", "USING THE KEYPAD" } };

  /**
   * About-screen text built by loadLanguageStrings. It stays null until a language file has been
   * read.
   */
  public String credits;
  /**
   * The /p and /n markers are passed through to TextRenderer.wrapText, which splits this text into
   * the lines drawn on help page 3.
   */
  public String helpText = "Jump on squares to change them to target color./pStay on playfield./nJumping off results in a fatal plummet unless a spinning disc is there./pAvoid all objects and creatures that are not green./pUse spinning discs to lure the snake to his death./pExtra life at 8,000 and each additional 14,000./pEarn game points:/n500 - injuring snake by using spinning discs./n300 - catching Slick or Sam./n100 - catching Green Ball";

  /**
   * Entries 0 to 2 are joined into the help question, and entries 3 and 4 are its yes and no
   * answers.
   */
  public String[] helpOptions = { "show the help", "screens", "every game?", "yes", "no" };

  /**
   * Entry 1 is overwritten on every pause frame with the current sound label, so the stored empty
   * string is never shown.
   */
  public String[] pauseMenu = { "RESUME", "", "HELP", "SAVE AND EXIT" };

  /**
   * Indexed by menuCursor - 1. RESUME (index 0) is drawn and selectable only when gameStarted is
   * set.
   */
  public String[] mainMenu = { "RESUME", "PLAY", "OPTIONS", "ABOUT", "HELP", "EXIT" };

  public String[] helpTopics = { "CONTROLS", "CHARACTERS", "INSTRUCTIONS", "Safe Objects", "deadly to touch" };

  public String[] controlLabels = { "left/1", "up/3", "down/4", "right/6", "USE LEFT OR RIGHT SOFTKEYS TO PAUSE IN GAME" };

  /**
   * Entries 0 and 4 are the sound label for off and on, and 1 and 5 the help label. Entries 2 and
   * 3 are both menu rows and the titles of subScreens 8 and 9 (index subScreen - 6). Entry 6 is
   * the language row.
   */
  public static String[] optionsMenu = { 
    "SOUND OFF", 
    "HELP OFF", 
    "HIGH SCORES", 
    "ABOUT", 
    "SOUND ON", 
    "HELP ON", 
    "LANGUAGE" };

  public static String[] quitConfirm = { "ARE YOU SURE", "YOU WANT TO EXIT" };
  public static String[] saveConfirm = { "ARE YOU SURE", "YOUR SAVED GAME", "WILL BE LOST" };
  public static String[] levelLabels = { "Level ", "Round", "Change to:" };
  public static String[] savingLabels = { " Saving", " Loading" };
  public static String[] gameOverLabels = { "BONUS ", "RESTART ", "EXIT ", "GAME OVER " };

  /**
   * Parallel to highScores and kept in descending score order. A new score always replaces slot 9,
   * so the table stays at ten entries.
   */
  public static String[] highScoreNames = { "aaa", "bbb", "ccc", "ddd", "eee", "fff", "ggg", "hhh", "iii", "jjj" };
  public static int[] highScores = { 1550, 1500, 1400, 1200, 1000, 750, 500, 300, 100, 0 };
  /**
   * Each initial on the name entry screen gets a slot letterSpacing + 2 pixels wide, plus 10
   * pixels between slots.
   */
  public byte letterSpacing = 5;

  /**
   * Line pitch for scrolling lists is lineHeight + 3 (12 pixels).
   */
  public byte lineHeight = 9;

  public static int screenHeight;
  public static int screenWidth;
  /**
   * Left x passed to wrapText for help and about text.
   */
  public int textMarginX;
  /**
   * Right wrap limit passed to wrapText (225 on the fixed 240-pixel screen).
   */
  public int wrapWidth;
  /**
   * First visible line of the help, about or high score list. The drawing code clamps it, so key
   * handlers may push it past either end.
   */
  public int scrollOffset = 0;
  /**
   * Score shown and entered on the name entry screen.
   */
  public static int lastScore = 0;

  /**
   * uiState value used only by the portal build for its title screen; processPendingKey handles
   * its keys.
   */
  public static byte titleState = 17;

  /**
   * In the portal build, stops the title image from being drawn while set; it is cleared on the
   * next frame of any other screen.
   */
  public static boolean skipFrame = false;

  /**
   * With the portal build, chooses whether the title screen shows the exit confirmation and links
   * out, or shows an image and goes to the main menu.
   */
  public static boolean isFreeVersion = true;
  /**
   * In the portal build, holds a uiState to restore after a frame drawn with a substituted state;
   * -1 means nothing to restore.
   */
  public static byte savedState = -1;

  // menu key codes: 30 up, 31 down, 32 left, 33 right, 34 fire, 35 right soft, 36 left soft, 40-43 keys 1/3/7/9
  public byte pendingKey;
  /**
   * Same as the fire code, so processPendingKey treats fire like the left soft key on the title
   * screen.
   */
  public final byte keyBack = 34;
  /**
   * Main menu cursor, 1 to 6 (1 to 7 in the portal build). The lowest value is 1 only while
   * gameStarted allows RESUME, otherwise 2.
   */
  public byte menuCursor = 2;

  /**
   * Options page: 10 main options, 8 high scores, 9 about, 17 language list.
   */
  public byte subScreen = 10;

  /**
   * Set by showNotify during play. On its next pass the loop sends a left soft key (36) to the
   * scene, once, and resets dialogCursor.
   */
  public boolean resumePending = false;

  /**
   * When false, handleKey swallows exactly one call and sets it back to true.
   */
  public static boolean allowInput = true;

  /**
   * Set when play is resumed from the menu, and cleared when a new game is requested through
   * newGame.
   */
  public static boolean gameRunning = false;
  /**
   * True while a saved or paused game exists, which enables RESUME and makes PLAY ask before
   * overwriting it.
   */
  public static boolean gameStarted = false;
  /**
   * 51 runs menus through handleKey and drawCurrentScreen; 50 runs the game scene and paintFrame.
   */
  public static byte screenState = 51;
  /**
   * Menu screen: 6 splash, 1 main menu, 4 help, 5 options, 11 help question, 12 name entry, 13
   * pause, 14 reset dialog, 15 exit confirmation, 16 overwrite confirmation, 17 portal title.
   */
  public static byte uiState = 6;
  /**
   * Cursor shared by the pause menu (0 to 3) and the reset dialog (0 to 1).
   */
  public static byte dialogCursor = 0;
  public qbert game;
  
  /**
   * Index into languageNames and languageFiles. -1 means no language has been chosen yet.
   */
  public static byte languageIndex = -1;
  
  public static String[] languageNames;
  
  /**
   * True while the language list is shown before anything else. The list's back key is then
   * ignored, and a choice leads on to the splash.
   */
  public static boolean firstLaunch = false;
  
  /**
   * File names parallel to languageNames, read from the same list file.
   */
  public static String[] languageFiles;
  
  /**
   * Both names are inserted into the about text when a language file is loaded.
   */
  public String playerName1 = "";
  public String playerName2 = "";


  /**
   * The layout is fixed at 240x320. Shared level positions are shifted right so a 176-pixel-wide
   * layout sits centred.
   */
  public GameScreen(qbert midlet)
  {
    this.game = midlet;

    // the layout is fixed to a 240x320 screen
    screenWidth = 240;
    screenHeight = 320;

    LevelData.screenWidth = screenWidth;
    LevelData.screenHeight = screenHeight;
    LevelData.viewWidth = screenWidth;

    // (240 - 176) / 2 = 32 pixels of horizontal margin added to each level position.
    int i = (screenWidth - 176) / 2;

    LevelData.scoreX += i;
    LevelData.livesX += i;
    LevelData.levelX += i;
    LevelData.roundX += i;
    LevelData.boardX += i;


    this.textMarginX = 10;
    // 240 - 15 = 225 is the right wrap limit for help and about text.
    this.wrapWidth = (screenWidth - 15);

    // With a game in progress the menu opens on RESUME instead of PLAY.
    if (gameStarted)
      this.menuCursor = 1;
  }

  /**
   * Chooses a language first, then loops forever over the two modes. Exceptions inside a pass are
   * swallowed, and garbage collection is requested after every pass.
   */
  public final void run()
  {
    loadLanguageList();
    // With a single language it is applied at once. Otherwise, if none has been chosen yet, the
    // options screen opens straight on the language list.
    if (languageNames.length < 2) {
      languageIndex = 0;
      loadLanguageStrings();
    } else {
      if (languageIndex < 0)
        firstLaunch = true;
      if (firstLaunch) {
        screenState = 51;
        uiState = 5;
        subScreen = 17;
      }
      else {
        loadLanguageStrings();
      }
    }

    while (true) {
      try
      {
        // Menu mode handles at most one queued key and repaints only when something changed. Play
        // mode feeds the key to the scene, steps it and repaints every pass.
        switch (screenState) {
        case 51:
          if (this.pendingKey != 0) {
            // The portal build first filters the key for its extra title screen and menu row, and
            // may replace it with -1 or consume it.
            if (qbert.portalBuild == 1) processPendingKey();
            handleKey(this.pendingKey);
            this.pendingKey = 0;
            // Clearing both codes lets the next press be seen as new, including by name entry,
            // which compares lastKeyCode.
            lastKeyCode = 0;
          }
          if (!this.screenDrawn) {
            repaint();
            serviceRepaints();
          }

          // Menu mode paces itself with a 25 ms sleep. Play mode has no sleep here, so its pace is
          // set by the scene's run and by the repaints.
          Thread.sleep(25L);
          break;
        case 50:
          // After the canvas has been shown again, the scene gets a left soft key once, and the
          // pause menu will open on its first row.
          if (this.resumePending) {
            dialogCursor = 0;
            this.resumePending = false;
            this.pendingKey = 36;
          }
          if (this.pendingKey != 0) {
            qbert.game.scene.handleKeyPress(this.pendingKey);
            this.pendingKey = 0;
            lastKeyCode = 0;
          }
          qbert.game.scene.run();
          repaint();
          serviceRepaints();

          break;
        }
      } catch (Exception localException) {
      }
      System.gc();
    }
  }

  /**
   * Draws whichever mode screenState selects; any Throwable is printed so that a drawing error
   * does not end the frame loop.
   */
  public final void paint(Graphics g)
  {
    try
    {
      switch (screenState)
      {
      case 51:
        drawCurrentScreen(g);
        break;
      case 50:
        qbert.game.paintFrame(g);
      }

    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Starts the loop in run on a new thread; a failure to start is ignored.
   */
  public final void startThread() {
    try { new Thread(this).start();
    }
    catch (Exception localException) {
    }
  }

  /**
   * Draws the menu screen chosen by uiState, then resets the clip. The portal build may swap
   * uiState for one frame and restore it at the end.
   */
  public final void drawCurrentScreen(Graphics g) throws IOException
  {
    if (qbert.portalBuild == 1) {
      savedState = -1;
      // The paid portal build shows a full-screen image as its title screen, with the left soft
      // key drawn over it.
      if ((uiState == titleState) && (!isFreeVersion)) {
        if (!skipFrame) {
          g.drawImage(Image.createImage("/mrg.png"), 0, 0, 20);
          System.gc();
          drawSoftKeyLeft(g);
        }
      } else if ((uiState == titleState) && (isFreeVersion)) {
        // The free portal build draws the exit confirmation instead of a title. uiState is put
        // back to the title value at the end of this method, so key handling still sees the title
        // state.
        savedState = uiState;
        uiState = 15;
      } else if (skipFrame) {
        skipFrame = false;
      }
    }

    switch (uiState)
    {
    case 6:
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);

      g.drawImage(this.presplashImage, 
        (screenWidth - this.presplashImage.getWidth()) / 2, 
        (screenHeight - this.presplashImage.getHeight()) / 2, 0);


      // Example: first frame at time T records T, and frames keep repainting (screenDrawn stays
      // false) until a frame after T + 5000 ms switches to the main menu.
      if (this.firstFrame)
      {
        this.splashStartTime = System.currentTimeMillis();
        this.firstFrame = false;
      }
      else if (System.currentTimeMillis() - this.splashStartTime > this.splashDelay) {
        this.presplashImage = null;
        uiState = 1;
        this.screenDrawn = false;
      }

      break;
    case 1:
    {
      // 320 / 2 - 13 = 147 is the y of the RESUME row, and every following row is 13 pixels lower.
      int menuY = screenHeight / 2 - 13;
      g.drawImage(this.splashImage, 0, 0, 0);
      if (gameStarted) {
        if (menuCursor == 1) {
          TextRenderer.drawBigText(g, 
            screenWidth - 2 - 
            TextRenderer.measureBigText(this.mainMenu[0]), menuY, true, 
            this.mainMenu[0]);
        }
        else {
          TextRenderer.drawBigText(g, 
            screenWidth - 2 - 
            TextRenderer.measureBigText(this.mainMenu[0]), menuY, false, 
            this.mainMenu[0]);
        }
      }
      boolean bool = false;
      // Draws entries 1 to 5 at rows 1 to 5. An item is highlighted when it equals menuCursor - 2,
      // because cursor value 1 belongs to RESUME.
      for (int item = 0; item < 5; item++) {
        if (item == menuCursor - 2) bool = true;
        TextRenderer.drawBigText(g, 
          screenWidth - 2 - 
          TextRenderer.measureBigText(this.mainMenu[(item + 1)]), menuY + (item + 1) * 13, bool, 
          this.mainMenu[(item + 1)]);
        bool = false;
      }
 
      // Adds the seventh entry in the portal build, whose mainMenu has seven entries; cursor value
      // 7 highlights it.
      if (qbert.portalBuild == 1) {
        for (int item = 5; item < 6; item++) {
          if (item == menuCursor - 2) bool = true;
          TextRenderer.drawBigText(g, 
            screenWidth - 2 - 
            TextRenderer.measureBigText(this.mainMenu[(item + 1)]), menuY + (item + 1) * 13, bool, 
            this.mainMenu[(item + 1)]);
          bool = false;
        }
      }
      drawSoftKeyLeft(g);

      this.screenDrawn = true;
      break;
    }
    case 14:
      Sprites.drawReset(g, dialogCursor);
      drawSoftKeyLeft(g);

      break;
    case 12:
      drawNameEntryScreen(g, true);
      this.screenDrawn = true;

      break;
    case 11:
    {
      drawFrame(g, true, true);
      String helpLine = "";
      // The three parts of the question are joined with spaces and wrapped to a width of 161
      // pixels.
      for (byte i = 0; i < 3; i = (byte)(i + 1))
        helpLine = new StringBuffer().append(helpLine).append(this.helpOptions[i]).append(" ").toString();
      TextRenderer.wrapText(helpLine, 10, 161, (byte)1, 0);
      for (int line = 0; line < TextRenderer.lineCount; line++) {
        // the first byte of each wrapped line is not drawn
        byte[] text = new byte[TextRenderer.lines[line].length - 1];
        System.arraycopy(TextRenderer.lines[line], 1, text, 0, text.length);
        // The centring width is measured on the full line, including the byte that is skipped when
        // drawing.
        TextRenderer.drawSmallText(g, (screenWidth - 
          TextRenderer.measureSmallText(TextRenderer.lines[line])) / 2, 38 + line * 14, text);
      }

      // The yes row (y 90) and the no row (y 104) are each highlighted when choice points at them.
      if (this.choice == 1)
        TextRenderer.drawBigText(g, (screenWidth - 
          TextRenderer.measureBigText(this.helpOptions[3])) / 2, 90, true, 
          this.helpOptions[3]);
      else {
        TextRenderer.drawBigText(g, (screenWidth - 
          TextRenderer.measureBigText(this.helpOptions[3])) / 2, 90, false, 
          this.helpOptions[3]);
      }
      if (this.choice == 2)
        TextRenderer.drawBigText(g, (screenWidth - 
          TextRenderer.measureBigText(this.helpOptions[4])) / 2, 104, true, 
          this.helpOptions[4]);
      else {
        TextRenderer.drawBigText(g, (screenWidth - 
          TextRenderer.measureBigText(this.helpOptions[4])) / 2, 104, false, 
          this.helpOptions[4]);
      }

      this.screenDrawn = true;

      break;
    }
    case 4:
    {
      // The page title is centred and underlined in yellow at y 44 with the same measured width.
      int titleX = (screenWidth - 
        TextRenderer.measureBigText(this.helpTopics[(this.subPage - 1)])) / 2;
      drawFrame(g, true, true);
      TextRenderer.drawBigText(g, titleX, 31, false, 
        this.helpTopics[(this.subPage - 1)]);
      g.setColor(255, 255, 0);
      g.drawLine(titleX, 44, titleX + 
        TextRenderer.measureBigText(this.helpTopics[(this.subPage - 1)]), 
        44);

      if (this.subPage == 1) {
        // The controls page is drawn 15 pixels higher; the translate at the end of this branch
        // undoes it.
        g.translate(0, -15);
        // Centred 18x18 keypad picture: padX = (240 - 18) / 2 = 111 and padY = (320 + 44 - 10 -
        // 18) / 2 - 20 = 148.
        int padX = (screenWidth - 18) / 2;
        int padY = (screenHeight + 44 - 10 - 18) / 2 - 
          20;

        g.setClip(padX, padY, 18, 18);
        g.drawImage(assetsImage, padX - 17, padY - 56, 0);

        // The four labels go to the four corners. Flag 0 is top-left, 2 top-right, 1 bottom-left
        // stacking upward, and 3 bottom-right stacking upward.
        drawWrappedText(g, 2, 65, this.controlLabels[0], 0);

        // Each 7x8 arrow tile sits beside a corner of the keypad picture; the atlas is shifted so
        // the wanted tile falls inside the clip.
        g.setClip(padX - 3 - 7 - 4, padY + 9 - 3 - 8, 7, 8);
        g.drawImage(assetsImage, padX - 
          3 - 7 - 0 - 4, padY + 9 - 3 - 8 - 160, 0);

        drawWrappedText(g, screenWidth - 2, 65, this.controlLabels[1], 2);

        g.setClip(padX + 3 + 18 + 7 - 4, padY + 9 - 3 - 8, 7, 8);
        g.drawImage(assetsImage, padX + 3 + 18 + 7 - 
          0 - 21 - 4, padY + 9 - 3 - 8 - 160, 0);

        drawWrappedText(g, 2, screenHeight - 20 - 40 - 15, 
          this.controlLabels[2], 1);
        g.setClip(padX - 3 - 7 - 4, padY - 9 + 3 + 8 + 18, 
          7, 8);
        g.drawImage(assetsImage, 
          padX - 3 - 7 - 0 - 7 - 4, padY - 9 + 3 + 8 + 18 - 160, 
          0);

        drawWrappedText(g, screenWidth - 2, 
          screenHeight - 20 - 40 - 15, this.controlLabels[3], 3);

        g.setClip(padX + 3 + 18 + 7 - 4, padY + 3 + 8 + 18 - 9, 
          7, 8);
        g.drawImage(assetsImage, padX + 3 + 18 + 7 - 
          14 - 0 - 4, padY + 3 + 8 - 9 + 18 - 160, 0);

        // Wrap flag 1 is passed here, and each line is drawn from x 0, so the x offset comes from
        // the wrap itself.
        TextRenderer.wrapText(this.controlLabels[4], 
          this.textMarginX, this.wrapWidth, (byte)1, 0);

        for (int line = 0; line < TextRenderer.lineCount; line++) {
          TextRenderer.drawSmallText(g, 0, 
            -20 + screenHeight - 20 - 20 + line * 13, 
            TextRenderer.lines[line]);
        }
        g.translate(0, 15);
      }
      else if (this.subPage == 2)
      {
        // Icons sit on a shared baseline n = 39 + 33 = 72, and x advances by each icon's width
        // plus 12.
        int m = 10;
        int n = 39 + this.topOffset;
        for (byte b = 0; b < 5; b = (byte)(b + 1)) {
          g.setClip(m, n - this.iconRects[b][3], this.iconRects[b][2], 
            this.iconRects[b][3]);
          if (b == 3) {
            // The full 128x128 clip lets Sprites draw this character itself instead of copying an
            // atlas tile.
            g.setClip(0, 0, 128, 128);
            Sprites.renderBabyCube(g, m - Sprites.livesOffsetX, n - 
              Sprites.livesOffsetY - 7, 5679512, 3229254, 5654255);

          }
          else
          {
            g.drawImage(assetsImage, m - this.iconRects[b][0], 
              n - this.iconRects[b][3] - this.iconRects[b][1], 0);
          }

          m += this.iconRects[b][2] + this.gap;
        }

        m = 10;
        n += 3;
        TextRenderer.drawSmallText(g, 10, n, this.helpTopics[3]);
        // Second row baseline: 75 + 23 + 33 = 131, with its caption at 134.
        n += 23 + this.topOffset;
        for (byte b = 5; b < 10; b = (byte)(b + 1)) {
          g.setClip(m, n - this.iconRects[b][3], this.iconRects[b][2], 
            this.iconRects[b][3]);

          g.drawImage(assetsImage, m - this.iconRects[b][0], 
            n - this.iconRects[b][3] - this.iconRects[b][1], 0);


          m += this.iconRects[b][2] + this.gap;
        }

        n += 3;
        TextRenderer.drawSmallText(g, 10, n, this.helpTopics[4]);
      } else if (this.subPage == 3) {
        // Text starts at m = 18 + 2 * 9 + 7 = 43.
        int m = 18 + 2 * this.lineHeight + 7;

        TextRenderer.wrapText(this.helpText, this.textMarginX, this.wrapWidth, 
          (byte)0, 0);

        // Visible rows: (320 - 43 - 12 - 5) / 12 = 21 lines at 12 pixels each.
        int visible = (screenHeight - m - 12 - 5) / (this.lineHeight + 3);
        // The offset is clamped here to the range 0 to lineCount - visible. Only the top arrow
        // shows at the end, only the bottom arrow at the start, and both in between.
        if (this.scrollOffset >= TextRenderer.lineCount - visible) {
          this.scrollOffset = (TextRenderer.lineCount - visible);
          g.setClip(screenWidth - 2 - this.scrollbarRects[0][2], m + 5, 
            this.scrollbarRects[0][2], this.scrollbarRects[0][3]);
          g.drawImage(assetsImage, 
            screenWidth - 2 - this.scrollbarRects[0][2] - 
            this.scrollbarRects[0][0], m + 5 - 
            this.scrollbarRects[0][1], 0);
        }
        else if (this.scrollOffset <= 0) {
          this.scrollOffset = 0;

          g.setClip(screenWidth - 2 - this.scrollbarRects[1][2], m + visible * (this.lineHeight + 3) - this.scrollbarRects[1][3], this.scrollbarRects[1][2], this.scrollbarRects[1][3]);

          g.drawImage(assetsImage, 
            screenWidth - 2 - this.scrollbarRects[1][2] - 
            this.scrollbarRects[1][0], m + visible * 
            (this.lineHeight + 3) - 
            this.scrollbarRects[1][3] - this.scrollbarRects[1][1], 
            0);
        }
        else
        {
          g.setClip(screenWidth - 2 - this.scrollbarRects[0][2], m + 5, 
            this.scrollbarRects[0][2], this.scrollbarRects[0][3]);
          g.drawImage(assetsImage, 
            screenWidth - 2 - this.scrollbarRects[0][2] - 
            this.scrollbarRects[0][0], m + 5 - 
            this.scrollbarRects[0][1], 0);

          g.setClip(screenWidth - 2 - this.scrollbarRects[1][2], m + visible * (this.lineHeight + 3) - this.scrollbarRects[1][3], this.scrollbarRects[1][2], this.scrollbarRects[1][3]);

          g.drawImage(assetsImage, 
            screenWidth - 2 - this.scrollbarRects[1][2] - 
            this.scrollbarRects[1][0], m + visible * 
            (this.lineHeight + 3) - 
            this.scrollbarRects[1][3] - this.scrollbarRects[1][1], 
            0);
        }

        // The instruction text is drawn 5 pixels further left; the translate after this branch
        // adds the 5 pixels back.
        g.translate(-5, 0);
        int ll = this.scrollOffset;
        for (int i1 = 0; i1 < visible; i1++) {
          TextRenderer.drawSmallText(g, 0, m + 5 + 
            i1 * (this.lineHeight + 3), TextRenderer.lines[ll]);

          ll++;
        }
      }

      g.translate(5, 0);


      g.setClip(0, 0, screenWidth, screenHeight);

      this.screenDrawn = true;

      break;
    }
    case 5:
    {
      if (this.subScreen == 17) {
        // On first launch the right soft key is not drawn, matching handleKey, which ignores back
        // there.
        drawFrame(g, !firstLaunch, true);
        drawLanguageMenu(g);
        break;
      }

      if (this.subScreen == 10) drawFrame(g, true, true); else {
        drawFrame(g, true, false);
      }
      // High scores (8) and about (9) get their optionsMenu entry as an underlined title. Other
      // pages show an atlas icon in that spot.
      if ((this.subScreen == 8) || (this.subScreen == 9)) {
        int m = (screenWidth - 
          TextRenderer.measureBigText(optionsMenu[(this.subScreen - 6)])) / 2;
        int k = 33 + (this.lineHeight + 1);
        TextRenderer.drawBigText(g, m, 33, false, optionsMenu[(this.subScreen - 6)]);
        g.setColor(255, 255, 0);
        g.drawLine(m, k, 
          m + 
          TextRenderer.measureBigText(optionsMenu[(this.subScreen - 6)]), k);
      }
      else
      {
        g.setClip((screenWidth - 18) / 2, 33, 
          18, 18);
        g.drawImage(assetsImage, 
          (screenWidth - 18) / 2 - 17, -23, 0);
      }

      // Rows sit at y 65, 79, 93 and 107. The sound and help rows show the label for the current
      // state, so the text changes as soon as the flag flips.
      if (this.subScreen == 10) {
        String label;
        int labelWidth;
        if (soundEnabled) {
          label = optionsMenu[4];
          labelWidth = TextRenderer.measureBigText(optionsMenu[4]);
        }
        else {
          label = optionsMenu[0];
          labelWidth = TextRenderer.measureBigText(optionsMenu[0]);
        }

        // The sound player is updated with the flag on every repaint of this page, which covers
        // toggles made by handleKey.
        SoundPlayer.setEnabled(soundEnabled);

        if (this.menuSelection == 1)
          TextRenderer.drawBigText(g, (screenWidth - labelWidth) / 2, 65, true, label);
        else {
          TextRenderer.drawBigText(g, (screenWidth - labelWidth) / 2, 65, false, label);
        }
        if (helpEnabled) {
          label = optionsMenu[5];
          labelWidth = TextRenderer.measureBigText(optionsMenu[5]);
        } else {
          label = optionsMenu[1];
          labelWidth = TextRenderer.measureBigText(optionsMenu[1]);
        }

        if (this.menuSelection == 2) {
          TextRenderer.drawBigText(g, (screenWidth - labelWidth) / 2, 79, true, label);
        }
        else {
          TextRenderer.drawBigText(g, (screenWidth - labelWidth) / 2, 79, false, label);
        }


        // Only j = 2 runs: the high scores row, highlighted when menuSelection is 3.
        for (int j = 2; j < 3; j++) {
          if (j == this.menuSelection - 1)
            TextRenderer.drawBigText(g, 
              (screenWidth - TextRenderer.measureBigText(optionsMenu[j])) / 2, 
              51 + (j + 1) * 14, true, optionsMenu[j]);
          else {
            TextRenderer.drawBigText(g, 
              (screenWidth - TextRenderer.measureBigText(optionsMenu[j])) / 2, 
              51 + (j + 1) * 14, false, optionsMenu[j]);
          }
        }

        if (this.menuSelection == 4)
          TextRenderer.drawBigText(g, 
            (screenWidth - TextRenderer.measureBigText(optionsMenu[6])) / 2, 
            107, true, optionsMenu[6]);
        else {
          TextRenderer.drawBigText(g, 
            (screenWidth - TextRenderer.measureBigText(optionsMenu[6])) / 2, 
            107, false, optionsMenu[6]);
        }
      }
      else if (this.subScreen == 8) {
        // (320 - 44 - 12 - 5) / 13 = 19 rows fit. That is at least 10, so on this screen all ten
        // scores show without scrolling or arrows.
        int visible = (screenHeight - 44 - 12 - 5) / 13;
        if (visible < 10) {
          if (this.scrollOffset >= 10 - visible) {
            g.setClip(screenWidth - 2 - 
              this.scrollbarRects[0][2], 49, 
              this.scrollbarRects[0][2], this.scrollbarRects[0][3]);
            g.drawImage(assetsImage, 
              screenWidth - 2 - this.scrollbarRects[0][2] - 
              this.scrollbarRects[0][0], 49 - 
              this.scrollbarRects[0][1], 0);
            this.scrollOffset = (10 - visible);
          }
          else if (this.scrollOffset <= 0) {
            g.setClip(screenWidth - 2 - 
              this.scrollbarRects[1][2], 44 + visible * 13 - 
              this.scrollbarRects[1][3], 
              this.scrollbarRects[1][2], this.scrollbarRects[1][3]);

            g.drawImage(assetsImage, 
              screenWidth - 2 - this.scrollbarRects[1][2] - 
              this.scrollbarRects[1][0], 44 + visible * 13 - 
              this.scrollbarRects[1][3] - this.scrollbarRects[1][1], 
              0);
            this.scrollOffset = 0;
          }
          else {
            g.setClip(screenWidth - 2 - 
              this.scrollbarRects[0][2], 49, 
              this.scrollbarRects[0][2], this.scrollbarRects[0][3]);
            g.drawImage(assetsImage, 
              screenWidth - 2 - this.scrollbarRects[0][2] - 
              this.scrollbarRects[0][0], 49 - 
              this.scrollbarRects[0][1], 0);

            g.setClip(screenWidth - 2 - 
              this.scrollbarRects[1][2], 44 + visible * 13 - 
              this.scrollbarRects[1][3], this.scrollbarRects[1][2], 
              this.scrollbarRects[1][3]);

            g.drawImage(assetsImage, 
              screenWidth - 2 - this.scrollbarRects[1][2] - 
              this.scrollbarRects[1][0], 44 + visible * 13 - 
              this.scrollbarRects[1][3] - this.scrollbarRects[1][1], 
              0);
          }
        }
        else {
          visible = 10;
          this.scrollOffset = 0;
        }
        // Each name is drawn at x 10, and each score is right-aligned 10 pixels from the right
        // edge.
        int k = this.scrollOffset;
        for (int j = 0; j < visible; j++) {
          TextRenderer.drawSmallText(g, 10, 49 + j * 13, highScoreNames[k]);

          TextRenderer.drawSmallText(g, screenWidth - 10 - 
            TextRenderer.measureSmallText(Integer.toString(highScores[k])), 49 + j * 13, 
            Integer.toString(highScores[k]));

          k++;
        }
      }
      else if (this.subScreen == 9) {
        // The about text is re-wrapped on every repaint. The offset is clamped like the help page,
        // with 19 visible lines at a 13-pixel pitch.
        TextRenderer.wrapText(this.credits, this.textMarginX, this.wrapWidth, 
          (byte)0, 0);

        int visible = (screenHeight - 44 - 12 - 5) / 13;
        if (this.scrollOffset >= TextRenderer.lineCount - visible) {
          this.scrollOffset = (TextRenderer.lineCount - visible);
          g.setClip(screenWidth - 2 - 
            this.scrollbarRects[0][2], 49, 
            this.scrollbarRects[0][2], this.scrollbarRects[0][3]);
          g.drawImage(assetsImage, 
            screenWidth - 2 - this.scrollbarRects[0][2] - 
            this.scrollbarRects[0][0], 49 - 
            this.scrollbarRects[0][1], 0);
        }
        else if (this.scrollOffset <= 0) {
          g.setClip(screenWidth - 2 - 
            this.scrollbarRects[1][2], 44 + visible * (this.lineHeight + 3) - this.scrollbarRects[1][3], this.scrollbarRects[1][2], this.scrollbarRects[1][3]);

          g.drawImage(assetsImage, 
            screenWidth - 2 - this.scrollbarRects[1][2] - 
            this.scrollbarRects[1][0], 44 + visible * 
            (this.lineHeight + 3) - 
            this.scrollbarRects[1][3] - this.scrollbarRects[1][1], 
            0);
          this.scrollOffset = 0;
        }
        else
        {
          g.setClip(screenWidth - 2 - 
            this.scrollbarRects[0][2], 49, 
            this.scrollbarRects[0][2], this.scrollbarRects[0][3]);
          g.drawImage(assetsImage, 
            screenWidth - 2 - this.scrollbarRects[0][2] - 
            this.scrollbarRects[0][0], 49 - 
            this.scrollbarRects[0][1], 0);

          g.setClip(screenWidth - 2 - 
            this.scrollbarRects[1][2], 44 + visible * (this.lineHeight + 3) - this.scrollbarRects[1][3], this.scrollbarRects[1][2], this.scrollbarRects[1][3]);

          g.drawImage(assetsImage, 
            screenWidth - 2 - this.scrollbarRects[1][2] - 
            this.scrollbarRects[1][0], 44 + visible * 
            (this.lineHeight + 3) - 
            this.scrollbarRects[1][3] - this.scrollbarRects[1][1], 
            0);
        }

        int n = this.scrollOffset;
        for (int m = 0; m < visible; m++) {
          TextRenderer.drawSmallText(g, 0, 49 + m * 13, 
            TextRenderer.lines[n]);

          n++;
        }
      }

      // The play-again icon appears bottom-left only after a score has been entered with the left
      // soft key.
      if (this.playAgainOffered) {
        g.setClip(5, screenHeight - 4 - 18, 
          18, 18);
        g.drawImage(assetsImage, -12, 
          screenHeight - 4 - 18 - 56, 0);
      }

      g.setClip(0, 0, screenWidth, screenHeight);

      this.screenDrawn = true;

      break;
    }
    case 13:
    {
      // The sound row of the pause menu is refreshed from the current flag before drawing.
      if (soundEnabled) {
        this.pauseMenu[1] = optionsMenu[4];
      } else {
        this.pauseMenu[1] = optionsMenu[0];
      }
      // Marks the game paused and draws the frozen game frame behind the menu box.
      GameModel.paused = true;
      qbert.game.paintFrame(g);
      // entries too wide for the screen are split into two lines
      int splitCount = 0;
      for (int i = 0; i < 4; i++) {
        if (TextRenderer.measureBigText(this.pauseMenu[i]) > screenWidth - 5) {
          splitCount++;
        }
      }
      // Each split entry adds 11 pixels. With no splits the box is 63 high and 238 wide, placed at
      // x 1 and y (320 - 63) / 2 = 128.
      int boxHeight = 52 + splitCount * 11 + 11;
      int boxWidth = screenWidth - 2;
      int boxX = (screenWidth - boxWidth) / 2;
      int boxY = (screenHeight - boxHeight) / 2;
      drawBox(g, boxX, boxY, boxWidth, boxHeight);
      int lineShift = 0;
      for (byte b = 0; b < 4; b = (byte)(b + 1)) {
        boolean selected;
        if (dialogCursor == b) {
          selected = true;
        } else {
          selected = false;
        }
        int splitAt = -1;
        String entry = this.pauseMenu[b];
        // An entry is split at its first space only when it is too wide, the space is not its
        // first or last character, and a space exists.
        if (TextRenderer.measureBigText(entry) > screenWidth - 5) {
          splitAt = entry.indexOf(32);
        }
        if (splitAt == entry.length() - 1) {
          splitAt = -1;
        }
        if (splitAt > 0) {
          String first = entry.substring(0, splitAt);
          String second = entry.substring(splitAt + 1, entry.length());
          TextRenderer.drawBigText(g, boxX + (boxWidth - TextRenderer.measureBigText(first)) / 2, boxY + b * 14 + 4 + lineShift, selected, first);
          TextRenderer.drawBigText(g, boxX + (boxWidth - TextRenderer.measureBigText(second)) / 2, boxY + b * 14 + 4 + 11 + lineShift, selected, second);
          // lineShift pushes all later entries down by the extra line each split takes.
          lineShift += 11;
        } else {
          TextRenderer.drawBigText(g, boxX + (boxWidth - TextRenderer.measureBigText(entry)) / 2, boxY + b * 14 + 4 + lineShift, selected, entry);
        }
      }
      // Both soft-key icons are drawn because both keys act in the pause menu: left selects and
      // right resumes.
      drawSoftKeyLeft(g);
      drawSoftKeyRight(g);
      break;
    }
    // Exit confirmation: the left soft key quits and the right goes back. Both icons come from
    // drawFrame.
    case 15:
      drawFrame(g, true, true);
      TextRenderer.drawSmallText(g, 
        (screenWidth - TextRenderer.measureSmallText(quitConfirm[0])) / 2, 
        screenHeight / 2, quitConfirm[0]);
      TextRenderer.drawSmallText(g, 
        (screenWidth - TextRenderer.measureSmallText(quitConfirm[1])) / 2, 
        screenHeight / 2 + 10, quitConfirm[1]);

      break;
    case 16:
      drawFrame(g, true, true);
      TextRenderer.drawSmallText(g, 
        (screenWidth - TextRenderer.measureSmallText(saveConfirm[0])) / 2, 
        screenHeight / 2 - 10, saveConfirm[0]);

      // The second and third lines are joined, wrapped to fit 232 pixels, and drawn centred,
      // skipping each line's first byte.
      TextRenderer.wrapText(new StringBuffer().append(saveConfirm[1]).append(" ").append(saveConfirm[2]).toString(), 10, screenWidth - 8, (byte)1, 0);

      for (int k = 0; k < TextRenderer.lineCount; k++) {
        byte[] text = new byte[TextRenderer.lines[k].length - 1];
        System.arraycopy(TextRenderer.lines[k], 1, text, 0, text.length);
        TextRenderer.drawSmallText(g, (screenWidth - TextRenderer.measureSmallText(text)) / 2, screenHeight / 2 + k * 11, text);
      }
 
      break;
    default:
      break;
    }

    // The clip is reset for the next paint. In the portal build, a uiState swapped above is
    // restored here.
    g.setClip(0, 0, screenWidth, screenHeight);
    if (qbert.portalBuild == 1) {
      if (savedState >= 0) uiState = savedState;
    }
  }

  /**
   * Turns a raw key code into the logical code stored in pendingKey. Keys are ignored entirely
   * while GameModel.m_gameMode is 3.
   */
  private void handleKeyCode(int keyCode)
  {
    if (GameModel.m_gameMode == 3)
    {
      return;
    }

    // Key code -8 is treated the same as -7, so it becomes the right soft key.
    if (keyCode == -8) keyCode = -7;

    lastKeyCode = keyCode;

    int gameAction = 0;
    // Soft-key codes skip translateKey. For other codes, a failed translation leaves the game
    // action at 0, so only the digit checks below can match.
    if ((keyCode == -6) || (keyCode == -7)) gameAction = 0; else
      try {
        gameAction = ResourceHelper.translateKey(this, keyCode);
      } catch (Exception localException) {
      }
    // Soft keys and the corner digits 1, 3, 7 and 9 return at once. Directions and fire are
    // matched afterwards by either game action or digit.
    switch (keyCode)
    {
    case -6:
      this.pendingKey = 36;

      return;
    case -7:
      this.pendingKey = 35;

      return;
    case KEY_NUM1:
      this.pendingKey = 40;

      return;
    case KEY_NUM3:
      this.pendingKey = 41;

      return;
    case KEY_NUM7:
      this.pendingKey = 42;

      return;
    case KEY_NUM9:
      this.pendingKey = 43;

      return;
    }

    // game actions or the digit keys 2, 8, 4, 6 and 5
    if ((gameAction == UP) || (keyCode == KEY_NUM2))
      this.pendingKey = 30;
    else if ((gameAction == DOWN) || (keyCode == KEY_NUM8))
      this.pendingKey = 31;
    else if ((gameAction == LEFT) || (keyCode == KEY_NUM4))
      this.pendingKey = 32;
    else if ((gameAction == RIGHT) || (keyCode == KEY_NUM6))
      this.pendingKey = 33;
    else if ((gameAction == FIRE) || (keyCode == KEY_NUM5))
    {
      this.pendingKey = 34;
    }
  }

  /**
   * Loads the five images one by one. A failure leaves that image null without stopping the
   * others.
   */
  public final void loadImages()
  {
    try
    {
      this.presplashImage = Image.createImage("/presplash.png");
    } catch (Exception localException) {
    }
    try {
      this.splashImage = Image.createImage("/splash.png");
    } catch (Exception localException) {
    }
    try {
      assetsImage = Image.createImage("/assets.png");
    } catch (Exception localException) {
    }
    try {
      assetsExtImage = Image.createImage("/assets_ext.png");
    } catch (Exception localException) {
    }
    try {
      this.softsImage = Image.createImage("/softs.png");
    } catch (Exception localException) {
    }
  }

  /**
   * Applies one logical key to the current menu screen, changing uiState, screenState and the
   * cursors. It always ends by marking the screen for redraw.
   */
  public final void handleKey(byte key)
  {
    // One key is dropped after allowInput is cleared. The portal build uses this to discard its -1
    // key after leaving for the portal.
    if (!allowInput) {
      allowInput = true;
      return;
    }

    switch (uiState)
    {
    case 6:
      break;
    case 1:
      // Any main menu key clears helpPending, so opening help from here returns to the main menu.
      this.helpPending = false;

      switch (key)
      {
      case 30:
        // The cursor wraps from the top row to 6. The top row is 1 with a game in progress and 2
        // otherwise.
        if (gameStarted) {
          if (this.menuCursor == 1) this.menuCursor = 6; else
            this.menuCursor = (byte)(this.menuCursor - 1);
        }
        else if (this.menuCursor == 2) this.menuCursor = 6; else {
          this.menuCursor = (byte)(this.menuCursor - 1);
        }
        break;
      case 31:
        if (this.menuCursor == 6) {
          if (gameStarted)
            this.menuCursor = 1;
          else
            this.menuCursor = 2;
        }
        else this.menuCursor = (byte)(this.menuCursor + 1);
        break;
      case 36:
      case 34:
        // Fire and the left soft key both select. Cursor 1 resumes play, 2 starts a game, 3 opens
        // options, 4 about, 5 help, and 6 the exit confirmation.
        if (this.menuCursor == 1) {
          gameRunning = true;
          screenState = 50;
        }
        else if (this.menuCursor == 2) {
          // PLAY chooses in order: the help pages on first run; the overwrite confirmation if a
          // game exists; the help pages with introPending if help is on; otherwise a new game
          // straight away.
          if (firstRun) {
            uiState = 4;
            this.helpPending = true;
          }
          else if (gameStarted) {
            uiState = 16;
          }
          else if (helpEnabled) {
            introPending = true;
            uiState = 4;
            this.helpPending = true;
          }
          else {
            qbert.game.newGame = true;
            gameRunning = false;
            screenState = 50;
          }
        } 
        else if (this.menuCursor == 3) { this.menuSelection = 1;
          uiState = 5; }
        else if (this.menuCursor == 4) {
          uiState = 5;
          this.subScreen = 9;
        } else if (this.menuCursor == 5) {
          uiState = 4;
        } else if (this.menuCursor == 6) {
          uiState = 15;
        }
        break;
      }
      break;
    case 5:
      switch (key) {
      case 30:
        // On the scrolling pages only scrollOffset changes. The language list wraps over its
        // length, and the main options wrap over 1 to 4.
        if ((this.subScreen == 9) || (this.subScreen == 8))
          this.scrollOffset -= 1;
        else if (this.subScreen == 17) {
          if (this.menuSelection == 1)
            this.menuSelection = ((byte)languageNames.length);
          else
            this.menuSelection = (byte)(this.menuSelection - 1);
        }
        else if (this.menuSelection == 1) this.menuSelection = 4; else
          this.menuSelection = (byte)(this.menuSelection - 1);
        break;
      case 31:
        if ((this.subScreen == 9) || (this.subScreen == 8))
          this.scrollOffset += 1;
        else if (this.subScreen == 17) {
          if (this.menuSelection == languageNames.length)
            this.menuSelection = 1;
          else
            this.menuSelection = (byte)(this.menuSelection + 1);
        }
        else if (this.menuSelection == 4) this.menuSelection = 1; else
          this.menuSelection = (byte)(this.menuSelection + 1);
        break;
      case 32:
      case 33:
        // Left and right toggle only the sound or help row of the main options page; the new flag
        // shows on the next repaint.
        if (this.subScreen == 10 && this.menuSelection == 1) {
          if (soundEnabled) soundEnabled = false; else
            soundEnabled = true;
        }
        if (this.subScreen == 10 && this.menuSelection == 2) {
          if (helpEnabled) helpEnabled = false; else {
          helpEnabled = true;
          }
        }
        break;
      case 36:
      case 34:
        System.out.println(new StringBuffer().append("item_options ").append(this.menuSelection).toString());
        // Choosing a language loads it and resets menuSelection to 1. The reset keeps the
        // menuSelection 4 checks below from reopening the list.
        if (this.subScreen == 17) {
          languageIndex = (byte)(this.menuSelection - 1);
          loadLanguageStrings();
          if (!(firstLaunch)) {
            this.subScreen = 10;
            this.menuSelection = 1;
          }
          else {
            // On first launch the language choice leads to the splash screen, which starts the
            // normal start-up sequence.
            screenState = 51;
            uiState = 6;
            this.subScreen = 10;
            this.menuSelection = 1;
            firstLaunch = false;
          }
        } else if (this.subScreen == 10 && this.menuSelection == 1) {
          if (soundEnabled) soundEnabled = false; else
            soundEnabled = true;
        }
        else if (this.subScreen == 10 && this.menuSelection == 2) {
          if (helpEnabled) helpEnabled = false; else {
          helpEnabled = true;
          }
        }
        else if (this.menuSelection == 3) {
          // The high scores row doubles as play again when a score was just entered. It resets the
          // menus and starts a new game.
          if (this.playAgainOffered) {
            this.subScreen = 10;
            this.menuSelection = 1;
            this.playAgainOffered = false;
            uiState = 1;
            this.menuCursor = 2;
            gameStarted = false;
            screenState = 50;
            qbert.game.newGame = true;
            break;
          }
          if (this.subScreen != 8) {
            this.subScreen = 8;
            this.scrollOffset = 0;
          }
        }
        // The second block overrides the first. Selecting row 4 therefore always opens the
        // language list with the current language highlighted, e.g. languageIndex 2 highlights row
        // 3.
        if ((this.menuSelection == 4) && 
          (this.subScreen != 9)) {
          this.subScreen = 9;
          this.scrollOffset = 0;
        }

        if (this.menuSelection == 4) {
          this.subScreen = 17;
          this.menuSelection = ((byte)(languageIndex + 1));
        }
        break;
      // Back leaves the language list unless this is the first launch. High scores and about
      // return to the main options page, or to the main menu after play again or from about. Other
      // pages return to the main menu.
      case 35:
        if (this.subScreen == 17) {
          if (!firstLaunch) {
            this.subScreen = 10;
            this.menuSelection = 1;
          }
        }
        else if ((this.subScreen == 9) || (this.subScreen == 8)) {
          if (this.subScreen == 9) uiState = 1;
          if (this.subScreen == 8) {
            if (this.playAgainOffered) {
              this.subScreen = 10;
              this.playAgainOffered = false;
              uiState = 1;
              this.menuCursor = 2;
              gameStarted = false;
            }
            else {
              this.subScreen = 10;
            }
          }
          else this.subScreen = 10;

          this.menuSelection = 1;
        }
        else
        {
          if (gameStarted) this.menuCursor = 1; else {
            this.menuCursor = 2;
          }
          uiState = 1;
        }
        break;
      }
      break;
    case 4:
      switch (key) {
      case 30:
        // Up and down only scroll the instructions page; drawCurrentScreen clamps the offset.
        if (this.subPage == 3) {
          this.scrollOffset -= 1;
        }break;
      case 31:
        if (this.subPage == 3) {
          this.scrollOffset += 1;
        }break;
      // Back from page 1 leaves help and goes to the main menu or the pause menu, depending on how
      // help was opened. Back from pages 2 and 3 goes back one page.
      case 35:
        this.scrollOffset = 0;
        if (this.subPage == 1) {
          if (this.helpPending) {
            if (firstRun) {
              uiState = 1;
            }
            else if (introPending) {
              screenState = 51;

              introPending = false;
              this.helpPending = false;
              uiState = 1;

              firstRun = false;
            }
            else
            {
              screenState = 51;
              uiState = 13;

              GameModel.paused = true;

              dialogCursor = 0;
            }
          } else {
            if (gameStarted) this.menuCursor = 1; else {
              this.menuCursor = 2;
            }
            uiState = 1;
          }
        }
        else {
          this.subPage = (byte)(this.subPage - 1);
        }break;
      case 36:
      case 34:
        // Fire or the left soft key on page 3 finishes help: it goes to the help question on first
        // run, starts a new game if an intro was pending, and returns to the pause menu otherwise.
        this.scrollOffset = 0;
        if (this.subPage == 3) {
          if (this.helpPending) {
            this.subPage = 1;
            if (firstRun) {
              uiState = 11;
            }
            else if (introPending) {
              screenState = 50;
              firstRun = false;
              qbert.game.newGame = true;
              gameRunning = false;
            }
            else
            {
              screenState = 51;
              uiState = 13;

              GameModel.paused = true;

              dialogCursor = 0;
            }
          } else {
            this.subPage = 1;
            if (gameStarted) this.menuCursor = 1; else {
              this.menuCursor = 2;
            }
            uiState = 1;
          }
        }
        else {
          this.subPage = (byte)(this.subPage + 1);
        }break;
      } break;
    case 15:
      switch (key) {
      case 36:
        quitApp();
        break;
      case 35:
        uiState = 1;
      }break;
    case 16:
      switch (key) {
      case 36:
        // Confirming the overwrite either shows help first (when enabled) or requests a new game
        // straight away.
        if (helpEnabled)
        {
          introPending = true;
          uiState = 4;
          this.helpPending = true;
        }
        else {
          qbert.game.newGame = true;
          gameRunning = false;
          screenState = 50;
        }

        break;
      case 35:
        uiState = 1;
      }break;
    case 14:
      switch (key) {
      case 36:
      case 34:
        // Reset dialog: row 0 requests a new game and row 1 returns to the main menu. Both discard
        // the current game, so the menu reopens on PLAY.
        if (dialogCursor == 0) {
          qbert.game.newGame = true;
          screenState = 50;
        }
        if (dialogCursor == 1) {
          uiState = 1;
        }
        gameStarted = false;
        this.menuCursor = 2;
        break;
      case 30:
        if (dialogCursor == 0) dialogCursor = 1; else
          dialogCursor -= 1;
        break;
      case 31:
        if (dialogCursor == 1) dialogCursor = 0; else
          dialogCursor += 1; } break;
    case 13:
      switch (key) {
      case 30:
        if (dialogCursor == 0) dialogCursor = 3; else
          dialogCursor -= 1;
        break;
      case 31:
        if (dialogCursor == 3) dialogCursor = 0; else
          dialogCursor += 1;
        break;
      case 36:
      case 34:
        // Pause rows: 0 resumes, 1 toggles sound at once, 2 opens help so it returns here, and 3
        // saves through the game object and returns to the main menu with RESUME on.
        if (dialogCursor == 0)
          screenState = 50;
        if (dialogCursor == 1) {
          soundEnabled = !(soundEnabled);

          SoundPlayer.setEnabled(soundEnabled);
        }
        if (dialogCursor == 2) {
          uiState = 4;
          this.helpPending = true;
          screenState = 51;
        }
        if (dialogCursor == 3) {
          screenState = 51;


          this.game.saveGame();
          uiState = 1;
          gameStarted = true;
          this.menuCursor = 1;
        }
        break;
      // The right soft key in the pause menu unpauses and goes straight back to play.
      case 35:
        GameModel.paused = false;
        screenState = 50;
      }break;
    case 11:
      switch (key) {
      case 30:
        if (this.choice == 1) {
          this.choice = 2;
        }
        else {
          this.choice = (byte)(this.choice - 1);
        }
        break;
      case 31:
        if (this.choice == 2) {
          this.choice = 1;
        }
        else {
          this.choice = (byte)(this.choice + 1);
        }
        break;
      // Back from the help question returns to the last help page.
      case 35:
        uiState = 4;
        this.subPage = 3;
        break;
      case 36:
      case 34:
        // The answer sets helpEnabled, then play starts with help page 1 ready for next time.
        if (this.choice == 1) helpEnabled = true;
        if (this.choice == 2) helpEnabled = false;


        this.subPage = 1;

        screenState = 50;
        firstRun = false;
      }
 
      break;
    // Name entry. Each digit key cycles through its letters in the current slot; joystick
    // directions move between slots (up and right forward, down and left back). Example: pressing
    // 2 three times in a slot gives A, B, C, and a fourth press gives A again.
    case 12:
      switch (key) {
      case 30:
        if (this.lastKey != key) {
          this.lastKey = key;
          this.letterIndex = 0;
        }
        // Up shares its code with digit 2, so lastKeyCode tells a joystick move from a letter
        // press.
        if (lastKeyCode != KEY_NUM2)
        {
          this.letterIndex = 0;
          if (nameSlot == 2)
            nameSlot = 0;
          else
            nameSlot += 1;
        }
        else {
          this.initials[nameSlot] = letterSets[2][this.letterIndex];
          if (this.letterIndex == letterSets[2].length - 1)
            this.letterIndex = 0;
          else
            this.letterIndex += 1;
        }
        break;
      case 31:
        if (this.lastKey != key) {
          this.lastKey = key;
          this.letterIndex = 0;
        }
        if (lastKeyCode != KEY_NUM8)
        {
          this.letterIndex = 0;
          if (nameSlot == 0)
            nameSlot = 2;
          else
            nameSlot -= 1;
        }
        else {
          this.initials[nameSlot] = letterSets[8][this.letterIndex];
          if (this.letterIndex == letterSets[8].length - 1)
            this.letterIndex = 0;
          else
            this.letterIndex += 1;
        }
        break;
      case 32:
        if (this.lastKey != key) {
          this.lastKey = key;
          this.letterIndex = 0;
        }
        if (lastKeyCode != KEY_NUM4)
        {
          this.letterIndex = 0;
          if (nameSlot == 0)
            nameSlot = 2;
          else
            nameSlot -= 1;
        }
        else {
          this.initials[nameSlot] = letterSets[4][this.letterIndex];
          if (this.letterIndex == letterSets[4].length - 1)
            this.letterIndex = 0;
          else
            this.letterIndex += 1;
        }
        break;
      case 33:
        if (this.lastKey != key) {
          this.lastKey = key;
          this.letterIndex = 0;
        }
        if (lastKeyCode != KEY_NUM6)
        {
          this.letterIndex = 0;
          if (nameSlot == 2)
            nameSlot = 0;
          else
            nameSlot += 1;
        }
        else {
          this.initials[nameSlot] = letterSets[6][this.letterIndex];
          if (this.letterIndex == letterSets[6].length - 1)
            this.letterIndex = 0;
          else
            this.letterIndex += 1;
        }
        break;
      case 34:
        if (this.lastKey != key) {
          this.lastKey = key;
          this.letterIndex = 0;
        }
        // Fire only enters a letter when it came from digit 5; a joystick fire changes nothing.
        if (lastKeyCode == KEY_NUM5)
        {
          this.initials[nameSlot] = letterSets[5][this.letterIndex];
          if (this.letterIndex == letterSets[5].length - 1)
            this.letterIndex = 0;
          else
            this.letterIndex += 1;
        }
        break;
      case 35:
        // The three initials replace the last table entry together with lastScore, which drops the
        // old tenth score.
        highScoreNames[9] = this.initials[0];
        for (byte b = 1; b < this.initials.length; b = (byte)(b + 1)) {
          highScoreNames[9] = new StringBuffer().append(highScoreNames[9]).append(this.initials[b]).toString();
        }
        highScores[9] = lastScore;
        // Exchange sort into descending order; ties are not swapped. Example: 1300 placed in slot
        // 9 ends between 1400 and 1200.
        for (byte b = 0; b < 10; b = (byte)(b + 1)) {
          for (byte k = (byte)(b + 1); k < 10; k++) {
            if (highScores[b] < highScores[k])
            {
              int m = highScores[b];
              String str = highScoreNames[b];
              highScores[b] = highScores[k];
              highScoreNames[b] = highScoreNames[k];
              highScoreNames[k] = str;
              highScores[k] = m;
            }
          }
        }
        // The right soft key saves the table and starts a new game at once.
        screenState = 50;
        qbert.game.newGame = true;
        this.game.saveScores();
        break;
      case 36:
        highScoreNames[9] = this.initials[0];
        for (byte b = 1; b < this.initials.length; b = (byte)(b + 1)) {
          highScoreNames[9] = new StringBuffer().append(highScoreNames[9]).append(this.initials[b]).toString();
        }
        highScores[9] = lastScore;
        for (byte b = 0; b < 10; b = (byte)(b + 1)) {
          for (byte k = (byte)(b + 1); k < 10; k++) {
            if (highScores[b] < highScores[k])
            {
              int m = highScores[b];
              String str = highScoreNames[b];
              highScores[b] = highScores[k];
              highScoreNames[b] = highScoreNames[k];
              highScoreNames[k] = str;
              highScores[k] = m;
            }
          }
        }
        // The left soft key saves the table and opens it, with play again offered on the selected
        // high scores row.
        this.game.saveScores();
        this.playAgainOffered = true;
        this.subScreen = 8;
        this.menuSelection = 3;
        uiState = 5;
        break;
      // Digits 3, 7 and 9 arrive with their own codes and always enter letters; digit 1 has no
      // letter set and is not handled.
      case 41:
        if (this.lastKey != key) {
          this.lastKey = key;
          this.letterIndex = 0;
        }
        this.initials[nameSlot] = letterSets[3][this.letterIndex];
        if (this.letterIndex == letterSets[3].length - 1)
          this.letterIndex = 0;
        else
          this.letterIndex += 1;
        break;
      case 42:
        if (this.lastKey != key) {
          this.lastKey = key;
          this.letterIndex = 0;
        }
        this.initials[nameSlot] = letterSets[7][this.letterIndex];
        if (this.letterIndex == letterSets[7].length - 1)
          this.letterIndex = 0;
        else
          this.letterIndex += 1;
        break;
      case 43:
        if (this.lastKey != key) {
          this.lastKey = key;
          this.letterIndex = 0;
        }
        this.initials[nameSlot] = letterSets[9][this.letterIndex];
        if (this.letterIndex == letterSets[9].length - 1)
          this.letterIndex = 0;
        else
          this.letterIndex += 1;
      }
      break;
    default:
      break;
    }

    // Every handled key, even one that changed nothing, causes the menu loop to repaint.
    this.screenDrawn = false;
  }

  /**
   * Asks the MIDlet to destroy itself; any exception it throws is ignored.
   */
  public final void quitApp()
  {
    try {
      this.game.destroyApp(false);
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Draws the bordered name entry screen: logo, score, the three initials with the current slot
   * highlighted, instructions with key icons, and the wrapped prompt.
   */
  public final void drawNameEntryScreen(Graphics g, boolean paramBoolean)
  {
    drawBox(g, 0, 0, screenWidth - 1, screenHeight - 1);

    g.setClip((screenWidth - 76) / 2, 10, 76, 18);
    g.drawImage(assetsImage, (screenWidth - 76) / 2, 10, 0);
    TextRenderer.drawSmallText(g, (screenWidth - TextRenderer.measureSmallText(Integer.toString(lastScore))) / 2, 33, Integer.toString(lastScore));


    g.setClip(0, 0, screenWidth, screenHeight);

    for (byte b = 0; b < 3; b = (byte)(b + 1)) {
      // Slot width k = 7 with a pitch of 17. The three slots span 51 pixels from x (240 - 51) / 2
      // = 94, so they start at 94, 111 and 128, each underlined at y 62.
      int k = this.letterSpacing + 2;
      if (b == nameSlot)
      {
        TextRenderer.drawBigText(g, 
          (screenWidth - 3 * (k + 10)) / 2 + b * (k + 10), 49, true, 
          this.initials[b]);
      }
      else {
        TextRenderer.drawBigText(g, 
          (screenWidth - 3 * (k + 10)) / 2 + b * (k + 10), 49, false, 
          this.initials[b]);
      }

      g.drawLine((screenWidth - 3 * (k + 10)) / 2 + b * (k + 10), 62, 
        (screenWidth - 3 * (k + 10)) / 2 + b * (k + 10) + k, 62);
    }

    // The row is centred on both text pieces plus 18 pixels for the key icon that sits between
    // them.
    int j = (screenWidth - (
      TextRenderer.measureSmallText(new StringBuffer().append(this.introTexts[0][1]).append(this.introTexts[0][0]).toString()) + 18)) / 2;
    TextRenderer.drawSmallText(g, j, 66, this.introTexts[0][0]);
    TextRenderer.drawSmallText(g, j + 
      TextRenderer.measureSmallText(this.introTexts[0][0]) + 18, 66, this.introTexts[0][1]);

    g.setClip(j + 
      TextRenderer.measureSmallText(this.introTexts[0][0]), 64, 12, 12);
    // The 12x12 clip shows the strip's columns 12 to 23, the same icon drawn for the left soft
    // key.
    g.drawImage(softsImage, j + TextRenderer.measureSmallText(this.introTexts[0][0]) - 12, 64, 0);

    TextRenderer.drawSmallText(g, 
      (screenWidth - TextRenderer.measureSmallText(this.introTexts[0][2])) / 2, 84, 
      this.introTexts[0][2]);

    j = (screenWidth - (18 + 
      TextRenderer.measureSmallText(new StringBuffer().append(this.introTexts[1][0]).append(this.introTexts[1][1]).toString()))) / 2;
    TextRenderer.drawSmallText(g, j, 103, this.introTexts[1][0]);
    TextRenderer.drawSmallText(g, j + 
      TextRenderer.measureSmallText(this.introTexts[1][0]) + 18, 103, this.introTexts[1][1]);

    g.setClip(j + 
      TextRenderer.measureSmallText(this.introTexts[1][0]), 101, 18, 18);
    g.drawImage(assetsImage, j + 
      TextRenderer.measureSmallText(this.introTexts[1][0]) - 17, 45, 0);

    String prompt = new StringBuffer().append(this.introTexts[2][0]).append(" ").append(this.introTexts[2][1]).append(" ").append(this.introTexts[2][2]).toString();
    // Prompt lines are centred, skip each line's first byte and omit lines of one byte or less.
    // The pitch 3 * 13 / 2 is 19 in integer arithmetic.
    TextRenderer.wrapText(prompt, 10, screenWidth - 10, (byte)1, 0);

    for (int line = 0; line < TextRenderer.lineCount; line++) {
      if (TextRenderer.lines[line].length > 1) {
        byte[] text = new byte[TextRenderer.lines[line].length - 1];
        System.arraycopy(TextRenderer.lines[line], 1, text, 0, text.length);
        TextRenderer.drawSmallText(g, (screenWidth - TextRenderer.measureSmallText(text)) / 2, 122 + line * 3 * 13 / 2, text);
      }
    }

    g.setClip(screenWidth - 18 - 5, screenHeight - 4 - 18, 18, 18);
    g.drawImage(assetsImage, screenWidth - 18 - 5 - 17, screenHeight - 4 - 18 - 56, 0);

    drawSoftKeyLeft(g);
    g.setClip(0, 0, screenWidth, screenHeight);
  }



  /**
   * Hiding the canvas runs the same code as showing it, so play gets a resume key and the game is
   * marked paused.
   */
  public final void hideNotify()
  {
    showNotify();
  }

  /**
   * Clears the screen to black, draws the atlas logo at the top, and adds the requested soft-key
   * icons. Note that the right-key flag comes before the left.
   */
  public final void drawFrame(Graphics g, boolean showRightSoftKey, boolean showLeftSoftKey)
  {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);

    g.setClip((screenWidth - 76) / 2, 10, 76, 18);
    g.drawImage(assetsImage, (screenWidth - 76) / 2, 10, 0);
    if (showLeftSoftKey) drawSoftKeyLeft(g);
    if (showRightSoftKey) drawSoftKeyRight(g);
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  public final void drawSoftKeyRight(Graphics g)
  {
    // The 12-pixel clip starts at the strip's left edge, so only its first 12 columns show in the
    // bottom-right corner.
    g.setClip(screenWidth - softsImage.getWidth()/2 - 4, screenHeight - softsImage.getHeight() - 4, 12,12);
    g.drawImage(softsImage, screenWidth - softsImage.getWidth()/2 - 4, screenHeight - softsImage.getHeight() - 4, 0);
  }

  public final void drawSoftKeyLeft(Graphics g)
  {
    g.setClip(5, screenHeight - softsImage.getHeight() - 4, 12, 12);
    // Drawing the strip at x -7 behind a clip starting at x 5 shows its columns 12 to 23 in the
    // bottom-left corner.
    g.drawImage(softsImage, -7, screenHeight - softsImage.getHeight() - 4, 0);
  }

  /**
   * Restarts the splash timer if the splash is showing. During play (outside game mode 3) it
   * queues a resume key. Either way the game is marked paused.
   */
  public final void showNotify()
  {
    if (uiState == 6) {
      this.splashStartTime = System.currentTimeMillis();
    }
    else if ((GameModel.m_gameMode != 3) && (screenState == 50)) {
      this.resumePending = true;
    }
    GameModel.paused = true;
  }

  /**
   * Fills the box black and draws a red border with a yellow one just inside it; the clip is reset
   * to the full screen first.
   */
  public static final void drawBox(Graphics g, int x, int y, int width, int height)
  {
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0);
    g.fillRect(x, y, width, height);
    g.setColor(255, 0, 0);
    g.drawRect(x, y, width, height);
    g.setColor(255, 255, 0);
    g.drawRect(x + 1, y + 1, width - 2, height - 2);
  }

  /**
   * Lists each language name centred, 17 pixels apart from y 110, and highlights row menuSelection
   * - 1.
   */
  public final void drawLanguageMenu(Graphics g)
  {
    g.translate(0, 60);

    for (int b = 0; b < languageNames.length; b++)
    {
      // The shift binds after the subtraction, so x = (238 - width) / 2.
      TextRenderer.drawBigText(g, screenWidth - 2 - 
        TextRenderer.measureBigText(languageNames[b]) >> 1, b * 17 + 50, this.menuSelection - 
        1 == b, languageNames[b]);
    }

    g.translate(0, -60);
  }

  /**
   * Reads lang.txt: a first line with the count N, then N display names, then N file names. On
   * failure it only prints a message and leaves both arrays unchanged.
   */
  public static final void loadLanguageList()
  {
    try {
      DataInputStream in = new DataInputStream(new Object().getClass().getResourceAsStream("/lang.txt"));

      String[] countLine = readLines(in, 1);
      int i = Integer.parseInt(countLine[0]);

      languageNames = readLines(in, i);
      languageFiles = readLines(in, i);

      in.close();
    }
    catch (Exception e) {
      System.out.println("No language files found");
    }
  }

  /**
   * Replaces every translatable string by reading the chosen file line by line. The line counts
   * and their order must match the file exactly, because each readLines call continues where the
   * last stopped.
   */
  public final void loadLanguageStrings() {
    String fileName = languageFiles[languageIndex];
    System.out.println(new StringBuffer().append("Set LANG: ").append(fileName).toString());

    try
    {
      DataInputStream in = new DataInputStream(new Object().getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString()));

      this.introTexts = new String[3][];

      this.introTexts[0] = readLines(in, 3);
      this.introTexts[1] = readLines(in, 2);
      this.introTexts[2] = readLines(in, 3);

      // The whole help text is one line of the file; its /n and /p markers are kept as read.
      this.helpText = readLines(in, 1)[0];

      this.helpOptions = readLines(in, 5);
      this.pauseMenu = readLines(in, 4);
      this.mainMenu = readLines(in, 6);
      this.helpTopics = readLines(in, 5);
      this.controlLabels = readLines(in, 5);
      optionsMenu = readLines(in, 7);
      quitConfirm = readLines(in, 2);
      saveConfirm = readLines(in, 3);
      // Ten lines are used only as section headings for the about text below.
      String[] arrayOfString = readLines(in, 10);

      // Joins headings 9, 6, 3, 0, 5, 4, 8, 1 and 2 with fixed text and the player names, using
      // the same /n and /p markers as helpText.
      this.credits = new StringBuffer().append(arrayOfString[9]).append(" ").append(this.playerName1).append("/n").append(arrayOfString[6]).append(this.playerName2).append("/n").append(arrayOfString[3]).append("/n").append("publisher.example").append("/p").append("Q*bert  %2006").append("/n").append(arrayOfString[0]).append("/p").append(arrayOfString[5]).append("/p").append(arrayOfString[4]).append("/n").append("Jordan Pike").append("/n").append("Casey Lund").append("/n").append("Robin Vale").append("/n").append("Taylor Reed").append("/p").append(arrayOfString[8]).append("/n").append("Morgan Hale").append("/n").append("Avery Stone").append("/n").append("Quinn Marsh").append("/n").append("Drew Fenn").append("/p").append(arrayOfString[1]).append("/p").append(arrayOfString[2]).append("/n").append("Jamie Cole").append("/n").toString();

      levelLabels = readLines(in, 3);
      for (int w=0; w < levelLabels.length; w++) {
    	  System.out.println(new StringBuffer().append("").append(levelLabels[w]).toString());
      }
      savingLabels = readLines(in, 2);

      gameOverLabels = readLines(in, 4);
      // Three more lines are read and discarded, which keeps the file's remaining layout consumed.
      readLines(in, 3);
      in.close();
      // Signals that text drawn into cached backgrounds must be rebuilt with the new language.
      BackgroundSprite.needsRebuild = true;
    } catch (Exception localException) {
      localException.printStackTrace();
    }

    // the portal build adds an extra main menu entry before EXIT
    if (qbert.portalBuild == 1)
    {
      // Rebuilds the main menu into seven entries: the first five read, a translated extra entry
      // for indexes 0 to 6, then the last (exit) entry. This runs even if reading failed.
      String[] arrayOfString = new String[7];

      for (byte b = 0; b < 5; b = (byte)(b + 1)) {
        arrayOfString[b] = this.mainMenu[b];
      }


      if (languageIndex == 0) arrayOfString[(arrayOfString.length - 2)] = "MORE GAMES"; else
        if (languageIndex == 1) arrayOfString[(arrayOfString.length - 2)] = "PLUS DE JEUX"; else
          if (languageIndex == 2) arrayOfString[(arrayOfString.length - 2)] = new StringBuffer().append("PI").append('\u00d9').append(" GIOCHI").toString(); else
            if (languageIndex == 3) arrayOfString[(arrayOfString.length - 2)] = "MEHR SPIELE"; else
              if (languageIndex == 4) arrayOfString[(arrayOfString.length - 2)] = new StringBuffer().append("M").append('\u00c1').append("S JUEGOS").toString(); else
                if (languageIndex == 5) arrayOfString[(arrayOfString.length - 2)] = "MAIS JOGOS"; else
                  if (languageIndex == 6) arrayOfString[(arrayOfString.length - 2)] = "MAIS JOGOS";
      arrayOfString[(arrayOfString.length - 1)] = this.mainMenu[(this.mainMenu.length - 1)];

      this.mainMenu = arrayOfString;
    }
  }

  /**
   * Reads count lines of bytes ending in LF, drops CR bytes and converts each with the platform
   * default encoding. At end of stream the current line ends and later lines come back empty.
   * Example: bytes "PLAY\r\n" give "PLAY".
   */
  public static final String[] readLines(DataInputStream in, int count)
  {
    String[] lines = new String[count];

    byte k = 0;
    try { for (int b = 0; b < count; b++) {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);

        lines[b] = "";
        try
        {
          k = in.readByte();
          // Reading stops at LF (10), and CR (13) is skipped, so both Unix and Windows line
          // endings work.
          while (k != 10) {
            if (k != 13) {
              localDataOutputStream.writeByte(k);
            }
            k = in.readByte();
          }
        }
        catch (EOFException localEOFException)
        {
        }

        lines[b] = new String(localByteArrayOutputStream.toByteArray());

        localByteArrayOutputStream.close();
      }
    } catch (Exception localException) {
    }
    return lines;
  }

  // bit 1 of flags lays out words from the last one, moving up; bit 2 right-aligns at x
  public final void drawWrappedText(Graphics paramGraphics, int x, int y, String text, int flags)
  {
    // Holds the word being drawn on each pass of the loop below.
    String str1 = null;

    int k = 0;
    // Text wider than 240 / 2 - 10 = 110 pixels is drawn one word per line, 11 pixels apart.
    // Shorter text is drawn as one line.
    if (TextRenderer.measureSmallText(text) > (screenWidth >> 1) - 10) {
      while (text.length() > 0) {
        int i1;

        // With bit 1 set, words are taken from the end so the last word stays at y and earlier
        // words stack upward.
        if ((flags & 0x1) == 0) i1 = text.indexOf(32); else
          i1 = text.lastIndexOf(32);
        if (i1 > -1)
        {
          if ((flags & 0x1) == 0) {
            str1 = text.substring(0, i1);
            if (i1 + 1 < text.length())
            {
              text = text.substring(i1 + 1, 
                text.length());
            }
            else
              text = "";
          }
          else {
            if (i1 + 1 < text.length())
              str1 = text.substring(i1 + 1, text.length());
            else
              str1 = "";
            if (i1 > 0) text = text.substring(0, i1); else
              text = "";
          }
        }
        else
        {
          str1 = text;
          text = "";
        }
        // Empty words from repeated spaces are not drawn but still advance the line offset.
        if (str1.length() > 0) {
          TextRenderer.drawSmallText(paramGraphics, (flags & 0x2) == 0 ? x : x - TextRenderer.measureSmallText(str1), y + k, str1);
        }

        k += (flags & 0x1) == 0 ? 11 : -11;
      }
    }
    else {
      TextRenderer.drawSmallText(paramGraphics, (flags & 0x2) == 0 ? x : x - TextRenderer.measureSmallText(text), y + 0, text);
    }
  }

  /**
   * Portal build only: filters the queued key before handleKey sees it. It handles the extra title
   * screen and the seventh main menu row, and leaves -1 when it consumed the key.
   */
  public final void processPendingKey() throws ConnectionNotFoundException
  {
    System.out.println(new StringBuffer().append("sss ").append(isFreeVersion).toString());
    byte b = this.pendingKey;

    if (uiState == titleState)
    {
      if ((b == 36) || (b == this.keyBack)) {
        System.out.println(new StringBuffer().append(" ").append(isFreeVersion).toString());
        // The free version opens the portal page and ends the MIDlet. allowInput is cleared, so
        // handleKey drops the -1 key that follows.
        if (isFreeVersion)
        {
          System.out.println("dsfgsdg");
          MIDlet localMIDlet = this.game;
          String str = "http://portal.example/0/accueil/Retour?SA=EXTJEUXMOB";
          allowInput = false;
          this.pendingKey = -1;
          localMIDlet.platformRequest(str);
          this.game.notifyDestroyed(); 
        }
        else {
          uiState = 1;
          this.menuCursor = (byte)(gameStarted ? 1 : 2);
        }
      }
      // In the free version the right soft key leaves the title for the main menu. Every title key
      // is consumed.
      if ((b == 35) && (isFreeVersion)) {
        uiState = 1;
        this.menuCursor = (byte)(gameStarted ? 1 : 2);
      }
      b = -1;
    }
    else if (uiState == 1)
    {
      // With seven rows the cursor wraps between 7 and the top row (1 with a game, else 2); moves
      // are consumed here instead of by handleKey.
      switch (b) {
      case 30:
        if (gameStarted) {
          if (this.menuCursor == 1)
            this.menuCursor = 7;
          else
            this.menuCursor -= 1;
        }
        else if (this.menuCursor == 2)
          this.menuCursor = 7;
        else
          this.menuCursor -= 1;
        b = -1;
        break;
      case 31:
        if (this.menuCursor == 7) {
          if (gameStarted)
            this.menuCursor = 1;
          else
            this.menuCursor = 2;
        }
        else this.menuCursor += 1;
        b = -1;
        break;
      case 36:
      case 34:
        // Row 7 (exit) opens the confirmation and row 6 (the extra entry) opens the title state.
        // Other selections pass through to handleKey unchanged.
        if (this.menuCursor == 7) {
          uiState = 15;
          b = -1;
        }
        if (this.menuCursor == 6) {
          b = -1;
          uiState = titleState;
        }
        break;
      }
    }
    this.pendingKey = b;
  }

  /**
   * Sets MediaUtil.paused while the key is translated and queued, then clears it.
   */
  public final void keyPressed(int keyCode)
  {
    keyCode = filterKey(keyCode);
    MediaUtil.paused = true;
    handleKeyCode(keyCode);
    MediaUtil.paused = false;
  }

  public final void keyReleased(int keyCode)
  {
  }
  /**
   * Repeats only toggle MediaUtil.paused and are otherwise ignored, so holding a key queues it
   * once.
   */
  public final void keyRepeated(int keyCode) {
    MediaUtil.paused = true;
    
    MediaUtil.paused = false;
  }

  /**
   * Returns the key unchanged before translation.
   */
  public final int filterKey(int key) {

    return key;
  }
}
