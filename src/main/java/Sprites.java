/*
 * Draws the game's graphics onto a MIDP Graphics: sprites cut from sheet images, isometric cubes
 * built from filled rectangles, HUD numbers and lives, and centred text boxes. The per-character
 * renderers read position, direction and pending moves from a CharacterSprite and pick a frame
 * index. They pass it to drawClipped or drawSpriteRange, which shows each part by clipping to its
 * rectangle and shifting the whole sheet under the clip. drawQbert and renderDisc also write
 * charPosition back, so they move the animation forward as a side effect of drawing. The disc
 * counters are static, so every call to renderDisc shares one counter. Most methods wrap their
 * work in trace enter/exit calls and report any Throwable to qbert.traceError rather than throwing
 * it. getIndexOfCharacter and widthString rethrow, and drawSpriteRange and drawSprite have no
 * wrapper.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprites {
    /**
     * Frames renderDisc has advanced in the current climb; it rises to discLimit and then falls
     * back to 0.
     */
    public static byte discCounter = 0;
    /**
     * Upper bound for discCounter. With the default 0 the counter never climbs, so renderDisc
     * draws charPosition+1 without advancing.
     */
    public static byte discLimit = 0;
    /**
     * True while renderDisc may climb. It is cleared on the way down and set again only once
     * discCounter is back to 0.
     */
    public static boolean discActive = true;
    /**
     * Subtracted from the x of the lives column in renderLives, so a larger value moves the icons
     * left.
     */
    public static int livesOffsetX;
    /**
     * Subtracted from LevelData.livesY in renderLives, so a larger value moves the whole column
     * up.
     */
    public static int livesOffsetY;
    /**
     * Width used to clear the screen in drawIntroBackground; other layout here reads
     * GameMenuCanvas or LevelData sizes instead.
     */
    public static short screenWidth;
    public static short screenHeight;

    /**
     * Shown code uses row 1 (a 30×30 badge) and row 2 (a 105×28 banner). The empty rows keep the
     * other indices in place.
     */
    public static final short[][] hudSprites = new short[][]{{54, 20, 0, 0, 2, 5}, {98, 60, 0, 0, 30, 30}, {0, 130, 0, 0, 105, 28}, new short[0], new short[0], new short[0], {36, 58, 0, 0, 45, 5}, {65, 25, 0, 0, 18, 13}, new short[0], {64, 16, 0, 0, 7, 7}, {43, 0, 0, 0, 7, 7}};
    /**
     * Twenty-seven glyphs, indexed by getIndexOfCharacter: rows 0–25 are the letters A–Z and row
     * 26 is '&'. Each glyph is 5 px tall and 5–7 px wide.
     */
    private static final short[][] fontSprites = new short[][]{{0, 10, 0, 0, 6, 5}, {6, 10, 0, 0, 7, 5}, {13, 10, 0, 0, 7, 5}, {20, 10, 0, 0, 7, 5}, {27, 10, 0, 0, 6, 5}, {33, 10, 0, 0, 7, 5}, {40, 10, 0, 0, 6, 5}, {46, 10, 0, 0, 6, 5}, {0, 15, 0, 0, 5, 5}, {5, 15, 0, 0, 7, 5}, {12, 15, 0, 0, 7, 5}, {19, 15, 0, 0, 6, 5}, {25, 15, 0, 0, 7, 5}, {32, 15, 0, 0, 7, 5}, {39, 15, 0, 0, 7, 5}, {46, 15, 0, 0, 7, 5}, {0, 20, 0, 0, 7, 5}, {7, 20, 0, 0, 7, 5}, {14, 20, 0, 0, 6, 5}, {20, 20, 0, 0, 7, 5}, {27, 20, 0, 0, 6, 5}, {33, 20, 0, 0, 7, 5}, {40, 20, 0, 0, 7, 5}, {47, 20, 0, 0, 7, 5}, {0, 25, 0, 0, 6, 5}, {6, 25, 0, 0, 6, 5}, {12, 25, 0, 0, 6, 5}};
    /**
     * Row index equals the digit value, so renderScore can index it with score % 10 directly.
     */
    private static final short[][] digitSprites = new short[][]{{118, 30, 0, 0, 10, 14}, {99, 0, 0, 0, 6, 14}, {107, 0, 0, 0, 9, 14}, {98, 15, 0, 0, 9, 14}, {108, 15, 0, 0, 9, 13}, {108, 29, 0, 0, 9, 14}, {119, 0, 0, 0, 9, 14}, {107, 44, 0, 0, 9, 15}, {118, 15, 0, 0, 10, 14}, {118, 44, 0, 0, 10, 14}};
    /**
     * Indexed by direction. Directions 0 and 2 hold no parts, so nothing is drawn for them.
     */
    private static final short[][][] wrongWaySprites = new short[][][]{new short[0][], {{55, 19, 0, 0, 18, 20}}, new short[0][], {{75, 19, 0, 0, 19, 20}}};
    private static final short[][] timeStopSprites = new short[][]{{0, 172, 0, 0, 14, 17}, {14, 172, 0, 0, 14, 17}, {28, 172, 0, 0, 14, 17}, {42, 172, 0, 0, 14, 17}, {56, 172, 0, 0, 14, 17}};
    /**
     * Rows 0–1 are the two frames used when hatched is false. Rows 2–9 are two frames per
     * direction, standing then moving.
     */
    private static final short[][] coilySprites = new short[][]{{56, 88, 0, 0, 12, 9}, {68, 89, 0, 0, 9, 10}, {93, 36, 0, 0, 14, 22}, {98, 159, 0, 0, 14, 29}, {0, 85, 0, 0, 15, 22}, {113, 159, 0, 0, 14, 29}, {29, 105, 0, 0, 16, 21}, {81, 58, 0, 0, 16, 30}, {0, 108, 0, 0, 15, 21}, {66, 58, 0, 0, 16, 30}};
    /**
     * Indexed by direction 0–2; direction 1 has no parts and draws nothing.
     */
    private static final short[][][] uggSprites = new short[][][]{{{57, 41, 0, 0, 18, 17}}, new short[0][], {{76, 41, 0, 0, 17, 17}}};
    /**
     * Both rows are drawn. The second has zero width and height, so its clip is empty and it adds
     * nothing.
     */
    private static final short[][] curseSprites = new short[][]{{47, 102, 0, 0, 58, 22}, {0, 0, 0, 0, 0, 0}};
    private static final short[][][] slickSprites = new short[][][]{{{16, 104, 0, 0, 14, 19}}, {{105, 139, 0, 0, 14, 19}}};
    private static final short[][][] samSprites = new short[][][]{{{106, 120, 0, 0, 13, 18}}, {{0, 65, 0, 0, 13, 18}}};
    public static final short[][] headerSprites = new short[][]{{0, 0, 0, 0, 82, 18}};
    private static final short[][] lifeSprites = new short[][]{{27, 92, 0, 0, 11, 12}};
    /**
     * Each frame has two parts with the same source corner but offsets (1,0) and (0,1), so
     * drawSpriteRange lays them over each other one pixel apart.
     */
    private static final short[][][] greenBallSprites = new short[][][]{{{87, 89, 1, 0, 6, 5}, {87, 89, 0, 1, 8, 6}}, {{95, 90, 1, 0, 6, 6}, {95, 90, 0, 1, 8, 4}}};
    private static final short[][][] redBallSprites = new short[][][]{{{77, 89, 1, 0, 8, 6}, {77, 89, 0, 1, 9, 6}}, {{38, 93, 1, 0, 7, 9}, {38, 93, 0, 0, 8, 9}}};
    private static final short[][][] discSprites = new short[][][]{{{0, 19, 0, 0, 17, 11}, {0, 19, 0, 0, 17, 11}}, {{0, 30, 0, 0, 17, 11}, {0, 30, 0, 0, 17, 11}}, {{0, 52, 0, 0, 17, 11}, {0, 52, 0, 0, 17, 11}}, {{0, 41, 0, 0, 17, 11}, {0, 41, 0, 0, 17, 11}}};
    /**
     * Eight frames, two per direction: drawQbert picks dir*2 or dir*2+1.
     */
    private static final short[][][] qbertSprites = new short[][][]{{{18, 18, 0, 0, 18, 19}}, {{18, 37, 0, 0, 18, 18}}, {{35, 18, 0, 0, 18, 19}}, {{35, 37, 0, 0, 18, 18}}, {{17, 56, 0, 0, 19, 18}}, {{17, 74, 0, 0, 19, 18}}, {{35, 56, 0, 0, 19, 18}}, {{35, 74, 0, 0, 19, 18}}};

    public Sprites() {
        try {
            qbert.traceEnter("Sprites.()V");
            qbert.traceExit("Sprites.()V");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.()V", throwable);
        }
    }

    public static final void drawSavingWindow(Graphics g, String saving) {
        try {
            qbert.traceEnter("Sprites.drawSavingWindow");
            // setColor takes 0xRRGGBB: blue outer frame, red inner frame, then the fill.
            g.setColor(255);
            // drawRect covers width+1 by height+1 pixels. The 93×43 outline therefore ends at
            // savingWindowX+91, one pixel outside the inner outline, which ends at +90 and sits
            // one pixel outside the 90×40 fill.
            mydrawRect(g, LevelData.savingWindowX - 2, LevelData.savingWindowY - 2, 93, 43);
            g.setColor(16711680);
            mydrawRect(g, LevelData.savingWindowX - 1, LevelData.savingWindowY - 1, 91, 41);
            g.setColor(256);
            myfillRect(g, LevelData.savingWindowX, LevelData.savingWindowY, 90, 40);
            // The text is centred on the screen using widths from fontSprites and drawn 17 px
            // below the top of the fill.
            Sprites.drawWord(g, (LevelData.screenWidth - widthString(saving)) / 2, LevelData.savingWindowY + 17, saving);
            qbert.traceExit("Sprites.drawSavingWindow");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawSavingWindow", throwable);
        }
    }

    public static final void renderHeaderFull(Graphics g, int y) {
        try {
            qbert.traceEnter("Sprites.renderHeaderFull");
            // Draws the single 82×18 header sprite with its left edge at x 2.
            Sprites.drawSpriteRange(g, GameMenuCanvas.assetsImage, 2, y, headerSprites, 0, 1);
            qbert.traceExit("Sprites.renderHeaderFull");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.renderHeaderFull", throwable);
        }
    }

    public static final void drawIntroBackground(Graphics g, int[][] topTiles, int round, int level) {
        try {
            qbert.traceEnter("Sprites.drawIntroBackground");
            g.setColor(256);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Levels above 5 reuse palette 5, so roundData needs only 6 entries.
            int levelIndex = Math.min(5, level);
            // Entries 12 and 13 of a round's row give the two side colours; the top colour of each
            // cube comes from topTiles.
            int leftColor = LevelData.roundData[levelIndex][round][12];
            int rightColor = LevelData.roundData[levelIndex][round][13];
            int xOffset = LevelData.viewWidth / 2 - 6;
            int yOffset = 25 + LevelData.playfieldTop;
            // Lays out a 2×2 diamond of cubes. Moving along i goes 12 right and 18 down, moving
            // along j goes 12 left and 18 down. (0,0) is the top cube and (1,1) sits 36 px below
            // it.
            for (int i = 0; i < 2; ++i) {
                for (int j = 0; j < 2; ++j) {
                    Sprites.renderFullCube(g, xOffset + 12 * (i - j) - 3, yOffset + 18 * (i + j), leftColor, rightColor, topTiles[i][j]);
                }
            }
            // Language indices 0 and 3 use the banner in the main sheet. The others pick one of
            // four 105×28 banners stacked at y 0, 28, 56 and 84 in the extra sheet.
            if (GameMenuCanvas.languageIndex == 0 || GameMenuCanvas.languageIndex == 3) {
                Sprites.drawSpriteRange(g, GameMenuCanvas.assetsImage, (GameMenuCanvas.screenWidth - Sprites.hudSprites[2][4]) / 2, GameMenuCanvas.screenHeight - Sprites.hudSprites[1][5] - Sprites.hudSprites[2][5] - 5, Sprites.hudSprites, 2, 1);
            } else {
                short[][] texStrings = new short[][]{{0, 0, 0, 0, 105, 28}, {0, 28, 0, 0, 105, 28}, {0, 56, 0, 0, 105, 28}, {0, 84, 0, 0, 105, 28}};
                int lang = 0;
                // Indices not listed keep lang 0, the first banner in the extra sheet.
                switch (GameMenuCanvas.languageIndex) {
                    case 1: {
                        lang = 0;
                        break;
                    }
                    case 2: {
                        lang = 1;
                        break;
                    }
                    case 4: {
                        lang = 2;
                        break;
                    }
                    case 5:
                    case 6: {
                        lang = 3;
                    }
                }
                // The banner's top sits 63 px above the bottom of the screen (30 for the badge, 28
                // for the banner, 5 of gap), centred horizontally.
                Sprites.drawSpriteRange(g, GameMenuCanvas.assetsExtImage, (GameMenuCanvas.screenWidth - Sprites.hudSprites[2][4]) / 2, GameMenuCanvas.screenHeight - Sprites.hudSprites[1][5] - Sprites.hudSprites[2][5] - 5, texStrings, lang, 1);
            }
            // The 30×30 badge touches the bottom edge, centred horizontally.
            Sprites.drawSpriteRange(g, GameMenuCanvas.assetsImage, (GameMenuCanvas.screenWidth - Sprites.hudSprites[1][4]) / 2, GameMenuCanvas.screenHeight - Sprites.hudSprites[1][5], Sprites.hudSprites, 1, 1);
            // The x term reduces to screenWidth/2 and centreY to 15 px above the bottom, so the
            // level number sits in the middle of the badge. It shows level+1, so level 0 shows 1.
            Sprites.renderScore(g, level + 1, (GameMenuCanvas.screenWidth - Sprites.hudSprites[1][4] + Sprites.hudSprites[1][4]) / 2, GameMenuCanvas.screenHeight - Sprites.hudSprites[1][5] + Sprites.hudSprites[1][5] / 2);
            qbert.traceExit("Sprites.drawIntroBackground");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawIntroBackground", throwable);
        }
    }

    public static final void renderScore(Graphics g, int score, int x, int centerY) {
        try {
            qbert.traceEnter("Sprites.renderScore");
            // do/while draws one digit even when score is 0. Score must be non-negative, since the
            // digit is used as an index into digitSprites.
            do {
                int digit;
                // (x, centerY) is taken as a centre point. For a single digit 3 (9×14) it moves
                // 4 left and 7 up, so the digit is centred on the starting point. Digits are drawn
                // least significant first, each one further left on the same row.
                x -= Sprites.digitSprites[digit = score % 10][4] / 2;
                Sprites.drawSpriteRange(g, GameMenuCanvas.assetsImage, x, centerY - Sprites.digitSprites[digit][5] / 2, Sprites.digitSprites, digit, 1);
                // Tracing 12 from x0: digit 2 (9 wide) is drawn from x0-4, then x becomes x0-8.
                // Digit 1 (6 wide) moves to x0-11 and is drawn there. So only the last digit is
                // centred, and the rest extend to its left.
                x -= Sprites.digitSprites[digit][4] / 2;
            } while ((score /= 10) > 0);
            qbert.traceExit("Sprites.renderScore");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.renderScore", throwable);
        }
    }

    public static final void myfillRect(Graphics g, int x, int y, int width, int height) {
        try {
            qbert.traceEnter("Sprites.myfillRect");
            // Thin wrapper so each rectangle fill goes through the trace calls; all the cube faces
            // are made from these.
            g.fillRect(x, y, width, height);
            qbert.traceExit("Sprites.myfillRect");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.myfillRect", throwable);
        }
    }

    public static final void mydrawRect(Graphics g, int x, int y, int width, int height) {
        try {
            qbert.traceEnter("Sprites.mydrawRect");
            // Unlike fillRect, drawRect covers width+1 by height+1 pixels.
            g.drawRect(x, y, width, height);
            qbert.traceExit("Sprites.mydrawRect");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.mydrawRect", throwable);
        }
    }

    /**
     * Draws a 10×8 cube: the top diamond first, then the two sides. The top call also resets the
     * clip that the side calls then draw under.
     */
    public static final void renderBabyCube(Graphics g, int px, int py, int leftColor, int rightColor, int topColor) {
        try {
            qbert.traceEnter("Sprites.renderBabyCube");
            Sprites.drawBabyTop(g, px, py, topColor);
            Sprites.drawBabyLeft(g, px, py, leftColor);
            Sprites.drawBabyRight(g, px, py, rightColor);
            qbert.traceExit("Sprites.renderBabyCube");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.renderBabyCube", throwable);
        }
    }

    private static void drawBabyTop(Graphics g, int px, int py, int top) {
        try {
            qbert.traceEnter("Sprites.drawBabyTop");
            g.setColor(top);
            // The clip is replaced with a 128×128 square from the origin, not restored, so it
            // stays in force for the two side faces and for later drawing on g.
            g.setClip(0, 0, 128, 128);
            // Rows widen by 4 and step 2 left: widths 2, 6 and 10 on rows py to py+2. The second
            // loop narrows back to 6 and 2 on rows py+3 and py+4, giving a 10×5 diamond.
            for (int i = 0; i < 3; ++i) {
                Sprites.myfillRect(g, px + 4 - i * 2, py + i, 2 + i * 4, 1);
            }
            for (int i = 0; i < 2; ++i) {
                Sprites.myfillRect(g, px + 2 + i * 2, py + 3 + i, 6 - i * 4, 1);
            }
            qbert.traceExit("Sprites.drawBabyTop");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawBabyTop", throwable);
        }
    }

    private static void drawBabyLeft(Graphics g, int px, int py, int color) {
        try {
            qbert.traceEnter("Sprites.drawBabyLeft");
            g.setColor(color);
            // Two 2×3 columns, each one row lower than the last, then a 1-wide column at px+4.
            // They run from the diamond's left corner to its bottom point.
            for (int i = 0; i < 2; ++i) {
                Sprites.myfillRect(g, px + i * 2, py + 3 + i, 2, 3);
            }
            Sprites.myfillRect(g, px + 4, py + 5, 1, 3);
            qbert.traceExit("Sprites.drawBabyLeft");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawBabyLeft", throwable);
        }
    }

    private static void drawBabyRight(Graphics g, int px, int py, int color) {
        try {
            qbert.traceEnter("Sprites.drawBabyRight");
            g.setColor(color);
            // Mirror of drawBabyLeft: the 1-wide column at px+5, then two 2×3 columns that each
            // rise one row, ending at px+9.
            Sprites.myfillRect(g, px + 5, py + 5, 1, 3);
            for (int i = 0; i < 2; ++i) {
                Sprites.myfillRect(g, px + 6 + i * 2, py + 4 - i, 2, 3);
            }
            qbert.traceExit("Sprites.drawBabyRight");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawBabyRight", throwable);
        }
    }

    public static final void renderFullCube(Graphics g, int px, int py, int leftColor, int rightColor, int topColor) {
        try {
            qbert.traceEnter("Sprites.renderFullCube");
            // Draws a 24-wide cube about 24 px tall. The top goes first, and the sides fit under
            // its edges without overlapping it.
            Sprites.drawTop(g, px, py, topColor);
            Sprites.drawLeft(g, px, py, leftColor);
            Sprites.drawRight(g, px, py, rightColor);
            qbert.traceExit("Sprites.renderFullCube");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.renderFullCube", throwable);
        }
    }

    public static final void drawTop(Graphics g, int px, int py, int top) {
        try {
            qbert.traceEnter("Sprites.drawTop");
            g.setColor(top);
            byte by = 0;
            // Upper half of the top face: rows py to py+4 with widths 4, 8, 12, 16, 20, each
            // starting 2 px further left, so row 4 spans px+2 to px+21.
            while (by < 5) {
                Sprites.myfillRect(g, px + 10 - by * 2, py + by, 4 + by * 4, 1);
                ++by;
            }
            by = 0;
            // Lower half of the top face: rows py+5 to py+10 with widths 24 down to 4, each
            // starting 2 px further right, so row py+5 spans px to px+23.
            while (by < 6) {
                Sprites.myfillRect(g, px + by * 2, py + 5 + by, 24 - by * 4, 1);
                ++by;
            }
            qbert.traceExit("Sprites.drawTop");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawTop", throwable);
        }
    }

    private static void drawLeft(Graphics g, int px, int py, int leftColor) {
        try {
            qbert.traceEnter("Sprites.drawLeft");
            g.setColor(leftColor);
            byte by = 0;
            // Six 2-wide columns, each 13 tall and starting one row lower than the last. Column 0
            // begins at py+6, just below the widest row of the top, and column 5 ends at py+23.
            while (by < 6) {
                Sprites.myfillRect(g, px + by * 2, py + 6 + by, 2, 13);
                ++by;
            }
            qbert.traceExit("Sprites.drawLeft");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawLeft", throwable);
        }
    }

    private static void drawRight(Graphics g, int px, int py, int rightColor) {
        try {
            qbert.traceEnter("Sprites.drawRight");
            g.setColor(rightColor);
            byte by = 0;
            // Mirror of drawLeft from the right edge: column 0 is at px+22 and column 5 at px+12.
            while (by < 6) {
                Sprites.myfillRect(g, px + 22 - by * 2, py + 6 + by, 2, 13);
                ++by;
            }
            qbert.traceExit("Sprites.drawRight");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawRight", throwable);
        }
    }

    public static final void drawQbert(Graphics g, CharacterSprite character) {
        try {
            qbert.traceEnter("Sprites.drawQbert");
            try {
                qbert.traceEnter("Sprites.drawQbert");
                character.isShowChar();
                if (character.isShowChar()) {
                    int dir = character.getCharDir();
                    int position = character.getCharPosition();
                    character.getImgCycle();
                    int[] futureMoves = character.getCharFutureMoves();
                    int px = character.getCharX() + 1;
                    int py = character.getCharY() + 1;
                    // Odd frames are one of the two per-direction sprites and even frames the
                    // other; the branches below may take one off.
                    int frame = dir * 2 + 1;
                    // Standing with stored position 0 moves the state to 2 and keeps the odd
                    // frame. Position 1 goes to 0 with the even frame, and any other position is
                    // left alone with the odd frame. A pending move forces state 1 and the even
                    // frame. For example, dir 2 moving draws frame 4. Then, standing, it draws 4
                    // again (position 1 to 0) and 5 after that (0 to 2).
                    if (futureMoves[0] == 0) {
                        if (position == 0) {
                            character.charPosition = 2;
                        } else if (position == 1) {
                            character.charPosition = 0;
                            --frame;
                        }
                    } else {
                        character.charPosition = 1;
                        --frame;
                    }
                    // Drawn one pixel right and below the character's coordinates.
                    Sprites.drawClipped(g, GameMenuCanvas.assetsImage, px, py, qbertSprites, frame);
                }
                qbert.traceExit("Sprites.drawQbert");
            } catch (Throwable throwable) {
                qbert.traceError("Sprites.drawQbert", throwable);
                qbert.traceExit("Sprites.drawQbert");
                return;
            }
            qbert.traceExit("Sprites.drawQbert");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawQbert", throwable);
        }
    }

    public static final void drawCharacter(Graphics g, int screen, CharacterSprite character) {
        try {
            qbert.traceEnter("Sprites.drawCharacter");
            if (character.isShowChar()) {
                // Type 2 draws Coily in hatched form and type 8 in unhatched form. Type values not
                // listed draw nothing.
                switch (character.getCharType()) {
                    case 1: {
                        Sprites.renderRedBall(g, character);
                        break;
                    }
                    case 3: {
                        Sprites.renderGreenBall(g, character);
                        break;
                    }
                    case 5: {
                        Sprites.renderSam(g, character);
                        break;
                    }
                    case 4: {
                        Sprites.renderSlick(g, character);
                        break;
                    }
                    case 2: {
                        Sprites.renderCoily(g, character, true);
                        break;
                    }
                    case 8: {
                        Sprites.renderCoily(g, character, false);
                        break;
                    }
                    case 6: {
                        Sprites.renderUgg(g, character);
                        break;
                    }
                    case 7: {
                        Sprites.renderWrongWay(g, character);
                    }
                }
            }
            qbert.traceExit("Sprites.drawCharacter");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawCharacter", throwable);
        }
    }

    /**
     * The counter climbs to discLimit, advancing frames when pauseCode != -1. It then counts back to
     * 0 while discActive is false, and starts climbing again only after reaching 0.
     */
    public static final void renderDisc(Graphics g, int pauseCode, CharacterSprite character) {
        try {
            qbert.traceEnter("Sprites.renderDisc");
            int px = character.getCharX();
            int py = character.getCharY();
            // position is one past the stored frame. The branches below either keep it, taking the
            // next frame, or take one off to redraw the stored one.
            int position = character.getCharPosition() + 1;
            int cycle = character.getImgCycle();
            if (discCounter < discLimit && discActive) {
                ++discCounter;
                if (pauseCode != -1) {
                    // Traced with discLimit 2, cycle 3, charPosition 0 and pauseCode 0, the frames
                    // drawn are 1 and 2 (climbing), then 2 and 2 (falling). Then comes 0, because
                    // position 3 is not below cycle and wraps.
                    if (position < cycle) {
                        character.charPosition = character.getCharPosition() + 1;
                    } else {
                        character.charPosition = 0;
                        position = 0;
                    }
                } else {
                    // With pauseCode -1 the counter still climbs but the stored frame is redrawn
                    // and charPosition does not change.
                    --position;
                }
            } else {
                if (discCounter > 0) {
                    discActive = false;
                    --position;
                    --discCounter;
                }
                // Once the counter reaches 0 here, this same call draws charPosition+1 without
                // storing it; the next call climbs again.
                if (discCounter == 0) {
                    discActive = true;
                }
            }
            // The frame drawn must lie within the four frames of discSprites.
            Sprites.drawClipped(g, GameMenuCanvas.assetsImage, px, py, discSprites, position);
            qbert.traceExit("Sprites.renderDisc");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.renderDisc", throwable);
        }
    }

    private static void renderRedBall(Graphics g, CharacterSprite character) {
        try {
            qbert.traceEnter("Sprites.renderRedBall");
            int px = character.getCharX();
            int py = character.getCharY();
            int frame = 0;
            int[] futureMoves = character.getCharFutureMoves();
            // Any pending move picks the second frame; standing uses the first.
            if (futureMoves[0] != 0) {
                frame = 1;
            }
            // The ball is drawn 2 px right and 8 px below the character's coordinates.
            Sprites.drawClipped(g, GameMenuCanvas.assetsImage, px + 2, py + 8, redBallSprites, frame);
            qbert.traceExit("Sprites.renderRedBall");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.renderRedBall", throwable);
        }
    }

    private static void renderGreenBall(Graphics g, CharacterSprite character) {
        try {
            qbert.traceEnter("Sprites.renderGreenBall");
            int px = character.getCharX();
            int py = character.getCharY();
            int frame = 0;
            int[] futureMoves = character.getCharFutureMoves();
            if (futureMoves[0] != 0) {
                frame = 1;
            }
            Sprites.drawClipped(g, GameMenuCanvas.assetsImage, px + 2, py + 8, greenBallSprites, frame);
            qbert.traceExit("Sprites.renderGreenBall");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.renderGreenBall", throwable);
        }
    }

    private static void renderCoily(Graphics g, CharacterSprite character, boolean hatched) {
        try {
            qbert.traceEnter("Sprites.renderCoily");
            int px = character.getCharX();
            int py = character.getCharY();
            character.getCharDir();
            int frame = 0;
            int[] futureMoves = character.getCharFutureMoves();
            // With hatched false, frames 0/1 are drawn 6 px lower. With hatched true, frames 2..9 are
            // picked by direction (dir 0..3).
            if (!hatched) {
                py += 6;
                if (futureMoves[0] != 0) {
                    frame = 1;
                }
            } else {
                frame = 2 + character.getCharDir() * 2;
                // For example, dir 1 moving gives frame 5, the 14×29 sprite, lifted 6 px. The same
                // direction standing gives frame 4.
                if (futureMoves[0] != 0) {
                    ++frame;
                    py -= 6;
                }
            }
            Sprites.drawSpriteRange(g, GameMenuCanvas.assetsImage, px, py, coilySprites, frame, 1);
            qbert.traceExit("Sprites.renderCoily");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.renderCoily", throwable);
        }
    }

    private static void renderUgg(Graphics g, CharacterSprite character) {
        try {
            qbert.traceEnter("Sprites.renderUgg");
            int px = character.getCharX();
            int py = character.getCharY();
            int dir = character.getCharDir();
            // The direction is used directly as the frame index, so it must be 0–2; direction 1
            // draws nothing.
            Sprites.drawClipped(g, GameMenuCanvas.assetsImage, px, py - 1, uggSprites, dir);
            qbert.traceExit("Sprites.renderUgg");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.renderUgg", throwable);
        }
    }

    private static void renderWrongWay(Graphics g, CharacterSprite character) {
        try {
            qbert.traceEnter("Sprites.renderWrongWay");
            int px = character.getCharX();
            int py = character.getCharY();
            int dir = character.getCharDir();
            // Direction must be 0–3; only 1 and 3 have parts to draw.
            Sprites.drawClipped(g, GameMenuCanvas.assetsImage, px, py - 1, wrongWaySprites, dir);
            qbert.traceExit("Sprites.renderWrongWay");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.renderWrongWay", throwable);
        }
    }

    private static void renderSlick(Graphics g, CharacterSprite character) {
        try {
            qbert.traceEnter("Sprites.renderSlick");
            int px = character.getCharX();
            int py = character.getCharY();
            int frame = 0;
            // Only direction 2 uses the second frame; every other direction shares the first.
            if (character.getCharDir() == 2) {
                frame = 1;
            }
            Sprites.drawClipped(g, GameMenuCanvas.assetsImage, px + 1, py + 1, slickSprites, frame);
            qbert.traceExit("Sprites.renderSlick");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.renderSlick", throwable);
        }
    }

    private static void renderSam(Graphics g, CharacterSprite character) {
        try {
            qbert.traceEnter("Sprites.renderSam");
            int px = character.getCharX();
            int py = character.getCharY();
            int frame = 0;
            if (character.getCharDir() == 2) {
                frame = 1;
            }
            Sprites.drawClipped(g, GameMenuCanvas.assetsImage, px + 1, py + 1, samSprites, frame);
            qbert.traceExit("Sprites.renderSam");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.renderSam", throwable);
        }
    }

    public static final void drawCurse(Graphics g, CharacterSprite character) {
        try {
            qbert.traceEnter("Sprites.drawCurse");
            // The 58-wide bubble starts 8 px right of the character but is pulled left so it ends
            // by screenWidth-60+60. For example, on a 128-wide screen charX 70 gives 78, which is
            // clamped to 68.
            int px = character.getCharX() + 8;
            if (px + 60 > LevelData.screenWidth) {
                px = LevelData.screenWidth - 60;
            }
            int py = character.getCharY() - 18;
            // drawSprite takes a count, so this draws both rows of curseSprites.
            Sprites.drawSprite(g, GameMenuCanvas.assetsImage, px, py, curseSprites, curseSprites.length);
            qbert.traceExit("Sprites.drawCurse");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawCurse", throwable);
        }
    }

    public static final void drawPausedScreen() {
        try {
            qbert.traceEnter("Sprites.drawPausedScreen");
            // Draws nothing; only the trace calls run.
            qbert.traceExit("Sprites.drawPausedScreen");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawPausedScreen", throwable);
        }
    }

    public static final void drawReset(Graphics g, int option) {
        try {
            qbert.traceEnter("Sprites.drawReset");
            // The saved back buffer is copied first so the box appears over the last game frame
            // rather than a blank screen.
            g.drawImage(BackgroundSprite.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The box width follows endLabels[1] plus 10, so restartX always lands 5 px inside the box.
            int width = TextRenderer.measureSmallText(GameMenuCanvas.endLabels[1]) + 10;
            int px = (GameMenuCanvas.screenWidth - width) / 2;
            // The box is 37 tall: the first label at py+4 and the second 14 px lower, at py+18.
            int py = (GameMenuCanvas.screenHeight - 37) / 2;
            int restartX = px + (width - TextRenderer.measureSmallText(GameMenuCanvas.endLabels[1])) / 2;
            int textOffsetY = 4;
            GameMenuCanvas.drawBox(g, px, py, width, 37);
            // The third argument marks the selected entry: option 0 highlights the first label,
            // option 1 the second.
            TextRenderer.drawBigText(g, restartX, py + textOffsetY, option == 0, GameMenuCanvas.endLabels[1]);
            int exitX = px + (width - TextRenderer.measureSmallText(GameMenuCanvas.endLabels[2])) / 2;
            TextRenderer.drawBigText(g, exitX, py + 14 + textOffsetY, option == 1, GameMenuCanvas.endLabels[2]);
            qbert.traceExit("Sprites.drawReset");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawReset", throwable);
        }
    }

    public static final void drawTimeStop(Graphics g, int timerCycle) {
        try {
            qbert.traceEnter("Sprites.drawTimeStop");
            int px = 15;
            int py = LevelData.timerY;
            // timerCycle is a count, not an index. Rows 0 to timerCycle-1 are all drawn at (15,
            // timerY), each over the last, so it must stay within 0–5.
            Sprites.drawSprite(g, GameMenuCanvas.assetsImage, px, py, timeStopSprites, timerCycle);
            qbert.traceExit("Sprites.drawTimeStop");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawTimeStop", throwable);
        }
    }

    public static final void drawGameOver(Graphics g) {
        try {
            qbert.traceEnter("Sprites.drawGameOver");
            // The 21-tall box spans the screen less 10 px on each side. On a 128×160 screen, py is
            // 74-10 = 64 and width is 108. With 50-px text, px = 10 + (108-50-4)/2 = 37.
            int py = (GameMenuCanvas.screenHeight - 11) / 2 - 10;
            int width = GameMenuCanvas.screenWidth - 20;
            int height = 21;
            int textOffsetY = 5;
            GameMenuCanvas.drawBox(g, 10, py, width, height);
            int px = 10 + (width - TextRenderer.measureSmallText(GameMenuCanvas.endLabels[3]) - 4) / 2;
            TextRenderer.drawBigText(g, px, py + textOffsetY, false, GameMenuCanvas.endLabels[3]);
            qbert.traceExit("Sprites.drawGameOver");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawGameOver", throwable);
        }
    }

    private static final int getIndexOfCharacter(char ch) {
        try {
            qbert.traceEnter("Sprites.getIndexOfCharacter");
            // Upper and lower case map to the same glyph: 'C' and 'c' both give 2. '&' gives 26,
            // the last row of fontSprites, and anything else gives -1.
            if (ch == ' ') {
                qbert.traceExit("Sprites.getIndexOfCharacter");
                return -1;
            }
            if (ch >= 'A' && ch <= 'Z') {
                qbert.traceExit("Sprites.getIndexOfCharacter");
                return ch - 65;
            }
            if (ch >= 'a' && ch <= 'z') {
                qbert.traceExit("Sprites.getIndexOfCharacter");
                return ch - 97;
            }
            if (ch == '&') {
                qbert.traceExit("Sprites.getIndexOfCharacter");
                return 26;
            }
            qbert.traceExit("Sprites.getIndexOfCharacter");
            return -1;
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.getIndexOfCharacter", throwable);
            // Unlike the drawing methods, the error is rethrown after tracing, so callers of
            // widthString see it.
            throw throwable;
        }
    }

    public static final void drawWord(Graphics g, int px, int py, String word) {
        try {
            qbert.traceEnter("Sprites.drawWord");
            // Drawing goes through TextRenderer.drawSmallText, while widthString below measures
            // with the fontSprites widths.
            TextRenderer.drawSmallText(g, px, py, word);
            qbert.traceExit("Sprites.drawWord");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawWord", throwable);
        }
    }

    public static final int widthString(String str) {
        try {
            qbert.traceEnter("Sprites.widthString");
            int widthStr = 0;
            // Null or empty input gives 0.
            if (str != null && str.length() > 0) {
                for (int i = 0; i < str.length(); ++i) {
                    int index = Sprites.getIndexOfCharacter(str.charAt(i));
                    // Spaces and characters with no glyph each add 7 px. For example, "A I" is 6 +
                    // 7 + 5 = 18.
                    if (index == -1) {
                        widthStr += 7;
                        continue;
                    }
                    widthStr += Sprites.fontSprites[index][4];
                }
            }
            qbert.traceExit("Sprites.widthString");
            return widthStr;
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.widthString", throwable);
            throw throwable;
        }
    }

    public static final void renderLives(Graphics g, int lives) {
        try {
            qbert.traceEnter("Sprites.renderLives");
            int px = 6 - livesOffsetX;
            int py = LevelData.livesY - livesOffsetY;
            // Each icon is 12 tall and placed 12 px below the last, drawn one pixel higher than
            // py, so icons touch without a gap. A count of 0 or less draws nothing.
            for (int i = 0; i < lives; ++i) {
                Sprites.drawSprite(g, GameMenuCanvas.assetsImage, px, py - 1, lifeSprites, 1);
                py += 12;
            }
            qbert.traceExit("Sprites.renderLives");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.renderLives", throwable);
        }
    }

    public static final void drawClipped(Graphics g, Image spriteImage, int x, int y, short[][][] frames, int frame) {
        try {
            qbert.traceEnter("Sprites.drawClipped");
            try {
                qbert.traceEnter("Sprites.drawClipped");
                try {
                    qbert.traceEnter("Sprites.drawClipped");
                    // A null sheet skips drawing without any error.
                    if (spriteImage != null) {
                        // Draws every part of the frame; an empty frame draws nothing.
                        Sprites.drawSpriteRange(g, spriteImage, x, y, frames[frame], 0, frames[frame].length);
                    }
                    qbert.traceExit("Sprites.drawClipped");
                }
                catch (Throwable throwable) {
                    qbert.traceError("Sprites.drawClipped", throwable);
                }
                qbert.traceExit("Sprites.drawClipped");
            } catch (Throwable throwable) {
                qbert.traceError("Sprites.drawClipped", throwable);
                qbert.traceExit("Sprites.drawClipped");
                return;
            }
            qbert.traceExit("Sprites.drawClipped");
        } catch (Throwable throwable) {
            qbert.traceError("Sprites.drawClipped", throwable);
        }
    }

    // Each sprite row is {srcX, srcY, offsetX, offsetY, width, height} within the sheet image.
    public static final void drawSpriteRange(Graphics g, Image spriteImage, int px, int py, short[][] sprite, int start, int length) {
        // negative y wraps around a 256 pixel range
        if (py < 0) {
            py += 256;
        }
        if (spriteImage != null) {
            // The caller's clip is saved so it can be put back after every part has set its own.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            for (int i = start; i < start + length; ++i) {
                short rx = sprite[i][0];
                short ry = sprite[i][1];
                short ox = sprite[i][2];
                short oy = sprite[i][3];
                // setClip replaces the clip rather than narrowing it, so a part can draw outside
                // the caller's clip while this loop runs.
                g.setClip(px + ox, py + oy, sprite[i][4], sprite[i][5]);
                // The whole sheet is shifted so that source pixel (rx, ry)
                // lands at (px+ox, py+oy), and the clip hides the rest of it. For example, digit 0
                // {118,30,0,0,10,14} drawn at (50,60) gets clip (50,60,10,14) and draws the sheet
                // at (-68,30).
                g.drawImage(spriteImage, px + ox - rx, py + oy - ry, Graphics.TOP | Graphics.LEFT);
            }
            // Restoring the saved clip keeps the per-part clips from cutting off the caller's
            // later drawing.
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    public static final void drawSprite(Graphics g, Image spriteImage, int x, int y, short[][] sprite, int no) {
        // Draws rows 0 to no-1 of the table, not row number no. Every call here passes a count: 1,
        // the table length, or the timer count.
        Sprites.drawSpriteRange(g, spriteImage, x, y, sprite, 0, no);
    }
}
