/*
 * Collects video export settings on top of AudioConfig and keeps most of them in one ExportConfig,
 * which getVideoConfiguration hands out. Setters clamp or validate values before forwarding them,
 * and several return this for chaining. Static helpers query MediaCodecList for encoder support:
 * checkEncoderProfile caches the AVC profile levels that setEncoderProfile searches, and
 * setEncoderType falls back from H.265 to H.264 when isSupportH265 reports no support. Aspect
 * ratio is held either as a separate float or implied by an explicit width and height, and
 * getAspectRatio chooses between them.
 */
package com.alvaza.models;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Range;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.modal.ExportConfig;
import com.alvaza.utils.MiscUtils;

import config.ConfigHelper;

/**
 * 视频参数配置
 */
public class VideoConfig extends AudioConfig {

    private final ExportConfig videoConfiguration;
    /**
     * -1 means no stored ratio; setVideoSize with a positive width and height resets it to -1.
     */
    private float aspectRatio = -1;//附属宽高比,优先级在videoConfiguration之前
    private String videoDescription;
    /**
     * Only stored and read within this class.
     */
    private boolean calcSquareSize = false;
    /**
     * Changed only through setAlignSize, which accepts just the three ALIGN_SIZE values.
     */
    private int alignSize = ALIGN_SIZE_2;

    public static final int ALIGN_SIZE_2 = 2;
    public static final int ALIGN_SIZE_8 = 8;
    public static final int ALIGN_SIZE_16 = 16;

    /**
     * 创建视频配置
     */
    public VideoConfig() {
        super();
        // Order matters here. Hardware encode follows CoreHelper.isForceSWDecoder, then
        // setAspectRatio(0) stores ratio 0 with size 640x0, then setEncoderType picks H.264 and
        // its profile. ConfigHelper.apply runs last, on the already prepared ExportConfig.
        videoConfiguration = new ExportConfig();
        videoConfiguration.setHardwareEncode(!CoreHelper.isForceSWDecoder());

        setAspectRatio(0);
        setEncoderType(ENCODER_TYPE_H264_AVC);

        ConfigHelper.apply(videoConfiguration);

    }

    /**
     * 创建视频配置
     *
     * @param forVideo 是否开启预处理
     */
    public VideoConfig(boolean forVideo) {
        this();
        videoConfiguration.setLossless(forVideo);
    }

    /**
     * Returns the last entry whose profile matches, not the first, because the loop keeps
     * overwriting ret without breaking; returns null when none matches.
     */
    private MediaCodecInfo.CodecProfileLevel findProfileLevel(
            final MediaCodecInfo.CodecProfileLevel[] levels,
            final int profile) {
        MediaCodecInfo.CodecProfileLevel ret = null;
        for (MediaCodecInfo.CodecProfileLevel pl : levels) {
            if (pl.profile == profile) {
                ret = pl;
            }
        }
        return ret;
    }

    /**
     * Filled by checkEncoderProfile and searched by setEncoderProfile; null until
     * checkEncoderProfile has found levels.
     */
    private static MediaCodecInfo.CodecProfileLevel[] profileLevels;

    /**
     * 检查硬编码支持profile情况
     */
    @SuppressLint("NewApi")
    public static void checkEncoderProfile() {
        // Queries only while the cache is null, so if no AVC encoder is found the next call
        // queries again.
        if (profileLevels == null) {
            profileLevels = queryProfileLevels(MediaFormat.MIMETYPE_VIDEO_AVC);
        }
    }

