/*
 * Draws text from a bitmap font whose glyphs sit in a grid of equal cells: setFont stores the
 * image and builds a table of cell corners, and the two draw methods map each character to a cell
 * and copy that region to the screen. setFont must run before any drawing. Digits and lowercase
 * letters map by arithmetic and every other character by its position in the charset array; spaces
 * only move the pen, and an unmapped character throws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
    private Image font;
    private char[] charset;
    private short[] glyphOffsets;
    public int charWidth;
    public int lineHeight;

    public final void setFont(Image fontImg, int charWidth, int lineHeight, char[] charset) {
        if (fontImg == null || charset == null || charWidth <= 0 || lineHeight <= 0) {
            throw new RuntimeException("TextRenderer : setFont failed!");
        }
        this.font = fontImg;
        this.charWidth = charWidth;
        this.lineHeight = lineHeight;
        this.charset = charset;
        // 10 digits and 26 letters come first, then the extra characters
        this.glyphOffsets = new short[(36 + charset.length) * 2];
        // Cells are numbered row by row; an 80-pixel-wide image with charWidth 8 holds 10 per row,
        // so glyph 10 ('a') sits at (0, lineHeight).
        int charsPerRow = fontImg.getWidth() / charWidth;
        for (byte i = 0; i < glyphOffsets.length / 2; i++) {
            glyphOffsets[i * 2] = (short) (i % charsPerRow * charWidth);
            glyphOffsets[i * 2 + 1] = (short) (i / charsPerRow * lineHeight);
        }
    }

    public final void drawText(Graphics g, int x, int y, StringBuffer text) {
        int startX = x;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A newline returns to the starting x and moves down one line.
            if (c == '\n') {
                x = startX;
                y += lineHeight;
            } else {
                if (c != ' ') {
                    byte glyphIndex = glyphIndex(c);
                    ImageDrawer.drawRegion(g, font, glyphOffsets[glyphIndex << 1], glyphOffsets[(glyphIndex << 1) + 1], charWidth, lineHeight, x, y);
                }
                x += charWidth;
            }
        }
    }

    /**
     * x is the width to center within, not a position; each line starts at (x - chars * charWidth)
     * / 2, so 10 chars of width 8 in 240 start at 80.
     */
    public final void drawTextCentered(Graphics g, int x, int y, StringBuffer text) {
        byte lineLength = 0;
        while (lineLength < text.length() && text.charAt(lineLength) != '\n') {
            lineLength++;
        }
        int startX = x - lineLength * charWidth >> 1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lineLength = 0;
                // At each newline the next line's length is counted up to the following newline or
                // the end, and its start is centered again.
                while (i + lineLength + 1 < text.length() && text.charAt(i + lineLength + 1) != '\n') {
                    lineLength++;
                }
                startX = x - lineLength * charWidth >> 1;
                y += lineHeight;
            } else {
                if (c != ' ') {
                    byte glyphIndex = glyphIndex(c);
                    ImageDrawer.drawRegion(g, font, glyphOffsets[glyphIndex << 1], glyphOffsets[(glyphIndex << 1) + 1], charWidth, lineHeight, startX, y);
                }
                startX += charWidth;
            }
        }
    }

    private byte glyphIndex(char c) {
        // Uppercase letters are not mapped here; they need an entry in charset like any other
        // extra character.
        if (c >= 'a' && c <= 'z') {
            return (byte) (c - 'a' + 10);
        }
        if (c >= '0' && c <= '9') {
            return (byte) (c - '0');
        }
        byte i = 0;
        while (i < charset.length && charset[i] != c) {
            i++;
        }
        if (i == charset.length) {
            throw new RuntimeException("TextRenderer : no such character " + c);
        }
        return (byte) (i + 36);
    }
}
