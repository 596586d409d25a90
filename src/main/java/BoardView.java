/*
 * Draws and partly redraws a puzzle screen: a seven-row triangular board of cubes, a small preview
 * cube with two pips on each side, and right-aligned counters for moves, stage and slot.
 * paintBoard repaints everything onto the shared Graphics and clears the board to the static
 * paintColor. The setters setCell, moveSelection, setMoves, setSlot and setStage each store a
 * value and redraw only their own region. configure should run before painting, because the cube
 * colours and tint stay 0 until it does. setCell and paintBoard are synchronized because both use
 * the same grid and Graphics.
 */
import javax.microedition.lcdui.Graphics;

public final class BoardView {

	private int selected;

	private int width;

	private int height;

	public int moves;

	private int slot;

	private int stage;

	private int tint;

	private int[][] grid;

	/**
	 * Each row is a source rectangle {x, y, width, height} in GameCanvas3.assetsImage; row 1 is
	 * used for the pips left of the preview cube and row 0 for the pips right of it.
	 */
	public int[][] spriteBounds;

	private Graphics graphics;

	public int value;

	private int previousValue;

	private int leftColor;

	private int rightColor;

	/**
	 * Static, so every constructor call replaces the background colour that repaint uses for all
	 * instances.
	 */
	public static int paintColor;

	public BoardView(Graphics g, int w, int h, int selected, int moves,
			int slot, int stage, int paintColor, int[][] grid) {
		this.spriteBounds = new int[][] { { 21, 89, 6, 4 }, { 26, 89, 6, 4 } };
		BoardView.paintColor = paintColor;
		this.selected = selected;
		this.width = w;
		this.height = h;
		this.moves = moves;
		this.slot = slot;
		this.stage = stage;
		this.graphics = g;
		this.grid = grid;
	}

	public final void redraw() {
		this.repaint();
	}

	public final synchronized void setCell(int row, int col, int value) {
		// The grid is written before the walk, so a row or column outside the grid throws here and
		// nothing is drawn.
		this.grid[row][col] = value;
		int step = 8;
		int x = Layout.width / 2 - step - 16;
		int y = 25 + Layout.boardTop;

		// Walk the triangular board (row r holds r cells) until the target cell is reached
		for (int r = 1, c = 1; r <= 7; ++r) {
			while (c <= r) {
				x += 16;
				// If no cell matches, for example when col is greater than row, the loop ends
				// without drawing anything.
				if (row == r - 1 && col == c - 1) {
					this.graphics.setClip(0, 0, GameCanvas3.screenWidth,
							GameCanvas3.screenHeight);
					SpriteRenderer.drawTopHat(this.graphics, x, y, value);
					return;
				}

				++c;
			}

			// step grows by 16 after each row, so each row starts 8 pixels further left than the
			// row above: row 1 sits at width/2-8, row 2 at width/2-16 and width/2, and row 3 at
			// width/2-24, width/2-8 and width/2+8.
			x -= step += 16;
			y += 12;
			c = 1;
		}
	}

	public final void moveSelection(int selected2) {
		// Negative indices are ignored, so the stored selection and the screen keep their previous
		// state.
		if (selected2 >= 0) {
			this.selected = selected2;
			this.graphics.setClip(0, 0, GameCanvas3.screenWidth,
					GameCanvas3.screenHeight);
			this.graphics.setColor(0x100);
			// Clears a 11 by 10 cell on the 10-pixel menu row for selected2 before drawLives
			// paints the new selection.
			SpriteRenderer.fillArea(this.graphics, 6 - SpriteRenderer.offsetX,
					Layout.menuTop + selected2 * 10 - SpriteRenderer.offsetY - 1, 11,
					10);
			SpriteRenderer.drawLives(this.graphics, this.selected);
		}
	}

