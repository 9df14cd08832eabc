/*
 * Immutable text layout settings: text, font, size and spacings, alignment, alpha, line count,
 * maximum width and boldness.
 */
package app.model;

public class TextLayoutStyle {
    public final String text, fontName;
    public final double fontSize, spacing, lineSpacing, letterSpacing;
    public final Alignment align;
    public final int alpha, lineCount, maxWidth;
    public final boolean bold;

    public TextLayoutStyle(String text, String fontName, double fontSize, Alignment align, int lineCount,
                           double spacing, double lineSpacing, int alpha, int maxWidth, double letterSpacing, boolean bold) {
        this.text = text;
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.align = align;
        this.lineCount = lineCount;
        this.spacing = spacing;
        this.lineSpacing = lineSpacing;
        this.alpha = alpha;
        this.maxWidth = maxWidth;
        this.letterSpacing = letterSpacing;
        this.bold = bold;
    }

    @Override
    public int hashCode() {
        // text, fontName and align must be non-null, or hashing throws. Only text, fontName,
        // fontSize, align, lineCount, spacing and alpha feed the hash. fontSize is added as a
        // double and the sum is truncated; for example, 31*10 + 12.5 = 322.5 becomes 322.
        int result = text.hashCode();
        result = 31 * result + fontName.hashCode();
        result = (int) (31 * result + fontSize);
        result = 31 * result + align.ordinal();
        result = 31 * result + lineCount;
        // Folds the 64-bit pattern of spacing into 32 bits by XOR-ing its two halves.
        long temp = Double.doubleToLongBits(spacing);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + alpha;
        return result;
    }

    public enum Alignment {
        LEFT_ALIGN, RIGHT_ALIGN, CENTER
    }
}
