/*
 * Stores video recording settings in a 20-int array, indexed as noted on values, and mirrors the
 * video size into the IntSize held in bounds. Setters write single slots, and setHighQuality
 * applies one of two presets. Preview size falls back to the video size while its slots are 0.
 * getValues exposes the array itself, so writes through it skip the setter rules and the bounds
 * update.
 */
package app.config;

import com.alvaza.recorder.RecorderManager;

import java.io.Serializable;

/**
 * Parameters for video encoding settings, like bitrate and frame rate.
 */
public class VideoConfig2 implements Serializable
{
    // 3 bitrate, 4 frame rate, 5/6 video size, 7/8 preview size,
    // 9 stabilized, 10 rotation, 11 key frame interval
    private int[] values = new int[20];

    public VideoConfig2()
    {
    }

    public VideoConfig2(int[] values)
    {
        // Copies values.length entries, and an array longer than 20 throws. bounds already exists
        // here because field initializers run before the constructor body, whatever their place in
        // the class.
        System.arraycopy(values, 0, this.values, 0, values.length);
        bounds.width = getVideoWidth();
        bounds.height = getVideoHeight();
    }

    public void setKeyFrameInterval(int frameInterval)
    {
        // Positive intervals and 0 are stored, while a negative value leaves the previous interval
        // unchanged.
        if (frameInterval > 0) {
            values[11] = frameInterval;
        } else if (frameInterval == 0) {
            values[11] = 0;
        }
    }

    /**
     * @param width  预览宽度
     * @param height 预览高度
     */
    public void setPreviewSize(int width, int height)
    {
        setPreviewSizeWithFit(width, height, false);
    }

    /**
     * @param width  预览宽度
     * @param height 预览高度
     * @param fit    录制视频大小是否根据width、height进行适配
     */
    public void setPreviewSizeWithFit(int width, int height, boolean fit)
    {
        values[7] = width;
        values[8] = height;
        // Shrinks the video to the preview only when fitting and the video's longer side exceeds
        // the preview's. For example, video 720x960 with preview 480x640 gives 960 > 640, so the
        // video becomes 480x640.
        if (fit && Math.max(getVideoWidth(), getVideoHeight()) >
            Math.max(getPreviewWidth(), getPreviewHeight()))
            setVideoSize(width, height);
    }

    public void setStabilized(boolean stabilized)
    {
        values[9] = stabilized ? 1 : 0;
    }

    public boolean isStabilized()
    {
        return values[9] == 1;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof VideoConfig2) {
            VideoConfig2 tempBean = (VideoConfig2) obj;
            // Compares video size, preview size (with its fallback), frame rate, rotation and
            // bitrate. Stabilization and key frame interval do not affect equality.
            return getVideoWidth() == tempBean.getVideoWidth()
                && getVideoHeight() == tempBean.getVideoHeight() // 视频宽高
                && getPreviewWidth() == tempBean.getPreviewWidth()
                && getPreviewHeight() == tempBean.getPreviewHeight() // 预览宽高
                && getFrameRate() == tempBean.getFrameRate() // 帧率
                && getRotation() == tempBean.getRotation() // 旋转
                && getBitrate() == tempBean.getBitrate(); // 码率
        }
        return false;
    }

    public void setBitrate(int bitrate)
    {
        values[3] = bitrate;
    }

    public void setVideoSize(int width, int height)
    {
        values[5] = width;
        values[6] = height;
        // Keeps bounds in step with slots 5 and 6.
        bounds.width = width;
        bounds.height = height;
    }

    /**
     * 选择录制预设
     *
     * @param high true: 480x640, 15 fps, 512 kbps; false: 720x960, 30 fps, 2 Mbps
     */
    public void setHighQuality(boolean high)
    {
        if (high) {
            // 512 * 1024 = 524288, and below, 2 * 1024 * 1024 = 2097152.
            setBitrate(512 * 1024);
            setFrameRate(15);
            setVideoSize(480, 640);
            setKeyFrameInterval(5);
        } else {
            setBitrate(2 * 1024 * 1024);
            setFrameRate(30);
            setVideoSize(720, 960);
            setKeyFrameInterval(1);
        }
    }

    /**
     * @return 获得所以值
     */
    public int[] getValues()
    {
        return values;
    }

    public int getKeyFrameInterval()
    {
        return values[11];
    }

    public void setFrameRate(int frameRate)
    {
        this.values[4] = frameRate;
    }

    public int getPreviewHeight()
    {
        int previewHeight = values[8];
        // An unset preview height of 0 reads as the video height, and getPreviewWidth does the
        // same for width.
        if (previewHeight == 0) {
            previewHeight = getVideoHeight();
        }
        return previewHeight;
    }

    public int getPreviewWidth()
    {
        int previewWidth = values[7];
        if (previewWidth == 0) {
            previewWidth = getVideoWidth();
        }
        return previewWidth;
    }

    public float getAspectRatio()
    {
        // Uses float division, so 480x640 gives 0.75. A video height of 0 yields Infinity or NaN
        // instead of throwing.
        return (float) getVideoWidth() / getVideoHeight();
    }

    public int getBitrate()
    {
        return values[3];
    }

    public int getFrameRate()
    {
        return values[4];
    }

    public int getVideoHeight()
    {
        return values[6];
    }

    public int getRotation()
    {
        // No setter writes slot 10, so it changes only through the array constructor or getValues.
        return values[10];
    }

    public int getVideoWidth()
    {
        return values[5];
    }

    @Override
    public String toString()
    {
        return String.format("vw:%d,vh:%d,pw:%d,ph:%d,bitrate:%d,frame rate:%d ,id:%d",
            getVideoWidth(), getVideoHeight(), getPreviewWidth(), getPreviewHeight(), getBitrate(), getFrameRate(), hashCode());
    }

    private RecorderManager.IntSize bounds = new RecorderManager.IntSize(0, 0);
}