	public final void setMoves(int moves2) {
		this.moves = moves2;
		this.graphics.setColor(0x100);
		int x = GameCanvas3.screenWidth
				- FontRenderer.measureObject(String.valueOf(moves2)) - 2;
		// The clip's left edge is fixed at the position a six-digit number would start, so wider
		// values are still inside it.
		int secondX = GameCanvas3.screenWidth
				- FontRenderer.measureObject(String.valueOf(500000)) - 2;
		int w2 = FontRenderer.measureObject(String.valueOf(moves2));
		this.graphics.setClip(secondX, 2, w2 + 40, 10);
		this.graphics.setColor(0);
		KeyMapper.fillRectSafe(this.graphics, x - 25, 2, w2 + 40, 10);
		FontRenderer.drawSmallText(this.graphics, x, 2, String.valueOf(moves2));
		this.graphics.setColor(0x100);
	}

	public final void setSlot(int slot) {
		this.slot = slot;
		this.graphics.setColor(0x100);
		int x = GameCanvas3.screenWidth
				- FontRenderer.measureObject(String.valueOf(this.slot + 1)) - 2;
		int w2 = FontRenderer.measureObject(
				new StringBuffer().append(GameCanvas3.labels[0]).append(this.slot + 1).toString());
		// The erase and clip begin 15 pixels left of the label, so the old label and number are
		// cleared before both are drawn again.
		this.graphics.setClip(x
				- FontRenderer.measureObject(GameCanvas3.labels[0]) - 15, 22,
				w2 + 40, 10);
		this.graphics.setColor(0);
		KeyMapper.fillRectSafe(this.graphics,
				x - FontRenderer.measureObject(GameCanvas3.labels[0]) - 15, 22,
				w2 + 40, 10);
		FontRenderer.drawSmallText(this.graphics,
				x - FontRenderer.measureObject(GameCanvas3.labels[0]), 22,
				GameCanvas3.labels[0]);
		FontRenderer.drawSmallText(this.graphics, x, 22, String.valueOf(this.slot + 1));
	}

	public final void setStage(int stage2) {
		this.stage = stage2;
		this.graphics.setColor(0x100);
		int x = GameCanvas3.screenWidth
				- FontRenderer.measureObject(String.valueOf(this.stage + 1)) - 2;
		int w2 = FontRenderer.measureObject(
				new StringBuffer().append(GameCanvas3.labels[1]).append(this.stage + 1).toString());
		this.graphics.setClip(x
				- FontRenderer.measureObject(GameCanvas3.labels[1]) - 15, 12,
				w2 + 40, 10);
		this.graphics.setColor(0);
		KeyMapper.fillRectSafe(this.graphics,
				x - FontRenderer.measureObject(GameCanvas3.labels[1]) - 15, 12,
				w2 + 40, 10);
		FontRenderer.drawSmallText(this.graphics,
				x - FontRenderer.measureObject(GameCanvas3.labels[1]), 12,
				GameCanvas3.labels[1]);
		FontRenderer.drawSmallText(this.graphics, x, 12, String.valueOf(this.stage + 1));
	}

	public final void fillGrid() {
		// Toggle between the two configured values
		this.value = this.value == this.previousValue ? this.tint
				: this.previousValue;

		// Sets all 28 cells (1+2+...+7) one at a time, and each setCell call draws its own cell.
		for (int r = 0; r < 7; ++r) {
			int c = 0;

			while (c <= r) {
				this.setCell(r, c, this.value);
				++c;
			}

		}

	}

	public final void configure(int previousValue, int tint, int leftColor,
			int rightColor) {
		this.tint = tint;
		this.previousValue = previousValue;
		this.leftColor = leftColor;
		this.rightColor = rightColor;
	}

	public final void refresh() {
		this.repaint();
	}

	private void repaint() {
		this.paintBoard(this.graphics, paintColor);
	}

