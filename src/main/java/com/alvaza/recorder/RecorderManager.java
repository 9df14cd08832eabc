/*
 * Acts as the process-wide entry point for one recording pipeline at a time. The pipeline is
 * either a RecorderPreviewView placed into a caller's ViewGroup by attachTo (sourceType 0 or 3) or
 * a SourceCustomRecorder built on a VirtualVideoView by createCameraSource (sourceType 2), with -1
 * meaning neither. Many public calls check which of the two exists and forward to it, returning a
 * fixed fallback such as false, null or -1 when none does. Settings such as volume, output path,
 * effect list, preview flags and beauty level are kept in fields, so notifyPrepared and
 * checkPermissionAndCreateView can push them onto a view created later. The package-private notify
 * methods relay pipeline events to the registered callbacks, most of them posted to the main
 * looper; init must run first, and reset tears everything down.
 */
package com.alvaza.recorder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alvaza.Music;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.ireader.ExImageReader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.DeviceSupportUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.Callback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.IRecorderEncodeDataCallBack;
import com.alvaza.recorder.api.IRecorderExtSourceCallBack;
import com.alvaza.recorder.api.IRecorderInfoCallBack;
import com.alvaza.recorder.api.IRecorderPreivewCallBack;
import com.alvaza.recorder.api.IRecorderSourceCustom;
import com.alvaza.recorder.api.IRecorderTextureCallBack;
import com.alvaza.recorder.api.OSDBuilder;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.utils.MiscUtils;

import app.config.VideoConfig2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;

import app.shot.ErrorLogger;

import app.media3.CacheDirs;
import app.media3.NativeLoader;

public class RecorderManager {
    /**
     * Singleton instance.
     */
    private static RecorderManager instance;
    private Watermark watermark;
    private boolean debugEnabled;
    private float volume = 1f;
    /**
     * Selects the active pipeline: -1 none, 0 or 3 a preview view attached by attachTo (3 when the
     * callback is an IRecorderExtSourceCallBack), 2 a custom source from createCameraSource. Only
     * createCameraSource refuses when the value is 0 or 3, and only release and reset put it back
     * to -1.
     */
    private int sourceType = -1;
    /**
     * Stored only; the view or the custom source reads it back through getFilterIndex after
     * setFilterIndex asks them to re-apply their record configuration.
     */
    private int filterIndex = -1;
    private RecorderPreviewView recorderView;
    private IRecorderPreivewCallBack previewCallBack;
    private ExtraDrawFrameListener drawFrameListener;
    private Context context;
    private ViewGroup parentView;
    private MusicTrackManager audioController;
    private OSDBuilder osdBuilder;
    private boolean autoFocusEnabled = true;
    private IRecorderCallBack recordCallBack;
    private IRecorderInfoCallBack infoCallBack;
    private IRecorderEncodeDataCallBack encodeCallBack;
    private String outputPath;
    /**
     * Holds the very list object passed to setEffectList, not a copy; reset calls clear on it, so
     * the caller's list is emptied too.
     */
    private List effectList;
    /**
     * Target length in milliseconds set by setDurationSeconds; stopRecording sets it to zero when
     * it stops at once.
     */
    private long durationMs;
    /**
     * Set when stopRecording is called while canRecord() is true; notifyRecordEnd consumes it and
     * calls stopRecording again.
     */
    private boolean pendingEnd;
    private boolean audioEnabled = true;
    private IRecorderTextureCallBack textureCallBack;
    /**
     * previewFlagA and previewFlagB are written only by setPreviewFlags and pushed to the view by
     * it. They are shared by the texture callback and the draw-frame listener, so whichever of the
     * two setters ran last decides their values.
     */
    private boolean previewFlagA;
    private boolean previewFlagB;
    private MusicFilterType musicFilter = null;
    private SourceCustomRecorder cameraSource;
    /**
     * Bound to the main looper, so every runnable and message posted here reaches the callbacks on
     * the UI thread, whatever thread the pipeline reports from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message code 1 is produced only by postStatus, which packs the two status ints into
            // arg1 and arg2; the third argument is always 0.
            if (msg.what == 1 && recordCallBack != null) {
                recordCallBack.onGetRecordStatus(msg.arg1, msg.arg2, 0);
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });
    public long timestamp;
    private int videoSource = 3;
    /**
     * getConfig recreates this helper if it is ever null, so callers go through getConfig rather
     * than the field.
     */
    private RecorderConfigHelper config = new RecorderConfigHelper();
    private int beautyLevel = 100;
    /**
     * Maps each generated key such as "111" to the path it stands for; insertion order is kept by
     * LinkedHashMap.
     */
    private final LinkedHashMap pathCache = new LinkedHashMap<>();
    /**
     * Reverse index from path.hashCode() to the key, used by resolvePath to return an existing key
     * without reopening the file.
     */
    private final SparseArray hashPathCache = new SparseArray<>();

    private RecorderManager() {
    }

    /**
     * Lazily creates the one shared instance on first call; later calls return the same object.
     */
    public static RecorderManager getInstance() {
        if (instance == null) {
            instance = new RecorderManager();
        }
        return instance;
    }

