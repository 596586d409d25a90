/*
 * Keeps an offscreen, screen-sized image holding the static game backdrop and copies it to the
 * screen on paint. The backdrop is a seven-row pyramid of 28 cubes plus the score, round, level
 * and lives readouts. A full redraw through rebuildAll happens on forceRedraw, or on paint when
 * the shared needsRebuild flag is set (at class load and by setColors). Between full redraws, the
 * update methods repaint only the changed cube or readout directly into the image, so the stored
 * fields and the picture stay in step. Every method traces entry and exit through qbert; errors
 * are traced and swallowed, except in the two getters, which rethrow.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackgroundSprite
{
    private int playersScore;
    private int livesLeft;
    private int targetColor;
    private int baseColor;
    private int highlightColor;
    private int shadowColor;
    private int[][] board;
    private int level;
    private int round;
    /**
     * Graphics of backBuffer, shared by all drawing methods, so each update sets its own clip
     * first because an earlier call may have left a narrow one.
     */
    private Graphics graphics;
    private int width;
    private int height;
    /**
     * Static, so each new instance replaces the image used by all of them; paint copies this whole
     * image at the origin.
     */
    public static Image backBuffer;
    /**
     * Last color applied to every cube by toggleBoardColor; it starts at 0.
     */
    private int flippedColor;
    /**
     * Starts true, so the first paint builds the image; setColors sets it again and
     * rebuildBackground clears it.
     */
    public static boolean needsRebuild;
    public static int backgroundColor;
    /**
     * Two source rectangles in GameMenuCanvas.assetsImage as {x, y, width, height}, drawn on both
     * sides of the target-color cube by rebuildAll.
     */
    public int[][] spriteRects;
    
    static {
        BackgroundSprite.needsRebuild = true;
    }
    
    /**
     * Stores the initial HUD values and board and allocates a fresh back buffer; nothing is drawn
     * into it here, so the image stays undrawn until paint or forceRedraw rebuilds it.
     * Construction never throws, and any failure is only traced.
     */
    public BackgroundSprite(final int width, final int height, final int livesLeft, final int playersScore, final int level, final int round, final int backgroundColor, final int[][] board) {
        try {
            qbert.traceEnter("BackGroundSprite.(Ljavax/microedition/lcdui/Graphics;IIIIIII[[I)V");
            this.spriteRects = new int[][] { { 85, 0, 8, 8 }, { 85, 8, 8, 8 } };
            BackgroundSprite.backgroundColor = backgroundColor;
            this.livesLeft = livesLeft;
            this.width = width;
            this.height = height;
            this.playersScore = playersScore;
            this.level = level;
            this.round = round;
            BackgroundSprite.backBuffer = Image.createImage(GameMenuCanvas.screenWidth, GameMenuCanvas.screenHeight);
            this.graphics = BackgroundSprite.backBuffer.getGraphics();
            this.board = board;
            qbert.traceExit("BackGroundSprite.(Ljavax/microedition/lcdui/Graphics;IIIIIII[[I)V");
        }
        catch (Throwable t) {
            qbert.traceError("BackGroundSprite.(Ljavax/microedition/lcdui/Graphics;IIIIIII[[I)V", t);
        }
    }
    
    public final int getPlayersScore() {
        try {
            qbert.traceEnter("BackGroundSprite.getPlayersScore");
            final int playersScore = this.playersScore;
            qbert.traceExit("BackGroundSprite.getPlayersScore");
            return playersScore;
        }
        catch (Throwable t) {
            qbert.traceError("BackGroundSprite.getPlayersScore", t);
            throw t;
        }
    }
    
    public final int getFlippedColor() {
        try {
            qbert.traceEnter("BackGroundSprite.getFlippedColor");
            final int flippedColor = this.flippedColor;
            qbert.traceExit("BackGroundSprite.getFlippedColor");
            return flippedColor;
        }
        catch (Throwable t) {
            qbert.traceError("BackGroundSprite.getFlippedColor", t);
            throw t;
        }
    }
    
    /**
     * Unlike paint, this redraws whether or not needsRebuild is set, and it clears that flag as a
     * side effect.
     */
    public final void forceRedraw() {
        try {
            qbert.traceEnter("BackGroundSprite.forceRedraw");
            this.rebuildBackground();
            qbert.traceExit("BackGroundSprite.forceRedraw");
        }
        catch (Throwable t) {
            qbert.traceError("BackGroundSprite.forceRedraw", t);
        }
    }
    
    /**
     * Stores the new color in board and repaints only that cube's top via Sprites.drawTop, walking
     * the same positions as rebuildAll. Cube (row, column) lands at x = viewWidth/2 - 12 - 12*row
     * + 24*column and y = playfieldTop + 25 + 18*row; for example, (1, 1) is at viewWidth/2,
     * playfieldTop + 43. A column greater than row is stored but never matched, so nothing is
     * drawn.
     */
    public final void updateBoard(final int row, final int column, final int color) {
        try {
            qbert.traceEnter("BackGroundSprite.updateBoard");
            this.board[row][column] = color;
            // Starts one step left of the apex, so the first x += 24 puts the apex cube at
            // viewWidth/2 - 12.
            int x = LevelData.viewWidth / 2 - 12 - 12 - 12;
            int y = 25 + LevelData.playfieldTop;
            int cell = 1;
            for (int line = 1; line <= 7; ++line) {
                while (cell <= line) {
                    x += 24;
                    // line and cell count from 1, while row and column count from 0.
                    if (row == line - 1 && column == cell - 1) {
                        this.graphics.setClip(0, 0, GameMenuCanvas.screenWidth, GameMenuCanvas.screenHeight);
                        Sprites.drawTop(this.graphics, x, y, color);
                        // Returns right after the single match, with its own traceExit to keep the
                        // trace balanced.
                        qbert.traceExit("BackGroundSprite.updateBoard");
                        return;
                    }
                    ++cell;
                }
                cell = 1;
                y += 18;
                // each row of the pyramid starts half a cube further left
                x -= 12 + line * 24;
            }
            qbert.traceExit("BackGroundSprite.updateBoard");
        }
        catch (Throwable t) {
            qbert.traceError("BackGroundSprite.updateBoard", t);
        }
    }
    
    /**
     * Negative counts are ignored entirely, leaving the stored count and the picture unchanged.
     */
    public final void updateLivesLeft(final int livesLeft) {
        try {
            qbert.traceEnter("BackGroundSprite.updateLivesLeft");
            if (livesLeft < 0) {
                qbert.traceExit("BackGroundSprite.updateLivesLeft");
                return;
            }
            this.livesLeft = livesLeft;
            this.graphics.setClip(0, 0, GameMenuCanvas.screenWidth, GameMenuCanvas.screenHeight);
            this.graphics.setColor(256);
            // Erases an 11x12 area at the icon position for index livesLeft, stepping 12 pixels
            // down from LevelData.livesY; for example, dropping to 2 lives clears the spot at
            // livesY + 24 - livesOffsetY - 1. renderLives then draws the remaining icons.
            Sprites.myfillRect(this.graphics, 6 - Sprites.livesOffsetX, LevelData.livesY + livesLeft * 12 - Sprites.livesOffsetY - 1, 11, 12);
            Sprites.renderLives(this.graphics, this.livesLeft);
            qbert.traceExit("BackGroundSprite.updateLivesLeft");
        }
        catch (Throwable t) {
            qbert.traceError("BackGroundSprite.updateLivesLeft", t);
        }
    }
    
    /**
     * Right-aligns the score 2 pixels from the screen edge at y = 2, erasing behind it first.
     */
    public final void updateScore(final int playersScore) {
        try {
            qbert.traceEnter("BackGroundSprite.updateScore");
            this.playersScore = playersScore;
            this.graphics.setColor(256);
            final int x = GameMenuCanvas.screenWidth - TextRenderer.measureSmallText(String.valueOf(this.playersScore)) - 2;
            final int width = TextRenderer.measureSmallText(String.valueOf(this.playersScore));
            // The clip's left edge sits where the text 500000 would start, so the erase cannot
            // reach further left than that; its height of 11 matches one text line.
            this.graphics.setClip(GameMenuCanvas.screenWidth - TextRenderer.measureSmallText(String.valueOf(500000)) - 2, 2, 40 + width, 11);
            this.graphics.setColor(0);
            // Clearing a box that starts 25 pixels left of the new text and is 40 pixels wider
            // than it also removes a longer previous value.
            this.graphics.fillRect(x - 25, 2, 40 + width, 11);
            TextRenderer.drawSmallText(this.graphics, x, 2, String.valueOf(this.playersScore));
            this.graphics.setColor(256);
            qbert.traceExit("BackGroundSprite.updateScore");
        }
        catch (Throwable t) {
            qbert.traceError("BackGroundSprite.updateScore", t);
        }
    }
    
    /**
     * Redraws the level row at y = 26 as levelLabels[0] followed by level + 1, so the stored level
     * counts from 0 but is shown from 1 (level 0 appears as 1). The number is right-aligned 2
     * pixels from the edge, the label sits directly left of it, and the erased box starts 15
     * pixels left of the label.
     */
    public final void updateLvl(final int level) {
        try {
            qbert.traceEnter("BackGroundSprite.updateLvl");
            this.level = level;
            this.graphics.setColor(256);
            System.out.println("Update Lvl:" + GameMenuCanvas.levelLabels[0] + " " + GameMenuCanvas.levelLabels[1] + " " + GameMenuCanvas.levelLabels[2]);
            final int x = GameMenuCanvas.screenWidth - TextRenderer.measureSmallText(String.valueOf(this.level + 1)) - 2;
            final int width = TextRenderer.measureSmallText(GameMenuCanvas.levelLabels[0] + String.valueOf(this.level + 1));
            this.graphics.setClip(x - TextRenderer.measureSmallText(GameMenuCanvas.levelLabels[0]) - 15, 26, 40 + width, 11);
            this.graphics.setColor(0);
            this.graphics.fillRect(x - TextRenderer.measureSmallText(GameMenuCanvas.levelLabels[0]) - 15, 26, 40 + width, 11);
            TextRenderer.drawSmallText(this.graphics, x - TextRenderer.measureSmallText(GameMenuCanvas.levelLabels[0]), 26, GameMenuCanvas.levelLabels[0]);
            TextRenderer.drawSmallText(this.graphics, x, 26, String.valueOf(this.level + 1));
            qbert.traceExit("BackGroundSprite.updateLvl");
        }
        catch (Throwable t) {
            qbert.traceError("BackGroundSprite.updateLvl", t);
        }
    }
    
    /**
     * Same layout as updateLvl one row higher, at y = 14, using levelLabels[1] and round + 1.
     */
    public final void updateRound(final int round) {
        try {
            qbert.traceEnter("BackGroundSprite.updateRound");
            this.round = round;
            this.graphics.setColor(256);
            System.out.println("Update Round:" + GameMenuCanvas.levelLabels[0] + " " + GameMenuCanvas.levelLabels[1] + " " + GameMenuCanvas.levelLabels[2]);
            final int x = GameMenuCanvas.screenWidth - TextRenderer.measureSmallText(String.valueOf(this.round + 1)) - 2;
            final int width = TextRenderer.measureSmallText(GameMenuCanvas.levelLabels[1] + String.valueOf(this.round + 1));
            this.graphics.setClip(x - TextRenderer.measureSmallText(GameMenuCanvas.levelLabels[1]) - 15, 14, 40 + width, 11);
            this.graphics.setColor(0);
            this.graphics.fillRect(x - TextRenderer.measureSmallText(GameMenuCanvas.levelLabels[1]) - 15, 14, 40 + width, 11);
            TextRenderer.drawSmallText(this.graphics, x - TextRenderer.measureSmallText(GameMenuCanvas.levelLabels[1]), 14, GameMenuCanvas.levelLabels[1]);
            TextRenderer.drawSmallText(this.graphics, x, 14, String.valueOf(this.round + 1));
            qbert.traceExit("BackGroundSprite.updateRound");
        }
        catch (Throwable t) {
            qbert.traceError("BackGroundSprite.updateRound", t);
        }
    }
    
    public final void toggleBoardColor() {
        try {
            qbert.traceEnter("BackGroundSprite.toggleBoardColor");
            // This alternates between baseColor and targetColor. Any other current value,
            // including the initial 0, goes to baseColor. All 28 cubes are then repainted through
            // updateBoard().
            this.flippedColor = ((this.flippedColor == this.baseColor) ? this.targetColor : this.baseColor);
            int column = 0;
            // Rows 0 to 6 with columns 0 to row cover the 1+2+...+7 = 28 cubes; each updateBoard
            // call also writes the color into board.
            for (int row = 0; row < 7; ++row) {
                while (column <= row) {
                    this.updateBoard(row, column, this.flippedColor);
                    ++column;
                }
                column = 0;
            }
            qbert.traceExit("BackGroundSprite.toggleBoardColor");
        }
        catch (Throwable t) {
            qbert.traceError("BackGroundSprite.toggleBoardColor", t);
        }
    }
    
    /**
     * Only stores the colors and flags a rebuild, so nothing changes on screen until the next
     * paint; baseColor and targetColor also drive toggleBoardColor's alternation.
     */
    public final void setColors(final int baseColor, final int targetColor, final int highlightColor, final int shadowColor) {
        try {
            qbert.traceEnter("BackGroundSprite.setColors");
            this.targetColor = targetColor;
            this.baseColor = baseColor;
            this.highlightColor = highlightColor;
            this.shadowColor = shadowColor;
            BackgroundSprite.needsRebuild = true;
            qbert.traceExit("BackGroundSprite.setColors");
        }
        catch (Throwable t) {
            qbert.traceError("BackGroundSprite.setColors", t);
        }
    }
    
    /**
     * Rebuilds lazily on the shared flag, then copies the whole buffer to the origin of the given
     * Graphics.
     */
    public final void paint(final Graphics graphics) {
        try {
            qbert.traceEnter("BackGroundSprite.paint");
            if (BackgroundSprite.needsRebuild) {
                this.rebuildBackground();
            }
            graphics.drawImage(BackgroundSprite.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            qbert.traceExit("BackGroundSprite.paint");
        }
        catch (Throwable t) {
            qbert.traceError("BackGroundSprite.paint", t);
        }
    }
    
    /**
     * Redraws into this instance's own buffer Graphics using the shared backgroundColor, then
     * clears the flag.
     */
    private void rebuildBackground() {
        try {
            qbert.traceEnter("BackGroundSprite.rebuildBackground");
            this.rebuildAll(this.graphics, BackgroundSprite.backgroundColor);
            BackgroundSprite.needsRebuild = false;
            qbert.traceExit("BackGroundSprite.rebuildBackground");
        }
        catch (Throwable t) {
            qbert.traceError("BackGroundSprite.rebuildBackground", t);
        }
    }
    
    /**
     * Draws the whole backdrop into the given Graphics in a fixed order: background fill, pyramid,
     * the target-color cube with its side sprites, the HUD text rows, lives and header. Each
     * pyramid cube takes its color from board[row][column] at the same positions updateBoard uses.
     */
    public final void rebuildAll(final Graphics graphics, final int backgroundColor) {
        try {
            qbert.traceEnter("BackGroundSprite.rebuildAll");
            graphics.setColor(backgroundColor);
            graphics.setClip(0, 0, GameMenuCanvas.screenWidth, GameMenuCanvas.screenHeight);
            // The fill uses the constructor's width and height, while the clip covers the full
            // screen size.
            graphics.fillRect(0, 0, this.width, this.height);
            int x = LevelData.viewWidth / 2 - 12 - 12 - 12;
            int y = 25 + LevelData.playfieldTop;
            int cell = 1;
            for (int line = 1; line <= 7; ++line) {
                while (cell <= line) {
                    x += 24;
                    final int cubeColor = this.board[line - 1][cell - 1];
                    Sprites.renderFullCube(graphics, x, y, this.highlightColor, this.shadowColor, cubeColor);
                    ++cell;
                }
                cell = 1;
                y += 18;
                // each row of the pyramid starts half a cube further left
                x -= 12 + line * 24;
            }
            // A small cube in targetColor at (24 - livesOffsetX, 38).
            Sprites.renderBabyCube(graphics, 24 - Sprites.livesOffsetX, 38, this.highlightColor, this.shadowColor, this.targetColor);
            // The two passes place spriteRects[1] left of the small cube at offsets 11 and 22 (an
            // 8-pixel sprite plus a 3-pixel gap) and spriteRects[0] right of it at offsets 13 and
            // 24.
            for (byte b = 1; b < 3; ++b) {
                // Clips to the destination rectangle, then draws the whole atlas shifted by the
                // source rectangle's corner so only that 8x8 region shows; in MIDP an anchor of 0
                // is treated as TOP|LEFT.
                graphics.setClip(24 - Sprites.livesOffsetX - b * (this.spriteRects[1][2] + 3), 38, this.spriteRects[1][2], this.spriteRects[1][3]);
                graphics.drawImage(GameMenuCanvas.assetsImage, 24 - Sprites.livesOffsetX - b * (this.spriteRects[1][2] + 3) - this.spriteRects[1][0], 38 - this.spriteRects[1][1], 0);
                graphics.setClip(24 - Sprites.livesOffsetX + 13 + (b - 1) * (this.spriteRects[0][2] + 3), 38, this.spriteRects[0][2], this.spriteRects[0][3]);
                graphics.drawImage(GameMenuCanvas.assetsImage, 24 - Sprites.livesOffsetX + 13 + (b - 1) * (this.spriteRects[0][2] + 3) - this.spriteRects[0][0], 38 - this.spriteRects[0][1], 0);
            }
            // The score, round and level numbers use the same right-aligned x as the update
            // methods; each label is placed left of its number by measuring label and number
            // together.
            TextRenderer.drawSmallText(graphics, GameMenuCanvas.screenWidth - TextRenderer.measureSmallText(String.valueOf(this.playersScore)) - 2, 2, String.valueOf(this.playersScore));
            TextRenderer.drawSmallText(graphics, GameMenuCanvas.screenWidth - TextRenderer.measureSmallText(GameMenuCanvas.levelLabels[1] + String.valueOf(this.round + 1)) - 2, 14, GameMenuCanvas.levelLabels[1]);
            TextRenderer.drawSmallText(graphics, GameMenuCanvas.screenWidth - TextRenderer.measureSmallText(String.valueOf(this.round + 1)) - 2, 14, String.valueOf(this.round + 1));
            TextRenderer.drawSmallText(graphics, GameMenuCanvas.screenWidth - TextRenderer.measureSmallText(GameMenuCanvas.levelLabels[0] + String.valueOf(this.level + 1)) - 2, 26, GameMenuCanvas.levelLabels[0]);
            TextRenderer.drawSmallText(graphics, GameMenuCanvas.screenWidth - TextRenderer.measureSmallText(String.valueOf(this.level + 1)) - 2, 26, String.valueOf(this.level + 1));
            // levelLabels[2] sits at the left edge of the level row, and no update method redraws
            // it.
            TextRenderer.drawSmallText(graphics, 3, 26, GameMenuCanvas.levelLabels[2]);
            Sprites.renderLives(graphics, this.livesLeft);
            Sprites.renderHeaderFull(graphics, 24 - Sprites.headerSprites[0][5]);
            qbert.traceExit("BackGroundSprite.rebuildAll");
        }
        catch (Throwable t) {
            qbert.traceError("BackGroundSprite.rebuildAll", t);
        }
    }
}
