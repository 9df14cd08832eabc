/*
 * Prepares rendering and export parameters for a media editor: probes media files for duration and
 * codec profile, picks and aligns output sizes against the encoder's supported ranges, and turns a
 * MediaObject's correction, anti-shake, chroma key, filter, panorama, matting, blur and effect
 * settings into the filter list set on each ImageObject. applyFiltersToImages drives
 * buildVisualFilters, which feeds addEffectVisuals and FilterKeyFrameBuilder, while the opacity
 * helpers turn alpha into a level percent. initAppData has to run first: it creates the
 * preferences that saveTimestamp and isNewerThanStored read, sets up the CacheDirs behind the path
 * getters, and unpacks the plugin zip before starting NativeLoader.
 */
package app.media3;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Range;
import android.view.View;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioConfig2;
import com.alvaza.internal.editor.modal.ExportConfig;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.BlurKeyframe;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MattingStrokeObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.UriUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class MediaUtils {

    /**
     * Assigned only in initAppData. Until then it is null, so saveTimestamp does nothing and
     * isNewerThanStored returns false.
     */
    private static SharedPreferences prefs;

    /**
     * Resolves the log directory lazily: each getValue call asks CacheDirs at that moment, so the
     * result follows whatever CacheDirs.init configured.
     */
    private static EditorUtils.StringProvider pathProvider = new EditorUtils.StringProvider() {
        @Override
        public String getValue() {
            return CacheDirs.getLogDir();
        }
    };

    /**
     * Extracts each entry of srcFile into dstDir. Entries whose name contains "../", or whose
     * canonical target falls outside the canonical dstDir, are logged and skipped. A target file
     * whose length already equals what the entry stream's available() reports is left untouched,
     * so a second run over an unpacked plugin does not rewrite matching files. I/O errors
     * propagate to the caller.
     */
    private static void unzipFile(final File srcFile, File dstDir) throws IOException {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            if (dstDir == null) {
                // Default target is the zip path minus everything from its last dot, e.g.
                // /a/plug.zip becomes /a/plug. A path with no dot makes lastIndexOf return -1 and
                // substring throw.
                final String absolutePath = srcFile.getAbsolutePath();
                final String trimPath = absolutePath.substring(0, absolutePath.lastIndexOf("."));
                dstDir = new File(trimPath);
            }

            ZipFile zipFile = new ZipFile(srcFile);
            Enumeration<?> entries = zipFile.entries();
            if (entries == null)
                return;
            // Canonical form resolves symlinks and "." or ".." segments, so the prefix test below
            // compares real locations rather than spellings.
            final String dstDirCanonicalPath = dstDir.getCanonicalPath();

            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                final String zipName = zipEntry.getName();
                File destFile = new File(dstDir, zipName);

                if (zipName.contains("../")) {
                    Log.e("AlvaZaUtils", "unzip:  SecurityException  zipName: " + zipName);
                    continue;
                }
                final String canonicalPath = destFile.getCanonicalPath();
                // Second guard: catches names that still resolve outside dstDir after
                // canonicalisation even without a literal "../".
                if (!canonicalPath.startsWith(dstDirCanonicalPath)) {
                    Log.e("AlvaZaUtils", "unzip:  SecurityException : "
                            + destFile.getAbsolutePath() + " canonicalPath:"
                            + canonicalPath + " dstDirCanonicalPath:" + dstDirCanonicalPath);
                    continue;
                }
                // Directory entries only need creating; no bytes are copied for them.
                if (zipEntry.isDirectory()) {
                    FileUtils.buildFile(destFile, true);
                    continue;
                }

                final File realFile = FileUtils.buildFile(destFile, false);
                inputStream = zipFile.getInputStream(zipEntry);
                // A size match counts as already extracted; this stream is closed here and the
                // next entry's stream reuses the variable.
                if (inputStream.available() == realFile.length()) {
                    inputStream.close();
                    continue;
                }

                outputStream = new BufferedOutputStream(new FileOutputStream(realFile));
                // 8 * 1024 + 4 = 8196 bytes per read. read returns -1 at end of entry, which ends
                // the loop.
                byte[] buffer = new byte[8 * 1024 + 4];
                int count = 0;
                while ((count = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                    outputStream.write(buffer, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                // Nulling the stream after closing it keeps the finally block from closing it a
                // second time.
                outputStream = null;
            }
        } finally {
            if (inputStream != null)
                inputStream.close();
            if (outputStream != null)
                outputStream.close();
        }
    }

    /**
     * Reads the container's track formats with MediaExtractor. For each video track that carries a
     * profile key it writes a mapped value into config: 8 becomes 3, 2 stays 2, and 1 or any other
     * value becomes 1. Audio tracks are ignored, and with several video tracks the last one that
     * has a profile wins. A null descriptor skips everything; runtime and I/O errors are printed
     * and swallowed, leaving config as it was.
     */
    private static void applyVideoProfile(final String path, final VideoConfig config) {
        ParcelFileDescriptor fd = null;
        fd = UriUtils.getFileDescriptor(EnhanceVideoEditor.getAppContext(), path);
        if (fd != null) {
            MediaExtractor extractor = null;
            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(fd.getFileDescriptor());

                int trackCount = extractor.getTrackCount();
                for (int index = 0; index < trackCount; ++index) {
                    MediaFormat format = extractor.getTrackFormat(index);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("video/")) {
                        if (format.containsKey(MediaFormat.KEY_PROFILE)) {
                            int profile = format.getInteger(MediaFormat.KEY_PROFILE);
                            if (profile == 8) {
                                config.setProfile(3);
                            } else if (profile == 2) {
                                config.setProfile(2);
                            } else if (profile == 1) {
                                config.setProfile(1);
                            } else {
                                config.setProfile(1);
                            }
                        }
                    } else if (mime.startsWith("audio/")) {
                    }
                }
            } catch (RuntimeException re) {
                re.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The extractor and descriptor are released here on both the success and the error
                // path; fd is non-null because of the outer check.
                if (extractor != null)
                    extractor.release();
                try {
                    fd.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Appends filter entries to effectVisuals for each EffectInfo, skipping filter id -1. An
     * effect whose start is not before its end, or whose end is not positive, becomes a bare entry
     * with time range 0..0, e.g. start 2 and end 2. Effects with keyframes expand through
     * FilterKeyFrameBuilder over end minus start (start 1, end 4 gives 3). Otherwise
     * effectInfo.build() supplies a single entry.
     */
    public static void addEffectVisuals(List<EffectInfo> attachedEffects, List effectVisuals) {
        int attachedCount = 0;
        attachedCount = attachedEffects.size();
        for (int i = 0; i < attachedCount; i++) {
            EffectInfo effectInfo = attachedEffects.get(i);
            if (effectInfo.getFilterId() == -1)
                continue;
            if (!(effectInfo.getStartTime() < effectInfo.getEndTime() && effectInfo.getEndTime() > 0)) {
                VisualM.FilterParams filterParams = new VisualM.FilterParams();
                filterParams.index = effectInfo.getFilterId();
                filterParams.setTimeRange(0, 0);
                effectVisuals.add(filterParams);
                continue;
            }

            List keyFrames = effectInfo.getKeyFrames();
            if (keyFrames == null || keyFrames.size() == 0) {
                VisualM.FilterParams filterParams = effectInfo.build();
                effectVisuals.add(filterParams);
            } else {
                List vs = FilterKeyFrameBuilder.buildFilterKeyFrames(keyFrames, effectInfo.getEndTime() - effectInfo.getStartTime(), new VisualFilterConfig(effectInfo.getFilterId()));
                effectVisuals.addAll(vs);
            }
        }
    }


    /**
     * Returns true for any code at or above RESULT_SUCCESS and for the listed negative codes (-2,
     * the export-cancel code, -401, -4, -9, -7, -10, -11), each of which breaks out of the
     * single-pass loop to the final return true. Every other code reaches return false. Another
     * code is added to the true set by inserting one more break test before that return.
     */
    public static boolean isRecoverableResult(int what) {
        do {
            if (what >= BaseVirtual.RESULT_SUCCESS)
                return true;
            if (what == -2)
                break;

            if (what == BaseVirtual.WHAT_EXPORT_CANCEL)
                break;
            if (what == -401)
                break;
            if (what == -4)
                break;

            if (what == -9)
                break;

            if (what == -7)
                break;
            if (what == -10)
                break;

            if (what == -11)
                break;
            return false;
        } while (false);
        return true;
    }

    /**
     * Aligns dstSize in place and returns false when it fits the encoder's range for mimeType
     * (logged as HW), true otherwise (logged as SW). Without encoder capabilities the limits
     * default to 176x176 minimum and 960*960 = 921600 pixels maximum. With capabilities, the
     * minimums come from the supported ranges and the pixel cap is (maxDim/16)*9*maxDim, e.g.
     * maxDim 1920 gives 120*9*1920 = 2073600.
     */
    public static boolean fixOutputSize(BaseVirtual.Size dstSize, boolean hasVideoRecorder, String mimeType, int decoderAlign) {
        int minVideoWidth = 176;
        int minVideoHeight = 176;
        int maxHwDecodePixelsCount = 960 * 960;

        MediaCodecInfo.VideoCapabilities vc = VideoConfig.getEncoderVideoCapabilities(mimeType);

        if (vc != null) {
            Range<Integer> vw = vc.getSupportedWidths();
            Range<Integer> vh = vc.getSupportedHeights();
            LogUtil.d("AlvaZaUtils", "fixOutputSize," + hasVideoRecorder +
                    " Support range: " + vw + "*" + vh + " src:" + dstSize + " ,mimeType: " + mimeType);
            try {
                minVideoWidth = vw.getLower();
                minVideoHeight = vh.getLower();
                // 8 * 960 = 7680 caps the longer side whatever the encoder reports; the catch
                // keeps the defaults if reading the ranges throws.
                int maxVideoDim = Math.min(8 * 960, Math.max(vw.getUpper(), vh.getUpper()));

                // Integer division happens first, so the cap is the pixel count of a 16:9 frame on
                // the longest supported side.
                maxHwDecodePixelsCount = (maxVideoDim / 16) * 9 * maxVideoDim;
            } catch (RuntimeException ignored) {
            }
        }
        // Single-pass block: a failed minimum or pixel-count test breaks out to the two-aligned
        // fallback below.
        do {
            if (dstSize.width < minVideoWidth)
                break;
            if (dstSize.height < minVideoHeight)
                break;
            if (dstSize.width * dstSize.height > maxHwDecodePixelsCount)
                break;
            // Without a video recorder the caller's decoderAlign is replaced by 2. Height is
            // always aligned to 2, so only the width can use another alignment.
            if (!hasVideoRecorder)
                decoderAlign = 2;
            dstSize.width = alignDimension(dstSize.width, decoderAlign);
            dstSize.height = alignDimension(dstSize.height, 2);
            LogUtil.i("AlvaZaUtils", "fixOutputSize, HW , " + dstSize);
            return false;
        } while (false);

        dstSize.width = alignDimension(dstSize.width, 2);
        dstSize.height = alignDimension(dstSize.height, 2);
        LogUtil.w("AlvaZaUtils", "fixOutputSize, SW , " + dstSize);
        return true;

    }

    /**
     * Returns true when the given timestamp is not later than the value stored under key. A
     * missing key reads as 0, so it then returns true only for timestamps at or below 0. Returns
     * false before initAppData has set prefs.
     */
    public static boolean isNewerThanStored(String key, long timestamp) {
        long storedTimestamp = 0;
        if (prefs != null) {
            storedTimestamp = prefs.getLong(key, storedTimestamp);
        } else {
            return false;
        }
        return timestamp <= storedTimestamp;
    }

    /**
     * Path getters delegate to CacheDirs, so their results depend on initAppData having called
     * CacheDirs.init.
     */
    public static String getBaseDirPath() {
        return CacheDirs.getAeDir();
    }

    /**
     * Stores the current wall-clock time under key with a synchronous commit; isNewerThanStored
     * reads this value.
     */
    public static void saveTimestamp(String key) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putLong(key, System.currentTimeMillis());
                editor.commit();
            }
        }
    }


    public static String getTempDirPath() {
        return CacheDirs.getMvDir();
    }

    public static EditorUtils.StringProvider getPathProvider() {
        return pathProvider;
    }

    public static String getCacheDirPath() {
        return CacheDirs.getRootDir();
    }

    /**
     * Probes a vendor build class by reflection. Returns true only when that class loads, its
     * class loader is non-null with no parent, and invoking getOsBrand returns "harmony". A
     * missing class or any other reflection exception yields false.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");
            ClassLoader classLoader = buildExClass.getClassLoader();
            if (classLoader != null && null == classLoader.getParent()) {
                return "harmony".equals(getOsBrand.invoke(buildExClass));
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Cuts a value down to the given number of decimals with ROUND_FLOOR, which rounds toward
     * negative infinity: 1.779 with 2 decimals gives 1.77, and -1.771 gives -1.78. NaN is returned
     * unchanged. Infinities make new BigDecimal throw, and the catch then returns 0.01.
     */
    public static float roundToDecimals(float d, int decimals) {
        if (Float.isNaN(d))
            return d;
        float r = 0.01f;
        try {
            r = new BigDecimal(d).setScale(decimals, BigDecimal.ROUND_FLOOR).floatValue();
        } catch (Exception exception) {
            r = 0.01f;
            exception.printStackTrace();
        }
        return r;

    }

    /**
     * Probes path with EnhanceVideoEditor.probeMedia. A positive result is divided by 1000 (12500
     * gives 12.5); zero or negative results are returned as they are, for the caller to test. With
     * a config, the probe fills its export configuration and the description string is copied
     * back. With audioFetch, an audio configuration is probed, created empty if config lacks one,
     * and its channel count, sample rate and bitrate are written into config. checkProfile also
     * reads the codec profile through applyVideoProfile.
     */
    public static float getMediaDuration(final String path, final VideoConfig config,
                                         boolean audioFetch, boolean checkProfile) {
        AudioConfig2 audioConfig2;
        final ExportConfig exportConfig;
        // One-slot array through which probeMedia hands back the description string.
        final String[] desc = new String[1];

        exportConfig = config != null ? config.getVideoConfiguration() : null;
        // Audio probing needs a config to write into, so a null config disables it even when
        // audioFetch is true.
        if (config != null && audioFetch) {
            audioConfig2 = config.getAudioConfiguration();
            if (audioConfig2 == null) {
                audioConfig2 = new AudioConfig2();
            }
        } else {
            audioConfig2 = null;
        }
        int ret = EnhanceVideoEditor.probeMedia(path, exportConfig,
                audioConfig2, desc, audioFetch);
        float duration = ret;
        if (config != null)
            config.setVideoDescription(desc[0]);

        if (audioFetch && audioConfig2 != null) {
            config.setAudioEncodingParameters(audioConfig2.getChannelCount(),
                    audioConfig2.getSampleRate(), audioConfig2.getBitrate());
        }

        if (checkProfile) {
            applyVideoProfile(path, config);
        }

        if (ret > 0) {
            duration = ret / 1000.0f;
        }
        return duration;
    }

    /**
     * Chooses an output size in destSize and returns the ratio it started from. A ratio that is
     * not positive, NaN included, is taken from the first scene with media. With a show angle set
     * it is width/height, inverted when checkIsLandRotate is true; otherwise it is width/height
     * with the sides swapped for a 90 or 270 degree angle. The shorter side is destSize.min() or
     * 540; the longer side follows the ratio, capped at floor(short*16/9). Examples with
     * 2-alignment: ratio 4/3 gives 720x540; ratio 2.0 gives 960x480.
     */
    public static float fitSizeToScenes(List<Scene> scenes,
                                        float ratio, BaseVirtual.Size destSize,
                                        boolean hardwareBestSize, int align) {
        int oldRatio = 0;
        int needMinSize = 0;

        float originRatio = ratio;
        int videoWidth = 0;
        int videoHeight = 0;
        float ratioMax = 16.0f / 9.0f;
        boolean mediaFound = true;
        if (!(ratio > 0)) {
            mediaFound = false;

            mediaLoop:
            for (Scene item : scenes) {
                if (item.getAllMedia().isEmpty())
                    continue;
                MediaObject mediaObject = item.getAllMedia().get(0);

                int angle = mediaObject.getAngle();
                int showAngle = mediaObject.getShowAngle();

                if (showAngle != 0) {
                    ratio = (float) mediaObject.getWidth() / mediaObject.getHeight();
                    if (mediaObject.checkIsLandRotate())
                        ratio = 1.0f / ratio;
                    mediaFound = true;
                    break mediaLoop;
                }

                if (angle == 90 || angle == 270) {
                    videoWidth = mediaObject.getHeight();
                    videoHeight = mediaObject.getWidth();
                } else {
                    videoWidth = mediaObject.getWidth();
                    videoHeight = mediaObject.getHeight();
                }

                ratio = (float) videoWidth / videoHeight;

                mediaFound = true;
                break mediaLoop;
            }
        }
        // When no scene has media, ratio is still the non-positive input, and that is what gets
        // returned even though a square frame is laid out.
        originRatio = ratio;
        if (!mediaFound) {
            // no scene has media: lay out a square frame
            ratio = 1.0f;
        }

        // The shorter output side: the smaller side of the requested size, or 540 when that is not
        // positive.
        needMinSize = destSize.min() > 0 ? destSize.min()
                : 540;
        // Portrait ratios are flipped, so the code below always works with a ratio of at least 1,
        // and needSwap restores the orientation. For example, 0.5 becomes 2.0 and ends as 480x960.
        boolean needSwap = ratio < 1.0f;

        needMinSize = alignDimension(needMinSize, hardwareBestSize ? align : 2);
        // Holds the cap for the longer side: floor(needMinSize*16/9), 960 for 540.
        oldRatio = (int) Math.floor(needMinSize * ratioMax);


        if (needSwap)
            ratio = 1 / ratio;

        // Below 16:9 the shorter side stays fixed and the longer one grows. At or above 16:9 the
        // longer side is pinned to the cap and the shorter one shrinks to match the ratio.
        if (ratio < ratioMax) {
            int otherSide = Math.round(needMinSize * ratio);
            if (otherSide > oldRatio) {
                otherSide = oldRatio;
            }

            if (needSwap) {
                destSize.set(needMinSize, otherSide);
            } else {
                destSize.set(otherSide, needMinSize);
            }
        } else {
            int otherSide = Math.round(oldRatio / ratio);
            if (needSwap) {
                destSize.set(otherSide, oldRatio);
            } else {
                destSize.set(oldRatio, otherSide);
            }
        }
        // Final alignment: width uses the hardware alignment when requested, height always uses 2.
        destSize.width = alignDimension(destSize.width, hardwareBestSize ? align : 2);
        destSize.height = alignDimension(destSize.height, 2);
        return originRatio;
    }

    /**
     * Turns alpha into a loss percent clamped at 0 from below: alpha 1 gives 0, 0.25 gives 75, and
     * anything above 1 gives 0. The cast truncates, so 0.3 gives 69 after float rounding; negative
     * alpha goes past 100 (-0.5 gives 150).
     */
    public static int getOpacityLossPercent(float alpha) {
        return Math.max(0, (int)(100.0f - 100.0f * alpha));
    }

    /**
     * Every size helper here except fitRectWithinMax rounds to an alignment through this method.
     */
    private static int alignDimension(int value, int align) {
        return MiscUtils.alignValue(value, align);
    }

    /**
     * Returns 120 when the encoder for the codec (2 selects HEVC, any other value AVC) reports a
     * maximum dimension above 4096 and the frame is at most 3840*2160 pixels. It also returns 120
     * when that maximum is at least 1920 and the frame is at most 1920*1088 pixels; otherwise it
     * returns 0. Example: maximum 1920 gives 120 for 1280x720 and 0 for 2560x1440.
     */
    public static int getHighFrameRateLimit(int videoCodec, int width, int height) {
        String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        if (videoCodec == 2) {
            mimeType = MediaFormat.MIMETYPE_VIDEO_HEVC;
        }

        int type = getMaxCodecDimension(mimeType);
        if (type > 4096 && width * height <= 3840 * 2160)
            return 120;

        if (type >= 1920 && width * height <= 1920 * 1088)
            return 120;

        return 0;
    }

    /**
     * Longer supported encoder side capped at 7680, or 0 when the codec has no capabilities or
     * reading the ranges throws.
     */
    private static int getMaxCodecDimension(String mimeType) {
        MediaCodecInfo.VideoCapabilities vc = VideoConfig.getEncoderVideoCapabilities(mimeType);
        int maxVideoDim = 0;
        if (vc != null) {
            Range<Integer> vw = vc.getSupportedWidths();
            Range<Integer> vh = vc.getSupportedHeights();
            try {
                maxVideoDim = Math.min(8 * 960, Math.max(vw.getUpper(), vh.getUpper()));
            } catch (RuntimeException ignored) {

            }
        }
        return maxVideoDim;
    }

    /**
     * Lays the view out at the origin and draws it into a new ARGB_8888 bitmap of its current
     * size; a zero width or height makes createBitmap throw.
     */
    private static Bitmap captureViewBitmap(View view) {
        int w = view.getWidth();
        int h = view.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        view.layout(0, 0, w, h);
        view.draw(c);
        return bmp;
    }

    /**
     * Converts a normalised point into rect coordinates, e.g. (0.5, 0.25) in Rect(100, 0, 300,
     * 400) gives (200, 100). Returns null if either argument is null.
     */
    public static PointF mapPointToRect(PointF pos, Rect rect) {
        if (pos == null || rect == null) {
            return null;
        }
        return new PointF(rect.left + pos.x * rect.width(), rect.top + pos.y * rect.height());
    }

    public static Rect buildRectSize(float aspectRatio, Rect bound) {
        return MiscUtils.buildSize(aspectRatio, bound);
    }

    public static Object identity(Object value) {
        return value;
    }

    /**
     * Queries the content resolver for only the DATA column of uri, with column and columns as
     * selection and selection arguments. Returns the first row's value, or null when the cursor is
     * null or empty; the cursor is closed on every path. getColumnIndexOrThrow throws if the
     * result lacks that column.
     */
    public static String getFilePathFromUri(Context context, Uri uri, String column,
                                            String[] columns) {
        String filePath = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA},
                    column,
                    columns, null);
            if (cursor != null && cursor.moveToFirst()) {
                filePath = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Deletes cached files whose names start with "watermark_" or "sub_".
     */
    public static void clearWatermarkCache() {
        CacheDirs.deleteWithPrefix("watermark_");
        CacheDirs.deleteWithPrefix("sub_");
    }

    /**
     * Acts only when either side is zero. The value of dstSize.min() becomes the shorter side, and
     * the other side is derived from aspectRatio and truncated: with min 720, ratio 1.5 gives
     * 1080x720 and ratio 0.5 gives 720x1440. Alignment runs only for hardwareBestSize, so inside
     * it the width always uses align.
     */
    public static void fillMissingSize(float aspectRatio, boolean hardwareBestSize, BaseVirtual.Size dstSize, int align) {
        if (dstSize.width == 0 || dstSize.height == 0) {
            if (aspectRatio >= 1.0f) {
                dstSize.height = dstSize.min();
                dstSize.width = (int) (dstSize.height * aspectRatio);
            } else {
                dstSize.width = dstSize.min();
                dstSize.height = (int) (dstSize.width / aspectRatio);
            }
            if (hardwareBestSize) {
                dstSize.width = alignDimension(dstSize.width, hardwareBestSize ? align : 2);
                dstSize.height = alignDimension(dstSize.height, 2);
            }
        }
    }

    /**
     * Blending is forced on for any alpha below 1 and otherwise follows mediaBlendEnabled. Then
     * the opacity level is applied and flag8 is set on dst.
     */
    public static void applyAlphaToImage(float alpha, boolean mediaBlendEnabled, ImageObject dst) {
        boolean needBlend = true;
        if (alpha < 1.0f) {
            needBlend = true;
        } else {
            needBlend = mediaBlendEnabled;
        }
        dst.setExtendedFlag(needBlend);
        applyOpacityToVisual(dst, alpha);
        dst.setFlag8(true);
    }

    /**
     * Fits srcWidth x srcHeight within a square whose side is maxSide clamped to 176..3840,
     * keeping the aspect ratio. A size already inside is copied unchanged; larger ones are scaled
     * so the longer side equals maxSide and both sides are aligned to 2. Example: 4000x3000 with
     * maxSide 1920 gives ratio 0.48 and 1920x1440.
     */
    public static void fitRectWithinMax(final int srcWidth, final int srcHeight,
                                        Rect dst, int maxSide) {
        if (dst == null)
            return;
        maxSide = Math.max(176, Math.min(3840, maxSide));
        if (srcWidth <= maxSide && srcHeight <= maxSide) {
            dst.set(0, 0, srcWidth, srcHeight);
        } else {
            float ratio = maxSide / (0.0f + Math.max(srcWidth, srcHeight));
            int newWidth;
            int newHeight;

            if (srcWidth >= srcHeight) {
                newWidth = maxSide;
                newHeight = (int) (srcHeight * ratio);
            } else {
                newHeight = maxSide;
                newWidth = (int) (srcWidth * ratio);
            }
            dst.set(0, 0, MiscUtils.alignValue(newWidth, 2), MiscUtils.alignValue(newHeight, 2));
        }
    }

    /**
     * Fits width x height inside maxWidth x maxHeight with the source ratio kept. A source wider
     * than the box takes the full width; any other takes the full height. Example: 1920x1080 into
     * 1000x1000 gives 1000x562.
     */
    public static void fitRectAspect(final int width, final int height, Rect dst,
                                     final int maxWidth, final int maxHeight) {
        if (dst == null) {
            return;
        }
        final float maxRatio = (maxWidth + 0.0f) / maxHeight;
        final float curRatio = (width + 0.0f) / height;
        if (curRatio > maxRatio) {
            dst.set(0, 0, maxWidth, (int) (maxWidth / curRatio));
        } else {
            dst.set(0, 0, (int) (maxHeight * curRatio), maxHeight);
        }

    }

    /**
     * Opens the "coreData" preferences and sets the CacheDirs root, taken from extDataDir when one
     * is given. If loaded is true, it only marks NativeLoader initialized. Otherwise it unpacks
     * pluginZipFile into the plugin directory and initialises NativeLoader from there. A null or
     * missing zip, or an I/O error during extraction, falls back to NativeLoader.init with a null
     * directory.
     */
    public static void initAppData(final Context context, final String extDataDir, File pluginZipFile,
                                   boolean loaded) {
        File rootDir = null;
        if (extDataDir != null) {
            rootDir = new File(extDataDir);
        }

        prefs = context.getSharedPreferences("coreData", Context.MODE_PRIVATE);

        CacheDirs.init(context, rootDir);
        if (loaded) {
            NativeLoader.initialized = true;
            return;
        }
        do {
            if (pluginZipFile == null)
                break;
            if (!pluginZipFile.exists())
                break;

            try {
                unzipFile(pluginZipFile, CacheDirs.getPluginDir());
                NativeLoader.init(context, CacheDirs.getPluginDir());
                return;
            } catch (IOException ignored) {
            }
        } while (false);
        NativeLoader.init(context, null);
    }

    /**
     * Maps a normalised RectF into calcRegion's pixel space in place, e.g. (0.25, 0, 0.75, 1) in
     * Rect(0, 0, 400, 200) becomes (100, 0, 300, 200). A null argument leaves everything
     * unchanged.
     */
    public static void mapRectToRect(RectF rectF, Rect calcRegion) {
        if (rectF == null || calcRegion == null)
            return;

        int width = calcRegion.width(), height = calcRegion.height();
        rectF.set(calcRegion.left + (width) * rectF.left, calcRegion.top + (height) * rectF.top,
                calcRegion.left + (width) * rectF.right, calcRegion.top + (height) * rectF.bottom);
    }

    /**
     * Measures the view with 0 specs (UNSPECIFIED mode), lays it out at its measured size,
     * captures it and writes a quality-100 PNG to fullPath. When external storage is not mounted,
     * or writing fails, the exception is printed rather than thrown.
     */
    public static void saveViewAsWatermark(View view, String fullPath) {
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bmp = captureViewBitmap(view);
        try {
            String sdStatus = Environment.getExternalStorageState();
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                throw new Exception("水印文件创建失败!");
            }

            File file = new File(fullPath);
            FileOutputStream fOut = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        view.destroyDrawingCache();
    }

    /**
     * Passes the loss percent from getOpacityLossPercent as the third level, with -1 for the other
     * two.
     */
    public static void applyOpacityToVisual(VisualM visual, float alpha) {
        int percent = getOpacityLossPercent(alpha);
        visual.setLevels(-1, -1, percent);
    }

    /**
     * Appends filter parameters for mediaObject to visualParams in this order: correction,
     * anti-shake, chroma key, per-filter configs, media-wide filter keyframes, panorama, matting
     * stroke, blur, then attached effects. Several stages share a feather condition: background
     * visible, KEEP_ASPECTRATIO fit, ratio at least 0.7, the media ratio floored to 2 decimals
     * plus 0.05 below ratio, and a global feather that is not NaN. For example, a media ratio of
     * 0.5625 floors to 0.56, and 0.61 < 1.0 qualifies. When the condition holds, that stage gets
     * the global feather and blending is enabled on both mediaObject and dst.
     */
    public static void buildVisualFilters(MediaObject mediaObject, float ratio, ImageObject dst,
                                          List visualParams) {
        VisualM.FilterParams performanceParams = null;

        do {
            VisualM.FilterParams effectParams = null;
            VisualFilterConfig.Correction correction = mediaObject.getCorrection();
            if (correction != null) {
                effectParams = correction.build();
                visualParams.add(effectParams);
            }

            VisualFilterConfig.AntiShake antiShake = mediaObject.getShakeConfig();
            if (antiShake != null) {
                performanceParams = antiShake.build();
                if (mediaObject.isBackgroundVisiable()
                        && mediaObject.getAspectRatioFitMode() ==
                        AspectRatioFitMode.KEEP_ASPECTRATIO
                        && ratio >= 0.7 && (roundToDecimals(mediaObject.getDisAspectRatio(0.0f), 2)
                        + 0.05f) < ratio &&
                        !Float.isNaN(CoreHelper.getGlobalFilterFeatherX())) {
                    performanceParams.putFloat("feather"
                            , CoreHelper.getGlobalFilterFeatherX());
                    mediaObject.setBlendEnabled(true);
                    dst.setExtendedFlag(true);
                }
                visualParams.add(performanceParams);
            }

            VisualFilterConfig.ChromaKey chromaKey = mediaObject.getChromaKey();
            List<VisualFilterConfig> filterConfigList = mediaObject.getFilterList();
            // With a chroma key, filterConfigList stays as the media holds it, so a null list
            // means no per-filter stage. Without a chroma key, a missing or empty list becomes one
            // config with id 0, so the loop below runs at least once.
            if (chromaKey != null) {
                effectParams = chromaKey.build();
                // Unlike the anti-shake and panorama stages, this one also needs the chroma key's
                // own feather to be unset (NaN).
                if (mediaObject.isBackgroundVisiable()
                        && mediaObject.getAspectRatioFitMode() ==
                        AspectRatioFitMode.KEEP_ASPECTRATIO
                        && ratio >= 0.7 && (roundToDecimals(mediaObject.getDisAspectRatio(0.0f), 2)
                        + 0.05f) < ratio &&
                        Float.isNaN(chromaKey.getFeatherX()) &&
                        !Float.isNaN(CoreHelper.getGlobalFilterFeatherX())) {
                    effectParams.putFloat("feather", CoreHelper.getGlobalFilterFeatherX());
                    mediaObject.setBlendEnabled(true);
                    dst.setExtendedFlag(true);
                }
                visualParams.add(effectParams);
            } else {
                if (filterConfigList == null || filterConfigList.isEmpty()) {
                    filterConfigList = new ArrayList<VisualFilterConfig>();
                    filterConfigList.add(new VisualFilterConfig(0));
                }
            }

            if (filterConfigList != null) {
                for (int index = 0; index < filterConfigList.size(); index++) {
                    VisualFilterConfig item = filterConfigList.get(index);
                    List<VisualFilterConfigKeyFrame> keyFrames = item.getKeyFrames();
                    // Keyframed configs expand over the whole media duration and skip the feather
                    // check.
                    if (item.getKeyFrames() != null && item.getKeyFrames().size() > 0) {
                        List<VisualM.FilterParams> filter =
                                FilterKeyFrameBuilder
                                        .buildFilterKeyFrames(keyFrames,
                                                mediaObject.getDuration(), item);
                        visualParams.addAll(filter);
                    } else {
                        effectParams = item.build();
                        if (mediaObject.isBackgroundVisiable()
                                && mediaObject.getAspectRatioFitMode() ==
                                AspectRatioFitMode.KEEP_ASPECTRATIO
                                && ratio >= 0.7 && (roundToDecimals(mediaObject.getDisAspectRatio(0.0f), 2) + 0.05f) < ratio
                                && Float.isNaN(item.getFeatherX())
                                && !Float.isNaN(CoreHelper.getGlobalFilterFeatherX())) {
                            effectParams.putFloat("feather", CoreHelper.getGlobalFilterFeatherX());
                            mediaObject.setBlendEnabled(true);
                            dst.setExtendedFlag(true);
                        }
                        visualParams.add(effectParams);
                    }
                }
            }
        } while (false);


        // Media-level keyframes are built against a default id-0 config over the full media
        // duration.
        List<VisualFilterConfigKeyFrame> frames = mediaObject.getFilterConfigKeyFrames();
        if (null != frames && !frames.isEmpty()) {
            List<VisualM.FilterParams> effectParams = FilterKeyFrameBuilder.buildFilterKeyFrames(frames, mediaObject.getDuration(), new VisualFilterConfig(0));
            visualParams.addAll(effectParams);
        }

        VisualFilterConfig.Panorama panorama = mediaObject.getPanoramaConfig();
        if (panorama != null) {
            VisualM.FilterParams panoramaParams = panorama.build();
            if (mediaObject.isBackgroundVisiable()
                    && mediaObject.getAspectRatioFitMode() ==
                    AspectRatioFitMode.KEEP_ASPECTRATIO
                    && ratio >= 0.7 && (roundToDecimals(mediaObject.getDisAspectRatio(0.0f), 2)
                    + 0.05f) < ratio &&
                    !Float.isNaN(CoreHelper.getGlobalFilterFeatherX())) {
                panoramaParams.putFloat("feather"
                        , CoreHelper.getGlobalFilterFeatherX());
                mediaObject.setBlendEnabled(true);
                dst.setExtendedFlag(true);
            }
            visualParams.add(panoramaParams);
        }
        MattingStrokeObject mattingStrokeObject = mediaObject.getMattingStrokeObject();
        // Matting turns blending on without the feather condition.
        if (mattingStrokeObject != null) {
            mediaObject.setBlendEnabled(true);
            dst.setExtendedFlag(true);
            VisualM.FilterParams mattingStrokeParams = mattingStrokeObject.build();
            visualParams.add(mattingStrokeParams);
        }
        VisualFilterConfig.BlurConfig filterBlurConfig = mediaObject.getBlurConfig();
        if (filterBlurConfig != null) {
            List<BlurKeyframe> blurKeyframes = filterBlurConfig.getFrameList();
            // Each keyframe becomes a segment from its own time to the next keyframe's time,
            // converted to milliseconds with s2ms. The last segment runs to the media end and
            // moves toward the blur config's own centre, intensity and inner radius. Keyframes at
            // or after the media duration are skipped. Example: keyframes at 0 s and 2 s on a 5 s
            // clip give 0–2000 ms and 2000–5000 ms.
            if (blurKeyframes != null && !blurKeyframes.isEmpty()) {
                int mediaDuration = MiscUtils.s2ms(mediaObject.getDuration());

                for (int i = 0; i < blurKeyframes.size(); i++) {
                    BlurKeyframe currentBlur = blurKeyframes.get(i);
                    int timestamp = MiscUtils.s2ms(currentBlur.getAtTime());
                    if (timestamp >= mediaDuration) {
                        continue;
                    }
                    BlurKeyframe nextBlur;
                    if (i < blurKeyframes.size() - 1) {
                        nextBlur = blurKeyframes.get(i + 1);
                    } else {
                        nextBlur = new BlurKeyframe(filterBlurConfig.getBlurType());
                        //最后一个关键帧：以模糊配置的值作为结束状态。
                        nextBlur.setCenterPointF(filterBlurConfig.getCenterPointF()).setIntensity(filterBlurConfig.getIntensity())
                                .setInnerRadius(filterBlurConfig.getInnerRadius());
                    }

                    VisualM.FilterParams blurParams = currentBlur.build(nextBlur);
                    int endTime = (i == blurKeyframes.size() - 1 ? mediaDuration : MiscUtils.s2ms(nextBlur.getAtTime()));
                    blurParams.setTimeRange(timestamp, endTime);
                    // Every segment carries the blur config's id, not an id of its own.
                    blurParams.index = filterBlurConfig.getId();
                    visualParams.add(blurParams);
                    if (nextBlur.getAtTime() == mediaDuration) {
                        break;
                    }
                }
            } else {
                // Without keyframes, a single blur entry gets the shared feather treatment, also
                // gated on the blur's own feather being NaN.
                VisualM.FilterParams blurParams = filterBlurConfig.build();
                if (mediaObject.isBackgroundVisiable() && mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO && ratio >= 0.7
                        && (roundToDecimals(mediaObject.getDisAspectRatio(0.0f), 2) + 0.05f) < ratio
                        && Float.isNaN(filterBlurConfig.getFeatherX())
                        && !Float.isNaN(CoreHelper.getGlobalFilterFeatherX())) {
                    blurParams.putFloat("feather", CoreHelper.getGlobalFilterFeatherX());
                    mediaObject.setBlendEnabled(true);
                    dst.setExtendedFlag(true);
                }
                visualParams.add(blurParams);
            }
        }
        // Attached effects come last and follow addEffectVisuals' rules for invalid windows and
        // keyframes.
        ArrayList<EffectInfo> effectInfos = mediaObject.getEffectInfos();
        if (effectInfos != null) {
            addEffectVisuals(effectInfos, visualParams);
        }
    }

    /**
     * Rebuilds the filter list of each non-null image from the same mediaObject, first flooring
     * ratio to two decimals. When the media's internal type is 2, the image gets a mask from
     * MaskAnimationUtils instead and its filters are not replaced. A null list or null media
     * returns at once.
     */
    public static void applyFiltersToImages(MediaObject mediaObject, float ratio,
                                            List<ImageObject> images) {
        if (images == null)
            return;
        if (mediaObject == null)
            return;
        List visualParams;
        for (ImageObject item : images) {
            do {
                if (item == null)
                    break;
                ratio = roundToDecimals(ratio, 2);
                if (mediaObject.getInternalObj().getMediaType() == 2) {
                    MaskAnimationUtils.applyMask(mediaObject, item, MiscUtils.s2ms(mediaObject.getDuration()));

                    break;
                }
                visualParams = new ArrayList();
                buildVisualFilters(mediaObject, ratio, item, visualParams);
                item.setFilters(visualParams);
            } while (false);
        }
    }

    /**
     * Copies the media's alpha and blend flag onto the image through applyAlphaToImage.
     */
    public static void applyBlendFromMedia(MediaObject mediaObject, ImageObject dst) {
        applyAlphaToImage(mediaObject.getAlpha(), mediaObject.isBlendEnabled(), dst);
    }

    /**
     * Group version of applyAlphaToImage: same blend rule and opacity level, then dst is marked
     * changed instead of having flag8 set.
     */
    public static void applyBlendToGroup(MediaObject mediaObject, MGroup dst) {
        if (mediaObject.getAlpha() < 1.f) {
            dst.setExtendedFlag(true);
        } else {
            dst.setExtendedFlag(mediaObject.isBlendEnabled());
        }
        applyOpacityToVisual(dst, mediaObject.getAlpha());
        dst.setChanged(true);
    }

    /**
     * Type 2 media get applyMask with the internal millisecond duration. Other media get
     * applyMaskLayer with their mask object, getDuration() and the internal millisecond duration.
     * A null visualParams returns without doing anything.
     */
    public static void applyMaskToVisual(MediaObject mediaObject, VisualM visualParams) {
        if (null == visualParams)
            return;
        if (mediaObject.getInternalObj().getMediaType() == 2) {
            MaskAnimationUtils.applyMask(mediaObject, visualParams, mediaObject.getInternalObj().getDurationMs());
        } else {
            MaskAnimationUtils.applyMaskLayer(mediaObject, mediaObject.getMaskObject(), mediaObject.getDuration(),
                    visualParams, mediaObject.getInternalObj().getDurationMs());
        }
    }
}
