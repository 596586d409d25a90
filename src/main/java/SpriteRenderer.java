/*
 * Renders the game screens onto an LCDUI Graphics. Most sprites come from sheet images held by
 * GameCanvas. drawFrame picks one animation entry from a three-level table, and drawFrameRange
 * clips to each part's rectangle and offsets the whole sheet so only that part shows, then
 * restores the caller's clip. The actor drawers turn an actor's dir, state and flags into a frame
 * index. drawQbert and drawSpinner also advance actor or shared static state, so how often they
 * are called sets the animation pace. Cubes are built from filled rectangles, and text widths come
 * from fontTable through measureText.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SpriteRenderer {

	/**
	 * animTick, animPeriod and animForward are shared by every drawSpinner call, so several
	 * spinners drawn in one frame all move the same tick.
	 */
	public static byte animTick = 0;
	public static byte animPeriod = 0;
	public static boolean animForward = true;
	public static int offsetX;
	public static int offsetY;
	/**
	 * Bounds of the background fill in drawGridPanel; the other methods here read
	 * GameCanvas.screenWidth and screenHeight instead.
	 */
	public static short screenWidth;
	public static short screenHeight;

	/**
	 * Each frame is { source x, source y, x shift, y shift, width, height }.
	 */
	public static final short sizeTable[][] = {

	{ 54, 20, 0, 0, 2, 5 },
			{ 77, 64, 0, 0, 21, 21 },
			{ 25, 14, 0, 0, 75, 21 },
			{},
			{},
			{},
			{ 36, 58, 0, 0, 45, 5 },
			{ 65, 25, 0, 0, 18, 13 },
			{},
			{ 64, 16, 0, 0, 7, 7 },
			{ 43, 0, 0, 0, 7, 7 },
	};

	/**
	 * Indexed by charIndex: letters 0 to 25 ignoring case, and 26 for the ampersand. measureText
	 * reads only the width in column 4.
	 */
	private static final short fontTable[][] = { { 0, 10, 0, 0, 6, 5 }, // SM_A_CAP
			{ 6, 10, 0, 0, 7, 5 }, // SM_B_CAP
			{ 13, 10, 0, 0, 7, 5 }, // SM_C_CAP
			{ 20, 10, 0, 0, 7, 5 }, // SM_D_CAP
			{ 27, 10, 0, 0, 6, 5 }, // SM_E_CAP
			{ 33, 10, 0, 0, 7, 5 }, // SM_F_CAP
			{ 40, 10, 0, 0, 6, 5 }, // SM_G_CAP
			{ 46, 10, 0, 0, 6, 5 }, // SM_H_CAP
			// 1 row
			{ 0, 15, 0, 0, 5, 5 }, // SM_I_CAP
			{ 5, 15, 0, 0, 7, 5 }, // SM_J_CAP
			{ 12, 15, 0, 0, 7, 5 }, // SM_K_CAP
			{ 19, 15, 0, 0, 6, 5 }, // SM_L_CAP
			{ 25, 15, 0, 0, 7, 5 }, // SM_M_CAP
			{ 32, 15, 0, 0, 7, 5 }, // SM_N_CAP
			{ 39, 15, 0, 0, 7, 5 }, // SM_O_CAP
			{ 46, 15, 0, 0, 7, 5 }, // SM_P_CAP
			// 2 row
			{ 0, 20, 0, 0, 7, 5 }, // SM_Q_CAP
			{ 7, 20, 0, 0, 7, 5 }, // SM_R_CAP
			{ 14, 20, 0, 0, 6, 5 }, // SM_S_CAP
			{ 20, 20, 0, 0, 7, 5 }, // SM_T_CAP
			{ 27, 20, 0, 0, 6, 5 }, // SM_U_CAP
			{ 33, 20, 0, 0, 7, 5 }, // SM_V_CAP
			{ 40, 20, 0, 0, 7, 5 }, // SM_W_CAP
			{ 47, 20, 0, 0, 7, 5 }, // SM_X_CAP
			// 3 row
			{ 0, 25, 0, 0, 6, 5 }, // SM_Y_CAP
			{ 6, 25, 0, 0, 6, 5 }, // SM_Z_CAP
			{ 12, 25, 0, 0, 6, 5 } // SM_AND

	};

	/**
	 * Indexed by the digit's value; drawNumber centres each glyph vertically on its y using the
	 * height in column 5.
	 */
	private static final short digitFrames[][] = { { 99, 46, 0, 0, 7, 10 }, // '0'
			{ 92, 86, 0, 0, 3, 10 }, // '1'
			{ 77, 86, 0, 0, 6, 10 }, // '2'
			{ 85, 86, 0, 0, 5, 10 }, // '3'
			{ 99, 66, 0, 0, 6, 10 }, // '4'
			{ 99, 76, 0, 0, 6, 10 }, // '5'
			{ 98, 0, 0, 0, 6, 10 }, // '6'
			{ 99, 86, 0, 0, 6, 10 }, // '7'
			{ 99, 36, 0, 0, 7, 10 }, // '8'
			{ 99, 55, 0, 0, 7, 10 } // '9'
	};

	/**
	 * Indexed by an actor's dir in drawWrongWay; the empty entries 0 and 2 have no parts, so those
	 * directions draw nothing.
	 */
	private static final short arrowFrames[][][] = {

	{},

	{ { 77, 37, 0, 0, 13, 13 } },

	{},

	{ { 83, 0, 0, 0, 14, 13 } }

	};

	/**
	 * Five frames lying side by side 14 pixels apart, chosen by the cursor argument of
	 * drawTimeStop.
	 */
	private static final short cursorFrames[][] = {

	{ 0, 96, 0, 0, 14, 17 }, { 14, 96, 0, 0, 14, 17 }, { 28, 96, 0, 0, 14, 17 },
			{ 42, 96, 0, 0, 14, 17 }, { 56, 96, 0, 0, 14, 17 }

	};

	/**
	 * In drawSnake, indices 0 and 1 serve the unhatched form. The hatched form uses 2 + 2 * dir,
	 * plus one when flags[0] is set, so dir must stay within 0 to 3.
	 */
	private static final short playerFrames[][] = { { 66, 51, 0, 0, 11, 8 },
			{ 66, 60, 0, 0, 10, 10 },
			{ 36, 57, 0, 0, 11, 15 },
			{ 46, 37, 0, 0, 11, 20 },
			{ 46, 57, 0, 0, 11, 15 },
			{ 56, 37, 0, 0, 10, 20 },
			{ 25, 57, 0, 0, 11, 15 },
			{ 35, 36, 0, 0, 11, 21 },
			{ 66, 37, 0, 0, 11, 15 },
			{ 25, 36, 0, 0, 11, 21 }
	};

	/**
	 * Indexed by dir in drawUgg; entry 1 is empty and draws nothing.
	 */
	private static final short itemFrames[][][] = {

	{ { 58, 1, 0, 0, 11, 12 } },

	{},

	{ { 71, 0, 0, 0, 11, 12 } }

	};

	private static final short shadowFrames[][] = { { 36, 74, 0, 0, 40, 14 } };

	/**
	 * In both box tables, frame 1 is used for dir 2 and frame 0 for every other dir.
	 */
	private static final short boxFramesA[][][] = { { { 0, 81, 0, 0, 10, 13 } },
			{ { 10, 81, 0, 0, 10, 13 } } };

	private static final short boxFramesB[][][] = { { { 87, 51, 0, 0, 10, 13 } },
			{ { 77, 51, 0, 0, 10, 13 } } };

	public static final short logoFrames[][] = { { 0, 0, 0, 0, 57, 13 } };

	private static final short barFrames[][] = { { 91, 35, 0, 0, 8, 10 } };

	/**
	 * right
	 */
	private static final short rightFrames[][][] = { { { 26, 72, 1, 0, 6, 5 },
			{ 25, 73, 0, 1, 8, 6 } }, { { 58, 65, 1, 0, 6, 6 },
			{ 57, 66, 0, 1, 8, 4 } } };

	/**
	 * left
	 */
	private static final short leftFrames[][][] = { { { 27, 80, 1, 0, 8, 6 },
			{ 27, 81, 0, 1, 9, 6 } }, { { 58, 58, 1, 0, 6, 6 },
			{ 57, 57, 0, 0, 8, 4 } } };

	/**
	 * Indexed by the spinner's drawn state; each entry has two identical parts drawn over one
	 * another.
	 */
	private static final short animFrames[][][] = { { { 0, 13, 0, 0, 12, 8 },
			{ 0, 13, 0, 0, 12, 8 } }, { { 0, 21, 0, 0, 12, 8 },
			{ 0, 21, 0, 0, 12, 8 } }, { { 12, 13, 0, 0, 12, 8 },
			{ 12, 13, 0, 0, 12, 8 } }, { { 12, 21, 0, 0, 12, 8 },
			{ 12, 21, 0, 0, 12, 8 } }

	};

	/**
	 * Indexed in drawQbert by dir * 2, plus one on the odd frame, so dir must stay within 0 to 3.
	 */
	private static final short bodyFrames[][][] = {
	{ { 0, 29, 0, 0, 13, 12 } },
			{ { 0, 42, 0, 0, 13, 12 } },
			{ { 12, 29, 0, 0, 13, 12 } },
			{ { 12, 42, 0, 0, 13, 12 } },
			{ { 0, 54, 0, 0, 13, 12 } },
			{ { 0, 67, 0, 0, 13, 12 } },
			{ { 12, 54, 0, 0, 13, 13 } },
			{ { 12, 67, 0, 0, 13, 13 } }

	};

	/**
	 * Draws a framed dialog box with the given text centred in it.
	 */
	public static void drawDialog(final Graphics g, final String text) {
		// The outer and inner outlines sit two and one pixels outside the box. The fill starts at
		// dialogX, so both outlines stay visible around it.
		g.setColor(0x0000FF);
		drawOutline(g, Layout.dialogX - 2, Layout.dialogY - 2, 93, 43);
		g.setColor(0xFF0000);
		drawOutline(g, Layout.dialogX - 1, Layout.dialogY - 1, 91, 41);
		g.setColor(0x000100);
		fillArea(g, Layout.dialogX, Layout.dialogY, 90, 40);
		// Centred on Layout.width using fontTable widths; e.g. a 60-pixel text on a 128-wide
		// layout starts at x 34.
		drawText(g, (Layout.width - measureText(text)) / 2, Layout.dialogY + 17, text);
	}

	public static void drawLogo(final Graphics g, final int y) {
		drawFrameRange(g, GameCanvas.assetsImage, 2, y, logoFrames, 0, 1);
	}

	public final static void drawGridPanel(final Graphics g, final int[][] tile_arrangement,
			final int eggs_arrangement, final int tile_number) {
		g.setColor(0x000100);
		KeyMapper.fillRectSafe(g, 0, 0, screenWidth, screenHeight);
		final int n = 5;
		// tile_number is capped at 5 when choosing the Layout.symbolSizes row. Entries 12 and 13
		// of that row give the cube side colours.
		int[] egg_type = Layout.symbolSizes[Math.min(n, tile_number)][eggs_arrangement];
		int leftColor = egg_type[12];
		int rightColor = egg_type[13];
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				// The 2 by 2 grid forms a diamond. Each step of i moves a cube 8 right and each
				// step of j 8 left, and either moves it 12 down. So (1,1) sits 24 pixels below
				// (0,0) in the same column. tile_arrangement[i][j] gives each top colour.
				SpriteRenderer.drawCube(g, Layout.panelWidth / 2 - 4 + 8 * (i - j) - 3,
						25 + 12 * (i + j) + Layout.contentY, leftColor, rightColor, tile_arrangement[i][j]);
			}
		}
		// Languages 0 and 3 use sizeTable entry 2 from the main sheet; the others use a 75 by 21
		// row of extAssetsImage.
		if (GameCanvas.langIndex == 0 || GameCanvas.langIndex == 3) {
			SpriteRenderer.drawFrameRange(g, GameCanvas.assetsImage,
					(GameCanvas.screenWidth - sizeTable[2][4]) / 2,
					GameCanvas.screenHeight - sizeTable[1][5]
							- sizeTable[2][5] - 5, sizeTable, 2, 1);
		} else {
			short[][] language_frames = { { 0, 0, 0, 0, 75, 21 }, { 0, 21, 0, 0, 75, 21 },
					{ 0, 42, 0, 0, 75, 21 }, { 0, 63, 0, 0, 75, 21 }, };
			// Index 1 maps to row 0, 2 to row 1, and 4 to row 2; 5 and 6 share row 3, and any
			// other index keeps row 0.
			int language_frame = 0;
			switch (GameCanvas.langIndex) {
			case 1:
				language_frame = 0;
				break;
			case 2:
				language_frame = 1;
				break;
			case 4:
				language_frame = 2;
				break;
			case 5:
				language_frame = 3;
				break;
			case 6:
				language_frame = 3;
				break;
			}
			// The banner's top is screenHeight - 21 - 21 - 5, i.e. 47 pixels above the bottom
			// edge, ending 5 pixels above the badge.
			SpriteRenderer.drawFrameRange(g, GameCanvas.extAssetsImage,
					(GameCanvas.screenWidth - sizeTable[2][4]) / 2,
					GameCanvas.screenHeight - sizeTable[1][5]
							- sizeTable[2][5] - 5, language_frames,
					language_frame, 1);
		}
		SpriteRenderer.drawFrameRange(g, GameCanvas.assetsImage,
				(GameCanvas.screenWidth - sizeTable[1][4]) / 2,
				GameCanvas.screenHeight - sizeTable[1][5], sizeTable,
				1, 1);
		// The x expression reduces to screenWidth / 2 and the y to the badge's vertical middle, so
		// the 1-based number sits centred on the badge; e.g. screenHeight 128 gives y 117.
		SpriteRenderer.drawNumber(g, tile_number + 1,
				(GameCanvas.screenWidth - sizeTable[1][4]
						+ sizeTable[1][4]) / 2,
				GameCanvas.screenHeight - sizeTable[1][5]
						+ sizeTable[1][5] / 2);
	}

	public static void drawNumber(final Graphics g, int number, int x, int y) {
		// Emits digits from the least significant, moving left. x steps back half a glyph, the
		// glyph's left edge is drawn there, then x steps back another half. This centres the units
		// digit on x. E.g. 12 at x 64 draws '2' (width 6) from 61, then '1' (width 3) from 57. The
		// do-while still draws "0" for zero. number must be non-negative, since the remainder
		// indexes digitFrames.
		do {
			int d = number % 10;
			x -= digitFrames[d][4] / 2;
			drawFrameRange(g, GameCanvas.assetsImage, x, y - digitFrames[d][5] / 2, digitFrames, d, 1);
			x -= digitFrames[d][4] / 2;
			number /= 10;
		} while (number > 0);
	}

	public static void fillArea(final Graphics g, final int x, final int y, final int width,
			final int height) {
		KeyMapper.fillRectSafe(g, x, y, width, height);
	}

	public static void drawOutline(final Graphics g, final int x, final int y, final int width,
			final int height) {
		// drawRect covers width + 1 by height + 1 pixels.
		g.drawRect(x, y, width, height);
	}

	public static void drawBabyCube(final Graphics g, final int x, final int y, final int leftColor,
			final int rightColor, final int topColor) {
		drawHead(g, x, y, topColor);
		drawMouth(g, x, y, leftColor);
		drawCheek(g, x, y, rightColor);
	}

	private static void drawHead(final Graphics g, final int x, final int y, final int color) {
		g.setColor(color);
		// Replaces the caller's clip with a 128-pixel square at the origin and leaves it set for
		// the mouth and cheek fills that follow.
		g.setClip(0, 0, 128, 128);
		// Rows 0 to 2 are 2, 6 and 10 wide around a centre at x + 5, then rows 3 and 4 narrow back
		// to 6 and 2, forming a small diamond.
		for (int i = 0; i < 3; i++)
			fillArea(g, x + 4 - i * 2, y + i, 2 + i * 4, 1);
		for (int j = 0; j < 2; j++)
			fillArea(g, x + 2 + j * 2, y + 3 + j, 6 - j * 4, 1);
	}

	private static void drawMouth(final Graphics g, final int x, final int y, final int color) {
		g.setColor(color);
		// Two 2 by 3 blocks stepping one row lower, plus a one-pixel column at x + 4, form the
		// lower left face; drawCheek mirrors them from x + 5.
		for (int i = 0; i < 2; i++)
			fillArea(g, x + i * 2, y + 3 + i, 2, 3);
		fillArea(g, x + 4, y + 5, 1, 3);
	}

	private static void drawCheek(final Graphics g, final int x, final int y, final int color) {
		g.setColor(color);
		fillArea(g, x + 5, y + 5, 1, 3);
		for (int i = 0; i < 2; i++)
			fillArea(g, x + 6 + i * 2, y + 4 - i, 2, 3);
	}

	public static void drawCube(final Graphics g, final int x, final int y,
			final int leftColor, final int rightColor, final int topColor) {
		// Each side column starts on the row just below the top face's edge in that column, so the
		// three faces meet without overlapping.
		drawTopHat(g, x, y, topColor);
		drawLeftSide(g, x, y, leftColor);
		drawRightSide(g, x, y, rightColor);
	}

	public static void drawTopHat(final Graphics g, final int x, final int y, final int color) {
		g.setColor(color);
		// Four centred rectangles, 16x2, 12x4, 8x6 and 4x8, stack into a 16 by 8 diamond.
		fillArea(g, x, y + 3, 16, 2);
		fillArea(g, x + 2, y + 2, 12, 4);
		fillArea(g, x + 4, y + 1, 8, 6);
		fillArea(g, x + 6, y, 4, 8);
	}

	private static void drawLeftSide(final Graphics g, final int x, final int y, final int color) {
		g.setColor(color);
		// Four 2 by 8 columns, each one pixel lower than the last, slant toward x + 8;
		// drawRightSide mirrors them back up.
		fillArea(g, x, y + 5, 2, 8);
		fillArea(g, x + 2, y + 6, 2, 8);
		fillArea(g, x + 4, y + 7, 2, 8);
		fillArea(g, x + 6, y + 8, 2, 8);
	}

	private static void drawRightSide(final Graphics g, final int x, final int y, final int color) {
		g.setColor(color);
		fillArea(g, x + 8, y + 8, 2, 8);
		fillArea(g, x + 10, y + 7, 2, 8);
		fillArea(g, x + 12, y + 6, 2, 8);
		fillArea(g, x + 14, y + 5, 2, 8);
	}

	public static void drawQbert(final Graphics g, final Actor a) {
		if (a.visible) {
			final int type_group = a.dir;
			int state = a.state;
			int[] flags = a.flags;
			int x = a.x + 1;
			int y = a.y + 1;
			// While flags[0] is 0, state 0 draws the odd frame and becomes 2, state 1 draws the
			// even frame and becomes 0, and state 2 stays put. A set flag draws the even frame and
			// sets state 1, so the even frame also shows on the next call after the flag clears.
			int frame = type_group * 2 + 1;
			if (flags[0] == 0) {
				if (state == 0) {
					a.state = 2;
				} else if (state == 1) {
					frame--;
					a.state = 0;
				}
			} else {
				frame--;
				a.state = 1;
			}
			drawFrame(g, GameCanvas.assetsImage, x, y, bodyFrames, frame);
		}
	}

	public static void drawEntity(final Graphics g, int type, final Actor a) {
		if (!a.visible)
			return;
		// Dispatches on the actor's own type field; types outside 1 to 8 draw nothing, and types 2
		// and 8 share drawSnake in its hatched and unhatched forms.
		switch (a.type) {
		case 1:
			drawRedBall(g, a);
			break;
		case 2:
			drawSnake(g, a, true);
			break;
		case 3:
			drawGreenBall(g, a);
			break;
		case 4:
			drawSlick(g, a);
			break;
		case 5:
			drawSam(g, a);
			break;
		case 6:
			drawUgg(g, a);
			break;
		case 7:
			drawWrongWay(g, a);
			break;
		case 8:
			drawSnake(g, a, false);
			break;
		}
	}

	public static void drawSpinner(final Graphics g, final int direction, final Actor p) {
		final int dx = p.x;
		final int dy = p.y;
		// The drawn index starts one past p.state. With animPeriod 2 and tick 0, two calls count
		// the tick up to 2, each advancing p.state (wrapping to 0 once state reaches limit). The
		// next two count it back to 0 and draw p.state itself, then the cycle repeats. Direction
		// -1 leaves p.state unchanged and draws p.state.
		int state = p.state + 1;
		final int limit = p.limit;
		if (animTick >= animPeriod || !animForward) {
			if (animTick > 0) {
				animForward = false;
				state -= 1;
				animTick -= 1;
			}
			if (animTick == 0) {
				animForward = true;
			}
		} else {
			animTick++;
			if (direction != -1) {
				if (state < limit) {
					p.state++;
				} else {
					p.state = 0;
					state = 0;
				}
			} else {
				state -= 1;
			}
		}
		drawFrame(g, GameCanvas.assetsImage, dx, dy + 10, animFrames, state);
	}

	/**
	 * left
	 */
	private static void drawRedBall(final Graphics g, final Actor a) {
		int x = a.x;
		int y = a.y;
		int frame = 0;
		final int[] flags = a.flags;
		// A non-zero flags[0] selects the second two-part frame; each part is offset by its own
		// shifts from x + 2, y + 8.
		if (flags[0] != 0)
			frame = 1;
		drawFrame(g, GameCanvas.assetsImage, x + 2, y + 8, leftFrames, frame);
	}

	/**
	 * right
	 */
	private static void drawGreenBall(final Graphics g, final Actor a) {
		int x = a.x;
		int y = a.y;
		int frame = 0;
		final int[] flags = a.flags;
		if (flags[0] != 0)
			frame = 1;
		drawFrame(g, GameCanvas.assetsImage, x + 2, y + 8, rightFrames, frame);
	}

	private static void drawSnake(final Graphics g, final Actor a, final boolean hatched) {
		int x = a.x;
		int y = a.y;
		int frame = 0;
		final int[] flags = a.flags;
		// The unhatched form is drawn 6 pixels lower; the hatched form picks a dir pair and is
		// raised 6 pixels on its alternate frame.
		if (!hatched) {
			y += 6;
			if (flags[0] != 0)
				frame = 1;
		} else {
			final int type_group = a.dir;
			frame = 2 + type_group * 2;
			if (flags[0] != 0) {
				frame++;
				y -= 6;
			}
		}
		drawFrameRange(g, GameCanvas.assetsImage, x, y, playerFrames, frame, 1);
	}

	private static void drawUgg(final Graphics g, final Actor a) {
		final int x = a.x;
		final int y = a.y;
		final int frame = a.dir;
		drawFrame(g, GameCanvas.assetsImage, x, y - 1, itemFrames, frame);
	}

	private static void drawWrongWay(final Graphics g, final Actor a) {
		final int x = a.x;
		final int y = a.y;
		final int frame = a.dir;
		drawFrame(g, GameCanvas.assetsImage, x, y - 1, arrowFrames, frame);
	}

	private static void drawSlick(final Graphics g, final Actor a) {
		final int x = a.x;
		final int y = a.y;
		int frame = 0;
		if (a.dir == 2)
			frame = 1;
		drawFrame(g, GameCanvas.assetsImage, x + 1, y + 1, boxFramesA, frame);
	}

	private static void drawSam(final Graphics g, final Actor a) {
		final int x = a.x;
		final int y = a.y;
		int frame = 0;
		if (a.dir == 2)
			frame = 1;
		drawFrame(g, GameCanvas.assetsImage, x + 1, y + 1, boxFramesB, frame);
	}

	public static void drawCurse(final Graphics g, final Actor a) {
		int x = a.x + 8;
		// Keeps the 40-pixel shadow inside Layout.width with 2 pixels to spare; e.g. width 128 and
		// a.x 90 give 98, clamped to 86.
		if (x + 42 > Layout.width)
			x = Layout.width - 42;
		drawFrames(g, GameCanvas.assetsImage, x, a.y - 18, shadowFrames, shadowFrames.length);
	}

	/**
	 * Draws the options / exit menu.
	 * 
	 * @param which
	 *            selected option index
	 */
	public final static void drawOptions(final Graphics g, final int which) {
		// The box width comes from label 1 alone plus 10 pixels. The box is 34 tall for two rows
		// 13 pixels apart and is centred on screen.
		final int box_width = FontRenderer.measureText(GameCanvas.gameOverLabels[1]) + 10;
		final int x = (GameCanvas.screenWidth - box_width) / 2;
		final int box_height = 30 + 4;
		final int y = (GameCanvas.screenHeight - box_height) / 2;
		GameCanvas.drawBox(g, x, y, box_width, box_height);
		{
			final int separator_x = x + (box_width - FontRenderer.measureText(GameCanvas.gameOverLabels[1])) / 2;
			final int separator_y = y + 4;
			// The flag is true only for the row whose index equals which: 0 for the first row, 1
			// for the second.
			FontRenderer.drawText(g, separator_x, separator_y, (which == 0),
					GameCanvas.gameOverLabels[1]);
		}
		{
			final int separator_x = x
					+ (box_width - FontRenderer.measureText(GameCanvas.gameOverLabels[2])) / 2;
			final int separator_y = y + 13 + 4;
			FontRenderer.drawText(g, separator_x, separator_y, (which == 1),
					GameCanvas.gameOverLabels[2]);
		}
	}

	public final static void drawTimeStop(final Graphics g, final int cursor) {
		drawFrameRange(g, GameCanvas.assetsImage, 15, Layout.cursorY, cursorFrames, cursor, 1);
	}

	public final static void drawMessage(final Graphics g) {
		String messageString;
		// e.g. screenHeight 128 puts the 30-pixel box at y 49.
		final int y_offset = (GameCanvas.screenHeight - 10) / 2 - 10;
		final int message_width = GameCanvas.screenWidth - 20;
		GameCanvas.drawBox(g, 10, y_offset, message_width, 30);
		final int screenWidth = GameCanvas.screenWidth;
		// Splitting is only considered when the text is wider than the whole screenWidth, not the
		// narrower box.
		int cut = -1;
		messageString = GameCanvas.gameOverLabels[3];
		// Too wide for one line: split at the first space
		if (FontRenderer.measureText(messageString) > screenWidth)
			cut = messageString.indexOf(' ');
		if (cut == messageString.length() - 1)
			cut = -1;
		if (cut > 0) {
			String line1 = messageString.substring(0, cut);
			String line2 = messageString.substring(cut + 1, messageString.length());
			// Both lines are centred with measureObject. The first is shifted 10 left; the second
			// is drawn 10 pixels lower, with 5 subtracted before halving.
			FontRenderer.drawText(g,
					(screenWidth - FontRenderer.measureObject(line1)) / 2 - 10,
					y_offset + 5, false, line1);
			FontRenderer.drawText(g,
					(screenWidth - FontRenderer.measureObject(line2) - 5) / 2,
					y_offset + 5 + 10, false, line2);
		} else {
			// The single line is centred inside the box from x 10, with 4 pixels subtracted before
			// halving.
			FontRenderer.drawText(g,
					10 + (message_width
							- FontRenderer.measureText(GameCanvas.gameOverLabels[3]) - 4) / 2,
					y_offset + 5, false, GameCanvas.gameOverLabels[3]);
		}
	}

	private final static int charIndex(final char ch) {
		// Space and any character other than a letter or '&' return -1, which measureText counts
		// as 7 pixels.
		if (ch == ' ')
			return -1;
		if (ch >= 'A' && ch <= 'Z')
			return ch - 'A';
		if (ch >= 'a' && ch <= 'z')
			return ch - 'a';
		if (ch == '&')
			return 26;
		return -1;
	}

	public static void drawText(final Graphics g, final int x, final int y, final String text) {
		FontRenderer.drawSmallText(g, x, y, text);
	}

	public static int measureText(final String text) {
		// Null or empty text measures 0; e.g. "A B" gives 6 + 7 + 7 = 20.
		int width = 0;
		if (text != null) {
			if (text.length() > 0) {
				for (int i = 0; i < text.length(); i++) {
					final char ch = text.charAt(i);
					final int c = charIndex(ch);
					if (c == -1)
						width += 7;
					else
						width += fontTable[c][4];
				}
			}
		}
		return width;
	}

	public static void drawLives(final Graphics g, final int lives) {
		// Icons stack downward from footerY, 10 pixels apart and drawn 1 pixel high; zero or
		// negative lives draws nothing.
		int x = 6 - offsetX;
		int y = Layout.footerY - offsetY;
		for (int i = 0; i < lives; i++) {
			drawFrames(g, GameCanvas.assetsImage, x, y - 1, barFrames, 1);
			y += 10;
		}
	}

	public static void drawFrame(final Graphics g, final Image source, final int x, final int y,
			final short[][][] frames, final int anim) {
		if (source != null) {
			// Draws every part of frames[anim]; an empty entry draws nothing.
			drawFrameRange(g, source, x, y, frames[anim], 0, frames[anim].length);
		}
	}

	public static void drawFrameRange(final Graphics g, final Image source, final int x, final int y,
			final short[][] frames, final int frame_start, final int num_frames) {
		int dy = y;
		// Only y wraps: a negative value gains 256, e.g. -4 becomes 252, while x is used as given.
		if (dy < 0)
			dy = 256 + dy;
		if (source != null) {
			// The caller's clip is saved and restored after the loop, because each part replaces
			// the clip with its own rectangle.
			final int clip_x = g.getClipX();
			final int clip_y = g.getClipY();
			final int clip_w = g.getClipWidth();
			final int clip_h = g.getClipHeight();
			for (int current_frame = frame_start; current_frame < frame_start + num_frames; current_frame++) {
				short anchor_x = frames[current_frame][0];
				short anchor_y = frames[current_frame][1];
				short x_shift = frames[current_frame][2];
				short y_shift = frames[current_frame][3];
				// Clipping to the part's size at its screen position, then drawing the whole sheet
				// moved back by the source corner, shows only that region; e.g. source (77, 37)
				// drawn at (10, 20) places the sheet at (-67, -17).
				g.setClip(x + x_shift, dy + y_shift, frames[current_frame][4],
						frames[current_frame][5]);
				g.drawImage(source, -anchor_x + (x + x_shift), -anchor_y + (dy + y_shift),
						Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(clip_x, clip_y, clip_w, clip_h);
		}
	}

	public static void drawFrames(final Graphics g, final Image source, final int x, final int y,
			final short[][] frames, final int num_frames) {
		drawFrameRange(g, source, x, y, frames, 0, num_frames);
	}
}
