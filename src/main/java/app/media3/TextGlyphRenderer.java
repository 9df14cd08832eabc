/*
 * Serves three text features requested through handleFeature with a byte packet: font line height
 * and ascent, a bitmap of a text run with its layout numbers, and glyph outlines sampled into
 * point arrays. One Paint, Canvas, path set and both caches are shared across calls, and
 * handleFeature and clearCache are synchronized. The packet is read through a pooled ByteWriter,
 * which is then reset to encode the reply bytes and recycled when the call ends. getFeatureId
 * reports only FEATURE_RENDER_TEXT, though handleFeature dispatches all three ids.
 */
package app.media3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import garroro.ByteWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TextGlyphRenderer
        implements EnhanceVideoEditor.FeatureHandler {
    static final int FEATURE_GENERATE_FONT_METRICS = 1;
    static final int FEATURE_RENDER_TEXT = 2;
    static final int FEATURE_GENERATE_TEXT_PATH = 3;

    /**
     * Static pool of 500 that recycles PointF objects during outline sampling and is shared by
     * every instance.
     */
    static SynchronizedPool
            pathPointPool = new SynchronizedPool(500);
    private Paint paint;
    private Path textPath;
    private Path unionPath;

    private PathMeasure pathMeasure;
    private float[] charWidths;
    /**
     * When MediaUtils.isHarmonyOs() is true, createOutline merges the glyph path with a union op
     * before measuring it.
     */
    private final boolean unionEnabled = MediaUtils.isHarmonyOs();
    private final Rect textBounds = new Rect();
    /**
     * Keyed by the font path's hash; one entry per font, whatever the text size.
     */
    private final SparseArray<FontMetrics> metricsCache = new SparseArray<>();

    private final Canvas canvas = new Canvas();
    /**
     * Capacity is counted in bytes because sizeOf returns the bitmap's byte count; null or
     * recycled entries count as 0.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(98000 * 2) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            if (value != null && !value.isRecycled()) {
                return value.getByteCount();
            }
            return 0;
        }

        // Evicted or replaced bitmaps are recycled, so a bitmap handed out earlier becomes
        // unusable once it leaves the cache.
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap
                newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            if (oldValue != null) {
                oldValue.recycle();
            }
        }
    };

    /**
     * Keeps one reusable bitmap per width, height and config, unless it is larger than the whole
     * cache. Its old pixels are kept, so callers must clear it before drawing.
     */
    private Bitmap obtainBitmap(int width, int height, Bitmap.Config config) {
        // The key joins width, height and config ordinal with underscores, for example "120_48_"
        // followed by the ordinal.
        String key = String.format(Locale.getDefault(), "%d_%d_%d", width, height, config
                .ordinal());
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, config);
            // A 200x300 ARGB_8888 bitmap needs 240000 bytes, more than the 196000 limit, so one
            // that size is created anew on every call.
            if (bitmap.getByteCount() <= bitmapCache.maxSize()) {
                bitmapCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Packet: font path, size, style bits, text, an ignored int, then an optional start and
     * length. Only style bit 1 with non-null text produces output; otherwise null. Each contour is
     * sampled every 1 unit and returned as float[contour][x0, y0, x1, y1, ...].
     */
    private Object createOutline(ByteWriter reader) {
        String fontPath = reader.readString();
        float textSize = reader.readFloat();
        int fontStyle = reader.readInt();

        String text = reader.readString();
        reader.readInt();
        boolean bold = (fontStyle & 1) == 1;
        if (text != null && bold) {
            int start = 0;
            int newLen = text.length();
            if (reader.remaining() > 0) {
                start = reader.readInt();
                newLen = reader.readInt();
            }
            boolean selected = newLen != text.length();
            resetPaths();
            paint.setTypeface(CoreHelper.getTTFace(fontPath));
            paint.setTextSize(textSize);

            textBounds.setEmpty();
            if (selected) {
                // For a sub-range only the bounds width is summed from character widths; textPath
                // stays empty, so the zigzag fallback below is used.
                ensureCharWidths(text.length());
                paint.getTextWidths(text, charWidths);
                paint.getTextBounds(text, 0, text.length(), textBounds);
                textBounds.right = textBounds.left = 0;
                for (int i = start; i < start + newLen; i++) {
                    textBounds.right += charWidths[i];
                }
            } else {
                paint.getTextBounds(text, 0, text.length(), textBounds);
                // Offset by -left and |top| so the outline starts at x 0 with its top at y 0.
                paint.getTextPath(text, 0, text.length(), -textBounds.left, Math.abs
                        (textBounds.top), textPath);
            }
            if (!textPath.isEmpty()) {
                if (unionEnabled) {
                    unionPath.op(textPath, Path.Op.UNION);
                    pathMeasure.setPath(unionPath, true);
                } else {
                    pathMeasure.setPath(textPath, true);
                }
            } else {
                // no glyph outline: fill the bounds with a zigzag path instead
                textPath.lineTo(0, 0);
                // Example with 30x25 bounds: steps 10 and 20 pass, 30 stops, giving points (0,10),
                // (10,0), (0,20), (20,0) here and (10,25), (30,10), (20,25), (30,20) below, then
                // (30,25). The path is measured open.
                for (float px = 10, py = 10; px < textBounds.width() && py < textBounds
                        .height(); px += 10, py += 10) {
                    textPath.lineTo(0, py);
                    textPath.lineTo(px, 0);
                }
                for (float px = 10, py = 10; px < textBounds.width() && py < textBounds
                        .height(); px += 10, py += 10) {
                    textPath.lineTo(px, textBounds.height());
                    textPath.lineTo(textBounds.width(), py);
                }
                textPath.lineTo(textBounds.width(), textBounds.height());
                pathMeasure.setPath(textPath, false);
            }

            final float step = 1.0f;
            float[] pos = new float[2];
            float[] tan = new float[2];
            List<List<PointF>> nodes = new ArrayList<>();
            do {
                final List<PointF> points = new ArrayList<>();
                float len = pathMeasure.getLength();
                // The loop breaks once distance passes the length, so a contour 3.5 long yields
                // points at 0, 1, 2 and 3.
                int nodeCount = (int) (len + 2);
                for (int i = 0; i < nodeCount; ++i) {
                    float distance = i * step;
                    if (distance > len) {
                        break;
                    }
                    pathMeasure.getPosTan(distance, pos, tan);
                    // The pool may be empty and return null, in which case a new PointF is used.
                    PointF pointF = (PointF) pathPointPool.acquire();
                    if (pointF != null) {
                        pointF.set(pos[0], pos[1]);
                    } else {
                        pointF = new PointF(pos[0], pos[1]);
                    }
                    points.add(pointF);
                }
                if (nodeCount > 0) {
                    nodes.add(points);
                }
            } while (pathMeasure.nextContour());

            float[][] result = new float[nodes.size()][];
            for (int i = 0; i < nodes.size(); ++i) {
                List<PointF> points = nodes.get(i);
                float[] outline = new float[2 * points.size()];
                result[i] = outline;
                for (int j = 0; j < points.size(); ++j) {
                    PointF pointF = points.get(j);
                    outline[2 * j] = pointF.x;
                    outline[2 * j + 1] = pointF.y;
                    // Each point goes back to the pool once its coordinates are copied into the
                    // array.
                    pathPointPool.release(pointF);
                }
            }
            return result;
        }
        return null;
    }

    private FontMetrics getFontMetrics(String fontPath, float textSize) {
        // fixed cache key when no font path is given
        int fontKey = TextUtils.isEmpty(fontPath) ? 1544803905 : fontPath.hashCode();
        // The key is the font path alone. An entry stored for another textSize is rebuilt.
        FontMetrics fontMetrics = metricsCache.get(fontKey);
        // A hit for another size is rebuilt, so alternating sizes on one font recompute every
        // time.
        if (fontMetrics == null || fontMetrics.textSize != textSize) {
            fontMetrics = new FontMetrics();
            fontMetrics.textSize = textSize;
            Typeface typeface = CoreHelper.getTTFace(fontPath);
            paint.setTextSize(textSize);
            // With a custom typeface the default typeface is measured first, and the larger of
            // each value is kept, so lines are never shorter than the default face's.
            if (typeface != null && typeface != Typeface.DEFAULT) {
                paint.setTypeface(null);
                fontMetrics.lineHeight = Math.min(Math.abs(paint.ascent()) + Math.abs
                        (paint.descent()), paint.getFontSpacing());
                fontMetrics.ascent = Math.abs(paint.ascent());
            }
            paint.setTypeface(typeface);
            // Line height is min(|ascent| + |descent|, font spacing): ascent -40, descent 10 and
            // spacing 52 give 50.
            final float lineHeight = Math.min(Math.abs(paint.ascent()) + Math.abs(paint
                    .descent()), paint.getFontSpacing());
            fontMetrics.lineHeight = Math.max(fontMetrics.lineHeight, lineHeight);
            fontMetrics.ascent = Math.max(fontMetrics.ascent, Math.abs(paint.ascent()));
            metricsCache.put(fontKey, fontMetrics);
        }
        return fontMetrics;
    }

    /**
     * The array only grows; the whole array is zeroed, so entries past the current text read 0 in
     * later sums.
     */
    private void ensureCharWidths(int length) {
        if (charWidths == null || charWidths.length < length) {
            charWidths = new float[length];
        }
        Arrays.fill(charWidths, 0f);
    }

    /**
     * Packet: font path, size, style bits, text, max width, then an optional start and length.
     * Style bit 1 selects an ALPHA_8 bitmap and bit 4 changes which characters shift the drawing.
     * For a sub-range the width is the rounded sum of its character widths, and drawX shifts the
     * text left so the run starts at x 0.
     */
    private Object drawTextBitmap(ByteWriter reader) {
        String fontPath = reader.readString();
        float textSize = reader.readFloat();
        int fontStyle = reader.readInt();
        String text = reader.readString();
        if (text == null) {
            return null;
        }
        int maxAdvance = reader.readInt();
        int length = text.length();
        int start = 0;
        if (reader.remaining() > 0) {
            start = reader.readInt();
            length = reader.readInt();
        }
        boolean bold = (fontStyle & 1) == 1;
        boolean stroke = (fontStyle & 4) == 4;
        boolean selected = length != text.length();
        FontMetrics fontMetrics = getFontMetrics(fontPath, textSize);
        Typeface typeface = CoreHelper.getTTFace(fontPath);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);

        textBounds.setEmpty();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        int width = 0;
        float measure = 0f;
        int textX = 0;
        if (selected) {
            ensureCharWidths(text.length());
            paint.getTextWidths(text, charWidths);
            for (int i = start; i < start + length; i++) {
                measure += charWidths[i];
            }
            width = Math.round(measure);
        } else {
            width = textBounds.width();
            measure = paint.measureText(text, 0, text.length());
            textX = textBounds.left;
        }
        // A run starting with a full-width or ASCII space gets a box of advance by line height, so
        // it is not dropped for lacking ink bounds.
        if (text.charAt(0) == '　' || text.charAt(0) == ' ') {
            textBounds.set(0, 0, (int) measure, (int) fontMetrics.lineHeight);
            width = textBounds.width();
        }
        // A zero width or height means nothing is drawn and null is returned.
        if (width > 0 && textBounds.height() > 0) {
            int height = Math.round(fontMetrics.lineHeight);
            float drawX = -textBounds.left;
            int bitmapWidth;
            if (selected) {
                drawX += textBounds.left;
                bitmapWidth = Math.min(maxAdvance, width);
                if (stroke) {
                    // With bit 4, the widths after the run are subtracted: widths [10, 12, 8] with
                    // start 1 and length 1 give drawX -8, while the other branch subtracts the
                    // preceding 10 to give -10.
                    for (int i = start + length; i < charWidths.length; i++) {
                        drawX -= charWidths[i];
                    }
                } else {
                    for (int i = 0; i < start && i < charWidths.length; i++) {
                        drawX -= charWidths[i];
                    }
                }
            } else {
                // The bitmap takes the wider of advance and ink width, capped at the caller's
                // maximum.
                bitmapWidth = Math.min(maxAdvance, Math.max(Math.round(measure), textBounds.width()));
            }

            Bitmap bitmap = obtainBitmap(bitmapWidth, height, bold ? Bitmap.Config.ALPHA_8 : Bitmap
                    .Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The baseline sits at |top|, so the tallest glyph reaches y 0.
            canvas.drawText(text, drawX, Math.abs(textBounds.top), paint);

            // Reply: bitmap width, height, ink left, ink top, width, ink height and advance,
            // returned with the bitmap.
            reader.reset();
            reader.writeInt(bitmapWidth);
            reader.writeInt(height);
            reader.writeInt(textX);
            reader.writeInt(textBounds.top);
            reader.writeInt(width);
            reader.writeInt(textBounds.height());
            reader.writeFloat(measure);
            return new Object[]{bitmap, reader.toBytes()};
        }
        return null;
    }

    /**
     * Created on first use, white, with anti-aliasing and subpixel text; the typeface and size are
     * set per call.
     */
    private void ensurePaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            paint.setColor(Color.WHITE);
        }
    }

    /**
     * Clears the shared paths before each outline so no contours from an earlier call remain.
     */
    private void resetPaths() {
        ensurePaint();
        if (textPath == null) {
            textPath = new Path();
        }
        textPath.reset();

        if (pathMeasure == null) {
            pathMeasure = new PathMeasure();
        }

        if (unionEnabled) {
            if (unionPath == null) {
                unionPath = new Path();
            }
            unionPath.reset();
        }
    }

    public TextGlyphRenderer() {
    }

    @Override
    public int getFeatureId() {
        return FEATURE_RENDER_TEXT;
    }

    /**
     * Ascent and line height are stored as positive magnitudes; textSize lets getFontMetrics
     * detect a stale entry.
     */
    private static class FontMetrics {
        float ascent;
        float lineHeight;
        float textSize;
    }

    /**
     * evictAll runs entryRemoved for every bitmap, recycling all of them, including any a caller
     * still holds.
     */
    public synchronized void clearCache() {
        metricsCache.clear();
        bitmapCache.evictAll();
    }

    /**
     * A non-byte[] argument returns null; a RuntimeException is printed and also yields null. The
     * writer is recycled in every case, and the metrics reply holds two floats: line height, then
     * ascent.
     */
    @Override
    public synchronized Object handleFeature(int featureId, int sessionId, Object arg1) {
        ByteWriter reader = ByteWriter.obtain();
        try {
            if (!(arg1 instanceof byte[])) {
                return null;
            }
            byte[] packet = (byte[]) arg1;
            ensurePaint();
            reader.load(packet, 0, packet.length);
            if (featureId == FEATURE_GENERATE_FONT_METRICS) {
                String fontPath = reader.readString();
                float textSize = reader.readFloat();
                FontMetrics fontMetrics = getFontMetrics(fontPath, textSize);
                reader.reset();
                reader.writeFloat(fontMetrics.lineHeight);
                reader.writeFloat(fontMetrics.ascent);
                return reader.toBytes();
            } else if (featureId == FEATURE_RENDER_TEXT) {
                return drawTextBitmap(reader);
            } else if (featureId == FEATURE_GENERATE_TEXT_PATH) {
                return createOutline(reader);
            }
            return null;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            reader.recycle();
        }
        return null;
    }

}
