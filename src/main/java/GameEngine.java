/*
 * Runs the board game: a state machine advanced by update() each tick and drawn by paintGame(),
 * over a triangular 7x7 cell grid of tile colours, one player actor, up to ten enemy actors and up
 * to seven discs. Movement works by queuing three screen points into an actor's path array.
 * updateActor consumes one point per call and, on the last point, handles the landing: tile
 * colouring through landOnTile and edge falls through checkFallOff. The static state field is
 * changed only through setState, which also runs entry actions such as starting roundTimer.
 * saveState and loadState serialise the board, actors and flags in one fixed order that both must
 * keep. hud is created in draw, and resetLevel, loadLevelConfig and loadState all call into it, so
 * draw must run first.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameEngine {
    /**
     * Passed to each Actor that loadState and loadBoard rebuild; actors created during play get
     * null instead.
     */
    public qbert midlet;
    private ScreenHost screen;
    /**
     * Created on the first draw call; every other method that touches it assumes draw has already
     * run.
     */
    public BoardView hud;
    private Random random;
    /**
     * Cell (row r, column c) with 1 <= c <= r <= 7 is stored at cells[r-1][c-1], which gives 28
     * playable cells; entries above the diagonal are filled with emptyTile and never changed.
     */
    public int[][] cells;
    /**
     * Indexed [row][side], where side 0 is the left edge and 1 the right edge; true while an
     * unused disc waits there, and boardDisc clears it when the player boards.
     */
    public boolean[][] cellFlags;
    /**
     * Per actor type (0..8): how many of that type are alive. Types 6 and 7 are balanced against
     * each other, and types 2 and 8 are limited to one at a time.
     */
    public int[] spriteCounts;
    /**
     * Set by rideDisc once the disc has stopped and no snake is near the top; the next rideDisc
     * call drops the player onto the start cell.
     */
    public boolean waitingFall;
    /**
     * Slot in discs of the disc the player is riding, chosen in boardDisc.
     */
    public static int targetIndex;
    public boolean showingBonus;
    public boolean active;
    public boolean playing;
    public boolean justFell;
    private int leftColor;
    private int rightColor;
    /**
     * Values used: 0 play, 1 wait after falling off, 2 restore the player, 3 game over wait, 4
     * advance round, 7 intro demo, 8 wait after being caught, 9 short pause after the intro, 10
     * board cleared, 11 bonus display; paintGame sets 100 when the game over screen ends.
     */
    public static int state;
    public int level;
    public int round;
    public int introFrames;
    /**
     * First tile colour of the level; every cell starts with it.
     */
    private int emptyTile;
    /**
     * Last tile colour of the level; a cell counts toward clearing the board only while it holds
     * this value.
     */
    private int solvedTile;
    /**
     * Middle colour, used only when the level has three colours (colorCount == 3).
     */
    private int thirdTile;
    /**
     * What a player hop does on an already solved cell: 0 leaves it, 1 steps it back one colour, 2
     * resets it to emptyTile.
     */
    private byte tileMode;
    private int colorCount;
    /**
     * Freeze countdown: startTimeStop sets it to 40 and updateEnemies decrements it once per tick.
     * While it is above zero, enemies neither spawn nor move.
     */
    public static int pauseTimer;
    public Actor tempActor;
    public Actor player;
    public int lastCol;
    public int lastRow;
    /**
     * True from boarding a disc until rideDisc drops the player back on the start cell; while set,
     * update moves the disc instead of reading input.
     */
    public boolean onDisc;
    /**
     * While true, the ride waits at the top instead of dropping, until no type 2 enemy is found in
     * rows 1..3.
     */
    public boolean snakeAbove;
    public Actor[] enemies;
    /**
     * Number of ticks spawnTimer must exceed before spawnEnemy tries to add an enemy.
     */
    private byte spawnInterval;
    private byte enemySpeed;
    public int enemyCount;
    /**
     * Where the search for a free enemies slot begins; it advances round-robin and wraps at 10.
     */
    public int spawnSlot;
    public int spawnTimer;
    public int spawnLimit;
    /**
     * Drives every timed state: 1, 3 and 8 wait 2000 ms, 9 waits 500 ms, 10 waits 2500 ms and 11
     * waits 1500 ms.
     */
    public CountdownTimer roundTimer;
    private Actor introSprite;
    /**
     * Intro script cursor: waveTimer paces the steps, waveIndex is the next entry of waveScript
     * and waveLength is its size.
     */
    public int waveTimer;
    public int waveIndex;
    public int waveLength;
    /**
     * Position of the intro sprite in the 2x2 tileBuffer; the intro path must keep both values at
     * 0 or 1.
     */
    public int tileRow;
    public int tileCol;
    private int[][] tileBuffer;
    private byte[] waveScript;
    /**
     * Set to 1 after each player landing, so the player must wait one tick before starting the
     * next hop.
     */
    public byte delayFrames;
    public static Actor[] discs = new Actor[7];
    public int discCount;
    /**
     * Ticks left for painting the board with colour 34816 after boarding a disc; boardDisc sets it
     * to 2.
     */
    private int hintFrames;
    /**
     * Set false by resumeOrRestart; paintDiscs clears it after drawing the discs once with frame
     * -1.
     */
    public static boolean paused;
    /**
     * Key code (40, 41, 32 or 33) from the last press; update runs it once when the player is
     * idle, then resets it to 0.
     */
    private int queuedAction;
    /**
     * Indexed by move direction: 0 up-right, 1 up-left, 2 down-right, 3 down-left, which matches
     * the argument of tryMove.
     */
    private boolean[] heldKeys;
    private int bonusScore;
    /**
     * Set false while riding a disc, so the landing at the end of the drop path does not colour
     * the start cell a second time after rideDisc has already called landOnTile.
     */
    public boolean ready;

    /**
     * Creates hud on the first call, sized to the layout and linked to cells; later calls only
     * redraw it.
     */
    public final void draw(Graphics graphics) {
        if (this.hud == null) {
            this.hud = new BoardView(graphics, Layout.width, Layout.height, 0, 0, 0, 0, 256, this.cells);
        }
        this.hud.redraw();
    }

    /**
     * Allocates the fixed-size arrays before setState(7), because that entry action fills
     * tileBuffer and builds introSprite. midlet and screen are assigned afterwards and are still
     * null during it.
     */
    public GameEngine(qbert qbert, ScreenHost screenHost) {
        this.cells = new int[7][7];
        this.cellFlags = new boolean[7][2];
        this.spriteCounts = new int[9];
        this.active = true;
        this.enemies = new Actor[10];
        this.roundTimer = new CountdownTimer();
        this.tileBuffer = new int[2][2];
        this.heldKeys = new boolean[4];
        this.ready = true;
        this.random = new Random();
        setState(7);
        this.midlet = qbert;
        this.screen = screenHost;
    }

    /**
     * Held keys are cleared on every call. With both flags false, as loadState calls it, that is
     * all this method does.
     */
    public final void resumeOrRestart(boolean resume, boolean restart) {
        clearKeys();
        if (resume) {
            paused = false;
            synchronized (this) {
                // Wakes any thread waiting on this engine's monitor while the game is paused.
                notify();
            }
            this.roundTimer.resume();
        } else if (restart) {
            resetLevel(true);
        }
    }

    /**
     * Rebuilds the board for the current level and round. With newGame false, the score and lives
     * of the old player carry over to the new player actor; with newGame true, the score, round
     * and level go back to zero and the player gets 2 lives.
     */
    private void resetLevel(boolean newGame) {
        this.waitingFall = false;
        targetIndex = 0;
        this.snakeAbove = false;
        // Runs the intro entry now; setState runs again at the end, once the new level's colours
        // are loaded.
        setState(7);
        this.introFrames = 15;
        this.active = false;
        this.justFell = false;
        this.spawnTimer = 0;
        this.lastCol = 1;
        this.lastRow = 1;
        this.playing = true;
        this.showingBonus = false;
        int startX = Layout.startX;
        int startY = Layout.startY;
        int moves = 0;
        int lives = 2;
        // A retry or a round change keeps the score and lives; the first game has no player yet
        // and uses 0 and 2.
        if (this.player != null && !newGame) {
            moves = this.player.score;
            this.hud.setMoves(moves);
            lives = this.player.lives;
        }
        // Type 0 marks the player everywhere in this class; it starts on cell (1,1) at the layout
        // start point.
        this.player = new Actor(null, startX, startY, 2, 0, 1, 1, moves, lives);
        this.player.frames = 3;
        this.delayFrames = 0;
        if (newGame) {
            this.player.lives = 2;
            this.hud.moveSelection(2);
            this.player.score = 0;
            this.hud.setMoves(moves);
            this.round = 0;
            this.level = 0;
            paused = false;
            this.hud.setSlot(this.level);
            this.hud.setStage(this.round);
            // spawnLimit is set here, but loadLevelConfig below recomputes it from the level.
            this.spawnLimit = 4;
        }
        loadLevelConfig();
        // Fills every entry, including the unused ones above the diagonal, so checkLevelClear
        // counts only playable cells that become solvedTile.
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                this.cells[row][col] = this.emptyTile;
            }
        }
        buildBoard();
        clearEnemies();
        // Round 0 of each level replays the intro demo with the freshly loaded empty colour; the
        // other rounds go straight to play.
        setState(this.round == 0 ? 7 : 0);
        this.hud.redraw();
        this.queuedAction = 0;
    }

    /**
     * Writes the timer remainder clamped to zero, the intro cursor, the player, and then each
     * non-null enemy preceded by its slot, so loadState can put the enemy back at the same index.
     * The order here must match loadState exactly.
     */
    public final void saveState(DataOutputStream dataOutput) throws Exception {
        dataOutput.writeLong(this.roundTimer.remaining() > 0 ? this.roundTimer.remaining() : 0);
        dataOutput.writeInt(this.waveTimer);
        dataOutput.writeInt(this.waveIndex);
        dataOutput.writeInt(this.waveLength);
        dataOutput.writeInt(this.tileRow);
        dataOutput.writeInt(this.tileCol);
        this.player.save(dataOutput);
        dataOutput.writeByte(this.delayFrames);
        dataOutput.writeByte(this.enemyCount);
        // Counts the enemies that are present, which is the number of records written, separately
        // from enemyCount.
        int n = 0;
        for (int i = 0; i < 10; i++) {
            if (this.enemies[i] != null) {
                n++;
            }
        }
        dataOutput.writeByte((byte) n);
        for (int j = 0; j < 10; j++) {
            if (this.enemies[j] != null) {
                dataOutput.writeByte((byte) this.enemies[j].slot);
                this.enemies[j].save(dataOutput);
            }
        }
        saveBoard(dataOutput);
    }

    /**
     * Writes 49 cell ints, 14 disc flags, discCount, then each remaining disc with its slot, the 9
     * type counts and the remaining flags. Most values are cast to byte, so they must stay within
     * -128..127.
     */
    private void saveBoard(DataOutputStream dataOutput) throws Exception {
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 7; j++) {
                dataOutput.writeInt(this.cells[i][j]);
            }
        }
        for (int k = 0; k < 7; k++) {
            for (int l = 0; l < 2; l++) {
                dataOutput.writeBoolean(this.cellFlags[k][l]);
            }
        }
        // loadBoard reads exactly discCount disc records, so discCount must equal the number of
        // non-null discs; rideDisc nulls a disc and decrements the count together.
        dataOutput.writeByte((byte) this.discCount);
        for (int i1 = 0; i1 < discs.length; i1++) {
            if (discs[i1] != null) {
                dataOutput.writeByte((byte) discs[i1].slot);
                discs[i1].save(dataOutput);
            }
        }
        for (int j1 = 0; j1 < 9; j1++) {
            dataOutput.writeByte((byte) this.spriteCounts[j1]);
        }
        dataOutput.writeBoolean(this.showingBonus);
        dataOutput.writeBoolean(this.active);
        dataOutput.writeBoolean(this.playing);
        dataOutput.writeBoolean(this.justFell);
        dataOutput.writeByte(state);
        dataOutput.writeByte((byte) this.level);
        System.out.println(" begin m_level " + this.level);
        dataOutput.writeByte((byte) this.round);
        System.out.println(" begin m_round " + this.round);
        dataOutput.writeByte((byte) this.introFrames);
        dataOutput.writeByte((byte) pauseTimer);
        dataOutput.writeByte((byte) this.lastRow);
        dataOutput.writeByte((byte) this.lastCol);
        dataOutput.writeBoolean(this.onDisc);
        dataOutput.writeBoolean(this.snakeAbove);
        dataOutput.writeBoolean(this.waitingFall);
        dataOutput.writeByte((byte) targetIndex);
    }

    /**
     * Reads the records in the order saveState wrote them and rebuilds each actor before filling
     * it with Actor.load. Enemies return to their saved slot index.
     */
    public final void loadState(DataInputStream dataInput) throws Exception {
        long j = dataInput.readLong();
        this.waveTimer = dataInput.readInt();
        this.waveIndex = dataInput.readInt();
        this.waveLength = dataInput.readInt();
        this.tileRow = dataInput.readInt();
        this.tileCol = dataInput.readInt();
        this.player = new Actor(this.midlet, 0, 0, 0, 0, 0, 0, 0, 0);
        this.player.load(dataInput);
        this.delayFrames = dataInput.readByte();
        this.enemyCount = dataInput.readByte();
        byte b = dataInput.readByte();
        for (int i = 0; i < b; i++) {
            byte b1 = dataInput.readByte();
            this.tempActor = new Actor(this.midlet, 0, 0, 0, 0, 0, 0, 0, 0);
            this.tempActor.load(dataInput);
            this.enemies[b1] = this.tempActor;
        }
        loadBoard(dataInput);
        // With no lives left, the hud selection is stepped from 2 down to 0; otherwise it is set
        // straight to the life count.
        if (this.player.lives == 0) {
            for (int j1 = 2; j1 >= 0; j1--) {
                this.hud.moveSelection(j1);
            }
        } else {
            this.hud.moveSelection(this.player.lives);
        }
        this.hud.setMoves(this.player.score);
        this.hud.setSlot(this.level);
        this.hud.setStage(this.round);
        // Restarts the timer with the saved remaining milliseconds.
        this.roundTimer.start(j);
        // If the loaded board is already fully solved, this enters state 10 at once.
        checkLevelClear();
        resumeOrRestart(false, false);
        // introSprite and tileBuffer are not saved, so state 7 is re-entered to rebuild them. This
        // restarts the intro at its first step and overwrites the wave fields read above.
        if (state == 7) {
            setState(7);
        }
    }

    private void loadBoard(DataInputStream dataInput) throws Exception {
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 7; j++) {
                this.cells[i][j] = dataInput.readInt();
            }
        }
        for (int k = 0; k < 7; k++) {
            for (int l = 0; l < 2; l++) {
                this.cellFlags[k][l] = dataInput.readBoolean();
            }
        }
        // Clears every disc slot first, so discs from the previous board do not survive a load
        // with fewer discs.
        for (int i1 = 0; i1 < 7; i1++) {
            discs[i1] = null;
        }
        this.discCount = dataInput.readByte();
        for (int j1 = 0; j1 < this.discCount; j1++) {
            byte b = dataInput.readByte();
            // Type 9 marks discs; updateActor never runs fall checks on them.
            discs[b] = new Actor(this.midlet, 0, 0, 0, 9, 0, 0, 0, 0);
            discs[b].load(dataInput);
        }
        for (int k1 = 0; k1 < 9; k1++) {
            this.spriteCounts[k1] = dataInput.readByte();
        }
        this.showingBonus = dataInput.readBoolean();
        this.active = dataInput.readBoolean();
        this.playing = dataInput.readBoolean();
        this.justFell = dataInput.readBoolean();
        state = dataInput.readByte();
        this.level = dataInput.readByte();
        System.out.println("m_level " + this.level);
        this.round = dataInput.readByte();
        this.introFrames = dataInput.readByte();
        pauseTimer = dataInput.readByte();
        this.lastRow = dataInput.readByte();
        this.lastCol = dataInput.readByte();
        this.onDisc = dataInput.readBoolean();
        this.snakeAbove = dataInput.readBoolean();
        this.waitingFall = dataInput.readBoolean();
        targetIndex = dataInput.readByte();
        this.spawnTimer = 0;
        this.hud.moveSelection(this.player.lives);
        this.hud.setMoves(this.player.score);
        this.hud.setSlot(this.level);
        this.hud.setStage(this.round);
        this.hud.redraw();
        // Derives the tile colours and spawn settings again from the level and round just read;
        // the saved data holds only indices, not colours.
        loadLevelConfig();
    }

    /**
     * Maps raw codes to four move codes: 40 or 32 moves up-left, 41 or 30 moves up-right, 31 or 32
     * moves down-left, and 33 moves down-right, with GameCanvas3.lastKey resolving the shared code
     * 32. Codes 35 and 36 open screen 13 unless the game is over. keyReleased then runs at once on
     * the normalised code, so only queuedAction outlives the call.
     */
    public final void keyPressed(int key) {
        if (key == 40 || (key == 32 && GameCanvas3.lastKey != 52)) {
            key = 40;
            // lastKey is reset only in this branch.
            GameCanvas3.lastKey = 0;
            this.heldKeys[1] = true;
            this.queuedAction = 40;
        } else if (key == 41 || (key == 30 && GameCanvas3.lastKey != 50)) {
            key = 41;
            this.heldKeys[0] = true;
            this.queuedAction = 41;
        } else if ((key == 32 && GameCanvas3.lastKey == 52)
                || (key == 31 && GameCanvas3.lastKey != 56)) {
            key = 32;
            this.heldKeys[3] = true;
            this.queuedAction = 32;
        } else if (key == 33) {
            this.heldKeys[2] = true;
            this.queuedAction = 33;
        } else if ((key == 35 || key == 36) && state != 3) {
            GameCanvas3.inGame = true;
            GameCanvas3.runMode = 51;
            GameCanvas3.screenId = 13;
            GameCanvas3.cursor = 0;
            GameCanvas3.helpStartsGame = false;
        }
        keyReleased(key);
    }

    private void keyReleased(int key) {
        if (key == 40) {
            this.heldKeys[1] = false;
        } else if (key == 41) {
            this.heldKeys[0] = false;
        } else if (key == 32) {
            this.heldKeys[3] = false;
        } else if (key == 33) {
            this.heldKeys[2] = false;
        } else if (key == 43 && qbert.debugMode == 1) {
            enterNextRound();
        }
    }

    private void clearKeys() {
        this.heldKeys[1] = false;
        this.heldKeys[0] = false;
        this.heldKeys[3] = false;
        this.heldKeys[2] = false;
    }

    /**
     * Each levelConfig row uses index 9 for the spawn interval, index 11 for tileMode, indices 12
     * and 13 for side colours and index 14 onward for tile colours. spawnEnemy also reads the
     * per-type entries 1..8. Example: a row of length 17 gives colorCount 3, emptyTile array[14],
     * thirdTile array[15] and solvedTile array[16].
     */
    private void loadLevelConfig() {
        // Levels above 5 reuse the tables of level 5.
        int n = Math.min(this.level, 5);
        int[] array = Layout.levelConfig[n][this.round];
        this.emptyTile = array[14];
        this.colorCount = array.length - 14;
        this.solvedTile = array[this.colorCount + 14 - 1];
        this.leftColor = array[12];
        this.rightColor = array[13];
        if (this.colorCount > 2) {
            this.thirdTile = array[21 - 6];
        }
        this.hud.configure(this.emptyTile, this.solvedTile, this.leftColor, this.rightColor);
        this.tileMode = (byte) array[11];
        this.spawnInterval = (byte) array[9];
        this.enemySpeed = 3;
        // spawnLimit is at least 8; for example, level 6 gives max(8, 10) = 10. spawnEnemy also
        // caps it at the 10 enemy slots.
        this.spawnLimit = Math.max(8, 4 + this.level);
    }

    /**
     * Places a disc for each true discLayout entry, numbers the discs in slot order from 0 and
     * counts them in animPeriod and discCount. The disc's row and column are the off-board cell
     * the player reaches by hopping up over that edge. From (r,1), an up-left hop gives row r-1,
     * column 0; from (r,r), an up-right hop gives row r-1, column r, which is i+1 here. boardDisc
     * relies on this to match the player to the disc.
     */
    private void buildBoard() {
        SpriteRenderer.animPeriod = 0;
        final int min = Math.min(5, this.level);
        int count = 0;
        for (int n = 0; n < 7; ++n) {
            // Clears all seven slots, so discs from the previous board are not left behind.
            discs[n] = null;
        }
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 2; ++j) {
                if (Layout.discLayout[min][this.round][i][j]) {
                    ++SpriteRenderer.animPeriod;
                    this.cellFlags[i][j] = true;
                    int col = j;
                    final int centerX = Layout.boardWidth / 2;
                    final int y = rowPixelY(i) + Layout.boardTop;
                    int x;
                    if (j == 0) {
                        // Discs step 8 px outward per row, the same horizontal step as a hop
                        // between cells.
                        x = centerX - (i * 8 + 13);
                    }
                    else {
                        x = centerX + (i * 8 + 3);
                        col = i + 1;
                    }
                    final Actor disc = new Actor(null, x, y, 0, 9, i, col, 0, 0);
                    disc.frames = 4;
                    disc.slot = count;
                    discs[count] = disc;
                    ++count;
                }
                else {
                    this.cellFlags[i][j] = false;
                }
            }
        }
        this.discCount = count;
    }
    
    /**
     * The vertical step per row is 16/4*3 = 12 px, evaluated left to right in integers, which
     * equals the vertical distance of a hop. For example, cellRow 3 gives 25 + 2*16/4*3 + 4 = 25 +
     * 24 + 4 = 53.
     */
    private static int rowPixelY(int cellRow) {
        return 25 + (cellRow - 1) * 16 / 4 * 3 + 4;
    }

    /**
     * Called once per tick. Only state 0 runs gameplay; the timed states poll roundTimer and move
     * on when it is done. Any exception is printed rather than thrown, so one failing tick does
     * not end the loop.
     */
    public final void update() {
        try {
            switch (state) {
                case 0:
                    spawnEnemy();
                    // While riding, input and enemy movement are skipped, and spawnTimer is held
                    // at 0, so nothing spawns during the ride.
                    if (this.onDisc) {
                        this.ready = false;
                        moveOnDisc();
                        updateActors(GameEngine.discs, 7);
                        this.spawnTimer = 0;
                    } else if (this.delayFrames > 0) {
                        this.delayFrames--;
                        // During the one-tick landing delay, a pending key only resets the hop
                        // state through prepareMove; the key stays queued for the next tick.
                        if (this.queuedAction != 0) {
                            prepareMove(this.player);
                        }
                    } else if (this.player.path[0] == 0) {
                        if (this.queuedAction != 0) {
                            if (this.queuedAction == 40) {
                                tryMove(1);
                            } else if (this.queuedAction == 41) {
                                tryMove(0);
                            } else if (this.queuedAction == 32) {
                                tryMove(3);
                            } else if (this.queuedAction == 33) {
                                tryMove(2);
                            } else if (this.queuedAction == 53) {
                                retryRound();
                            }
                            this.queuedAction = 0;
                        } else {
                            // With no queued press, any key still marked as held tries its move.
                            for (int n2 = 0; n2 < 4; ++n2) {
                                if (this.heldKeys[n2]) {
                                    tryMove((byte) n2);
                                }
                            }
                        }
                    }
                    updateActor(this.player);
                    // At the start of a hop, the cell being left is recorded as prev so
                    // checkCollisions can spot two actors that cross paths.
                    if (this.player.atHopStart()) {
                        this.player.prevRow = this.player.row;
                        this.player.prevCol = this.player.col;
                    }
                    this.player.update();
                    updateActors(this.enemies, 10);
                    checkCollisions();
                    updateEnemies();
                    return;
                case 1:
                    if (this.roundTimer.isDone()) {
                        finishFall(this.player);
                        return;
                    }
                    break;
                // Restores the player after a life is lost, then returns to play.
                case 2:
                    resumeAfterDeath();
                    setState(0);
                    return;
                case 3:
                    return;
                case 4:
                    // State 4's entry has already advanced the round; this rebuilds the board for
                    // it and keeps the score.
                    retryRound();
                    return;
                case 7:
                    runWaveScript();
                    return;
                case 8:
                    if (this.roundTimer.isDone()) {
                        finishFall(this.player);
                    }
                    break;
                case 9:
                    if (this.roundTimer.isDone()) {
                        setState(0);
                        return;
                    }
                    break;
                case 10:
                    this.ready = true;
                    // Board cleared: after 2500 ms the bonus screen follows, and after its 1500 ms
                    // the next round starts.
                    if (this.roundTimer.isDone()) {
                        setState(11);
                        return;
                    }
                    break;
                case 11:
                    if (this.roundTimer.isDone()) {
                        this.ready = true;
                        this.enterNextRound();
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The round and level are advanced by state 4's entry; the next update in state 4 rebuilds the
     * board.
     */
    private void enterNextRound() {
        setState(4);
    }
    
    // Walks the intro Q*bert (introSprite, type 0) along the level's path and flips the preview tiles.
    private void runWaveScript() {
        // Idle ticks count waveTimer down. Starting from 1, the check fails once (1 < 1) and
        // passes on the next tick (0 < 1), so a new step starts every second idle tick.
        GameCanvas3.softkeysVisible = true;
        final int[] path = this.introSprite.path;
        if (path[0] == 0) {
            if (this.waveTimer-- < 1) {
                // The intro ends after the last script entry and moves to the short state 9 pause.
                if (this.waveIndex >= this.waveLength) {
                    setState(9);
                    return;
                }
                this.waveTimer = 1;
                this.introSprite.direction = this.waveScript[this.waveIndex];
                // Script values match the move directions: 0 up-right, 1 up-left, 2 down-right, 3
                // down-left. Each step also moves the 2x2 preview index, with tileCol for 0 and 3
                // and tileRow for 1 and 2.
                switch (this.waveScript[this.waveIndex]) {
                    case 0: {
                        moveUpRight(this.introSprite);
                        --this.tileCol;
                        break;
                    }
                    case 1: {
                        moveUpLeft(this.introSprite);
                        --this.tileRow;
                        break;
                    }
                    case 2: {
                        moveDownRight(this.introSprite);
                        ++this.tileRow;
                        break;
                    }
                    case 3: {
                        moveDownLeft(this.introSprite);
                        ++this.tileCol;
                        break;
                    }
                }
                ++this.waveIndex;
                return;
            }
        }
        else {
            // While a hop is queued, each tick takes one point and shifts the other two forward.
            this.introSprite.x = path[0];
            this.introSprite.y = path[1];
            path[0] = path[2];
            path[1] = path[3];
            path[2] = path[4];
            path[3] = path[5];
            path[4] = 0;
            path[5] = 0;
            // When the last point is taken, the preview tile changes colour by the same rules
            // landOnTile uses for the player.
            if (path[0] == 0) {
                playSound(1);
                int tile;
                if (this.tileBuffer[this.tileRow][this.tileCol] == this.solvedTile) {
                    switch (this.tileMode) {
                        case 1: {
                            if (this.colorCount == 3) {
                                tile = this.thirdTile;
                                break;
                            }
                            tile = this.emptyTile;
                            break;
                        }
                        case 2: {
                            tile = this.emptyTile;
                            break;
                        }
                        default: {
                            tile = this.solvedTile;
                            break;
                        }
                    }
                }
                else if (this.colorCount != 3) {
                    tile = this.solvedTile;
                }
                else if (this.tileBuffer[this.tileRow][this.tileCol] != this.thirdTile) {
                    tile = this.thirdTile;
                }
                else {
                    tile = this.solvedTile;
                }
                this.tileBuffer[this.tileRow][this.tileCol] = tile;
            }
        }
    }
    
    private static void playSound(final int n) {
        SoundPlayer.playIndex(n);
    }
    
    /**
     * Refreshes the hud level and round, then rebuilds the board keeping the score and lives.
     */
    private void retryRound() {
        this.hud.setSlot(this.level);
        this.hud.setStage(this.round);
        resetLevel(false);
    }
    
    /**
     * A new ride step starts only after the previous step's path has been used up.
     */
    private void moveOnDisc() {
        if (this.player.path[0] == 0) {
            rideDisc(this.player);
        }
    }

    /**
     * Before an enemy can spawn, four checks must pass: no freeze, more than spawnInterval ticks
     * since the last spawn, fewer than min(spawnLimit, 10) enemies, and a random roll.
     */
    private void spawnEnemy() {
        if (pauseTimer > 0) {
            return;
        }
        ++this.spawnTimer;
        if (this.spawnTimer <= this.spawnInterval || this.enemyCount >= Math.min(this.spawnLimit, this.enemies.length)) {
            return;
        }
        // The >>> 1 keeps the value non-negative before the modulo. Only the rolls 6..9 continue,
        // a 4 in 10 chance per tick once the interval has passed.
        final int n = (this.random.nextInt() >>> 1) % 10;
        if (n <= 5) {
            return;
        }
        final int min = Math.min(this.level, 5);
        int row = 2;
        int col = 1;
        int spawnX = Layout.spawnLeftX;
        int spawnY = Layout.spawnY - 16;
        // A coin flip picks the right spawn column (column 2) instead of the left one.
        if ((this.random.nextInt() >>> 1) % 2 == 1) {
            spawnX = Layout.spawnRightX;
            col = 2;
        }
        int i;
        // A type is accepted only if its entry in the current levelConfig row is non-zero.
        do {
            i = Layout.pickEnemyType(this.random.nextInt() >>> 1);
        } while (Layout.levelConfig[min][this.round][i] == 0);
        // keep the two side-walking enemy types balanced
        switch (i) {
            case 6: {
                if (this.spriteCounts[7] < this.spriteCounts[6]) {
                    i = 7;
                    break;
                }
                break;
            }
            case 7: {
                if (this.spriteCounts[6] < this.spriteCounts[7]) {
                    i = 6;
                    break;
                }
                break;
            }
        }
        // spawnTimer restarts here, even if the type 8 check below then cancels the spawn.
        this.spawnTimer = 0;
        int charDir = 2;
        switch (i) {
            // Side walkers start on row 7, at the left edge (column 0) or the right edge (column
            // 7), facing inward.
            case 6: {
                spawnX = Layout.sideLeftX + 10;
                spawnY = Layout.sideY + 13;
                col = 0;
                row = 7;
                charDir = 2;
                break;
            }
            case 7: {
                spawnX = Layout.sideRightX - 6;
                spawnY = Layout.sideY + 12;
                col = 7;
                row = 7;
                charDir = 1;
                break;
            }
            case 8: {
                // Type 8 is not spawned while a type 2 or type 8 is alive, so at most one of them
                // exists at a time.
                if (this.spriteCounts[2] > 0 || this.spriteCounts[8] > 0) {
                    return;
                }
                break;
            }
        }
        final Actor enemy = new Actor(null, spawnX, spawnY, charDir, i, row, col, 0, 1);
        enemy.hopDelay = this.enemySpeed;
        // Side walkers get three copies of their spawn point, so they stand still for one hop. The
        // other types drop in at 4, 8 and 16 px below the spawn point.
        switch (i) {
            case 6: {
                enemy.path[0] = spawnX;
                enemy.path[1] = spawnY;
                enemy.path[2] = spawnX;
                enemy.path[3] = spawnY;
                enemy.path[4] = spawnX;
                enemy.path[5] = spawnY;
                break;
            }
            case 7: {
                enemy.path[0] = spawnX;
                enemy.path[1] = spawnY;
                enemy.path[2] = spawnX;
                enemy.path[3] = spawnY;
                enemy.path[4] = spawnX;
                enemy.path[5] = spawnY;
                break;
            }
            default: {
                enemy.path[0] = spawnX;
                enemy.path[1] = spawnY + 4;
                enemy.path[2] = spawnX;
                enemy.path[3] = spawnY + 8;
                enemy.path[4] = spawnX;
                enemy.path[5] = spawnY + 16;
                break;
            }
        }
        enemy.tickWait();
        // Searches from spawnSlot, wrapping at 10, for the first empty slot.
        while (this.enemies[this.spawnSlot] != null) {
            ++this.spawnSlot;
            if (this.spawnSlot >= 10) {
                this.spawnSlot = 0;
            }
        }
        (this.enemies[this.spawnSlot] = enemy).slot = this.spawnSlot;
        ++this.spawnSlot;
        if (this.spawnSlot >= 10) {
            this.spawnSlot = 0;
        }
        ++this.enemyCount;
        ++this.spriteCounts[i];
    }
    
    /**
     * Restores the player after a lost life. A player who fell off the board (playing false) is
     * moved to the start cell instead of the cell he left.
     */
    private void resumeAfterDeath() {
        this.active = true;
        this.justFell = false;
        restorePosition(this.player);
        if (!this.playing) {
            placePlayerAtStart(this.player);
        }
        this.playing = true;
    }
    
    /**
     * Puts the actor back at savedX/savedY on cell fromRow/fromCol, facing direction 2. All
     * enemies are then removed, so play resumes on a board with no enemies.
     */
    private void restorePosition(final Actor actor) {
        final int savedX = actor.savedX;
        final int savedY = actor.savedY;
        final int fromRow = actor.fromRow;
        final int fromCol = actor.fromCol;
        actor.direction = 2;
        actor.x = savedX;
        actor.y = savedY;
        actor.row = fromRow;
        actor.col = fromCol;
        actor.resetFrame();
        actor.visible = true;
        actor.onBoard = true;
        clearEnemies();
        System.out.println("continueLevel m_pQBert.charX() " + this.player.x + " m_pQBert.charX() " + this.player.y);
    }
    
    /**
     * Clears the counts for types 1..8, but not entry 0, the player type. spawnSlot is reset so
     * the next search starts at slot 0.
     */
    private void clearEnemies() {
        for (int i = 0; i < 10; ++i) {
            this.enemies[i] = null;
        }
        for (int j = 1; j < 9; ++j) {
            this.spriteCounts[j] = 0;
        }
        this.enemyCount = (this.spawnSlot = 0);
    }
    
    /**
     * Used after a fall off the board: puts the player on cell (1,1) at the layout start point,
     * facing direction 2.
     */
    private static void placePlayerAtStart(final Actor actor) {
        final int startX = Layout.startX;
        final int startY = Layout.startY;
        actor.x = startX;
        actor.y = startY;
        actor.direction = 2;
        actor.col = 1;
        actor.row = 1;
        actor.beginHop();
        actor.resetFrame();
    }
    
    /**
     * Lives are decremented before this is called, so game over starts only when the count drops
     * below zero. Example: with 0 lives, one more loss gives -1 and state 3; with 1 life, the loss
     * gives 0 and state 2.
     */
    private void finishFall(final Actor actor) {
        final int state = (actor.lives >= 0) ? 2 : 3;
        this.setState(state);
    }
    
    // Switches the game state and runs its entry actions.
    private void setState(int state) {
        // Extra assets are switched off on every state change; only entering state 7 may turn them
        // back on.
        GameCanvas3.setExtAssets(false);
        GameEngine.state = state;

        switch (state) {

            case 0:
                this.introFrames = 10;
                this.active = true;
                this.queuedAction = 0;
                this.hintFrames = 0;
                break;

            case 1:
                this.active = false;
                // The life is taken on entry, and update later calls finishFall once the 2000 ms
                // have passed.
                this.loseLife(this.player);
                this.roundTimer.start(2000L);
                break;

            case 2:
                break;

            case 3:
                this.roundTimer.start(2000L);
                this.active = false;
                break;

            case 4:
                // Each level has four rounds; after round 3 the round wraps to 0, and the level
                // rises to at most 8. Example: level 8 gives spawnLimit max(8, 12) = 12.
                ++this.round;
                if (this.round >= 4) {
                    this.round = 0;
                    ++this.level;
                    if (this.level > 8) {
                        this.level = 8;
                    }
                    this.spawnLimit = Math.max(8, 4 + this.level);
                }
                break;

            case 7: {
                if (!GameCanvas3.splashNotStarted && GameCanvas3.screenId != 6) {
                    GameCanvas3.setExtAssets(true);
                }
                int centerX = Layout.boardWidth / 2;
                centerX -= 5;
                // Builds the intro sprite 5 px left of the board centre, on cell (1,1).
                this.introSprite = new Actor(null, centerX, Layout.startY, 3, 0, 1, 1, 0, 1);
                this.introSprite.frames = 3;
                this.waveIndex = 0;
                // Levels above 3 reuse the intro path of level 3.
                int levelClamped = Math.min(3, this.level);
                this.waveScript = Layout.introPaths[levelClamped];
                this.waveLength = this.waveScript.length;
                this.waveTimer = 1;
                int row = 0;
                while (row < 2) {
                    for (int col = 0; col < 2; col++) {
                        // Fills the preview with the emptyTile value held at this moment, which
                        // resetLevel sets again after loading the level's colours.
                        this.tileBuffer[row][col] = this.emptyTile;
                    }
                    row++;
                }
                this.tileRow = 0;
                this.tileCol = 0;
                break;
            }

            case 8:
                GameEngine.pauseTimer = 0;
                this.active = false;
                this.roundTimer.start(2000L);
                break;

            case 9:
                this.roundTimer.start(500L);
                break;

            case 10:
                this.showingBonus = true;
                GameEngine.pauseTimer = 0;
                this.roundTimer.start(2500L);
                break;

            case 11: {
                this.roundTimer.start(1500L);
                // Example: level 1, round 2 with 3 discs left gives 1000 + 6*250 + 3*50 = 2650.
                // Level 4, round 0 gives 1000 + 16*250 = 5000, which already reaches the cap.
                this.bonusScore = Math.min(5000,
                        1000 + (this.round + this.level * 4) * 250 + this.discCount * 50);
                System.out.println("m_waveBonus " + this.discCount);
                this.addScore(this.bonusScore);
                break;
            }

            default:
                break;
        }
    }
    
    /**
     * During a freeze, one call only decrements pauseTimer. Otherwise, each on-board enemy whose
     * tickWait returns false starts a hop chosen by its type.
     */
    private void updateEnemies() {
        if (GameEngine.pauseTimer > 0) {
            --GameEngine.pauseTimer;
            return;
        }
        for (int i = 0; i < 10; ++i) {
            if (this.enemies[i] != null) {
                // The cell being left is stored before moving, for the crossing test in
                // checkCollisions.
                this.enemies[i].prevRow = this.enemies[i].row;
                this.enemies[i].prevCol = this.enemies[i].col;
                this.enemies[i].update();
                if (!this.enemies[i].tickWait() && this.enemies[i].onBoard) {
                    switch (this.enemies[i].type) {
                        case 6: {
                            hopRight(this.enemies[i]);
                            break;
                        }
                        case 7: {
                            hopLeft(this.enemies[i]);
                            break;
                        }
                        case 1:
                        case 3:
                        case 4:
                        case 5: {
                            hopDown(this.enemies[i]);
                            break;
                        }
                        case 2:
                        case 8: {
                            chooseHop(this.enemies[i]);
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Type 8 hops down until it reaches row 7, then turns into type 2 and the type counts move
     * with it. Type 2 chases the player: if it is at or below the player's row it hops up,
     * otherwise down, choosing left or right by comparing columns. Example: at (5,2) with the
     * player at (3,3), the rows give e >= e2 and the columns give f <= f2, so it hops up-right to
     * (4,2).
     */
    private void chooseHop(final Actor actor) {
        if (actor.type == 8) {
            if (actor.row < 7) {
                hopDown(actor);
                return;
            }
            this.spriteCounts[8] = 0;
            actor.type = 2;
            this.spriteCounts[2] = 1;
            return;
        }
        final int e = actor.row;
        final int f = actor.col;
        final int e2 = this.player.row;
        final int f2 = this.player.col;
        int c;
        // If it shares the player's cell after the player has left his from-cell, it hops up away,
        // toward the left when the player's column is 1 or less.
        if (e == e2 && f == f2 && (e != this.player.fromRow || f != this.player.fromCol)) {
            if (f2 <= 1) {
                moveUpLeft(actor);
                c = 1;
            }
            else {
                moveUpRight(actor);
                c = 0;
            }
        }
        else if (e >= e2) {
            if (f > f2) {
                moveUpLeft(actor);
                c = 1;
            }
            else {
                moveUpRight(actor);
                c = 0;
            }
        }
        else if (f >= f2) {
            moveDownLeft(actor);
            c = 3;
        }
        else {
            moveDownRight(actor);
            c = 2;
        }
        actor.direction = c;
    }
    
    /**
     * Walks from the left edge: either hops up-right, or on the same row moves one column right
     * with a 16 px sideways arc. The 50/50 choice comes from the random coin flip.
     */
    private void hopRight(final Actor actor) {
        int n = 0;
        if ((this.random.nextInt() >>> 1) % 2 == 1) {
            moveUpRight(actor);
            n = 0;
        }
        else {
            ++actor.col;
            actor.path[0] = actor.x + 9;
            actor.path[1] = actor.y + 4;
            actor.path[2] = actor.x + 13;
            actor.path[3] = actor.y + 4;
            actor.path[4] = actor.x + 16;
            actor.path[5] = actor.y;
            n = 2;
        }
        actor.direction = n;
    }
    
    /**
     * Mirror of hopRight for walkers starting at the right edge: either hops up-left, or moves one
     * column left along the row with a 16 px arc.
     */
    private void hopLeft(final Actor actor) {
        int n = 0;
        if ((this.random.nextInt() >>> 1) % 2 == 1) {
            moveUpLeft(actor);
            n = 1;
        }
        else {
            --actor.col;
            actor.path[0] = actor.x - 4;
            actor.path[1] = actor.y + 7;
            actor.path[2] = actor.x - 12;
            actor.path[3] = actor.y + 5;
            actor.path[4] = actor.x - 16;
            actor.path[5] = actor.y;
            n = 3;
        }
        actor.direction = n;
    }
    
    /**
     * Types 1, 3, 4 and 5 always descend, choosing down-right or down-left with a coin flip.
     */
    private void hopDown(final Actor actor) {
        int n2;
        if ((this.random.nextInt() >>> 1) % 2 == 1) {
            moveDownRight(actor);
            n2 = 2;
        }
        else {
            moveDownLeft(actor);
            n2 = 3;
        }
        actor.direction = n2;
    }
    
    private void updateActors(final Actor[] array, final int n) {
        // The count 7 identifies the discs array, so discs keep moving during a freeze while
        // enemies do not.
        if (GameEngine.pauseTimer > 0 && n != 7) {
            return;
        }
        for (int i = 0; i < n; ++i) {
            if (array[i] != null) {
                updateActor(array[i]);
            }
        }
    }
    
    // Moves an actor to its next queued path point and handles the landing.
    private void updateActor(final Actor actor) {
        final int[] v = actor.path;
        boolean playerLost = false;
        // 0 marks an empty slot, so a point with x or y equal to 0 can never be queued. Example:
        // three queued points take three calls; the landing runs on the third call, when no point
        // is left to shift forward.
        if (v[0] != 0 && v[1] != 0) {
            actor.x = v[0];
            actor.y = v[1];
            v[0] = 0;
            v[1] = 0;
            if (v[2] != 0 && v[3] != 0) {
                v[0] = v[2];
                v[1] = v[3];
                v[2] = 0;
                v[3] = 0;
                if (v[4] != 0 && v[5] != 0) {
                    v[2] = v[4];
                    v[3] = v[5];
                    v[4] = 0;
                    v[5] = 0;
                    return;
                }
            }
            else {
                final int d = actor.type;
                // A player landing starts the one-tick delay. While ready is false (after a disc
                // ride), only the flag is reset, and the tile is not changed again.
                if (this.active && d == 0) {
                    this.delayFrames = 1;
                    if (this.ready) {
                        landOnTile(actor);
                    } else {
                        this.ready = true;
                    }
                    actor.hopState = 0;
                    playSound(1);
                }
                // Discs never fall. Once the player has fallen (justFell), no actor's fall check
                // runs until resumeAfterDeath clears the flag.
                if (d != 9 && !this.justFell) {
                    checkFallOff(actor);
                }
                if (d != 0) {
                    landOnTile(actor);
                }
            }
            return;
        }
        // Once an enemy's fall path is used up, the enemy is removed and its type count is reset.
        if (!actor.onBoard && actor.type != 0) {
            this.enemies[actor.slot] = null;
            this.spriteCounts[actor.type] = 0;
            --this.enemyCount;
        }
        else if (this.justFell && actor.type == 0) {
            playerLost = true;
        }
        // checkFallOff sets active before the fall, so this starts state 1 once; state 1's entry
        // clears active, which stops it from repeating.
        if (playerLost && this.active) {
            this.setState(1);
        }
    }
    
    private void loseLife(final Actor actor) {
        // Decrements lives and passes the new count to the hud in one step.
        this.hud.moveSelection((this.player.lives -= 1));
        actor.visible = false;
    }
    
    private void addScore(final int n) {
        final int j = this.player.score;
        int n2 = 0;
        final int n3 = j + n;
        // extra life at 8000 points and every 14000 after that
        if (j < 8000) {
            if (n3 >= 8000) {
                n2 = 1;
            }
        }
        else if ((j - 8000) % 14000 > (n3 - 8000) % 14000) {
            n2 = 1;
        }
        if (n2 != 0) {
            this.hud.moveSelection(++this.player.lives);
        }
        this.hud.setMoves(this.player.score = n3);
    }
    
    /**
     * Applies a landing's effect to the cell under the actor and updates cells and the hud
     * together. Landings outside the triangle 1 <= col <= row <= 7 do nothing here, because
     * checkFallOff handles them.
     */
    private void landOnTile(final Actor actor) {
        final int e = actor.row;
        final int f = actor.col;
        final int d = actor.type;
        if (e <= 7 && e > 0 && f <= e && f > 0) {
            int tile = 0;
            final int current = this.cells[e - 1][f - 1];
            switch (d) {
                case 0: {
                    this.lastRow = this.player.row;
                    this.lastCol = this.player.col;
                    // An unsolved cell moves one colour forward: to thirdTile for 15 points on
                    // three-colour levels, otherwise to solvedTile for 25 points.
                    if (current != this.solvedTile) {
                        if (this.colorCount == 3 && current != this.thirdTile) {
                            tile = this.thirdTile;
                            this.addScore(15);
                        }
                        else {
                            tile = this.solvedTile;
                            this.addScore(25);
                        }
                        this.cells[e - 1][f - 1] = tile;
                        this.hud.setCell(e - 1, f - 1, tile);
                    }
                    else {
                        // On an already solved cell, tileMode decides: 1 steps back to thirdTile
                        // or emptyTile, 2 resets to emptyTile, and 0 leaves the cell unchanged and
                        // awards no points.
                        switch (this.tileMode) {
                            case 1: {
                                tile = ((this.colorCount == 3) ? this.thirdTile : this.emptyTile);
                                break;
                            }
                            case 2: {
                                tile = this.emptyTile;
                                break;
                            }
                        }
                        if (this.tileMode != 0) {
                            this.cells[e - 1][f - 1] = tile;
                            this.hud.setCell(e - 1, f - 1, tile);
                        }
                    }
                    // Checked after every player landing, so the final cell switches straight to
                    // state 10.
                    this.checkLevelClear();
                    break;
                }
                case 1:
                case 3:
                case 8: {
                    return;
                }
                case 2: {
                    playSound(2);
                    return;
                }
                case 4:
                case 5: {
                    // Types 4 and 5 reset any coloured cell to emptyTile.
                    if (current != this.emptyTile) {
                        this.cells[e - 1][f - 1] = this.emptyTile;
                        this.hud.setCell(e - 1, f - 1, this.emptyTile);
                        return;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    private boolean checkLevelClear() {
        int n = 0;
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 7; ++j) {
                if (this.cells[i][j] == this.solvedTile) {
                    ++n;
                }
            }
        }
        // 28 is the number of playable cells (1 + 2 + ... + 7).
        if (n >= 28) {
            this.completeLevel();
            return true;
        }
        return false;
    }
    
    private void completeLevel() {
        setState(10);
        playSound(4);
    }

    /**
     * Draws the board, any freeze indicator, the discs and the enemies, then a message box with
     * the first save label; paintScreenB does the same with the second label.
     */
    public final void paintScreenA(final Graphics g) {
        this.hud.refresh();
        if (GameEngine.pauseTimer > 0) {
            paintTimeStop(g);
        }
        paintDiscs(g);
        paintEnemies(g);
        SpriteRenderer.drawMessageBox(g, GameCanvas3.saveLabels[0]);
    }

    public final void paintScreenB(final Graphics g) {
        this.hud.refresh();
        if (GameEngine.pauseTimer > 0) {
            paintTimeStop(g);
        }
        paintDiscs(g);
        paintEnemies(g);
        SpriteRenderer.drawMessageBox(g, GameCanvas3.saveLabels[1]);
    }

    /**
     * Clears the screen to black, then draws the board and actors unless the intro is showing.
     * Actors are drawn 10 px lower through a translate, and each translate is undone before the
     * next drawing.
     */
    public final void paintGame(final Graphics graphics) {
        graphics.setColor(0);
        KeyMapper.fillRectSafe(graphics, 0, 0, Layout.width, Layout.height);
        if (state != 7) {
            if (state == 10 ? !paused : (state == 11 && this.hud.value != this.solvedTile)) {
                this.hud.fillGrid();
            }
            // After boarding a disc, the board is drawn with colour 34816 for hintFrames frames;
            // after that a normal refresh is used.
            if (this.onDisc && state == 0 && this.hintFrames > 0) {
                --this.hintFrames;
                this.hud.paintBoard(graphics, 34816);
            }
            else {
                this.hud.refresh();
            }
            if (GameEngine.pauseTimer > 0) {
                paintTimeStop(graphics);
            }
            paintDiscs(graphics);
            graphics.translate(0, 10);
            paintEnemies(graphics);
            graphics.translate(0, -10);
        }
        switch (state) {
            case 7:
                graphics.translate(0, -5);
                // The intro draws the 2x2 preview panel and the intro sprite 5 px higher.
                SpriteRenderer.drawGridPanel(graphics, this.tileBuffer, this.round, this.level);
                SpriteRenderer.drawQbert(graphics, this.introSprite);
                graphics.translate(0, 5);
                break;
            case 0:
            case 2: {
                graphics.translate(0, 10);
                SpriteRenderer.drawQbert(graphics, this.player);
                graphics.translate(0, -10);
                break;
            }
            case 4:
            case 10: {
                graphics.translate(0, 10);
                SpriteRenderer.drawQbert(graphics, this.player);
                graphics.translate(0, -10);
                break;
            }
            // When the player is caught, enemies are drawn again after the player, and the curse
            // graphic is drawn last.
            case 8: {
                graphics.translate(0, 10);
                SpriteRenderer.drawQbert(graphics, this.player);
                paintEnemies(graphics);
                SpriteRenderer.drawCurse(graphics, this.player);
                graphics.translate(0, -10);
                break;
            }
            case 11: {
                graphics.translate(0, 10);
                SpriteRenderer.drawQbert(graphics, this.player);
                graphics.translate(0, -10);
                this.paintBonus(graphics);
                break;
            }
            case 3: { // game over
                if (!this.roundTimer.isDone()) {
                    GameCanvas3.setSplash(false);
                    GameCanvas3.setBigFont(true);
                    SpriteRenderer.drawMessage(graphics);
                    GameCanvas3.softkeysVisible = false;
                    ++this.introFrames;
                    break;
                }
                // Setting state 100 stops this branch from running again on the next paint.
                GameEngine.state = 100;
                GameCanvas3.score = this.hud.moves;
                boolean b = false;
                // The score qualifies if it beats any of the 10 stored scores; qualifying scores
                // go to name entry (screen 12), all others to screen 14.
                for (int j = 0; j < 10; ++j) {
                    if (GameCanvas3.score > GameCanvas3.scoreValues[j]) {
                        b = true;
                    }
                    if (b) {
                        break;
                    }
                }
                if (b) {
                    GameCanvas3.gameStarted = false;
                    this.screen.hiscorePending = true;
                    GameCanvas3.letterIndex = 0;
                    GameCanvas3.screenId = 12;
                }
                else {
                    GameCanvas3.cursor = 0;
                    GameCanvas3.screenId = 14;
                }
                GameCanvas3.runMode = 51;
                break;
            }
            default:
                break;
        }
        if (GameEngine.paused && state != 3 && state != 7) {
            graphics.translate(0, 10);
            SpriteRenderer.drawQbert(graphics, this.player);
            graphics.translate(0, -10);
        }
    }
    
    private static void paintTimeStop(final Graphics graphics) {
        // Shows the freeze time in steps of 8 ticks: 40 gives 5, and 17 gives 2.
        SpriteRenderer.drawTimeStop(graphics, GameEngine.pauseTimer / 8);
    }
    
    private void paintEnemies(final Graphics graphics) {
        for (int i = 0; i < 10; ++i) {
            if (this.enemies[i] != null) {
                SpriteRenderer.drawEntity(graphics, 0, this.enemies[i]);
            }
        }
    }
    
    /**
     * Draws a box 31 px high with 10 px side margins, centred vertically, holding a centred title
     * and the bonusScore centred 13 px below it.
     */
    private void paintBonus(final Graphics graphics) {
        final int n = (GameCanvas3.screenHeight - 31) / 2;
        final int n2 = GameCanvas3.screenWidth - 20;
        final int n3 = 10;
        GameCanvas3.drawBox(graphics, n3, n, n2, 31);
        GameCanvas3.setSplash(false);
        GameCanvas3.setBigFont(true);
        final int n4 = 10 + (n2 - FontRenderer.measureText(GameCanvas3.gameOverLabels[0])) / 2;
        final int n5 = n + 3 + 2;
        FontRenderer.drawText(graphics, n4, n5, false, GameCanvas3.gameOverLabels[0]);
        FontRenderer.drawSmallText(graphics, n3 + (n2 - FontRenderer.measureObject(String.valueOf(this.bonusScore))) / 2, n5 + 10 + 3, String.valueOf(this.bonusScore));
    }
    
    private static void paintDiscs(final Graphics graphics) {
        int n = 0;
        // A pending paused flag makes this paint draw the discs with frame -1, and the flag is
        // cleared here.
        if (GameEngine.paused) {
            GameEngine.paused = false;
            n = -1;
        }
        for (int i = 0; i < 7; ++i) {
            if (GameEngine.discs[i] != null) {
                SpriteRenderer.drawSpinner(graphics, n, GameEngine.discs[i]);
            }
        }
    }
    
    /**
     * Ignored while the player is inactive (riding a disc, caught or fallen). lastRow/lastCol keep
     * the cell being left.
     */
    private void tryMove(final int i) {
        if (this.active) {
            this.lastRow = this.player.row;
            this.lastCol = this.player.col;
            switch (i) {
                case 0:
                    this.player.direction = 0;
                    moveUpRight(this.player);
                    return;
                case 1:
                    this.player.direction = 1;
                    moveUpLeft(this.player);
                    return;
                case 2:
                    this.player.direction = 2;
                    moveDownRight(this.player);
                    return;
                case 3:
                    this.player.direction = 3;
                    moveDownLeft(this.player);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * The player gets hopState 127 and others 2; checkCollisions uses hopState == 2 to spot an
     * enemy that has just started its hop.
     */
    private static void prepareMove(final Actor actor) {
        int i = 2;
        if (actor.type == 0) {
            i = 127;
        }
        actor.hopState = i;
        actor.beginHop();
    }
    
    /**
     * Moves to the up-right neighbour: row minus 1, same column. The default arc is (x+1, y-5),
     * (x+6, y-14), (x+8, y-12), ending 8 px right and 12 px up, one cell's offset. Type 6 reaches
     * the same end point by a different arc.
     */
    private void moveUpRight(final Actor actor) {
        prepareMove(actor);
        final int[] v = actor.path;
        switch (actor.type) {
            case 6: {
                --actor.row;
                v[0] = actor.x + 1;
                v[1] = actor.y - 5;
                v[2] = actor.x + 5;
                v[3] = actor.y - 10;
                v[4] = actor.x + 8;
                v[5] = actor.y - 12;
                return;
            }
            default: {
                --actor.row;
                v[0] = actor.x + 1;
                v[1] = actor.y - 5;
                v[2] = v[0] + 5;
                v[3] = v[1] - 9;
                v[4] = v[2] + 2;
                v[5] = v[3] + 2;
                return;
            }
        }
    }
    
    /**
     * Moves to the up-left neighbour: row and column both minus 1. The arc always ends at (x-8,
     * y-12); type 7 uses a lower middle part of the arc.
     */
    private void moveUpLeft(final Actor actor) {
        prepareMove(actor);
        final int[] v = actor.path;
        --actor.row;
        --actor.col;
        switch (actor.type) {
            default: {
                v[0] = actor.x - 1;
                v[1] = actor.y - 5;
                v[2] = actor.x - 6;
                v[3] = actor.y - 14;
                break;
            }
            case 7: {
                v[0] = actor.x + 1;
                v[1] = actor.y - 3;
                v[2] = actor.x - 4;
                v[3] = actor.y - 9;
                break;
            }
        }
        v[4] = actor.x - 8;
        v[5] = actor.y - 12;
    }
    
    /**
     * Moves to the down-right neighbour: row and column both plus 1. Points (x+3, y-3), (x+7,
     * y+6), (x+8, y+12) lift first, then drop one cell's offset.
     */
    private void moveDownRight(final Actor actor) {
        prepareMove(actor);
        final int[] v = actor.path;
        ++actor.row;
        ++actor.col;
        v[0] = actor.x + 3;
        v[1] = actor.y - 3;
        v[2] = v[0] + 4;
        v[3] = v[1] + 9;
        v[4] = v[2] + 1;
        v[5] = v[3] + 6;
    }
    
    /**
     * Moves to the down-left neighbour: row plus 1, same column. The arc mirrors moveDownRight and
     * ends at (x-8, y+12).
     */
    private void moveDownLeft(final Actor actor) {
        prepareMove(actor);
        final int[] v = actor.path;
        ++actor.row;
        v[0] = actor.x - 3;
        v[1] = actor.y - 3;
        v[2] = v[0] - 4;
        v[3] = v[1] + 9;
        v[4] = v[2] - 1;
        v[5] = v[3] + 6;
    }

    // Carries the player on a disc up to the start cell, then drops him onto it.
    private void rideDisc(final Actor actor) {
        final int[] v = actor.path;
        final Actor disc = GameEngine.discs[targetIndex];
        final int a = actor.x;
        final int discX = disc.x;
        final int discY = disc.y;
        boolean moved = false;
        // The disc rises 5 px per call until it reaches startY - 8, carrying the player 10 px
        // above it.
        if (discY > Layout.startY - 8) {
            final int max = Math.max(discY - 5, Layout.startY - 8);
            disc.y = max;
            actor.y = max - 10;
            moved = true;
        }
        // Horizontally the disc moves at most 3 px per call toward startX, without going past it.
        if (discX > Layout.startX) {
            final int n = Math.max(Layout.startX, discX - 3);
            moved = true;
            disc.x = n;
            actor.x = n;
        }
        else if (discX < Layout.startX) {
            final int n = Math.min(Layout.startX, discX + 3);
            moved = true;
            disc.x = n;
            actor.x = n;
        }
        // The drop happens on the call after the disc has stopped: the disc is removed, the player
        // gets a path onto cell (1,1), and the landing is applied at once with landOnTile.
        if (this.waitingFall) {
            this.snakeAbove = false;
            this.onDisc = false;
            this.waitingFall = false;
            actor.onBoard = true;
            this.active = true;
            actor.row = 1;
            actor.col = 1;
            GameEngine.discs[targetIndex] = null;
            --this.discCount;
            this.lastCol = 1;
            this.lastRow = 1;
            final int p2 = Layout.startX;
            v[0] = a;
            v[1] = Layout.startY - 6;
            v[2] = p2;
            v[3] = Layout.startY - 4;
            v[4] = p2;
            v[5] = Layout.startY;
            actor.x = Layout.startX;
            actor.y = Layout.startY;
            actor.beginHop();
            landOnTile(actor);
            return;
        }
        // With the disc in place and no snake near the top, the next call drops the player.
        // Otherwise the ride waits until no type 2 enemy is on rows 1..3; findSnakeRow returns -1
        // when there is none.
        if (!moved) {
            this.queuedAction = 0;
            if (!this.snakeAbove) {
                this.waitingFall = true;
                return;
            }
            if (this.findSnakeRow() < 0 || this.findSnakeRow() > 3) {
                this.snakeAbove = false;
            }
        }
    }

    /**
     * Returns the row of the first on-board type 2 enemy, or -1 when there is none.
     */
    private int findSnakeRow() {
        for (int i = 0; i < 10; ++i) {
            if (this.enemies[i] != null && this.enemies[i].onBoard && this.enemies[i].type == 2) {
                return this.enemies[i].row;
            }
        }
        return -1;
    }
    
    /**
     * Side walkers (types 6 and 7) hit the player when both coordinates are within 4 px, widened
     * to 6 px while path[3] holds a queued point. Other enemies are tested by cells: two actors
     * that swap cells, an enemy that has just started its hop from the player's cell, or two
     * actors leaving the same cell.
     */
    private void checkCollisions() {
        final int a = this.player.x;
        final int b = this.player.y;
        if (this.player.onBoard) {
            for (int i = 0; i < this.enemies.length; ++i) {
                if (this.enemies[i] != null) {
                    boolean b2 = false;
                    boolean b3 = false;
                    final Actor actor = this.enemies[i];
                    if (actor.type == 6 || actor.type == 7) {
                        int n3 = 4;
                        int n4 = 4;
                        if (this.player.path[3] > 0) {
                            n3 = (n4 = 6);
                        }
                        final int a2 = actor.x;
                        final int b4 = actor.y;
                        if (a2 >= a - n3 && a2 <= a + n3 && b4 >= b - n4 && b4 <= b + n4) {
                            b3 = true;
                        }
                    }
                    else {
                        final int g = this.player.prevRow;
                        final int h = this.player.prevCol;
                        final int e = this.player.row;
                        final int f = this.player.col;
                        final int p6 = actor.fromRow;
                        final int q2 = actor.fromCol;
                        if (!this.player.isMoving()) {
                            if (e == p6 && f == q2 && this.player.fromRow == actor.row && this.player.fromCol == actor.col) {
                                b2 = true;
                            }
                        }
                        else if (!actor.atHopStart() && GameEngine.pauseTimer <= 0) {
                            if (e == p6 && f == q2 && this.player.fromRow == actor.row && this.player.fromCol == actor.col) {
                                b3 = true;
                                System.out.println("col end: " + actor.row);
                            }
                            else if (actor.hopState == 2 && e == p6 && f == q2) {
                                b3 = true;
                                System.out.println("just on square: " + actor.row);
                            }
                        }
                        else if (g == actor.prevRow && h == actor.prevCol && (this.player.row != this.player.fromRow || this.player.col != this.player.fromCol)) {
                            b3 = true;
                            System.out.println("col start: " + actor.row);
                        }
                    }
                    // During a freeze, only types 3, 4 and 5 can be collected; contact with other
                    // enemies is ignored. Contact with any other enemy costs a life and enters
                    // state 8, unless the board is already solved.
                    if (b2 || b3) {
                        final int j = actor.type;
                        if (GameEngine.pauseTimer > 0 && j != 3 && j != 4 && j != 5) {
                            return;
                        }
                        if (j != 3 && j != 4 && j != 5) {
                            if (this.checkLevelClear()) {
                                return;
                            }
                            playSound(3);
                            this.setState(8);
                            this.hud.moveSelection(--this.player.lives);
                            return;
                        }
                        // Type 3 is worth 100 points and starts a 40-tick freeze; types 4 and 5
                        // are worth 300. The collected enemy is removed.
                        if (j == 3) {
                            this.addScore(100);
                            startTimeStop();
                        }
                        else {
                            this.addScore(300);
                        }
                        this.enemies[i] = null;
                        actor.visible = false;
                        --this.enemyCount;
                        this.enemies[actor.slot] = null;
                        this.spriteCounts[actor.type] = 0;
                    }
                }
            }
        }
    }
    
    private static void startTimeStop() {
        GameEngine.pauseTimer = 40;
    }
    
    /**
     * The player falls when outside the triangle, unless a disc is waiting on that edge. Type 6
     * falls once its column reaches its row, type 7 once its column is 0 or less, and the rest
     * when outside the triangle.
     */
    private void checkFallOff(final Actor actor) {
        if (actor.onBoard) {
            final int e = actor.row;
            final int f = actor.col;
            boolean b2 = false;
            switch (actor.type) {
                case 0: {
                    if (e > 7 || e <= 0 || f > e || f <= 0) {
                        b2 = !this.boardDisc(actor);
                    }
                    break;
                }
                case 6: {
                    if (actor.col >= actor.row) {
                        b2 = true;
                        break;
                    }
                    break;
                }
                case 7: {
                    if (actor.col <= 0) {
                        b2 = true;
                        break;
                    }
                    break;
                }
                default: {
                    b2 = (e > 7 || e <= 0 || f > e || f <= 0);
                    break;
                }
            }
            if (b2) {
                // active must be true here so that, for the player, updateActor enters state 1
                // when the fall path is used up.
                this.active = true;
                fallOff(actor);
                actor.onBoard = false;
            }
        }
    }
    
    /**
     * Boarding uses the row the player reached and the side from his column (0 is left, any other
     * column right). The disc's flag is used up, the ride starts, and targetIndex is set to the
     * disc whose row and column equal the player's.
     */
    private boolean boardDisc(final Actor actor) {
        final int e = actor.row;
        final int f = actor.col;
        if (e >= 0 && e < 7) {
            int f2 = 0;
            if (f > 0) {
                f2 = 1;
            }
            if (this.cellFlags[e][f2]) {
                actor.onBoard = false;
                if (!this.onDisc) {
                    playSound(5);
                }
                this.onDisc = true;
                // The ride waits at the top if a snake is on rows 1..3 when the player boards.
                this.snakeAbove = (this.findSnakeRow() <= 3 && this.findSnakeRow() > 0);
                this.hintFrames = 2;
                for (int i = 0; i < 7; ++i) {
                    if (GameEngine.discs[i] != null) {
                        final int e2 = GameEngine.discs[i].row;
                        final int f3 = GameEngine.discs[i].col;
                        if (e2 == e && f == f3) {
                            GameEngine.targetIndex = GameEngine.discs[i].slot;
                        }
                    }
                }
                this.cellFlags[e][f2] = false;
                return true;
            }
        }
        return false;
    }
    
    private void fallOff(final Actor actor) {
        switch (actor.type) {
            // playing false makes resumeAfterDeath restart the player from the start cell.
            case 0: {
                this.playing = false;
                this.justFell = true;
                setFallAnim(actor);
                playSound(0);
                return;
            }
            case 1: {
                setFallAnim(actor);
                return;
            }
            // Luring the chasing enemy off the board scores 500 and removes all enemies.
            case 2: {
                this.snakeAbove = false;
                setFallAnim(actor);
                this.addScore(500);
                this.clearEnemies();
                return;
            }
            case 3: {
                setFallAnim(actor);
                return;
            }
            case 4: {
                setFallAnim(actor);
                return;
            }
            case 5: {
                setFallAnim(actor);
                return;
            }
            // Side walkers leave sideways with 4, 10 and 18 px steps at the same height.
            case 6: {
                final int a = actor.x;
                final int b = actor.y;
                final int[] v = actor.path;
                v[0] = a + 4;
                v[1] = b;
                v[2] = a + 10;
                v[3] = b;
                v[4] = a + 18;
                v[5] = b;
                return;
            }
            case 7: {
                final int a2 = actor.x;
                final int b2 = actor.y;
                final int[] v2 = actor.path;
                v2[0] = a2 - 4;
                v2[1] = b2;
                v2[2] = a2 - 10;
                v2[3] = b2;
                v2[4] = a2 - 18;
                v2[5] = b2;
                return;
            }
            default: {
                return;
            }
        }
    }
    
    /**
     * Drops the actor 16 px over three points, drifting 1 px per point to the right, or to the
     * left when the column is 0 or less or below row 7 at column 1 or less. Example: from (x, y)
     * at column 0, the points are (x-1, y+3), (x-2, y+8), (x-3, y+16).
     */
    private static void setFallAnim(final Actor actor) {
        int n = 1;
        if (actor.col <= 0) {
            n = -1;
        }
        if (actor.row > 7 && actor.col <= 1) {
            n = -1;
        }
        final int a = actor.x;
        final int b = actor.y;
        final int[] v = actor.path;
        v[0] = a + n;
        v[1] = b + 3;
        v[2] = v[0] + n;
        v[3] = b + 8;
        v[4] = v[2] + n;
        v[5] = b + 16;
    }
}