    /**
     * 检测编码器
     *
     * @param mimeType 编码
     * @return 编码器能力
     */
    @SuppressLint("NewApi")
    public static MediaCodecInfo.VideoCapabilities getEncoderVideoCapabilities(final String mimeType) {
        // Returns the capabilities of the first encoder whose getCapabilitiesForType does not
        // throw for mimeType. Encoders that throw are skipped, and null comes back when every
        // encoder throws.
        MediaCodecList list = new MediaCodecList(
                MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] infos = list.getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder()) {
                try {
                    return info.getCapabilitiesForType(mimeType).getVideoCapabilities();
                } catch (RuntimeException e) {
                }
            }
        }
        return null;
    }

    /**
     * 是否支持H265硬件编码
     *
     * @return 结果
     */
    @SuppressLint("NewApi")
    public static boolean isSupportH265() {
        // Only the first encoder listing HEVC is judged. It fails when its largest supported width
        // times largest height is below 1920*1080 = 2073600, e.g. 1280x720 gives 921600 and
        // returns false. It passes when the product reaches that value, when no video capabilities
        // are reported, or when the query throws.
        MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);

        MediaCodecInfo[] infos = list.getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(type)) {
                        try {
                            MediaCodecInfo.CodecCapabilities mCodecInfo = info
                                    .getCapabilitiesForType(type);
                            MediaCodecInfo.VideoCapabilities capabilities = mCodecInfo.getVideoCapabilities();
                            if (capabilities != null) {
                                Range<Integer> widths = capabilities.getSupportedWidths();
                                Range<Integer> heights = capabilities.getSupportedHeights();
                                if (widths.getUpper()*heights.getUpper()< 1920*1080) {
                                    Log.e("VideoConfig", "isSupportH265: support size:  "+widths+"x"+heights );
                                    return false;
                                }
                            }
                        } catch (RuntimeException e) {
                        }
                        return true;
                    }
                }
            }

        }

        return false;
    }

    public VideoConfig enableHWDecoder(boolean enable) {
        // Writes the same ExportConfig flag that the constructor sets from
        // CoreHelper.isForceSWDecoder and that isEnableHWDecoder reads back.
        videoConfiguration
                .setHardwareEncode(enable);
        return this;
    }

    /**
     * 是否开启硬件解码
     *
     * @return {@code true} 是
     */
    public boolean isEnableHWDecoder() {
        return videoConfiguration.isHardwareEncode();
    }


    /**
     * 开启硬件编码导出
     *
     * @param enable 是否开启
     */
    public VideoConfig enableHWEncoder(boolean enable) {
        videoConfiguration
                .setAudioEnabled(enable);
        return this;
    }

    public VideoConfig enablePreprocess(boolean enable) {
        // Sets the same lossless flag as the VideoConfig(boolean) constructor.
        videoConfiguration.setLossless(enable);
        return this;
    }

    /**
     * 是否开启硬件编码
     *
     * @return {@code true} 是
     */
    public boolean isEnableHWEncoder() {
        return videoConfiguration.isAudioEnabled();
    }

    /**
     * 设置导出优化，适合网上视频请求，使视频在网络加载时可以边下载边播放
     *
     * @param enable 是否开启
     */
    public VideoConfig setOptimizeForNet(boolean enable) {
        videoConfiguration.setHighQuality(enable);

        return this;
    }

    /**
     * 导出视频是否能边下载边播放
     *
     * @return {@code true} 能边下载边播放
     */
    public boolean isOptimizeForNet() {
        return videoConfiguration.isHighQuality();
    }

    /**
     * Returns the live ExportConfig, so changes made through it bypass the clamps in these
     * setters.
     */
    public ExportConfig getVideoConfiguration() {
        return videoConfiguration;
    }

    @Override
    public String toString() {
        return super.toString() + " video:" + aspectRatio + " vc:" + videoConfiguration + " ,audio:" + getAudioConfiguration()
                + ", alignSize:"+getAlignSize();
    }

    public static final int ENCODER_TYPE_H264_AVC = 0;
    public static final int ENCODER_TYPE_H265_HEVC = 2;

    /**
     * Returns the profileLevels of the first encoder listing type, compared case-insensitively, or
     * null when no encoder lists it.
     */
    @SuppressLint("NewApi")
    private static MediaCodecInfo.CodecProfileLevel[] queryProfileLevels(
            String type) {
        MediaCodecList list = new MediaCodecList(
                MediaCodecList.ALL_CODECS);

        MediaCodecInfo[] infos = list.getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder()) {
                for (String t : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(t)) {
                        return info.getCapabilitiesForType(type).profileLevels;
                    }
                }
            }
        }
        return null;
    }


    public static final int ENCODER_PROFILE_BASELINE = 1;
    public static final int ENCODER_PROFILE_MAIN = 2;
    public static final int ENCODER_PROFILE_HIGH = 3;
    /**
     * Set only by setProfile and not consulted by setEncoderProfile or setEncoderType.
     */
    private int profile = ENCODER_PROFILE_BASELINE;

    /**
     * 设置编码类型
     *
     * @param type   编码类型，{@link #ENCODER_TYPE_H264_AVC}、{@link #ENCODER_TYPE_H265_HEVC}
     * @return true 设置成功，否则不成功
     */
    public boolean setEncoderType(final int type) {

        // Accepts 0 to 2, so 1 passes this check and is forwarded to setCodec, but neither profile
        // branch below runs for it.
        if (type < 0 || type > ENCODER_TYPE_H265_HEVC) {
            return false;
        }
        int codeType = type;
        // An unsupported H.265 request is downgraded to H.264 and the method still returns true,
        // so the result does not show the downgrade.
        if (codeType == ENCODER_TYPE_H265_HEVC) {
            if (!isSupportH265()) {
                codeType = ENCODER_TYPE_H264_AVC;
            }
        }

        videoConfiguration.setCodec(codeType);
        if (codeType == ENCODER_TYPE_H264_AVC) {
            setEncoderProfile(ENCODER_PROFILE_BASELINE);
        } else if (codeType == ENCODER_TYPE_H265_HEVC) {
            setEncoderProfile(ENCODER_PROFILE_MAIN);
        }

        return true;
    }

    /**
     * Profile and level are computed only when getCodecMode() reports 0. In any other mode p and l
     * stay 0, and ConfigHelper.apply is rerun instead. In mode 0 the chosen profile is looked up
     * in the cached profileLevels and its reported level is used.
     */
    public void setEncoderProfile(final int profile) {
        int p = 0;
        int l = 0;
        if (videoConfiguration.getCodecMode() == 0) {
            switch (profile) {
                case ENCODER_PROFILE_HIGH:
                    p = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
                    break;
                case ENCODER_PROFILE_MAIN:
                    p = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
                    break;
                // Any value other than HIGH or MAIN, including BASELINE, maps to AVC Baseline.
                default:
                    p = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                    break;
            }

            MediaCodecInfo.CodecProfileLevel pl = findProfileLevel(
                    profileLevels, p);
            if (pl != null) {
                l = pl.level;
            } else {
                //不支持所选profile时退回Baseline
                p = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                l = MediaCodecInfo.CodecProfileLevel.AVCLevel1;
            }
        }

        if (p == 0 || l == 0) {
            ConfigHelper.apply(videoConfiguration);
        } else {
            // The level is capped at 32768, e.g. a reported 65536 becomes 32768.
            videoConfiguration.setCropOffset(p, Math.min(l, 32768));
        }
    }

    /**
     * 输出视频质量
     *
     * @param quality 质量
     */
    public VideoConfig setExportQuality(int quality) {
        videoConfiguration.setProfile(quality);
        return this;
    }

    /**
     * 设置导出时长限制
     *
     * @param seconds 时长（秒）
     */
    public void setExportLimitTime(float seconds) {
        // seconds is passed through MiscUtils.s2ms before being stored as the maximum duration.
        videoConfiguration.setMaxDuration(MiscUtils.s2ms(seconds));
    }

    /**
     * 设置关键帧间隔
     *
     * @param time 时间间隔
     */
    public VideoConfig setKeyFrameTime(int time) {
        videoConfiguration.setKeyFrameInterval(time);
        return this;
    }

    /**
     * 获取关键帧间隔
     */
    public int getKeyFrameTime() {
        return videoConfiguration.getKeyFrameInterval();
    }

    /**
     * 设置编码profile
     *
     * @param profile , 编码Profile，暂时支持{@link #ENCODER_PROFILE_BASELINE}
     *                {@link #ENCODER_PROFILE_MAIN}
     */
    @Deprecated
    public void setProfile(final int profile) {
        this.profile = profile;
    }

    /**
     * 获取编码Profile
     *
     * @return {@link #ENCODER_PROFILE_BASELINE} {@link #ENCODER_PROFILE_MAIN}
     */
    public int getProfile() {
        return profile;
    }

    /**
     * 获取视频宽
     */
    public int getVideoWidth() {
        return videoConfiguration.getVideoWidth();
    }

    /**
     * 获取视频高
     */
    public int getVideoHeight() {
        return videoConfiguration.getVideoHeight();
    }


    public boolean hasAudio() {
        return videoConfiguration.isFastStart();
    }

    /**
     * 设置编码最大码率
     *
     * @param videoEncodingBitRate 最大码率，上限200*1024*1024
     * @return {@link VideoConfig}
     */
    public VideoConfig setVideoEncodingBitRate(final int videoEncodingBitRate) {
        // The cap is 209715200; larger requests are reduced, and smaller or negative ones pass
        // unchanged.
        videoConfiguration.setBitrate(Math.min(200 * 1024 * 1024, videoEncodingBitRate));
        return this;
    }

    /**
     * 获取设置的最大码率
     *
     * @return 输出的视频编码最大码率
     */
    public int getVideoEncodingBitRate() {
        return videoConfiguration.getBitrate();
    }

    /**
     * 设置编码帧率
     *
     * @param videoFrameRate 最大240帧
     * @return {@link VideoConfig}
     */

    public VideoConfig setVideoFrameRate(final int videoFrameRate) {

        // Only the upper bound of 240 is enforced; zero or negative values are forwarded
        // unchanged.
        videoConfiguration.setFrameRate(Math.min(240, videoFrameRate));
        return this;
    }

    /**
     * 获取设置的编码帧率
     *
     * @return 视频编码帧率
     */
    public int getVideoFrameRate() {
        return videoConfiguration.getFrameRate();
    }

    /**
     * 输出视频背景颜色
     *
     * @param color 背景颜色
     */
    public void setBackgroundColor(int color) {
        videoConfiguration.setBackgroundColor(color);
    }

    /**
     * 获取输出背景颜色
     *
     * @return 背景颜色
     */
    public int getBackgroundColor() {
        return videoConfiguration.getBackgroundColor();
    }

    /**
     * 设置视频的描述信息
     *
     * @param videoDescription 描述信息
     */
    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    /**
     * 获取视频描述信息
     */
    public String getVideoDescription() {
        return videoDescription;
    }

    /**
     * @param algin 对齐大小，仅支持{@link #ALIGN_SIZE_2}、{@link #ALIGN_SIZE_8}、{@link #ALIGN_SIZE_16}
     */
    public void setAlignSize(int algin) {
        // Any other value is ignored and the previous alignment kept, e.g. 4 leaves 2 in place.
        switch (algin) {
            case ALIGN_SIZE_2:
            case ALIGN_SIZE_8:
            case ALIGN_SIZE_16:
                this.alignSize = algin;
                break;
        }
    }

    public int getAlignSize() {
        return alignSize;
    }

    @Deprecated
    public VideoConfig setCalcSquareSize(boolean calcSquare) {
        this.calcSquareSize = calcSquare;
        return this;
    }

    public boolean isCalcSquareSize() {
        return calcSquareSize;
    }

    /**
     * 设置视频比例
     *
     * @param defW        默认宽，最小为2
     * @param aspectRatio 大于等于0时生效
     */
    public VideoConfig setAspectRatio(int defW, float aspectRatio) {
        // A negative ratio leaves everything unchanged. Height 0 sends setVideoSize down its
        // unclamped branch, so the stored ratio is not cleared; e.g. setAspectRatio(1.5f) keeps
        // 1.5 with size 640x0. defW is raised to at least 2 but is not clamped to 7680 here.
        if (aspectRatio >= 0) {
            this.aspectRatio = aspectRatio;
            defW = Math.max(defW, 2);
            setVideoSize(defW, 0);
        }
        return this;
    }

    /**
     * 设置视频比例
     */
    public VideoConfig setAspectRatio(float aspectRatio) {
        return setAspectRatio(640, aspectRatio);
    }

    /**
     * 获取输出视频比例
     *
     * @return 视频宽高比
     */
    public float getAspectRatio() {
        // When both dimensions are positive, the stored ratio is normally -1 because setVideoSize
        // cleared it, so width divided by height is returned, e.g. 1920x1080 gives about 1.778.
        // With no size and no ratio, aspectRatio becomes 0 and 0 is returned.
        if (videoConfiguration.getVideoWidth() > 0 && videoConfiguration.getVideoHeight() > 0) {
            //已确定视频大小，可以转化
        } else if (aspectRatio < 0) {
            //无任何比例
            aspectRatio = 0;
        }
        return aspectRatio >= 0 ? aspectRatio : (float) videoConfiguration.getVideoWidth() / videoConfiguration.getVideoHeight();
    }

    /**
     * 设置视频大小，宽高均大于0时限制在2~7680之间并清除附属比例
     *
     * @param width  宽
     * @param height 高
     */
    public VideoConfig setVideoSize(int width, int height) {
        // Out-of-range sizes are clamped, e.g. 8000x1 becomes 7680x2. A width or height of zero or
        // less is forwarded unclamped and leaves the stored ratio in place.
        if (width > 0 && height > 0) {
            width = Math.max(2, Math.min(7680, width));
            height = Math.max(2, Math.min(7680, height));
            videoConfiguration.setVideoSize(width, height);
            aspectRatio = -1;
        } else {
            videoConfiguration.setVideoSize(width, height);
        }
        return this;
    }
}
