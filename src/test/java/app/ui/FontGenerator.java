/*
 * Rasterizes a TrueType font into one-bit bitmap font files, one per entry of HEIGHTS. For each
 * height, font() shrinks the point size until ascent plus descent fits the height. It then draws
 * every character of characters() onto its own padded image and crops that image to its inked
 * columns, recording the code, left bearing, ink width and right bearing. Finally it writes a
 * little-endian header, a five-byte record per glyph, and one bit strip in which each pixel row
 * runs across all glyphs in order. main only picks the paths and writes the returned bytes.
 */
package app.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the bitmap fonts src/main/resources/fnt/12.fnt, 14.fnt and 16.fnt (the text heights that
 * MainCanvas sets at MicroEmulator's 176x220 screen) in the format BitmapFont and BasicFont read,
 * rasterized from Debian's DejaVu Sans (package fonts-dejavu-core).
 */
public final class FontGenerator {
    /**
     * Each entry names one output file, "<height>.fnt", and is also the number of pixel rows of
     * every glyph in that file.
     */
    static final int[] HEIGHTS = {12, 14, 16};

    public static void main(String[] args) throws Exception {
        // The first argument overrides the font path and the second the output directory; a file
        // of the same name is overwritten.
        String ttf = args.length > 0 ? args[0] : "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
        String target = args.length > 1 ? args[1] : "src/main/resources/fnt";
        Font base = Font.createFont(Font.TRUETYPE_FONT, new File(ttf));
        new File(target).mkdirs();
        for (int height : HEIGHTS) {
            try (FileOutputStream out = new FileOutputStream(new File(target, height + ".fnt"))) {
                out.write(font(base, height));
            }
        }
    }

    /**
     * The order here is the glyph order in the file, since character i becomes glyph i + 2. It
     * covers printable ASCII (95), Latin-1 from 0xA0 (96), the 64 basic Cyrillic letters and a
     * fixed tail of extra letters and symbols.
     */
    static String characters() {
        StringBuilder chars = new StringBuilder();
        for (char c = 32; c < 127; c++) {
            chars.append(c);
        }
        for (char c = 0xA0; c <= 0xFF; c++) {
            chars.append(c);
        }
        for (char c = 0x410; c <= 0x44F; c++) {
            chars.append(c);
        }
        return chars.append("ЁёŒœ–—‘’‚“”„•…‹›€→←↑↓♦■▶").toString();
    }

    static byte[] font(Font base, int height) throws IOException {
        Font font = base.deriveFont((float) height);
        FontMetrics metrics = metrics(font);
        // The size drops in quarter-point steps: if 12-point metrics spanned 14 pixels for a
        // 12-pixel file, it would retry at 11.75, 11.5 and so on until the span is 12 or less, so
        // no drawn row falls outside the image.
        while (metrics.getAscent() + metrics.getDescent() > height) {
            font = font.deriveFont(font.getSize2D() - 0.25f);
            metrics = metrics(font);
        }
        int baseline = metrics.getAscent();
        String chars = characters();
        // Two entries precede the characters: code 1 at index 0 and code 2 at index 1.
        int count = chars.length() + 2;
        int[] codes = new int[count], bearings = new int[count], widths = new int[count], rights = new int[count];
        boolean[][][] ink = new boolean[count][][];
        // code 1 is the fallback glyph (an empty box), code 2 stands for control characters
        codes[0] = 1;
        // With height 12 the box is 6 columns wide, with its outline on columns 0 and 5 and on
        // rows 2 and 10, plus one blank column on each side.
        widths[0] = height / 2;
        bearings[0] = 1;
        rights[0] = 1;
        ink[0] = new boolean[widths[0]][height];
        for (int x = 0; x < widths[0]; x++) {
            for (int y = 2; y < height - 1; y++) {
                ink[0][x][y] = x == 0 || x == widths[0] - 1 || y == 2 || y == height - 2;
            }
        }
        codes[1] = 2;
        // Zero width and zero bearings (the array defaults), so a control character takes no
        // space.
        ink[1] = new boolean[0][height];
        for (int i = 0; i < chars.length(); i++) {
            char c = chars.charAt(i);
            int g = i + 2;
            codes[g] = c;
            int advance = metrics.charWidth(c);
            // Padding of one height on both sides keeps ink that overhangs the pen position or the
            // advance inside the image.
            int pad = height;
            BufferedImage image = new BufferedImage(advance + 2 * pad, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            // With antialiasing off every pixel is fully white or black, so the >127 test on the
            // low (blue) byte cleanly separates ink from the black background of a new RGB image.
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            graphics.setColor(Color.WHITE);
            graphics.setFont(font);
            graphics.drawString(String.valueOf(c), pad, baseline);
            graphics.dispose();
            // Starting left at the image width and right at -1 lets the first inked pixel set
            // both. Only columns are cropped; all rows are kept.
            int left = image.getWidth(), right = -1;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < height; y++) {
                    if ((image.getRGB(x, y) & 0xFF) > 127) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                    }
                }
            }
            // A glyph with no ink, such as a space, gets width 0 and bearing 0, so its right
            // bearing carries the whole advance.
            if (right < 0) {
                left = pad;
                right = pad - 1;
            }
            // Bearings are measured from the pen at column pad. For example, ink in columns pad+1
            // to pad+5 with advance 7 gives bearing 1, width 5 and right bearing 1; ink left of
            // the pen gives a negative bearing.
            bearings[g] = left - pad;
            widths[g] = right - left + 1;
            rights[g] = advance - bearings[g] - widths[g];
            ink[g] = new boolean[widths[g]][height];
            for (int x = 0; x < widths[g]; x++) {
                for (int y = 0; y < height; y++) {
                    ink[g][x][y] = (image.getRGB(left + x, y) & 0xFF) > 127;
                }
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(5);
        out.write(0);
        leInt(out, height);
        leInt(out, baseline);
        out.write(0);
        out.write(0);
        out.write(0);
        leInt(out, count);
        int strip = 0;
        for (int g = 0; g < count; g++) {
            // write keeps only the low eight bits. The code goes out low byte first, and a
            // negative bearing becomes its two's-complement byte, e.g. -1 as 0xFF.
            out.write(codes[g]);
            out.write(codes[g] >> 8);
            out.write(bearings[g]);
            out.write(widths[g]);
            out.write(rights[g]);
            // The strip is the summed ink width of all glyphs, which is the length in bits of one
            // pixel row.
            strip += widths[g];
        }
        // Rounds the bit count up to whole bytes; a strip of 1000 at height 12 needs 12000 bits,
        // which is 1500 bytes.
        byte[] bits = new byte[(strip * height + 7) / 8];
        // offset keeps counting across rows without byte padding, so row y of glyph g follows row
        // y of glyph g-1 directly.
        for (int y = 0, offset = 0; y < height; y++) {
            for (int g = 0; g < count; g++) {
                for (int x = 0; x < widths[g]; x++, offset++) {
                    if (ink[g][x][y]) {
                        // Bits are stored most significant first: offset 0 sets 0x80, offset 7
                        // sets 0x01, and offset 8 sets 0x80 of the next byte.
                        bits[offset >> 3] |= 0x80 >> (offset & 7);
                    }
                }
            }
        }
        out.write(bits);
        return out.toByteArray();
    }

    static FontMetrics metrics(Font font) {
        Graphics2D graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        FontMetrics metrics = graphics.getFontMetrics(font);
        graphics.dispose();
        return metrics;
    }

    /**
     * Writes the low byte first; 281, for example, becomes 0x19, 0x01, 0x00, 0x00.
     */
    static void leInt(ByteArrayOutputStream out, int value) {
        for (int i = 0; i < 4; i++) {
            out.write(value >> (8 * i));
        }
    }
}
