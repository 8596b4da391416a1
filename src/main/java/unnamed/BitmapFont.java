/*
 * Loads a bitmap font resource into three parallel arrays: character codes, advance widths and
 * packed glyph bitmaps. It then draws and measures text with that data. findCharIndex
 * binary-searches the code table, so every lookup relies on the resource listing characters in
 * ascending code order. drawChar unpacks one glyph into a shared pixel buffer and blits it with
 * drawRGB. The string helpers all add three extra pixels after each space, so drawn and measured
 * widths agree.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BitmapFont {
    public BitmapFont() {
    }

    /**
     * Edges that touch count as overlap.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Intervals are closed: (0,0,10,10) and (10,0,5,5) share the edge x=10 and give true.
        if (x1 <= x2 + w2 && x1 + w1 >= x2 && y1 <= y2 + h2 && y1 + h1 >= y2)
            return true;
        else
            return false;
    }

    /**
     * Defaults are set before load. If the resource can't be opened, charCount stays 0 and
     * findCharIndex returns -1 for every character, so draw calls return 0.
     */
    public BitmapFont(String source) {
        glyphSize = 0;
        textColor = 0xff000000;
        shadowColor = 0xffeeeeee;
        hasShadow = false;
        charCount = 0;
        charTable = null;
        pixelBuffer = null;
        charWidths = null;
        charBitmaps = null;
        bitDepth = 1;
        pixelShift = 0;
        pixelMask = 0;
        bitMask = 0;
        bitOffset = 0;
        load(source);
    }

    // Bitmap font packer: bytes [totalChars(LE16)][glyphSize][bitDepth],
    // then per char [utf16 LE(2)][width][bitmap (1 + (width*size >> shift))].
    public boolean load(String fileName) {
        // getResourceAsStream on String's class would resolve a relative name under that class's
        // package, so a leading slash is added to make the name absolute from the resource root.
        if (fileName.charAt(0) != '/') fileName = new StringBuffer().append("/").append(fileName).toString();
        try {
            InputStream inputStream = "".getClass().getResourceAsStream(fileName);
            if (inputStream == null) return false;
            charCount = inputStream.read();
            if (charCount == -1) return false;
            int charCountHi = inputStream.read();
            if (charCountHi == -1) return false;
            // The character count is little-endian 16-bit: bytes 0x2C then 0x01 give 300.
            charCount |= charCountHi << 8;
            charTable = new char[charCount];
            charWidths = new byte[charCount];
            charBitmaps = new byte[charCount][];
            glyphSize = inputStream.read();
            if (glyphSize == -1) return false;
            // Sized for glyphSize*glyphSize*2 pixels, so glyphs up to twice as wide as tall fit.
            // drawChar writes glyphSize*width entries here; glyphSize 12 gives 288 ints.
            pixelBuffer = new int[glyphSize * glyphSize << 1];
            bitDepth = inputStream.read();
            // At depth 1, pixelShift is 3: eight 1-bit pixels per byte, with pixel k at bit k&7 of
            // byte k>>3. Any other depth takes the else branch: four 2-bit pixels per byte, bit
            // position (k&3)<<1. pixelShift is still 4-bitDepth in that branch.
            pixelShift = 4 - bitDepth;
            if (bitDepth == 1) {
                pixelMask = 7;
                bitMask = 1;
                bitOffset = 0;
            }
            else {
                pixelMask = 3;
                bitMask = 3;
                bitOffset = 1;
            }
            byte[] charCodeBuf = new byte[2];
            for (int k = 0; k < charCount; ++k) {
                int codeBytes = inputStream.read(charCodeBuf, 0, 2);
                if (codeBytes == -1) return false;
                // The code is one little-endian UTF-16 unit. Masking with 0xff undoes byte sign
                // extension before the halves are joined.
                charTable[k] = (char) (0xff & charCodeBuf[0] | (0xff & charCodeBuf[1]) << 8);
                int width = inputStream.read();
                if (width == -1) return false;
                charWidths[k] = (byte) width;
                // Packed length is the pixel count shifted by pixelShift, plus one byte for any
                // remainder. Width 5, size 12, depth 1 gives 60>>3 = 7, plus 1 = 8 bytes.
                int bitmapLen = 1 + (charWidths[k] * glyphSize >> pixelShift);
                charBitmaps[k] = new byte[bitmapLen];
                int bitmapBytes = inputStream.read(charBitmaps[k], 0, bitmapLen);
                if (bitmapBytes == -1) return false;
            }
            inputStream.close();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public void setColor(int newColor) {
        // Alpha is forced to fully opaque, while the given RGB bits are kept.
        textColor = newColor | 0xff000000;
    }

    /**
     * Returns the glyph's advance width, or 0 for a character not in the font. Pixel value 1 takes
     * the text color, value 2 takes the shadow color only when hasShadow is set, and all else is
     * 0, which drawRGB with processAlpha true leaves transparent.
     */
    public int drawChar(Graphics graphics, char ch, int x, int y) {
        int charIndex = findCharIndex(ch);
        if (charIndex == -1) return 0;
        int[] pixels = pixelBuffer;
        int pixelCount = glyphSize * charWidths[charIndex];
        if (pixels == null) pixels = new int[pixelCount];
        for (int k = 0; k < pixelCount; ++k) {
            // At 2-bit depth, pixel k=5 reads byte 1 at shift (5&3)<<1 = 2, i.e. bits 2 and 3.
            int bmpIndex = k >> pixelShift;
            int bitShift = (k & pixelMask) << bitOffset;
            if ((charBitmaps[charIndex][bmpIndex] >> bitShift & bitMask) == 1) pixels[k] = textColor
                    | 0xf000000;
            else if (hasShadow
                    && (charBitmaps[charIndex][bmpIndex] >> bitShift & bitMask) == 2) pixels[k] = shadowColor
                    | 0xf000000;
            else
                pixels[k] = 0;
        }
        int glyphWidth = charWidths[charIndex];
        // The scanline length equals the glyph width, so rows are packed without gaps in the
        // buffer.
        graphics.drawRGB(pixelBuffer, 0, glyphWidth, x, y, glyphWidth, glyphSize, true);
        return glyphWidth;
    }

    public int getGlyphSize() {
        return glyphSize;
    }

    public int getCharWidth(char ch) {
        int charIndex = findCharIndex(ch);
        if (charIndex == -1) return 0;
        else return charWidths[charIndex];
    }

    /**
     * Needs charTable sorted ascending; -1 means not found.
     */
    private int findCharIndex(char ch) {
        int left = 0;
        int right = charCount - 1;
        while (left <= right) {
            int mid = (left + right) >> 1;
            if (charTable[mid] == ch) return mid;
            if (charTable[mid] < ch) left = mid + 1;
            else right = mid - 1;
        }
        return -1;
    }

    /** Draws text in the given color; anchor 1 aligns it right of x, 2 centers it on x. */
    public void drawString(Graphics graphics, String text, int x, int y, int anchor, int color) {
        if (text == null || text.length() == 0) return;
        // With a width of 40 and x 100, anchor 1 starts at 60 so the text ends at x, and anchor 2
        // starts at 80.
        if (anchor == 1) x -= getStringWidth(text);
        else if (anchor == 2) x -= getStringWidth(text) >> 1;

        setColor(color);
        for (int k = 0; k < text.length(); ++k) {
            char ch = text.charAt(k);
            drawChar(graphics, ch, x, y);
            x += getCharWidth(ch);
            // The extra 3 pixels for a space match getStringWidth and countFittingChars.
            if (ch == ' ') x += 3;
        }
    }

    public int getStringWidth(String text) {
        int totalWidth = 0;
        for (int k = 0; k < text.length(); ++k) {
            char ch = text.charAt(k);
            totalWidth += getCharWidth(ch);
            if (ch == ' ') totalWidth += 3;
        }
        return totalWidth;
    }

    /** Returns the prefix that fits in limitW, led by "1" if the text was cut and "0" if not. */
    public String markedPrefix(String text, int limitW) {
        // fitCount is 0 only for empty text or a non-positive limit.
        int fitCount = countFittingChars(text, limitW);
        if (fitCount == 0) return "0";
        String flag = fitCount < text.length() ? "1" : "0";
        return new StringBuffer().append(flag).append(text.substring(0, fitCount)).toString();
    }

    public String truncateWithEllipsis(String text, int limitW) {
        int fitCount = countFittingChars(text, limitW);
        if (fitCount == 0) return "";
        if (fitCount < text.length()) {
            // A cut keeps the total length at fitCount: fitCount 10 gives 7 characters plus "...".
            // Cuts of 3 or fewer characters get no dots.
            if (fitCount > 3) return new StringBuffer().append(text.substring(0, fitCount - 3)).append("...").toString();
            return text.substring(0, fitCount);
        }
        return text;
    }

    public int countFittingChars(String text, int maxWidth) {
        int displayW, i;
        i = 0;
        // Width is checked before a character is added, so the last counted character may cross
        // the limit. With widths of 6 and a limit of 10, the count is 2 at width 12.
        for (displayW = 0; i < text.length() && displayW < maxWidth; ++i) {
            char ch = text.charAt(i);
            displayW += getCharWidth(ch);
            if (ch == ' ') displayW += 3;
        }
        return i;
    }

    /**
     * Greedy wrap that returns null for null or empty text. Characters are appended while the line
     * is still under limitW, and a newline always ends a line.
     */
    public String[] wrapText(String text, int limitW) {
        if (text == null || text.length() == 0) return null;
        Vector lineVector = new Vector();
        int textLength = text.length();
        String currentLine = "";
        int lineStart = 0;
        int i = 0;
        while (true) {
            if (getStringWidth(currentLine) < limitW && text.charAt(i) != '\n') {
                currentLine = new StringBuffer().append(currentLine).append(text.charAt(i)).toString();
                if (++i != textLength) continue;
            }
            // If the break falls inside a word, i steps back to the first space after the previous
            // word, so trailing spaces are left off the line. If no space is found before
            // lineStart, the break stays at the original position.
            if (i < textLength && text.charAt(i) != ' ' && text.charAt(i) != '\n') {
                int k = i;
                while (i != lineStart && (text.charAt(i - 1) == ' ' || text.charAt(i) != ' ')) --i;
                if (i == lineStart) i = k;
            }
            lineVector.addElement(text.substring(lineStart, i));
            if (i == textLength) break;
            // The next line starts after the break character and skips leading spaces. Text that
            // ends in spaces produces no empty last line.
            for (lineStart = i + 1; lineStart < textLength && text.charAt(lineStart) == ' '; ++lineStart);
            if (lineStart == textLength) break;
            i = lineStart;
            currentLine = "";
        }
        String[] lines = new String[lineVector.size()];
        for (int j = 0; j < lineVector.size(); ++j) lines[j] = (String) lineVector.elementAt(j);
        return lines;
    }

    public int glyphSize;
    public int textColor;
    public int shadowColor;
    public boolean hasShadow;
    private int charCount;
    private char[] charTable;
    private int[] pixelBuffer;
    private byte[] charWidths;
    private byte[][] charBitmaps;
    private int bitDepth;
    /**
     * pixelShift is log2 of pixels per byte, pixelMask picks a pixel within its byte, bitMask is
     * one pixel's value mask, and bitOffset is log2 of bits per pixel.
     */
    private int pixelShift;
    private int pixelMask;
    private int bitMask;
    private int bitOffset;
}
