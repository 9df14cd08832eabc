/*
 * Renders a TextLayout's string into a transparent ARGB bitmap of the layout's width and height. b
 * splits the text into lines: one character per line when vertical, by newline when the text has
 * one or the font size is zero, and otherwise by wrapping to the padded width. drawLines then
 * sizes the paint and draws each line into an equal band. A positive layout font size is used as
 * given; otherwise fitFontSize shrinks the size until the longest line fits. d wraps b's bitmap in
 * a BitmapEx and recycles the plain one.
 */
package app.media3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.PaintUtils;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.models.TextLayout;

import java.util.ArrayList;

public class TextBitmapRenderer {

    // Latin-1 code points count as one unit, everything else as two
    private int measureWidth(String text) {
        // For example, "ab" plus one CJK character measures 1 + 1 + 2 = 4, so that line outranks a
        // three-letter Latin line when picking the longest.
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            int ch = Character.codePointAt(text, i);
            if (ch >= 0 && ch <= 255) {
                width += 1;
            } else {
                width += 2;
            }
        }
        return width;
    }

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static TextBitmapRenderer instance;

    private TextBitmapRenderer() {
    }

    /**
     * Fitting uses the layout's full width and height minus padding, with divisor 1 on the height
     * test.
     */
    private Paint fitTextSize(TextLayout textObject, ArrayList arrayList, String str, Paint paint) {
        if (textObject.getFontSize() > 0) {
            paint.setTextSize(textObject.getFontSize());
        } else {
            fitFontSize(longestLine(arrayList), new Rect(0, 0, textObject.getWidth(), textObject.getHeight()), textObject.getPadding(), paint, 1);
        }
        return paint;
    }

    /**
     * Because of >=, ties go to the later line; an empty list returns null.
     */
    private String longestLine(ArrayList arrayList) {
        int MaxLen = 0;
        int textSize = arrayList.size();
        String MaxStr = null;
        for (int i = 0; i < textSize; i++) {
            int cl = measureWidth((String) arrayList.get(i));
            if (cl >= MaxLen) {
                MaxStr = (String) arrayList.get(i);
                MaxLen = cl;
            }
        }
        return MaxStr;
    }

    // Breaks the text into lines that fit into the given width
    private ArrayList wrapLines(Paint paint, String text
            , int width, int height) {
        int left = 0;
        // Text made only of spaces gives no lines. Otherwise the bounds come from the full text.
        String temp = text.replace(" ", "").trim();
        int len = text.length();
        int right = len - 1;
        ArrayList arrayList = new ArrayList();
        if (temp.length() > 0) {
            // Each pass grows a prefix from left one character at a time; both exits move left
            // forward, so the loop ends. For example, if "hell" overflows, "hel" becomes a line
            // and "lo" the next.
            while (left < len) {
                for (int j = left; j < len; j++) {
                    int tW = PaintUtils.getWidth(paint, text.substring(left, j));
                    // The line ends one character before the prefix that overflowed, but holds at
                    // least one character, and the next line starts at that index.
                    if (tW > width) {
                        j = Math.max(j - 1, left + 1);
                        arrayList.add(text.substring(left, j));
                        left = j;
                        break;
                    } else if (j == right) {
                        arrayList.add(text.substring(left, len));
                        left = len;
                        break;
                    }
                }
            }
        }
        return arrayList;
    }

    public static TextBitmapRenderer getInstance() {
        if (instance == null) {
            instance = new TextBitmapRenderer();
        }
        return instance;
    }

    /**
     * Each line gets an equal share of the padded height. Its baseline is the band centre plus
     * half of PaintUtils' first height value minus the font's bottom metric. For example, 300 px
     * of padded height and 3 lines give 100 px bands. The optional second paint takes the first
     * paint's size and is drawn at the same positions.
     */
    private void drawLines(Canvas canvas, TextLayout textObject, ArrayList arrayList,
                           String spannedStr, Paint paint, Paint paint2) {
        fitTextSize(textObject, arrayList, spannedStr, paint);
        if (paint2 != null) {
            paint2.setTextSize(paint.getTextSize());
        }
        Rect padding = textObject.getPadding();
        int textWidth = textObject.getWidth();
        int textHeight = textObject.getHeight();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int[] fontHeights = PaintUtils.getHeight(paint);
        int textSize = arrayList.size();
        // Integer division; b calls this only with at least one line, so textSize is never zero
        // here.
        int itemHeight = (textHeight - padding.top - padding.bottom) / textSize;
        for (int i = 0; i < textSize; i++) {
            Rect rect = new Rect();
            String str = (String) arrayList.get(i);
            paint.getTextBounds(str, 0, str.length(), rect);
            int textWidth2 = PaintUtils.getWidth(paint, str);
            float y = (padding.top + itemHeight * i + (itemHeight / 2 + (fontHeights[0] / 2 - fontMetrics.bottom)));
            if (textObject.getAlignment() == TextLayout.Alignment.left) {
                canvas.drawText(str, padding.left, y, paint);
                if (paint2 != null) {
                    canvas.drawText(str, padding.left, y, paint2);
                }
            } else if (textObject.getAlignment() == TextLayout.Alignment.right) {
                canvas.drawText(str, textWidth - padding.right - textWidth2, y, paint);
                if (paint2 != null) {
                    canvas.drawText(str, textWidth - padding.right - textWidth2, y, paint2);
                }
            } else {
                // Centred lines split the padded width's spare space equally on both sides.
                int offx = padding.left + (textWidth - padding.left - padding.right - textWidth2) / 2;
                canvas.drawText(str, offx, y, paint);
                if (paint2 != null) {
                    canvas.drawText(str, offx, y, paint2);
                }
            }
        }
    }

    // Shrinks the text size in steps of 3 until the text fits into the padded rect
    private void fitFontSize(String str, Rect backRect, Rect padding
            , Paint paint, int dW) {
        // The start size is the smaller of padded width and height, capped at 200; for example, a
        // 150×60 padded area starts at 60. The loop runs while the line is at least the padded
        // width or its bounds height reaches height / dW. Bounds are measured before each size
        // change, so the height test sees the previous size. Below 3 it stops and keeps the
        // current size.
        int width = backRect.width() - (padding.left + padding.right);
        int height = backRect.height() - (padding.bottom + padding.top);
        float maxTextSize = Math.min(height < width ? height : width, 200);
        paint.setTextSize(maxTextSize);
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        while (PaintUtils.getWidth(paint, str) >= width || rect.height() >= height / dW) {
            paint.getTextBounds(str, 0, str.length(), rect);
            if (maxTextSize < 3.0f) {
                return;
            } else {
                maxTextSize = (maxTextSize - 3.0f);
            }
            paint.setTextSize(maxTextSize);
        }
    }

    public Bitmap b(TextLayout textObject, String str, String str2, Paint paint, Paint paint2) {
        int width = textObject.getWidth();
        int height = textObject.getHeight();
        boolean vertical = textObject.isVertical();
        ArrayList arrayList = new ArrayList();
        int i;
        if (vertical) {
            int len = str.length();
            for (i = 0; i < len; i++) {
                arrayList.add(str.substring(i, i + 1));
            }
        } else if (str.contains("\n") || textObject.getFontSize() == 0) {
            for (String nStrTemp : str.split("\n")) {
                if (!TextUtils.isEmpty(nStrTemp)) {
                    arrayList.add(nStrTemp);
                }
            }
        } else {
            // Wrapping uses the padded width at the layout's fixed font size.
            i = (width - textObject.getPadding().left) - textObject.getPadding().right;
            int i2 = (height - textObject.getPadding().top) - textObject.getPadding().bottom;
            paint.setTextSize(textObject.getFontSize());
            arrayList.addAll(wrapLines(paint, str, i, i2));
        }
        Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        // With no lines, the bitmap comes back fully transparent.
        if (arrayList.size() > 0) {
            drawLines(canvas, textObject, arrayList, str2, paint, paint2);
        }
        return createBitmap;
    }

    public BitmapEx d(TextLayout textObject, String text,
                                  Paint paint, Paint paint2) {
        Bitmap bitmap = b(textObject, text
                , null, paint, paint2);
        BitmapEx bitmapEx = BitmapEx.createBitmap(bitmap);
        bitmap.recycle();
        return bitmapEx;
    }


}
