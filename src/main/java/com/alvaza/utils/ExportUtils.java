/*
 * Builds single-clip export jobs on EnhanceVideoEditor: compression with an optional watermark,
 * WebP export, audio-track extraction, reversed and fast-reversed video, reversed audio, fast
 * joining of clips, and a pass-through to frame interpolation. Each public entry creates a fresh
 * editor and turns its input path or MediaObject into an M with createMediaObject, loadMedia or a
 * constructor. It adds that M as a data source, builds an ExportConfig and/or AudioConfig2, and
 * starts an export whose ExportListener2 relays start, progress and done events to the caller's
 * listener. Every export releases its editor in onExportDone, then maps the result code to a
 * completion or error callback. The only shared state is the static currentEditor, which
 * startCompress sets so that cancelCompress can stop the latest compression.
 */
package com.alvaza.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioConfig2;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ExportConfig;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.VideoConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media3.AudioObjectFactory;
import app.media3.CacheDirs;
import app.media3.MediaUtils;
import interpolation.FrameInterpolator;

/**
 * 导出工具类
 *
 */
public final class ExportUtils {


    /**
     * 无效类型
     */
    public static final int REVERSE_AUDIO_NONE = 0;
    /**
     * 正常类型
     */
    public static final int REVERSE_AUDIO_NORMAL = 1;
    /**
     * 反转类型
     */
    public static final int REVERSE_AUDIO_REVERSE = 2;

    /**
     * 视频压缩
     */
    public interface CompressVideoListener {

        /**
         * 打开视频失败
         */

        int OPEN_VIDEO_FAILED = -1;

        /**
         * 压缩开始
         */

        void onCompressStart();
        /**
         * 压缩进度
         * @param progress 进度
         * @param max 最大值
         */
        void onProgress(int progress, int max);

        /**
         * 压缩成功
         * @param outputPath 压缩路径
         */
        void onCompressComplete(String outputPath);

        /**
         * 压缩失败
         * @param errorCode 错误号
         */
        void onCompressError(int errorCode);

    }

    /**
     * 压缩配置
     */
    public static class CompressConfig {

        /**
         * 视频码率
         * <p>-1 表示不设置码率</p>
         */
        public double bitRate;

        /**
         * 视频帧率
         * <p> 默认25</p>
         */
        public int frameRate = 25;

        /**
         * 是否开启水印
         * <p>未设置水印路径时使用SDK内置水印</p>
         */
        public boolean enableWatermark;

        /**
         * 是否开启硬件编码
         */
        public boolean enableHWCode;

        /**
         * 设置水印位置
         */
        public int watermarkPosition;

        /**
         * Values for watermarkPosition, read by startCompress only when compressWatermarkRectF is
         * null: 0 puts the watermark at bottom-left, 1 top-left, 2 bottom-right, 3 top-right. Any
         * other value leaves the origin at 0,0, the same spot as top-left.
         */
        public static final int WATERMARK_LEFT_BOTTOM = 0;
        public static final int WATERMARK_LEFT_TOP = 1;
        public static final int WATERMARK_RIGHT_BOTTOM = 2;
        public static final int WATERMARK_RIGHT_TOP = 3;

        /**
         * 视频宽度
         * <p>为0时使用计算出的视频分辨率</p>
         */
        public int videoWidth;

        /**
         * 视频高度
         * <p>为0时使用计算出的视频分辨率</p>
         */
        public int videoHeight;

        /**
         * Stays null until setAudioEncodingParameters is called; startCompress then falls back to
         * the audio configuration probed from the input file.
         */
        private AudioConfig2 audioConfig;

        /**
         * 自定义水印区域
         * <p>默认不设置，使用算法适配水印，比例区间为{0,1}</p>
         */
        public RectF compressWatermarkRectF;

        /**
         * 自定义水印路径
         */
        public String watermarkPath;

        /**
         * 编码profile
         */
        public int profile = 1;

        /**
         * 初始化压缩配置
         * @param bitRate 视频码率
         * @param enableWatermark 是否开启水印
         * @param enableHWCode 硬件编码
         * @param watermarkPosition  水印位置
         * @param videoWidth 视频宽度
         * @param videoHeight 视频高度
         * @param compressWatermarkRectF 自定义水印区域
         */
        public CompressConfig(double bitRate, boolean enableWatermark, boolean enableHWCode, int watermarkPosition, int videoWidth, int videoHeight, RectF compressWatermarkRectF) {
            // frameRate is not a parameter here, so it keeps its default of 25, and profile keeps
            // 1.
            this.bitRate = bitRate;
            this.enableWatermark = enableWatermark;
            this.enableHWCode = enableHWCode;
            this.watermarkPosition = watermarkPosition;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.compressWatermarkRectF = compressWatermarkRectF;
        }

        /**
         * Delegates to the seven-argument constructor, then replaces the default frame rate of 25
         * with the given one.
         */
        public CompressConfig(double bitRate, int frameRate, boolean enableWatermark, boolean enableHWCode, int watermarkPosition, int videoWidth,
                              int videoHeight, RectF compressWatermarkRectF) {
            this(bitRate, enableWatermark, enableHWCode, watermarkPosition, videoWidth, videoHeight, compressWatermarkRectF);
            this.frameRate = frameRate;
        }

