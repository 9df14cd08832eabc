/*
 * Supplies BitmapEx pictures for the image layers of an AE template. loadFromMedia handles a video
 * by snapshotting its frame at the trim start into a bitmap of the layer asset's size. Any other
 * media goes to loadFromPath, which first reads only the file's size and then decodes it
 * downsampled by a power of two to respect the limit.
 */
package app.media3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;

import animation.MediaItem;

/**
 * Pictures for the image layers of an AE template.
 */
abstract class ImageLoader {

    /**
     * The picture at the path, halved until its longer side is within the limit (0 for none).
     * Null when the file is no picture.
     */
    static BitmapEx loadFromPath(String path, MediaItem item, int limit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the size into outWidth and outHeight, without allocating
        // any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // For example, 4000 x 3000 with a limit of 1000: 4000 / 1 and 4000 / 2 exceed 1000, while
        // 4000 / 4 does not, so the sample size is 4. An unreadable file reports -1 sizes, which
        // ends the loop at once.
        while (limit > 0 && Math.max(options.outWidth, options.outHeight) / options.inSampleSize > limit) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : BitmapEx.createBitmap(bitmap);
    }

    /**
     * The media's picture; for a video, its frame at the trim start, at the size of the layer's
     * image.
     */
    static BitmapEx loadFromMedia(MediaObject media, MediaItem item, int limit) {
        if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            // At least 1 x 1, so an asset with a zero size still gets a valid bitmap.
            Bitmap frame = Bitmap.createBitmap(Math.max(item.getWidth(), 1), Math.max(item.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            // The snapshot is taken at the trim start in milliseconds. The frame is wrapped only
            // when the snapshot reports success; otherwise the result is null.
            return EnhanceVideoEditor.takeSnapshotFile(media.getMediaPath(), frame,
                    MiscUtils.s2ms(media.getTrimStart()), false) ? BitmapEx.createBitmap(frame) : null;
        }
        return loadFromPath(media.getMediaPath(), item, limit);
    }
}
