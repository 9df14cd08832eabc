/*
 * Extends RecorderConfig with size helpers built on its video configuration. The overrides of
 * applyChange and of the two configuration getters only delegate to the parent. Preview size
 * updates go straight into the video configuration.
 */
package com.alvaza.recorder;

import com.alvaza.recorder.api.RecorderConfig;

import app.config.AudioConfig2;
import app.config.VideoConfig2;

/**
 * 录制配置
 */

class RecorderConfigHelper extends RecorderConfig {

    void updatePreviewSize(int width, int height) {
        getVideoConfiguration().setPreviewSize(width, height);
    }

    @Override
    public void applyChange(RecorderConfig changeCfg) {
        super.applyChange(changeCfg);
    }


    @Override
    public AudioConfig2 getAudioConfig() {
        return super.getAudioConfig();
    }


    @Override
    public VideoConfig2 getVideoConfiguration() {
        return super.getVideoConfiguration();
    }

    @Override
    public int getVideoHeight() {
        return getVideoConfiguration().getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return getVideoConfiguration().getVideoWidth();
    }

    /**
     * Takes its value from the preview height, while getVideoHeightConfig takes the preview width.
     */
    public int getVideoWidthConfig() {
        return getVideoConfiguration().getPreviewHeight();
    }

    public int getMaxVideoSide() {
        return Math.max(getVideoWidth(), getVideoHeight());
    }

    /**
     * Gives the larger preview side, whichever axis it is on. For example, 720x1280 gives 1280.
     */
    public int getMaxConfigSide() {
        return Math.max(getVideoHeightConfig(), getVideoWidthConfig());
    }

    public int getVideoHeightConfig() {
        return getVideoConfiguration().getPreviewWidth();
    }

    public float getVideoScale() {
        return getVideoConfiguration().getAspectRatio();
    }

}