        /**
         * audioConfig is not included in the text.
         */
        @Override
        public String toString() {
            return "CompressConfig{" +
                    "bitRate=" + bitRate +
                    ", frameRate=" + frameRate +
                    ", enableWatermark=" + enableWatermark +
                    ", enableHWCode=" + enableHWCode +
                    ", watermarkPosition=" + watermarkPosition +
                    ", videoWidth=" + videoWidth +
                    ", videoHeight=" + videoHeight +
                    ", compressWatermarkRectF=" + compressWatermarkRectF +
                    ", watermarkPath='" + watermarkPath + '\'' +
                    ", profile=" + profile +
                    '}';
        }


        /**
         * 自定义压缩profile
         * @param profile 编码profile
         */
        public void setProfile(int profile) {
            this.profile = profile;
        }


        /**
         * Read by startCompress and handed to VideoConfig.setEncoderProfile.
         */
        public int getProfile() {
            return profile;
        }

        /**
         * 自定义音频编码参数
         * @param samplerate 音频采样率
         * @param audioChannel 音频声道
         * @param audioBitrate  音频比特率
         */
        public void setAudioEncodingParameters(int samplerate, int audioChannel, int audioBitrate) {
            // Creates the audio configuration lazily, so repeated calls overwrite the same
            // object's three values instead of replacing it.
            if (audioConfig ==null) {
                audioConfig = new AudioConfig2();
            }
            audioConfig.setBitrate(audioBitrate);
            audioConfig.setSampleRate(samplerate);
            audioConfig.setChannels(audioChannel);

        }


    }

    /**
     * 压缩视频
     * @param context 上下文
     * @param inVideoPath 输入视频路径
     * @param outVideoPath 输出视频路径
     * @param config 压缩配置
     * @param listener 压缩监听器
     */
    public static void compressVideo(Context context, String inVideoPath, String outVideoPath, CompressConfig config, CompressVideoListener listener) {
        // Wraps the caller's listener in one that forwards each callback unchanged; the listener
        // is called without a null check, so it must not be null.
        startCompress(context, inVideoPath, outVideoPath, config, new CompressVideoListener() {

            @Override
            public void onCompressStart() {
                listener.onCompressStart();
            }

            @Override
            public void onProgress(int progress, int max) {
                listener.onProgress(progress, max);
            }

            @Override
            public void onCompressComplete(final String path) {
                listener.onCompressComplete(path);
            }

            @Override
            public void onCompressError(int errorCode) {
                listener.onCompressError(errorCode);
            }
        });
    }


    /**
     * Holds the editor of the most recent startCompress call; each new call overwrites it, so only
     * the latest compression can be cancelled. It is cleared in that export's onExportDone.
     */
    private static EnhanceVideoEditor currentEditor;

    /**
     * 取消压缩视频
     */
    public static void cancelCompress() {
        // Copied into a local first, so a clear from onExportDone between the null check and the
        // call cannot leave a null reference.
        EnhanceVideoEditor editor = currentEditor;
        if (editor != null) {
            editor.cancelExport();
        }
    }

