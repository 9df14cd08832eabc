/*
 * Holds the settings a recording session reads: an AudioConfig2 and a VideoConfig2 for encoder
 * parameters, plus camera, beauty, focus, preview and view-ordering flags. Both constructors run
 * setDefault, which builds fresh audio and video config objects and resets most flags, so both
 * objects exist from construction on; the remaining fields keep their field initialisers. Most
 * setters return this so calls can be chained. The video size, bitrate, frame-rate and key-frame
 * accessors read and write through videoConfig rather than fields of their own. applyChange pulls
 * another instance's values into this one.
 */
package com.alvaza.recorder.api;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AspectRatioFitMode;

import app.config.AudioConfig2;
import app.config.VideoConfig2;

import java.io.Serializable;

/**
 * 录制配置
 * <p>
 * 选项说明
 * <p>
 * 选项 默认值 说明
 * “AudioChannelCount” 2 音频通道
 * “AudioBitRate” 65536 音频比特率
 * “BufferTime” 3000
 * “Facing” true true为使用前置摄像头，false为使用后置摄像头
 * “Beautify” true 是否开启美颜
 * “FrontMirror” true 是否开启前置摄像头镜像
 * “BeautifyLevel” 3 美颜等级
 * “HWEnabled” CoreUtils.hasJELLY_BEAN_MR2 是否使用硬件编码
 * “AutoFocus” false 启用自动聚焦
 * “AutoFocusRecording” false 在录制时启用自动聚焦
 * “WhiteBalance” 1
 * “PreviewFrameRate” 30 预览帧率
 * “AspectRatioFitMode” AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING
 * “ZOrderMediaOverlay” true
 * “ZOrderOnTop” true
 * “ExposureCompensation” Integer.MAX_VALUE
 * “CameraAutoClip” true
 * “SimulateRecord” false 是否开启相机演播
 */
public class RecorderConfig implements Serializable {

    /**
     * Only setDefault and applyChange assign this, each time with a new object;
     * setAudioEncodingParameters edits the current object in place.
     */
    private AudioConfig2 audioConfig;
    /**
     * Backs the video size, bitrate, frame-rate and key-frame accessors below; setDefault creates
     * a new instance and passes it the constructor's quality flag.
     */
    private VideoConfig2 videoConfig;
    private boolean cameraAutoClip = true, autoFocus, autoFocusRecording;
    /**
     * setDefault and setBufferTime are the only writers here, and setBufferTime ignores values at
     * or below 0, so this stays positive from its 3000 start.
     */
    private int bufferTime = 3000;
    private boolean frontCamera = true;
    private boolean beautify = true, hwEnabled = true, frontMirror = true, unusedFlag = false;
    private boolean zOrderOnTop = true;
    private boolean zOrderMediaOverlay = true;
    private boolean simulateRecord;
    /**
     * Starts at Integer.MAX_VALUE and setDefault leaves it untouched, so only
     * setExposureCompensation or applyChange change it.
     */
    private int exposureCompensation = Integer.MAX_VALUE;

    private int beautifyLevel = 3; //美颜级别

    //相机预览帧率
    private int previewFrameRate = 30;

    //适配输出结果
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING;
    /**
     * The initialiser gives false, but the constructor's setDefault sets it to true, so a freshly
     * built config has stabilization on.
     */
    private boolean toggleVideoStabilization;
    /**
     * Neither reset by setDefault nor carried over by applyChange; only setEnableAudioRecorder
     * changes it.
     */
    private boolean audioRecorder = true;

    /**
     * Field initialisers run first, then setDefault overwrites the fields it covers; isHighQuality
     * ends up in VideoConfig2.setHighQuality.
     */
    public RecorderConfig(boolean isHighQuality) {
        setDefault(isHighQuality);
    }

    public RecorderConfig() {
        // Delegates with isHighQuality false.
        this(false);
    }

