/*
 * Composes the recorder preview from an ordered list of layers and passes the matching internal
 * frames to native on each drawn frame. drawFrame keeps a clock from its first call and skips
 * calls that fall in an already drawn frame slot. It then advances the time of the effect managers
 * and the AE layer, submits the frames to the native preview, and feeds the same frames to
 * Recorder. The layer list and its frames array are changed only under the instance lock. In
 * simulated recording the timestamp is elapsed time since a captured base, divided by timeScale.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.SystemClock;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.RenderNode;
import com.alvaza.internal.editor.EditorSurfaceSource;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.ShaderParams;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.modal.AeFragmentFrame;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.recorder.modal.Frame;
import com.alvaza.recorder.modal.FrameGroup;

import app.config.VideoConfig2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecorderPreviewUtil {
    /**
     * Holds each layer's internal frame in the same order as layers. It is rebuilt whenever a
     * layer is added or removed.
     */
    private M[] frames;
    /**
     * Index of the last frame slot drawn, used by drawFrame to skip repeated slots.
     */
    private int lastFrameIndex;
    /**
     * A value of 0 means the clock has not started. getSurfaceTexture resets it to 0.
     */
    private long startTimeNanos;

    private final Handler handler;

    private long m_lNativeContext;

    private boolean simulateRecording;
    /**
     * -1 means no base has been captured. setSimulating(false) restores -1.
     */
    private long simulateBaseTime = -1;

    /**
     * Counts frames drawn within the current one-second window. lastTickCount keeps the count from
     * the previous window.
     */
    private int tickCounter;

    private int lastTickCount;
    private long lastTickTime = 0;
    /**
     * Divides simulated elapsed time. At 2.0, for example, 1000 ms of real time gives a 500 ms
     * timestamp.
     */
    private double timeScale = 1;
    private final BlendEffectManager  blendEffectManager;
    private final FilterEffectManager filterEffectManager;

    private final ParticleEffectManager  particleEffectManager;
    private final PreviewMediaObjectCtrl mediaObjectCtrl;
    private final RenderNode rootNode;

    private final AeFragmentFrame aeFragmentFrame;
    private final Frame.FilteredFrame filteredFrame;
    private final Recorder recorder;

    private Frame watermarkLayer;

    /**
     * 当前视频的时间轴
     */
    private long currentTimestamp;

    /**
     * Only stored and returned. drawFrame paces itself with the config frame rate instead.
     */
    private int maxFrameRate = Integer.MAX_VALUE;

    public RecorderPreviewUtil(Context context, SurfaceRenderer renderer,
            Recorder recorderCore, Handler handler) {
        this.handler = handler;
        // layers must exist before the first addLayer, and frameGroup must be assigned before it
        // is added.
        layers = new ArrayList<>();
        blendEffectManager = new BlendEffectManager(this);
        filterEffectManager = new FilterEffectManager(this);
        mediaObjectCtrl = new PreviewMediaObjectCtrl(this);

        particleEffectManager = new ParticleEffectManager(this);

        aeFragmentFrame = Frame.createAeFrame(0, 0, this);

        // These three adds leave the order filteredFrame, frameGroup, aeFragmentFrame. The AE
        // layer is appended first because it is not yet in the list, and each later default add
        // goes in front of it.
        addLayer(aeFragmentFrame);
        aeFragmentFrame.setEnabled(false);

        filteredFrame = Frame.FilteredFrame.createBeautyFrame(
                getRecordConfig().getVideoConfiguration().getPreviewWidth(),
                getRecordConfig().getVideoConfiguration().getPreviewHeight(),
                this);
        frameGroup = FrameGroup.groupOf(this, filteredFrame);

        addLayer(filteredFrame);

        addLayer(frameGroup);

        rootNode = RenderNode.createRootNode();

        native_setup(new WeakReference<RecorderPreviewUtil>(this), renderer);
        // recorder is assigned after native_setup. Until then isSimulating and drawFrame see it as
        // null.
        recorder = recorderCore;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 以默认层级添加图层，参见{@link #addLayerAt(Frame, int)}。
     * 
     * @param frame
     */
    public synchronized void addLayer(Frame frame) {
        addLayerAt(frame, 1);
    }

    /**
     * 添加一个frame图层。
     * 
     * @param frame
     *            图层
     * @param layerType
     *            插入位置类型
     */
    public synchronized void addLayerAt(Frame frame, int layerType) {
        // A frame already present is ignored, and the frames array is not rebuilt.
        if (layers.contains(frame))
            return;
        // 按这个顺序放
        int index = layers.indexOf(aeFragmentFrame);
        // Type 2 inserts directly before filteredFrame. Type 1 inserts before the AE layer when it
        // is present. Any other case appends, unless a watermark exists and this frame is not it;
        // then the frame goes in front of the watermark so the watermark stays last. Type 2 needs
        // filteredFrame in the list, because an index of -1 makes add throw.
        if (layerType == 2) {
            index = layers.indexOf(filteredFrame);
            layers.add(index, frame);
        } else if (layerType == 1 && index >= 0) {
            layers.add(index, frame);
        } else if (frame == watermarkLayer || watermarkLayer == null)
            layers.add(frame);
        else {
            index = layers.indexOf(watermarkLayer);
            layers.add(index, frame);
        }

        frames = new M[layers.size()];
        for (int i = 0; i < layers.size(); i++) {
            frames[i] = layers.get(i).getInternalFrame();
        }
    }

    /**
     * Passes true and the given flag to every effect manager, the AE layer and the audio
     * controller. disableLayers passes false and true to the same set.
     */
    void setLayersEnabled(boolean enabled) {
        filterEffectManager.onStateChanged(true, enabled);
        blendEffectManager.onStateChanged(true, enabled);

        particleEffectManager.onStateChanged(true, enabled);
        mediaObjectCtrl.onStateChanged(true, enabled);
        aeFragmentFrame.onStateChanged(true, enabled);
        RecorderManager.getInstance().getAudioController().onStateChanged(true, enabled);
    }

    void disableLayers() {
        filterEffectManager.onStateChanged(false, true);
        blendEffectManager.onStateChanged(false, true);

        particleEffectManager.onStateChanged(false, true);
        mediaObjectCtrl.onStateChanged(false, true);
        aeFragmentFrame.onStateChanged(false, true);
        RecorderManager.getInstance().getAudioController().onStateChanged(false, true);
    }

    BlendEffectManager getFrameLayer() {
        return blendEffectManager;
    }

    /**
     * Feature code 1 with 0 returns the native object for the layer. getSurfaceTexture relies on
     * it being an EditorSurfaceSource for filteredFrame. applyLayerSimple sends 1 instead and
     * treats a null result as success.
     */
    public Object applyLayer(Frame layer) {
        return native_applyFeature(1, 0, 0, layer.getInternalFrame());
    }

    public boolean applyLayerSimple(Frame layer) {
        return native_applyFeature(1, 1, 0, layer.getInternalFrame()) == null;
    }

    /**
     * Removing a frame that is not in the list only rebuilds the same array.
     */
    public synchronized void removeLayer(Frame frame) {
        layers.remove(frame);
        frames = new M[layers.size()];
        for (int i = 0; i < layers.size(); i++) {
            frames[i] = layers.get(i).getInternalFrame();
        }
    }


    AeFragmentFrame getCameraLayer() {
        return aeFragmentFrame;
    }

    FilterEffectManager getRenderLayer() {
        return filterEffectManager;
    }

    PreviewMediaObjectCtrl getSubtitleLayer() {
        return mediaObjectCtrl;
    }


    ParticleEffectManager getOverlayLayer() {
        return particleEffectManager;
    }

    /**
     * Native events are accepted but ignored. The method always returns null.
     */
    @SuppressWarnings("unused")
    private static Object postEventFromNative(Object weakThiz, int what,
            int arg1, int arg2, Object obj) {
        RecorderPreviewUtil util = (RecorderPreviewUtil) ((WeakReference<?>) weakThiz)
                .get();
        if (util == null) {
            return null;
        }
        return null;
    }

    static native void native_init();

    private native void native_release();

    private native void native_setup(Object weakThiz, Object surfaceRenderer);

    private native Object native_applyFeature(int flag, int paramInt1,
            int paramInt2, Object morePara);

    private native int native_setPreviewFrames(Object[] frames, long timestamp);

    public long getTimestamp() {
        return currentTimestamp;
    }

    public void setMaxFrameRate(int maxFrameRate) {
        this.maxFrameRate = maxFrameRate;
    }

    public int getMaxFrameRate() {
        return maxFrameRate;
    }

    /**
     * When simulated recording is enabled in the config, this reports the flag set by
     * setSimulating. Otherwise it reports whether the recorder is recording, or false when there
     * is no recorder.
     */
    public boolean isSimulating() {
        if (getRecordConfig().isEnableSimulateRecord())
            return simulateRecording;
        else if (recorder != null)
            return recorder.isRecordingState();
        else
            return false;
    }

    /**
     * m_lNativeContext is zeroed so a second release skips native_release. Each layer's internal
     * resources are released before the list is cleared.
     */
    public void release() {
        if (rootNode != null) {
            rootNode.destroy();
        }
        if (m_lNativeContext != 0) {
            native_release();
            m_lNativeContext = 0;
        }
        for (Frame l : layers) {
            l.releaseInternal();
        }
        layers.clear();
    }

    void resetLayers() {
        particleEffectManager.resetEffects();
        blendEffectManager.restartAll();

        filterEffectManager.resetEffects();
        aeFragmentFrame.reset();
        mediaObjectCtrl.restartAll();

        RecorderManager.getInstance().getAudioController().reset();
    }

    public void releaseLayers() {
        frameGroup.finishGroup();
    }

    /**
     * Example at 30 fps: a call at 1000 ms falls in slot 30 and is drawn. Another call in slot 30
     * is skipped, and a call at 1017 ms rounds 30.51 to slot 31 and is drawn. The recordTime > 0
     * check lets the very first call, at slot 0, through.
     */
    public void drawFrame() {
        if (0 == startTimeNanos) {
            startTimeNanos = SystemClock.elapsedRealtimeNanos();
        }

        long currentTimeNano = SystemClock.elapsedRealtimeNanos()
                - startTimeNanos;
        long recordTime = currentTimeNano / 1000000;// compute millis

        double idx = Math
                .round(recordTime
                        / 1000.0
                        * RecorderManager.getInstance().getConfig()
                                .getVideoFrameRate());

        if (idx <= lastFrameIndex && recordTime > 0)
            return;
        lastFrameIndex = (int) idx;

        // Simulated time is computed before the try block, so the per-second counters advance once
        // per drawn frame.
        long basenano = isSimulating() ? computeSimulatedTime(recordTime)
                : -1;

        try {
            // Feature codes 5 and 6 bracket each frame. The finally block sends 6 even when an
            // update throws.
            native_applyFeature(5, 0, 0, null);

            currentTimestamp = isSimulating() ? basenano : recordTime;
            // The AE layer is enabled only while renderFrame has actually drawn fragments for this
            // timestamp.
            aeFragmentFrame.setEnabled(renderFrame(currentTimestamp));

            filterEffectManager.updateTime(currentTimestamp);
            blendEffectManager.seekAll(currentTimestamp);
            mediaObjectCtrl.seekAll(currentTimestamp);

            particleEffectManager.updateEffects(currentTimestamp);

            RecorderManager.getInstance().getAudioController()
                    .updateTime(currentTimestamp);

            // Milliseconds are converted to microseconds; for example, 1500 ms becomes 1500000.
            native_setPreviewFrames(frames, currentTimestamp * 1000); // 微秒

            // Recorder is fed only when simulated recording is disabled. It receives nanoseconds
            // since the clock started, not the millisecond timestamp.
            if (!getRecordConfig().isEnableSimulateRecord()) {
                if (recorder != null)
                    recorder.feedFrames(frames, currentTimeNano);
            }
        } finally {
            native_applyFeature(6, 0, 0, null);
        }
    }

    /**
     * With simulated recording enabled, the first call while simulating captures the base. The
     * result is (recordTime - base) / timeScale; for example, base 2000, time 5000 and scale 1.5
     * give 2000. Once a full window has been counted, the time and the frame count, capped at the
     * config frame rate, are posted as status. Without simulated recording, the result is the
     * recorder's encoded frame count plus the manager's duration.
     */
    private long computeSimulatedTime(long recordTime) {
        long basenano;
        if (getRecordConfig().isEnableSimulateRecord()) {
            // 计算时间
            if (isSimulating() && simulateBaseTime == -1) {
                simulateBaseTime = recordTime;
                tickCounter = 0;
                lastTickTime = 0;
            }

            // Integer division means 999 ms since the last tick gives 0, so the window continues.
            // At 1000 ms a new window starts.
            if ((int) ((recordTime - lastTickTime) / 1000) >= 1) {
                lastTickTime = recordTime;
                lastTickCount = tickCounter;
                tickCounter = 0;
            } else
                tickCounter++;
            basenano = (long) ((recordTime - simulateBaseTime) / timeScale);

            if (lastTickCount > 0) {
                lastTickCount = Math.min(lastTickCount, RecorderManager
                        .getInstance().getConfig().getVideoFrameRate());
                RecorderManager.getInstance().postStatus((int) basenano,
                        lastTickCount);
            }
        } else {
            if (recorder != null) {
                basenano = recorder.getEncodedFrameCount()
                        + RecorderManager.getInstance().getDurationMs();
            } else
                basenano = 0;
        }

        return basenano;
    }

    /**
     * 设置native层大小，并下发增强滤镜
     */

    public void setPreviewSize(int width, int height) {
        VideoConfig2 config = RecorderManager.getInstance()
                .getConfig().getVideoConfiguration();
        native_applyFeature(2, config.getVideoWidth(),
                config.getVideoHeight(), rootNode);
        aeFragmentFrame.setSize(width, height);
        List<ShaderParams> filters = EnhanceVideoEditor.getFilters();
        if (filters.size() > 0) {
            byte[][] glsls = new byte[filters.size()][];
            int i = 0;
            for (ShaderParams shader : filters) {
                glsls[i++] = shader.toBytes();
            }

            native_applyFeature(4, 0, 0, glsls);
            recorder.setEnhanceFrames(glsls);
        }
    }

    /**
     * 得到滤镜帧的输入源，给摄像头用。<br/>
     * 
     * @return 输入源。用于摄像头。
     */
    public SurfaceTexture getSurfaceTexture() {
        startTimeNanos = 0;
        Object source = applyLayer(filteredFrame);
        if (source instanceof EditorSurfaceSource) {
            EditorSurfaceSource editorSource = (EditorSurfaceSource) source;
            editorSource.setEnabled(true);
            return editorSource.getSurfaceTexture();
        }
        return null;
    }

    public RecorderConfigHelper getRecordConfig() {
        return RecorderManager.getInstance().getConfig();
    }

    /**
     * 配置摄像头输入的大小、旋转与裁剪。
     */
    public void setCameraConfig(boolean enabled, int flipH, CameraMedia cameraSource) {
        int videoWidth = getRecordConfig().getVideoHeightConfig();
        int videoHeight = getRecordConfig().getVideoWidthConfig();
        filteredFrame.setSize(videoWidth, videoHeight);
        filteredFrame.setRotation(flipH);
        filteredFrame.setSmooth(enabled);

        // With auto clip enabled, the crop ratio is width over height, inverted when the rotation
        // is not a multiple of 180. For example, 720x1280 gives 0.5625, and at 90 degrees about
        // 1.78. The bounds are then fitted to the output video size.
        if (getRecordConfig().isEnableCameraAutoClip()) {
            Rect bounds = new Rect();
            float sourceRatio = (float) videoWidth / videoHeight;
            float trackRatio = sourceRatio;
            if (flipH % 180 != 0)
                trackRatio = 1 / sourceRatio;
            M.computeCropRect(trackRatio,
                    getRecordConfig().getVideoWidth(),
                    getRecordConfig().getVideoHeight(), bounds);
            filteredFrame.setBounds(bounds);
            filteredFrame.setClipRect(null);
        }
        if (cameraSource != null)
            cameraSource.updateParams(videoWidth, videoHeight, flipH);
    }

    /**
     * Turning simulation off resets the base, so the next simulated session captures a new one.
     */
    void setSimulating(boolean simulate) {
        if (simulate) {
            simulateRecording = true;
        } else {
            simulateRecording = false;
            simulateBaseTime = -1;
        }
    }

    public Frame.FilteredFrame getLayerConfig() {
        return filteredFrame;
    }

    /**
     * Replaces the filter set with this single filter, both in the preview and in the recorder, so
     * recorder must be non-null.
     */
    public void applyFilter(VisualCustomFilter currentFilter) {
        byte[][] glsls = new byte[][] { currentFilter.getFilterInternl()
                .toBytes() };
        native_applyFeature(4, 0, 0, glsls);
        recorder.setEnhanceFrames(glsls);
    }

    /**
     * The stored scale is read by computeSimulatedTime. The same value is also pushed to the
     * effect managers and the audio controller through onProgress.
     */
    void setTimeScale(double timeScale) {
        this.timeScale = timeScale;
        applyTimeScale(timeScale);
    }

    /**
     * Progress is scaled by 10000 and truncated; for example, 0.5 becomes 5000.
     */
    public void updateLayerAlpha(Frame layer) {
        native_applyFeature(3, (int) (layer.getProgress() * 10000.0F), 0, layer.getInternalFrame());
    }

    private void applyTimeScale(double timeScale) {
        particleEffectManager.onProgress(timeScale);
        blendEffectManager.onProgress(timeScale);
        mediaObjectCtrl.onProgress(timeScale);
        RecorderManager.getInstance().getAudioController().onProgress(timeScale);

    }

    /**
     * The old watermark layer is always removed first. The new one is added with type 0, and since
     * it is the watermark layer it is appended last. A null watermark leaves no watermark layer.
     */
    public void updateWatermark(Context context) {
        Watermark watermark = RecorderManager.getInstance().getWatermark();
        if (watermarkLayer != null)
            removeLayer(watermarkLayer);

        if (watermark == null) {
            watermarkLayer = null;
            return;
        }
        watermarkLayer = Frame.createWatermarkFrame(context, watermark, this);
        if (watermarkLayer != null)
            addLayerAt(watermarkLayer, 0);
    }

    private final FrameGroup frameGroup;
    private final List<Frame> layers;

    /**
     * Locks on the AE layer while drawing. It returns false when there are no fragments or when
     * drawing throws. The frame is drawn into the root node at the configured video size, and the
     * canvas is always ended.
     */
    private boolean renderFrame(long currentTimestamp) {
        synchronized (aeFragmentFrame) {
            if (!aeFragmentFrame.hasFragments())
                return false;
            Canvas rootCanvas = rootNode.start(getRecordConfig().getVideoWidth(),
                    getRecordConfig().getVideoHeight());
            try {
                aeFragmentFrame.drawFrame(rootCanvas, currentTimestamp);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                rootNode.end(rootCanvas);
            }
        }
        return false;
    }

}
