/*
 * Draws text from a small and a big bitmap font. Each glyph is drawn by clipping to its rectangle
 * and drawing the whole font image shifted so that glyph lands at the pen position. initTables
 * must run first: it computes each glyph's x position in its row, fills bigGlyphOffsets and loads
 * both images. charToGlyphIndex maps characters for the small font; letter arithmetic plus
 * mapExtendedChar does it for the big font. wrapText splits a string into the static lines array
 * of glyph-index rows, which drawSmallText can draw directly using the x position stored in each
 * row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

    /**
     * Height in pixels of one small-font row; it is also the clip height of each small glyph. Row
     * r starts at y r * 10.
     */
    static final int LINE_HEIGHT = 0xA;

    /**
     * Pixel width of each small glyph, indexed by the result of charToGlyphIndex; the image holds
     * 15 glyphs per row.
     */
    public static byte[] smallWidths = new byte[]{
        0x8, 0x2, 0x3, 0x5, 0x3, 0x8, 0x3, 0xa,
        0x9, 0xa, 0x6, 0x7, 0x8, 0x6, 0x7, 0x8,
        0x7, 0x8, 0x8, 0x8, 0xa, 0x9, 0x8, 0x9,
        0x8, 0x9, 0x6, 0x8, 0x9, 0x8, 0x7, 0xa,
        0x7, 0xc, 0x8, 0xa, 0x9, 0x9, 0x9, 0x7,
        0x7, 0x9, 0x7, 0x6, 0x9, 0x8, 0x8, 0x8,
        0x8, 0x8, 0x8, 0xb, 0x8, 0x7, 0x7, 0x7,
        0x7, 0x6, 0x6, 0x6, 0x6, 0x7, 0xa, 0xa,
        0xa, 0xa, 0xa, 0x7, 0x7, 0x7, 0x7, 0xa
    };

    /**
     * Pixel width of each big glyph; drawBigText advances by it and measureBigText sums it.
     */
    public static byte[] bigWidths = new byte[]{
        // A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z
        0xa, 0xb, 0xa, 0xb, 0xa, 0xa, 0xc, 0x9,
        0x9, 0xb, 0x9, 0x9, 0xc, 0xa, 0xd, 0x9,
        0xd, 0xb, 0xa, 0xa, 0x9, 0x8, 0xb, 0x9,
        0x8, 0xb,
        0xa, 0xb, 0xa, 0xb, 0xa, 0xa, 0xc, 0x9,
        0x9, 0xb, 0x9, 0x9, 0xc, 0xa, 0xd, 0x9,
        0xd, 0xb, 0xa, 0xa, 0x9, 0x8, 0xb, 0x9,
        0x8, 0xb,
        0x4, 0x6, 0x7, 0x8, 0xa, 0xa, 0xa, 0xa,
        0xa, 0xa, 0xe, 0x9, 0xa, 0xa, 0xa, 0xa,
        0x9, 0x9, 0x9, 0x9, 0xa, 0xb, 0xb, 0xb,
        0xb, 0xb, 0x9, 0x9, 0x9, 0x9, 0x8, 0x6
    };

    /**
     * Big glyphs below this index use the 13-per-row grid of bigStartX. Glyphs from this index on
     * use bigGlyphOffsets.
     */
    public static int bigStartIndex = 52;

    // Source position {x, y} in the big font image of each glyph from bigStartIndex on.
    public static int[][] bigGlyphOffsets;
    /**
     * X position of each small glyph within its 15-glyph row, filled by initTables.
     */
    public static byte[] smallStartX;

    /**
     * X position of each big glyph below bigStartIndex within its 13-glyph row.
     */
    public static byte[] bigStartX;

    public static Image smallFont, bigFont;

    /**
     * Output of wrapText. Element 0 of each row is the line's x position and the rest are glyph
     * indexes; a null row is the blank line after a paragraph. There is room for 200 rows.
     */
    public static int lineCount;
    public static byte[][] lines;

    /**
     * Places big glyphs from bigStartIndex on left to right, starting at y 22 and moving to y 33
     * at glyph 14 and to y 44 at glyph 27, with x restarting at 0 each time. Example: glyph 0
     * (index 52) is at x 0 and glyph 1 at x bigWidths[52].
     */
    private static void initGlyphOffsets() {
        bigGlyphOffsets = new int[32][2];

        int xOffset = 0, yOffset = 22;
        int[] twoLineStarts = {14, 27};

        for (int charIndex = bigStartIndex; charIndex < bigWidths.length; charIndex++) {
            int glyphIndex = charIndex - bigStartIndex;

            if (glyphIndex == twoLineStarts[0]) {
                yOffset = 22 + 11;
                xOffset = 0;
            } else if (glyphIndex == twoLineStarts[1]) {
                yOffset = 22 + 22;
                xOffset = 0;
            }

            bigGlyphOffsets[glyphIndex][0] = xOffset;
            bigGlyphOffsets[glyphIndex][1] = yOffset;

            xOffset += bigWidths[charIndex];
        }
    }

    /**
     * Big-font index for a character outside A-Z and a-z, or -1 when it has none; upper and lower
     * case share an index. Accented letters start 4 past bigStartIndex. The Ñ-Ö range subtracts 1
     * and the Ù-Ü range subtracts 3 to close the gaps at U+00D0 and U+00D7-U+00D8. Example: 'Ñ'
     * gives 17 + 52 + 4 - 1 = 72, right after 'Ï' at 71.
     */
    private static int mapExtendedChar(int ch) {
        int index;

        switch (ch) {
            case '/':
                return 83;
            case 132:
                return 54;
            case '¡':
                return 52;
            case '°':
                return 53;
            case '¿':
                return 55;
            case 'ß':
                return 82;
        }

        if (ch >= 'À' && ch <= 'Ï') {
            index = (ch - 'À') + bigStartIndex + 4;
        } else if (ch >= 'à' && ch <= 'ï') {
            index = (ch - 'à') + bigStartIndex + 4;
        } else if (ch >= 'Ñ' && ch <= 'Ö') {
            index = (ch - 'À') + bigStartIndex + 4 - 1;
        } else if (ch >= 'ñ' && ch <= 'ö') {
            index = (ch - 'à') + bigStartIndex + 4 - 1;
        } else if (ch >= 'Ù' && ch <= 'Ü') {
            index = (ch - 'À') + bigStartIndex + 4 - 3;
        } else if (ch >= 'ù' && ch <= 'ü') {
            index = (ch - 'à') + bigStartIndex + 4 - 3;
        } else {
            index = -1;
        }

        return index;
    }

    /**
     * Each row's x positions are running sums of the widths before them, reset to 0 at every
     * multiple of 15 (small) or 13 (big). Example: small glyph 16 is in row 1 at x
     * smallWidths[15]. xOffset is a byte, so each row's sum must stay within 127.
     */
    public static void initTables() {
        byte xOffset = 0;
        lines = new byte[200][];

        // 72 entries, one for each entry of smallWidths.
        smallStartX = new byte[72];
        System.out.println("OFF");
        for (int i = 0; i < smallStartX.length; i++) {
            if (i % 15 == 0) {
                xOffset = 0;
            } else {
                xOffset += smallWidths[i - 1];
            }
            smallStartX[i] = xOffset;
        }

        bigStartX = new byte[bigStartIndex];
        xOffset = 0;
        for (int i = 0; i < bigStartX.length; i++) {
            if (i % 13 == 0) {
                xOffset = 0;
            } else {
                xOffset += bigWidths[i - 1];
            }
            bigStartX[i] = xOffset;
        }

        System.out.println("INIT");
        initGlyphOffsets();
        System.out.println("AFTER INIT");

        try {
            smallFont = Image.createImage("/font_small.png");
            bigFont = Image.createImage("/font_big.png");
        } catch (Exception ex) {
        }
    }

    /**
     * Splits content into lines that fit maxWidth in small-font pixels, breaking at the last
     * character that has no glyph. Each line is stored in lines with its x position, taken from
     * offsetX and alignment (0 left, 1 centre, 2 right). Slash commands end lines or indent, and
     * output stops after 200 rows.
     */
    public static void wrapText(String content, int offsetX, int maxWidth, byte alignment, int firstLineIndent) {
        try {
            lineCount = 0;
            int xOffset = 0;
            int lastBreak = -1;
            int bufferLength = 0;
            int lineBreakOffset = 0;

            boolean indentPending = false;
            boolean endOfLine = false;
            boolean wasSlash = false;

            // Glyph indexes of the line being built; it is never reset by a new line, only
            // shortened when a line is stored.
            byte[] tempBuffer = new byte[200];
            int length = content.length();

            for (int i = 0; i < length; i++) {

                int currentChar = content.charAt(i);

                if (currentChar == '/') {
                    if (wasSlash == false) {
                        wasSlash = true;
                        continue;
                    } else {
                        // Escaped slash "//": shown as a single slash.
                        wasSlash = false;
                    }
                }

                // Commands after a slash: /n new line, /p new paragraph, /t indent.
                if (wasSlash) {
                    wasSlash = false;

                    // For /n and /p, endOfLine skips the width step below, so the command letter
                    // is never stored. Any other letter after a single slash is drawn as usual.
                    if (currentChar == 'n' || currentChar == 'p') {
                        endOfLine = true;
                    } else if (currentChar == 't') {
                        // /t indents only left-aligned text: the indent counts against this line's
                        // width and is added to its x position when the line is stored.
                        if (alignment == 0) {
                            xOffset += firstLineIndent;
                            indentPending = true;
                        }
                        continue;
                    }
                }

                int charWidth;

                if (endOfLine == false) {
                    int charIndex = charToGlyphIndex(currentChar);

                    if (charIndex == -1) {
                        // Character without glyph (e.g. space): possible line break.
                        charWidth = 4;
                        lastBreak = bufferLength;
                    } else {
                        // These widths match drawSmallText: index 103 is 8 px wide and other
                        // indexes above 100 are 5 px.
                        if (charIndex == 103) {
                            charWidth = 8;
                        } else if (charIndex > 100) {
                            charWidth = 5;
                        } else {
                            charWidth = smallWidths[charIndex];
                        }
                    }

                    xOffset += charWidth;
                    tempBuffer[bufferLength++] = (byte) charIndex;
                }

                // Example: with maxWidth 30 and 8 px glyphs, "ab cde" is 28 px wide at 'c' and 36
                // at 'd', which is not the last character, so a line is stored here.
                boolean addCurrentLine =
                        xOffset > maxWidth || i == length - 1 || endOfLine;
                if (addCurrentLine) {
                    // With no break in the line, at the end of the text, or on /n and /p, the
                    // whole buffer becomes the line.
                    if (lastBreak == -1 || i == length - 1 || endOfLine) {
                        lastBreak = bufferLength; // go to end of string
                    }
                    lines[lineCount] = new byte[lastBreak + 1];
                    System.arraycopy(tempBuffer, 0, lines[lineCount], 1, lastBreak);

                    lineBreakOffset = 0;
                    // The space at lastBreak is dropped, and its 4 px with it. The width of the
                    // carried glyphs becomes the starting width of the next line.
                    if (lastBreak < bufferLength) {
                        // carry the glyphs after the break over to the next line
                        bufferLength = bufferLength - (lastBreak + 1);

                        System.arraycopy(tempBuffer, lastBreak + 1, tempBuffer, 0, bufferLength);

                        for (int n = 0; n < bufferLength; n++) {
                            if (tempBuffer[n] == -1) {
                                lineBreakOffset += 4;
                            } else if (tempBuffer[n] == 103) {
                                lineBreakOffset += 8;
                            } else if (tempBuffer[n] > 100) {
                                lineBreakOffset += 5;
                            } else {
                                lineBreakOffset += smallWidths[tempBuffer[n]];
                            }
                        }
                        // In the example, bufferLength drops from 5 to 2, lineBreakOffset is 16
                        // and xOffset becomes 36 - 20 = 16, the width of "ab". That width is used
                        // for alignment, and 16 starts the next line.
                        xOffset -= lineBreakOffset + 4;
                    } else {
                        bufferLength = 0;
                    }

                    int tempOffset = offsetX;
                    if (alignment == 1) { //align text central
                        // The (byte) casts keep the alignment shift within -128..127.
                        tempOffset = tempOffset + (byte) ((maxWidth - xOffset) >> 1);
                    } else if (alignment == 2) { //align text right
                        tempOffset = tempOffset + (byte) (maxWidth - xOffset);
                    } else if (indentPending) {
                        tempOffset += firstLineIndent;
                        indentPending = false;
                    }
                    lines[lineCount++][0] = (byte) tempOffset;

                    lastBreak = -1;
                    xOffset = lineBreakOffset;

                    if (endOfLine) {
                        endOfLine = false;

                        // a paragraph is followed by an empty line, while lines has room
                        if (currentChar == 'p' && lineCount < 200) {
                            lines[lineCount++] = null;
                        }
                    }
                }

                // Text after the 200th row is dropped.
                if (lineCount >= 200) {
                    break;
                }
            }

            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Accepts a String, a Character or a byte[] row from wrapText. For a byte[], x 0 means the
     * position is taken from element 0, which is then skipped.
     */
    public static void drawSmallText(Graphics g, int x, int y, Object packedText) {
        if (packedText == null) {
            return;
        }

        boolean isString = false;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        String text = null;
        byte[] packedBytes = null;
        int start = 0, end = 0;

        if (packedText instanceof String) {
            text = (String) packedText;
            end = text.length();
            isString = true;
        } else if (packedText instanceof Character) {
            text = "" + packedText;
            end = 1;
            isString = true;
        } else {
            packedBytes = (byte[]) packedText;
            end = packedBytes.length;

            if (x == 0) {
                x = packedBytes[0];
                start = 1;
            }
        }

        for (int i = start; i < end; i++) {
            int charIndex = -1;

            if (isString) {
                charIndex = charToGlyphIndex(text.charAt(i));
            } else {
                charIndex = packedBytes[i];
            }

            // A glyphless index (-1) only moves the pen 4 px.
            int startX = 0, startY = 0, charWidth = 4;

            if (charIndex >= 0) {
                // Indexes above 100 sit in row 0 from x 95, 5 px apart and 5 px wide; 103 is 8 px
                // wide at x 105. Example: 102 comes from x 100.
                if (charIndex > 100) {
                    charWidth = 5;
                    startX = 95 + (charIndex - 101) * 5;
                    startY = 0;

                    if (charIndex == 103) {
                        charWidth = 8;
                        startX = 105;
                    }
                } else {
                    charWidth = smallWidths[charIndex];
                    startX = smallStartX[charIndex];
                    // Example: 'a' is index 19, so it sits in row 1 at y 10 and x smallStartX[19].
                    startY = (charIndex / 15) * LINE_HEIGHT;
                }
                g.setClip(x, y, charWidth, LINE_HEIGHT);
                g.drawImage(smallFont, x - startX, y - startY, 0);
            }

            x += charWidth;
        }
        // Restores the caller's clip, which the per-glyph clips replaced.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Sums the widths drawSmallText would advance for a String or a byte[] of glyph indexes, so it
     * can size text before drawing. The type is chosen from whether the class name ends in
     * "String".
     */
    public static int measureSmallText(Object packedText) {
        if (packedText == null) {
            return 0;
        }

        final String className = packedText.getClass().getName();
        final boolean isString = className.endsWith("String");

        String s = "";
        byte[] b = null;
        int len = 0;
        int w = 0;

        if (isString) {
            s = (String) packedText;
            len = s.length();
        } else {
            b = (byte[]) packedText;
            len = b.length;
        }

        for (int i = 0; i < len; i++) {
            int charNum = isString ? charToGlyphIndex(s.charAt(i)) : b[i];

            if (charNum >= 0 && charNum < 100) {
                w += smallWidths[charNum];
            } else if (charNum == 103) { // '%'
                w += 8;
            } else if (charNum > 100) {
                w += 5;
            } else {
                w += 4;
            }
        }
        return w;
    }

    /**
     * Small-font index, the same for upper and lower case: digits give 9-18, letters 19-44, and
     * accented letters start at 45 with the same gaps as mapExtendedChar. Anything else, such as a
     * space, gives -1, which wrapText treats as a break point. Example: 'Ñ' gives 19 + 26 + 17 - 1
     * = 61.
     */
    private static int charToGlyphIndex(int ch) {
        int charIndex = -1;

        switch ((char) ch) {
            case '$':
                charIndex = 0;
                break;
            case '\'':
                charIndex = 1;
                break;
            case ',':
                charIndex = 2;
                break;
            case '-':
                charIndex = 3;
                break;
            case '.':
                charIndex = 4;
                break;
            case '/':
                charIndex = 5;
                break;
            case ':':
            case ';':
                charIndex = 6;
                break;
            case '?':
                charIndex = 7;
                break;
            case '@':
                charIndex = 8;
                break;
            case '¿':
                charIndex = 71;
                break;
            case '%':
                charIndex = 103;
                break;
            case '_':
                charIndex = 102;
                break;
            case '*':
                charIndex = 101;
                break;
            default:
                char c = (char) ch;

                if (c >= '0' && c <= '9') { // digits
                    charIndex = 9 + (c - '0');
                } else if (c >= 'a' && c <= 'z') { // regular lowercase
                    charIndex = 10 + 9 + (c - 'a');
                } else if (c >= 'A' && c <= 'Z') { // regular uppercase
                    charIndex = 10 + 9 + (c - 'A');
                } else if (c >= 'À' && c <= 'Ï') { // extended uppercase
                    charIndex = 10 + 9 + 26 + (c - 'À');
                } else if (c >= 'à' && c <= 'ï') { // extended lowercase
                    charIndex = 10 + 9 + 26 + (c - 'à');
                } else if (c >= 'Ñ' && c <= 'Ö') { // uppercase Ñ to Ö
                    charIndex = 10 + 9 + 26 + (c - 'À') - 1;
                } else if (c >= 'ñ' && c <= 'ö') { // lowercase ñ to ö
                    charIndex = 10 + 9 + 26 + (c - 'à') - 1;
                } else if (c >= 'Ù' && c <= 'Ü') { // uppercase Ù to Ü
                    charIndex = 10 + 9 + 26 + (c - 'À') - 3;
                } else if (c >= 'ù' && c <= 'ü') { // lowercase ù to ü
                    charIndex = 10 + 9 + 26 + (c - 'à') - 3;
                }
        }
        return charIndex;
    }

    /**
     * Only a String or a Character is drawn; for any other object length stays 0 and nothing is
     * drawn. Letters map to 0-25 whatever their case, and characters without a glyph move the pen
     * 5 px.
     */
    public static void drawBigText(Graphics g, int x, int y, boolean shadow, Object packedText) {
        if (packedText == null) {
            return;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        String text = null;
        int length = 0;

        if (packedText instanceof String) {
            length = (text = (String) packedText).length();
        } else if (packedText instanceof Character) {
            length = 1;
            text = "" + packedText;
        }

        for (int n = 0; n < length; n++) {
            int charNum = text.charAt(n);

            if (charNum >= 'A' && charNum <= 'Z') {
                charNum -= 'A';
            } else if (charNum >= 'a' && charNum <= 'z') {
                charNum -= 'a';
            } else {
                charNum = mapExtendedChar(charNum);
            }

            int charWidth = 5;

            if (charNum >= 0) {
                charWidth = bigWidths[charNum];

                int offsetX = charNum < bigStartIndex ? bigStartX[charNum] : bigGlyphOffsets[charNum - bigStartIndex][0];
                // For example, 'N' is index 13, so it sits in row 1 at y 11 and x bigStartX[13],
                // which is 0.
                int offsetY = charNum < bigStartIndex ? 11 * (charNum / 13) : bigGlyphOffsets[charNum - bigStartIndex][1];

                // A shadow glyph is taken from 55 px lower in the image.
                if (shadow) {
                    offsetY += 11 + 44;
                }

                // Big glyphs are 11 px tall.
                g.setClip(x, y, charWidth, 11);
                g.drawImage(bigFont, x - offsetX, y - offsetY, 0);
            }

            x += charWidth;
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Uses the same mapping and widths as drawBigText, 5 px for characters without a glyph, so the
     * result equals the distance drawBigText moves the pen.
     */
    public static int measureBigText(String text) {
        if (text == null) {
            return 0;
        }

        int w = 0;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            int charNum = text.charAt(i);
            if (charNum >= 'A' && charNum <= 'Z') {
                charNum -= 'A';
            } else if (charNum >= 'a' && charNum <= 'z') {
                charNum -= 'a';
            } else {
                charNum = mapExtendedChar(charNum);
            }

            if (charNum >= 0) {
                w += bigWidths[charNum];
            } else {
                w += 5;
            }
        }
        return w;
    }
}
