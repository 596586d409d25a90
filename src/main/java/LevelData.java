/**
 * Screen layout of the 176 x 206 game screen and the level tables. The canvas writes the screen
 * size and centres the layout; the board, the sprites, the holder and the game logic read it.
 * Positions of actors are those of the player standing on a cube: cube (row, cube) of the pyramid,
 * row 1..7 and cube 1..row, is at x topCubeX + 24 * (cube - 1) - 12 * (row - 1) and y topCubeY +
 * 18 * (row - 1).
 */
public final class LevelData
{
    public static int screenWidth = 176;
    public static int screenHeight = 206;
    /** Width of the playfield; the pyramid is centred on half of it. */
    public static int viewWidth = 176;

    /** Left edge of the pyramid's bottom row and the x of the score, lives, level and round. */
    public static int boardX = 4;
    public static int scoreX = 174;
    public static int livesX = 6;
    public static int levelX = 174;
    public static int roundX = 174;

    /** The top cube of the pyramid is drawn at y 25 + playfieldTop. */
    public static int playfieldTop = 20;
    /** y of the first life; further lives follow 12 px apart below it. */
    public static int livesY = 56;
    /** y of the time-stop icons at the bottom left. */
    public static int timerY = 182;
    /** The 90 x 40 saving window, centred on the screen. */
    public static int savingWindowX = 43;
    public static int savingWindowY = 83;

    /**
     * The player on the top cube. A waypoint at x or y 0 counts as none, so x is one short of the
     * cube's centre: then no hop, fall or walk of any actor passes through x 0.
     */
    public static int topCubeX = 77;
    public static int topCubeY = 34;
    /** Added to GameModel.calcDiscY so a rider stands 10 px above a disc at the hop's landing. */
    public static int discOffsetY = 15;

    /** Enemies drop onto cube (2, 1) or (2, 2) and land at spawnY. */
    public static int spawnLeftX = 65;
    public static int spawnRightX = 89;
    public static int spawnY = 52;
    /** Type 6 enters at row 7 beside cube 1, type 7 on cube (7, 7), each a pixel off so no walk meets x 0. */
    public static int uggSpawnX = -18;
    public static int wrongwaySpawnX = 148;
    public static int sideSpawnY = 142;

    /**
     * [level][round], level capped at 5. Entries 0..8 enable the enemy types (0 player, 1 red
     * ball, 2 snake, 3 green ball, 4 and 5 the cube changers, 6 and 7 the side walkers, 8 the
     * snake's egg), 9 the spawn delay in frames, 10 the enemies' speed (higher is slower), 11 the
     * colour mode (0 a finished cube stays, 1 it steps back, 2 it goes back to the start colour),
     * 12 and 13 the left and right cube sides, then the start colour, the alternate colour in
     * three-colour rounds, and the target colour.
     */
    public static int[][][] roundData =
    {
        {
            {0, 1, 0, 0, 0, 0, 0, 0, 1, 40, 4, 0, 0x7090B0, 0x304860, 0x2040C0, 0xE0C020},
            {0, 1, 0, 1, 0, 0, 0, 0, 1, 36, 4, 0, 0x7090B0, 0x304860, 0x30A030, 0xC03090},
            {0, 1, 0, 1, 0, 1, 0, 0, 1, 32, 4, 0, 0x7090B0, 0x304860, 0xA04020, 0x40C0E0},
            {0, 1, 0, 1, 1, 1, 0, 0, 1, 30, 4, 0, 0x7090B0, 0x304860, 0x8030A0, 0xE0E0E0}
        },
        {
            {0, 1, 0, 1, 0, 0, 0, 0, 1, 34, 3, 0, 0xB09060, 0x604828, 0x2040C0, 0x30A030, 0xE0C020},
            {0, 1, 0, 1, 1, 1, 0, 0, 1, 32, 3, 0, 0xB09060, 0x604828, 0xC03090, 0xE07020, 0x40C0E0},
            {0, 1, 0, 1, 1, 1, 1, 0, 1, 28, 3, 0, 0xB09060, 0x604828, 0x30A030, 0xE0E0E0, 0x2040C0},
            {0, 1, 0, 1, 1, 1, 1, 1, 1, 26, 3, 0, 0xB09060, 0x604828, 0x8030A0, 0xA04020, 0xE0C020}
        },
        {
            {0, 1, 0, 1, 1, 1, 0, 0, 1, 30, 3, 1, 0x90B070, 0x406030, 0xE0C020, 0x2040C0},
            {0, 1, 0, 1, 1, 1, 1, 0, 1, 28, 3, 1, 0x90B070, 0x406030, 0x40C0E0, 0xC03090},
            {0, 1, 0, 1, 1, 1, 0, 1, 1, 26, 3, 1, 0x90B070, 0x406030, 0xE0E0E0, 0x30A030},
            {0, 1, 0, 1, 1, 1, 1, 1, 1, 24, 3, 1, 0x90B070, 0x406030, 0xE07020, 0x8030A0}
        },
        {
            {0, 1, 0, 1, 1, 1, 1, 1, 1, 28, 2, 1, 0xB070A0, 0x583050, 0x2040C0, 0xE0E0E0, 0xE0C020},
            {0, 1, 0, 1, 1, 1, 1, 1, 1, 26, 2, 1, 0xB070A0, 0x583050, 0x30A030, 0x40C0E0, 0xC03090},
            {0, 1, 0, 1, 1, 1, 1, 1, 1, 24, 2, 1, 0xB070A0, 0x583050, 0xA04020, 0xE0C020, 0x2040C0},
            {0, 1, 0, 1, 1, 1, 1, 1, 1, 22, 2, 1, 0xB070A0, 0x583050, 0x8030A0, 0x30A030, 0xE07020}
        },
        {
            {0, 1, 0, 1, 1, 1, 1, 1, 1, 24, 1, 2, 0x80A0A0, 0x385050, 0xE0C020, 0x8030A0, 0x40C0E0},
            {0, 1, 0, 1, 1, 1, 1, 1, 1, 22, 1, 2, 0x80A0A0, 0x385050, 0x2040C0, 0xE07020, 0x30A030},
            {0, 1, 0, 1, 1, 1, 1, 1, 1, 22, 1, 2, 0x80A0A0, 0x385050, 0xC03090, 0xE0E0E0, 0xA04020},
            {0, 1, 0, 1, 1, 1, 1, 1, 1, 20, 1, 2, 0x80A0A0, 0x385050, 0x30A030, 0xE0C020, 0x2040C0}
        },
        {
            {0, 1, 0, 1, 1, 1, 1, 1, 1, 20, 0, 2, 0xA0A0A0, 0x505050, 0x40C0E0, 0xC03090, 0xE0C020},
            {0, 1, 0, 1, 1, 1, 1, 1, 1, 18, 0, 2, 0xA0A0A0, 0x505050, 0xE07020, 0x2040C0, 0xE0E0E0},
            {0, 1, 0, 1, 1, 1, 1, 1, 1, 16, 0, 2, 0xA0A0A0, 0x505050, 0x8030A0, 0x30A030, 0x40C0E0},
            {0, 1, 0, 1, 1, 1, 1, 1, 1, 15, 0, 2, 0xA0A0A0, 0x505050, 0xE0E0E0, 0xA04020, 0xC03090}
        }
    };

