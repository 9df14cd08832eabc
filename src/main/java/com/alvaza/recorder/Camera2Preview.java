/*
 * Runs a Camera2 camera behind a recorder preview view: it picks a camera and preview size, opens
 * the device on its own handler thread, builds a capture session and keeps a repeating preview
 * request alive. The path is reopenCamera → setupCamera → openCamera; onOpened then calls
 * createPreviewSession, whose session callback stores the session, notifies RecorderManager and
 * starts repeating the shared requestBuilder. At 60 fps or more, with a high-speed size of
 * matching area, a constrained high-speed session with a MediaRecorderHelper surface is used, and
 * recording rebuilds that session. Fields such as captureSession, cameraDevice, requestBuilder and
 * the control values are shared between callers and callbacks on backgroundHandler.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderTextureCallBackEx;

import camera.ImageDataCallback;
import camera.ImageReaderHelper;
import camera.MediaRecorderHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.shot.PictureSizeUtil;
import app.shot.CameraUtils;

import app.media3.CacheDirs;

public class Camera2Preview {

    private static final String TAG = "Camera2Preview";
    private ImageReaderHelper previewRenderer;
    /**
     * Started in the constructor; every open, session and capture call passes backgroundHandler,
     * so all camera callbacks run on this thread's looper.
     */
    private HandlerThread cameraThread = new HandlerThread("CameraThread");
    private final Handler backgroundHandler;
    private MediaRecorderHelper videoRecorder;
    private Surface previewSurface;
    private Size previewSize;
    /**
     * Set by chooseCamera or switchCamera; setupCamera and openCamera both read it, so one of
     * those must run before reopenCamera.
     */
    String cameraId;
    /**
     * Refreshed in each onConfigured, because a camera switch can change it.
     */
    int sensorOrientation;
    final CameraInfo cameraHelper;
    //in high speed mode, video size == preview size
    boolean highSpeedMode = true;
    private int cameraFacing = CameraCharacteristics.LENS_FACING_FRONT;
    private long recordStartTime;
    private CaptureRequest.Builder requestBuilder;
    /**
     * Filled by setPendingRecordPath and used in onCaptureSequenceCompleted once the stopped
     * preview sequence has ended.
     */
    private String pendingRecordPath;
    private CameraCaptureSession captureSession;
    private CameraDevice cameraDevice;
    /**
     * Set by closeCamera and cleared by reopenCamera; opening is asynchronous, so a device that
     * finishes opening after a close was requested is closed in onOpened instead of being kept.
     */
    private boolean closing = false;
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            LogUtil.i(TAG, "onDisconnected: " + cameraDevice);
        }

        @Override
        public void onError(CameraDevice cameraDevice, int errorCode) {
            // Each CameraDevice error code maps to its own negative event code and text sent to
            // RecorderManager; the device is neither closed nor reopened here.
            EditorLog.error(TAG, "onError: " + cameraDevice + ">" + errorCode);
            if (errorCode == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED) {
                RecorderManager.getInstance().notifyCameraEvent(-403, "Device policy");
            } else if (errorCode == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE) {
                RecorderManager.getInstance().notifyCameraEvent(-401, "Camera in use");
            } else if (errorCode == CameraDevice.StateCallback.ERROR_CAMERA_DEVICE) {
                RecorderManager.getInstance().notifyCameraEvent(-404, "Fatal (device)");
            } else if (errorCode == CameraDevice.StateCallback.ERROR_CAMERA_SERVICE) {
                RecorderManager.getInstance().notifyCameraEvent(-405, "Fatal (service)");
            } else if (errorCode == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE) {
                RecorderManager.getInstance().notifyCameraEvent(-402, "Maximum cameras in use");
            } else {
                RecorderManager.getInstance().notifyCameraEvent(-406, "Unknown");
            }
        }

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            LogUtil.i(TAG, "onOpened: " + closing + "," + cameraDevice);
            if (closing) {
                cameraDevice.close();
                return;
            }
            Camera2Preview.this.cameraDevice = cameraDevice;
            // Stores whether the opened camera faces front in the record config before the session
            // is built.
            syncMirrorConfig();
            // Cleared again by closeCamera, so cameraHelper holds an id only while a device is
            // open.
            cameraHelper.setCameraId(cameraDevice.getId());
            createPreviewSession();
        }
    };

    private CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
            captureSession = cameraCaptureSession;
            sensorOrientation = CameraUtils.getCameraOrientation(getContext(), cameraId);
            host.getPreviewUtil().setCameraConfig(isFrontFacing(), sensorOrientation, host.getCameraMedia());
            String info = String.format(Locale.getDefault(), "Use camera %d ,facing front:%s", cameraFacing, isFrontFacing());
            // previewStarted is cleared after the first configured session, so later sessions, for
            // example after a camera switch, do not send notifyPrepared again; the license check
            // decides between the success and failure notice.
            if (host.previewStarted) {
                if (RecorderManager.checkLicense()) {
                    RecorderManager.getInstance().notifyPrepared(1, info, host.previewTexture);
                } else {
                    RecorderManager.getInstance().notifyPrepared(-401, "Auth failed", null);
                }
                host.previewStarted = false;
            }
            if (RecorderManager.getInstance().getTextureCallBack() instanceof IRecorderTextureCallBackEx) {
                ((IRecorderTextureCallBackEx) RecorderManager.getInstance().getTextureCallBack())
                        .onGetCameraPreviewSize(getRecordConfig().getVideoHeightConfig(), getRecordConfig().getVideoWidthConfig(), sensorOrientation);
            }

            RecorderManager.getInstance().notifyCameraEvent(1, info);
            // cameraActive lets updateRepeatingRequest act; before this first configured session
            // it returns at once.
            host.cameraActive = true;
            host.switchingCamera = false;
            // start preview
            repeatPreview(requestBuilder);
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
            EditorLog.error(TAG, "onConfigureFailed: " + cameraCaptureSession);
            // Only reported; no retry or fallback to another session type.
            RecorderManager.getInstance().notifyCameraEvent(-2, "Camera failed");
        }
    };

    /**
     * Picked by configureVideoSize and used by applyFpsRange only outside high-speed mode; the
     * high-speed branch of setupCamera leaves it unchanged.
     */
    private Range fpsRange;
    public RecorderPreviewView host;
    /**
     * Starts at AUTO, then the constructor overwrites it from the record config.
     */
    int whiteBalanceMode = CaptureRequest.CONTROL_AWB_MODE_AUTO;

    /**
     * The thread must be started before getLooper is called, so start comes before the Handler is
     * built.
     */
    public Camera2Preview(RecorderPreviewView view) {
        host = view;
        cameraThread.start();
        backgroundHandler = new Handler(cameraThread.getLooper());
        cameraHelper = new CameraInfo(view);
        whiteBalanceMode = getRecordConfig().getWhiteBalance();
    }


    /**
     * Needs previewSize from setupCamera, a non-null host.previewTexture and an open cameraDevice;
     * the texture buffer is sized to previewSize so camera frames match the chosen size.
     */
    private void createPreviewSession() {
        final SurfaceTexture texture = host.previewTexture;
        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        previewSurface = new Surface(texture);

        try {
            // Built before the session because it targets previewSurface and copies the current
            // control values.
            requestBuilder = createPreviewRequest();
            List<Surface> surfaceList = new ArrayList<>();
            surfaceList.add(previewSurface);
            // A session's outputs are fixed when it is created, so in high-speed mode the
            // recorder's input surface joins the list now; this recorder writes to a temporary
            // timestamped cache file.
            if (highSpeedMode) {
                if (videoRecorder != null) {
                    // A recorder left from an earlier session is released before being replaced.
                    videoRecorder.release();
                }
                videoRecorder = new MediaRecorderHelper();
                int rate = getRecordConfig().getVideoFrameRate();
                videoRecorder.setup(getContext(), CacheDirs.tempTimestampedFile("cache", "mp4"),
                        getRecordConfig().getVideoConfiguration().getBitrate(), rate,
                        getRecordConfig().getVideoConfiguration().getVideoWidth(),
                        getRecordConfig().getVideoConfiguration().getVideoHeight(), cameraHelper.getSensorOrientation());
                surfaceList.add(videoRecorder.getInputSurface());
                if (cameraDevice != null) {
                    cameraDevice.createConstrainedHighSpeedCaptureSession(surfaceList, sessionCallback, backgroundHandler);
                }
            } else {
                highSpeedMode = false;
                try {
                    if (cameraDevice != null) {
                        cameraDevice.createCaptureSession(surfaceList, sessionCallback, backgroundHandler);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            // Runs as soon as creation is requested, before the asynchronous session configuration
            // has finished.
            ICameraZoomHandler viewHandler = host.zoomHandler;
            if (viewHandler != null) {
                viewHandler.initializeZoom(cameraHelper.getMaxDigitalZoom());
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current control values into any builder, so requests rebuilt for new sessions,
     * high-speed lists or the image reader keep the user's white balance, flash, exposure, zoom
     * and frame rate.
     */
    private void applyPreviewSettings(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);//自动曝光
        builder.set(CaptureRequest.CONTROL_AWB_MODE, whiteBalanceMode);
        //noinspection WrongConstant
        builder.set(CaptureRequest.FLASH_MODE, flashMode);
        // RecorderStateHolder.stateCode marks compensation as unset. In that case the key is left at
        // the template default.
        if (exposureCompensation != RecorderStateHolder.stateCode) {
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
        }
        // A null rect means no crop region is set and the template default zoom stays.
        Rect rect = cameraHelper.getZoomCropRect(zoomRatio);
        if (rect != null) {
            builder.set(CaptureRequest.SCALER_CROP_REGION, rect);
        }
        // Stabilization is only asked for in normal mode, and only when the camera lists more than
        // one mode, for example OFF and ON.
        if (!highSpeedMode) {
            CameraCharacteristics characteristics = cameraHelper.getCharacteristics();
            if (characteristics != null && getRecordConfig().isToggleVideoStabilization()) {
                int[] videoStabilizationModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
                if (videoStabilizationModes != null && videoStabilizationModes.length > 1) {
                    builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                }
            }
        }
        // Goes last; it writes nothing in high-speed mode, where createPreviewRequest sets its own
        // range.
        applyFpsRange(builder);
    }

    /**
     * Picks the camera from the front/back setting of the config and caches its lens facing.
     */
    public void chooseCamera() {
        cameraId = CameraUtils.findCameraId(getContext(), getRecordConfig().isEnableFront());
        cameraFacing = CameraUtils.getLensFacing(getContext(), cameraId);
    }

    /**
     * Decides highSpeedMode and previewSize. Example: target 120 fps and config 1280x720 give area
     * 921600; if the sizes for the matched range include 1280x720, high-speed mode is on and that
     * size becomes the preview size. Sizes are matched by area only, so 720x1280 would match too.
     * With no match, or below API 24, the normal path picks the size.
     */
    private void setupCamera() {
        final CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            int targetRate = getRecordConfig().getVideoFrameRate();
            Size smallestSize = null;
            highSpeedMode = false;
            // Rates below 60 never try high-speed mode.
            if (targetRate >= 60) {
                int version = Build.VERSION.SDK_INT;
                Size targetSize = new Size(getRecordConfig().getVideoWidth(), getRecordConfig().getVideoHeight());
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Range[] highRates = map.getHighSpeedVideoFpsRanges();
                if (highRates != null && highRates.length > 0 && version >= Build.VERSION_CODES.N) {
                    // Gives the range whose upper bound equals the target rate, used to look up
                    // sizes.
                    android.util.Range targetRange = findFpsRange(highRates, targetRate);
                    Size[] sizes = map.getHighSpeedVideoSizesFor(targetRange);
                    if (sizes != null) {
                        int area = targetSize.getWidth() * targetSize.getHeight();
                        for (Size candidate : sizes) {
                            if (candidate.getWidth() * candidate.getHeight() == area) {
                                highSpeedMode = true;
                                smallestSize = candidate;
                                break;
                            }
                        }
                    }
                }
                if (highSpeedMode) {
                    // Per the field comment, the preview takes the high-speed size, and it is
                    // written back to the config so preview and video sizes agree.
                    previewSize = new Size(smallestSize.getWidth(), smallestSize.getHeight());
                    getRecordConfig().getVideoConfiguration().setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
                } else {
                    configureVideoSize(characteristics);
                    previewSize = new Size(getRecordConfig().getVideoConfiguration().getPreviewWidth(), getRecordConfig().getVideoConfiguration().getPreviewHeight());
                }
            } else {
                configureVideoSize(characteristics);
                previewSize = new Size(getRecordConfig().getVideoConfiguration().getPreviewWidth(), getRecordConfig().getVideoConfiguration().getPreviewHeight());
            }
            LogUtil.d(TAG, "setupCamera: " + highSpeedMode + " mCameraId:" + cameraId + " " + previewSize);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous: the result comes to cameraStateCallback on backgroundHandler, and onOpened
     * goes on to build the session.
     */
    private void openCamera() {
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            manager.openCamera(cameraId, cameraStateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so concurrent closes do not interleave. closing is set first so a device still
     * opening gets closed in onOpened, and the session is closed before its device. Close errors
     * are only logged, and both references are nulled so repeatPreview and updateRepeatingRequest
     * return early afterwards.
     */
    synchronized void closeCamera() {
        closing = true;
        cameraHelper.setCameraId(null);

        if (captureSession != null) {
            try {
                captureSession.close();
            } catch (Exception e) {
                LogUtil.w(TAG, "closeCamera: mCaptureSession:" + e.getMessage());
            }
            captureSession = null;
        }
        if (cameraDevice != null) {
            try {
                cameraDevice.close();
            } catch (Exception e) {
                LogUtil.w(TAG, "closeCamera: mCameraDevice:" + e.getMessage());
            }
            cameraDevice = null;
        }
    }

    private Context getContext() {
        return host.getContext();
    }

    private RecorderConfigHelper getRecordConfig() {
        return host.getRecorderConfig();
    }

    /**
     * 重新打开相机
     */
    void reopenCamera() {
        // Cleared before openCamera so the onOpened that follows keeps the new device.
        closing = false;
        setupCamera();
        openCamera();
    }

    /**
     * Continuous-video AF is used while recording, continuous-picture AF otherwise; it goes
     * through updateRepeatingRequest, so it does nothing before the session is active.
     */
    public void setContinuousAutoFocus() {
        int afMode = (videoRecorder != null && videoRecorder.isRecording()) ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO : CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
        updateRepeatingRequest(CaptureRequest.CONTROL_AF_MODE, afMode);
    }

    public boolean isFrontFacing() {
        return cameraFacing == CameraCharacteristics.LENS_FACING_FRONT;
    }

    public boolean isRecording() {
        return videoRecorder != null && videoRecorder.isRecording();
    }

    /**
     * The facing is cached before reopening so syncMirrorConfig and isFrontFacing see the new
     * camera; cameraHelper gets the new id in onOpened.
     */
    public void switchCamera() {
        cameraId = CameraUtils.getOtherCameraId(getContext(), cameraId);
        cameraFacing = CameraUtils.getLensFacing(getContext(), cameraId);
        reopenCamera();
    }

    /**
     * Reached from the recording session's onConfigured, where captureSession is a constrained
     * high-speed session, so the cast holds. The burst starts before the recorder, and
     * recordStartTime becomes the base for progress posted in onCaptureStarted.
     */
    private void startHighSpeedRepeating() {
        try {
            List list = videoRecorder.createHighSpeedRequests(
                    (CameraConstrainedHighSpeedCaptureSession) captureSession, previewSurface, this::applyRequestSettings);
            captureSession.setRepeatingBurst(list, captureCallback, backgroundHandler);
            recordStartTime = System.currentTimeMillis();
            videoRecorder.start();
            RecorderManager.getInstance().notifyRecordStart(1, "");
        } catch (CameraAccessException e) {
            RecorderManager.getInstance().notifyRecordFailed(-4, "Camera recorder start failed," + e.getMessage());
        }
    }

    /**
     * Gives createHighSpeedRequests a method reference that applies the current preview settings.
     */
    private void applyRequestSettings(CaptureRequest.Builder hsBuilder) {
        applyPreviewSettings(hsBuilder);
    }

    /**
     * Needs cameraDevice and previewSurface; returns null if the device refuses the request. In
     * high-speed mode the AE target range is 30 up to the configured rate, e.g. rate 120 gives
     * [30, 120]; applyFpsRange skips high-speed mode, so the two never clash.
     */
    private CaptureRequest.Builder createPreviewRequest() {
        CaptureRequest.Builder requestBuilder = null;
        try {
            // Set up Preview
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(previewSurface);
            applyPreviewSettings(requestBuilder);
            if (highSpeedMode) {
                int rate = getRecordConfig().getVideoFrameRate();
                requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range(30, rate));
            } else {
                highSpeedMode = false;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return requestBuilder;
    }

    /**
     * Does nothing once closeCamera has nulled the device or session, or before a session is
     * configured.
     */
    private void repeatPreview(CaptureRequest.Builder requestBuilder) {
        if (cameraDevice == null || captureSession == null) {
            LogUtil.w(TAG, "repeatPreview: " + captureSession + "," + cameraDevice);
            return;
        }
        try {
            // The session is checked, not highSpeedMode: startRenderedPreview leaves a regular
            // session in place while the mode stays high-speed.
            if (captureSession instanceof CameraConstrainedHighSpeedCaptureSession) {
                List requestList = ((CameraConstrainedHighSpeedCaptureSession) captureSession).createHighSpeedRequestList(requestBuilder.build());
                // A constrained high-speed session takes only burst lists built from one request,
                // so the single request is expanded first.
                captureSession.setRepeatingBurst(requestList, captureCallback, backgroundHandler);
            } else {
                captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans in order and stops at the first range whose upper bound equals the target; if none
     * matches, the last range in the array is returned. Example: [30,120], [120,120] with target
     * 120 returns [30,120]. The caller checks that the array is not empty.
     */
    private Range findFpsRange(Range[] highRates, int targetRate) {
        android.util.Range targetRange = null;
        for (int i = 0, count = highRates.length; i < count; i++) {
            Range range = highRates[i];
            targetRange = range;
            if ((Integer) (range.getUpper()) == targetRate) {
                break;
            }
        }
        return targetRange;
    }

    /**
     * Shared by the preview repeats of every session type and by the high-speed recording burst.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            // The host is told of each capture start with no frame data.
            host.onPreviewFrame2(null);
            if (videoRecorder != null && videoRecorder.isRecording()) {//when recording , use the preview as time base to post progress
                // Elapsed milliseconds since recording started, e.g. start 10000 and now 12500
                // post 2500.
                int time = (int) (System.currentTimeMillis() - recordStartTime);
                RecorderManager.getInstance().postStatus(time, 0);
            }
        }

        @Override
        public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
            super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            if (highSpeedMode && !TextUtils.isEmpty(pendingRecordPath)) {
                try {
                    startRecording(pendingRecordPath);
                    pendingRecordPath = null;
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            Log.e(TAG, "onCaptureFailed: " + session + " " + failure);
        }
    };

    /**
     * Needs a configured session; recording begins asynchronously once the stopped sequence
     * completes in captureCallback.
     */
    public void setPendingRecordPath(String pendingRecordPath) throws CameraAccessException {
        this.pendingRecordPath = pendingRecordPath;
        captureSession.stopRepeating();//stop preview,wait for completion
    }

    /**
     * start recording
     */
    public void startRecording(String outputPath) throws CameraAccessException {

        // Any earlier recorder, such as the one createPreviewSession made in high-speed mode, is
        // stopped and released first so its surface can be dropped from the new session.
        if (this.videoRecorder != null) {
            this.videoRecorder.stop();
            this.videoRecorder.release();
            this.videoRecorder = null;
        }
        this.videoRecorder = new MediaRecorderHelper();
        int rate = getRecordConfig().getVideoFrameRate();
        videoRecorder.setup(getContext(), outputPath, getRecordConfig().getVideoConfiguration().getBitrate(), rate,
                getRecordConfig().getVideoConfiguration().getVideoWidth(),
                getRecordConfig().getVideoConfiguration().getVideoHeight(), cameraHelper.getSensorOrientation());

        List<Surface> surfaceList = new ArrayList<>();
        surfaceList.add(previewSurface);
        surfaceList.add(videoRecorder.getInputSurface());
        // A new constrained high-speed session is built from the preview and recorder surfaces
        // whatever highSpeedMode is; it needs cameraDevice and previewSurface to be set.
        cameraDevice.createConstrainedHighSpeedCaptureSession(surfaceList, new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                captureSession = cameraCaptureSession;
                startHighSpeedRepeating();
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                // Only logged; no record-failed notice is sent from here.
                EditorLog.error(TAG, "startRecordSysImp:" +
                        "onConfigureFailed: " + cameraCaptureSession + " " + this);
            }
        }, backgroundHandler);
    }

    /**
     * Needs a recorder; nulling it makes isRecording false, so updateRepeatingRequest stops adding
     * its surface.
     */
    void stopRecording() {
        videoRecorder.stop();
        videoRecorder.release();
        videoRecorder = null;
        RecorderManager.getInstance().notifyRecordEnd(1, "");
    }

    /**
     * Also picks fpsRange, then writes the chosen preview size into the config, where setupCamera
     * reads it back.
     */
    private void configureVideoSize(CameraCharacteristics characteristics) {
        android.util.Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        fpsRange = ranges != null ? CameraUtils.pickFpsRange(ranges) : null;

        // This local hides the field of the same name; only the display rotation is taken from it.
        int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int displayOrientation = CameraUtils.getCorrectedRotation(getContext(), sensorOrientation);

        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] choices = map.getOutputSizes(SurfaceTexture.class);
        //choose preview size which has the same ratio with recorded video.
        int width = host.getWidth();
        int height = host.getHeight();
        // With auto clip, the view's aspect ratio guides the choice, e.g. 1080x1920 gives 0.5625,
        // and 0 is passed when the view has no size yet; otherwise the size closest to the
        // configured video size is taken.
        Size pickedSize = getRecordConfig().isEnableCameraAutoClip()
                ? PictureSizeUtil.chooseAutoClipSize(getRecordConfig().getVideoScale(), displayOrientation, choices,
                (width == 0 || height == 0) ? 0 : ((float) width) / height)
                : PictureSizeUtil.chooseOptimalSize(new Size(getRecordConfig().getVideoConfiguration().getVideoWidth(),
                        getRecordConfig().getVideoConfiguration().getVideoHeight()), choices);
        getRecordConfig().getVideoConfiguration().setPreviewSize(pickedSize.getWidth(), pickedSize.getHeight());
    }

    //********************************************control camera  ***************************************************/

    boolean awbLocked = false;
    int flashMode = CaptureRequest.FLASH_MODE_OFF;

    /**
     * The stored mode is also read by applyPreviewSettings, so new sessions keep it.
     */
    public boolean setWhiteBalance(int mode) {
        whiteBalanceMode = mode;
        updateRepeatingRequest(CaptureRequest.CONTROL_AWB_MODE, mode);
        return false;
    }

    public boolean setAwbLock(boolean lock) {
        this.awbLocked = lock;
        updateRepeatingRequest(CaptureRequest.CONTROL_AWB_LOCK, lock);
        return false;
    }

    public boolean setFlashMode(int mode) {
        this.flashMode = mode;
        updateRepeatingRequest(CaptureRequest.FLASH_MODE, mode);
        return true;
    }

    /**
     * Starts at the unset marker, so applyPreviewSettings leaves exposure compensation at the
     * template default until a value is set.
     */
    int exposureCompensation = RecorderStateHolder.stateCode;
    boolean aeLocked = false;
    float zoomRatio = 1.0f;

    public boolean setExposureCompensation(int value) {
        exposureCompensation = value;
        updateRepeatingRequest(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, value);
        return true;
    }

    public boolean setAeLock(boolean lock) {
        this.aeLocked = lock;
        updateRepeatingRequest(CaptureRequest.CONTROL_AE_LOCK, lock);
        return true;
    }

    /**
     * The ratio is stored even when cameraHelper gives no crop rect; the result says whether a
     * crop region was applied.
     */
    public boolean setZoom(float ratio) {
        this.zoomRatio = ratio;
        Rect setting = cameraHelper.getZoomCropRect(ratio);
        if (setting != null) {
            updateRepeatingRequest(CaptureRequest.SCALER_CROP_REGION, setting);
        }
        return setting != null;
    }

    private void syncMirrorConfig() {
        getRecordConfig().setEnableFront(cameraFacing == CameraCharacteristics.LENS_FACING_FRONT);
    }

    /**
     * Used by every live control setter. It stops the repeating request, sets the key on the
     * shared requestBuilder and repeats it again. While recording in high-speed mode the recorder
     * surface is added just for that build, so frames keep reaching the recorder, and removed
     * afterwards so the builder stays preview-only; build() has already taken the targets.
     */
    private void updateRepeatingRequest(CaptureRequest.Key key, Object value) {
        if (captureSession == null || !host.cameraActive) {
            return;
        }
        try {
            // A failed stop is printed and the update goes on.
            captureSession.stopRepeating();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        Surface recordSurface = highSpeedMode && isRecording() ? videoRecorder.getInputSurface() : null;
        if (recordSurface != null) {
            requestBuilder.addTarget(recordSurface);
        }
        requestBuilder.set(key, value);
        repeatPreview(requestBuilder);
        if (recordSurface != null) {
            requestBuilder.removeTarget(recordSurface);
        }
    }

    /**
     * Metering rects come from the touch point, the current zoom crop and the sensor orientation,
     * with 0 if none is reported. The fresh builder from createPreviewRequest carries the current
     * settings, then AUTO AF with a START trigger is added and sent once, leaving the repeating
     * request unchanged.
     */
    void triggerFocusAt(float x, float y, AutoFocusCallback focusCallback) {
        Integer sensorOrientation = cameraHelper.getCharacteristics().get(CameraCharacteristics.SENSOR_ORIENTATION);
        int orientation = sensorOrientation == null ? 0 : sensorOrientation;
        MeteringRectangle[] rects = com.alvaza.recorder.FocusMeteringUtil.createDefaultMeteringRects(x, y, cameraHelper.getZoomCropRect(zoomRatio), orientation);
        CaptureRequest.Builder requestBuilder = createPreviewRequest();
        requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, rects);
        requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, rects);
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        captureAutoFocus(requestBuilder, focusCallback);
    }

    private void captureAutoFocus(CaptureRequest.Builder requestBuilder, AutoFocusCallback focusCallback) {
        // The check is on the session type, not on highSpeedMode, matching repeatPreview.
        if (captureSession instanceof CameraConstrainedHighSpeedCaptureSession) {
            // In a high-speed session even a single trigger must be sent as a burst list.
            List<CaptureRequest> burstList = null;
            try {
                burstList = ((CameraConstrainedHighSpeedCaptureSession) captureSession).createHighSpeedRequestList(requestBuilder.build());
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            try {
                captureSession.captureBurst(burstList, createFocusCallback(focusCallback), backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            try {
                captureSession.capture(requestBuilder.build(), createFocusCallback(focusCallback), backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports true when the trigger capture completes, whatever AF state the result holds, and
     * false when it fails.
     */
    private CameraCaptureSession.CaptureCallback createFocusCallback(final AutoFocusCallback focusCallback) {
        return new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                super.onCaptureCompleted(session, request, result);
                if (focusCallback != null) {
                    focusCallback.onFocus(true);
                }
            }

            @Override
            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                super.onCaptureFailed(session, request, failure);
                if (focusCallback != null) {
                    focusCallback.onFocus(false);
                }
            }
        };
    }

    private void applyFpsRange(CaptureRequest.Builder builder) {
        // High-speed mode leaves the range set by createPreviewRequest in place.
        if (fpsRange != null && !highSpeedMode) {
            builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
        }
    }

    /**
     * Stops the repeating preview and replaces the session with a regular one that outputs to the
     * preview and a new ImageReaderHelper surface of the given size. Once configured, one capture
     * is sent to the reader, then a preview-only repeating request follows. highSpeedMode is left
     * as it was. Needs an existing captureSession and cameraDevice.
     */
    public void startRenderedPreview(Size size, ImageDataCallback callback) {
        try {
            captureSession.stopRepeating();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        previewRenderer = new ImageReaderHelper();
        previewRenderer.setup(size.getWidth(), size.getHeight(), callback);
        try {
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, previewRenderer.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        captureSession = session;
                        CaptureRequest request = previewRenderer.createCaptureRequest2(session, previewRenderer.getSurface(), cameraHelper.getSensorOrientation(), this::applyRequestSettings);
                        session.capture(request, new CameraCaptureSession.CaptureCallback() {
                            @Override
                            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                                super.onCaptureCompleted(session, request, result);
                                captureSession = session;
                                try {
                                    // The repeating request targets only the preview surface, so
                                    // the reader gets just the single capture; the new builder is
                                    // separate from requestBuilder, which later control updates
                                    // still use.
                                    CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                    builder.addTarget(previewSurface);
                                    applyPreviewSettings(builder);
                                    session.setRepeatingRequest(builder.build(), captureCallback, backgroundHandler);
                                } catch (CameraAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, backgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(TAG, "onConfigureFailed: " + session);
                }

                // Inside this anonymous class, this::applyRequestSettings refers to the callback
                // object, so this forwarding method supplies it.
                private void applyRequestSettings(CaptureRequest.Builder builder) {
                    applyPreviewSettings(builder);
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
