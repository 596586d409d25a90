/*
 * Draws text from two bitmap font atlases: a small font laid out 15 glyphs per 8-pixel row, and a
 * large font laid out 13 glyphs per 10-pixel row, with extra accented and symbol glyphs placed by
 * a separate table. initGlyphs must run once before any wrapping or drawing, since it allocates
 * the line store and builds the x offset tables that the draw methods index. wrapText turns a
 * string into small-font glyph index lines in the shared lines array, each prefixed with its x
 * position; drawSmallText draws those lines and measureObject measures them. Each glyph is drawn
 * by clipping the Graphics to the glyph cell and drawing the whole atlas shifted so the wanted
 * cell lands there, after which the caller's clip is restored.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Text Rendering Engine with Glyph Atlas
public final class FontRenderer
{
    // glyph widths for small font
    public static byte[] widthsSmall = {
            7, 2, 2, 4, 3, 6, 2, 9,
            7, 9, 5, 6, 7, 6, 7, 7,
            6, 7, 7, 6, 7, 6, 7, 6,
            6, 7, 5, 6, 6, 6, 5, 8,
            7, 9, 6, 8, 7, 7, 7, 5,
            6, 7, 6, 5, 7, 6, 6, 6,
            6, 6, 6, 9, 5, 5, 5, 5,
            5, 4, 4, 4, 4, 7, 8, 8,
            8, 8, 8, 5, 5, 5, 5, 7
    };
    // glyph widths for large font
    public static byte[] widthsLarge = {
            9, 10, 9, 9, 9, 8, 10, 7,
            8, 10, 8, 8, 11, 8, 12, 9,
            11, 10, 9, 9, 8, 8, 11, 9,
            8, 10, 9, 10, 9, 9, 9, 8,
            10, 7, 8, 10, 8, 8, 11, 8,
            12, 9, 11, 10, 9, 9, 8, 8,
            11, 9, 8, 10, 3, 5, 7, 7,
            8, 8, 8, 8, 8, 8, 11, 8,
            8, 8, 8, 8, 8, 8, 8, 8,
            8, 11, 11, 11, 11, 11, 8, 8,
            8, 8, 8, 7, 6
    };
    // sheet transition point in large glyph atlas
    public static int glyphSplit = 52;
    /**
     * These must hold the small and large atlas images before any draw call, because every glyph
     * is painted straight from them.
     */
    public static Image fontImageSmall = null;
    public static Image fontImageLarge = null;
    /**
     * Output of wrapText: up to 200 lines, each a byte array whose index 0 is the line's x
     * position and whose remaining bytes are small-font glyph indices. A null entry is a blank
     * paragraph gap, and lineIndex counts the entries filled by the last call.
     */
    public static byte[][] lines;
    public static int lineIndex;

    /**
     * Per-glyph x offsets within their atlas row, filled by initGlyphs; glyphOffsets holds x and y
     * for the large glyphs from glyphSplit on.
     */
    public static byte[] offsetsSmall;
    public static byte[] offsetsLarge;
    public static int[][] glyphOffsets;

    /**
     * Places the 33 large glyphs from index glyphSplit to the end of widthsLarge on three atlas
     * rows by summing widths, restarting x at each row. Example: extended glyph 0 is at x 0, glyph
     * 1 at x 3 (the width of index 52) and glyph 2 at x 8.
     */
    private static void buildGlyphTable() {
        glyphOffsets = new int[33][2];
        int x = 0;
        // Extended glyphs 0-15 sit on the y 20 row, 16-28 on the y 30 row and 29-32 on the y 40
        // row.
        int[] rowStarts = {0x10, 29};
        int y = 20;
        int index = glyphSplit;
        while (index < widthsLarge.length) {
            int glyph = index - glyphSplit;
            // move to the next atlas row
            if (glyph == rowStarts[0]) {
                y = 30;
                x = 0;
            } else if (glyph == rowStarts[1]) {
                y = 40;
                x = 0;
            }
            // glyph offset storage
            glyphOffsets[glyph][0] = x;
            glyphOffsets[glyph][1] = y;
            // advance position
            x += widthsLarge[index];
            ++index;
        }
    }

    /**
     * Maps codes other than A-Z and a-z to large-font glyph indices, or -1 when there is none;
     * upper- and lower-case accented letters share glyphs. The three accented ranges are packed
     * back to back by subtracting the skipped codes: 0xC0-0xCF become 56-71, 0xD1-0xD6 become
     * 72-77 and 0xD9-0xDC become 78-81, so 0xE9 gives 0xE9 - 0xE0 + 56 = 65.
     */
    private static int mapCharCode(int code) {
        if (code >= 0xC0 && code <= 0xCF) {
            code = code - 0xC0 + 52 + 4;
        } else if (code >= 0xE0 && code <= 0xEF) {
            code = code - 0xE0 + 52 + 4;
        } else if (code >= 0xD1 && code <= 0xD6) {
            code = code - 0xC0 + 52 + 4 - 1;
        } else if (code >= 0xF1 && code <= 0xF6) {
            code = code - 0xE0 + 52 + 4 - 1;
        } else if (code >= 0xD9 && code <= 0xDC) {
            code = code - 0xC0 + 52 + 4 - 3;
        } else if (code >= 0xF9 && code <= 0xFC) {
            code = code - 0xE0 + 52 + 4 - 3;
        } else {
            switch (code) {
                case 176:
                    code = 53;  // glyph index for degree symbol
                    break;
                case 161:
                    code = 52;  // glyph index for inverted exclamation
                    break;
                case 191:
                    code = 55; // glyph index for inverted question mark
                    break;
                case 132:
                    code = 54;
                    break;
                case 47:
                    code = 84; // forward slash
                    break;
                case 63:
                    code = 83; // question mark
                    break;
                case 223:
                    code = 82; // German sharp s
                    break;
                // Digits, space and any punctuation not listed have no large glyph, and callers
                // advance 4 pixels for them.
                default:
                    code = -1;
            }
        }
        return code;
    }

    /**
     * Must run before wrapText, drawSmallText and drawText, which use the lines array and the
     * offset tables built here.
     */
    public static void initGlyphs() {
        lines = new byte[200][];
        offsetsSmall = new byte[72];
        byte offset = 0;
        for (int i = 0; i < 72; ++i) {
            // Small atlas rows hold 15 glyphs, so x restarts at 0 on every 15th glyph and
            // otherwise adds the previous glyph's width; for example, glyph 1 sits at x 7 and
            // glyph 2 at 7 + 2 = 9. Offsets are kept in bytes, so each row's running x has to stay
            // below 128.
            offset = (byte) (i % 15 == 0 ? 0 : offset + widthsSmall[i - 1]);
            // offset storage
            offsetsSmall[i] = offset;
        }
        // large font - build glyph positions
        offsetsLarge = new byte[52];
        byte largeOffset = 0;
        for (int i = 0; i < 52; ++i) {
            // Large atlas rows hold 13 glyphs, which puts glyphs 0-51 on four rows; glyphs from
            // glyphSplit on are placed by buildGlyphTable instead.
            largeOffset = (byte) (i % 13 == 0 ? 0 : largeOffset + widthsLarge[i - 1]);
            // offset storage
            offsetsLarge[i] = largeOffset;
        }
        // initialize glyph offset table
        buildGlyphTable();
    }

    /**
     * Splits str into small-font lines no wider than maxWidth, writing them into lines from index
     * 0 and leaving the count in lineIndex; only the first lineIndex entries belong to this call.
     * align 0 is left, 1 centered and 2 right, measured from x. Any exception stops wrapping and
     * is only printed, leaving the lines produced so far.
     */
    public static void wrapText(String str, int x, int maxWidth, byte align, int tabWidth) {
        try {
            lineIndex = 0;
            int width = 0;
            int breakPos = -1;
            int count = 0;
            boolean escape = false;
            boolean newLine = false;
            boolean indent = false;
            // Holds the glyph indices of the line being built, with count as its fill level.
            byte[] buffer = new byte[200];
            int len = str.length();
            // main wrap loop
            int pos = 0;
            while (pos < len) {
                int ch = str.charAt(pos);
                // '/' starts an escape sequence, "//" is a literal slash
                if (ch == 47) {
                    if (!escape) {
                        escape = true;
                        ++pos;
                        continue;
                    } else {
                        // This is the second slash of a pair, so the escape is cancelled and the
                        // slash is handled below as an ordinary glyph.
                        escape = false;
                    }
                }
                if (escape) {
                    // Any escape other than n, p or t is dropped and its letter is handled as a
                    // normal character, so /x draws x.
                    escape = false;
                    // /n newline, /p paragraph
                    if (ch == 110 || ch == 112) {
                        // The n or p itself is not buffered; newLine forces the flush below, and
                        // ch keeps the raw letter so the paragraph check can still see it.
                        newLine = true;
                    } else if (ch == 116) {
                        // /t tab
                        if (align == 0) {
                            // A tab applies only to left-aligned text: it widens the line and
                            // shifts its x by tabWidth when the line is flushed.
                            width += tabWidth;
                            indent = true;
                        }
                        ++pos;
                        continue;
                    }
                }
                if (!newLine) {
                    byte charWidth = 0;
                    // find char width in atlas
                    if ((ch = charIndex(ch)) == -1) {
                        // default space width, mark as potential break
                        charWidth = 4;
                        breakPos = count;
                    } else if (ch == 103) {
                        // wide char
                        charWidth = 8;
                    } else if (ch > 100) {
                        charWidth = 5;
                    } else {
                        charWidth = widthsSmall[ch];
                    }
                    // add to accumulated width
                    width += charWidth;
                    // Indices are stored as bytes, so an unmapped character is kept as -1;
                    // drawSmallText skips it and the carry-over loop counts it as 4 pixels.
                    buffer[count++] = (byte) ch;
                }
                // A line is flushed when the width exceeds maxWidth, at the last character, or on
                // a newline escape. The character that overflowed stays in the buffer and may be
                // carried over.
                if (width > maxWidth || pos == len - 1 || newLine) {
                    // With no break point seen, or at the end of the text or on a newline, the
                    // whole buffer becomes the line, so an overlong word is split where it
                    // overflowed.
                    if (breakPos == -1 || pos == len - 1 || newLine) {
                        breakPos = count;
                    }
                    // build line bytes
                    lines[lineIndex] = new byte[breakPos + 1];
                    System.arraycopy(buffer, 0, lines[lineIndex], 1, breakPos);
                    int restWidth = 0;
                    // carry chars after the break over to the next line
                    if (breakPos < count) {
                        // This skips the break character itself. Example: buffer 'ab cd' with the
                        // space at 2 gives the line 'ab' and keeps 'cd' (count 2); subtracting the
                        // width of 'cd' leaves the width of 'ab ' for alignment.
                        count -= breakPos + 1;
                        System.arraycopy(buffer, breakPos + 1, buffer, 0, count);
                        // The carried glyph widths are recomputed with the same rules used when
                        // they were buffered.
                        for (int i = 0; i < count; ++i) {
                            if (buffer[i] == -1) {
                                restWidth += 4;
                            } else if (buffer[i] == 103) {
                                restWidth += 8;
                            } else if (buffer[i] > 100) {
                                restWidth += 5;
                            } else {
                                restWidth += widthsSmall[buffer[i]];
                            }
                        }
                        width -= restWidth;
                    } else {
                        count = 0;
                    }
                    // x pos for alignment
                    int lineX = x;
                    // Centering adds half the unused width, so maxWidth 100 and width 60 give x +
                    // 20.
                    if (align == 1) {
                        // center text
                        lineX += (byte) (maxWidth - width >> 1);
                    } else if (align == 2) {
                        lineX += (byte) (maxWidth - width);
                    } else if (indent) {
                        // The tab indent shifts only the next left-aligned line and is cleared
                        // once used.
                        lineX += tabWidth;
                        indent = false;
                    }
                    // The position is stored as a byte, so line x values must lie in -128..127.
                    lines[lineIndex++][0] = (byte) lineX;
                    // reset width for next line
                    breakPos = -1;
                    // The next line starts with the width of the carried glyphs.
                    width = restWidth;
                    // handle paragraph break
                    if (newLine) {
                        newLine = false;
                        // add empty line for paragraph spacing
                        if (ch == 112) {
                            // A /p adds a null entry, which drawSmallText draws as nothing, so it
                            // gives a blank line.
                            lines[lineIndex++] = null;
                        }
                    }
                }
                // enforce line limit safety
                if (lineIndex >= 200) {
                    break;
                }
                ++pos;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a String, a Character or a wrapped line (byte[]) in the small font from x, y. For a
     * byte[] passed with x 0, x is taken from byte 0 and drawing starts at byte 1; with any other
     * x, every byte is drawn as a glyph index. Unknown characters and negative indices draw
     * nothing but still advance 4 pixels.
     */
    public static void drawSmallText(Graphics g, int x, int y, Object obj) {
        if (obj == null) {
            return;
        }
        int start = 0;
        int srcY = 0;
        int srcX = 0;
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        boolean isText = false;
        String text = null;
        byte[] bytes = null;
        int len = 0;
        if (obj instanceof String) {
            text = (String) obj;
            len = text.length();
            isText = true;
        } else if (obj instanceof Character) {
            text = "" + (Character) obj;
            len = 1;
            isText = true;
        } else {
            // Anything other than a String or Character must be a byte array, or this cast throws
            // ClassCastException.
            bytes = (byte[]) obj;
            len = bytes.length;
            // a wrapped line starts with its x position
            if (x == 0) {
                x = bytes[0];
                start = 1;
            }
        }
        for (int i = start; i < len; ++i) {
            // glyph index
            int charIdx = isText ? charIndex(text.charAt(i)) : bytes[i];
            byte charWidth = 4;
            if (charIdx >= 0) {
                if (charIdx > 100) {
                    // special glyphs at the right end of the first atlas row
                    charWidth = 5;
                    srcY = 0;
                    // percent sign is wider
                    if (charIdx == 103) {
                        charWidth = 8;
                        srcX = 92;
                    } else {
                        // '*' (101) is at x 82 and '_' (102) at x 87, both 5 pixels wide.
                        srcX = 82 + (charIdx - 101) * 5;
                    }
                } else {
                    charWidth = widthsSmall[charIdx];
                    srcX = offsetsSmall[charIdx];
                    // Small rows are 8 pixels high with 15 glyphs each, so glyph 20 is on row 1 at
                    // y 8.
                    srcY = charIdx / 15 * 8;
                }
                // set clipping for exact char size
                g.setClip(x, y, charWidth, 8);
                // calc draw pos with offsets
                g.drawImage(fontImageSmall, x - srcX, y - srcY, 0);
            }
            x += charWidth;
        }
        // Restores the caller's clip, which every glyph draw replaced.
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Returns the small-font pixel width of a String or byte array, using the same per-glyph
     * advances as drawSmallText. The type is tested by class name, so anything else is cast to
     * byte[], and byte arrays are measured from index 0. Example: "a%" gives widthsSmall[19] + 8 =
     * 6 + 8 = 14.
     */
    public static int measureObject(Object obj) {
        if (obj == null) {
            return 0;
        }
        int width = 0;
        String text = "";
        byte[] bytes = null;
        int len = 0;
        // determine source type
        boolean isText = obj.getClass().getName().endsWith("String");
        if (isText) {
            text = (String) obj;
            len = text.length();
        } else {
            bytes = (byte[]) obj;
            len = bytes.length;
        }
        // accumulate widths
        int i = 0;
        while (i < len) {
            int charIdx;
            if ((charIdx = isText ? charIndex(text.charAt(i)) : bytes[i]) >= 0 && charIdx < 100) {
                width += widthsSmall[charIdx];
            } else if (charIdx == 103) {
                width += 8;
            } else if (charIdx > 100) {
                width += 5;
            } else {
                // Negative indices, which are unmapped characters, get 4 pixels, as in
                // drawSmallText.
                width += 4;
            }
            ++i;
        }
        return width;
    }

    /**
     * Maps a character to a small-font glyph index, or -1 when there is none. Digits are 9-18 and
     * letters 19-44 in either case. Accented Latin-1 letters are packed into 45-70 by subtracting
     * the skipped codes: é (233) gives 45 + 9 = 54 and Ü (220) gives 45 + 28 - 3 = 70. Punctuation
     * gets fixed low indices, with colon and semicolon sharing 6; ¿ is 71; and *, _ and % get
     * 101-103, which lie outside the width table and are drawn from fixed positions.
     */
    private static int charIndex(int c) {
        int index = 0;
        if (c >= '0' && c <= '9') {
            index = 9 + (c - 48);
        } else if (c >= 'a' && c <= 'z') {
            index = 19 + (c - 97);
        } else if (c >= 'A' && c <= 'Z') {
            index = 19 + (c - 65);
        } else if (c >= 192 && c <= 207) {
            // accented letters
            index = 45 + (c - 192);
        } else if (c >= 224 && c <= 239) {
            index = 45 + (c - 224);
        } else if (c >= 209 && c <= 214) {
            index = 45 + (c - 192) - 1;
        } else if (c >= 241 && c <= 246) {
            index = 45 + (c - 224) - 1;
        } else if (c >= 217 && c <= 220) {
            index = 45 + (c - 192) - 3;
        } else if (c >= 249 && c <= 252) {
            index = 45 + (c - 224) - 3;
        } else {
            switch (c) {
                case '$':
                    index = 0;
                    return index;
                case '\'':
                    index = 1;
                    return index;
                case ',':
                    index = 2;
                    return index;
                case '-':
                    index = 3;
                    return index;
                case '.':
                    index = 4;
                    return index;
                case '/':
                    index = 5;
                    return index;
                case ':':
                    index = 6;
                    return index;
                case ';':
                    index = 6;
                    return index;
                case '?':
                    index = 7;
                    return index;
                case '@':
                    index = 8;
                    return index;
                case '¿':
                    index = 71;
                    return index;
                case '_':
                    index = 102;
                    return index;
                case '%':
                    index = 103;
                    return index;
                case '*':
                    index = 101;
                    return index;
                default:
                    return -1;
            }
        }
        return index;
    }

    /**
     * Draws a String or Character in the large font, using the bold copy of the atlas 50 pixels
     * lower when bold is set; other object types draw nothing. Letters map to 0-25 ignoring case,
     * other characters go through mapCharCode, and unmapped ones leave a 4-pixel gap.
     */
    public static synchronized void drawText(Graphics g, int x, int y, boolean bold, Object obj) {
        if (qbert.displayMode == 1 && GameCanvas3.screenId == 1) {
            y -= 13;
        }
        if (obj == null) {
            return;
        }
        int cursorX = x;
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        String text = null;
        int len = 0;
        if (obj instanceof String) {
            text = (String) obj;
            len = text.length();
        } else if (obj instanceof Character) {
            text = "" + (Character) obj;
            len = 1;
        }
        for (int i = 0; i < len; ++i) {
            int glyph = text.charAt(i);
            if (glyph >= 65 && glyph <= 90) {
                glyph -= 65;
            } else if (glyph >= 97 && glyph <= 122) {
                glyph -= 97;
            } else {
                glyph = mapCharCode(glyph);
            }
            byte charWidth = 4;
            if (glyph >= 0) {
                int rowOffset = 0;
                charWidth = widthsLarge[glyph];
                // calc x and y from table
                int srcX;
                if (glyph < glyphSplit) {
                    srcX = offsetsLarge[glyph];
                    // Glyphs below glyphSplit use 10-pixel rows of 13, so glyph 15 is on row 1
                    // with srcY 10, or 60 when bold.
                    rowOffset = glyph / 13 * 10 + (bold ? 50 : 0);
                } else {
                    srcX = glyphOffsets[glyph - glyphSplit][0];
                    // For example, é maps to 65, which is extended glyph 13 on the y 20 row; bold
                    // moves it to y 70.
                    rowOffset = glyphOffsets[glyph - glyphSplit][1] + (bold ? 50 : 0);
                }
                int srcY = rowOffset;
                g.setClip(cursorX, y, charWidth, 10);
                g.drawImage(fontImageLarge, cursorX - srcX, y - srcY, 0);
            }
            cursorX += charWidth;
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    // measure text width for large font
    public static int measureText(String str) {
        // Uses the same letter mapping and widths as drawText, so the result equals drawText's
        // total advance; for example, "Ab" gives widthsLarge[0] + widthsLarge[1] = 19.
        if (str == null) {
            return 0;
        }
        int width = 0;
        int len = str.length();
        for (int i = 0; i < len; ++i) {
            // get char code
            int ch = str.charAt(i);
            // check char category
            if (ch >= 'A' && ch <= 'Z') {
                ch -= 65;
            } else if (ch >= 'a' && ch <= 'z') {
                ch -= 97;
            } else {
                ch = mapCharCode(ch);
            }
            if (ch >= 0) {
                // look up glyph width
                width += widthsLarge[ch];
            } else {
                // fallback width for unknown chars
                width += 4;
            }
        }
        return width;
    }
}
