/*
 * Turns captured JPEG bytes into saved image files. takePicture decodes the bytes, rotates them by
 * the degree from ImageFileUtil and optionally mirrors them. saveOutputs then writes the
 * unfiltered image to config.originalPath and, when config.path is set, a filtered copy to
 * config.path, after fixFaceAdjust has fed face points from config.mCallback into the filter
 * parameters. saveFile scales and crops each output to config.width by config.height through
 * fitBitmap. The config, FilterParam, mirror flag and context are fixed at construction and shared
 * by every takePicture call, and bitmaps that are no longer used are recycled on ThreadPoolUtils
 * tasks.
 */
package app.shot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.Callback;
import com.alvaza.recorder.modal.FilterParam;
import com.alvaza.utils.MiscUtils;
import app.config.ShotPictureParam;

import java.util.List;

public class ShotHandler {
    private static final String TAG = "ShotHandler";
    private boolean mirror;
    private FilterParam effects;
    private ShotPictureParam config;
    private Context context;

    /**
     * Creates a width by height bitmap with the source's config. It draws into it the source
     * region that fixClipRect writes into rect for the output ratio (1080x1920 gives 0.5625),
     * scaled with filtering to fill the whole output. The source bitmap is not recycled here.
     */
    public static Bitmap fitBitmap(int width, int height, Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        Rect rect = new Rect();
        float outputRatio = output.getWidth() * 1f / output.getHeight();
        MiscUtils.fixClipRect(outputRatio, bitmap.getWidth(), bitmap.getHeight(),
                rect);

        Rect out = new Rect(0, 0, output.getWidth(), output.getHeight());
        canvas.drawBitmap(bitmap, rect, out, paint);
        return output;
    }

    /**
     * Returns srcBitmap itself when there are no filters, so callers must compare by identity
     * before recycling. Returns null on InvalidArgumentException or a failed snapshot.
     */
    private Bitmap applyFilters(Context context, Bitmap srcBitmap, List<VisualFilterConfig> filters) {
        if (filters == null || filters.size() == 0) {
            return srcBitmap;
        }
        long time = System.currentTimeMillis();
        VirtualVideo video = new VirtualVideo();
        Bitmap bitmap = null;
        try {
            MediaObject obj = new MediaObject(srcBitmap);
            obj.enableHighQuality(true);
            obj.setMaxSideLimited(Math.max(obj.getWidth(), obj.getHeight()));
            int size = filters.size();
            // Logs every filter before the whole list is applied at once.
            for (int i = 0; i < size; i++) {
                LogUtil.i(TAG, "processFilter: " + i + "/" + size + " " + filters.get(i));
            }
            obj.changeFilterList(filters);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(obj);
            video.addScene(scene);
            //创建目标大小（原始图片）
            bitmap = Bitmap.createBitmap(obj.getWidth(), obj.getHeight(), Bitmap.Config.ARGB_8888);
            //从VirtualVideo中获取bitmap
            boolean b = video.getSnapshot(context, 1f, bitmap, false, true, Color.BLACK);
            if (b) {
                LogUtil.i(TAG, "processFilter:  " + (System.currentTimeMillis() - time) + " size:" + bitmap.getWidth() + "*" + bitmap.getHeight());
            } else {
                Log.w(TAG, "processFilter: getSnapshot failed");
                // Recycled here so a failed snapshot leaves no extra bitmap for the caller to
                // release.
                bitmap.recycle();
                bitmap = null;
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return from the catch.
            video.release();
        }
        return bitmap;
    }

    private Bitmap rotateMirror(Bitmap bitmap, int angle, boolean mirror) {
        long time = System.currentTimeMillis();
        Bitmap dst = bitmap;
        Matrix matrix = new Matrix();
        // Rotation is applied before the horizontal flip, so the mirror acts along the output's x
        // axis. When neither is needed the input itself is returned, and takePicture compares by
        // identity before recycling the source.
        if (angle != 0) {
            matrix.postRotate(angle);
        }
        if (mirror) {
            matrix.postScale(-1f, 1f);
        }
        if (mirror || angle != 0) {
            // A 90 degree turn of a 4000x3000 image yields 3000x4000; filtering is enabled for the
            // resample.
            dst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            LogUtil.i(TAG, "mirrorAngle: angle:" + angle + " " + (System.currentTimeMillis() - time) + " dst:" + dst.getWidth() + "*" + dst.getHeight() + " src:"
                    + bitmap.getWidth() + "*" + bitmap.getHeight());
        }
        return dst;
    }

    /**
     * 释放bitmap
     */
    private static void recycleQuietly(Bitmap bitmap) {
        // A failure to recycle is logged rather than thrown, since this runs on a pool thread
        // queued by saveFile.
        try {
            bitmap.recycle();
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "saveFile: " + e);
        }
    }

