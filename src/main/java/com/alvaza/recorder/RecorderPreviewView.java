/*
 * Drives a camera preview on a GL surface, applies filter and effect layers, records video with
 * microphone audio, and takes still pictures. The constructor builds the renderer, a preview
 * HandlerThread, the Recorder (unless recording is simulated), RecorderPreviewUtil and
 * Camera2Preview. Renderer creation posts MSG_INIT_PREVIEW. That message chooses the camera, and
 * from then on each preview frame reported through onPreviewFrame2 queues MSG_DRAW_FRAME, whose
 * handling draws through previewUtil. Picture requests are stored under shotLock in shotRequest
 * and read by the renderer on each frame. They end either as a rendered snapshot (onSnapshotReady,
 * processSnapshot, finishShot) or as a camera still (takePictureFromPreview, onPictureData,
 * savePicture). Draw scheduling state is guarded by the view's own monitor.
 */
package com.alvaza.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.ExtraFrameInternal;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.Callback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderTextureCallBackEx;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderExtraDrawFrameListener;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.recorder.modal.FilterParam;
import com.alvaza.recorder.modal.Frame;

import app.config.ShotPictureParam;
import app.config.VideoConfig2;

import java.util.Arrays;
import java.util.List;

import app.shot.CameraUtils;
import app.shot.ErrorLogger;
import app.shot.ImageFileUtil;
import app.shot.PictureSizeUtil;
import app.shot.ShotHandler;

import app.media3.BroadcastHub;
import app.media3.NativeLoader;

/**
 * Acts as the Handler.Callback of the preview thread's handler, so every MSG_* constant below is
 * handled in handleMessage on that thread. As AudioRecordListener it receives PCM buffers and
 * audio failures from AudioRecordThread.
 */
class RecorderPreviewView extends GL2ViewBase implements Handler.Callback, AudioRecordThread.AudioRecordListener {
    private static final String TAG = "RecorderCore(Preview)";

    /**
     * Maps Surface rotation constants to degrees: 0 to 90, 90 to 0, 180 to 270, 270 to 180. It is
     * filled once in the static initializer.
     */
    private static final SparseIntArray ORIENTATION_DEGREES;

    /**
     * 录制器
     */
    private Recorder recorder;

    /**
     * 音频录制工具
     */
    private AudioRecordThread audioRecorder;

    /**
     * 渲染器
     */
    private SurfaceRenderer surfaceRenderer;

    /**
     * 预览工具
     */
    private final RecorderPreviewUtil previewUtil;

    /**
     * Camera预览
     */
    private final Camera2Preview cameraSession;

    /***
     * 相机的旋转角度
     */
    private int cameraOrientation;

    /**
     * Width and height pair given to the constructor. fixRendererAspect divides element 0 by
     * element 1 when the config has no output scale.
     */
    private final int[] videoSize;

    /**
     * 相机缩放回调
     */
    ICameraZoomHandler zoomHandler;

    /**
     * 预览流对应的SurfaceTexture
     */
    SurfaceTexture previewTexture;

    /**
     * 预览准备好，对应的回调
     */
    boolean previewReady;

    /**
     * Preview流程是否开启
     */
    boolean previewStarted;

    /**
     * Camera是否开启
     */
    boolean cameraActive;

    /**
     * When true, onPreviewFrame2 queues no MSG_DRAW_FRAME at all. resetCameraLayer sets it, and
     * each create*Ctrl method that resets scheduling clears it.
     */
    boolean skipFrameDelay;

    /**
     * Monitor for shotRequest and the snapshot flags. They are touched from the caller's thread,
     * from renderer callbacks and from pool tasks that finish a shot.
     */
    private final Object shotLock = new Object();

    /**
     * 截图相关代码
     */
    private boolean shotInProgress;
    /**
     * The pending capture, or null when none is queued. takePicture and takeShot set it.
     * processSnapshot, onPictureData and finishShot clear it.
     */
    private ShotPictureParam shotRequest;
    private CameraMedia cameraMedia;
    /**
     * Set while getFrameShotRequest has asked the renderer for a snapshot of the current frame.
     * onDrawFrame then also grabs the source frame into shotRequest.bitmap.
     */
    private boolean snapshotPending;
    /**
     * Start times used only to log how long each capture stage took.
     */
    private long snapshotStartTime;
    private long shotStartTime;

    /**
     * Bound to previewThread's looper, so all messages and runnables posted here run in order on
     * that one thread.
     */
    private final Handler messageHandler;

    private HandlerThread previewThread;

    /**
     * Delay in milliseconds before the next MSG_DRAW_FRAME. It is set to 100 after a camera switch
     * or a new effect control. Handling MSG_DRAW_FRAME resets it to 0, so only the first frame
     * after the change is delayed.
     */
    private int frameDelayMs;

    /**
     * Rejects a second switchCamera call while one is marked in flight. It is volatile so a write
     * on one thread is seen by the others.
     */
    volatile boolean switchingCamera;


