/*
 * Draws the game's menus, HUD and board pieces with MIDP Graphics, using tables of sprite
 * rectangles cut from atlas images. Each sprite rectangle is drawn by clipping to its destination
 * box and drawing the whole atlas shifted so the wanted source region lands inside the clip.
 * Isometric cubes are built from rows and columns of filled rectangles rather than images.
 * drawEntity sends each sprite to a per-kind helper that picks a frame from the sprite's frame and
 * flags. drawQbert and drawAnimated also change sprite.step, and drawAnimated changes shared
 * static counters, so calling them once per frame is what moves their animations forward.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class HudPainter {
    /**
     * Camera scroll, subtracted from the lives column position in drawLives.
     */
    public static int scrollX;
    public static int scrollY;
    /**
     * Size of the area cleared at the start of drawSelectionPanel.
     */
    public static short viewWidth;

    public static  short viewHeight;
    /**
     * frameCounter, frameLimit and stepForward are shared by every drawAnimated call: the counter
     * climbs to frameLimit while frames advance, then counts back to 0 before advancing resumes.
     */
    public static byte frameCounter = 0;
    public static byte frameLimit = 0;
    public static boolean stepForward = true;
    // Sprite rectangles are stored as {srcX, srcY, offsetX, offsetY, width, height}.
    public static final short[][] iconRects;
    private static final short[][] glyphRects;
    private static final short[][] digitRects;
    private static final short[][][] markerFrames;
    private static final short[][] badgeRects;
    /**
     * drawBlob uses entries 0 and 1 for the non-upright kind and 2 + frame*2 (+1 when flags[0] is
     * set) for the upright kind, so upright frames 0 to 3 fit.
     */
    private static final short[][] creatureRects = {
        { (short) 56, (short) 88, (short) 0, (short) 0, (short) 12, (short) 9},
        { (short) 68, (short) 89, (short) 0, (short) 0, (short) 9, (short) 10},
        { (short) 93, (short) 36, (short) 0, (short) 0, (short) 14, (short) 22},
        { (short) 98, (short) 159, (short) 0, (short) 0, (short) 14, (short) 29},
        { (short) 0, (short) 85, (short) 0, (short) 0, (short) 15, (short) 22},
        { (short) 113, (short) 159, (short) 0, (short) 0, (short) 14, (short) 29},
        { (short) 29, (short) 105, (short) 0, (short) 0, (short) 16, (short) 21},
        { (short) 81, (short) 58, (short) 0, (short) 0, (short) 16, (short) 30},
        { (short) 0, (short) 108, (short) 0, (short) 0, (short) 15, (short) 21},
        { (short) 66, (short) 58, (short) 0, (short) 0, (short) 16, (short) 30}};
    private static final short[][][] itemFrames;
    private static final short[][] shadowRects;
    private static final short[][][] leftFlagFrames;
    private static final short[][][] rightFlagFrames;
    public static final short[][] bannerRect;
    private static final short[][] pointerRect;
    private static final short[][][] cursorFrames;
    private static final short[][][] dustFrames;
    /**
     * Four frames, each made of two identical rectangles; drawAnimated draws index 0 to 3.
     */
    private static final short[][][] animFrames = {
        { {0, 19, 0, 0, 17, 11}, {0, 19, 0, 0, 17, 11} },
        { {0, 30, 0, 0, 17, 11}, {0, 30, 0, 0, 17, 11} },
        { {0, 52, 0, 0, 17, 11}, {0, 52, 0, 0, 17, 11} },
        { {0, 41, 0, 0, 17, 11}, {0, 41, 0, 0, 17, 11} }
    };

    private static final short[][][] iconFrames;

    static {
        // In this file, entry 1 is the 30x30 level plaque and entry 2 is the 105x28 title strip,
        // both used by drawSelectionPanel.
        iconRects = new short[][]{{54, 20, 0, 0, 2, 5}, {98, 60, 0, 0, 30, 30}, {0, 130, 0, 0, 105, 28}, new short[0],
                new short[0], new short[0], {36, 58, 0, 0, 45, 5}, {65, 25, 0, 0, 18, 13}, new short[0],
                {64, 16, 0, 0, 7, 7}, {43, 0, 0, 0, 7, 7}};
        // Indexed by charIndex: 0 to 25 for letters and 26 for '&'. Only the width column [4] is
        // read here, by textWidth.
        glyphRects = new short[][]{{0, 10, 0, 0, 6, 5}, {6, 10, 0, 0, 7, 5}, {13, 10, 0, 0, 7, 5}, {20, 10, 0, 0, 7, 5},
                {27, 10, 0, 0, 6, 5}, {33, 10, 0, 0, 7, 5}, {40, 10, 0, 0, 6, 5}, {46, 10, 0, 0, 6, 5},
                {0, 15, 0, 0, 5, 5}, {5, 15, 0, 0, 7, 5}, {12, 15, 0, 0, 7, 5}, {19, 15, 0, 0, 6, 5},
                {25, 15, 0, 0, 7, 5}, {32, 15, 0, 0, 7, 5}, {39, 15, 0, 0, 7, 5}, {46, 15, 0, 0, 7, 5},
                {0, 20, 0, 0, 7, 5}, {7, 20, 0, 0, 7, 5}, {14, 20, 0, 0, 6, 5}, {20, 20, 0, 0, 7, 5},
                {27, 20, 0, 0, 6, 5}, {33, 20, 0, 0, 7, 5}, {40, 20, 0, 0, 7, 5}, {47, 20, 0, 0, 7, 5},
                {0, 25, 0, 0, 6, 5}, {6, 25, 0, 0, 6, 5}, {12, 25, 0, 0, 6, 5}};
        // Indexed by the decimal digit 0 to 9, as drawNumber does.
        digitRects = new short[][]{{118, 30, 0, 0, 10, 14}, {99, 0, 0, 0, 6, 14}, {107, 0, 0, 0, 9, 14},
                {98, 15, 0, 0, 9, 14}, {108, 15, 0, 0, 9, 13}, {108, 29, 0, 0, 9, 14}, {119, 0, 0, 0, 9, 14},
                {107, 44, 0, 0, 9, 15}, {118, 15, 0, 0, 10, 14}, {118, 44, 0, 0, 10, 14}};
        // Frames 0 and 2 are empty, so drawTower draws nothing for them because drawSpriteRange
        // then loops zero times.
        markerFrames = new short[][][]{new short[0][], {{55, 19, 0, 0, 18, 20}}, new short[0][], {{75, 19, 0, 0, 19, 20}}};
        badgeRects = new short[][]{{0, 172, 0, 0, 14, 17}, {14, 172, 0, 0, 14, 17}, {28, 172, 0, 0, 14, 17},
                {42, 172, 0, 0, 14, 17}, {56, 172, 0, 0, 14, 17}};
        // Frame 1 is empty, so drawPillar draws nothing for frame 1.
        itemFrames = new short[][][]{{{57, 41, 0, 0, 18, 17}}, new short[0][], {{76, 41, 0, 0, 17, 17}}};
        // drawShadow draws both entries; the second has zero size, so its pass is fully clipped
        // away.
        shadowRects = new short[][]{{47, 102, 0, 0, 58, 22}, {0, 0, 0, 0, 0, 0}};
        leftFlagFrames = new short[][][]{{{16, 104, 0, 0, 14, 19}}, {{105, 139, 0, 0, 14, 19}}};
        rightFlagFrames = new short[][][]{{{106, 120, 0, 0, 13, 18}}, {{0, 65, 0, 0, 13, 18}}};
        bannerRect = new short[][]{{0, 0, 0, 0, 82, 18}};
        pointerRect = new short[][]{{27, 92, 0, 0, 11, 12}};
        // Each frame is two overlapping pieces of the same source with 1-pixel offsets and
        // different sizes, drawn together by drawSpriteSet.
        cursorFrames = new short[][][]{{{87, 89, 1, 0, 6, 5}, {87, 89, 0, 1, 8, 6}},
                {{95, 90, 1, 0, 6, 6}, {95, 90, 0, 1, 8, 4}}};
        dustFrames = new short[][][]{{{77, 89, 1, 0, 8, 6}, {77, 89, 0, 1, 9, 6}},
                {{38, 93, 1, 0, 7, 9}, {38, 93, 0, 0, 8, 9}}};
        // Eight single-piece frames; drawQbert chooses frame*2 or frame*2+1, so sprite frames 0 to
        // 3 fit.
        iconFrames = new short[][][]{{{18, 18, 0, 0, 18, 19}}, {{18, 37, 0, 0, 18, 18}}, {{35, 18, 0, 0, 18, 19}},
                {{35, 37, 0, 0, 18, 18}}, {{17, 56, 0, 0, 19, 18}}, {{17, 74, 0, 0, 19, 18}}, {{35, 56, 0, 0, 19, 18}},
                {{35, 74, 0, 0, 19, 18}}};
    }

    /**
     * Draws a 93x43 outline two pixels out, then a 91x41 outline one pixel out, then fills the
     * 90x40 body. Because drawRect covers width+1 by height+1 pixels, the outlines nest with no
     * gap around the fill, and the text is centred across configWidth.
     */
    public static final void drawTitledFrame(Graphics g, String text) {
        g.setColor(255);

        drawBox(g, Config.dialogX - 2, Config.dialogY - 2, 93, 43);
        g.setColor(16711680);

        drawBox(g, Config.dialogX - 1, Config.dialogY - 1, 91, 41);
        g.setColor(256);

        fillBox(g, Config.dialogX, Config.dialogY, 90, 40);

        drawText(g, (Config.configWidth - textWidth(text)) / 2, Config.dialogY + 17, text);
    }

    public static final void drawIcon(Graphics g, int y) {
        // Draws the banner at a fixed x of 2 and at the caller's y.
        drawSpriteRange(g, GameScreen.assetsImage, 2, y, bannerRect, 0, 1);
    }

    /**
     * Clears the view, draws a 2x2 diamond of cubes with side colours from the layout table, then
     * draws the title strip and level plaque near the bottom with the number level+1 on the
     * plaque. The layout lookup caps level at 5, but the printed number does not.
     */
    public static final void drawSelectionPanel(Graphics g, int[][] colors, int layoutIndex, int level) {
        
        g.setColor(256);
        g.fillRect(0, 0, viewWidth, viewHeight);

        int clampedLevel = Math.min(5, level);
        int[] layout = Config.layouts[clampedLevel][layoutIndex];
        int leftColor = layout[12];
        int rightColor = layout[13];

        for(int row = 0; row < 2; ++row) {
            for(int col = 0; col < 2; ++col) {
                // Each row step moves a cube 12 right and 18 down, and each column step moves it
                // 12 left and 18 down. For example, (1,0) sits 12 right and 18 below (0,0), and
                // (1,1) sits directly 36 below (0,0).
                drawCube(g, Config.boardWidth / 2 - 6 + 12 * (row - col) - 3, 25 + 18 * (row + col) + Config.boardOffsetY + 20, leftColor, rightColor, colors[row][col]);
            }
        }

        // Languages other than 0 and 3 take their title strip from the extension image.
        if (GameScreen.languageIndex !=0&& GameScreen.languageIndex != 3) {
            short[][] titleRects = new short[][]{{0, 0, 0, 0, 105, 28}, {0, 28, 0, 0, 105, 28}, {0, 56, 0, 0, 105, 28}, {0, 84, 0, 0, 105, 28}};
            int titleIndex = 0;
            // Language 1 maps to strip 0, language 2 to strip 1, language 4 to strip 2, and
            // languages 5 and 6 to strip 3; any other index keeps strip 0.
            switch(GameScreen.languageIndex) {
                case 1:
                    titleIndex = 0;
                    break;
                case 2:
                    titleIndex = 1;
                    break;
                case 4:
                    titleIndex = 2;
                    break;
                case 5:
                case 6:
                    titleIndex = 3;
            }

            // Stacks the title above the plaque: screenHeight - 30 (plaque) - 28 (title) - 5 gap -
            // 60 bottom margin.
            drawSpriteRange(g, GameScreen.assetsExtImage, (GameScreen.screenWidth - iconRects[2][4]) / 2, GameScreen.screenHeight - iconRects[1][5] - iconRects[2][5] - 5 - 60, titleRects, titleIndex, 1);

        } else {
      
            drawSpriteRange(g, GameScreen.assetsImage, (GameScreen.screenWidth - iconRects[2][4]) / 2, GameScreen.screenHeight - iconRects[1][5] - iconRects[2][5] - 5 - 60,  iconRects,2, 1);
            
        }
        drawSpriteRange(g, GameScreen.assetsImage, (GameScreen.screenWidth - iconRects[1][4]) / 2, GameScreen.screenHeight - iconRects[1][5] - 60,  iconRects, 1, 1);
        // The x expression reduces to screenWidth/2 and the y to the plaque's vertical centre,
        // which drawNumber centres the digits on.
        drawNumber(g, level + 1, (GameScreen.screenWidth - iconRects[1][4] + iconRects[1][4]) / 2, GameScreen.screenHeight - iconRects[1][5] + iconRects[1][5] / 2 - 60);
    }

    // Draws the digits from the lowest one up, centred on (x, y), each further one to the left.
    public static final void drawNumber(Graphics g, int value, int x, int y) {
        // The do-while draws at least one digit, so 0 prints "0". Value must be non-negative,
        // since digit indexes digitRects. Example 12: digit 2 (width 9) moves x back 4, is drawn,
        // and moves x back 4 more; then digit 1 (width 6) moves x back 3, is drawn, and moves x
        // back 3.
        do {
            int digit = value % 10;
            x -= digitRects[digit][4] / 2;
            drawSpriteRange(g, GameScreen.assetsImage, x, y - digitRects[digit][5] / 2, digitRects, digit, 1);
            x -= digitRects[digit][4] / 2;

            value /= 10;
        } while(value > 0);
    }

    public static final void fillBox(Graphics g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    /**
     * drawRect covers width+1 by height+1 pixels, one more in each direction than fillBox with the
     * same arguments.
     */
    public static final void drawBox(Graphics g, int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    /**
     * A 10-pixel-wide cube; the faces are drawn top, then left, then right, each setting its own
     * colour.
     */
    public static final void drawSmallCube(Graphics g, int x, int y, int leftColor, int rightColor, int topColor) {
        drawSmallCubeTop(g, x, y, topColor);
        drawSmallCubeLeft(g, x, y, leftColor);
        drawSmallCubeRight(g, x, y, rightColor);
    }

    private static void drawSmallCubeTop(Graphics g, int x, int y, int color) {
        g.setColor(color);
        // Replaces the current clip with the 128x128 square at the origin and does not restore it,
        // so this top and the two sides drawn after it are limited to that square.
        g.setClip(0, 0, 128, 128);

        // Rows widen by 4 each step: width 2 at x+4, width 6 at x+2, then width 10 at x. The next
        // loop narrows back to 6 and 2, giving a 5-row diamond.
        for(byte i = 0; i < 3; ++i) {
            fillBox(g, x + 4 - i * 2, y + i, 2 + i * 4, 1);

        }

        for(byte i = 0; i < 2; ++i) {
            fillBox(g, x + 2 + i * 2, y + 3 + i, 6 - i * 4, 1);

        }

    }

    private static void drawSmallCubeLeft(Graphics g, int x, int y, int color) {
        g.setColor(color);

        for(byte i = 0; i < 2; ++i) {
            // Two 2x3 columns, each one row lower than the last, then a 1-pixel column at x+4
            // meets the right face's column at x+5.
            fillBox(g, x + i * 2, y + 3 + i, 2, 3);

        }

        fillBox(g, x + 4, y + 5, 1, 3);
    }

    private static void drawSmallCubeRight(Graphics g, int x, int y, int color) {
        g.setColor(color);

        fillBox(g, x + 5, y + 5, 1, 3);

        for(byte i = 0; i < 2; ++i) {
            // Mirror of the left face: columns at x+6 and x+8, each one row higher than the last.
            fillBox(g, x + 6 + i * 2, y + 4 - i, 2, 3);

        }

    }

    /**
     * A 24-pixel-wide cube: an 11-row top diamond with 13-pixel-tall side faces starting under its
     * middle row.
     */
    public static final void drawCube(Graphics g, int x, int y, int leftColor, int rightColor, int topColor) {
        drawCubeTop(g, x, y, topColor);
        drawCubeLeft(g, x, y, leftColor);
        drawCubeRight(g, x, y, rightColor);
    }

    public static final void drawCubeTop(Graphics g, int x, int y, int color) {
        g.setColor(color);

        byte i;
        for(i = 0; i < 5; ++i) {
            // The upper half grows by 4 per row, from width 4 at x+10 to width 20 at x+2. The
            // lower half then shrinks from width 24 at x to width 4 at x+10.
            fillBox(g, x + 10 - i * 2, y + i, 4 + i * 4, 1);

        }

        for(i = 0; i < 6; ++i) {
            fillBox(g, x + i * 2, y + 5 + i, 24 - i * 4, 1);

        }

    }

    private static void drawCubeLeft(Graphics g, int x, int y, int color) {
        g.setColor(color);

        for(byte i = 0; i < 6; ++i) {
            // Six 2-pixel columns, each one row lower, covering x to x+11; the right face mirrors
            // this from x+22 down to x+12.
            fillBox(g, x + i * 2, y + 6 + i, 2, 13);

        }

    }

    private static void drawCubeRight(Graphics g, int x, int y, int color) {
        g.setColor(color);

        for(byte i = 0; i < 6; ++i) {
            fillBox(g, x + 22 - i * 2, y + 6 + i, 2, 13);

        }

    }

    public static final void drawQbert(Graphics g, Sprite sprite) {
        if (sprite.visible) {
            int frame = sprite.frame;
            int step = sprite.step;
            int index = 0;
            int[] flags = sprite.flags;
            int x = sprite.x + 1;
            int y = sprite.y + 1;
            // Chooses frame*2+1 or frame*2. With flags[0] set, it uses the even index and sets
            // step to 1. Otherwise, step 0 gives the odd index and sets step 2, step 1 gives the
            // even index and resets step to 0, and any other step gives the odd index unchanged.
            // Example: frame 1 draws 3, or 2 when flagged.
            index = frame * 2+1;


            if (flags[0] == 0) {
                if (step == 0) {

                    sprite.step = 2;
                } else if (step == 1) {
                    sprite.step = 0;
                    --index;
                }
            } else {
                --index;
                sprite.step = 1;
            }

            drawSpriteSet(g, GameScreen.assetsImage, x, y, iconFrames, index);

        }

    }

    public static final void drawEntity(Graphics g, int mode, Sprite sprite) {
        if (sprite.visible) {
            // Kinds outside 1 to 8 draw nothing. The upright and non-upright blob share one
            // helper, told apart by the boolean.
            switch(sprite.kind) {
                case 1:
                    drawSideSprite(g, mode, sprite);
                    break;
                case 2:
                    drawBlob(g, mode, sprite, true);
                    break;
                case 3:
                    drawTopSprite(g, mode, sprite);
                    break;
                case 4:
                    drawLeftFlag(g, mode, sprite);
                    break;
                case 5:
                    drawRightFlag(g, mode, sprite);
                    break;
                case 6:
                    drawPillar(g, mode, sprite);
                    break;
                case 7:
                    drawTower(g, mode, sprite);
                    break;
                case 8:
                    drawBlob(g, mode, sprite, false);
                    break;
            }

        }

    }

    /**
     * Draws animFrames[index] with index = step+1. While counting up (counter below frameLimit and
     * stepForward), a direction other than -1 advances step and resets step to 0 once index
     * reaches frameCount; direction -1 draws index step. Example, frameCount 3 from step 0: draws
     * 1, 2, then 0. frameCount must be at most 4.
     */
    public static final void drawAnimated(Graphics g, int direction, Sprite sprite) {
        int x = sprite.x;
        int y = sprite.y;
        int index = sprite.step + 1;
        int frameCount = sprite.frameCount;
        if (frameCounter < frameLimit && stepForward) {
            ++frameCounter;
            if (direction != -1) {
                if (index < frameCount) {

                    ++sprite.step;
                } else {
                    index = 0;
                    sprite.step = 0;
                }
            } else {
                --index;
            }

        } else {
            // Counting down draws index step without advancing it, and keeps stepForward false
            // until the counter returns to 0, which re-enables counting up.
            if (frameCounter > 0) {

                stepForward = false;
                --index;
                --frameCounter;
            }

            if (frameCounter == 0) {
                stepForward = true;
            }

        }

        drawSpriteSet(g, GameScreen.assetsImage, x, y, animFrames, index);

    }

    private static void drawSideSprite(Graphics g, int mode, Sprite sprite) {
        int x = sprite.x;
        int y = sprite.y;

        int index = 0;
        // Any non-zero flags[0] selects the second frame; the sprite is drawn offset by (2, 8).
        if ((sprite.flags[0]) != 0) {
            index = 1;

        }

        drawSpriteSet(g, GameScreen.assetsImage, x + 2, y + 8, dustFrames, index);

    }

    private static void drawTopSprite(Graphics g, int mode, Sprite sprite) {
        int x = sprite.x;
        int y = sprite.y;


        int index = 0;
        if ((sprite.flags[0]) != 0) {
            index = 1;

        }

        drawSpriteSet(g, GameScreen.assetsImage, x + 2, y + 8, cursorFrames, index);

    }

    private static void drawBlob(Graphics g, int mode, Sprite sprite, boolean upright) {
        int x = sprite.x;
        int y = sprite.y;


        int index = 0;
        int[] flags = sprite.flags;
        // The non-upright kind is drawn 6 lower and uses entry 0 or 1. The upright kind uses 2 +
        // frame*2 and, when flagged, the next entry drawn 6 higher. Example: frame 1 flagged gives
        // entry 5 at y-6.
        if (!upright) {
            y += 6;

            if ((flags[0]) != 0) {
                index = 1;
            }

        } else {
            index = 2 + sprite.frame * 2;
            if ((flags[0]) != 0) {
                ++index;
                y -= 6;

            }

        }

        drawSpriteRange(g, GameScreen.assetsImage, x, y, creatureRects, index, 1);

    }

    private static void drawPillar(Graphics g, int mode, Sprite sprite) {
        int x = sprite.x;
        int y = sprite.y;
        int frame = sprite.frame;

        // The frame indexes itemFrames directly, so it must be 0 to 2.
        drawSpriteSet(g, GameScreen.assetsImage, x, y - 1, itemFrames, frame);

    }

    private static void drawTower(Graphics g, int mode, Sprite sprite) {
        int x = sprite.x;
        int y = sprite.y;
        int frame = sprite.frame;

        drawSpriteSet(g, GameScreen.assetsImage, x, y - 1, markerFrames, frame);

    }

    private static void drawLeftFlag(Graphics g, int mode, Sprite sprite) {
        int x = sprite.x;
        int y = sprite.y;


        int index = 0;
        // Only frame 2 selects the second flag image; every other frame uses the first.
        // drawRightFlag works the same way.
        if (sprite.frame == 2) {
            index = 1;

        }

        drawSpriteSet(g, GameScreen.assetsImage, x + 1, y + 1, leftFlagFrames, index);

    }

    private static void drawRightFlag(Graphics g, int mode, Sprite sprite) {
        int x = sprite.x;
        int y = sprite.y;


        int index = 0;
        if (sprite.frame == 2) {
            index = 1;

        }

        drawSpriteSet(g, GameScreen.assetsImage, x + 1, y + 1, rightFlagFrames, index);

    }

    public static final void drawShadow(Graphics g, Sprite sprite) {

        int x = sprite.x + 8;
        // Keeps a 60-pixel-wide region inside configWidth. Example: with width 128 and sprite x
        // 70, x becomes 78, and 78+60 exceeds 128, so x is set to 68.
        if (x + 60 > Config.configWidth) {
            x = Config.configWidth - 60;

        }

        drawSprite(g, GameScreen.assetsImage, x, sprite.y - 18, shadowRects, shadowRects.length);
    }

    public static final void drawDialogButtons(Graphics g, int selected) {
        ImageDrawer.drawRegion(g, BoardView.boardImage, 0, 0, 20);
       
        
        // The box is 10 wider than label 1 and 37 tall, centred on screen. Labels 1 and 2 are each
        // centred in it at y+4 and y+18, and selected 0 or 1 marks which one is highlighted.
        int width = TextPainter.stringWidth(GameScreen.gameOverLabels[1]) + 10;
        int y = 0;
        int x = (GameScreen.screenWidth - width) / 2;
        y = (GameScreen.screenHeight - 37) / 2;


        GameScreen.drawBox(g, x, y, width, 37);
     
        TextPainter.drawLabel(g, x + (width - TextPainter.stringWidth(GameScreen.gameOverLabels[1])) / 2, y + 4, selected == 0, GameScreen.gameOverLabels[1]);

        TextPainter.drawLabel(g, x + (width - TextPainter.stringWidth(GameScreen.gameOverLabels[2])) / 2, y + 14 + 4, selected == 1, GameScreen.gameOverLabels[2]);
    }

    public static final void drawCountdown(Graphics g, int count) {
        // drawSprite draws badges 0 to count-1 at the same spot, so only badge count-1 stays
        // visible. A count of 0 draws nothing, and count must be at most 5.
        drawSprite(g, GameScreen.assetsImage, 15, Config.menuY, badgeRects, count);

    }

    public static final void drawMessageBox(Graphics g, boolean highlighted) {
        int y = 0;
        // A 21-pixel-tall box with 10-pixel side margins, with label 3 centred inside less a
        // 4-pixel correction.
        y = (GameScreen.screenHeight - 11) / 2 - 10;
        int width = GameScreen.screenWidth - 20;
        GameScreen.drawBox(g, 10, y, width, 21);
        TextPainter.drawLabel(g, 10 + (width - TextPainter.stringWidth(GameScreen.gameOverLabels[3]) - 4) / 2, y + 5, false, GameScreen.gameOverLabels[3]);
    }

    /**
     * Letters of either case map to 0 to 25 and '&' maps to 26; a space and every other character
     * map to -1.
     */
    private static final int charIndex(char ch) {
        if (ch == ' ') {
            return -1;
        } else if (ch >= 'A' && ch <= 'Z') {
            return ch - 65;
        } else if (ch >= 'a' && ch <= 'z') {
            return ch - 97;
        } else {
            return ch == '&' ? 26 : -1;
        }
    }

    public static final void drawText(Graphics g, int x, int y, String text) {
        TextPainter.drawString(g, x, y, text);
    }

    public static final int textWidth(String text) {
        // Sums glyph widths and counts 7 for each -1 character; null or empty text gives 0.
        // Example: "Ab " gives 6 + 7 + 7 = 20.
        int width = 0;
        if (text != null && text.length() > 0) {
            for(int i = 0; i < text.length(); ++i) {
                int index = charIndex(text.charAt(i));

                if (index == -1) {
                    width += 7;
                } else {
                    width += glyphRects[index][4];
                }
            }
        }

        return width;
    }

    public static final void drawLives(Graphics g, int lives) {
        // Draws one pointer per life in a column starting 41 above baseY and stepping 12 down,
        // shifted by the scroll. A lives count of 0 or less draws nothing.
        int x = 6 - scrollX;
        int y = Config.baseY - scrollY;

        for(int i = 0; i < lives; ++i) {
            drawSprite(g, GameScreen.assetsImage, x, y - 1 - 40, pointerRect, 1);
            y += 12;
        }

    }

    public static final void drawSpriteSet(Graphics g, Image image, int x, int y, short[][][] frames, int frame) {
        if (image != null) {
            // Draws every rectangle of the chosen frame; a null image draws nothing.
            drawSpriteRange(g, image, x, y, frames[frame], 0, frames[frame].length);

        }

    }

    public static final void drawSpriteRange(Graphics g, Image image, int x, int y, short[][] rects, int first, int count) {
        if (image != null) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();

            // For each rectangle, clips to its destination box and draws the whole image shifted
            // back by the source position, with anchor 20 (TOP | LEFT). Example: {54,20,0,0,2,5}
            // at (10,10) clips to 10,10,2,5 and draws the image at (-44,-10), so source pixel
            // (54,20) lands at (10,10).
            for(int i = first; i < first + count; ++i) {
                short srcX = rects[i][0];
                short srcY = rects[i][1];
                short offsetX = rects[i][2];
                short offsetY = rects[i][3];
                g.setClip(x + offsetX, y + offsetY, rects[i][4], rects[i][5]);
                ImageDrawer.drawRegion(g, image, x + offsetX - srcX, y + offsetY - srcY, 20);
            }

            // Restores the caller's clip saved before the loop.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

    }

    public static final void drawSprite(Graphics g, Image image, int x, int y, short[][] rects, int count) {
        // Draws rectangles 0 to count-1 of the table at the same position.
        drawSpriteRange(g, image, x, y, rects, 0, count);
    }
}