    private static void recycleBoth(Bitmap bitmap1, Bitmap bitmap2) {
        // processed is the same object as bitmap when there are no filters, so the identity check
        // keeps one bitmap from being recycled twice. bitmap2 is always recycled and must not be
        // null.
        if (bitmap1 != bitmap2 && bitmap1 != null) {
            bitmap1.recycle();
        }
        bitmap2.recycle();
    }

    private void saveOutputs(Bitmap bitmap, FilterParam filterParam) {
        Bitmap processed = null;
        // Face points and filters are prepared only when a filtered output path is set.
        // fixFaceAdjust runs first because it fills or clears the face adjustments that toList
        // hands to applyFilters.
        if (!TextUtils.isEmpty(config.path)) {
            fixFaceAdjust(filterParam, bitmap);
            processed = applyFilters(context, bitmap, filterParam.toList());
        }

        if (!TextUtils.isEmpty(config.originalPath)) {
            // The unfiltered image is saved from bitmap, which is also processed when no filters
            // are set.
            saveFile(config, bitmap, config.originalPath);
        }
        // A null result from applyFilters skips the filtered file without error.
        if (processed != null && !TextUtils.isEmpty(config.path)) {
            saveFile(config, processed, config.path);
        }
        // processed is assigned twice, so the lambda needs a separate final local. Recycling is
        // queued only after both saveFile calls have returned.
        Bitmap toRecycle = processed;
        ThreadPoolUtils.executeEx(() -> recycleBoth(toRecycle, bitmap));
    }

    private void fixFaceAdjust(FilterParam filterParam, Bitmap bitmap) {
        VisualFilterConfig.FaceAdjustment faceAdjustment = filterParam.getFaceAdjustment();
        VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra = filterParam.getFaceAdjustmentExtra();
        float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        // Runs only when the filter set carries a face adjustment of either kind; otherwise
        // filterParam is left untouched.
        if ((faceAdjustment != null || faceAdjustmentExtra != null)) {
            Callback callback = config.mCallback;
            if (callback != null) {
                PointF[] pointFS = callback.getFaceAdjust(bitmap);
                // The highest index read is 105, so fewer than 106 points would overflow the
                // array. In that case, as when the callback is missing, the adjustments are
                // cleared so filtering proceeds without them.
                if (pointFS == null || pointFS.length < 106) {
                    Log.e(TAG, "fixCameraFaceAdjust: pointf:" + pointFS);
                    filterParam.clearFaceAdjustments();
                } else {
                    // The copy is shallow: the new array holds the same PointF objects the
                    // callback returned.
                    PointF[] pointFS2 = new PointF[pointFS.length];
                    System.arraycopy(pointFS, 0, pointFS2, 0, pointFS.length);
                    // Twelve points picked by fixed indices and passed together to FaceAdjustment.
                    PointF[] poins = {
                            pointFS2[4],
                            pointFS2[16],
                            pointFS2[28],
                            pointFS2[46],
                            pointFS2[104],
                            pointFS2[105],
                            pointFS2[0],
                            pointFS2[32],
                            pointFS2[7],
                            pointFS2[26],
                            pointFS2[12],
                            pointFS2[21],
                    };
                    if (faceAdjustment != null) {
                        faceAdjustment.setFacePoints(poins);
                    }
                    // The remaining groups go to FaceAdjustmentExtra along with the
                    // width-to-height ratio computed above. They are built even when that extra
                    // adjustment is null.
                    int[] up = {0, 4, 8, 13};
                    PointF[] pointFS_up = new PointF[4];
                    for (int i = 0; i < up.length; i++) {
                        pointFS_up[i] = pointFS2[up[i]];
                    }
                    int[] buttom = {33, 28, 25, 20};
                    PointF[] pointFS_buttom = new PointF[4];
                    for (int i = 0; i < buttom.length; i++) {
                        pointFS_buttom[i] = pointFS2[buttom[i]];
                    }
                    PointF[] pointFS_over = new PointF[2];
                    pointFS_over[0] = pointFS2[47];
                    pointFS_over[1] = pointFS2[51];

                    int[] eye_left = {55, 54, 53, 52, 57, 56};
                    PointF[] pointFS_eye_left = new PointF[6];
                    for (int i = 0; i < eye_left.length; i++) {
                        pointFS_eye_left[i] = pointFS2[eye_left[i]];
                    }
                    int[] eye_right = {58, 59, 60, 61, 62, 63};
                    PointF[] pointFS_eye_right = new PointF[6];
                    for (int i = 0; i < eye_right.length; i++) {
                        pointFS_eye_right[i] = pointFS2[eye_right[i]];
                    }
                    int[] lips_all = {84, 86, 88, 90, 92, 94};
                    PointF[] pointFS_lips_all = new PointF[6];
                    for (int i = 0; i < lips_all.length; i++) {
                        pointFS_lips_all[i] = pointFS2[lips_all[i]];
                    }

                    if (faceAdjustmentExtra != null) {
                        faceAdjustmentExtra.setFacePoints(ratio, pointFS_up, pointFS_buttom, pointFS2[16],
                                pointFS_over, pointFS_eye_left, pointFS_eye_right, pointFS_lips_all,
                                pointFS2[98], pointFS2[102]);
                    }

                }
            } else {
                Log.e(TAG, "fixCameraFaceAdjust: callback is null ");
                filterParam.clearFaceAdjustments();
            }
        }
    }