    /**
     * Creates the MusicTrackManager on first use and, on every call, rebinds it to the current
     * view's preview util, so a controller made before attachTo picks up the view on its next
     * access.
     */
    public MusicTrackManager getAudioController() {
        if (audioController == null) {
            audioController = new MusicTrackManager();
        }
        if (recorderView != null) {
            RecorderPreviewUtil previewUtil = recorderView.getPreviewUtil();
            audioController.setPreviewUtil(previewUtil);
        }
        return audioController;
    }

    /**
     * Returns the view's setTorchEnabled result, or false when no view is attached.
     */
    public boolean setNoiseReduction(boolean flag) {
        if (recorderView != null) {
            return recorderView.setTorchEnabled(flag);
        }
        return false;
    }

    public boolean isPreviewing() {
        return recorderView != null && recorderView.isTorchSupported();
    }

    public boolean isFaceTracking() {
        return recorderView != null && recorderView.isParticleActive();
    }

    public boolean isBeautifyEnabled() {
        return getConfig().isEnableBeautify();
    }

    int getSourceType() {
        return sourceType;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public int[] getPreviewSize() {
        if (recorderView != null) {
            return recorderView.getSupportedSizes();
        }
        return null;
    }

    public int[] getOutputSize() {
        if (recorderView != null) {
            return recorderView.getPreviewSizeList();
        }
        return null;
    }

    public void setAutoFocus(boolean auto) {
        autoFocusEnabled = auto;
    }

    IRecorderTextureCallBack getTextureCallBack() {
        return textureCallBack;
    }

    public boolean isTextureReady() {
        return textureCallBack != null && previewFlagA;
    }

    public boolean isFlipped() {
        return previewFlagB;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    public int getCameraId() {
        if (recorderView != null) {
            return recorderView.getCameraId();
        }
        // Without a view the fallback is 1.
        return 1;
    }

    RecorderConfigHelper getConfig() {
        if (config == null)
            config = new RecorderConfigHelper();
        return config;
    }

    public boolean isMute() {
        // True only when a view exists, the view has a recorder, and that recorder reports
        // isAudioEnabled.
        return recorderView != null && recorderView.getRecorder() != null && recorderView.getRecorder().isAudioEnabled();
    }

    public boolean clearAEFragments(boolean poweroff) {
        return recorderView != null && recorderView.resetCameraLayer(poweroff);
    }

    public boolean isRecordingPaused() {
        if (recorderView != null) {
            return recorderView.isBackCamera();
        }
        return false;
    }

    /**
     * An attached view takes precedence; the custom source is consulted only when there is no view
     * and sourceType is 2.
     */
    public boolean isRecording() {
        if (recorderView != null) {
            return recorderView.isVideoRecording();
        }
        if (sourceType == 2 && cameraSource != null) {
            return cameraSource.isRecording();
        }
        return false;
    }

    public boolean isAudioRecording() {
        return recorderView != null && recorderView.isAudioRecording();
    }

    public boolean isSoundEnabled() {
        if (recorderView != null) {
            return recorderView.isRecordingStarted();
        }
        return false;
    }

    /**
     * For sourceType 0 or 3, the answer comes from the view's isCapturing, and it is false when
     * the view is missing; for 2, it comes from the custom source.
     */
    public boolean canRecord() {
        if (sourceType == 0
                || sourceType == 3) {
            if (recorderView != null) {
                return recorderView.isCapturing();
            }
        }
        if (sourceType == 2 && cameraSource != null) {
            return cameraSource.isRecording();
        }
        return false;
    }

    public boolean hasOsd() {
        return osdBuilder != null;
    }

    public boolean isApiSupported() {// 系统版本
        return CoreUtils.hasJELLY_BEAN_MR2();
    }

    public int getZoom() {
        if (recorderView != null && recorderView.isCapturing() && !recorderView.isAudioRecording()) {
            return recorderView.getRecordedTime();
        }
        // Returns the recorded time only while capturing without audio recording; otherwise the
        // fixed value -28.
        return -28;
    }

    /**
     * Detaches and releases the view, clears the core resources, and resets the audio controller
     * while keeping the object. It recycles the custom source but keeps its reference; callbacks
     * and stored settings are left for reset to clear.
     */
    public void release() {
        if (recorderView != null) {
            parentView.removeView(recorderView);
            recorderView.release();

            recorderView = null;
        }
        RecorderCore.clearAllResource(false);
        if (audioController != null) {
            audioController.reset();
        }
        if (cameraSource != null) {
            cameraSource.recycle();
        }
        sourceType = -1;
    }

    /**
     * While canRecord() is true, only pendingEnd is set and the actual stop happens when
     * notifyRecordEnd arrives. Otherwise durationMs is zeroed and the view, if any, is told to
     * stop immediately.
     */
    public void stopRecording() {
        if (canRecord()) {
            pendingEnd = true;
        } else {
            durationMs = 0;
            if (recorderView != null)
                recorderView.stopRecording();
        }
    }

    /**
     * canRecord() is false for sourceType 0 without a view, so recorderView.stopRecording is
     * reached only when the view exists. The result is whatever the view's or the custom source's
     * stopRecording returns.
     */
    public boolean isCapturing() {
        if (sourceType == 0 || (sourceType == 3 && recorderView != null)) {
            if (canRecord()) {
                return recorderView.stopRecording();
            }
        } else if (sourceType == 2 && cameraSource != null) {
            return cameraSource.stopRecording();
        }
        return false;
    }

    public boolean isFlashEnabled() {
        if (recorderView != null) {
            return recorderView.switchCamera();
        }
        return false;
    }

    public void setBeautifyEnabled(boolean flag) {
        getConfig().setEnableBeautify(flag);
        if (recorderView != null) {
            recorderView.setMirrorEnabled(flag);
        }
    }

    public boolean clearPathCache() {
        pathCache.clear();
        hashPathCache.clear();
        return true;
    }

    public boolean isFilterSupported(int level) {
        if (recorderView != null) {
            return recorderView.getCameraSession().setFlashMode(level);
        }
        return false;
    }

    public void setOutputPath(String file) {
        outputPath = file;
        if (recorderView != null)
            recorderView.setFilterFile(outputPath);
    }

    public void setCameraFacing(int facing) {
        if (recorderView != null)
            recorderView.setCameraOrientation(facing);
    }

    /**
     * Defers to the main looper; notifyScreenShot then delivers only if the callback implements
     * IRecorderCallBackShot.
     */
    void postScreenShot(final int code, String message) {
        mainHandler.post(() -> notifyScreenShot(code, message));
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        LogUtil.enableDebug(debugEnabled);
    }

    /**
     * Returns early when no callback is registered, so nothing is queued.
     */
    void notifyRecordFailed(final int code, final String message) {
        if (recordCallBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because reset may clear recordCallBack between
                // posting and running.
                if (recordCallBack != null)
                    recordCallBack.onRecordFailed(code, message);
            }
        });

    }

