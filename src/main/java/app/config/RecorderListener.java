package app.config;

/**
 * Callbacks for the recording and camera state and for the elapsed duration.
 */
public interface RecorderListener
{
    /**
     * Reports the recording and camera state.
     *
     * @param recording true 正在录音 ,false 录音结束
     * @param cameraOn  true 摄像头已打开 ,false 摄像头已关闭
     */
    void onStateChanged(boolean recording, boolean cameraOn);

    /**
     * Reports the current recording duration.
     *
     * @param duration current duration
     */
    void onProgress(double duration);

}