    /**
     * Builds a one-clip timeline from the input file, optionally adds a watermark layer, fills a
     * VideoConfig from the CompressConfig and exports. When the input cannot be opened, only
     * onCompressError(-1) is sent, with no start callback before it.
     */
    static void startCompress(Context context, String inVideoPath, String path, CompressConfig config, CompressVideoListener listener) {
        final EnhanceVideoEditor editor = new EnhanceVideoEditor();
        currentEditor = editor;
        M mediaObject = EnhanceVideoEditor.createMediaObject(inVideoPath);
        if (mediaObject != null) {
            if (mediaObject instanceof ImageObject) {
                ImageObject image = (ImageObject) mediaObject;
                // Fit with bars (ImageObject's resize mode 1), at the image's own size, not the
                // frame's.
                image.setOrientation(1);
                image.setCustomSize(true);
            }
            currentEditor.addDataSource(mediaObject);

            float ratio = 0;
            // Ratio stays 0 unless both target dimensions are set. For example, 1280x720 gives
            // 1.78. The same value goes to computeAspectRatio and export.
            if (config.videoHeight != 0 && config.videoWidth != 0) {
                ratio = ((float) config.videoWidth) / config.videoHeight;
            }


            // computeAspectRatio takes a list, so the single clip is wrapped in one. frameSize
            // starts at 0x0 and afterwards holds the computed frame size, which is used both to
            // place the watermark and as the fallback output size.
            ArrayList<M> mediaObjects = new ArrayList<>();
            mediaObjects.add(mediaObject);
            EnhanceVideoEditor.FrameSize frameSize = new EnhanceVideoEditor.FrameSize(0, 0);

            EnhanceVideoEditor.computeAspectRatio(mediaObjects, ratio, frameSize);
            // Without a custom path, the bundled watermark.png asset is copied to cache. If that
            // copy yields no path, or the image cannot be opened, the export goes ahead with no
            // watermark.
            if (config.enableWatermark) {
                String mWatermarkPath = config.watermarkPath;
                if (mWatermarkPath == null) {
                    mWatermarkPath = getAssetFilePath(context, "watermark.png");
                }
                if (mWatermarkPath != null) {
                    ImageObject watermark = (ImageObject) EnhanceVideoEditor.createMediaObject(mWatermarkPath);
                    if (watermark != null) {
                        int width = watermark.getEndSecondsInt();
                        int height = watermark.getStartSecondsInt();

                        int videoWidth = frameSize.width;
                        int videoHeight = frameSize.height;


                        Rect rect = new Rect();
                        float scale;
                        int w;
                        int h;


                        // The scale is the smaller of frame width over 1242 and frame height over
                        // 2208. For a 1080x1080 frame, 1080/1242 ≈ 0.87 and 1080/2208 ≈ 0.49, so
                        // the scale is 0.49 and a 200x100 watermark becomes 97x48 after
                        // truncation.
                        if (videoWidth / 1242f < videoHeight / 2208f) {
                            scale = videoWidth / 1242f;
                        } else {
                            scale = videoHeight / 2208f;
                        }
                        w = (int) (width * scale);
                        h = (int) (height * scale);

                        int x = 0, y = 0;

                        // A custom rect overrides watermarkPosition: right and bottom scale the
                        // size, while left and top place the watermark as a fraction of the free
                        // space. With the 97x48 example in 1080x1080 and a rect of (0.5, 0, 1, 1),
                        // the size stays 97x48 and the origin is ((1080-97)*0.5, 0) = (491, 0),
                        // centred at the top.
                        if ((config.compressWatermarkRectF != null)) {
                            w = (int) (w * config.compressWatermarkRectF.right);
                            h = (int) (h * config.compressWatermarkRectF.bottom);
                            x = (int) ((videoWidth - w) * config.compressWatermarkRectF.left);
                            y = (int) ((videoHeight - h) * config.compressWatermarkRectF.top);
                        } else {
                            // Corner placement for the preset positions; for bottom-right in the
                            // 1080x1080 example, x = 1080 - 97 = 983 and y = 1080 - 48 = 1032.
                            if (config.watermarkPosition == 1) {
                                x = 0;
                                y = 0;
                            } else if (config.watermarkPosition == 0) {
                                x = 0;
                                y = videoHeight - h;
                            } else if (config.watermarkPosition == 3) {
                                x = videoWidth - w;
                                y = 0;
                            } else if (config.watermarkPosition == 2) {
                                x = videoWidth - w;
                                y = videoHeight - h;
                            }
                        }

                        // The rect is in output-frame pixels, from (x, y) to (x + w, y + h).
                        rect.set(x, y, x + w, y + h);
                        // The overlay is built from the watermark path at the scaled size and made
                        // static, with its timeline running from the negated clip duration to 0.
                        // The probed ImageObject is used here only for its two dimensions and is
                        // released once the overlay is added.
                        SEO watermarkObject = new SEO(mWatermarkPath, w, h);
                        watermarkObject.setCropRects(rect);
                        watermarkObject.setAnimation(VisualM.AnimationType2.STATIC);
                        watermarkObject.setTimeline(-mediaObject.getDuration(), 0);
                        watermarkObject.setOrientation(0);
                        currentEditor.addDataSource(watermarkObject);
                        watermark.release();
                    }

                }

            }

            VideoConfig videoConfig = new VideoConfig();
            //导出码率
            if (config.bitRate != -1) {
                // bitRate is multiplied by 1024*1024 before it reaches the encoder, so 2.5 gives
                // 2,621,440; -1 leaves VideoConfig's own bitrate in place.
                videoConfig.setVideoEncodingBitRate((int) (1024 * 1024 * config.bitRate));
            }


            videoConfig.setVideoFrameRate(config.frameRate);


            // The hardware decoder is only touched when hardware encoding is requested, and even
            // then it is turned off while CoreHelper reports a forced software decoder.
            videoConfig.enableHWEncoder(config.enableHWCode);
            if (config.enableHWCode) {
                videoConfig.enableHWDecoder(!CoreHelper.isForceSWDecoder());
            }
            // A zero width or height in the config falls back to that dimension of the computed
            // frame size, each on its own.
            int videoWidth = config.videoWidth == 0 ? frameSize.width : config.videoWidth;
            int videoHeight = config.videoHeight == 0 ? frameSize.height : config.videoHeight;
            BaseVirtual.Size outSize = new BaseVirtual.Size(videoWidth, videoHeight);
            // outSize is read after fixOutputSize, so any change the call makes to it is what
            // reaches setVideoSize. A true return also turns the hardware encoder off, even if
            // enableHWCode asked for it.
            if (MediaUtils.fixOutputSize(outSize, false, MediaFormat.MIMETYPE_VIDEO_AVC, 2)) {
                videoConfig.enableHWEncoder(false);
            }
            videoConfig.setVideoSize(outSize.width, outSize.height);

            videoConfig.setEncoderProfile(config.getProfile());

            ExportConfig exportConfig = videoConfig.getVideoConfiguration();
            // Without custom audio parameters, the input's own audio configuration is probed with
            // getMediaInfo and reused for the output.
            AudioConfig2 audioConfig = config.audioConfig;
            if (audioConfig == null) {
                VideoConfig config1 = new VideoConfig();
                BaseVirtual.getMediaInfo(inVideoPath, config1, true);
                audioConfig = config1.getAudioConfiguration();
            }
            currentEditor.export(path, exportConfig, audioConfig, new EnhanceVideoEditor.ExportListener2() {

                // Starts at -1, so a first progress of 0 is forwarded. After that, only strictly
                // rising values reach the caller, so a sequence such as 40, 40, 38 yields a single
                // call.
                private int lastProgress = -1;

                @Override
                public void onExportProgress(EnhanceVideoEditor editor2, int i, int i1) {

                    if (lastProgress < i) {
                        lastProgress = i;
                        listener.onProgress(i, i1);
                    }
                }
                @Override
                public void onExportStart(EnhanceVideoEditor editor2) {
                    listener.onCompressStart();
                }


                @Override
                public void onExportDone(EnhanceVideoEditor editor2, int result) {
                    // Clears the shared editor, if it still holds this export's, so a later
                    // cancelCompress does nothing. The output
                    // file is removed on any negative result. Result -8 produces neither a
                    // completion nor an error callback.
                    editor.release();
                    // Another startCompress may have replaced currentEditor in the meantime; the
                    // identity check keeps this callback from clearing that newer editor.
                    if (currentEditor == editor) {
                        currentEditor = null;
                    }
                    // Success reports the requested output path, not a path returned by the
                    // editor.
                    if (result >= 0) {
                        listener.onCompressComplete(path);
                    } else {
                        Log.e("ExportUtils", "onExportPost: " + result);
                        new File(path).delete();
                        if (result != -8) {
                            listener.onCompressError(result);
                        }
                    }
                }
            }, ratio);
        } else {
            listener.onCompressError(-1);
        }
    }