    /**
     * Gives the view's record status only while it is capturing with audio recording; otherwise
     * -1.
     */
    public int getFrameRate() {
        if (recorderView != null && recorderView.isCapturing() && recorderView.isAudioRecording()) {
            return recorderView.getRecordStatus();
        }
        return -1;
    }

    int getFilterIndex() {
        return filterIndex;
    }

    public boolean isZoomSupported() {
        if (recorderView != null) {
            return recorderView.isVideoMode();
        }
        return false;
    }

    public boolean isFocusSupported() {
        if (recorderView != null) {
            return recorderView.isSwitchingCamera();
        }
        return false;
    }

    IRecorderPreivewCallBack getPreviewCallBack() {
        return previewCallBack;
    }

    public MediaObject getMediaObject() {
        if (recorderView != null)
            return recorderView.getCameraMedia();
        return null;
    }

    public int getVideoIndex() {
        if (recorderView != null)
            return recorderView.getSensorOrientation();
        return -1;
    }

    public int getExposureCompensation2() {
        return getConfig().getExposureCompensation();
    }

    public Range getFpsRange() {
        if (recorderView != null && recorderView.isCameraActive()) {
            return recorderView.getFpsRange();
        }
        return null;
    }

    ExtraDrawFrameListener getDrawFrameListener() {
        return drawFrameListener;
    }

    public float getVolume() {
        return volume;
    }

