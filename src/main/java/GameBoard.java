/*
 * Keeps a triangular grid of 28 cells, with seven rows where row r holds r cells, plus a score,
 * round and level display, and draws them into a screen-sized off-screen image that paint copies
 * to the screen. A full rebuild through drawBuffer repaints the background, cells,
 * alternative-value slot, arrow sprites and text. It runs from redraw, or from paint while the
 * static needsRedraw flag is set. Between rebuilds, setCell, selectRow, drawScore, drawLevel and
 * drawRound patch only their own area of the buffer, so each sets its own clip on the shared
 * buffer Graphics first. setParams supplies the cell colours and the two values that fillCells
 * alternates between.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard {
 
    /**
     * Index of the highlighted row, passed to ActorRenderer.drawSelector on every full rebuild.
     */
    private int selectedRow;

    private int width;

    private int height;

    public int score;

    /**
     * Level and round are stored zero-based and always shown plus one, so level 0 appears as 1.
     */
    private int level;

    /** цвет фона доски */
    public static int backgroundColor;
    private int round;

    /** буфер нужно перерисовать целиком */
    public static boolean needsRedraw = true;

    /**
     * Each row is {x, y, width, height} of a sprite inside GameCanvas2.assetsImage. Row 0 is drawn
     * to the right of the slot and row 1 to the left.
     */
    public int[][] arrowRegions = {
            {85,0,8,8},
            {85,8,8,8}
    };

    /**
     * Static, so every GameBoard shares it. Each constructor replaces it with a new screen-sized
     * image.
     */
    public static Image buffer;

    private Graphics bufferGraphics;

    /**
     * Value most recently written to every cell by fillCells. It starts at 0.
     */
    public int current;

    /** основное значение */
    private int restValue;

    /** альтернативное значение */
    private int altValue;

    private int highlightColor;
    private int shadowColor;

    /**
     * Indexed [row][col]. Only entries with col <= row and row < 7 are read or drawn.
     */
    private int[][] grid;

    /**
     * needsRedraw is static and is not set here. After an earlier board has already drawn, this
     * new buffer stays empty until redraw or a later setParams.
     */
    public GameBoard(int width, int height, int selectedRow, int score, int level, int round, int backgroundColor, int[][] grid) {
        // The field is static, so this changes the background for every instance.
        this.backgroundColor = backgroundColor;
        this.selectedRow = selectedRow;
        this.width = width;
        this.height = height;
        this.score = score;
        this.level = level;
        this.round = round;
        buffer = Image.createImage(GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        this.bufferGraphics = buffer.getGraphics();
        this.grid = grid;
        
       
    }
    
    /**
     * Rebuilds the whole buffer whether or not needsRedraw is set.
     */
    public final void redraw() {
        drawBuffer();
    }
    
    /**
     * Установить цвет ячейки
     * */
    public final void setCell(int gridRow, int gridCol, int color) {
        grid[gridRow][gridCol] = color;
    
      
        // The first step adds 24, so row 1's single cell sits at boardWidth/2 - 12. Row 2's cells
        // then land at boardWidth/2 - 24 and boardWidth/2, with each row 18 pixels lower. This is
        // the same walk drawBoard uses, so the patched cell lands exactly on its full-rebuild
        // position.
        int xLoc = Layout.boardWidth / 2 - 12 - 24;
        int yLoc = Layout.boardTop + 25;

        for (int r = 1, c = 1; r <= 7;) {
            xLoc += 24;

            if (gridRow == r - 1 && gridCol == c - 1) {
                // Resets the clip because the score, round and level updates leave a narrow clip
                // on this same Graphics.
                bufferGraphics.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                ActorRenderer.drawCell(bufferGraphics,
                        xLoc, yLoc, color);
                
                // Stops at the target cell. A column greater than its row is still stored in grid,
                // but the loop ends after row 7 without drawing it.
                break;
            }
            
            if (c < r) {
                c++;
            } else {
                r++;
                c = 1;
                // следующий ряд начинается на полклетки левее предыдущего
                xLoc -= 24 * r - 12;
                yLoc += 18;
            }
        }
    }

    public final void selectRow(int selectedRow) {
        // A negative row leaves the previous selection in place.
        if (selectedRow < 0) {
            return;
        }
        
        this.selectedRow = selectedRow;
        
        int xPos = 6 - ActorRenderer.offsetX;
        // Rows are 14 pixels apart, so row 2 puts the cursor at rowTop + 28 - offsetY - 1.
        int yPos = Layout.rowTop + ((selectedRow * 14) - ActorRenderer.offsetY) - 1;
        
        bufferGraphics.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        bufferGraphics.setColor(0x100);
        
        // отрисуем курсор
        ActorRenderer.drawCursor(bufferGraphics, xPos, yPos, 11, 14);
        
        // выделим выбранный ряд
        ActorRenderer.drawSelector(bufferGraphics, this.selectedRow);
    }

    /**
     * Нарисовать очки
     * */
    public final void drawScore(int score) {
        this.score = score;
        bufferGraphics.setColor(0x100);
        
        // измерим очки
        String scoreString = String.valueOf(this.score);
        
        // рисуем
        final int xPos = GameCanvas2.screenWidth - TextRenderer.measureSmallText(scoreString) - 2;
        
        final int textWidth = TextRenderer.measureSmallText(scoreString);
        
        // The clip's left edge comes from the width of a six-digit number, so the cleared strip
        // covers scores up to that width. The fill below starts 25 pixels left of the text and
        // only shows inside this clip.
        bufferGraphics.setClip(GameCanvas2.screenWidth - TextRenderer.measureSmallText(String.valueOf(500000)) - 2, 2, textWidth + 40, 11);
        bufferGraphics.setColor(0x000000);
        // Blanks the previous digits before drawing, so a shorter new score leaves no leftover
        // characters.
        bufferGraphics.fillRect(xPos - 25, 2, textWidth + 40, 11);
        
        TextRenderer.drawSmallText(bufferGraphics, xPos, 2, scoreString);
        
        bufferGraphics.setColor(0x100);
    }
    
    public final void drawLevel(int levelNum) {
        this.level = levelNum;
        
        bufferGraphics.setColor(0x100);
        System.out.println("Update Lvl:"+GameCanvas2.levelMessages[0]+" "+GameCanvas2.levelMessages[1]+" "+GameCanvas2.levelMessages[2]);
        
        // Измерим уровень
        String scoreString = String.valueOf(this.level + 1);
        
        // Рисуем
        final int xPos = GameCanvas2.screenWidth - TextRenderer.measureSmallText(scoreString) - 2;
        
        // The label from levelMessages[0] is drawn immediately left of the right-aligned number at
        // y 26, matching drawBoard's level line. The clipped black fill starts 15 pixels before
        // the label.
        final int textWidth = TextRenderer.measureSmallText(GameCanvas2.levelMessages[0] + String.valueOf(this.level + 1));
        
        bufferGraphics.setClip(xPos - TextRenderer.measureSmallText(GameCanvas2.levelMessages[0]) - 15, 26, textWidth + 40, 11);
        bufferGraphics.setColor(0x000000);
        bufferGraphics.fillRect(xPos - TextRenderer.measureSmallText(GameCanvas2.levelMessages[0]) - 15, 26, textWidth + 40, 11);
        TextRenderer.drawSmallText(bufferGraphics, xPos - TextRenderer.measureSmallText(GameCanvas2.levelMessages[0]), 26, GameCanvas2.levelMessages[0]);
        TextRenderer.drawSmallText(bufferGraphics, xPos, 26, String.valueOf(this.level + 1));
    }
    
    public final void drawRound(int roundNum) {
        this.round = roundNum;
        this.round=roundNum;
        bufferGraphics.setColor(0x100);
        System.out.println("Update Round:"+GameCanvas2.levelMessages[0]+" "+GameCanvas2.levelMessages[1]+" "+GameCanvas2.levelMessages[2]);
        
        // Измерим раунд
        String scoreString = String.valueOf(this.round + 1);
        
        // Рисуем
        final int xPos = GameCanvas2.screenWidth - TextRenderer.measureSmallText(scoreString) - 2;
        
        // Same layout as drawLevel, but with label levelMessages[1] on the y 14 line used for the
        // round in drawBoard.
        final int textWidth = TextRenderer.measureSmallText(GameCanvas2.levelMessages[1] + String.valueOf(this.round + 1));
        
        bufferGraphics.setClip(xPos - TextRenderer.measureSmallText(GameCanvas2.levelMessages[1]) - 15, 14, textWidth + 40, 11);
        bufferGraphics.setColor(0x000000);
        bufferGraphics.fillRect(xPos - TextRenderer.measureSmallText(GameCanvas2.levelMessages[1]) - 15, 14, textWidth + 40, 11);
        TextRenderer.drawSmallText(bufferGraphics, xPos - TextRenderer.measureSmallText(GameCanvas2.levelMessages[1]), 14, GameCanvas2.levelMessages[1]);
        TextRenderer.drawSmallText(bufferGraphics, xPos, 14, String.valueOf(this.round + 1));
    }
    
    /**
     * Переключить значение и заполнить им все клетки
     * */
    public final void fillCells() {
        // Alternates between the two values. If current equals neither, for example 0 after
        // setParams(3, 5, ...), it becomes restValue.
        current = (current == restValue ? altValue : restValue);
        
        // Visits all 28 cells row by row, from (0,0) to (6,6). Each setCell draws its cell into
        // the buffer immediately.
        for (int r = 0, c = 0; r < 7;) {
            setCell(r, c, current);
            
            if (c < r) {
                c++;
            } else {
                r++;
                c = 0;
            }
        }
    }
    
    public final void setParams(int restValue, int altValue, int highlightColor, int shadowColor) {
        this.altValue = altValue;
        this.restValue = restValue;
        this.highlightColor = highlightColor;
        this.shadowColor = shadowColor;
        // The new side colours and alternate value only appear after a full rebuild.
        this.needsRedraw = true;
    }
    
    /**
     * Данный метод отрисовывает себя вызывающему классу
     *  
     */
    public final void paint(Graphics g) {
         // Without the flag, the buffer is copied as is, including the incremental patches made
         // since the last rebuild.
         if (needsRedraw) {
             drawBuffer();
         }
         
         // отрисовка доски вместе с очками и уровнем на экран
         g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);         
    }
    
    
    private void drawBuffer() {
        // backgroundColor is used directly as the fill colour of the board background.
        drawBoard(bufferGraphics, backgroundColor);
        // Cleared after the rebuild so later paint calls only copy the image.
        needsRedraw = false;
    }
    
    
    
    /**
     * lastDir is used only as the fill colour of the background rectangle.
     */
    public final void drawBoard(Graphics g, int lastDir) {
        g.setColor(lastDir);

        g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        // The full-screen clip set just before this fill is what the cell drawing below relies on.
        g.fillRect(0, 0, width, height);

        // нарисуем матрицу клеток
        
        for (int r = 1, c = 1, xPos = Layout.boardWidth / 2 - 12 - 24, yPos = Layout.boardTop + 25; r <= 7;) {
            xPos += 24;
            
            // The 1-based r and c map to the 0-based grid indices.
            int cel = grid[r - 1][c - 1];
            
            ActorRenderer.drawCell(g, xPos, yPos, highlightColor, shadowColor, cel);
            
            if (c < r) {
                c++;
            } else {
                r++;
                c = 1;
                xPos -= 24 * r - 12;
                yPos += 18;
            }
        }
        
        // клеточка с альтернативным значением
        ActorRenderer.drawSlot(g, 24 - ActorRenderer.offsetX, 38, highlightColor, shadowColor, altValue);

    
        // The two passes give two arrows on each side. With width 8, the left arrows start 11 and
        // 22 pixels left of the slot, and the right ones start 13 and 24 pixels to its right.
        for (int i = 1; i < 3; i++) {
        
            // стрелки
            g.setClip(24 - ActorRenderer.offsetX - i * (arrowRegions[1][2] + 3), 38, arrowRegions[1][2], arrowRegions[1][3]);
            // The image is offset by the sprite's atlas position and clipped to its size, so only
            // that sprite region of assetsImage appears.
            g.drawImage(GameCanvas2.assetsImage, 24 - ActorRenderer.offsetX - i * (arrowRegions[1][2] + 3) - arrowRegions[1][0], 38 - arrowRegions[1][1], 0);
        
            g.setClip(24 - ActorRenderer.offsetX + 13 + (i - 1) * (arrowRegions[0][2] + 3), 38, arrowRegions[0][2], arrowRegions[0][3]);
            g.drawImage(GameCanvas2.assetsImage, 24 - ActorRenderer.offsetX + 13 + (i - 1) * (arrowRegions[0][2] + 3) - arrowRegions[0][0], 38 - arrowRegions[0][1], 0); 
        }
        //выведем очки
        // измерим очки
        String scoreString = String.valueOf(score);
        
        // рисуем
        final int xPos = GameCanvas2.screenWidth - TextRenderer.measureSmallText(scoreString) - 2;
        // The score is right-aligned 2 pixels from the screen edge on the top line, where
        // drawScore later patches it.
        TextRenderer.drawSmallText(g, xPos, 2, String.valueOf(score));
        
        // Измерим раунд
        scoreString = String.valueOf(round + 1);
        
        // рисуем
        final int xPos2 = GameCanvas2.screenWidth - TextRenderer.measureSmallText(GameCanvas2.levelMessages[1] + scoreString) - 2;
        // The label is placed so that label plus number together end 2 pixels from the right edge.
        TextRenderer.drawSmallText(g, xPos2, 14, GameCanvas2.levelMessages[1]);
        TextRenderer.drawSmallText(g, GameCanvas2.screenWidth - TextRenderer.measureSmallText(scoreString) - 2, 14, String.valueOf(round + 1));
        
        // Измерим уровень
        scoreString = String.valueOf(level + 1);
        
        // рисуем
        final int xPos3 = GameCanvas2.screenWidth - TextRenderer.measureSmallText(GameCanvas2.levelMessages[0] + scoreString) - 2;
        TextRenderer.drawSmallText(g, xPos3, 26, GameCanvas2.levelMessages[0]);
        TextRenderer.drawSmallText(g, GameCanvas2.screenWidth - TextRenderer.measureSmallText(scoreString) - 2, 26, String.valueOf(level + 1));
        
        // подпись в левой части HUD
        TextRenderer.drawSmallText(g, 3, 26, GameCanvas2.levelMessages[2]);

        // Draws the current selection as part of the rebuild, so the highlight stays after the
        // buffer is repainted.
        ActorRenderer.drawSelector(g, selectedRow);
        ActorRenderer.drawNext(g, 24 - ActorRenderer.layoutTable[0][5]);
    }

}