    /**
     * Copies the named asset to the cache path from CacheDirs.assetFile and returns that path. It
     * returns null when the copy throws IOException or the file still does not exist. An existing
     * cached file is kept unless its length differs from the asset's length, in which case it is
     * rewritten, so equal length counts as up to date.
     */
    private static String getAssetFilePath(Context context, String name) {
        Resources res = context.getResources();
        String folderPath = CacheDirs.assetFile("", name);
        try {
            File cacheFile = new File(folderPath);
            if (cacheFile.exists()) {
                long size = CoreUtils.getAssetResourceLen(res.getAssets(), name);
                //如果资源文件大小不等于已有大小，则覆盖替换
                if (size != cacheFile.length()) {
                    CoreUtils.assetRes2File(res.getAssets(), name, cacheFile.getAbsolutePath());
                }
            } else {
                CoreUtils.assetRes2File(res.getAssets(), name, cacheFile.getAbsolutePath());
            }
            return cacheFile.exists() ? folderPath : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 视频导出成webp格式
     *
     * @param context       上下文
     * @param inputPath     输入视频路径
     * @param path          保存webp路径
     * @param config        导出配置
     * @param trimStartTime 裁剪的开始时间
     * @param trimEndTime   裁剪的结束时间
     * @param listener      导出监听器
     */
    public static void compressVideoWebp(Context context, String inputPath, String path, VideoConfig config,
                                         float trimStartTime, float trimEndTime, CompressVideoListener listener) {
        // Exports a trimmed clip with audio disabled and software encoding only, cancelling itself
        // when progress stalls. An input that cannot be opened reports -263 through
        // onCompressError, with no start callback.
        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        M mediaObject = EnhanceVideoEditor.createMediaObject(inputPath);
        if (mediaObject == null) {
            listener.onCompressError(-263);
            return;
        }
        // Trim times are multiplied by 1000 and truncated to int, so 1.5 and 4.25 become 1500 and
        // 4250.
        mediaObject.setClipTime((int) (trimStartTime * 1000), (int) (trimEndTime * 1000));
        editor.addDataSource(mediaObject);
        float ratio = 0;
        if (config.getVideoHeight() != 0 && config.getVideoWidth() != 0) {
            ratio = ((float) config.getVideoWidth()) / config.getVideoHeight();
        }
        ArrayList<M> mediaObjects = new ArrayList<>();
        mediaObjects.add(mediaObject);
        EnhanceVideoEditor.FrameSize frameSize = new EnhanceVideoEditor.FrameSize(0, 0);
        EnhanceVideoEditor.computeAspectRatio(mediaObjects, ratio, frameSize);

        ExportConfig exportConfig = new ExportConfig();
        exportConfig.setVideoSize(config.getVideoWidth(), config.getVideoHeight());
        // -1 keeps ExportConfig's default bitrate; any other value is passed through unscaled,
        // unlike startCompress, which multiplies by 1024*1024.
        if (config.getVideoEncodingBitRate() != -1) {
            exportConfig.setBitrate(config.getVideoEncodingBitRate());
        }
        exportConfig.setAudioEnabled(false);
        exportConfig.setHardwareEncode(false);
        // This second setVideoSize is the one that takes effect; zero dimensions fall back to the
        // computed frame size, as in startCompress.
        exportConfig.setVideoSize(
                config.getVideoWidth() == 0 ? frameSize.width : config.getVideoWidth(),
                config.getVideoHeight() == 0 ? frameSize.height : config.getVideoHeight());
        editor.export(path, exportConfig, null, new EnhanceVideoEditor.ExportListener2() {
            // The stall check runs only when a progress callback arrives. The export is cancelled
            // on a callback whose value equals the last rising value more than 8,000 ms after that
            // value was first seen. For example, progress reaching 30 at t=0 and reported as 30
            // again at t=9,000 cancels the export, and that callback is not forwarded.
            private final int STALL_TIMEOUT_MS = 8_000;
            private long lastProgressTime = 0;
            int lastProgress = 0;

            @Override
            public void onExportStart(EnhanceVideoEditor editor1) {
                lastProgress = 0;
                lastProgressTime = System.currentTimeMillis();
                listener.onCompressStart();
            }

            @Override
            public void onExportProgress(EnhanceVideoEditor editor1, int current, int total) {
                if (current == lastProgress && System.currentTimeMillis() - lastProgressTime > STALL_TIMEOUT_MS) {
                    // 进度卡住，触发取消
                    editor.cancelExport();
                } else {
                    if (current > lastProgress) {
                        lastProgress = current;
                        lastProgressTime = System.currentTimeMillis();
                    }
                    listener.onProgress(current, total);
                }
            }

            @Override
            public void onExportDone(EnhanceVideoEditor editor1, int result) {
                // On failure, the partial output is removed with FileUtils.deleteAll. Unlike
                // startCompress, every negative result, including -8, reaches onCompressError.
                editor.release();
                if (result >= 0) {
                    listener.onCompressComplete(path);
                } else {
                    // 删除不完整或损坏的文件
                    FileUtils.deleteAll(path);
                    listener.onCompressError(result);
                }
            }
        }, ratio);
    }

    /**
     * 提取视频中的音频轨道并导出
     *
     * @param context       上下文
     * @param inputPath     输入视频路径
     * @param path          保存路径
     * @param config        导出配置
     * @param listener      导出监听器
     */
    public static void getBackgroundMusicWithVideo(Context context, String inputPath, String path, VideoConfig config, CompressVideoListener listener) {
        // Trim values of 0 fail the trimEndTime > 0 test, so the whole track is exported.
        getBackgroundMusicWithVideo(context, inputPath, 0, 0, path, config, listener);
    }

    /**
     * Loads the input with loadMedia and proceeds only when that yields an AudioObject; otherwise
     * it sends onCompressError(-1). The export is given no ExportConfig.
     */
    public static void getBackgroundMusicWithVideo(Context context, String inputPath, float trimStartTime, float trimEndTime, String path, VideoConfig config, CompressVideoListener listener) {
        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        M audioObject = EnhanceVideoEditor.loadMedia(context, inputPath, true);
        if (audioObject instanceof AudioObject) {
            editor.addDataSource(audioObject);
            // trimEndTime is converted and added to the converted start, so it acts as a length,
            // and the end is clamped to getMaxDuration. With a start of 2000 ms, a length of 5000
            // ms and a max of 6000 ms, the end is min(7000, 6000) = 6000. The trim is skipped when
            // the start is negative, the length is not positive, or the length alone exceeds the
            // max.
            int trimDuration = MiscUtils.s2ms(trimEndTime);
            if (trimStartTime >= 0 && trimEndTime > 0 && trimDuration <= audioObject.getMaxDuration()) {
                int trimStart = MiscUtils.s2ms(trimStartTime);
                int realTime = Math.min(trimDuration + trimStart, audioObject.getMaxDuration());
                audioObject.setClipTime(trimStart, realTime);
            }
            // A null config passes a null audio configuration to export.
            AudioConfig2 audioConfig = config == null ? null : config.getAudioConfiguration();
            editor.export(
                    path,
                    null,
                    audioConfig, false, new EnhanceVideoEditor.ExportListener2() {
                        @Override
                        public void onExportStart(EnhanceVideoEditor editor2) {
                            listener.onCompressStart();
                        }

                        @Override
                        public void onExportProgress(EnhanceVideoEditor editor2, int i, int i1) {
                            listener.onProgress(i, i1);
                        }

                        @Override
                        public void onExportDone(EnhanceVideoEditor editor2, int result) {
                            if (editor != null) {
                                editor.release();
                            }
                            // Negative results delete the output file; -8 is the one negative
                            // result that sends no callback, as in startCompress.
                            if (result >= 0) {
                                listener.onCompressComplete(path);
                            } else {
                                new File(path).delete();
                                if (result != -8) {
                                    listener.onCompressError(result);
                                }
                            }
                        }
                    }
            );

        } else {
            listener.onCompressError(-1);
        }
    }

    /**
     * 倒序导出视频
     *
     * @param context     上下文
     * @param input       输入视频
     * @param path        保存路径
     * @param videoConfig 导出配置
     * @param listener    导出监听器
     */
    public static void reverseExport(Context context, String input, String path, VideoConfig videoConfig, ExportListener listener) {
        // Defaults audio handling to REVERSE_AUDIO_REVERSE.
        reverseExport(context, input, path, videoConfig, REVERSE_AUDIO_REVERSE, listener);
    }

    /**
     * 倒序导出视频
     *
     * @param context     上下文
     * @param input       输入视频
     * @param path        保存的路径
     * @param videoConfig 导出配置
     * @param reverse     音频处理类型
     * @param listener    导出监听器
     */
    public static void reverseExport(Context context, String input, String path, VideoConfig videoConfig, int reverse, ExportListener listener) {
        // Only a VideoObject is reversed; a null or any other media type ends with onExportEnd(-4)
        // and a message holding the path.
        M mediaObject2 = EnhanceVideoEditor.createMediaObject(input);
        if (mediaObject2 instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) mediaObject2;
            reverseVideoExport(context, videoObject, path, videoConfig, reverse, listener);
        } else {
            if (listener != null) {
                listener.onExportEnd(-4, 0, "Media invalid,path:" + input);
            }
        }
    }

    /**
     * 倒序导出视频
     *
     * @param context     上下文
     * @param object      输入视频
     * @param path        保存的路径
     * @param videoConfig 导出配置
     * @param listener    导出监听器
     */
    public static void reverseExport(Context context, MediaObject object, String path, VideoConfig videoConfig, ExportListener listener) {
        // Defaults audio handling to REVERSE_AUDIO_REVERSE.
        reverseExport(context, object, path, videoConfig, REVERSE_AUDIO_REVERSE, listener);
    }

    /**
     * 倒序导出视频
     *
     * @param context     上下文
     * @param mediaObject 输入视频
     * @param path        保存的路径
     * @param videoConfig 导出配置
     * @param reverse     音频处理类型
     * @param listener    导出监听器
     */
    public static void reverseExport(Context context, MediaObject mediaObject, String path, VideoConfig videoConfig, int reverse, ExportListener listener) {
        // Same as the path overload, but it first copies the MediaObject's trim range onto the new
        // VideoObject. mediaObject must not be null, since getMediaPath is called without a check.
        M mediaObject2 = EnhanceVideoEditor.createMediaObject(mediaObject.getMediaPath());
        if (mediaObject2 instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) mediaObject2;
            applyTrim(videoObject, mediaObject);
            reverseVideoExport(context, videoObject, path, videoConfig, reverse, listener);
        } else {
            if (listener != null) {
                listener.onExportEnd(-4, 0, "Media invalid,path:" + mediaObject.getMediaPath());
            }
        }
    }