    public int getFilterLevel() {
        if (recorderView != null)
            return recorderView.getCameraSession().flashMode;
        return 0;
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    MusicFilterType getMusicFilter() {
        return musicFilter;
    }

    IRecorderEncodeDataCallBack getEncodeCallBack() {
        return encodeCallBack;
    }

    public long getDurationMs() {
        return durationMs;
    }

    /**
     * Returns the same helper instance that applyConfig and the setters modify, so changes made
     * through it affect later recordings.
     */
    public RecorderConfig getRecorderConfig() {
        return getConfig();
    }

    /**
     * Value type for a width and height pair; equals and hashCode both use only the two ints, so
     * it can serve as a map key.
     */
    public static class IntSize {
        public int width;
        public int height;

        public IntSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof IntSize)) {
                return false;
            }
            IntSize other = (IntSize) o;
            return (width == other.width) && (height == other.height);
        }

        @Override
        public int hashCode() {
            // For example, 1280x720 hashes to 1280 * 32713 + 720 = 41873360, and equal sizes
            // always give equal hashes.
            return width * 32713 + height;
        }
    }

    public boolean setAudioMuted(boolean flag) {
        if (recorderView != null) {
            return recorderView.setAutoFocusEnabled(flag);
        }
        return false;
    }

    /**
     * Must run before any recording. It sets the cache directory, stores the application context,
     * reads CPU info, loads the native parts, and returns the result of initAuth.
     */
    public boolean init(Context context, String appKey,
                        String appSecret, String cacheDir,
                        String internalKey, boolean disableEffect) {
        try {
            // An IllegalAccessError from the cache setup aborts init with false before any native
            // library is touched.
            CacheDirs.init(context, new File(cacheDir));
        } catch (IllegalAccessError e) {
            e.printStackTrace();
            return false;
        }
        // The application context is stored here because initAuth reads the context field
        // afterwards.
        CoreUtils.init(this.context = context.getApplicationContext());
        CpuInfoReader.readCpuAllInfo();
        // The effect libraries load only on Jelly Bean or later, and ExImageReader only on KitKat
        // or later; disableEffect skips both.
        if (CoreUtils.hasJellyBean() && !disableEffect) {
            NativeLoader.init(context, null);
        }
        if (CoreUtils.hasKitKat() && !disableEffect) {
            ExImageReader.native_init();
        }
        // These three native initialisations run on every init, whatever disableEffect is.
        RecorderPreviewUtil.native_init();
        Recorder.native_init();
        RecordMediaPlayer.native_init();
        return initAuth(appKey, appSecret, internalKey);
    }

    /**
     * Acts only on "none" (any case), which clears the view's filter file; every other name leaves
     * the view unchanged, and outputPath is not touched.
     */
    public void setFilterName(String map) {
        if (recorderView != null) {
            if ("none".equalsIgnoreCase(map)) {
                recorderView.setFilterFile((String) null);
            }
        }
    }

    /**
     * The callback is posted, but the pendingEnd check below runs right away on the calling
     * thread.
     */
    void notifyRecordEnd(final int code, final String info) {
        if (recordCallBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallBack != null)
                        recordCallBack.onRecordEnd(code, info);
                }
            });
        }
        // Completes a stop that stopRecording deferred. The flag is cleared first, so the nested
        // stopRecording cannot defer again through this same flag and loop.
        if (pendingEnd) {
            pendingEnd = false;
            stopRecording();
        }
    }

    /**
     * Unlike notifyRecordStart, this calls the callback directly on the calling thread.
     */
    void notifyRecordBegin(int code, String tag) {
        if (recordCallBack != null) {
            recordCallBack.onRecordBegin(code, tag);
        }
    }

    /**
     * Forwards to the view's setRecorderEnabled when a view exists; otherwise, for a custom
     * source, to setMuted.
     */
    public void setPaused(boolean paused) {
        if (recorderView != null) {
            recorderView.setRecorderEnabled(paused);
        } else {
            if (sourceType == 2 && cameraSource != null) {
                cameraSource.setMuted(paused);
            }
        }
    }

    public void setVolume(float volume) {
        // Clamps to 0..1 before storing, e.g. 1.5 becomes 1 and -0.2 becomes 0; the clamped value
        // is also what notifyPrepared re-applies later.
        volume = Math.max(0, Math.min(volume, 1f));
        this.volume = volume;
        if (recorderView != null) {
            recorderView.setFilterIntensity(volume);
        }
    }

    /**
     * The callback is posted, while the preview pause below happens immediately.
     */
    void notifyRecordStart(final int code, final String info) {
        if (recordCallBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallBack != null)
                        recordCallBack.onRecordBegin(code, info);
                }
            });
            // This branch sits inside the callback check, so with no callback registered the
            // preview util is never paused, even for a positive code.
            if (code >= 1 && recorderView != null)
                recorderView.pausePreviewUtil();
        }
    }

    public boolean isFilterEnabled(int index) {
        if (recorderView != null) {
            return recorderView.getCameraSession().setWhiteBalance(index);
        }
        return false;
    }

    public boolean isMusicReady() {
        return getAudioController().clearMusic();
    }

    /**
     * Returns this so calls can be chained.
     */
    public RecorderManager setDurationSeconds(float duration) {
        // Seconds to milliseconds with truncation: 2.5 becomes 2500, while 0.0004 becomes 0 and
        // therefore stops recording like an explicit 0.
        final long ms = (long) (duration * 1000);
        durationMs = ms;
        if (ms == 0) {
            stopRecording();
        } else {
            if (recorderView != null) {
                recorderView.notifyRecordStart();
            }
        }
        return this;
    }

    public boolean isCameraRunning() {
        if (recorderView != null) {
            return recorderView.isMediaObjectActive();
        }
        return false;
    }

    /**
     * Tries the editor grant first and, only if it is not 0, the PE grant; the second result
     * decides.
     */
    static boolean checkLicense() {
        int res = AlvaZaAuth.enableEditorBase();
        // Result 0 grants; 1 and -1 are logged and refused.
        if (res != 0) {
            res = AlvaZaAuth.enablePEBase();
        }
        if (res == 0) {
            return true;
        } else if (res == 1) {
            Log.e("RecorderCore", "This feature has expired, please contact us!");
            return false;
        } else if (res == -1) {
            Log.e("RecorderCore", "This feature is not yet available!");
            return false;
        }
        // Any result other than 0, 1 or -1 is treated as granted.
        return true;
    }

    public boolean setBeautyLevel(int level) {
        // Clamped to 0..1000, e.g. 1500 becomes 1000. The true result means only that a view or
        // custom source was notified; without either, the value is still stored.
        beautyLevel = Math.max(0, Math.min(level, 1000));
        if (recorderView != null) {
            recorderView.syncSimulatedState();
            return true;
        } else {
            if (sourceType == 2 && cameraSource != null) {
                cameraSource.applyEncoderSetting();
                return true;
            }
            return false;
        }
    }

    /**
     * Returns the manager to its state before attachTo or createCameraSource: callbacks, settings,
     * source, view and parent are dropped. Any exception silently ends the sequence, leaving the
     * later steps undone.
     */
    public void reset() {
        timestamp = 0;
        try {
            sourceType = -1;
            // Drops queued callback runnables and status messages so none reach a callback after
            // it is cleared.
            mainHandler.removeCallbacksAndMessages(null);
            if (audioController != null) {
                // The controller is discarded rather than reset, so the next getAudioController
                // builds a fresh one.
                audioController = null;
            }
            durationMs = 0;
            pendingEnd = false;
            outputPath = null;
            // Clears the list object handed to setEffectList, not only this field's reference.
            if (effectList != null)
                effectList.clear();
            volume = 1f;
            previewCallBack = null;
            // Goes through setTextureCallBack so both preview flags are cleared and pushed to the
            // view before the view is released.
            setTextureCallBack(null, false);
            infoCallBack = null;
            recordCallBack = null;
            if (cameraSource != null) {
                cameraSource.recycle();
                cameraSource = null;
            }
            if (recorderView != null) {
                // Pending work on the view's own handler is removed before release so it cannot
                // run against a released view.
                if (recorderView.getHandler() != null) {
                    recorderView.getHandler().removeCallbacksAndMessages(null);
                }
                recorderView.release();
                recorderView = null;
            }
            osdBuilder = null;
            if (parentView != null) {
                parentView.removeAllViews();
                parentView = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The argument is looked up among pathCache's keys, that is, the keys resolvePath returns,
     * such as "111". The stored path's hash then removes the matching entry from the reverse
     * index.
     */
    public boolean removePath(String path) {
        if (!TextUtils.isEmpty(path) && pathCache.containsKey(path)) {
            final String key = (String) pathCache.get(path);
            pathCache.remove(path);
            if (key != null && !TextUtils.isEmpty(key)) {
                hashPathCache.remove(key.hashCode());
            }
            return true;
        }
        return false;
    }

    void notifyCameraEvent(final int code, final String info) {
        if (recordCallBack != null && mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallBack != null)
                        recordCallBack.onCamera(code, info);
                }
            });
        }
    }

    /**
     * Queues message 1 for mainHandler; the two ints arrive in onGetRecordStatus as its first two
     * arguments.
     */
    void postStatus(int time, int audio) {
        if (mainHandler != null) {
            Message msg = mainHandler.obtainMessage(1, time, audio);
            msg.sendToTarget();
        }
    }

    public boolean isFinished() {
        if (recorderView != null) {
            return recorderView.isEffectEnabled();
        }
        return false;
    }

    public int encryptVideo(String path) {
        return Recorder.apiRDVideoEncypt(path);
    }

    /**
     * Builds the view only when the camera permission is granted. Otherwise it reports -101 with
     * "Request permission " followed by the permission name, and recorderView keeps its previous
     * value.
     */
    private void checkPermissionAndCreateView(Context context, int[] tag, boolean flip) {
        String denied = "Request permission ";

        if (MiscUtils.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            denied += Manifest.permission.CAMERA;
            if (recordCallBack != null)
                recordCallBack.onPermissionFailed(-101, denied);
        } else
            recorderView = new RecorderPreviewView(context, tag, flip);
        // Re-applies the flags stored before attachTo, so a texture callback or draw listener
        // registered earlier reaches the new view.
        setPreviewFlags(previewFlagA, previewFlagB);
    }

    /**
     * The value is always saved in the config; without a view the call returns true, otherwise it
     * returns the view's selectCamera result.
     */
    public boolean setExposureCompensation2(int value) {
        getConfig().setExposureCompensation(value);
        if (recorderView != null) {
            return recorderView.selectCamera(value);
        }
        return true;
    }

    public boolean isRecordingSupported() {
        if (recorderView != null) {
            return recorderView.isFilterActive();
        }
        return false;
    }

    public boolean addBlendEffect(BlendEffectObject mask) {
        if (recorderView != null) {
            return recorderView.addBlendEffect(mask);
        }
        return false;
    }

    public boolean addParticleEffect(Particle paster) {

        if (recorderView != null) {
            return recorderView.addParticleEffect(paster);
        }
        return false;
    }

    public boolean addFilterEffect(EffectInfo effect) {

        if (recorderView != null) {
            return recorderView.addFilterEffect(effect);
        }
        return false;
    }

    /**
     * 添加录制显示view
     */
    public void attachTo(ViewGroup viewGroup, boolean ee, IRecorderCallBack callback) {

        // Parent width and height are sampled now, so a ViewGroup not yet laid out passes 0 and 0
        // to the view.
        if (viewGroup == null)
            throw new NullPointerException("Invalid parent.");
        recordCallBack = callback;
        parentView = viewGroup;
        parentView.removeAllViews();
        checkPermissionAndCreateView(viewGroup.getContext(), new int[]{
                parentView.getWidth(), parentView.getHeight()}, ee);
        if (recorderView != null) {
            parentView.addView(recorderView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        }
        // sourceType is set even when permission was denied and no view was added.
        if (callback instanceof IRecorderExtSourceCallBack) {
            sourceType = 3;
        } else {
            sourceType = 0;
        }

    }

    public boolean addMusic(Music music) {
        return getAudioController().removeMusic(music);
    }

    public boolean runOnRenderThread(Runnable runnable) {
        if (recorderView != null) {
            recorderView.runOnGLThread(runnable);
            return true;
        }
        return false;
    }

    public void setInfoCallBack(IRecorderInfoCallBack callback) {
        infoCallBack = callback;
    }

    /**
     * Reuses the prepared path: the info code reaches onPrepared, with a null SurfaceTexture for
     * extended-source callbacks.
     */
    void notifyInfo(final int errorRecordSizeNull, final String info) {
        notifyPrepared(errorRecordSizeNull, info, null);
    }

    void notifyInfoEvent(int arg1, int arg2, Object obj) {
        if (infoCallBack != null) {
            infoCallBack.onInfo(arg1, arg2, obj);
        }
    }

    /**
     * Besides storing the flag, this rebinds the audio controller to the view's current recorder;
     * startRecording calls it for that reason.
     */
    public void setAudioEnabled(boolean flag) {
        audioEnabled = flag;
        if (recorderView != null) {
            getAudioController().setRecorder(recorderView.getRecorder());
        }
    }

    public void setSkinBeauty(VisualFilterConfig.SkinBeauty beauty) {
        if (recorderView != null) {
            recorderView.setSkinBeauty(beauty);
        }
    }

    public void setFaceAdjustment(VisualFilterConfig.FaceAdjustment face) {
        if (recorderView != null) {
            recorderView.setFaceAdjustment(face);
        }
    }

    public void setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra face) {
        if (recorderView != null) {
            recorderView.setFaceAdjustmentExtra(face);
        }
    }

    public void setZoomHandler(ICameraZoomHandler cameraZoomHandler) {
        if (recorderView != null) {
            recorderView.setZoomHandler(cameraZoomHandler);
        }
    }

    /**
     * Clears the stored output path, so the next notifyPrepared pushes a null filter file to the
     * view.
     */
    public void setFilterConfig(VisualFilterConfig config) {
        outputPath = null;
        if (recorderView != null)
            recorderView.setFilterConfig(config);
    }

    public void setEffectList(List list) {
        effectList = list;
        if (recorderView != null)
            recorderView.setFilters(effectList);
    }

    /**
     * Only appKey is checked for emptiness; appSecret is passed on unchecked. After the emptiness
     * check the method returns true whichever branch runs.
     */
    private boolean initAuth(String appKey, String appSecret, String internalKey) {
        if (TextUtils.isEmpty(appKey)) {
            Log.e("RecorderCore", "appkey or appSecret is null");
            return false;
        }
        // With an internal key and an already initialised main authorization, only the secondary
        // key is registered; otherwise a full init runs with all three values.
        if (!TextUtils.isEmpty(internalKey) && AlvaZaAuth.isMainIsInited()) {
            AlvaZaAuth.initOther(internalKey);
        } else {
            AlvaZaAuth.init(context, appKey, appSecret, internalKey);
        }
        return true;
    }

    public void setOsdBuilder(OSDBuilder osdBuilder) {
        this.osdBuilder = osdBuilder;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
        if (recorderView != null) {
            recorderView.setCameraContext();
        }
    }

    /**
     * A null config is ignored; otherwise all values are copied first, and then frame rate,
     * preview size and hardware encoding are overridden.
     */
    public void applyConfig(final RecorderConfig config) {
        if (config == null)
            return;
        getConfig().applyChange(config);
        // Frame rate is capped at 120, e.g. a requested 240 becomes 120.
        getConfig().setVideoFrameRate(Math.min(120, config.getVideoFrameRate()));
        applyVideoSize(config.getVideoWidth(), config.getVideoHeight());
        // A key frame time of 0 on a device that fails the all-key-frame check forces software
        // encoding; otherwise hardware needs Jelly Bean MR2 or later and the caller's request.
        if (this.config.getKeyFrameTime() == 0 && !DeviceSupportUtils.checkSupportAllKeyFrame()) {
            this.config.setEnableHW(false);
        } else {
            this.config.setEnableHW(CoreUtils.hasJELLY_BEAN_MR2() && config.isEnableHW());
        }
    }

    /**
     * Only whether width equals height matters; the requested size itself is not used for the
     * preview.
     */
    private void applyVideoSize(int width, int height) {
        VideoConfig2 config = getConfig().getVideoConfiguration();
        if (height != width)// 长宽不等
        {
            // Non-square output, e.g. 720x1280, previews at 1280x720 on KitKat or later and
            // 640x480 before; square output previews at 1280x960.
            if (CoreUtils.hasKitKat())
                config.setPreviewSize(1280, 720);
            else
                config.setPreviewSize(640, 480);
        } else {
            config.setPreviewSize(1280, 960);
        }
    }

    /**
     * Switches the config to software encoding and starts recording at once to the
     * "PATH_FUN_MIXAUDIO" output with an empty original path and ratio 1.0.
     */
    public void setEncodeCallBack(IRecorderEncodeDataCallBack encodeCallBack) {
        getConfig().setEnableHW(false);
        this.encodeCallBack = encodeCallBack;
        startRecording("PATH_FUN_MIXAUDIO", "", 1.0);
    }

    public void startRecording(String output, String originalPath, double ratio) {
        // Ratio is clamped to 0.1..10, e.g. 0 becomes 0.1 and 25 becomes 10.
        ratio = Math.max(0.1, Math.min(10, ratio));
        if (sourceType == 0 || (sourceType == 3 && recorderView != null)) {
            try {
                if (originalPath == null) {
                    originalPath = "";
                }
                // Rebinds the audio controller to the view's recorder before the view starts
                // writing.
                setAudioEnabled(audioEnabled);
                recorderView.startRecord(output, originalPath, ratio);
            } catch (RecorderException e) {
                // A RecorderException is reported through onRecordFailed and logged; any other
                // exception is only logged.
                notifyRecordFailed(e.getCode(), e.getMessage());
                ErrorLogger.log(e);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        } else if (sourceType == 2 && cameraSource != null) {
            try {
                cameraSource.applyEffect(output, originalPath, ratio);
            } catch (RecorderException e) {
                if (recordCallBack != null) {
                    notifyRecordFailed(e.getCode(), e.getMessage());
                }
            }
        }
    }

    public void stopPreview() {
        if (recorderView != null)
            recorderView.focusAtCenter();
    }

    public void focusAt(int x, int y, AutoFocusCallback callback, boolean deprecated) {
        if (recorderView != null)
            recorderView.focusAt(false, x, y, callback, deprecated);
    }

    /**
     * At least one of the two file names must be non-empty, and a shot already in progress is
     * refused without calling the callback.
     */
    public boolean shotPicture(boolean asClip, String scaleName, String normalName, int scaleWidth, int scaleHeight, int per, Callback callback) {
        if (recorderView != null) {
            if (TextUtils.isEmpty(scaleName) && TextUtils.isEmpty(normalName)) {
                Log.e("RecorderCore", "shotPicture: path is null && originalPath is null");
                return false;
            }
            if (recorderView.isShotInProgress()) {
                return false;
            }
            // Quality is clamped to 20..100, e.g. 10 becomes 20 and 150 becomes 100.
            per = Math.min(100, Math.max(20, per));
            return recorderView.takePicture(asClip, scaleName, normalName, scaleWidth, scaleHeight, per, callback);
        }
        return false;
    }

    /**
     * A null callback returns false with no effect; a shot already in progress is reported to the
     * callback as -7 "shooting..." and also returns false.
     */
    public boolean takePicture(boolean asClip, ShotPictureCallBack callBack) {
        if (recorderView != null && callBack != null) {
            if (recorderView.isShotInProgress()) {
                callBack.onShotFailed(-7, "shooting...");
                return false;
            }
            recorderView.takeShot(asClip, callBack);
            return true;
        }
        return false;
    }

    private void notifyScreenShot(int code, String path) {
        if (recordCallBack != null && recordCallBack instanceof IRecorderCallBackShot) {
            ((IRecorderCallBackShot) recordCallBack).onScreenShot(code, path);
        }
    }

    /**
     * Pushes the stored output path, volume and effect list onto the view before the prepared
     * callback is posted, so values set before the view existed take effect.
     */
    void notifyPrepared(final int code, final String info, SurfaceTexture st) {
        setOutputPath(outputPath);
        setVolume(volume);
        setEffectList(effectList);
        if (recordCallBack != null && mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Extended-source callbacks receive the SurfaceTexture through the
                    // three-argument onPrepared; others receive only the code and info.
                    if (recordCallBack != null)
                        if (recordCallBack instanceof IRecorderExtSourceCallBack) {
                            ((IRecorderExtSourceCallBack) recordCallBack).onPrepared(code, info, st);
                        } else {
                            recordCallBack.onPrepared(code, info);
                        }
                }
            });
        }
    }

    public void setPreviewCallBack(IRecorderPreivewCallBack callBack) {
        previewCallBack = callBack;
    }

    /**
     * A non-null callback sets the first preview flag; encode sets the second. Calling
     * setDrawFrameListener(null, false) afterwards clears both flags again, so isTextureReady
     * turns false even though the callback is still stored.
     */
    public void setTextureCallBack(IRecorderTextureCallBack callBack, boolean encode) {
        textureCallBack = callBack;
        setPreviewFlags(callBack != null, encode);
    }

    public void setDrawFrameListener(ExtraDrawFrameListener listener, boolean encode) {
        this.drawFrameListener = listener;
        setPreviewFlags(listener != null, encode);
    }

    /**
     * Stores the flags even without a view, so checkPermissionAndCreateView can apply them when
     * the view is created.
     */
    private void setPreviewFlags(boolean hasCallback, boolean encode) {
        previewFlagA = hasCallback;
        previewFlagB = encode;

        if (recorderView != null) {
            recorderView.setVideoFlags(hasCallback, encode);
        }
    }

    public int checkEncrypted(String path) {
        return Recorder.apiIsRDEncyptVideo(path);
    }

    public boolean setZoom(float zoom) {
        if (recorderView != null) {
            return recorderView.getCameraSession().setZoom(zoom);
        } else {
            return false;
        }
    }

    /**
     * The callback is replaced even when the request is refused. A new SourceCustomRecorder is
     * created when no source is active or one is already custom.
     */
    public IRecorderSourceCustom createCameraSource(Context context, final VirtualVideoView view, IRecorderCallBack callBack) {
        recordCallBack = callBack;
        if (sourceType == -1 || sourceType == 2) {
            sourceType = 2;
            cameraSource = new SourceCustomRecorder(view);
            return cameraSource;
        }
        // While a preview view is active, the refusal is reported as info -202 through the
        // prepared path and null is returned.
        notifyInfo(-202, "Camera source prepared.");
        return null;
    }

    /**
     * False for a null view and false whenever createCameraSource refuses.
     */
    public boolean attachVideoView(VirtualVideoView videoView, IRecorderCallBack callBack) {
        return videoView != null && createCameraSource(videoView.getContext(), videoView, callBack) != null;
    }

    public void setMusicFilter(MusicFilterType musicFilter) {
        this.musicFilter = musicFilter;

        if (recorderView != null) {
            recorderView.applyRecordConfig();
        } else {
            if (sourceType == 2 && cameraSource != null) {
                cameraSource.updateRecorderOptions();
            }
        }
    }

    /**
     * Returns true when a view or custom source was asked to re-apply its record configuration;
     * false otherwise, though the index is still stored.
     */
    public boolean setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;

        if (recorderView != null) {
            recorderView.applyRecordConfig();
            return true;
        } else {
            if (sourceType == 2
                    && cameraSource != null) {
                cameraSource.updateRecorderOptions();
                return true;
            }
            return false;
        }

    }

    /**
     * Returns a short key standing for the path, or null when the path is empty, cannot be opened,
     * or reports no readable bytes. Keys count up from 111 by cache size, skipping any key still in
     * use: the first new path gets "111", the second "112". A path seen before returns its earlier
     * key without reopening the
     * file.
     */
    public String resolvePath(Context ctx, String path) {
        InputStream inputStream = null;
        try {
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            // Cache lookup by hash of the path; a hit returns before any stream is opened.
            if (!TextUtils.isEmpty((CharSequence) hashPathCache.get(path.hashCode()))) {
                return (String) hashPathCache.get(path.hashCode());
            }
            if (path.startsWith("asset://") && ctx != null) {
                String assets = path.startsWith("asset:///") ? path.replace("asset:///", "") : path.replace("asset://", "");
                inputStream = ctx.getAssets().open(assets);
            } else {
                inputStream = new FileInputStream(path);
            }
            // An empty or zero-length source is not cached and yields null.
            if (inputStream.available() > 0) {
                int next = pathCache.size() + 111;
                while (pathCache.containsKey(String.valueOf(next))) {
                    next++;
                }
                final String key = String.valueOf(next);
                pathCache.put(key, path);
                hashPathCache.put(path.hashCode(), key);
                return key;
            }
            return null;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo fragment,
                                                RecorderAEFragmentCtrl.Parameters parameters) {
        if (recorderView != null) {
            return recorderView.createAEFragmentCtrl(fragment, parameters);
        } else {
            return null;
        }
    }

    public boolean removeAEFragment(AEFragmentInfo fragment) {
        if (recorderView != null) {
            return recorderView.removeAEFragment(fragment);
        } else {
            return false;
        }
    }

    /**
     * The mirror setting is written to the config only when a view exists; without one, nothing is
     * stored and false is returned.
     */
    public boolean setScreenMirror(boolean opened) {
        if (recorderView != null) {
            getConfig().setEnableFrontMirror(opened);
            return true;
        } else {
            return false;
        }
    }

    public RecorderMediaObjectCtrl addMediaObject(MediaObject mediaObject, boolean removeOthers) {
        if (recorderView != null) {
            return recorderView.createMediaObjectCtrl(mediaObject, removeOthers);
        } else {
            return null;
        }
    }

    public boolean removeMediaObject(MediaObject mediaObject) {
        if (recorderView != null) {
            return recorderView.addMediaObject(mediaObject);
        } else {
            return false;
        }
    }

    public RecorderBlendEffectCtrl addBlendEffectControl(BlendEffectObject paster) {
        if (recorderView != null) {
            return recorderView.createBlendEffectCtrl(paster);
        }
        return null;
    }

    public RecorderParticleEffectCtrl addParticleEffectControl(Particle particle) {
        if (recorderView != null) {
            return recorderView.createParticleCtrl(particle);
        }
        return null;
    }

    public RecorderFilterEffectCtrl addFilterEffectControl(EffectInfo effect) {
        if (recorderView != null) {
            return recorderView.createFilterEffectCtrl(effect, 0);
        }
        return null;
    }

    public boolean addMusicTrack(Music music) {
        return getAudioController().addMusic(music);
    }

    /**
     * Always returns null, whatever setEffectList stored.
     */
    public List getEffectListOrNull() {
        return null;
    }
}