    /**
     * Listens on BroadcastHub for "action_register_custom_filter". The constructor registers it
     * and release unregisters it.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // TextUtils.equals treats a null action as not matching, so such intents are ignored.
            if (TextUtils.equals(intent.getAction(), "action_register_custom_filter")) {
                VisualCustomFilter f = (VisualCustomFilter) intent.getSerializableExtra("_custom_filter");
                if (f != null) {
                    // The filter is handed to runOnGLThread, so previewUtil.applyFilter runs on
                    // the renderer thread and not on the broadcast thread. A null extra is
                    // dropped.
                    runOnGLThread(() -> applyCustomFilter(f));
                }
            }
        }

        private void applyCustomFilter(VisualCustomFilter f) {
            previewUtil.applyFilter(f);
        }
    };

    /**
     * initGlSurface must run before previewUtil is built, because it creates the surfaceRenderer
     * that previewUtil receives. In edit mode it is skipped, which leaves surfaceRenderer null.
     */
    public RecorderPreviewView(Context context, int[] videoSize, boolean useTransparent) {
        super(context);
        this.videoSize = videoSize;
        if (!isInEditMode()) {
            if (useTransparent) {
                // The transparent variant asks for a 16-bit depth and 8-bit stencil config and
                // puts the surface on top of the window, with the renderer's alpha and depth modes
                // set to 0.
                initGlSurface(true, 16, 8);
                setZOrderMediaOverlay(true);
                setZOrderOnTop(true);
                surfaceRenderer.setAlphaMode(0);
                surfaceRenderer.setDepthMode(0);
            } else {
                initGlSurface(false, 0, 8);
            }
        }
        // The thread is started before its looper is read. The hash code in the name keeps names
        // distinct when several views exist.
        previewThread = new HandlerThread("RecorderPThread-" + hashCode());
        previewThread.start();
        messageHandler = new Handler(previewThread.getLooper(), RecorderPreviewView.this);

        // In simulate mode no Recorder exists. Every recorder access below either checks for null
        // or runs only on non-simulated paths.
        if (!getRecorderConfig().isEnableSimulateRecord()) {
            recorder = new Recorder(RecorderManager.getInstance().getSourceType());
            recorder.setRecordListener((errorCode, errorInfo) -> onAudioError(errorCode, errorInfo));
        }
        previewUtil = new RecorderPreviewUtil(getContext(), surfaceRenderer, recorder, messageHandler);
        // The recorder's record mode is set to Color.GREEN only when the surface is transparent
        // and a recorder exists.
        if (useTransparent && recorder != null) {
            recorder.setRecordMode(Color.GREEN);
        }
        cameraSession = new Camera2Preview(this);

        IntentFilter filter = new IntentFilter("action_register_custom_filter");
        BroadcastHub.getInstance().registerReceiver(actionReceiver, filter);
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public RecorderPreviewUtil getPreviewUtil() {
        return previewUtil;
    }

    /**
     * Returns null until the session's cameraHelper exists. The accessors below dereference it
     * directly, so they may be called only after the camera has been chosen.
     */
    public int[] getSupportedSizes() {
        if (cameraSession.cameraHelper != null) {
            return cameraSession.cameraHelper.getAwbModes();
        }
        return null;
    }

    public int[] getPreviewSizeList() {
        return cameraSession.cameraHelper.getAeModes();
    }

    public int getCameraId() {
        return cameraSession.whiteBalanceMode;
    }

    public boolean isTorchSupported() {
        return cameraSession.cameraHelper.isAeLockAvailable();
    }

    public boolean isCameraActive() {
        return cameraActive;
    }

    public boolean isBackCamera() {
        return cameraSession.isFrontFacing();
    }

    public boolean isVideoRecording() {
        // False whenever no recorder exists, as in simulate mode.
        return recorder != null && recorder.isRecordingState();
    }

    public boolean isAudioRecording() {
        return recorder != null && recorder.isPausedState();
    }

    /**
     * startRecord starts only when this is false. For source type 3 only preview readiness
     * matters. Other sources also need an active camera. Example: previewReady true, cameraActive
     * false and source 0 gives true, so a start request does nothing.
     */
    public boolean isRecordingStarted() {
        if (RecorderManager.getInstance().getSourceType() == 3) {
            return !previewReady || (recorder != null && recorder.isStartingState());
        } else {
            return !(previewReady && cameraActive) || (recorder != null && recorder.isStartingState());
        }
    }

    public synchronized boolean isShotInProgress() {
        return shotInProgress;
    }

    void pausePreviewUtil() {
        // Posted, not run inline, so the layers are disabled on the preview thread in order with
        // draw messages.
        messageHandler.sendEmptyMessage(MSG_PAUSE_PREVIEW);
    }

    public int getRecordedTime() {
        if (recorder != null) {
            // Returns -1 when no recorder exists. Otherwise it returns whatever
            // recorder.pauseRecord reports.
            return recorder.pauseRecord();
        } else {
            return -1;
        }
    }

    /**
     * 设置Activity刷新Context
     */
    public void setCameraContext() {
        previewUtil.updateWatermark(getContext());
    }

    /**
     * Queued so the layer reset runs on the preview thread between draws.
     */
    public void resetPreviewLayers() {
        messageHandler.sendEmptyMessage(MSG_RESET_PREVIEW);
    }

    public boolean stopRecording() {
        // The time scale goes back to 1.0 and layers are disabled (MSG_PENDING_RECORD with arg1 0)
        // before any of the three stop paths is taken.
        previewUtil.setTimeScale(1.0);
        messageHandler.sendEmptyMessage(MSG_PENDING_RECORD);
        // Simulated recording only ends the flag and reports the end with code 1. No encoder is
        // involved.
        if (getRecorderConfig().isEnableSimulateRecord()) {
            previewUtil.setSimulating(false);
            RecorderManager.getInstance().notifyRecordEnd(1, null);
            return true;
        }
        // High-speed capture is recorded by the camera session itself, so only the session is
        // stopped.
        if (cameraSession.highSpeedMode) {
            cameraSession.stopRecording();
            return true;
        }
        // The audio thread is stopped before the encoder, so no PCM reaches recorder after
        // stopRecord. The field is nulled so the next start creates a new thread.
        if (audioRecorder != null) {
            audioRecorder.stopRecording();
            audioRecorder = null;
        }
        return recorder.stopRecord(true);
    }

    public boolean switchCamera() {
        // Only source type 0 supports switching. Other sources, or a view without a handler,
        // report false.
        if (messageHandler == null || RecorderManager.getInstance().getSourceType() != 0) {
            return false;
        }
        if (switchingCamera) {
            EditorLog.warn(TAG, "Camera switching...");
            return false;
        }
        // The flag is raised before the message is sent, so a second call made before the preview
        // thread handles it is refused.
        switchingCamera = true;
        messageHandler.obtainMessage(MSG_SWITCH_CAMERA).sendToTarget();
        // The first frame after the switch is drawn 100 ms late (see onPreviewFrame2).
        frameDelayMs = 100;
        return true;
    }

    public void notifyRecordStart() {
        // arg1 1 enables the layers. stopRecording sends the same message with arg1 0 to disable
        // them.
        messageHandler.obtainMessage(MSG_PENDING_RECORD, 1, 0).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT_PREVIEW:
                // arg1 is the result posted by onRendererCreated: 1 for success, -6 when no
                // SurfaceTexture was obtained.
                if (msg.arg1 == 1) {
                    // Only the first success after a size change starts the camera. A repeated
                    // success returns early and skips setCameraContext.
                    if (!previewReady) {
                        previewReady = true;
                        previewStarted = true;
                        cameraSession.chooseCamera();
                        scheduleFrameCapture();
                    } else {
                        return true;
                    }
                } else {
                    // Failure codes go to the manager's prepared callback with the optional
                    // message text and the current texture.
                    RecorderManager.getInstance().notifyPrepared(msg.arg1, msg.obj != null ? msg.obj.toString() : null,
                            previewTexture);
                }
                setCameraContext();
                break;
            case MSG_REOPEN_CAMERA:
                cameraSession.reopenCamera();
                break;
            case MSG_SWITCH_CAMERA:
                // The current camera is closed before the session switches, so two devices are
                // never opened by this path.
                releaseCamera();
                cameraSession.switchCamera();
                break;
            case MSG_DRAW_FRAME: {
                // Holds the view's monitor so a draw does not interleave with resetCameraLayer or
                // createAEFragmentCtrl. Clearing frameDelayMs lets later frames draw without
                // delay.
                synchronized (RecorderPreviewView.this) {
                    frameDelayMs = 0;
                    previewUtil.drawFrame();
                }
            }
            break;
            case MSG_PENDING_RECORD:
                if (previewUtil != null) {
                    previewUtil.setLayersEnabled(msg.arg1 == 1);
                }
                break;
            case MSG_PAUSE_PREVIEW:
                if (previewUtil != null) {
                    previewUtil.disableLayers();
                }
                break;
            case MSG_RESET_PREVIEW:
                if (previewUtil != null) {
                    previewUtil.resetLayers();
                }
                break;
            case MSG_STOP_RECORD:
                // Queued by postStopMessage, so the camera closes on the preview thread after
                // earlier queued work.
                releaseCamera();
                break;
        }
        // Returning false lets Handler also run its own handleMessage, which this handler does not
        // override.
        return false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Capture is stopped and the message queue is flushed before the renderer is detached and
        // the base class tears the surface down, all under the view's monitor.
        synchronized (this) {
            stopRecordingAndCleanup();
            if (surfaceRenderer != null) {
                surfaceRenderer.detach();
            }
            super.surfaceDestroyed(holder);
        }
    }

    public Camera2Preview getCameraSession() {
        return cameraSession;
    }