    /**
     * 快速导出
     *
     * @param context    上下文
     * @param path       保存路径
     * @param listener   导出监听器
     * @param mediaParam 输入视频
     * @see #fastExport(Context, List, List, String, ExportListener)
     */
    public static void fastExport(Context context, String path, ExportListener listener, MediaObject... mediaParam) {
        // The varargs array is wrapped as a list, and no music is passed.
        fastExport(context, Arrays.asList(mediaParam), null, path, listener);
    }

    public static void fastExport(Context context, List<MediaObject> mediaParams, String path, ExportListener listener) {
        fastExport(context, mediaParams, null, path, listener);
    }


    /**
     * Joins the video items of mediaParams, plus any music, with exportFastJoin. A null or empty
     * list reports -9 without starting; an empty path throws NullPointerException before any
     * editor is created.
     */
    public static void fastExport(Context context, List<MediaObject> mediaParams, List<Music> musicList, String path, final ExportListener listener) {
        if (mediaParams == null || mediaParams.size() == 0) {
            if (listener != null)
                listener.onExportEnd(-9, 0, "Export no media");
            return;
        }

        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("The file name invalid while call fastExport..");
        }

        final ArrayList<M> medias = new ArrayList<M>();
        final EnhanceVideoEditor exportAPI = new EnhanceVideoEditor();
        for (MediaObject mediaParam : mediaParams) {
            // Items of any other media type are skipped without a report; if none are videos, the
            // editor still exports with only the music, or with nothing.
            if (mediaParam.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                // Intrinsic duration is multiplied by 1000 and truncated, so 12.3456 becomes
                // 12345.
                VideoObject videoObject = new VideoObject(mediaParam.getMediaPath(), (int) (1000 * mediaParam.getIntrinsicDuration()), mediaParam.getWidth(), mediaParam.getHeight(), mediaParam.isHasAudio());

                exportAPI.addDataSource(videoObject);
                medias.add(videoObject);
            }

        }
        if (musicList != null) {
            for (Music music : musicList) {
                // A Music item the factory rejects with InvalidArgumentException is skipped
                // without a report; fade in and out are zeroed on the items that are added.
                try {
                    AudioObject audioObject = AudioObjectFactory.createAudioObject(music);
                    if (audioObject != null) {
                        audioObject.setFadeInOut(0, 0);
                        exportAPI.addDataSource(audioObject);
                        medias.add(audioObject);
                    }

                } catch (InvalidArgumentException ignored) {
                }
            }

        }

