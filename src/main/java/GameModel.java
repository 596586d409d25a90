/*
 * Runs one game of the cube-hopping board: it holds the cube colours, the discs, the player and up
 * to ten enemies. Each run() call advances them one frame, and drawSelf paints the matching scene.
 * m_gameMode decides what both of them do. Outside drawSelf's switch to 100 and the load path, it
 * is changed only through setMode, which also starts the countdown for each timed mode. Every
 * sprite moves along a queue of up to three screen positions, which updateSprite plays one per
 * frame; landing on the last one triggers colouring, ground and fall checks. loadResources must
 * build m_board before clearStage or any load runs. saveAll and loadSaveGame share one fixed field
 * order, and the static fields are shared by every instance.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameModel {
    public qbert m_pqBert;
    private SceneRenderer m_sceneRenderer;
    /**
     * Created lazily by loadResources, not by the constructor; clearStage, setRoundVariables and
     * both load methods call into it, so loadResources has to run first.
     */
    public BackgroundSprite m_board;
    private Random m_random;
    /**
     * Indexed [row-1][cube-1] for board rows 1..7 holding cubes 1..row; checkCubeColor only writes
     * the 28 entries with cube <= row, while clearStage fills all 49 with startColor.
     */
    public int[][] cubeColors;
    /**
     * [row][side] flags for discs still to be used, side 0 left and 1 right; checkForDiscs clears
     * an entry when the player lands on that disc.
     */
    public boolean[][] discPresent;
    /**
     * Live enemies per type, indexed by type 0..8; spawnEnemies increments an entry, and removal
     * sets it back to 0 rather than decrementing.
     */
    public int[] enemyCounts;
    /**
     * Time at which controlGameSpeed last released a frame; 0 until the first frame.
     */
    private long lastFrameTime;
    /**
     * Set by moveCharOnDisc once the disc has stopped with no type 2 enemy in rows 1..3; the next
     * ride step then sets the player down on the top cube.
     */
    public boolean m_waitForDisc;
    /**
     * Slot in discs of the disc being ridden, chosen by checkForDiscs.
     */
    public static int landedDisc;
    /**
     * Set true on entering mode 10 and back to false by clearStage.
     */
    public boolean m_boardComplete;
    /**
     * Gates player input and landing effects: moveQbert does nothing, and updateSprite skips
     * player scoring, while this is false. Modes 1, 3 and 8 clear it; mode 0, continueLevel, the
     * disc drop and doGroundChecking set it.
     */
    public boolean playing;
    /**
     * False from a player fall until continueLevel, which then sends the player to the top cube
     * instead of back to the cube he hopped from.
     */
    public boolean m_inPlay;
    /**
     * Set by a player fall; while set, updateSprite skips ground checks, and once the fall queue
     * empties it switches to mode 1.
     */
    public boolean m_justFell;
    private int highlightColor;
    private int shadowColor;
    /**
     * Static mode number read by run and drawSelf, whose values are listed on run; it is saved as
     * one byte.
     */
    public static int m_gameMode;
    public int level;
    public int round;
    public int introTimer;
    /**
     * Cube colour at round start, from the round table's colour sequence.
     */
    private int startColor;
    /**
     * Colour every board cube must reach to finish the round; it is the last entry of the round's
     * colour sequence.
     */
    private int targetColor;
    /**
     * Middle colour of a three-colour round. It is only reassigned when the sequence has three
     * entries, and every reader tests colorStepCount before using it.
     */
    private int alternateColor;
    /**
     * Effect of a player landing on a cube already at targetColor: 1 steps it back one colour, 2
     * resets it to startColor, 0 leaves it.
     */
    private byte colorMode;
    /**
     * roundInfo.length - 14: 2 for a 16-entry row, 3 for a 17-entry row.
     */
    private int colorStepCount;
    /**
     * Frames left in a freeze: startTimeStop sets 40 and doEnemiesTurn counts down one per frame.
     * Meanwhile spawning, enemy moves and enemy updates stop.
     */
    public static int timeStop;
    public CharacterSprite loadedEnemy;
    public CharacterSprite player;
    /**
     * 1-based row and cube of the player's last cell. They are updated when a hop starts and when
     * the player lands, and reset to 1,1 at stage start and after a disc ride.
     */
    public int prevCube;
    public int prevRow;
    /**
     * True from landing on a disc until the ride sets the player on the top cube; while true, run
     * steps the ride instead of reading input.
     */
    public boolean discLanded;
    /**
     * When true as a disc ride arrives, the disc holds at the top until coilyRow() is negative or
     * above 3.
     */
    public boolean coilyAbove;
    /**
     * Ten enemy slots; spawnEnemies sets each new enemy's index to its slot, and removal uses that
     * index to clear it.
     */
    public CharacterSprite[] enemies;
    /**
     * spawnTimer must exceed this before spawnEnemies tries a spawn; it comes from round table
     * entry 9.
     */
    private byte spawnDelay;
    /**
     * Passed to setSpeed on every new enemy; round table entry 10.
     */
    private byte enemySpeed;
    /**
     * Occupied enemy slots as counted by spawning and removal; spawnEnemies refuses once it
     * reaches min(maxEnemies, 10).
     */
    public int enemyCount;
    /**
     * Slot where the free-slot search starts; it moves past each new enemy and wraps from 9 to 0.
     */
    public int nextEnemySlot;
    /**
     * Frames since the last spawn; spawnEnemies resets it when it commits to a type, and
     * loadBoardData resets it.
     */
    public int spawnTimer;
    /**
     * Cap on live enemies, max(8, 4 + level), further limited by the ten slots.
     */
    public int maxEnemies;
    /**
     * Countdown shared by modes 1, 3, 8, 9, 10 and 11; setMode starts it with each mode's
     * duration, and saveAll stores what is left.
     */
    public CountdownTimerMS timer;
    /**
     * Sprite that hops across the 2x2 intro board in mode 7; setMode(7) rebuilds it, and it is not
     * saved.
     */
    private CharacterSprite introSprite;
    /**
     * Frames to wait between intro hops; handleIntro shows the count.
     */
    public int introWait;
    public int introIndex;
    public int introLength;
    /**
     * Indices into introGridColors, starting at 0,0; each scripted hop changes one of them by one.
     */
    public int gridRow;
    public int gridCol;
    /**
     * 2x2 cell colours shown by the intro, recoloured by the same steps as board cubes.
     */
    private int[][] introGridColors;
    /**
     * Hop directions 0..3 from LevelData.introScripts, with the level capped at 3.
     */
    private byte[] introScript;
    /**
     * Frames after a player landing during which run starts no new hop; each player landing while
     * playing sets it to 3.
     */
    public byte pauseTicks;
    /**
     * Seven static disc slots; makeDiscs fills them from slot 0 in row order, and a finished ride
     * nulls one.
     */
    public static CharacterSprite[] discs = new CharacterSprite[7];
    /**
     * Discs remaining. It has to match the non-null entries of discs, because loadBoardData reads
     * back exactly this many disc records.
     */
    public int discCount;
    /**
     * Frames for which drawSelf rebuilds the whole board after a disc landing; checkForDiscs sets
     * it to 2.
     */
    private int flashTimer;
    /**
     * Static; while set, drawSelf adds the pause screen and drawDiscs holds the discs still.
     * start(true, ...) and a new game clear it.
     */
    public static boolean paused;
    /**
     * Direction code (32, 33, 40 or 41) latched by handleKeyPress; run turns it into one hop and
     * clears it.
     */
    private int pendingKey;
    /**
     * Direction flags indexed like moveQbert's argument; run falls back to them when no key is
     * latched.
     */
    private boolean[] keyHeld;
    /**
     * Bonus computed on entering mode 11 and drawn by drawLvlBonus.
     */
    private int levelBonus;
    /**
     * False while a disc is ridden, so the player's landing after the ride skips checkCubeColor
     * once and re-arms this; moveCharOnDisc has already coloured the top cube by then.
     */
    public boolean landingAllowed;

    /**
     * Creates the board once, sized to LevelData's screen and given cubeColors, and forces a full
     * repaint on every call.
     */
    public final void loadResources(Graphics graphics) {
        try {
            qbert.traceEnter("GameModel.loadResources");
            if (m_board == null) {
                m_board = new BackgroundSprite(LevelData.screenWidth, LevelData.screenHeight, 0, 0, 0, 0, 256, cubeColors);
            }
            m_board.forceRedraw();
            qbert.traceExit("GameModel.loadResources");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.loadResources", throwable);
        }
    }

    /**
     * Allocates the fixed-size arrays and runs setMode(7) so an intro sprite exists; the board is
     * not built here.
     */
    public GameModel(qbert app, SceneRenderer screen) {
        try {
            qbert.traceEnter("GameModel.(Lqbert;LSceneRenderer;)V");
            cubeColors = new int[7][7];
            discPresent = new boolean[7][2];
            enemyCounts = new int[9];
            playing = true;
            enemies = new CharacterSprite[10];
            timer = new CountdownTimerMS();
            introGridColors = new int[2][2];
            keyHeld = new boolean[4];
            landingAllowed = true;
            m_random = new Random();
            // Runs while level and startColor still hold their default 0, so the intro grid is
            // filled with 0; clearStage builds the intro again after reading the round.
            setMode(7);
            m_pqBert = app;
            m_sceneRenderer = screen;
            qbert.traceExit("GameModel.(Lqbert;LSceneRenderer;)V");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.(Lqbert;LSceneRenderer;)V", throwable);
        }
    }

    /**
     * resume=true wakes a paused game. Otherwise newGame=true builds a fresh stage; with both
     * false only the held-key flags are cleared, which is how loadSaveGame calls it.
     */
    public final void start(boolean resume, boolean newGame) {
        try {
            qbert.traceEnter("GameModel.start");
            releaseAllKeys();
            if (resume) {
                paused = false;
                // notify() requires the calling thread to hold this object's monitor.
                synchronized (this) {
                    this.notify();
                }
                timer.restartTimer();
            } else if (newGame) {
                clearStage(true);
            }
            qbert.traceExit("GameModel.start");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.start", throwable);
        }
    }

    /**
     * Resets per-stage state and rebuilds the player, cube colours, discs and enemies for the
     * current level and round. With newGame false the old player's score and lives carry over;
     * with true, score, level and round start at 0 with 2 lives.
     */
    private void clearStage(boolean newGame) {
        try {
            qbert.traceEnter("GameModel.clearStage");
            m_waitForDisc = false;
            landedDisc = 0;
            coilyAbove = false;
            // Provisional; the mode is chosen again at the end, once the round data and colours
            // are set.
            setMode(7);
            introTimer = 15;
            playing = false;
            m_justFell = false;
            spawnTimer = 0;
            prevCube = 1;
            prevRow = 1;
            m_inPlay = true;
            m_boardComplete = false;
            int startX = LevelData.topCubeX;
            int startY = LevelData.topCubeY;
            int score = 0;
            int lives = 2;
            // player is null only before the first stage; then 0 points and 2 lives are used.
            if (player != null && !newGame) {
                score = player.getCharScore();
                m_board.updateScore(score);
                lives = player.getCharLives();
            }
            // New player on the top cube, row 1 cube 1, facing direction 2.
            player = new CharacterSprite(startX, startY, 2, 0, 1, 1, score, lives);
            player.setImgCycle(3);
            pauseTicks = 0;
            if (newGame) {
                player.charLives = 2;
                m_board.updateLivesLeft(2);
                player.charScore = 0;
                m_board.updateScore(score);
                level = 0;
                round = 0;
                paused = false;
                m_board.updateLvl(level);
                m_board.updateRound(round);
                maxEnemies = 4;
            }
            // Has to run before the fill below, which uses the startColor read here.
            setRoundVariables();
            // All 49 entries are filled. The 21 off-board ones are never changed by
            // checkCubeColor, so only the 28 board cubes can reach the end count.
            for (int i = 0; i < 7; i++)
                for (int j = 0; j < 7; j++)
                    cubeColors[i][j] = startColor;

            // Discs are rebuilt after the round data, since their layout depends on level and
            // round.
            makeDiscs();
            clearEnemies();
            // Round 0 of a level opens with the intro; setMode(7) runs again here so the intro
            // grid takes this round's startColor. Other rounds start play at once.
            setMode(round != 0 ? 0 : 7);
            m_board.forceRedraw();
            pendingKey = 0;
            qbert.traceExit("GameModel.clearStage");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.clearStage", throwable);
        }
    }

    /**
     * Writes the game state in a fixed order that loadSaveGame and loadBoardData read back field
     * for field, so any change here needs the same change there. Errors are logged and rethrown.
     */
    public final void saveAll(DataOutputStream out) throws Exception {
        try {
            qbert.traceEnter("GameModel.saveAll");
            // A negative remainder is stored as 0, so the loader restarts an expired timer.
            out.writeLong(timer.getTimeLeft() <= 0L ? 0L : timer.getTimeLeft());
            out.writeInt(introWait);
            out.writeInt(introIndex);
            out.writeInt(introLength);
            out.writeInt(gridRow);
            out.writeInt(gridCol);
            player.saveSelf(out);
            out.writeByte(pauseTicks);
            out.writeByte(enemyCount);
            // Enemies are stored as a count followed by slot and data pairs, so empty slots take
            // no space and each enemy returns to its own slot.
            int count = 0;
            for (int i = 0; i < 10; i++)
                if (enemies[i] != null)
                    count++;

            out.writeByte((byte) count);
            for (int i = 0; i < 10; i++)
                if (enemies[i] != null) {
                    CharacterSprite enemy = enemies[i];
                    // Slot written as one byte; slots run 0..9.
                    out.writeByte((byte) enemies[i].index);
                    enemy.saveSelf(out);
                }

            saveBoardData(out);
            qbert.traceExit("GameModel.saveAll");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.saveAll", throwable);
            throw throwable;
        }
    }

    /**
     * Board part of the save: 49 cube colours, 14 disc flags, the remaining discs, nine per-type
     * enemy counts, then the mode, progress and disc-ride fields.
     */
    private void saveBoardData(DataOutputStream out)
            throws Exception {
        try {
            qbert.traceEnter("GameModel.saveBoardData");
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 7; j++)
                    out.writeInt(cubeColors[i][j]);

            }
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 2; j++)
                    out.writeBoolean(discPresent[i][j]);
            }
            // The loader reads exactly discCount disc records, so this count has to equal the
            // number of non-null discs the loop writes.
            out.writeByte((byte) discCount);
            for (int i = 0; i < discs.length; i++)
                if (discs[i] != null) {
                    out.writeByte((byte) discs[i].index);
                    discs[i].saveSelf(out);
                }

            for (int i = 0; i < 9; i++)
                out.writeByte((byte) enemyCounts[i]);

            out.writeBoolean(m_boardComplete);
            out.writeBoolean(playing);
            out.writeBoolean(m_inPlay);
            out.writeBoolean(m_justFell);
            // Stored as one byte; every mode used here, including 100, fits.
            out.writeByte(m_gameMode);
            out.writeByte((byte) level);
            System.out.println(new StringBuffer()
                    .append(" begin m_level ").append(level).toString());
            out.writeByte((byte) round);
            System.out.println(new StringBuffer()
                    .append(" begin m_round ").append(round).toString());
            out.writeByte((byte) introTimer);
            out.writeByte((byte) timeStop);
            out.writeByte((byte) prevRow);
            out.writeByte((byte) prevCube);
            out.writeBoolean(discLanded);
            out.writeBoolean(coilyAbove);
            out.writeBoolean(m_waitForDisc);
            out.writeByte((byte) landedDisc);
            qbert.traceExit("GameModel.saveBoardData");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.saveBoardData", throwable);
            throw throwable;
        }
    }

    /**
     * Rebuilds the game from a stream written by saveAll. It then refreshes the board's displays,
     * restarts the timer with the saved remainder and re-enters the saved mode.
     */
    public final void loadSaveGame(DataInputStream in) throws Exception {
        try {
            qbert.traceEnter("GameModel.loadSaveGame");
            long timeLeft = in.readLong();
            introWait = in.readInt();
            introIndex = in.readInt();
            introLength = in.readInt();
            gridRow = in.readInt();
            gridCol = in.readInt();
            // Placeholder values; loadSelf overwrites them from the stream.
            player = new CharacterSprite(0, 0, 0, 0, 0, 0, 0, 0);
            player.loadSelf(in);
            pauseTicks = in.readByte();
            enemyCount = in.readByte();
            byte savedEnemies = in.readByte();
            // Each record names its own slot, so enemies go back to the slots they were saved
            // from.
            for (int i = 0; i < savedEnemies; i++) {
                byte slot = in.readByte();
                loadedEnemy = new CharacterSprite(0, 0, 0, 0, 0, 0, 0, 0);
                loadedEnemy.loadSelf(in);
                enemies[slot] = loadedEnemy;
            }

            // Runs after the player is read because it, and the lines below, push the player's
            // lives and score to the board.
            loadBoardData(in);
            // With no lives left, the lives display is stepped through 2, 1 and 0 rather than set
            // once.
            if (player.getCharLives() == 0) {
                for (int i = 2; i >= 0; i--)
                    m_board.updateLivesLeft(i);

            } else {
                m_board.updateLivesLeft(player.getCharLives());
            }
            m_board.updateScore(player.getCharScore());
            m_board.updateLvl(level);
            m_board.updateRound(round);
            // Example: 1200 ms saved in mode 8 resumes the 2 s wait with 1.2 s to go.
            timer.startTimer(timeLeft);
            // A save taken with all 28 cubes at targetColor goes straight into mode 10 here, which
            // restarts the timer at 2500 ms.
            checkForEndCondition();
            // Both false, so this only clears the held-key flags.
            start(false, false);
            // Restarts the intro from its first hop, because introSprite is not saved; introIndex
            // and introWait read above are overwritten.
            if (m_gameMode == 7)
                setMode(7);
            qbert.traceExit("GameModel.loadSaveGame");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.loadSaveGame", throwable);
            throw throwable;
        }
    }

    /**
     * Reads the board part in saveAll's order, then rederives the round settings from the level
     * and round just read.
     */
    private void loadBoardData(DataInputStream in)
            throws Exception {
        try {
            qbert.traceEnter("GameModel.loadBoardData");
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 7; j++)
                    cubeColors[i][j] = in.readInt();

            }
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 2; j++)
                    discPresent[i][j] = in.readBoolean();
            }
            // Every disc slot is cleared first, so slots without a saved record stay empty.
            for (int i = 0; i < 7; i++)
                discs[i] = null;

            // discCount drives the read loop; each record carries its own slot.
            discCount = in.readByte();
            for (int i = 0; i < discCount; i++) {
                byte slot = in.readByte();
                // Type 9 placeholder; loadSelf then fills the sprite from the stream.
                discs[slot] = new CharacterSprite(0, 0, 0, 9, 0, 0, 0, 0);
                discs[slot].loadSelf(in);
            }

            for (int i = 0; i < 9; i++)
                enemyCounts[i] = in.readByte();

            m_boardComplete = in.readBoolean();
            playing = in.readBoolean();
            m_inPlay = in.readBoolean();
            m_justFell = in.readBoolean();
            m_gameMode = in.readByte();
            level = in.readByte();
            System.out.println(new StringBuffer()
                    .append("m_level ").append(level).toString());
            round = in.readByte();
            introTimer = in.readByte();
            timeStop = in.readByte();
            prevRow = in.readByte();
            prevCube = in.readByte();
            discLanded = in.readBoolean();
            coilyAbove = in.readBoolean();
            m_waitForDisc = in.readBoolean();
            landedDisc = in.readByte();
            // The spawn counter is not saved, so it restarts from 0.
            spawnTimer = 0;
            m_board.updateLivesLeft(player.getCharLives());
            m_board.updateScore(player.getCharScore());
            m_board.updateLvl(level);
            m_board.updateRound(round);
            m_board.forceRedraw();
            // Reads the round table for the loaded level and round. The colour and spawn fields it
            // sets are not in the save, and it also resets maxEnemies to max(8, 4 + level).
            setRoundVariables();
            qbert.traceExit("GameModel.loadBoardData");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.loadBoardData", throwable);
            throw throwable;
        }
    }

    /**
     * Maps a key code either to a latched direction or to opening the in-game menu. Afterwards it
     * calls handleKeyRelease with the normalised code, which clears the keyHeld flag the branch
     * just set, so only pendingKey outlasts this call.
     */
    public final void handleKeyPress(int key) {
        try {
            qbert.traceEnter("GameModel.handleKeyPress");
            // Direction keys latch pendingKey. The keyHeld index equals the direction given to
            // moveQbert: 0 up-right, 1 up-left, 2 down-right, 3 down-left. The alternate codes 30,
            // 31 and 32 count only when GameMenuCanvas.lastKey is not one of the listed values. Code 32
            // means down-left when lastKey is KEY_NUM4 and up-left otherwise.
            if (key == 40 || (key == 32 && GameMenuCanvas.lastKey != Canvas.KEY_NUM4)) {
                // lastKey is cleared only on the up-left path.
                GameMenuCanvas.lastKey = 0;
                key = 40;
                keyHeld[1] = true;
                pendingKey = 40;
            } else if (key == 41 || (key == 30 && GameMenuCanvas.lastKey != Canvas.KEY_NUM2
                    && GameMenuCanvas.lastKey != Canvas.KEY_NUM1)) {
                key = 41;
                keyHeld[0] = true;
                pendingKey = 41;
            } else if ((key == 32 && GameMenuCanvas.lastKey == Canvas.KEY_NUM4) || (key == 31
                    && GameMenuCanvas.lastKey != Canvas.KEY_NUM8 && GameMenuCanvas.lastKey != Canvas.KEY_NUM3)) {
                key = 32;
                keyHeld[3] = true;
                pendingKey = 32;
            } else if (key == 33 && GameMenuCanvas.lastKey != Canvas.KEY_STAR) {
                key = 33;
                keyHeld[2] = true;
                pendingKey = 33;
            } else if ((key == 35 || key == 36) && m_gameMode != 3) {
                GameMenuCanvas.resumeEnabled = true;
                GameMenuCanvas.screenState = 51;
                GameMenuCanvas.menuState = 13;
                SoundPlayer.stopCurrent();
                GameMenuCanvas.cursor = 0;
                GameMenuCanvas.helpStartsNewGame = false;
            }
            // Also handles code 43, which enters mode 4 when qbert.cheatCode is 1.
            handleKeyRelease(key);
            qbert.traceExit("GameModel.handleKeyPress");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.handleKeyPress", throwable);
        }
    }

    /**
     * Clears the held flag for a direction code; code 43 with qbert.cheatCode 1 completes the
     * level instead.
     */
    private void handleKeyRelease(int key) {
        try {
            qbert.traceEnter("GameModel.handleKeyRelease");
            if (key == 40)
                keyHeld[1] = false;
            else if (key == 41)
                keyHeld[0] = false;
            else if (key == 32)
                keyHeld[3] = false;
            else if (key == 33)
                keyHeld[2] = false;
            else if (key == 43 && qbert.cheatCode == 1)
                setLevelComplete();
            qbert.traceExit("GameModel.handleKeyRelease");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.handleKeyRelease", throwable);
        }
    }

    /**
     * Clears all four held-direction flags so a hop cannot fire from a key held before a start or
     * load.
     */
    private void releaseAllKeys() {
        try {
            qbert.traceEnter("GameModel.releaseAllKeys");
            for (int i = 1; i >= 0; i--)
                keyHeld[i] = false;

            for (int i = 3; i >= 2; i--)
                keyHeld[i] = false;

            qbert.traceExit("GameModel.releaseAllKeys");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.releaseAllKeys", throwable);
        }
    }

    /**
     * Loads the colour rules, spawn delay and enemy speed for the current level and round from
     * LevelData.roundData, and passes the four colours to the board.
     */
    private void setRoundVariables() {
        try {
            qbert.traceEnter("GameModel.setRoundVariables");
            // Levels above 5 reuse level 5's table; level 8 reads row 5.
            int levelIndex = Math.min(level, 5);
            // Row layout of a round table. Entries 0..8 are per-type spawn flags, checked by
            // spawnEnemies. 9 is the spawn delay. 10 is passed to setSpeed. 11 is the colour
            // mode. 12 and 13 go to setColors. From 14 on comes the colour sequence. A length of
            // 17 gives three colours: start [14], alternate [15], target [16]. A length of 16
            // gives start and target only.
            int roundInfo[] = LevelData.roundData[levelIndex][round];
            startColor = roundInfo[14];
            // Example: a 17-entry row gives colorStepCount 3 and targetColor roundInfo[16]; a
            // 16-entry row gives 2 and roundInfo[15].
            colorStepCount = roundInfo.length - 14;
            targetColor = roundInfo[14 + colorStepCount - 1];
            highlightColor = roundInfo[12];
            shadowColor = roundInfo[13];
            if (colorStepCount > 2)
                alternateColor = roundInfo[15];
            m_board.setColors(startColor, targetColor, highlightColor, shadowColor);
            colorMode = (byte) roundInfo[11];
            spawnDelay = (byte) roundInfo[9];
            enemySpeed = (byte) roundInfo[10];
            // Levels 0 to 4 give 8; level 8, the highest, gives 12, though spawnEnemies stops at
            // the ten slots.
            maxEnemies = Math.max(8, 4 + level);
            qbert.traceExit("GameModel.setRoundVariables");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.setRoundVariables", throwable);
        }
    }

    /**
     * Places the discs for the current level and round from LevelData.discLayout, filling discs
     * from slot 0 in row order and marking each position in discPresent.
     */
    private void makeDiscs() {
        try {
            qbert.traceEnter("GameModel.makeDiscs");
            // Ends equal to the number of discs placed.
            Sprites.discLimit = 0;
            int levelIndex = Math.min(5, level);
            int discIndex = 0;
            for (int i = 0; i < 7; i++)
                discs[i] = null;

            for (int row = 0; row < 7; row++)
                for (int side = 0; side < 2; side++)
                    if (LevelData.discLayout[levelIndex][round][row][side]) {
                        Sprites.discLimit++;
                        discPresent[row][side] = true;
                        int discRow = row;
                        int discCube = side;
                        int centerX = LevelData.viewWidth / 2;
                        int discY = calcDiscY(discRow) + LevelData.discOffsetY;
                        int discX;
                        // Left discs take cube 0 and right ones cube row+1, the cells just past
                        // each end of a row, which checkForDiscs matches on. For row 2, x is
                        // centre minus 44 on the left and centre plus 27 on the right.
                        if (side == 0) {
                            discX = centerX - (12 * discRow + 20);
                        } else {
                            discX = centerX + (12 * discRow + 3);
                            discCube = discRow + 1;
                        }
                        CharacterSprite disc;
                        (disc = new CharacterSprite(discX, discY, 0, 9, discRow, discCube, 0,
                                0)).setImgCycle(4);
                        disc.setIndex(discIndex);
                        discs[discIndex] = disc;
                        discIndex++;
                    } else {
                        discPresent[row][side] = false;
                    }

            discCount = discIndex;
            qbert.traceExit("GameModel.makeDiscs");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.makeDiscs", throwable);
        }
    }

    /**
     * Integer arithmetic makes this 29 + (row - 1) * 18: row 0 gives 11 and row 2 gives 47.
     * makeDiscs adds LevelData.discOffsetY.
     */
    private static int calcDiscY(int row) {
        try {
            qbert.traceEnter("GameModel.calcDiscY");
            int y = 25 + (row - 1) * 24 / 4 * 3 + 4;
            qbert.traceExit("GameModel.calcDiscY");
            return y;
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.calcDiscY", throwable);
            throw throwable;
        }
    }

    /**
     * Makes each frame last at least 100 ms by sleeping 10 ms at a time until 100 ms have passed
     * since the last frame, so run advances about ten frames a second at most. The first call
     * returns at once because lastFrameTime starts at 0. An interrupted sleep leaves without
     * updating lastFrameTime.
     */
    private void controlGameSpeed() {
        try {
            qbert.traceEnter("GameModel.controlGameSpeed");
            try {
                for (; System.currentTimeMillis() - lastFrameTime < 100L; Thread
                        .sleep(10L)) ;
                lastFrameTime = System.currentTimeMillis();
            } catch (Exception exception) {
            }
            qbert.traceExit("GameModel.controlGameSpeed");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.controlGameSpeed", throwable);
        }
    }

    /**
     * Advances one frame according to m_gameMode. 0 is play. 1 follows a fall (lives already
     * reduced, 2 s wait). 2 puts the player back and resumes. 3 is game over, which drawSelf shows. 4 advances the
     * round and rebuilds the stage. 7 is the intro. 8 follows an enemy hit (2 s wait). 9 is a
     * short pause after the intro. 10 flashes the board. 11 shows the bonus. Mode 100, set by
     * drawSelf, has no case here, so nothing updates.
     */
    public final void run() {
        try {
            qbert.traceEnter("GameModel.run");
            try {
                // Modes with no case here, such as 3 and 100, still reach the renderer hook and
                // frame pacing.
                switch (m_gameMode) {
                    case 0:
                        // Runs every play frame, including during a disc ride.
                        spawnEnemies();
                        // While a ride runs, landingAllowed stays false, so the player's landing
                        // after the ride skips colouring once.
                        if (discLanded) {
                            landingAllowed = false;
                            moveQbertOnDisc();
                            updateSprites(discs, 7);
                            spawnTimer = 0;
                        } else if (pauseTicks > 0) {
                            pauseTicks--;
                            if (pendingKey != 0)
                                resetColTimer(player);
                        } else if (player.getCharFutureMoves()[0] == 0) {
                            if (pendingKey != 0) {
                                if (pendingKey == 40)
                                    moveQbert(1);
                                else if (pendingKey == 41)
                                    moveQbert(0);
                                else if (pendingKey == 32)
                                    moveQbert(3);
                                else if (pendingKey == 33)
                                    moveQbert(2);
                                else if (pendingKey == 53)
                                    doLevelCompletion();
                                pendingKey = 0;
                            } else {
                                // Each held flag, in index order, calls moveQbert.
                                for (int i = 0; i < 4; i++)
                                    if (keyHeld[i])
                                        moveQbert(i);

                            }
                        }
                        // The player moves before enemies and collisions, so a hop started above
                        // already makes its first step this frame.
                        updateSprite(player);
                        // Once the player's row timer is done, his collision cell catches up with
                        // his current cell.
                        if (player.rowTimerDone()) {
                            player.charColRow = player.getCharRow();
                            player.charColCube = player.getCharCube();
                        }
                        player.decrementRowTimer();
                        updateSprites(enemies, 10);
                        // Collisions are checked after this frame's moves but before doEnemiesTurn
                        // queues the enemies' next hops.
                        doCollisionChecking();
                        doEnemiesTurn();
                        break;

                    // Mode 1, after a player fall: once the 2 s wait ends, checkLives picks mode 2
                    // or 3.
                    case 1:
                        if (timer.isOver())
                            checkLives(player);
                        break;

                    case 2:
                        continueLevel();
                        setMode(0);
                        break;

                    case 4:
                        doLevelCompletion();
                        break;

                    case 7:
                        handleIntro();
                        break;

                    // Mode 8, after an enemy hit: the same wait, with the life already taken by
                    // doCollisionChecking.
                    case 8:
                        if (timer.isOver())
                            checkLives(player);
                        break;

                    case 9:
                        if (timer.isOver())
                            setMode(0);
                        break;

                    // Mode 10 flashes for 2.5 s; then mode 11 adds the bonus, and after 1.5 s mode
                    // 4 advances the round.
                    case 10:
                        landingAllowed = true;
                        if (timer.isOver())
                            setMode(11);
                        break;

                    case 11:
                        if (timer.isOver()) {
                            landingAllowed = true;
                            setLevelComplete();
                        }
                        break;
                }
                updateSceneRenderer();
                controlGameSpeed();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            qbert.traceExit("GameModel.run");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.run", throwable);
        }
    }

    /**
     * Mode 4 advances round or level at once; run's next frame rebuilds the stage.
     */
    private void setLevelComplete() {
        try {
            qbert.traceEnter("GameModel.setLevelComplete");
            setMode(4);
            qbert.traceExit("GameModel.setLevelComplete");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.setLevelComplete", throwable);
        }
    }

    /**
     * Plays the intro script one hop at a time. With nothing queued, it waits introWait frames and
     * then queues the next scripted hop. Otherwise it applies one queued position and recolours
     * the cell on the landing frame. After the last hop it enters mode 9.
     */
    private void handleIntro() {
        try {
            qbert.traceEnter("GameModel.handleIntro");
            int moves[];
            if ((moves = introSprite.getCharFutureMoves())[0] == 0) {
                // Post-decrement: starting from 3, the test fails at 3, 2 and 1 and passes on the
                // fourth empty-queue frame, leaving introWait at -1.
                if (introWait-- < 1)
                    if (introIndex >= introLength) {
                        setMode(9);
                    } else {
                        // Reloads the three-frame wait for after this hop.
                        introWait = 3;
                        introSprite.charDir = introScript[introIndex];
                        // 0 and 3 move gridCol down and up, 1 and 2 move gridRow down and up.
                        switch (introScript[introIndex]) {
                            case 0:
                                moveCharUR(introSprite);
                                gridCol--;
                                break;

                            case 1:
                                moveCharUL(introSprite);
                                gridRow--;
                                break;

                            case 2:
                                moveCharDR(introSprite);
                                gridRow++;
                                break;

                            case 3:
                                moveCharDL(introSprite);
                                gridCol++;
                                break;
                        }
                        introIndex++;
                    }
            } else {
                // The queue is shifted here rather than through updateSprite, so no ground checks
                // or scoring run for the intro sprite.
                introSprite.setCharX(moves[0]);
                introSprite.setCharY(moves[1]);
                moves[0] = moves[2];
                moves[1] = moves[3];
                moves[2] = moves[4];
                moves[3] = moves[5];
                moves[4] = 0;
                moves[5] = 0;
                // The queue is now empty, so this step was the landing.
                if (moves[0] == 0) {
                    doSoundAction(1);
                    int current = introGridColors[gridRow][gridCol];
                    int next = 0;
                    // Same steps as a player landing in checkCubeColor: three colours go start,
                    // alternate, target, and two go start, target. A cell already at target
                    // follows colorMode, and 0 leaves it at target.
                    if (current != targetColor)
                        if (colorStepCount != 3)
                            next = targetColor;
                        else if (current != alternateColor)
                            next = alternateColor;
                        else
                            next = targetColor;
                    else
                        switch (colorMode) {
                            case 1:
                                next = colorStepCount != 3 ? startColor
                                        : alternateColor;
                                break;

                            case 2:
                                next = startColor;
                                break;

                            default:
                                next = targetColor;
                                break;
                        }
                    introGridColors[gridRow][gridCol] = next;
                }
            }
            qbert.traceExit("GameModel.handleIntro");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.handleIntro", throwable);
        }
    }

    private static void doSoundAction(int sound) {
        try {
            qbert.traceEnter("GameModel.doSoundAction");
            SoundPlayer.playIndex(sound);
            qbert.traceExit("GameModel.doSoundAction");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.doSoundAction", throwable);
        }
    }

    /**
     * Builds the next stage after setMode(4) has advanced round or level. The board shows the new
     * values, and clearStage(false) keeps score and lives.
     */
    private void doLevelCompletion() {
        try {
            qbert.traceEnter("GameModel.doLevelCompletion");
            SoundPlayer.stopCurrent();
            m_board.updateLvl(level);
            m_board.updateRound(round);
            clearStage(false);
            qbert.traceExit("GameModel.doLevelCompletion");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.doLevelCompletion", throwable);
        }
    }

    /**
     * Takes the next ride step only when the rider's queue is empty, so the drop queued by
     * moveCharOnDisc plays out first.
     */
    private void moveQbertOnDisc() {
        try {
            qbert.traceEnter("GameModel.moveQbertOnDisc");
            if (player.getCharFutureMoves()[0] == 0)
                moveCharOnDisc(player);
            qbert.traceExit("GameModel.moveQbertOnDisc");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.moveQbertOnDisc", throwable);
        }
    }

    /**
     * Once spawnTimer exceeds spawnDelay and a slot is allowed, each play frame may add one enemy.
     * It rolls whether to spawn, picks a side and an allowed type, sets the start position and
     * initial drop, and stores the sprite in the next free slot.
     */
    private void spawnEnemies() {
        try {
            qbert.traceEnter("GameModel.spawnEnemies");
            // No spawns, and no spawnTimer progress, while time is stopped.
            if (timeStop > 0) {
                qbert.traceExit("GameModel.spawnEnemies");
                return;
            }
            spawnTimer++;
            // There are ten slots, so no more than ten enemies come whatever maxEnemies allows.
            if (spawnTimer > spawnDelay && enemyCount < Math.min(maxEnemies, enemies.length)) {
                // The roll is 0..9 and 0..5 skip, so 4 in 10 eligible frames spawn. A skip leaves
                // spawnTimer as it is, so the next frame tries again.
                int roll = (m_random.nextInt() >>> 1) % 10;
                if (roll <= 5) {
                    qbert.traceExit("GameModel.spawnEnemies");
                    return;
                }
                int levelIndex = Math.min(level, 5);
                int row = 2;
                int cube = 1;
                int x = LevelData.spawnLeftX;
                int y = (LevelData.spawnY - 8) - 8;
                // Half the time the enemy starts at the right spawn point on cube 2 instead of
                // cube 1 of row 2.
                if ((m_random.nextInt() >>> 1) % 2 == 1) {
                    x = LevelData.spawnRightX;
                    cube = 2;
                }
                int type;
                // Draws types until one whose entry among 0..8 in the round's row is non-zero, so
                // each round row reached here needs at least one such entry set.
                for (type = LevelData.pickEnemyType(m_random.nextInt() >>> 1); LevelData.roundData[levelIndex][round][type] == 0; type = LevelData
                        .pickEnemyType(m_random.nextInt() >>> 1))
                    ;
                // Types 6 and 7 are kept level: drawing the one with more live members switches to
                // the other, e.g. drawing 6 with two 6s and no 7s spawns a 7.
                switch (type) {
                    case 6:
                        if (enemyCounts[7] < enemyCounts[6])
                            type = 7;
                        break;

                    case 7:
                        if (enemyCounts[6] < enemyCounts[7])
                            type = 6;
                        break;
                }
                // Reset before the type 8 check, so a refused type 8 still waits a full delay.
                spawnTimer = 0;
                int dir = 2;
                switch (type) {
                    case 8:
                        // Types 2 and 8 are spawned only while neither is alive; checkCoilyMoves
                        // turns an 8 into a 2 at row 7.
                        if (enemyCounts[2] > 0 || enemyCounts[8] > 0) {
                            qbert.traceExit("GameModel.spawnEnemies");
                            return;
                        }
                        break;

                    case 6:
                        x = LevelData.uggSpawnX;
                        y = LevelData.sideSpawnY;
                        row = 7;
                        cube = 0;
                        dir = 2;
                        break;

                    case 7:
                        x = LevelData.wrongwaySpawnX;
                        y = LevelData.sideSpawnY;
                        row = 7;
                        cube = 7;
                        dir = 1;
                        break;
                }
                // The last two arguments are score 0 and 1 life, in the order used for the player.
                CharacterSprite enemy;
                (enemy = new CharacterSprite(x, y, dir, type, row, cube, 0,
                        1)).setSpeed(enemySpeed);
                // Types 6 and 7 queue their start point three times and so stand still for three
                // frames; the others drop 4, 8 and 16 px below y.
                int moves[] = enemy.getCharFutureMoves();
                switch (type) {
                    case 7:
                        moves[0] = x;
                        moves[1] = y;
                        moves[2] = x;
                        moves[3] = y;
                        moves[4] = x;
                        moves[5] = y;
                        break;

                    case 6:
                        moves[0] = x;
                        moves[1] = y;
                        moves[2] = x;
                        moves[3] = y;
                        moves[4] = x;
                        moves[5] = y;
                        break;

                    default:
                        moves[0] = x;
                        moves[1] = y + 4;
                        moves[2] = x;
                        moves[3] = y + 8;
                        moves[4] = x;
                        moves[5] = y + 16;
                        break;
                }
                enemy.advanceDelay();
                // Finds a free slot from nextEnemySlot, wrapping from 9 to 0. It ends because
                // enemyCount is below the cap, as long as enemyCount matches the occupied slots.
                while (enemies[nextEnemySlot] != null) {
                    nextEnemySlot++;
                    if (nextEnemySlot >= 10)
                        nextEnemySlot = 0;
                }

                enemies[nextEnemySlot] = enemy;
                enemy.setIndex(nextEnemySlot);
                // The next search starts past this slot.
                nextEnemySlot++;
                if (nextEnemySlot >= 10)
                    nextEnemySlot = 0;
                // Both counts rise here; removal resets the type count to 0 instead of lowering
                // it.
                enemyCount++;
                enemyCounts[type]++;
            }
            qbert.traceExit("GameModel.spawnEnemies");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.spawnEnemies", throwable);
        }
    }

    /**
     * Brings the player back after a fall or hit. He returns to the cube he hopped from and all
     * enemies are cleared; after a fall he restarts on the top cube instead.
     */
    private void continueLevel() {
        try {
            qbert.traceEnter("GameModel.continueLevel");
            try {
                qbert.traceEnter("GameModel.continueLevel");
                playing = true;
                m_justFell = false;
                resumeLevel(player);
                // m_inPlay is false only after a player fall; setCharTop then replaces the
                // restored cell with the top cube.
                if (!m_inPlay) {
                    CharacterSprite sprite = player;
                    SoundPlayer.stopCurrent();
                    setCharTop(sprite);
                }
                m_inPlay = true;
                qbert.traceExit("GameModel.continueLevel");
            } catch (Throwable inner) {
                qbert.traceError("GameModel.continueLevel", inner);
                qbert.traceExit("GameModel.continueLevel");
                return;
            }
            qbert.traceExit("GameModel.continueLevel");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.continueLevel", throwable);
        }
    }

    /**
     * Returns the sprite to the position and cell that storeOldValues recorded at its last hop
     * start. It empties the move queue, shows the sprite on the board facing direction 2, and
     * removes every enemy.
     */
    private void resumeLevel(CharacterSprite sprite) {
        int oldX = sprite.getOldX();
        int oldY = sprite.getOldY();
        int oldRow = sprite.getOldRow();
        int oldCube = sprite.getOldCube();
        sprite.charDir = 2;
        sprite.setCharX(oldX);
        sprite.setCharY(oldY);
        sprite.charRow = oldRow;
        sprite.charCube = oldCube;
        sprite.resetFutureMoves();
        sprite.showChar = true;
        sprite.setOnBoard(true);
        clearEnemies();
        System.out.println(new StringBuffer()
                .append("continueLevel m_pQBert.charX() ")
                .append(player.getCharX()).append(" m_pQBert.charX() ")
                .append(player.getCharY()).toString());
    }

    /**
     * Empties all ten slots and resets the live count and slot search; enemyCounts index 0 is left
     * as it is.
     */
    private void clearEnemies() {
        try {
            qbert.traceEnter("GameModel.clearEnemies");
            for (int i = 0; i < 10; i++)
                enemies[i] = null;

            for (int i = 1; i < 9; i++)
                enemyCounts[i] = 0;

            nextEnemySlot = 0;
            enemyCount = 0;
            qbert.traceExit("GameModel.clearEnemies");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.clearEnemies", throwable);
        }
    }

    /**
     * storeOldValues makes the top cube the cell that a later resumeLevel returns to.
     */
    private static void setCharTop(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.setCharTop");
            int topX = LevelData.topCubeX;
            int topY = LevelData.topCubeY;
            sprite.setCharX(topX);
            sprite.setCharY(topY);
            sprite.charDir = 2;
            sprite.charRow = 1;
            sprite.charCube = 1;
            sprite.storeOldValues();
            sprite.resetFutureMoves();
            qbert.traceExit("GameModel.setCharTop");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.setCharTop", throwable);
        }
    }

    /**
     * Lives start at 2 and drop by one per loss, so without extra lives mode 2 follows the first
     * two losses and mode 3, game over, the third, when lives reach -1.
     */
    private void checkLives(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.checkLives");
            if (sprite.getCharLives() >= 0) {
                setMode(2);
            } else {
                setMode(3);
            }
            qbert.traceExit("GameModel.checkLives");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.checkLives", throwable);
        }
    }

    /**
     * Each case prepares the state its mode expects and starts the timer for the timed modes: 11
     * for 1.5 s, 10 for 2.5 s, 8, 3 and 1 for 2 s, and 9 for 0.5 s.
     */
    private void setMode(int mode) {
        try {
            qbert.traceEnter("GameModel.setMode");
            m_gameMode = mode;
            switch (m_gameMode) {
                case 11:
                    timer.startTimer(1500L);
                    // Uses the round and level just finished, since mode 4 advances them later.
                    // Example: level 1, round 2 with 2 discs left gives 1000 + 6 * 250 + 100 =
                    // 2600; level 4 round 0 already reaches the 5000 cap.
                    levelBonus = Math.min(5000, 1000 + (round + level * 4)
                            * 250 + discCount * 50);
                    System.out.println(new StringBuffer()
                            .append("m_waveBonus ").append(discCount)
                            .toString());
                    incPoints(levelBonus);
                    break;

                // Board full: any freeze ends and drawSelf's flash runs.
                case 10:
                    m_boardComplete = true;
                    timeStop = 0;
                    timer.startTimer(2500L);
                    break;

                // The intro sprite starts 5 px left of the view centre at the top cube's height;
                // levels above 3 reuse script 3.
                case 7: {
                    int introX = LevelData.viewWidth / 2 - 5;
                    int introY = LevelData.topCubeY;
                    introSprite = new CharacterSprite(introX, introY, 3, 0, 1, 1, 0, 1);
                    introSprite.setImgCycle(3);
                    introIndex = 0;
                    int scriptIndex = Math.min(3, level);
                    introScript = LevelData.introScripts[scriptIndex];
                    introLength = introScript.length;
                    introWait = 3;
                    for (int i = 0; i < 2; i++)
                        for (int j = 0; j < 2; j++)
                            introGridColors[i][j] = startColor;

                    gridRow = 0;
                    gridCol = 0;
                    break;
                }

                // Enemy hit: the freeze is cleared and input stops for the 2 s wait.
                case 8:
                    timeStop = 0;
                    playing = false;
                    timer.startTimer(2000L);
                    break;

                // Four rounds per level: level 2 round 3 becomes level 3 round 0. Level stops at
                // 8, and maxEnemies is recomputed for the new level.
                case 4:
                    round++;
                    if (round >= 4) {
                        round = 0;
                        level++;
                        if (level > 8)
                            level = 8;
                        maxEnemies = Math.max(8, 4 + level);
                    }
                    break;

                case 3:
                    timer.startTimer(2000L);
                    playing = false;
                    break;

                // Player fall: moveCharOffScreen takes a life and hides the player.
                case 1:
                    playing = false;
                    moveCharOffScreen(player);
                    timer.startTimer(2000L);
                    break;

                case 9:
                    timer.startTimer(500L);
                    break;

                // Entering play: input is accepted again, and any latched key and disc flash are
                // dropped.
                case 0:
                    introTimer = 10;
                    playing = true;
                    pendingKey = 0;
                    flashTimer = 0;
                    break;
            }
            qbert.traceExit("GameModel.setMode");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.setMode", throwable);
        }
    }

    /**
     * During a time stop it only counts the stop down by one frame. Otherwise each enemy whose
     * advanceDelay returns false picks its next hop by type: 2 and 8 through checkCoilyMoves, 6
     * and 7 through their own movers, and 1, 3, 4 and 5 through checkNormalMoves.
     */
    private void doEnemiesTurn() {
        try {
            qbert.traceEnter("GameModel.doEnemiesTurn");
            if (timeStop <= 0) {
                for (int i = 0; i < 10; i++)
                    if (enemies[i] != null) {
                        CharacterSprite enemy = enemies[i];
                        // The collision cell is set to the current cell before the row timer
                        // ticks, every frame, even when the enemy does not move.
                        enemy.charColRow = enemy.getCharRow();
                        enemy.charColCube = enemy.getCharCube();
                        enemy.decrementRowTimer();
                        // Enemies that left the board are not moved; updateSprite removes them
                        // when their fall ends.
                        if (!enemy.advanceDelay() && enemy.onBoard)
                            switch (enemy.getCharType()) {
                                case 2:
                                case 8:
                                    checkCoilyMoves(enemy);
                                    break;

                                case 6:
                                    checkUggMoves(enemy);
                                    break;

                                case 7:
                                    checkWrongwayMoves(enemy);
                                    break;

                                case 4:
                                case 5:
                                case 1:
                                case 3:
                                    checkNormalMoves(enemy);
                                    break;
                            }
                    }

            } else {
                timeStop--;
            }
            qbert.traceExit("GameModel.doEnemiesTurn");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.doEnemiesTurn", throwable);
        }
    }

    /**
     * Type 8 descends at random until row 7, then becomes type 2 and from then on hops toward the
     * player.
     */
    private void checkCoilyMoves(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.checkCoilyMoves");
            if (sprite.getCharType() == 8) {
                if (sprite.getCharRow() < 7) {
                    checkNormalMoves(sprite);
                } else {
                    // The counts move with the type, so spawnEnemies still sees one such enemy
                    // alive.
                    enemyCounts[8] = 0;
                    sprite.charType = 2;
                    enemyCounts[2] = 1;
                }
            } else {
                // Uses 1-based cells: up-left is row-1 cube-1, up-right row-1 with the same cube,
                // down-left row+1 with the same cube, down-right row+1 cube+1.
                int row = sprite.getCharRow();
                int cube = sprite.getCharCube();
                int playerRow = player.getCharRow();
                int playerCube = player.getCharCube();
                // On the same cell as a player who has just moved there: hop up-left when his cube
                // is 1 or less, otherwise up-right.
                if (row == playerRow && cube == playerCube
                        && (row != player.getOldRow() || cube != player.getOldCube())) {
                    if (playerCube <= 1) {
                        moveCharUL(sprite);
                        sprite.charDir = 1;
                    } else {
                        moveCharUR(sprite);
                        sprite.charDir = 0;
                    }
                } else if (row >= playerRow) {
                    // At or below the player's row. Example: at row 5 cube 3 with the player at
                    // row 2 cube 1, 3 > 1 gives up-left to row 4 cube 2.
                    if (cube > playerCube) {
                        moveCharUL(sprite);
                        sprite.charDir = 1;
                    } else {
                        moveCharUR(sprite);
                        sprite.charDir = 0;
                    }
                } else if (cube >= playerCube) {
                    // Above the player: down-left, keeping the cube, when at or right of his cube;
                    // otherwise down-right.
                    moveCharDL(sprite);
                    sprite.charDir = 3;
                } else {
                    moveCharDR(sprite);
                    sprite.charDir = 2;
                }
            }
            qbert.traceExit("GameModel.checkCoilyMoves");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.checkCoilyMoves", throwable);
        }
    }

    /**
     * Type 6 works along the board from the left spawn. Half the time it hops up-right to row-1;
     * otherwise it steps to cube+1 in the same row, 25 px right. doGroundChecking drops it once
     * cube reaches row.
     */
    private void checkUggMoves(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.checkUggMoves");
            if ((m_random.nextInt() >>> 1) % 2 == 1) {
                moveCharUR(sprite);
                sprite.charDir = 0;
            } else {
                // The sideways step repeats its first point, so the middle frame holds still.
                int moves[] = sprite.getCharFutureMoves();
                sprite.charCube = sprite.getCharCube() + 1;
                moves[0] = sprite.getCharX() + 10;
                moves[1] = sprite.getCharY() + 4;
                moves[2] = sprite.getCharX() + 10;
                moves[3] = sprite.getCharY() + 4;
                moves[4] = sprite.getCharX() + 25;
                moves[5] = sprite.getCharY();
                sprite.charDir = 2;
            }
            qbert.traceExit("GameModel.checkUggMoves");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.checkUggMoves", throwable);
        }
    }

    /**
     * Mirror of checkUggMoves for type 7 from the right spawn: up-left, or a 25 px step left to
     * cube-1. It leaves the board once cube reaches 0.
     */
    private void checkWrongwayMoves(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.checkWrongwayMoves");
            if ((m_random.nextInt() >>> 1) % 2 == 1) {
                moveCharUL(sprite);
                sprite.charDir = 1;
            } else {
                // Steps 4, 12 and 25 px left, dipping 7 px and then 5 px before returning to the
                // starting y.
                int moves[] = sprite.getCharFutureMoves();
                sprite.charCube = sprite.getCharCube() - 1;
                moves[0] = sprite.getCharX() - 4;
                moves[1] = sprite.getCharY() + 7;
                moves[2] = sprite.getCharX() - 12;
                moves[3] = sprite.getCharY() + 5;
                moves[4] = sprite.getCharX() - 25;
                moves[5] = sprite.getCharY();
                sprite.charDir = 3;
            }
            qbert.traceExit("GameModel.checkWrongwayMoves");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.checkWrongwayMoves", throwable);
        }
    }

    /**
     * Random descent: down-right or down-left with equal chance.
     */
    private void checkNormalMoves(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.checkNormalMoves");
            if ((m_random.nextInt() >>> 1) % 2 == 1) {
                moveCharDR(sprite);
                sprite.charDir = 2;
            } else {
                moveCharDL(sprite);
                sprite.charDir = 3;
            }
            qbert.traceExit("GameModel.checkNormalMoves");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.checkNormalMoves", throwable);
        }
    }

    /**
     * Applies one queue step to each sprite in the first count slots; during a time stop only the
     * disc array, passed with count 7, still moves.
     */
    private void updateSprites(CharacterSprite sprites[], int count) {
        try {
            qbert.traceEnter("GameModel.updateSprites");
            try {
                qbert.traceEnter("GameModel.updateSprites");
                if (timeStop <= 0 || count == 7)
                    for (int i = 0; i < count; i++)
                        if (sprites[i] != null)
                            updateSprite(sprites[i]);

                qbert.traceExit("GameModel.updateSprites");
            } catch (Throwable inner) {
                qbert.traceError("GameModel.updateSprites", inner);
                qbert.traceExit("GameModel.updateSprites");
                return;
            }
            qbert.traceExit("GameModel.updateSprites");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.updateSprites", throwable);
        }
    }

    /**
     * Applies the next queued position and shifts the queue; a pair counts as empty when either
     * coordinate is 0, so no target with a 0 coordinate can be queued. The frame that applies the
     * last position is the landing. With an empty queue, a fallen player switches to mode 1 and a
     * fallen enemy is removed.
     */
    private void updateSprite(CharacterSprite sprite) {
        int moves[] = sprite.getCharFutureMoves();
        boolean died = false;
        if (moves[0] != 0 && moves[1] != 0) {
            sprite.getCharX();
            sprite.getCharY();
            int nextX = moves[0];
            int nextY = moves[1];
            sprite.setCharX(nextX);
            sprite.setCharY(nextY);
            moves[0] = 0;
            moves[1] = 0;
            // Example: a hop queued as A, B, C applies A, then B, then C on three frames; the C
            // frame finds the second pair empty and runs the landing code below.
            if (moves[2] != 0 && moves[3] != 0) {
                int secondX = moves[2];
                int secondY = moves[3];
                moves[0] = secondX;
                moves[1] = secondY;
                moves[2] = 0;
                moves[3] = 0;
                if (moves[4] != 0 && moves[5] != 0) {
                    int thirdX = moves[4];
                    int thirdY = moves[5];
                    moves[2] = thirdX;
                    moves[3] = thirdY;
                    moves[4] = 0;
                    moves[5] = 0;
                }
            } else {
                int type = sprite.getCharType();
                // A player landing blocks new hops for three frames and plays the landing sound.
                if (playing && type == 0) {
                    pauseTicks = 3;
                    // False means moveCharOnDisc already coloured this cube; skip it once and
                    // re-arm.
                    if (landingAllowed)
                        checkCubeColor(sprite);
                    else
                        landingAllowed = true;
                    sprite.resetRowTimer(0);
                    doSoundAction(1);
                }
                // Discs (type 9) get no ground check, and no sprite does while a player fall is
                // playing.
                if (type != 9 && !m_justFell)
                    doGroundChecking(sprite);
                // Enemy landings: type 2 plays a sound, and types 4 and 5 reset the cube to
                // startColor.
                if (type != 0)
                    checkCubeColor(sprite);
            }
        } else {
            // Queue empty. The player is kept even while off the board on a disc; an off-board
            // enemy has finished its fall and is removed.
            if (sprite.onBoard || sprite.getCharType() == 0) {
                if (m_justFell && sprite.getCharType() == 0)
                    died = true;
                sprite.getCharDir();
                sprite.getCharRow();
                sprite.getCharCube();
            } else {
                enemies[sprite.index] = null;
                // The type's count is set to 0, not decremented. For types 2 and 8 this is what
                // lets spawnEnemies spawn the next one.
                enemyCounts[sprite.getCharType()] = 0;
                enemyCount--;
            }
            // Fires once, because mode 1 clears playing.
            if (died && playing)
                setMode(1);
        }
    }

    /**
     * Takes one life from the player, whichever sprite is passed, and hides the passed sprite;
     * setMode(1) passes the player.
     */
    private void moveCharOffScreen(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.moveCharOffScreen");
            int lives = player.getCharLives() - 1;
            player.charLives = lives;
            m_board.updateLivesLeft(lives);
            sprite.showChar = false;
            qbert.traceExit("GameModel.moveCharOffScreen");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.moveCharOffScreen", throwable);
        }
    }

    /**
     * Adds points, granting one extra life when the total crosses 8000 or each further 14000 after
     * it (22000, 36000 and so on).
     */
    private void incPoints(int points) {
        try {
            qbert.traceEnter("GameModel.incPoints");
            int oldScore = player.getCharScore();
            int newScore = oldScore + points;
            boolean extraLife = false;
            int firstBonus = 8000;
            int bonusInterval = 14000;
            // Past 8000 a crossing shows as the remainder dropping: 21990 + 25 takes (score -
            // 8000) % 14000 from 13990 to 15, so 22000 was passed.
            if (oldScore < firstBonus) {
                if (newScore >= firstBonus)
                    extraLife = true;
            } else if ((oldScore - firstBonus) % bonusInterval > (newScore - firstBonus) % bonusInterval)
                extraLife = true;
            // At most one life per call; the largest award here, 5000, cannot cross two lines.
            if (extraLife) {
                int lives = player.getCharLives() + 1;
                player.charLives = lives;
                m_board.updateLivesLeft(lives);
            }
            player.charScore = newScore;
            m_board.updateScore(newScore);
            qbert.traceExit("GameModel.incPoints");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.incPoints", throwable);
        }
    }

    /**
     * Applies a landing's effect to the cube under the sprite, ignoring cells outside rows 1..7 or
     * cubes 1..row.
     */
    private void checkCubeColor(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.checkCubeColor");
            int row = sprite.getCharRow();
            int cube = sprite.getCharCube();
            int type = sprite.getCharType();
            if (row <= 7 && row > 0 && cube <= row && cube > 0) {
                int newColor = 0;
                int color = cubeColors[row - 1][cube - 1];
                switch (type) {
                    case 0:
                        // The landing cell becomes the player's previous cell.
                        prevRow = player.getCharRow();
                        prevCube = player.getCharCube();
                        int points = 25;
                        // Below target: 25 points for reaching it, 15 for the alternate step of a
                        // three-colour round; start to alternate to target scores 15, then 25.
                        if (color != targetColor) {
                            if (colorStepCount == 3 && color != alternateColor) {
                                points = 15;
                                newColor = alternateColor;
                            } else {
                                newColor = targetColor;
                            }
                            incPoints(points);
                            cubeColors[row - 1][cube - 1] = newColor;
                            m_board.updateBoard(row - 1, cube - 1, newColor);
                        } else {
                            // Already at target: colorMode 1 steps back one colour, 2 resets to
                            // startColor, and 0 keeps it and skips the write.
                            switch (colorMode) {
                                case 1:
                                    newColor = colorStepCount == 3 ? alternateColor
                                            : startColor;
                                    break;

                                case 2:
                                    newColor = startColor;
                                    break;
                            }
                            if (colorMode != 0) {
                                cubeColors[row - 1][cube - 1] = newColor;
                                m_board.updateBoard(row - 1, cube - 1, newColor);
                            }
                        }
                        // Checked after every player landing, even one that changed nothing.
                        checkForEndCondition();
                        break;

                    case 2:
                        doSoundAction(2);
                        break;

                    // These types undo progress by resetting the cube to startColor.
                    case 4:
                    case 5:
                        if (color != startColor) {
                            cubeColors[row - 1][cube - 1] = startColor;
                            m_board.updateBoard(row - 1, cube - 1, startColor);
                        }
                        break;
                }
            }
            qbert.traceExit("GameModel.checkCubeColor");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.checkCubeColor", throwable);
        }
    }

    /**
     * Counts targetColor over all 49 entries. 28 is 1+2+...+7, the cubes on the board, while the
     * other entries keep startColor from clearStage. On success it starts the finish sequence and
     * returns true.
     */
    private boolean checkForEndCondition() {
        try {
            qbert.traceEnter("GameModel.checkForEndCondition");
            int finished = 0;
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 7; j++)
                    if (cubeColors[i][j] == targetColor)
                        finished++;

            }
            if (finished >= 28) {
                finishLevel();
                qbert.traceExit("GameModel.checkForEndCondition");
                return true;
            }
            qbert.traceExit("GameModel.checkForEndCondition");
            return false;
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.checkForEndCondition", throwable);
            throw throwable;
        }
    }

    /**
     * Enters mode 10 and plays the completion sound.
     */
    private void finishLevel() {
        try {
            qbert.traceEnter("GameModel.finishLevel");
            setMode(10);
            doSoundAction(4);
            qbert.traceExit("GameModel.finishLevel");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.finishLevel", throwable);
        }
    }

    /**
     * Holds only the trace calls; run calls it every frame before pacing.
     */
    private static void updateSceneRenderer() {
        try {
            qbert.traceEnter("GameModel.updateSceneRenderer");
            qbert.traceExit("GameModel.updateSceneRenderer");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.updateSceneRenderer", throwable);
        }
    }

    /**
     * Draws the board, freeze indicator, discs and enemies under the saving window, without the
     * player.
     */
    public final void drawSavingScreen(Graphics graphics) {
        try {
            qbert.traceEnter("GameModel.drawSavingScreen");
            m_board.paint(graphics);
            if (timeStop > 0)
                drawTimeStop(graphics);
            drawDiscs(graphics);
            drawEnemies(graphics);
            Sprites.drawSavingWindow(graphics, GameMenuCanvas.savingLabels[0]);
            qbert.traceExit("GameModel.drawSavingScreen");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.drawSavingScreen", throwable);
        }
    }

    /**
     * Same scene as drawSavingScreen, with the second saving label.
     */
    public final void drawLoadingScreen(Graphics graphics) {
        try {
            qbert.traceEnter("GameModel.drawLoadingScreen");
            m_board.paint(graphics);
            if (timeStop > 0)
                drawTimeStop(graphics);
            drawDiscs(graphics);
            drawEnemies(graphics);
            Sprites.drawSavingWindow(graphics, GameMenuCanvas.savingLabels[1]);
            qbert.traceExit("GameModel.drawLoadingScreen");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.drawLoadingScreen", throwable);
        }
    }

    /**
     * Paints one frame for the current mode. Every mode but the intro first gets the black clear,
     * board, freeze indicator, discs and enemies. The mode's own layer follows, and the pause
     * screen comes last when paused. In mode 3 it also ends the game once the timer runs out.
     */
    public final void drawSelf(Graphics graphics) {
        try {
            qbert.traceEnter("GameModel.drawSelf");
            graphics.setColor(0);
            graphics.fillRect(0, 0, LevelData.screenWidth, LevelData.screenHeight);
            if (m_gameMode != 7) {
                switch (m_gameMode) {
                    // Mode 10 toggles the board colour every frame to flash it, holding still
                    // while paused.
                    case 10:
                        if (!paused)
                            m_board.toggleBoardColor();
                        break;

                    // Mode 11 toggles only while the flipped colour differs from targetColor, so
                    // the board settles on it.
                    case 11:
                        if (m_board.getFlippedColor() != targetColor)
                            m_board.toggleBoardColor();
                        break;
                }
                // For two frames after a disc landing, the whole board is rebuilt in a fixed
                // colour instead of painted normally.
                if (discLanded && m_gameMode == 0 && flashTimer > 0) {
                    flashTimer--;
                    m_board.rebuildAll(graphics, 34816);
                } else {
                    m_board.paint(graphics);
                }
                if (timeStop > 0)
                    drawTimeStop(graphics);
                drawDiscs(graphics);
                drawEnemies(graphics);
            }
            switch (m_gameMode) {
                case 3:
                    if (!timer.isOver()) {
                        Sprites.drawGameOver(graphics);
                        introTimer++;
                    } else {
                        // Mode 100 has no case in run or here, so this hand-off to the menu runs
                        // once.
                        m_gameMode = 100;
                        SoundPlayer.stopCurrent();
                        GameMenuCanvas.score = m_board.getPlayersScore();
                        boolean newHighScore = false;
                        // Stops at the first stored high score the final score beats; beating any
                        // entry leads to initials entry.
                        for (int i = 0; i < 10; i++) {
                            if (GameMenuCanvas.score > GameMenuCanvas.highScores[i])
                                newHighScore = true;
                            if (newHighScore)
                                break;
                        }

                        // Menu state 14 without a new high score, 12 with one.
                        byte nextState = 14;
                        if (newHighScore) {
                            GameMenuCanvas.resumeRequested = false;
                            m_sceneRenderer.highScoreEntry = true;
                            GameMenuCanvas.initialsIndex = 0;
                            nextState = 12;
                        } else {
                            GameMenuCanvas.cursor = 0;
                        }
                        GameMenuCanvas.menuState = nextState;
                        GameMenuCanvas.screenState = 51;
                    }
                    break;

                case 2:
                case 4:
                    Sprites.drawQbert(graphics, player);
                    break;

                case 7:
                    graphics.translate(0, -5);
                    Sprites.drawIntroBackground(graphics, introGridColors, round, level);
                    Sprites.drawQbert(graphics, introSprite);
                    graphics.translate(0, 5);
                    break;

                case 0:
                case 10:
                    Sprites.drawQbert(graphics, player);
                    break;

                case 8:
                    Sprites.drawQbert(graphics, player);
                    drawEnemies(graphics);
                    Sprites.drawCurse(graphics, player);
                    break;

                case 11:
                    Sprites.drawQbert(graphics, player);
                    drawLvlBonus(graphics);
                    break;
            }
            // The pause overlay redraws the player in every mode but the intro and game over.
            if (paused && m_gameMode != 3) {
                if (m_gameMode != 7)
                    Sprites.drawQbert(graphics, player);
                drawPause(graphics);
            }
            qbert.traceExit("GameModel.drawSelf");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.drawSelf", throwable);
        }
    }

    /**
     * Passes timeStop / 8 to the indicator: 40 shows 5 and 7 shows 0.
     */
    private static void drawTimeStop(Graphics graphics) {
        try {
            qbert.traceEnter("GameModel.drawTimeStop");
            Sprites.drawTimeStop(graphics, timeStop / 8);
            qbert.traceExit("GameModel.drawTimeStop");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.drawTimeStop", throwable);
        }
    }

    private void drawEnemies(Graphics graphics) {
        try {
            qbert.traceEnter("GameModel.drawEnemies");
            for (int i = 0; i < 10; i++)
                if (enemies[i] != null)
                    Sprites.drawCharacter(graphics, 0, enemies[i]);

            qbert.traceExit("GameModel.drawEnemies");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.drawEnemies", throwable);
        }
    }

    /**
     * Draws a 34 px box, centred vertically with 20 px side margins. The end label is centred at
     * the box top plus 5, and the bonus value is centred 19 px below the box top.
     */
    private void drawLvlBonus(Graphics graphics) {
        try {
            qbert.traceEnter("GameModel.drawLvlBonus");
            int left = 20;
            int top = (GameMenuCanvas.screenHeight - 34) / 2;
            int width = GameMenuCanvas.screenWidth - left * 2;
            int height = 34;
            GameMenuCanvas.drawBox(graphics, 20, top, width, height);
            int textX = 20 + (width - TextRenderer.measureBigText(GameMenuCanvas.endLabels[0])) / 2;
            int textY = top + 5;
            String bonusText = String.valueOf(levelBonus);
            TextRenderer.drawBigText(graphics, textX, textY, false, GameMenuCanvas.endLabels[0]);
            textX = 20 + (width - TextRenderer.measureSmallText(bonusText)) / 2;
            textY = top + 5 + 11 + 3;
            TextRenderer.drawSmallText(graphics, textX, textY, bonusText);
            qbert.traceExit("GameModel.drawLvlBonus");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.drawLvlBonus", throwable);
        }
    }

    private static void drawDiscs(Graphics graphics) {
        try {
            qbert.traceEnter("GameModel.drawDiscs");
            int offset = 0;
            // While paused the discs stand still.
            if (paused) {
                offset = -1;
            }
            for (int i = 0; i < 7; i++)
                if (discs[i] != null)
                    Sprites.renderDisc(graphics, offset, discs[i]);

            qbert.traceExit("GameModel.drawDiscs");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.drawDiscs", throwable);
        }
    }

    /**
     * Tells the renderer the game is paused, then draws the pause screen.
     */
    private void drawPause(Graphics graphics) {
        try {
            qbert.traceEnter("GameModel.drawPause");
            m_sceneRenderer.onPaused();
            Sprites.drawPausedScreen();
            qbert.traceExit("GameModel.drawPause");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.drawPause", throwable);
        }
    }

    /**
     * Starts a player hop while playing: 0 up-right, 1 up-left, 2 down-right, 3 down-left. The
     * cell he leaves becomes prevRow and prevCube.
     */
    private void moveQbert(int direction) {
        try {
            qbert.traceEnter("GameModel.moveQbert");
            if (playing) {
                prevRow = player.getCharRow();
                prevCube = player.getCharCube();
                switch (direction) {
                    case 0:
                        player.charDir = 0;
                        moveCharUR(player);
                        break;

                    case 1:
                        player.charDir = 1;
                        moveCharUL(player);
                        break;

                    case 2:
                        player.charDir = 2;
                        moveCharDR(player);
                        break;

                    case 3:
                        player.charDir = 3;
                        moveCharDL(player);
                        break;
                }
            }
            qbert.traceExit("GameModel.moveQbert");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.moveQbert", throwable);
        }
    }

    /**
     * Runs at the start of every hop. The player's row timer is set to 127 and any other sprite's
     * to 2. storeOldValues keeps the cell and position being left for collision checks and
     * resumeLevel.
     */
    private static void resetColTimer(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.resetColTimer");
            byte ticks = 2;
            if (sprite.getCharType() == 0)
                ticks = 127;
            sprite.resetRowTimer(ticks);
            sprite.storeOldValues();
            qbert.traceExit("GameModel.resetColTimer");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.resetColTimer", throwable);
        }
    }

    /**
     * Up-right: row-1, cube unchanged. Default offsets (+3,-11), (+9,-20), (+12,-18) arc to a spot
     * 12 px right and 18 px up; type 6 uses (+1,-7), (+7,-15), (+12,-19).
     */
    private void moveCharUR(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.moveCharUR");
            resetColTimer(sprite);
            int moves[] = sprite.getCharFutureMoves();
            switch (sprite.getCharType()) {
                case 6:
                    sprite.charRow = sprite.getCharRow() - 1;
                    moves[0] = sprite.getCharX() + 1;
                    moves[1] = sprite.getCharY() - 7;
                    moves[2] = sprite.getCharX() + 7;
                    moves[3] = sprite.getCharY() - 15;
                    moves[4] = sprite.getCharX() + 12;
                    moves[5] = sprite.getCharY() - 19;
                    break;

                default:
                    sprite.charRow = sprite.getCharRow() - 1;
                    moves[0] = sprite.getCharX() + 3;
                    moves[1] = sprite.getCharY() - 11;
                    moves[2] = moves[0] + 6;
                    moves[3] = moves[1] - 9;
                    moves[4] = moves[2] + 3;
                    moves[5] = moves[3] + 2;
                    break;
            }
            qbert.traceExit("GameModel.moveCharUR");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.moveCharUR", throwable);
        }
    }

    /**
     * Up-left: row-1 and cube-1. Default offsets (-2,-9), (-9,-21), (-12,-18); type 7 uses
     * (+1,-4), (-6,-13), (-13,-18).
     */
    private void moveCharUL(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.moveCharUL");
            resetColTimer(sprite);
            int moves[] = sprite.getCharFutureMoves();
            sprite.charRow = sprite.getCharRow() - 1;
            sprite.charCube = sprite.getCharCube() - 1;
            switch (sprite.getCharType()) {
                case 7:
                    moves[0] = sprite.getCharX() + 1;
                    moves[1] = sprite.getCharY() - 4;
                    moves[2] = sprite.getCharX() - 6;
                    moves[3] = sprite.getCharY() - 13;
                    moves[4] = sprite.getCharX() - 13;
                    moves[5] = sprite.getCharY() - 18;
                    break;

                default:
                    moves[0] = sprite.getCharX() - 2;
                    moves[1] = sprite.getCharY() - 9;
                    moves[2] = sprite.getCharX() - 9;
                    moves[3] = sprite.getCharY() - 21;
                    moves[4] = sprite.getCharX() - 12;
                    moves[5] = sprite.getCharY() - 18;
                    break;
            }
            qbert.traceExit("GameModel.moveCharUL");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.moveCharUL", throwable);
        }
    }

    /**
     * Down-right: row+1 and cube+1, with offsets (+4,-5), (+10,+9), (+12,+18), a small rise before
     * the drop, for every type.
     */
    private void moveCharDR(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.moveCharDR");
            resetColTimer(sprite);
            int moves[] = sprite.getCharFutureMoves();
            sprite.charRow = sprite.getCharRow() + 1;
            sprite.charCube = sprite.getCharCube() + 1;
            moves[0] = sprite.getCharX() + 4;
            moves[1] = sprite.getCharY() - 5;
            moves[2] = moves[0] + 6;
            moves[3] = moves[1] + 14;
            moves[4] = moves[2] + 2;
            moves[5] = moves[3] + 9;
            qbert.traceExit("GameModel.moveCharDR");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.moveCharDR", throwable);
        }
    }

    /**
     * Down-left: row+1, cube unchanged, with offsets (-6,-5), (-12,+9), (-12,+18).
     */
    private void moveCharDL(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.moveCharDL");
            resetColTimer(sprite);
            int moves[] = sprite.getCharFutureMoves();
            sprite.charRow = sprite.getCharRow() + 1;
            moves[0] = sprite.getCharX() - 6;
            moves[1] = sprite.getCharY() - 5;
            moves[2] = moves[0] - 6;
            moves[3] = moves[1] + 14;
            moves[4] = moves[2];
            moves[5] = moves[3] + 9;
            qbert.traceExit("GameModel.moveCharDL");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.moveCharDL", throwable);
        }
    }

    /**
     * One step of a disc ride, taken while the rider's queue is empty. The disc rises 5 px per
     * call to 8 px above the top cube, carrying the rider 10 px above it, and slides 3 px per call
     * toward the top cube's x. The first call in which nothing moves arms m_waitForDisc unless
     * coilyAbove is set; the next call sets the rider down.
     */
    private void moveCharOnDisc(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.moveCharOnDisc");
            byte stepX = 3;
            byte riderOffset = 10;
            byte stepY = 5;
            byte topMargin = 8;
            int moves[] = sprite.getCharFutureMoves();
            CharacterSprite disc = discs[landedDisc];
            sprite.getCharRow();
            sprite.getCharCube();
            int startX = sprite.getCharX();
            int discX = disc.getCharX();
            int discY = disc.getCharY();
            boolean moved = false;
            // The disc rises towards the top cube, then slides sideways until it is above it
            if (discY > LevelData.topCubeY - topMargin) {
                // Clamped at the stop line: a disc at y 47 with the line at 30 goes 42, 37, 32,
                // 30.
                discY = Math.max(discY - stepY, LevelData.topCubeY - topMargin);
                disc.setCharY(discY);
                sprite.setCharY(discY - riderOffset);
                moved = true;
            }
            // Clamped so the disc stops exactly at topCubeX from either side.
            if (discX > LevelData.topCubeX) {
                discX = Math.max(LevelData.topCubeX, discX - stepX);
                disc.setCharX(discX);
                sprite.setCharX(discX);
                moved = true;
            } else if (discX < LevelData.topCubeX) {
                discX = Math.min(LevelData.topCubeX, discX + stepX);
                disc.setCharX(discX);
                sprite.setCharX(discX);
                moved = true;
            }
            // Ends the ride: the disc is removed and discCount drops. The rider is placed on row 1
            // cube 1, and a short drop to the top cube is queued from his x at the start of this
            // call.
            if (m_waitForDisc) {
                coilyAbove = false;
                discLanded = false;
                SoundPlayer.stopCurrent();
                m_waitForDisc = false;
                sprite.setOnBoard(true);
                playing = true;
                sprite.charRow = 1;
                sprite.charCube = 1;
                discs[landedDisc] = null;
                discCount--;
                prevCube = 1;
                prevRow = 1;
                int topX = LevelData.topCubeX;
                int topY = LevelData.topCubeY;
                moves[0] = startX;
                moves[1] = topY - 6;
                moves[2] = topX;
                moves[3] = topY - 4;
                moves[4] = topX;
                moves[5] = topY;
                sprite.setCharX(topX);
                sprite.setCharY(topY);
                sprite.storeOldValues();
                // Colours the top cube now; the queued drop's landing skips it because
                // landingAllowed is still false.
                checkCubeColor(sprite);
            } else if (!moved) {
                // Nothing moved, so the disc has arrived.
                pendingKey = 0;
                // With no coily near the top, the next call ends the ride. Otherwise the disc
                // waits until coilyRow() is negative (no type 2 on the board) or above 3.
                if (!coilyAbove)
                    m_waitForDisc = true;
                else if (coilyRow() < 0 || coilyRow() > 3)
                    coilyAbove = false;
            }
            qbert.traceExit("GameModel.moveCharOnDisc");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.moveCharOnDisc", throwable);
        }
    }

    /**
     * Row of the first on-board type 2 enemy in slot order, or -1 when there is none.
     */
    private int coilyRow() {
        try {
            qbert.traceEnter("GameModel.coilyRow");
            for (int i = 0; i < 10; i++) {
                CharacterSprite enemy;
                if (enemies[i] != null
                        && (enemy = enemies[i]).onBoard
                        && enemy.getCharType() == 2) {
                    int row = enemy.getCharRow();
                    qbert.traceExit("GameModel.coilyRow");
                    return row;
                }
            }

            qbert.traceExit("GameModel.coilyRow");
            return -1;
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.coilyRow", throwable);
            throw throwable;
        }
    }

    /**
     * 40 frames, at least 4 s at the 100 ms frame pacing.
     */
    private static void startTimeStop() {
        try {
            qbert.traceEnter("GameModel.startTimeStop");
            timeStop = 40;
            qbert.traceExit("GameModel.startTimeStop");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.startTimeStop", throwable);
        }
    }

    /**
     * Checks an on-board player against every enemy. Hopping types use cells and hop timers, while
     * types 6 and 7 use a pixel box. Types 3, 4 and 5 are caught for points; any other enemy costs
     * a life and starts mode 8, unless time is stopped or the board is complete.
     */
    private void doCollisionChecking() {
        try {
            qbert.traceEnter("GameModel.doCollisionChecking");
            int playerX = player.getCharX();
            int playerY = player.getCharY();
            // No checks while the player rides a disc or is falling.
            if (player.onBoard) {
                for (int i = 0; i < enemies.length; i++)
                    if (enemies[i] != null) {
                        boolean crossed = false;
                        boolean hit = false;
                        CharacterSprite enemy;
                        if ((enemy = enemies[i]).getCharType() != 6
                                && enemy.getCharType() != 7) {
                            int colRow = player.getCharColRow();
                            int colCube = player.getCharColCube();
                            int row = player.getCharRow();
                            int cube = player.getCharCube();
                            int enemyOldRow = enemy.getOldRow();
                            int enemyOldCube = enemy.getOldCube();
                            // While player.rowTimerExpired() is false, a swap of cells (player on
                            // the enemy's old cell, enemy on the player's old cell) marks the two
                            // as crossed.
                            if (!player.rowTimerExpired()) {
                                if (row == enemyOldRow && cube == enemyOldCube
                                        && player.getOldRow() == enemy.getCharRow()
                                        && player.getOldCube() == enemy.getCharCube())
                                    crossed = true;
                            } else if (!enemy.rowTimerDone() && timeStop <= 0) {
                                // Once the player's timer has expired, the same swap is a hit
                                // while the enemy's timer is not done and time runs.
                                if (row == enemyOldRow && cube == enemyOldCube
                                        && player.getOldRow() == enemy.getCharRow()
                                        && player.getOldCube() == enemy.getCharCube()) {
                                    hit = true;
                                    System.out.println(new StringBuffer()
                                            .append("col end: ")
                                            .append(enemy.getCharRow())
                                            .toString());
                                } else if (enemy.getRowTimer() == 2
                                        && row == enemyOldRow && cube == enemyOldCube) {
                                    // An enemy whose row timer is still 2 has just started a hop;
                                    // a player on the cell it is leaving is hit.
                                    hit = true;
                                    System.out.println(new StringBuffer()
                                            .append("just on square: ")
                                            .append(enemy.getCharRow())
                                            .toString());
                                }
                            } else if (colRow == enemy.getCharColRow()
                                    && colCube == enemy.getCharColCube()
                                    && (player.getCharRow() != player.getOldRow()
                                    || player.getCharCube() != player.getOldCube())) {
                                // Both collision cells match while the player is away from his
                                // stored old cell.
                                hit = true;
                                System.out.println(new StringBuffer()
                                        .append("col start: ")
                                        .append(enemy.getCharRow()).toString());
                            }
                        } else {
                            int rangeX = 4;
                            int rangeY = 4;
                            // The box widens from 4 to 6 px while the player's queue still holds a
                            // second step.
                            if (player.getCharFutureMoves()[3] > 0) {
                                rangeX = 6;
                                rangeY = 6;
                            }
                            int enemyX = enemy.getCharX();
                            int enemyY = enemy.getCharY();
                            if (enemyX >= playerX - rangeX && enemyX <= playerX + rangeX
                                    && enemyY >= playerY - rangeY && enemyY <= playerY + rangeY)
                                hit = true;
                        }
                        if (crossed || hit) {
                            int type = enemy.getCharType();
                            // During a freeze, hostile contact ends the whole check for this
                            // frame.
                            if (timeStop > 0 && type != 3 && type != 4 && type != 5) {
                                qbert.traceExit("GameModel.doCollisionChecking");
                                return;
                            }
                            if (type != 3 && type != 4 && type != 5) {
                                // If the board is complete, checkForEndCondition has started the
                                // finish sequence and the contact costs nothing.
                                if (checkForEndCondition()) {
                                    qbert.traceExit("GameModel.doCollisionChecking");
                                    return;
                                }
                                doSoundAction(3);
                                setMode(8);
                                int lives = player.getCharLives() - 1;
                                player.charLives = lives;
                                m_board.updateLivesLeft(lives);
                                // At most one life per frame: the loop stops at the first hostile
                                // hit.
                                break;
                            }
                            // Type 3 gives 100 points and a 40-frame freeze; types 4 and 5 give
                            // 300.
                            if (type == 3) {
                                incPoints(100);
                                startTimeStop();
                            } else {
                                incPoints(300);
                            }
                            // The caught enemy leaves its slot, and its type count goes to 0 so
                            // the type can spawn again.
                            enemies[i] = null;
                            enemy.showChar = false;
                            enemyCount--;
                            enemies[enemy.index] = null;
                            enemyCounts[enemy.getCharType()] = 0;
                        }
                    }

            }
            qbert.traceExit("GameModel.doCollisionChecking");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.doCollisionChecking", throwable);
        }
    }

    /**
     * Decides by type whether a sprite that has just landed left the board. The player and most
     * enemies are off outside rows 1..7 and cubes 1..row, type 6 once cube reaches row, and type 7
     * once cube reaches 0. A player off the grid is first offered a disc.
     */
    private void doGroundChecking(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.doGroundChecking");
            if (sprite.onBoard) {
                int row = sprite.getCharRow();
                int cube = sprite.getCharCube();
                boolean offBoard = false;
                switch (sprite.getCharType()) {
                    case 0:
                        // Example: up-left from row 3 cube 1 gives row 2 cube 0, off the grid, so
                        // checkForDiscs looks for a left disc at row 2.
                        if (row > 7 || row <= 0 || cube > row || cube <= 0)
                            offBoard = !checkForDiscs(sprite);
                        break;

                    case 6:
                        if (sprite.getCharCube() >= sprite
                                .getCharRow()) {
                            offBoard = true;
                        }
                        break;

                    case 7:
                        if (sprite.getCharCube() <= 0) {
                            offBoard = true;
                        }
                        break;

                    default:
                        offBoard = row > 7 || row <= 0 || cube > row || cube <= 0;
                        break;
                }
                if (offBoard) {
                    // Keeps updateSprite's died && playing test able to switch to mode 1 when the
                    // player's fall ends.
                    playing = true;
                    fallOff(sprite);
                    sprite.setOnBoard(false);
                }
            }
            qbert.traceExit("GameModel.doGroundChecking");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.doGroundChecking", throwable);
        }
    }

    /**
     * Returns true and starts a disc ride when an unused disc sits beside the cell the player
     * hopped to; only rows 0..6 are looked at.
     */
    private boolean checkForDiscs(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.checkForDiscs");
            int row = sprite.getCharRow();
            int cube = sprite.getCharCube();
            if (row >= 0 && row < 7) {
                // Cube 0 is the left side, and anything above 0 the right.
                int side = cube > 0 ? 1 : 0;
                if (discPresent[row][side]) {
                    sprite.setOnBoard(false);
                    // The landing sound plays only when no ride is already running.
                    if (!discLanded)
                        doSoundAction(5);
                    discLanded = true;
                    // A type 2 enemy in rows 1..3 holds the disc at the top; moveCharOnDisc waits
                    // on this flag.
                    coilyAbove = coilyRow() <= 3 && coilyRow() > 0;
                    flashTimer = 2;
                    // Finds the disc with the same row and cube; makeDiscs gave left discs cube 0
                    // and right ones row+1.
                    for (int i = 0; i < 7; i++)
                        if (discs[i] != null) {
                            CharacterSprite disc;
                            int discRow = (disc = discs[i]).getCharRow();
                            int discCube = disc.getCharCube();
                            if (discRow == row && cube == discCube)
                                landedDisc = disc.index;
                        }

                    // Cleared so the same disc cannot be landed on again.
                    discPresent[row][side] = false;
                    qbert.traceExit("GameModel.checkForDiscs");
                    return true;
                }
            }
            qbert.traceExit("GameModel.checkForDiscs");
            return false;
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.checkForDiscs", throwable);
            throw throwable;
        }
    }

    /**
     * Starts the fall of a sprite that left the board. Types 0 to 5 drop through calcFallOff, and
     * 6 and 7 slide 18 px sideways. A type 2 fall gives 500 points and removes every enemy, itself
     * included.
     */
    private void fallOff(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.fallOff");
            switch (sprite.getCharType()) {
                case 1:
                    calcFallOff(sprite);
                    break;

                case 2:
                    coilyAbove = false;
                    calcFallOff(sprite);
                    incPoints(500);
                    clearEnemies();
                    break;

                case 5:
                    calcFallOff(sprite);
                    break;

                case 4:
                    calcFallOff(sprite);
                    break;

                case 7: {
                    int x = sprite.getCharX();
                    int y = sprite.getCharY();
                    int moves[] = sprite.getCharFutureMoves();
                    moves[0] = x - 4;
                    moves[1] = y;
                    moves[2] = x - 10;
                    moves[3] = y;
                    moves[4] = x - 18;
                    moves[5] = y;
                    break;
                }

                case 6: {
                    int x = sprite.getCharX();
                    int y = sprite.getCharY();
                    int moves[] = sprite.getCharFutureMoves();
                    moves[0] = x + 4;
                    moves[1] = y;
                    moves[2] = x + 10;
                    moves[3] = y;
                    moves[4] = x + 18;
                    moves[5] = y;
                    break;
                }

                case 3:
                    calcFallOff(sprite);
                    break;

                // Player fall: m_inPlay false sends him to the top cube in continueLevel, and
                // m_justFell makes updateSprite enter mode 1 when the fall queue empties.
                case 0:
                    m_inPlay = false;
                    m_justFell = true;
                    calcFallOff(sprite);
                    doSoundAction(0);
                    break;
            }
            qbert.traceExit("GameModel.fallOff");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.fallOff", throwable);
        }
    }

    /**
     * Queues a three-step fall of y +3, +8, +16 with x drifting 1 px per step. The drift is right
     * by default, and left when the cube is 0 or less, or below row 7 with cube 1 or less.
     * Example: x 50, y 100, cube 0 gives (49,103), (48,108), (47,116).
     */
    private static void calcFallOff(CharacterSprite sprite) {
        try {
            qbert.traceEnter("GameModel.calcFallOff");
            byte stepX = 1;
            if (sprite.getCharCube() <= 0)
                stepX = -1;
            if (sprite.getCharRow() > 7 && sprite.getCharCube() <= 1)
                stepX = -1;
            int x = sprite.getCharX();
            int y = sprite.getCharY();
            int moves[] = sprite.getCharFutureMoves();
            moves[0] = x + stepX;
            moves[1] = y + 3;
            moves[2] = moves[0] + stepX;
            moves[3] = y + 8;
            moves[4] = moves[2] + stepX;
            moves[5] = y + 16;
            qbert.traceExit("GameModel.calcFallOff");
        } catch (Throwable throwable) {
            qbert.traceError("GameModel.calcFallOff", throwable);
        }
    }
}