    public static void saveFile(ShotPictureParam config, Bitmap srcbitmap, String path) {
        long time = System.currentTimeMillis();
        Bitmap bitmap = srcbitmap;
        // Scales only when either dimension differs from the configured size; otherwise the source
        // is written as is.
        if (config.width != srcbitmap.getWidth() || config.height != srcbitmap.getHeight()) {
            bitmap = fitBitmap(config.width, config.height, srcbitmap);
        }
        ImageFileUtil.saveBitmap(path, bitmap, config.quality);
        LogUtil.d(TAG, "saveFile:" + srcbitmap.getWidth() + "*" + srcbitmap.getHeight() + " dst:" + config.width + "*" + config.height
                + " saveFile:" + (System.currentTimeMillis() - time) + " ms," + path);
        // Only a bitmap created here by fitBitmap is recycled, on a pool thread; srcbitmap stays
        // owned by the caller.
        if (bitmap != null && bitmap != srcbitmap) {
            Bitmap fitted = bitmap;
            ThreadPoolUtils.executeEx(() -> recycleQuietly(fitted));
        }
    }

    public ShotHandler(Context context, final ShotPictureParam config, boolean mirror) {
        this.context = context;
        this.config = config;
        // effects holds the FilterParam object read once here, so a later reassignment of
        // config.modalParam is not seen.
        effects = config.modalParam;
        this.mirror = mirror;
    }

    public String takePicture(final byte[] data) {
        long time = System.currentTimeMillis();
        // Degree read from the JPEG bytes; the modulo below turns a value such as 360 into 0,
        // which skips a needless rotation.
        final int angle = ImageFileUtil.getPictureDegree(data);
        final Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
        final Bitmap bitmap = rotateMirror(src, angle % 360, mirror);
        // The decoded source is recycled asynchronously only when rotateMirror made a new bitmap.
        if (src != bitmap) {
            ThreadPoolUtils.executeEx(() -> recycle(src));
        }
        LogUtil.i(TAG, "takePicture: " + angle + ", decodeByteArray:" + (System.currentTimeMillis() - time) + " ms"
                + " src:" + bitmap.getWidth() + "*" + bitmap.getHeight());
        // Decoding, rotating, filtering and the saveFile calls are all made on the calling thread.
        saveOutputs(bitmap, effects);
        // Returns config.path even when it is empty or the filtered save was skipped.
        return config.path;
    }

    /**
     * Unlike recycleQuietly, exceptions here are not caught.
     */
    private static void recycle(Bitmap bitmap) {
        bitmap.recycle();
    }
}