        exportAPI.exportFastJoin(path, new EnhanceVideoEditor.ExportListener2() {

            // Set on the first progress callback for which onExporting returns false, so
            // cancelExport is called once and later progress is not forwarded.
            private boolean mIsCancel;

            @Override
            public void onExportStart(EnhanceVideoEditor editor) {
                if (listener != null) {
                    listener.onExportStart();
                }
            }

            @Override
            public void onExportProgress(EnhanceVideoEditor editor, int current, int total) {
                if (mIsCancel)
                    return;
                if (listener != null && !listener.onExporting(current, total)) {
                    mIsCancel = true;
                    exportAPI.cancelExport();
                }
            }

            @Override
            public void onExportDone(EnhanceVideoEditor editor, int result) {
                exportAPI.release();
                if (listener != null) {
                    // Recoverable results pass through as the first code; any other result is
                    // reported as -101, with the raw result as the second code.
                    if (MediaUtils.isRecoverableResult(result))
                        listener.onExportEnd(result, 0, null);
                    else
                        listener.onExportEnd(-101, result, null);
                }
                // The media objects built above are released only after the editor and the
                // listener call.
                for (M object : medias) {
                    object.release();
                }
            }
        });
    }

    //增加设置片段裁剪操作
    private static void applyTrim(VideoObject videoObject, MediaObject mediaObject) {
        // Trim start and end are multiplied by 1000 and truncated to int, so 0.75 to 3.2 becomes
        // 750 to 3200.
        videoObject.setClipTime((int) (mediaObject.getTrimStart() * 1000), (int) (mediaObject.getTrimEnd() * 1000));
    }

    /**
     * Estimates a reverse cache budget from the source's size and frame rate and caps it by free
     * memory. It then exports in the requested reverse mode with audio and hardware encoding
     * turned off.
     */
    private static void reverseVideoExport(Context context, VideoObject videoObject, String path, VideoConfig videoConfig, int reverse, final ExportListener listener) {
        float reverseCacheMemory = 0;

        VideoConfig videoConfig2 = new VideoConfig();
        float duration = BaseVirtual.getMediaInfo(videoObject.getPath(), videoConfig2, true);
        if (duration > 0) {
            // Budget = width*height/1024 * frameRate * 4 * 2 / 1024. For 1920x1080 at 30 fps:
            // 2073600/1024 = 2025, times 30 = 60750, times 8 = 486000, divided by 1024 ≈ 474.6.
            reverseCacheMemory = videoConfig2.getVideoWidth() * videoConfig2.getVideoHeight();
            reverseCacheMemory = reverseCacheMemory / 1024;
            reverseCacheMemory *= videoConfig2.getVideoFrameRate();
            reverseCacheMemory *= 4;
            reverseCacheMemory *= 2;
            reverseCacheMemory /= 1024;
            try {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                manager.getMemoryInfo(memoryInfo);
                // availMem is in bytes, so two divisions by 1024 give MiB; 800 is then subtracted
                // after truncating to a whole number. With 3000 MiB free the cap is 2200, and the
                // 474.6 above is truncated to 474. With less than 800 free the cap is negative. A
                // RuntimeException keeps the uncapped estimate.
                float availMem = memoryInfo.availMem;
                availMem /= 1024;
                availMem /= 1024;
                availMem = (long) availMem - 800L;
                reverseCacheMemory = (int) Math.min(availMem, reverseCacheMemory);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        }
        // The budget never drops below 500, which also covers a failed probe (duration 0 or less)
        // and a negative cap; the 474 from the example becomes 500.
        reverseCacheMemory = (int) Math.max(500, reverseCacheMemory);


        final EnhanceVideoEditor editor = new EnhanceVideoEditor();
        editor.addDataSource(videoObject);

        // Hardware encoding and audio are forced off on the ExportConfig from
        // getVideoConfiguration, whatever the caller configured.
        ExportConfig exportConfig = videoConfig != null ? videoConfig.getVideoConfiguration() : new ExportConfig();
        exportConfig.setHardwareEncode(false);
        exportConfig.setAudioEnabled(false);
        // reverse carries one of the REVERSE_AUDIO values; the aspect ratio comes from the
        // VideoConfig, or 0 without one, and the truncated budget is the last argument.
        editor.exportWithMode(path,
                exportConfig,
                null, reverse, new EnhanceVideoEditor.ExportListener2() {

                    private boolean mIsCancel;

                    @Override
                    public void onExportStart(EnhanceVideoEditor editor1) {
                        if (listener != null) {
                            listener.onExportStart();
                        }
                    }

                    @Override
                    public void onExportProgress(EnhanceVideoEditor editor1, int i, int i1) {
                        if (mIsCancel) return;

                        // onExporting returning false is how the caller asks to stop; mIsCancel
                        // then makes every later progress callback return early.
                        if (listener != null && !listener.onExporting(i, i1)) {
                            mIsCancel = true;
                            editor.cancelExport();
                        }
                    }

                    @Override
                    public void onExportDone(EnhanceVideoEditor editor1, int result) {
                        editor.release();
                        if (listener != null) {
                            if (MediaUtils.isRecoverableResult(result)) {
                                listener.onExportEnd(result, 0, null);
                            } else {
                                listener.onExportEnd(-101, result, null);
                            }
                        }
                        // The VideoObject passed in is released here, after the listener call.
                        videoObject.release();
                    }
                }, videoConfig != null ? videoConfig.getAspectRatio() : 0, (int) reverseCacheMemory);
    }

    /**
     * 快速倒序导出
     *
     * @param context  上下文
     * @param input    输入视频路径
     * @param path     保存路径
     * @param audio    0 静音,1 正常,2 倒放
     * @param callback 监听器
     */
    public static void fastReverseExport(Context context, String input, String path, int audio, ExportListener callback) {
        M mediaObject2 = EnhanceVideoEditor.createMediaObject(input);
        if (mediaObject2 != null) {
            // Looping is turned on for video only on Android 10 (Q) and above; other media types
            // pass through unchanged. A null media object reports -4 with no message.
            if (mediaObject2 instanceof VideoObject && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ((VideoObject) mediaObject2).setLooping(true);
            }
            fastReverseMedia(context, mediaObject2, path, audio, callback);
        } else {
            if (callback != null) {
                callback.onExportEnd(-4, 0, null);
            }
        }
    }

    /**
     * 快速倒序导出
     *
     * @param context  上下文
     * @param object   输入视频
     * @param path     保存路径
     * @param audio    0 静音,1 正常,2 倒放
     * @param callback 监听器
     */
    public static void fastReverseExport(Context context, MediaObject object, String path, int audio, ExportListener callback) {
        // Only a VideoObject is accepted here, unlike the path overload, which takes any media
        // type.
        M created = EnhanceVideoEditor.createMediaObject(object.getMediaPath());
        VideoObject videoObject = created instanceof VideoObject ? (VideoObject) created : null;
        if (videoObject != null) {
            // The trim must be set before fastReverseMedia adds the object to the editor.
            applyTrim(videoObject, object);
            fastReverseMedia(context, videoObject, path, audio, callback);
        } else if (callback != null) {
            callback.onExportEnd(-4, 0, "Media invalid,path:" + object.getMediaPath());
        }
    }

    /**
     * Delegates to FrameInterpolator.interpolate with the same arguments; no editor is created
     * here.
     */
    public static void fastFrameInterpolation(Context context, MediaObject media, String output, ExportListener listener) {
        FrameInterpolator.interpolate(context, media, output, listener);
    }

    /**
     * 快速倒序导出
     *
     * @param context     上下文
     * @param videoObject 导出媒体
     * @param path        保存路径
     * @param audio       0 静音,1 正常,2 倒放
     * @param callback    监听器
     * @see #fastReverseExport(Context, String, String, int, ExportListener)
     */
    private static void fastReverseMedia(Context context, M videoObject, String path,
                                         int audio, ExportListener callback) {
        // Adds the single media object and runs exportFastReverse with audio mode 0, 1 or 2;
        // cancellation and result mapping work as in fastExport.
        final EnhanceVideoEditor editor = new EnhanceVideoEditor();
        editor.addDataSource(videoObject);
        editor.exportFastReverse(path, audio, new EnhanceVideoEditor.ExportListener2() {
            private boolean mIsCancel;

            @Override
            public void onExportStart(EnhanceVideoEditor editor1) {
                if (callback != null) {
                    callback.onExportStart();
                }
            }

            @Override
            public void onExportProgress(EnhanceVideoEditor editor1, int i, int i1) {
                if (mIsCancel) return;

                if (callback != null && !callback.onExporting(i, i1)) {
                    mIsCancel = true;
                    editor.cancelExport();
                }
            }

            @Override
            public void onExportDone(EnhanceVideoEditor editor1, int result) {
                editor.release();
                if (callback != null) {
                    // Recoverable results pass through; any other result becomes -101, with the
                    // raw code second.
                    if (MediaUtils.isRecoverableResult(result)) {
                        callback.onExportEnd(result, 0, null);
                    } else {
                        callback.onExportEnd(-101, result, null);
                    }
                }
            }
        });
    }

    /**
     * 倒序导出音频
     *
     * @param inAudioFiles 输入的音频路径
     * @param outPath      输出路径
     * @param callback     监听器
     */
    public static void reverseAudio(String inAudioFiles, String outPath, ExportListener callback) {
        // Probes the audio duration; when the probe returns 0 or less, no source is added and
        // exportWithMode is still called on the empty editor.
        final EnhanceVideoEditor editor = new EnhanceVideoEditor();
        int duration = EnhanceVideoEditor.probeMedia(inAudioFiles, null, null);
        if (duration > 0) {
            // The audio file is wrapped as a 1x1 VideoObject with audio, so exportWithMode can
            // handle it. Mode 2 reverses the sound.
            VideoObject videoObject = new VideoObject(inAudioFiles, duration, 1, 1, true);
            editor.addDataSource(videoObject);
        }

        // Passes no export or audio config, mode 2 (REVERSE_AUDIO_REVERSE), an aspect ratio of 0
        // and a cache budget of 0, unlike reverseVideoExport's floor of 500.
        editor.exportWithMode(outPath, null, null, 2, new EnhanceVideoEditor.ExportListener2() {
            private boolean mIsCancel;

            @Override
            public void onExportStart(EnhanceVideoEditor editor1) {
                if (callback != null) {
                    callback.onExportStart();
                }
            }

            @Override
            public void onExportProgress(EnhanceVideoEditor editor1, int i, int i1) {
                if (mIsCancel) return;

                if (callback != null && !callback.onExporting(i, i1)) {
                    mIsCancel = true;
                    editor.cancelExport();
                }
            }

            @Override
            public void onExportDone(EnhanceVideoEditor editor1, int result) {
                editor.release();
                if (callback != null) {
                    // Same mapping as fastExport: recoverable results pass through, others become
                    // -101 with the raw result as the second code.
                    if (MediaUtils.isRecoverableResult(result)) {
                        callback.onExportEnd(result, 0, null);
                    } else {
                        callback.onExportEnd(-101, result, null);
                    }
                }
            }
        }, 0, 0);

    }
}