    public CameraMedia getCameraMedia() {
        // Created on first use from the current layer config and then reused. resetCameraLayer
        // releases its layer.
        if (cameraMedia == null) {
            cameraMedia = new CameraMedia(previewUtil.getLayerConfig());
        }
        return cameraMedia;
    }

    public int getSensorOrientation() {
        // Returns 0 while the camera is inactive or its characteristics are unavailable.
        if (cameraActive) {
            CameraCharacteristics characteristics = cameraSession.cameraHelper.getCharacteristics();
            if (characteristics != null) {
                return characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            }
        }
        return 0;
    }

    RecorderConfigHelper getRecorderConfig() {
        return RecorderManager.getInstance().getConfig();
    }

    public Range getFpsRange() {
        return cameraSession.cameraHelper.getExposureCompensationRange();
    }

    /**
     * Rotation passed to the recorder at record start. Odd quarter turns are flipped by 180: an
     * orientation of 90 gives 270, 270 gives 90, 180 stays 180, and 450 becomes 90 and then 270.
     */
    public int getDisplayRotation() {
        int rotation = cameraOrientation % 360;
        if (rotation % 180 != 0) {
            rotation = (rotation + 180) % 360;
        }
        return rotation;
    }

    static {
        ORIENTATION_DEGREES = new SparseIntArray();
        ORIENTATION_DEGREES.append(Surface.ROTATION_0, 90);
        ORIENTATION_DEGREES.append(Surface.ROTATION_90, 0);
        ORIENTATION_DEGREES.append(Surface.ROTATION_180, 270);
        ORIENTATION_DEGREES.append(Surface.ROTATION_270, 180);
    }

    private synchronized void releaseCamera() {
        // cameraActive is cleared before the session closes, so isRecordingStarted and onDrawFrame
        // see the camera as gone as early as possible.
        if (cameraActive) {
            cameraActive = false;
        }
        cameraSession.closeCamera();
    }

    private synchronized void stopRecordingAndCleanup() {
        // Only an active capture (simulated or high-speed) is stopped. Then every queued message
        // and runnable is dropped before the stop message is queued.
        if (isCapturing()) {
            stopRecording();
        }
        messageHandler.removeCallbacksAndMessages(null);
        postStopMessage();
    }

    private void postStopMessage() {
        // Old draw and stop messages are removed first, so exactly one MSG_STOP_RECORD is queued
        // afterwards.
        messageHandler.removeMessages(MSG_DRAW_FRAME);
        messageHandler.removeMessages(MSG_STOP_RECORD);
        messageHandler.obtainMessage(MSG_STOP_RECORD).sendToTarget();
    }

    private void updateRenderSize() {
        // Worked example: a 1080x2340 screen gives 2340. That is raised to at least 1280, then
        // capped by a max video side of 1920 to give 1920. The preview limit is then the larger of
        // that and the configured max side.
        int minSize = Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
        minSize = Math.min(getRecorderConfig().getMaxVideoSide(), Math.max(minSize, 1280));
        int maxSize = Math.max(getRecorderConfig().getMaxConfigSide(), minSize);
        surfaceRenderer.setMaxPreviewSize(maxSize);
    }

    private void fixRendererAspect() {
        float aspect = getRecorderConfig().getVideoScale();
        // A NaN scale means no output ratio is configured.
        if (Float.isNaN(aspect)) {
            // 未设置输出比例时按视图宽高比修正输出尺寸
            float ratio = videoSize[0] * 1.0f / videoSize[1];
            if (!Float.isNaN(ratio)) {
                if (ratio >= 1.0f) {
                    getRecorderConfig().setVideoSize((int) (720.0f * ratio), 720);
                } else {
                    getRecorderConfig().setVideoSize(720, (int) (720.0f / ratio));
                }
                aspect = getRecorderConfig().getVideoScale();
            }
            LogUtil.i(TAG, "fixRendererAsp: fixed " + aspect + " " + ratio + " mWh:" + Arrays.toString(videoSize));
        }
        surfaceRenderer.setAspectRatio(aspect);
    }

    private void applyCameraRotation() {
        // Posted from resetCameraLayer, so the layer gets the camera's facing and rotation again
        // on the preview thread.
        int degrees = CameraUtils.getCameraOrientation(getContext(), cameraSession.cameraId);
        previewUtil.setCameraConfig(isBackCamera(), degrees, cameraMedia);
    }

    private void takePictureFromPreview() {
        // Runs under shotLock through runTakePicture. It takes a full-resolution still through the
        // camera session instead of reading the rendered frame.
        long startTime = System.currentTimeMillis();
        CameraCharacteristics characteristics = cameraSession.cameraHelper.getCharacteristics();
        // Without characteristics the shot is abandoned. Clearing shotInProgress lets a new
        // request start.
        if (characteristics == null) {
            shotInProgress = false;
            shotRequest = null;
            return;
        }
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map.getOutputSizes(ImageReader.class);
        // Size priority: the size chosen in takePicture if it is positive, then a supported size
        // matching the requested height and width (passed in that order), then the supported size
        // nearest to the view.
        Size dstSize = shotRequest.autoCameraPictureSize;
        if (dstSize == null || dstSize.getWidth() <= 0 || dstSize.getHeight() <= 0) {
            dstSize = PictureSizeUtil.findMatchingSize(sizes, shotRequest.height, shotRequest.width);
            if (dstSize == null) {
                EditorLog.error(TAG, "takePicture:  is null");
                dstSize = ImageFileUtil.findNearestSize(sizes, getWidth(), getHeight());
            }
        }
        LogUtil.i(TAG, "takePicture: " + dstSize);

        // The handler is built now with the request and facing, because shotRequest is nulled in
        // onPictureData before saving happens.
        ShotHandler shotHandler = new ShotHandler(getContext(), shotRequest, isBackCamera());
        final long startTime1 = System.currentTimeMillis();
        // The camera delivers the JPEG bytes asynchronously to onPictureData. The two start times
        // only feed log lines.
        cameraSession.startRenderedPreview(dstSize, bs -> onPictureData(startTime, startTime1, shotHandler, bs));
    }