    /**
     * Copies settings from other into this. The audio and video configs are rebuilt as new objects
     * from other's getValues(), so later edits to other's config objects do not reach this one;
     * when other's config is null this instance keeps its own. Stabilization is pushed into
     * getVideoConfiguration() only after the video config may have been replaced, so it lands on
     * the new object; moving that step above the copy would set it on the object about to be
     * dropped. beautifyLevel and audioRecorder are not transferred.
     */
    protected void applyChange(RecorderConfig other) {
        if (other.audioConfig != null) {
            this.audioConfig = new AudioConfig2(other.audioConfig.getValues());
        }
        if (other.videoConfig != null) {
            this.videoConfig = new VideoConfig2(other.videoConfig.getValues());
        }
        this.hwEnabled = other.isEnableHW();
        // Goes through the setter, which ignores values at or below 0; other.bufferTime is kept
        // positive by the same rule, so the copy takes effect.
        this.setBufferTime(other.bufferTime);
        this.setEnableBeautify(other.isEnableBeautify());
        this.setEnableFront(other.isEnableFront());
        this.getVideoConfiguration().setStabilized(other.isToggleVideoStabilization());
        this.setEnableFrontMirror(other.frontMirror);
        this.setEnableAutoFocus(other.autoFocus);
        this.setEnableAutoFocusRecording(other.autoFocusRecording);
        this.setZOrderOnTop(other.zOrderOnTop);
        this.setZOrderMediaOverlay(other.zOrderMediaOverlay);
        // Beyond setting stabilization on the video config above, the flag itself is copied so
        // isToggleVideoStabilization agrees with it.
        this.setToggleVideoStabilization(other.toggleVideoStabilization);
        this.setExposureCompensation(other.exposureCompensation);
        this.setEnableCameraAutoClip(other.cameraAutoClip);
        this.setEnableSimulateRecord(other.simulateRecord);
        this.previewFrameRate = other.previewFrameRate;
        this.aspectRatioFitMode = other.getAspectRatioFitMode();
        this.setWhiteBalance(other.getWhiteBalance());
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    /**
     * Protected, like getVideoConfiguration, so only this package and subclasses reach the
     * underlying config objects.
     */
    protected AudioConfig2 getAudioConfig() {
        return audioConfig;
    }

    /**
     * 获取美颜级别
     *
     * @return 美颜级别
     * @see #setBeauitifyLevel(int)
     */
    public int getBeautifyLevel() {
        return beautifyLevel;
    }

    /**
     * 获取录制buffer
     *
     * @return 录制buffer的时间长度
     */
    public int getBufferTime() {
        return this.bufferTime;
    }

    public int getExposureCompensation() {
        return exposureCompensation;
    }

    /**
     * 获取关键帧间隔
     *
     * @return 关键帧间隔
     * @see #setKeyFrameTime(int)
     */
    public int getKeyFrameTime() {
        // Read from videoConfig rather than a field; setKeyFrameTime writes the same value.
        return videoConfig.getKeyFrameInterval();
    }

    public int getPreviewFrameRate() {
        return previewFrameRate;
    }

    public int getVideoBitrate() {
        return videoConfig.getBitrate();
    }

    protected VideoConfig2 getVideoConfiguration() {
        return videoConfig;
    }

    /**
     * 获取导出帧率
     *
     * @return 帧率
     * @see #setVideoFrameRate(int)
     */
    public int getVideoFrameRate() {
        return videoConfig.getFrameRate();
    }

    /**
     * 获取导出高度
     *
     * @return 高度
     * @see #setOutSize(int, int)
     */
    public int getVideoHeight() {
        return videoConfig.getVideoHeight();
    }

    /**
     * 获取导出宽度
     *
     * @return 宽度
     * @see #setOutSize(int, int)
     */
    public int getVideoWidth() {
        return videoConfig.getVideoWidth();
    }

    public int getWhiteBalance() {
        return whiteBalance;
    }

    public boolean getZOrderMediaOverlay() {
        return zOrderMediaOverlay;
    }

    public boolean getZOrderOnTop() {
        return zOrderOnTop;
    }

    public boolean isEnableAudioRecorder() {
        return audioRecorder;
    }

    /**
     * 是否启用自动聚焦
     *
     * @return true 启用
     */
    public boolean isEnableAutoFocus() {
        return autoFocus;
    }

    public boolean isEnableAutoFocusRecording() {
        return autoFocusRecording;
    }

    /**
     * 是否美颜
     *
     * @return true 是
     * @see #setEnableBeautify(boolean)
     */
    public boolean isEnableBeautify() {
        return this.beautify;
    }

    public boolean isEnableCameraAutoClip() {
        return cameraAutoClip;
    }

    /**
     * 是否启用前置摄像头
     *
     * @return true 表示前置
     * @see #setEnableFront(boolean)
     */
    public boolean isEnableFront() {
        return this.frontCamera;
    }

    public boolean isEnableFrontMirror() {
        return frontMirror;
    }

    /**
     * 是否启用硬编码
     *
     * @return true 启用
     * @see #setEnableHW(boolean)
     */
    public boolean isEnableHW() {
        return hwEnabled;
    }

    public boolean isEnableSimulateRecord() {
        return simulateRecord;
    }

    public boolean isToggleVideoStabilization() {
        return toggleVideoStabilization;
    }

    public RecorderConfig setAspectRatioFitMode(AspectRatioFitMode aspectRatioFitMode) {
        this.aspectRatioFitMode = aspectRatioFitMode;
        return this;
    }

    /**
     * set Audio Encoding Parameters
     *
     * @param channelCount 声音编码的通道数
     * @param sampleRate   采样率
     * @return 配置实例
     */
    public RecorderConfig setAudioEncodingParameters(int channelCount, int sampleRate) {
        // Uses bitrate 64 * 1024 = 65536, the same value setDefault assigns.
        return setAudioEncodingParameters(channelCount, sampleRate, 64 * 1024);
    }

    /**
     * Updates the existing audioConfig in place; when it is null the call changes nothing and
     * still returns this.
     */
    public RecorderConfig setAudioEncodingParameters(int channelCount, int sampleRate, int bitrate) {
        if (audioConfig != null) {
            audioConfig.setChannels(channelCount);
            audioConfig.setSampleRate(sampleRate);
            audioConfig.setBitrate(bitrate);
        }
        return this;
    }

    /**
     * 设置美颜级别
     *
     * @param beautifyLevel 美颜级别
     * @return 配置实例
     * @see #getBeautifyLevel()
     */
    public RecorderConfig setBeauitifyLevel(int beautifyLevel) {
        this.beautifyLevel = beautifyLevel;
        return this;
    }

    /**
     * set BufferTime
     *
     * @param bufferTime 缓冲时间，小于等于0时忽略
     */
    public void setBufferTime(int bufferTime) {
        if (bufferTime > 0) {
            this.bufferTime = bufferTime;
        }
    }

    /**
     * Rebuilds both encoder configs and resets the flags it names, returning this. The audio
     * config is first reset to its own defaults and then given 44100 Hz, 16-bit depth, bitrate
     * 65536 and 2 channels, so these explicit values win over whatever resetDefaults chose.
     * previewFrameRate, aspectRatioFitMode, exposureCompensation, whiteBalance, frontMirror,
     * simulateRecord and audioRecorder are not touched, so calling it again on a used instance
     * keeps their current values.
     */
    public RecorderConfig setDefault(boolean isHighQuality) {
        audioConfig = new AudioConfig2();
        audioConfig.resetDefaults();
        audioConfig.setSampleRate(44100);
        audioConfig.setBitDepth(16);
        audioConfig.setBitrate(64 * 1024);
        audioConfig.setChannels(2);
        bufferTime = 3000;
        frontCamera = true;
        beautifyLevel = 3;
        videoConfig = new VideoConfig2();
        videoConfig.setHighQuality(isHighQuality);
        // Hardware encoding follows CoreUtils.hasJELLY_BEAN_MR2() here, overriding the field
        // initialiser's true.
        hwEnabled = CoreUtils.hasJELLY_BEAN_MR2();
        beautify = true;
        frontCamera = true;
        unusedFlag = false;
        autoFocus = false;
        autoFocusRecording =false;
        zOrderOnTop = true;
        zOrderMediaOverlay = true;
        toggleVideoStabilization = true;
        cameraAutoClip = true;
        return this;
    }


    public void setEnableAudioRecorder(boolean isEnable) {
        this.audioRecorder = isEnable;
    }

    /**
     * 设置自动聚焦
     *
     * @param enable 是否启用
     * @return 当前配置实例
     */
    @Deprecated
    public RecorderConfig setEnableAutoFocus(boolean enable) {
        this.autoFocus = enable;
        return this;
    }

    /**
     * 设置录制时自动聚焦
     *
     * @param enable 是否启用
     * @return 当前配置实例
     */
    @Deprecated
    public RecorderConfig setEnableAutoFocusRecording(boolean enable) {
        this.autoFocusRecording = enable;
        return this;
    }

    /**
     * 设置是否使用美颜处理
     *
     * @param beautify =true使用，反之不使用
     * @return 配置实例
     * @see #isEnableBeautify()
     */
    public RecorderConfig setEnableBeautify(boolean beautify) {
        this.beautify = beautify;
        return this;
    }

    public RecorderConfig setEnableCameraAutoClip(boolean autoClip) {
        this.cameraAutoClip = autoClip;
        return this;
    }

    /**
     * 设置启用前置摄像头
     *
     * @param isFront true使用前置反之使用后置
     * @return 配置实例
     * @see #isEnableFront()
     */
    public RecorderConfig setEnableFront(boolean isFront) {
        this.frontCamera = isFront;
        return this;
    }

    /**
     * Deprecated, yet the value is still stored, returned by isEnableFrontMirror and copied by
     * applyChange.
     */
    @Deprecated
    public RecorderConfig setEnableFrontMirror(boolean enable) {
        frontMirror = enable;
        return this;
    }

    /**
     * 设置是否使用硬编码
     *
     * @param enable =true使用，反之不使用
     * @return 配置实例
     * @see #isEnableHW()
     */
    public RecorderConfig setEnableHW(boolean enable) {
        hwEnabled = enable;
        return this;
    }

    /**
     * 启用相机默认演播
     *
     * @param isEnable 是否启用
     * @return 配置实例
     */
    public RecorderConfig setEnableSimulateRecord(boolean isEnable) {
        this.simulateRecord = isEnable;
        return this;
    }

    /**
     * 设置曝光补偿
     *
     * @param exposureCompensation 曝光级别
     */
    public RecorderConfig setExposureCompensation(int exposureCompensation) {
        // Stored as given with no range check; any int, including the Integer.MAX_VALUE default,
        // passes through.
        this.exposureCompensation = exposureCompensation;
        return this;
    }

    /**
     * 设置关键帧间隔
     *
     * @param keyFrameTime 间隔
     * @return 配置实例
     * @see #getKeyFrameTime()
     */
    public RecorderConfig setKeyFrameTime(int keyFrameTime) {
        // Writes into the current videoConfig object; a later applyChange with a non-null video
        // config replaces that object and with it this value. The same holds for the other video
        // setters below.
        videoConfig.setKeyFrameInterval(keyFrameTime);
        return this;
    }

    public RecorderConfig setOutSize(int width, int height) {
        // Width and height go to VideoConfig2.setVideoSize in that order; setVideoSize below is an
        // alias for this method.
        videoConfig.setVideoSize(width, height);
        return this;
    }

    /**
     * Not reset by setDefault; applyChange copies it directly.
     */
    public RecorderConfig setPreviewFrameRate(int previewFrameRate) {
        this.previewFrameRate = previewFrameRate;
        return this;
    }

    public RecorderConfig setToggleVideoStabilization(boolean toggleVideoStabilization) {
        this.toggleVideoStabilization = toggleVideoStabilization;
        return this;
    }

    /**
     * 设置导出比特率
     *
     * @param bitrate 比特率
     * @return 配置实例
     * @see #getVideoBitrate()
     */
    public RecorderConfig setVideoBitrate(int bitrate) {
        videoConfig.setBitrate(bitrate);
        return this;
    }

    /**
     * 设置导出帧率
     *
     * @param videoFrameRate 帧率
     * @return 配置实例
     * @see #getVideoFrameRate()
     */
    public RecorderConfig setVideoFrameRate(int videoFrameRate) {
        videoConfig.setFrameRate(videoFrameRate);
        return this;
    }

    /**
     * @return 配置实例
     * @see #setOutSize(int, int)
     */
    public RecorderConfig setVideoSize(int width, int height) {
        return setOutSize(width, height);
    }

    /**
     * Declared here yet read by getWhiteBalance above, which Java allows for fields. Starts at 1
     * and is not reset by setDefault.
     */
    private int whiteBalance = 1;
    /**
     * Unlike most setters here it returns nothing, so it cannot be chained.
     */
    public void setWhiteBalance(int whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    /**
     * @param zOrderMediaOverlay 主要配置
     * @return 配置实例
     * @see #getZOrderMediaOverlay()
     */
    public RecorderConfig setZOrderMediaOverlay(boolean zOrderMediaOverlay) {
        this.zOrderMediaOverlay = zOrderMediaOverlay;
        return this;
    }

    /**
     * @param zOrderOnTop 开启置顶
     * @return 配置实例
     * @see #getZOrderOnTop()
     */
    public RecorderConfig setZOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
        return this;
    }

    /**
     * 已过期，调用无效果
     *
     * @param enabled 不使用
     * @return 配置实例
     */
    @Deprecated
    public RecorderConfig setEnableRecordingHint(boolean enabled) {
        return this;
    }

} // end RecorderConfig