    /**
     * [level][round][row][side]: a disc beside row index 0..6, side 0 left and 1 right. A disc at
     * row index r is reached by hopping up off the edge of pyramid row r + 1.
     */
    public static boolean[][][][] discLayout = new boolean[6][4][7][2];

    /** The discs of each [level][round] as pairs of row index and side. */
    private static final int[][][] discSpots =
    {
        {{3, 0, 3, 1}, {2, 0, 4, 1}, {4, 0, 2, 1}, {3, 0, 5, 1}},
        {{2, 0, 4, 1}, {5, 0, 3, 1}, {3, 0, 3, 1}, {4, 0, 2, 1}},
        {{3, 0, 4, 1, 5, 1}, {2, 0, 4, 0, 3, 1}, {5, 0, 2, 1, 4, 1}, {3, 0, 5, 0, 3, 1}},
        {{4, 0, 2, 1}, {2, 0, 5, 1}, {5, 0, 3, 1}, {3, 0, 4, 1}},
        {{2, 0, 5, 0, 4, 1}, {3, 0, 2, 1, 5, 1}, {4, 0, 3, 1}, {5, 0, 2, 1}},
        {{3, 0, 3, 1}, {5, 0, 4, 1}, {2, 0, 5, 1}, {4, 0, 4, 1}}
    };

    static
    {
        for (int level = 0; level < discSpots.length; level++)
            for (int round = 0; round < discSpots[level].length; round++)
                for (int i = 0; i < discSpots[level][round].length; i += 2)
                    discLayout[level][round][discSpots[level][round][i]][discSpots[level][round][i + 1]] = true;
    }

    /**
     * Hops of the intro on its 2 x 2 grid for levels 0..3: 0 up-right, 1 up-left, 2 down-right, 3
     * down-left. Each starts on cell (0, 0) and stays within the grid.
     */
    public static byte[][] introScripts =
    {
        {2, 3, 1, 0},
        {2, 3, 1, 0, 2, 3, 1, 0},
        {2, 3, 1, 0, 3, 0},
        {3, 2, 0, 1, 3, 2, 0, 1}
    };

    /** Each entry is one chance in ten for its enemy type. The snake (2) hatches from its egg (8). */
    private static final int[] enemyTypeOdds = {1, 1, 1, 8, 8, 3, 4, 5, 6, 7};

    /** Picks an enemy type from a non-negative random number. */
    public static int pickEnemyType(int roll)
    {
        return enemyTypeOdds[roll % enemyTypeOdds.length];
    }
}