	public final synchronized void paintBoard(Graphics g, int color) {
		g.setColor(color);
		g.setClip(0, 0, GameCanvas3.screenWidth, GameCanvas3.screenHeight);
		KeyMapper.fillRectSafe(g, 0, 0, this.width, this.height);
		int step = 8;
		int x = Layout.width / 2 - 8 - 16;
		int y = 25 + Layout.boardTop;

		// Draw every cell of the triangular board, one more cell per row
		for (int r = 1, c = 1; r <= 7; ++r) {
			while (c <= r) {
				x += 16;
				// Cubes are drawn 10 pixels lower than setCell draws its top hats for the same
				// cell.
				int value = this.grid[r - 1][c - 1];
				SpriteRenderer.drawCube(g, x, y + 10,
						this.leftColor, this.rightColor, value);
				++c;
			}

			x -= step += 16;
			y += 12;
			c = 1;
		}

		SpriteRenderer.drawBabyCube(g, 19 - SpriteRenderer.offsetX, 32, this.leftColor,
				this.rightColor, this.tint);

		// Each pass clips to a destination rectangle, then draws the whole atlas offset by the
		// source origin so that only that sprite appears. Left pips land at 10 and 1 minus
		// offsetX, and right pips at 32 and 41 minus offsetX.
		for (byte pip = 1; pip < 3; ++pip) {
			g.setClip(
					19
							- SpriteRenderer.offsetX
							- pip
							* (this.spriteBounds[1][2] + 3),
					32,
					this.spriteBounds[1][2],
					this.spriteBounds[1][3]);
			g.drawImage(
					GameCanvas3.assetsImage,
					19
							- SpriteRenderer.offsetX
							- pip
							* (this.spriteBounds[1][2] + 3)
							- this.spriteBounds[1][0],
					32 - this.spriteBounds[1][1], 0);
			g.setClip(
					19
							- SpriteRenderer.offsetX
							+ 13
							+ (pip - 1)
							* (this.spriteBounds[0][2] + 3),
					32,
					this.spriteBounds[0][2],
					this.spriteBounds[0][3]);
			g.drawImage(
					GameCanvas3.assetsImage,
					19
							- SpriteRenderer.offsetX
							+ 13
							+ (pip - 1)
							* (this.spriteBounds[0][2] + 3)
							- this.spriteBounds[0][0],
					32 - this.spriteBounds[0][1], 0);
		}

		FontRenderer.drawSmallText(g, GameCanvas3.screenWidth
				- FontRenderer.measureObject(String.valueOf(this.moves)) - 2, 2,
				String.valueOf(this.moves));
		// The label starts where the full label-plus-number string would start when right-aligned,
		// and the number is drawn flush right after it.
		FontRenderer.drawSmallText(
				g,
				GameCanvas3.screenWidth
						- FontRenderer
								.measureObject(new StringBuffer()
										.append(GameCanvas3.labels[1]).append(this.stage + 1)
										.toString()) - 2, 12,
				GameCanvas3.labels[1]);
		FontRenderer.drawSmallText(g, GameCanvas3.screenWidth
				- FontRenderer.measureObject(String.valueOf(this.stage + 1)) - 2,
				12, String.valueOf(this.stage + 1));
		FontRenderer.drawSmallText(g,
				GameCanvas3.screenWidth
						- FontRenderer.measureObject(new StringBuffer()
								.append(GameCanvas3.labels[0]).append(this.slot + 1).toString()) - 2,
				22, GameCanvas3.labels[0]);
		FontRenderer.drawSmallText(g, GameCanvas3.screenWidth
				- FontRenderer.measureObject(String.valueOf(this.slot + 1)) - 2,
				22, String.valueOf(this.slot + 1));
		FontRenderer.drawSmallText(g, 0, 22, GameCanvas3.labels[2]);
		SpriteRenderer.drawLives(g, this.selected);
		SpriteRenderer.drawIcon(
				g,
				20 - SpriteRenderer.logoFrames[0][5]);
	}
}
