/*
 * Static helpers for still pictures: saving a bitmap through BitmapUtils with the format chosen by
 * the path's extension, reading the rotation a JPEG's EXIF orientation asks for, and picking the
 * available size nearest a requested one. Save and EXIF failures are logged rather than thrown,
 * and the EXIF read then gives 0.
 */
package app.shot;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.util.Log;
import android.util.Size;

import com.alvaza.base.lib.utils.BitmapUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Files and sizes of still pictures.
 */
public final class ImageFileUtil {
    private ImageFileUtil() {
    }

    /**
     * Writes the picture as PNG when the path ends in ".png", else as JPEG of the given quality.
     * A failure is logged.
     */
    public static void saveBitmap(String path, Bitmap bitmap, int quality) {
        try {
            // The extension check ignores case, so ".PNG" also saves as PNG.
            BitmapUtils.saveBitmapToFile(bitmap, path.toLowerCase().endsWith(".png"), quality, path);
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * The clockwise rotation that the JPEG's EXIF orientation asks for: 0, 90, 180 or 270.
     */
    public static int getPictureDegree(byte[] jpeg) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // A missing tag counts as normal. Mirrored and transposed orientations also fall to
            // the default and give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable stream gives 0, meaning the picture is left unrotated.
            Log.w("ImageFileUtil", "No EXIF: " + e.getMessage());
            return 0;
        }
    }

    /**
     * The size nearest to width x height in either orientation (by the distance of the long and
     * short sides); null when there are none.
     */
    public static Size findNearestSize(Size[] sizes, int width, int height) {
        Size best = null;
        int bestDistance = Integer.MAX_VALUE;
        // Comparing long and short sides makes the orientation irrelevant. For example, a request
        // for 1080 x 1920 matches 1920 x 1080 at distance 0, and 1280 x 720 is at 640 + 360 =
        // 1000.
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        for (Size size : sizes) {
            int distance = Math.abs(Math.max(size.getWidth(), size.getHeight()) - longSide)
                    + Math.abs(Math.min(size.getWidth(), size.getHeight()) - shortSide);
            // The strict comparison keeps the first of two equally near sizes. An empty array
            // gives null.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = size;
            }
        }
        return best;
    }
}