    protected void initGlSurface(boolean flip, int depthSize, int stencilSize) {
        // The native library must already be loaded. Otherwise construction fails with
        // IllegalStateException.
        if (!NativeLoader.isInitialized()) {
            throw new IllegalStateException("RecorderCore not initialized!");
        }
        // Requests an OpenGL ES 3 context before the EGL config and renderer are created.
        setEGLContextClientVersion(3);
        setupEGLConfig(flip, depthSize, stencilSize);
        surfaceRenderer = new SurfaceRenderer(this);

        AspectRatioFitMode fitMode = getRecorderConfig().getAspectRatioFitMode();
        // Fit modes map to renderer codes 0, 1 and 2. Any other mode leaves the renderer's
        // default.
        if (fitMode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            surfaceRenderer.setAspectFitMode(0);
        } else if (fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            surfaceRenderer.setAspectFitMode(1);
        } else if (fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            surfaceRenderer.setAspectFitMode(2);
        }

        // Aspect and size limits are applied before the listeners are set and before setRenderer
        // hands the renderer to the view.
        fixRendererAspect();
        updateRenderSize();

        surfaceRenderer.setRendererListener(new SurfaceRenderer.RendererStateListener() {
            @Override
            public void onRendererCreated(SurfaceRenderer renderer) {
                // Reads the preview texture. Success (1) also binds the recorder to this renderer
                // and to the EGL context current on the calling thread. The result goes to
                // handleMessage as MSG_INIT_PREVIEW.
                previewTexture = previewUtil.getSurfaceTexture();
                int result = 1;
                if (previewTexture == null) {
                    result = -6;
                } else {
                    if (result == 1 && !getRecorderConfig().isEnableSimulateRecord() && recorder != null) {
                        recorder.configure(renderer);
                        recorder.initializeTransmit(EGL14.eglGetCurrentContext());
                    }
                }
                messageHandler.obtainMessage(MSG_INIT_PREVIEW, result, 0).sendToTarget();
            }

            private void runTakePicture() {
                // Serialises the camera-still path with the other shot code that uses shotLock.
                synchronized (shotLock) {
                    takePictureFromPreview();
                }
            }

            @Override
            public int getFrameShotRequest(SurfaceRenderer renderer) {
                synchronized (shotLock) {
                    // A request is served when it does not wait for focus (enabled false) or its
                    // focus has finished (ready true).
                    if (shotRequest != null && (!shotRequest.enabled || shotRequest.ready)) {
                        if (!shotRequest.useCameraTakePicture) {
                            snapshotPending = true;
                            snapshotStartTime = System.currentTimeMillis();
                            return 1;
                        }
                        // The still path is started once per request, because cameraTaken is set
                        // first. It is posted through the view rather than run inline, and the
                        // frame then draws normally.
                        if (!shotRequest.cameraTaken) {
                            shotRequest.cameraTaken = true;
                            post(this::runTakePicture);
                        }
                    }
                }

                // Reached only when 1 was not returned, so onDrawFrame grabs a source bitmap only
                // on the snapshot frame. The external begin hook fires only on normal frames.
                snapshotPending = false;
                if (RecorderManager.getInstance().getDrawFrameListener() instanceof RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderManager.getInstance().getDrawFrameListener()).onDrawFrameBegin();
                }
                return 0;
            }

            @Override
            public void onFrameDrawn(SurfaceRenderer renderer, long drawTime) {
                // An extra draw-frame listener takes precedence. The texture callback is told only
                // when no such listener is set.
                if (RecorderManager.getInstance().getDrawFrameListener() instanceof RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderManager.getInstance().getDrawFrameListener()).onDrawFrameEnd();
                } else if (RecorderManager.getInstance().getTextureCallBack() instanceof IRecorderTextureCallBackEx) {
                    ((IRecorderTextureCallBackEx) RecorderManager.getInstance().getTextureCallBack()).onDrawFrameEnd();
                }
            }

            @Override
            public void onSizeChanged(SurfaceRenderer renderer, int width, int height) {
                // Clearing both flags makes the readiness-gated methods return false or null. The
                // next successful MSG_INIT_PREVIEW then chooses the camera again.
                previewReady = false;
                previewStarted = false;
                previewUtil.setPreviewSize(width, height);
                LogUtil.i(TAG, String.format("onInitializing size:(%d,%d)", width, height));
            }

            @Override
            public void onRendererReleased(SurfaceRenderer renderer) {
                // Detaches the frame listener from the texture so frames arriving after release
                // trigger nothing, then tears down the recorder's transmit link.
                if (previewTexture != null) {
                    previewTexture.setOnFrameAvailableListener(null);
                }
                if (RecorderManager.getInstance().getDrawFrameListener() instanceof RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderManager.getInstance().getDrawFrameListener()).onDestroyed();
                }
                if (!getRecorderConfig().isEnableSimulateRecord() && recorder != null) {
                    recorder.uninitializeTransmit();
                }
            }
        });

        surfaceRenderer.setEventListener(new SurfaceRenderer.EventListener() {
            @Override
            public void onInfoEvent(SurfaceRenderer renderer, int type, int eventId, Object param) {
                RecorderManager.getInstance().notifyInfoEvent(type, eventId, param);
            }
        });

        surfaceRenderer.setFrameListener(new SurfaceRenderer.FrameListener() {
            // Reused on every frame to avoid allocating per draw.
            private ExtraDrawFrame frame;
            private final float matrix[] = new float[16];

            @Override
            public long onDrawFrame(SurfaceRenderer renderer, int texture, int prevTexture, Object pass) {

                // On the snapshot frame the raw frame is also copied into shotRequest.bitmap once,
                // with the preview timestamp. This happens only when an originalPath is set and no
                // bitmap was taken yet.
                if (snapshotPending) {
                    synchronized (shotLock) {
                        if (shotRequest != null && !TextUtils.isEmpty(shotRequest.originalPath) && shotRequest.bitmap == null) {
                            shotRequest.timestamp = previewUtil.getTimestamp();
                            shotRequest.bitmap = captureBitmap(renderer, texture, prevTexture);
                        }
                    }
                }
                // With an external draw listener, the return value is the texture that listener
                // produced. It falls back to the input texture whenever the camera is inactive
                // before or after the callback.
                if (RecorderManager.getInstance().getDrawFrameListener() != null) {
                    if (frame == null) {
                        frame = new ExtraDrawFrame();
                        frame.internalObj = new ExtraFrameInternal(renderer, null);
                    }
                    fillFrame(frame, matrix, texture, prevTexture);
                    if (cameraActive) {
                        long time = RecorderManager.getInstance().getDrawFrameListener().
                                onDrawFrame(frame, previewUtil.getTimestamp(), null);
                        if (cameraActive) {
                            // glFinish blocks until all queued GL work completes, so a different
                            // texture returned by external code is fully drawn before the renderer
                            // uses it.
                            if (time > 0 && time != texture) {
                                GLES20.glFinish();
                            }
                        } else {
                            return texture;
                        }
                        return time;
                    } else {
                        return texture;
                    }
                } else if (RecorderManager.getInstance().getTextureCallBack() != null) {
                    // Without an extra listener, a plain texture callback gets the SurfaceTexture
                    // transform. Its id is returned with the same glFinish rule. With neither
                    // listener the method returns 0.
                    previewTexture.getTransformMatrix(matrix);
                    int handler = RecorderManager.getInstance().getTextureCallBack().onDrawFrame(texture,
                            matrix, prevTexture);
                    if (handler > 0 && handler != texture) {
                        GLES20.glFinish();
                    }
                    return handler;
                }

                return 0;
            }

            private void fillFrame(ExtraDrawFrame frame, float matrix[], int texture, int flags) {
                // The width takes the configured video height and the height the configured width.
                // The rotation is the sensor orientation plus 180, so 90 becomes 270 and 270
                // becomes 90.
                previewTexture.getTransformMatrix(matrix);
                frame.textureId = texture;
                frame.width = getRecorderConfig().getVideoHeightConfig();
                frame.height = getRecorderConfig().getVideoWidthConfig();
                frame.degress = (cameraSession.sensorOrientation + 180) % 360;
                frame.flags = flags;
            }

            private Bitmap captureBitmap(SurfaceRenderer renderer, int texture, int prevTexture) {
                float[] matrix = new float[16];
                ExtraDrawFrame frame = new ExtraDrawFrame();
                frame.internalObj = new ExtraFrameInternal(renderer, null);
                fillFrame(frame, matrix, texture, prevTexture);
                int height;
                int width;
                // Example: config 720 wide and 1280 high gives frame 1280x720 and sensor 90 gives
                // 270. That is a quarter turn, so height is 720 and width is 1280. The max is
                // 1280. The else branch keeps width 1280 and height 1280*720/1280 = 720.
                if ((frame.degress % 180) == 90) {
                    height = frame.height;
                    width = frame.width;
                } else {
                    height = frame.width;
                    width = frame.height;
                }

                int max = Math.max(height, width);
                if (height > width) {
                    height = max;
                    width = (int) (max * width * 1.0f / height);
                } else {
                    width = max;
                    height = (int) (max * height * 1.0f / width);
                }
                // Arguments are passed as (height, width) into parameters named (width, height).
                // The example above yields a 720-wide, 1280-high bitmap.
                return createSnapshotBitmap(frame, height, width);
            }
        });

        // The renderer returns the rendered snapshot bitmap here after a frame for which
        // getFrameShotRequest returned 1.
        surfaceRenderer.setFrameShotListener((renderer, bmp) -> onSnapshotReady(renderer, bmp));
        setRenderer(surfaceRenderer);
    }

    /**
     * Set as the recorder's listener. Any recorder error stops and drops the audio thread. The
     * error code and text are not used.
     */
    private void onAudioError(int error, String info) {
        if (audioRecorder != null) {
            audioRecorder.stopRecording();
            audioRecorder = null;
        }
    }

    private void onSnapshotReady(SurfaceRenderer renderer, Bitmap bmp) {
        synchronized (shotLock) {
            LogUtil.i("RecorderCore(Preview)", "onSnapshot: bmp:" + (System.currentTimeMillis() - snapshotStartTime) + " ms");
            final ShotPictureParam r = shotRequest;
            // A bitmap that arrives while the request is gone or still waits for focus is ignored.
            if (r == null || (r.enabled && !r.ready)) {
                return;
            }
            processSnapshot(bmp);
        }
    }

    public boolean selectCamera(int id) {
        return cameraSession.setExposureCompensation(id);
    }

    /**
     * Synchronized with the draw path. Pending draws are removed and, with skipDelay true, no new
     * draws are queued until a create*Ctrl call clears skipFrameDelay.
     */
    public synchronized boolean resetCameraLayer(boolean skipDelay) {
        if (previewUtil != null && previewReady) {
            messageHandler.removeMessages(MSG_DRAW_FRAME);
            skipFrameDelay = skipDelay;
            Frame frame = previewUtil.getLayerConfig();
            if (frame != null) {
                frame.setEnabled(false);
                if (cameraMedia != null) {
                    cameraMedia.releaseLayer();
                }
                // The camera rotation is reapplied on the preview thread after the layer is
                // disabled and the media layer released.
                messageHandler.post(() -> applyCameraRotation());
            }
            // Returns false without touching layers until the preview is ready. Otherwise it
            // returns releaseAll's result.
            return previewUtil.getCameraLayer().releaseAll();
        }
        return false;
    }

    public boolean isEffectEnabled() {
        // Like the other layer accessors after it, this returns false before the preview is ready.
        // After that it returns the result of the named layer call.
        if (previewUtil != null && previewReady) {
            return previewUtil.getFrameLayer().clearBlends();
        } else {
            return false;
        }
    }

    public boolean isFilterActive() {
        if (previewUtil != null && previewReady) {
            return previewUtil.getRenderLayer().clearEffects();
        } else {
            return false;
        }
    }

    public boolean isMediaObjectActive() {
        if (previewUtil != null && previewReady) {
            return previewUtil.getSubtitleLayer().isEnabled();
        } else {
            return false;
        }
    }

    public boolean isParticleActive() {
        if (previewUtil != null && previewReady) {
            return previewUtil.getOverlayLayer().clearEffects();
        } else {
            return false;
        }
    }

    public void release() {
        // Order matters. Capture stops and the queue is reduced to one stop message. quitSafely
        // lets already-due messages such as that stop run before the looper ends, and join waits
        // for it. An interrupt while waiting is swallowed.
        BroadcastHub.getInstance().unregisterReceiver(actionReceiver);
        stopRecordingAndCleanup();
        if (recorder != null) {
            recorder.release();
        }
        if (previewThread != null) {
            previewThread.quitSafely();
            try {
                previewThread.join();
            } catch (InterruptedException ie) {
            }
            previewThread = null;
        }

        // The renderer is destroyed and the camera closed directly here as well, because the
        // preview thread no longer runs. Messages posted to messageHandler after this are not
        // delivered.
        if (surfaceRenderer != null) {
            surfaceRenderer.destroy();
            surfaceRenderer = null;
        }
        releaseCamera();

        if (previewUtil != null) {
            previewUtil.getFrameLayer().clearBlends();
            previewUtil.release();
        }
    }

    public int getRecordStatus() {
        // Returns -1 when no recorder exists. Otherwise it returns recorder.continueRecord's
        // result.
        if (recorder != null) {
            return recorder.continueRecord();
        } else {
            return -1;
        }
    }

    public boolean isVideoMode() {
        return cameraSession.aeLocked;
    }

    public boolean isSwitchingCamera() {
        return cameraSession.awbLocked;
    }

    public boolean addBlendEffect(final BlendEffectObject obj) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getFrameLayer().removeBlend(obj);
        }
        return false;
    }

    /**
     * Called for each camera frame. It first passes the NV21 bytes with the configured preview
     * size to an external preview callback. A null buffer is reported as (null, 0, 0).
     */
    void onPreviewFrame2(byte[] nv21) {
        if (RecorderManager.getInstance().getPreviewCallBack() != null) {
            // 回调一帧数据
            final VideoConfig2 videoConfig = getRecorderConfig().getVideoConfiguration();
            if (nv21 != null) {
                RecorderManager.getInstance().getPreviewCallBack().onPreviewFrame(nv21, videoConfig.getPreviewWidth(),
                        videoConfig.getPreviewHeight());
            } else {
                RecorderManager.getInstance().getPreviewCallBack().onPreviewFrame(null, 0, 0);
            }
        }
        // Example: right after switchCamera, frameDelayMs is 100, so the draw is queued 100 ms
        // later. Its handling resets the delay, so following frames are queued immediately. The
        // view's monitor keeps both fields consistent with resetCameraLayer.
        synchronized (RecorderPreviewView.this) {
            if (!skipFrameDelay) {
                int delay = frameDelayMs;
                if (delay > 0) {
                    messageHandler.sendEmptyMessageDelayed(MSG_DRAW_FRAME, delay);
                } else {
                    messageHandler.sendEmptyMessage(MSG_DRAW_FRAME);
                }
            }
        }
    }

    public void setMirrorEnabled(boolean mirror) {
        final Frame.FilteredFrame config = previewUtil.getLayerConfig();
        if (config != null) {
            config.setSkinBeautyEnabled(mirror);
        }
    }

    public boolean setTorchEnabled(boolean enabled) {
        return cameraSession.setAeLock(enabled);
    }

    public boolean setAutoFocusEnabled(boolean enabled) {
        return cameraSession.setAwbLock(enabled);
    }

    public void setRecorderEnabled(boolean enabled) {
        if (recorder != null) {
            recorder.setAudioEnabled(enabled);
        }
    }

    public void syncSimulatedState() {
        if (recorder != null) {
            recorder.setEncodeParam(RecorderManager.getInstance().getBeautyLevel());
        }
    }

    public void applyRecordConfig() {
        if (recorder != null) {
            recorder.setMusicFilter(RecorderManager.getInstance().getMusicFilter().ordinal());
            recorder.setEncodeMode(RecorderManager.getInstance().getFilterIndex());
        }
    }

    /**
     * Plain recycle, used on a pool thread for the original bitmap after rotateBitmap has copied
     * it.
     */
    private static void recycleBitmap(Bitmap bmp) {
        bmp.recycle();
    }

    private static void recycleBitmapSafely(Bitmap bmp) {
        // Recycles while catching any RuntimeException, so a failure here cannot escape a pool
        // task.
        try {
            bmp.recycle();
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
    }

    private Bitmap createSnapshotBitmap(ExtraDrawFrame frame, int width, int height) {
        // ARGB_8888 uses 4 bytes per pixel, so a 720x1280 snapshot takes about 3.7 MB. asBitmap
        // fills it from the frame.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.asBitmap(bmp);
        return bmp;
    }

    public void setVideoFlags(boolean isFlipHorizontal, boolean isFlipVertical) {
        previewUtil.getLayerConfig().setDisplayState(isFlipHorizontal, isFlipVertical);
    }

    /**
     * Throws -4 when already capturing, or in high-speed mode when the camera fails to start.
     * Otherwise the rotation is taken from getDisplayRotation at start.
     */
    public void startRecord(String path, String extraPath, double speed) throws RecorderException {
        // Simulated and high-speed captures count as capturing, and either one blocks a new start.
        if (isCapturing()) {
            throw new RecorderException(-4, "Recording...");
        }
        EditorLog.info(TAG, "startRecord(" + speed + "): " + path);
        // The speed is applied before choosing a path, so simulated recording is scaled too.
        previewUtil.setTimeScale(speed);
        if (getRecorderConfig().isEnableSimulateRecord()) {
            RecorderManager.getInstance().notifyRecordBegin(1, null);
            previewUtil.setSimulating(true);
        } else if (!isRecordingStarted()) {
            if (cameraSession.highSpeedMode) {
                try {
                    cameraSession.startRecording(path);
                } catch (CameraAccessException e) {
                    throw new RecorderException(-4, "Camera recorder start failed," + e.getMessage(), e);
                }
            } else {
                // Output paths, speed and rotation are given to the recorder before audio and
                // encoding start. getDisplayRotation fixes the orientation for the whole take.
                recorder.setMixAudio(path, extraPath, speed);
                recorder.setRotation(getDisplayRotation());
                startAudioRecording();
            }
        }
    }

    private void startAudioRecording() {
        // 启动录制声音，
        if (recorder == null) {
            return;
        }
        // The starting flag is raised first. Each failure path below lowers it again.
        recorder.setSimulated(false);
        recorder.setStarting(true);
        // With an audio config and no audio thread, microphone capture starts before the encoder.
        // Any exception unwinds both, reports -3 and logs the exception.
        if (RecorderManager.getInstance().getConfig().getAudioConfig() != null && audioRecorder == null) {
            try {
                audioRecorder = new AudioRecordThread(RecorderManager.getInstance().getConfig().getAudioConfig(), RecorderPreviewView.this);
                audioRecorder.startRecording();
                recorder.startRecord();
            } catch (Exception e) {
                recorder.setStarting(false);
                recorder.stopRecord(false);
                if (audioRecorder != null) {
                    audioRecorder.stopRecording();
                }
                audioRecorder = null;
                RecorderManager.getInstance().notifyRecordFailed(-3, "Audio recorder " +
                        "start failed," + e.getMessage());
                ErrorLogger.log(e);
            }
        } else if (audioRecorder == null || audioRecorder.isRecording()) {
            try {
                recorder.startRecord();
            } catch (RecorderException rr) {
                RecorderManager.getInstance().notifyRecordFailed(-4, "Audio " +
                        "recorder " +
                        "start failed," + rr.getMessage());
            }
        }
    }

    private void markShotReady() {
        synchronized (shotLock) {
            // Only requests that wait for focus are released. The next frame's getFrameShotRequest
            // then returns 1 for them.
            if (shotRequest != null && shotRequest.enabled) {
                shotRequest.ready = true;
            }
        }
    }

    private void scheduleFrameCapture() {
        // 开始绘制预览
        if (previewReady) {
            // Source type 3 has no camera, so drawing starts at once. Other sources drop any
            // queued reopen and queue a single new one.
            if (RecorderManager.getInstance().getSourceType() == 3) {
                messageHandler.sendEmptyMessage(MSG_DRAW_FRAME);
            } else {
                messageHandler.removeMessages(MSG_REOPEN_CAMERA);
                messageHandler.obtainMessage(MSG_REOPEN_CAMERA).sendToTarget();
            }
        }
    }

    public void focusAtCenter() {
        // Passes focus as true, so focusAt takes the continuous auto-focus branch and ignores the
        // coordinates.
        focusAt(true, getWidth() / 2, getHeight() / 2, null, false);
    }

    @Override
    public void onRecordingState(boolean recording) {
        recorder.setMirror(recording);
    }

    @Override
    public void onError() {
        // Audio failure reported by the audio thread. The recorder is unwound to its non-starting
        // state and the failure is reported as -3.
        recorder.setSimulated(true);
        recorder.setStarting(false);
        recorder.stopRecord(false);
        audioRecorder = null;
        RecorderManager.getInstance().notifyRecordFailed(-3, "Audio recorder start " +
                "failed,");
    }

    @Override
    public void onPcmData(short[] data, int length) {
        // A result of zero or less is only logged with the decoded native error. The next buffers
        // are still sent.
        int result = recorder.audioEncodeAndTransmit(data, length);
        if (result <= 0) {
            EditorLog.warn(TAG, "Audio encode failed," + NativeErrorInfo.fromErrorCode(result).errorInfo);
        }
    }

    @Override
    public boolean isCapturing() {
        // High-speed mode reports the session's own recording state. Otherwise the simulate flag
        // of previewUtil counts, and false is returned without a previewUtil.
        if (cameraSession.highSpeedMode) {
            return cameraSession.isRecording();
        }
        if (previewUtil != null) {
            return previewUtil.isSimulating();
        }
        return false;
    }

    public void setZoomHandler(ICameraZoomHandler zoomHandler) {
        this.zoomHandler = zoomHandler;
    }

    public void setCameraOrientation(int orientation) {
        // The orientation can change only while not recording, so a take keeps one rotation.
        // Without a recorder the call is ignored.
        if (recorder != null && !recorder.isRecordingState()) {
            if (cameraOrientation != orientation) {
                cameraOrientation = orientation;
            }
        }
    }

    public void setSkinBeauty(VisualFilterConfig.SkinBeauty config) {
        final Frame.FilteredFrame filter = previewUtil.getLayerConfig();
        // A null skin-beauty config is ignored. The face adjustment setters below pass null
        // through.
        if (filter != null && config != null) {
            filter.setSkinBeauty(config);
        }
    }

    public void setFaceAdjustment(VisualFilterConfig.FaceAdjustment config) {
        final Frame.FilteredFrame filter = previewUtil.getLayerConfig();
        if (filter != null) {
            filter.setFaceAdjustment(config);
        }
    }

    public void setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra config) {
        final Frame.FilteredFrame filter = previewUtil.getLayerConfig();
        if (filter != null) {
            filter.setFaceAdjustmentExtra(config);
        }
    }

    public void setFilterIntensity(float intensity) {
        if (previewUtil != null) {
            previewUtil.getLayerConfig().setLookUpIntensity(intensity);
        }
    }

    public void setFilterFile(String filterFile) {
        if (previewUtil != null) {
            previewUtil.getLayerConfig().setLookUpFilter(getContext(), filterFile);
        }
    }

    public void setFilterConfig(VisualFilterConfig config) {
        if (previewUtil != null) {
            previewUtil.getLayerConfig().setLookUpFilterConfig(getContext(), config);
        }
    }

    public void setFilters(List list) {
        if (previewUtil != null) {
            previewUtil.getLayerConfig().setToneList(this.getContext(), list);
        }
    }

    public synchronized RecorderAEFragmentCtrl createAEFragmentCtrl(final AEFragmentInfo fragment,
                                                                    final RecorderAEFragmentCtrl.Parameters callback) {
        if (previewUtil != null && previewReady) {
            // Adding a fragment resumes draw scheduling and delays the next frame by 100 ms. The
            // fragment duration in seconds becomes milliseconds for setMaxFrameRate, so 2.5 gives
            // 2500.
            skipFrameDelay = false;
            messageHandler.removeMessages(MSG_DRAW_FRAME);
            frameDelayMs = 100;
            RecorderAEFragmentCtrl ctrl = previewUtil.getCameraLayer().addFragment(getContext(), fragment, callback);
            previewUtil.setMaxFrameRate((int) (fragment.getDuration() * 1000.0f));
            return ctrl;
        }
        // Returns null before the preview is ready, like each create*Ctrl method.
        return null;
    }

    public synchronized boolean removeAEFragment(final AEFragmentInfo fragment) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getCameraLayer().removeFragment(fragment);
        }
        return false;
    }

    public RecorderBlendEffectCtrl createBlendEffectCtrl(final BlendEffectObject obj) {
        if (previewUtil != null && previewReady) {
            // Same scheduling reset as createAEFragmentCtrl, but without holding the view's
            // monitor.
            skipFrameDelay = false;
            messageHandler.removeMessages(MSG_DRAW_FRAME);
            frameDelayMs = 100;
            return previewUtil.getFrameLayer().getBlendCtrl(obj);
        }
        return null;
    }

    public RecorderParticleEffectCtrl createParticleCtrl(final Particle particle) {
        if (previewUtil != null && previewReady) {
            skipFrameDelay = false;
            messageHandler.removeMessages(MSG_DRAW_FRAME);
            frameDelayMs = 100;
            return previewUtil.getOverlayLayer().createEffect(particle);
        }
        return null;
    }

    public RecorderMediaObjectCtrl createMediaObjectCtrl(final MediaObject obj, boolean base) {
        if (previewUtil != null && previewReady) {
            skipFrameDelay = false;
            messageHandler.removeMessages(MSG_DRAW_FRAME);
            frameDelayMs = 100;
            return previewUtil.getSubtitleLayer().getMediaCtrl(obj, base);
        }
        return null;
    }

    public boolean addParticleEffect(final Particle particle) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getOverlayLayer().removeEffect(particle);
        }
        return false;
    }

    public boolean addMediaObject(final MediaObject obj) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getSubtitleLayer().isMediaEnabled(obj);
        }
        return false;
    }

    public RecorderFilterEffectCtrl createFilterEffectCtrl(EffectInfo info, int type) {
        // Unlike the other controls, adding a filter effect leaves draw scheduling as it is.
        if (previewUtil != null && previewReady) {
            return previewUtil.getRenderLayer().addEffect(info, type);
        }
        return null;
    }


    public boolean addFilterEffect(final EffectInfo info) {
        if (previewUtil != null && previewReady) {
            boolean ret = previewUtil.getRenderLayer().removeEffect(info);
            return ret;
        }
        return false;
    }

    private void notifyFocus(AutoFocusCallback callback) {
        // Reports success to the callback and releases any shot waiting for focus.
        if (callback != null) {
            callback.onFocus(true);
        }
        markShotReady();
    }

    private void onFocusResult(final AutoFocusCallback callback, boolean success) {
        // The focus result is moved onto the preview thread. The success value is not passed on,
        // so the callback always gets true.
        messageHandler.post(() -> notifyFocus(callback));
    }

    private void notifyFocusDone(AutoFocusCallback callback) {
        if (callback != null) {
            callback.onFocus(true);
        }
        markShotReady();
    }

    /**
     * 对焦: focus 为 true 时使用连续自动对焦，否则在 (x, y) 处对焦
     */
    public void focusAt(boolean focus, int x, int y, final AutoFocusCallback callback, boolean useTakePicture) {
        // 执行自动对焦
        if (!isBackCamera()) {
            // Continuous auto-focus has no completion signal here, so a fixed 800 ms wait stands
            // in for it before the callback and shot release.
            if (focus) {
                cameraSession.setContinuousAutoFocus();
                messageHandler.postDelayed(() -> notifyFocusDone(callback), 800);
            } else {
                try {
                    // View coordinates are normalised to 0..1. Example: x 540 on a 1080-wide view
                    // gives 0.5. An IllegalStateException from the session is only printed.
                    cameraSession.triggerFocusAt(x * 1.0f / getWidth(), y * 1.0f / getHeight(),
                            (success) -> onFocusResult(callback, success));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // When isBackCamera reports true, no focus runs. A waiting shot is released at once
            // and the callback is not called.
            markShotReady();
        }
    }

    /**
     * Message codes handled in handleMessage. The values 1 to 8 are distinct, so removeMessages on
     * one never touches another.
     */
    private static final int MSG_PAUSE_PREVIEW = 0x0006;
    private static final int MSG_INIT_PREVIEW = 0x0001;
    private static final int MSG_REOPEN_CAMERA = 0x0002;
    private static final int MSG_SWITCH_CAMERA = 0x0003;
    private static final int MSG_DRAW_FRAME = 0x0004;
    private static final int MSG_PENDING_RECORD = 0x0005;
    private static final int MSG_STOP_RECORD = 0x0008;
    private static final int MSG_RESET_PREVIEW = 0x0007;

    private void onPictureData(long startTime, long startTime1, ShotHandler shotHandler, byte[] bs) {
        // The request is cleared before saving, so a new shot may start while the pool thread
        // writes this one. Null data only clears state.
        shotInProgress = false;
        shotRequest = null;
        if (bs != null) {
            LogUtil.i(TAG, "takePicture: takePicture: " + bs.length + "  data:" + (System.currentTimeMillis() - startTime) + " ms , data:" + (System.currentTimeMillis() - startTime1) + ",  all:" + (System.currentTimeMillis() - shotStartTime) + " ms");
            final long _t2 = System.currentTimeMillis();
            ThreadPoolUtils.executeEx(() -> savePicture(shotHandler, bs, startTime, _t2));
        }
    }

    private void savePicture(ShotHandler shotHandler, byte[] bs, long t1, long t2) {
        // Runs on the pool. On success the saved path is posted with code 1.
        String path = shotHandler.takePicture(bs);
        LogUtil.i(TAG, "takePicture: end: " + (System.currentTimeMillis() - t1) + " ms  ,all:" + (System.currentTimeMillis() - shotStartTime) + " ms ,saveData:" + (System.currentTimeMillis() - t2) + " ms");
        RecorderManager.getInstance().postScreenShot(1, path);
    }


    /**
     * @param focus 是否对焦
     */
    public boolean takePicture(boolean focus, String path, String savePath, int height, int width, int quality,
                               Callback callback) {
        shotStartTime = System.currentTimeMillis();
        // A scale of 1 marks a square-view shot whose output uses the shorter side for both
        // dimensions.
        float scale = -1;
        Size dstSize;
        // With both sizes given, no camera size is chosen here. takePictureFromPreview later picks
        // one from the requested size.
        if (height != 0 && width != 0) {
            dstSize = null;
        } else {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float aspectRatio = viewWidth * 1.0f / viewHeight;

            CameraCharacteristics characteristics = cameraSession.cameraHelper.getCharacteristics();
            if (characteristics == null) {
                return false;
            }
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map.getOutputSizes(ImageReader.class);
            LogUtil.i(TAG, "shotPicture: size:" + Arrays.toString(sizes));
            dstSize = ImageFileUtil.findNearestSize(sizes, viewWidth, viewHeight);
            // A near-square view (aspect within 0.05 of 1) whose nearest size is under 1440 wide
            // prefers a 3:4 sensor size when one exists.
            if (dstSize.getWidth() < 1440 && Math.abs(aspectRatio - 1) < 0.05f) {
                Size dstSize2 = PictureSizeUtil.findSizeByRatio(sizes, 3 / 4.0f);
                if (dstSize2 != null) {
                    LogUtil.i(TAG, "shotPicture: fix ratio 3:4 dst:" + dstSize2.getWidth() + "*" + dstSize2.getHeight() + ", src:" + dstSize);
                    dstSize = dstSize2;
                }
                scale = 1;
            }
            LogUtil.i(TAG, "shotPicture: dst:" + dstSize + " view:" + viewWidth + "*" + viewHeight);
            int _max = Math.max(dstSize.getWidth(), dstSize.getHeight());
            int _min = Math.min(dstSize.getWidth(), dstSize.getHeight());
            // Example: size 1280x960 in a square view gives max 1280 and min 960. Aspect is at
            // least 1, so they swap to height 1280 and width 960. With scale 1 the request becomes
            // 960x960.
            if (aspectRatio >= 1) {
                int temp = _min;
                _min = _max;
                _max = temp;
            }
            height = _min;
            width = _max;
        }
        LogUtil.i(TAG, "shotPicture: " + height + "*" + width);

        // The filter settings are copied now, so later filter changes do not affect this shot.
        FilterParam param = previewUtil.getLayerConfig().getFilterParam().copy2();
        // A non-empty savePath builds the request with the camera-still constructor and the chosen
        // size. An empty one uses the rendered-frame snapshot only.
        if (!TextUtils.isEmpty(savePath)) {
            synchronized (shotLock) {
                // Only one shot at a time. While one is pending, false is returned and nothing
                // changes.
                if (shotInProgress) {
                    return false;
                }
                shotRequest = new ShotPictureParam(true, callback, param);
                shotRequest.autoCameraPictureSize = dstSize;
                if (focus) {
                    shotRequest.enabled = true;
                    focusAtCenter();
                } else {
                    shotRequest.enabled = false;
                }

                shotRequest.path = path;
                if (scale == 1) {
                    shotRequest.width = shotRequest.height = Math.min(height, width);
                } else {
                    // Stored crosswise: the request width takes the computed height and its height
                    // the computed width.
                    shotRequest.width = height;
                    shotRequest.height = width;
                }
                shotRequest.quality = quality;
                shotRequest.originalPath = savePath;
                shotInProgress = true;
                return true;
            }
        } else {
            synchronized (shotLock) {
                if (shotInProgress) {
                    return false;
                }
                shotRequest = new ShotPictureParam();
                shotRequest.useCameraTakePicture = false;
                if (focus) {
                    shotRequest.enabled = true;
                    focusAtCenter();
                } else {
                    shotRequest.enabled = false;
                }
                shotRequest.path = path;
                shotRequest.width = height;
                shotRequest.height = width;
                shotRequest.quality = quality;
                shotRequest.originalPath = savePath;
                shotInProgress = true;
                return true;
            }
        }

    }

    private void processSnapshot(Bitmap bmp) {
        // Called under shotLock from onSnapshotReady. A zero request size falls back to the
        // bitmap's own size.
        final ShotPictureParam param = shotRequest;
        if (param.width == 0 || param.height == 0) {
            param.width = bmp.getWidth();
            param.height = bmp.getHeight();
        }
        // Saving runs on the pool. shotRequest is cleared at once, while shotInProgress stays true
        // until finishShot ends.
        ThreadPoolUtils.executeEx(() -> processShot(param, bmp));
        shotRequest = null;
    }

    public void takeShot(boolean needFocusAtCenter, ShotPictureCallBack callBack) {
        // The manager's timestamp is reset before a callback-based shot. A busy state makes the
        // call return without notice.
        RecorderManager.getInstance().timestamp = 0;
        synchronized (shotLock) {
            if (shotInProgress) {
                return;
            }
            shotRequest = new ShotPictureParam();
            if (needFocusAtCenter) {
                shotRequest.enabled = true;
                focusAtCenter();
            } else {
                shotRequest.enabled = false;
            }
            shotRequest.callBack = callBack;
            shotInProgress = true;
        }
    }

    private Bitmap rotateBitmap(Bitmap bmp) {
        Matrix matrix = new Matrix();
        // Front-facing frames are flipped vertically. Others are turned 180 degrees about the
        // centre. The source is recycled on the pool after the filtered copy is made.
        if (RecorderCore.isFaceFront()) {
            matrix.postScale(1, -1);
        } else {
            matrix.postRotate(180, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
        }
        Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        ThreadPoolUtils.executeEx(() -> recycleBitmap(bmp));
        return bmp2;
    }

    private void processShot(final ShotPictureParam param, final Bitmap bmp) {
        // Combines the rendered bitmap with any source frame grabbed in onDrawFrame.
        finishShot(param, bmp, param.bitmap);
    }

    private void finishShot(ShotPictureParam param, Bitmap bmp, Bitmap srcBmp) {
        try {
            // With a callback, the caller receives the rendered bitmap and owns it. It is not
            // recycled in the finally block.
            if (param.callBack != null) {
                param.callBack.onShotPicture(bmp);
            } else {
                if (srcBmp != null) {
                    // The grabbed source frame is saved rotated to originalPath when that path is
                    // set. It is always recycled afterwards.
                    if (!TextUtils.isEmpty(param.originalPath)) {
                        RecorderManager.getInstance().timestamp = param.timestamp;
                        srcBmp = rotateBitmap(srcBmp);
                        ShotHandler.saveFile(param, srcBmp, param.originalPath);
                    }
                    if (!srcBmp.isRecycled()) {
                        srcBmp.recycle();
                    }
                }
                if (!TextUtils.isEmpty(param.path)) {
                    ShotHandler.saveFile(param, bmp, param.path);
                }
                RecorderManager.getInstance().postScreenShot(1, param.path);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            if (param.callBack != null) {
                param.callBack.onShotFailed(-7, e.getMessage());
            } else {
                RecorderManager.getInstance().postScreenShot(-7, e.getMessage());
            }
        } finally {
            if (param.callBack == null && bmp != null && !bmp.isRecycled()) {
                ThreadPoolUtils.executeEx(() -> recycleBitmapSafely(bmp));
            }
            // Clearing both fields in finally frees the single shot slot on success and on failure
            // alike.
            shotRequest = null;
            shotInProgress = false;
        }
    }

}
