/*
 * Holds video export settings as integers in one fixed array, which getValues returns as the live
 * array rather than a copy. Each typed setter and getter maps to a fixed index, and slot 12 packs
 * the codec mode above an audio bit. The constructor runs resetDefaults, whose values depend on
 * EditorUtils.isAvailable.
 */
package com.alvaza.internal.editor.modal;

import com.alvaza.base.lib.utils.DeviceSupportUtils;
import com.alvaza.internal.editor.utils.EditorUtils;

import java.util.Locale;

/**
 * Export Config
 *
 * @hide
 */
public class ExportConfig {
    /**
     * Each setting owns one index, so a getter and its setter must use the same one;
     * setPixelBudget shares slot 14 with setMaxDuration.
     */
    private final int[] values = new int[30];

    public boolean isHardwareEncode() {
        return values[13] == 1;
    }

    public void setLossless(boolean lossless) {
        values[20] = lossless ? 1 : 0;
    }

    public int[] getValues() {
        return values;
    }

    public int getCodecMode() {
        // Shifting right drops the audio bit in bit 0, so a stored 5 gives codec mode 2 with audio
        // on.
        return values[12] >> 1;
    }

    public int getKeyFrameInterval() {
        return values[16];
    }

    public float getAspectRatio() {
        int vw = values[7];
        int vh = values[8];
        // A zero height returns 0 instead of dividing; the default 640 by 360 gives about 1.78.
        return vh == 0 ? 0 : vw / (float) vh;
    }

    public int getBitrate() {
        return values[3];
    }

    public int getFrameRate() {
        return values[4];
    }

    public int getVideoHeight() {
        return values[6];
    }

    public int getAudioBitrate() {
        return values[9];
    }

    public int getVideoWidth() {
        return values[5];
    }

    private void setOrigin(int vw, int vh) {
        values[1] = vw;
        values[2] = vh;
    }

    /**
     * 设置是否输出音频
     *
     * @param enabled 是否输出音频
     */
    public void setAudioEnabled(boolean enabled) {
        int v = getCodecMode();
        // Rebuilds slot 12 from the current codec mode so the mode survives; mode 1 with audio
        // enabled stores 3.
        v = v << 1 | (enabled ? 1 : 0);
        values[12] = v;
    }

    public int getBackgroundColor() {
        return values[19];
    }

    public boolean isAudioEnabled() {
        return (values[12] & 1) == 1;
    }

    public boolean setCodec(int codecMode) {
        // Modes outside 0 to 2 are rejected with false, and slot 12 is left as it was.
        if (codecMode < 0 || codecMode > 2)
            return false;
        // Keeps the current audio bit while replacing the mode bits.
        values[12] = (codecMode << 1) | (isAudioEnabled() ? 1 : 0);
        return true;
    }

    public void setThreadCount(int count) {
        // Negative counts are stored as 0.
        values[23] = Math.max(0, count);
    }

    public void setProfile(int profile) {
        values[18] = profile;
    }

    /**
     * 编码的关键帧间隔
     *
     * @param interval 关键帧间隔; 为0时按设备是否支持全关键帧取0或1, 负数不做修改
     */
    public void setKeyFrameInterval(int interval) {
        // Positive intervals are stored as given. Zero asks the device and stores 0 when every
        // frame can be a key frame, else 1. Negative values change nothing.
        if (interval > 0) {
            values[16] = interval;
            return;
        }
        if (interval == 0) {
            boolean kf = DeviceSupportUtils.checkSupportAllKeyFrame();
            values[16] = kf ? 0 : 1;
        }
    }

    public void setBufferSize(int bufferSize) {
        values[24] = bufferSize;
    }

    public void setBitrate(int bitrate) {
        values[3] = bitrate;
    }

    public void setFrameRate(int frameRate) {
        values[4] = frameRate;
    }

    public void setMaxDuration(int maxDuration) {
        values[14] = maxDuration;
    }

    public void setAudioBitrate(int audioBitrate) {
        values[9] = audioBitrate;
    }

    public void setPixelBudget(int pixelBudget) {
        // When the configured size is positive, three quarters of its pixel count goes to slot 14
        // and the argument is ignored: 640 by 360 gives 230400, stored as 172800. Only a zero or
        // negative product uses pixelBudget.
        int pixel = getVideoWidth() * getVideoHeight();
        if (pixel > 0) {
            pixel = pixel * 3 / 4;
            setMaxDuration(pixel);
        } else {
            setMaxDuration(pixelBudget);
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        values[19] = backgroundColor;
    }

    public void setQuality(int quality) {
        values[10] = quality;
    }

    public void setFastStart(boolean fastStart) {
        values[11] = fastStart ? 1 : 0;
    }

    public void setHighQuality(boolean hq) {
        values[17] = hq ? 1 : 0;
    }

    public void setHardwareEncode(boolean hareware) {
        values[13] = hareware ? 1 : 0;
    }

    public void setCropOffset(int x, int y) {
        values[21] = x;
        values[22] = y;
    }

    public void setSampleAspect(int aspectWidth, int aspectHeight) {
        values[7] = aspectWidth;
        values[8] = aspectHeight;
    }

    public void setVideoSize(int width, int height) {
        values[5] = width;
        values[6] = height;
    }

    public boolean isFastStart() {
        return values[11] == 1;
    }

    public boolean isHighQuality() {
        return values[17] == 1;
    }

    public ExportConfig() {
        resetDefaults();
    }

    public void resetDefaults() {
        // Only the slots set here are restored; quality, crop offset, thread count and the other
        // slots keep whatever they held.
        int bitrate = 1048576;
        int fps = 15;
        int width = 640;
        int height = 360;
        setBitrate(bitrate);
        setFrameRate(fps);
        setVideoSize(width, height);
        // Sample aspect starts equal to the video size, so getAspectRatio returns 640/360.
        setSampleAspect(width, height);// default aspect by 16:9
        setOrigin(width, height);
        setKeyFrameInterval(1);
        // When this check passes, frame rate, hardware encoding, audio and bitrate are overridden
        // after the base values are set.
        if (EditorUtils.isAvailable()) {
            setFrameRate(30);
            setHardwareEncode(true);
            // Keeps the existing codec mode bits, which are 0 on a fresh instance.
            setAudioEnabled(true);// 硬件加速的时候默认开启
            setBitrate(4000000);
        }
        setBackgroundColor(0xFF000000);
        setLossless(true);//default lossless = true
        setBufferSize(0);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "vw:%d,vh:%d,bitrate:%d,frame rate:%d",
                getVideoWidth(), getVideoHeight(), getBitrate(), getFrameRate());
    }
}
