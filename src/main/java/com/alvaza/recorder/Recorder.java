/*
 * Wraps a native recorder and runs start, stop and encode work on a dedicated HandlerThread
 * through Handler messages. Callers queue requests from any thread, and handleMessage runs them in
 * queue order. The native side reports errors, progress and encoded data back through the static
 * postEventFromNative, which holds the instance only by WeakReference. Most settings go through
 * native_applyFeature, which takes a numeric feature code and up to three arguments. State flags
 * are read and written under the instance lock, and isRecording is atomic so it can be read
 * without locking. Call configure while not recording, then startRecord, then feedFrames for each
 * frame, then stopRecord, and release last.
 */
package com.alvaza.recorder;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.models.MusicFilterType;
import com.alvaza.recorder.api.IRecorderEncodeDataCallBack;
import com.alvaza.utils.Log;

import app.shot.ErrorLogger;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 录制核心类：在独立线程上调度 native 层的开始、停止与编码。
 */
class Recorder implements Handler.Callback {
    /**
     * Reads under the instance lock. pauseRecord and continueRecord write the flag without taking
     * that lock.
     */
    synchronized boolean isPausedState() {
        return isPaused;
    }

    public boolean isRecordingState() {
        return isRecording.get();
    }

    synchronized boolean isStartingState() {
        return isStarting;
    }

    /**
     * Written only through setRecording. handleStartRecord sets it after a successful native
     * start, and stopRecordInternal clears it.
     */
    private final AtomicBoolean isRecording = new AtomicBoolean();

    public interface RecordStatusListener {
        /**
         * 录屏状态回调。参见 {@link NativeErrorInfo}。 不在UI线程.
         * 
         * @param code
         *            状态码。负数：失败。
         * @param info
         *            信息
         */
        void onStatus(int code, String info);
    }

    /**
     * The three message codes below are handled by handleMessage on the recorder thread.
     */
    private static final int MSG_START_RECORD = 1;
    private static final int MSG_STOP_RECORD = 2;
    private static final int MSG_ENCODE_FRAMES = 3;
    /**
     * The shown Java code never writes this field. release calls native_release only when it is
     * nonzero.
     */
    private long m_lNativeContext;//加载jni会赋值
    /**
     * Becomes null after release. stopRecord, pauseRecord and feedFrames check for null, but
     * startRecord does not, so startRecord must come before release.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * postEventFromNative overwrites this on each progress event, and startRecord resets it to 0.
     */
    private int encodedFrameCount;
    private RecordStatusListener statusListener;
    /**
     * Set by stopRecord and cleared only in stopRecordInternal. Until it is cleared, further stop
     * requests are refused and feedFrames drops frames.
     */
    private boolean isStopping;
    /**
     * When set, handleStartRecord skips the native start and then queues a stop.
     */
    private boolean isSimulated;
    private boolean isPaused;
    private boolean isMirror;
    private boolean isAudioEnabled;
    private boolean isStarting;
    /**
     * Lets only one stopRecordInternal call reach native_stopRecord. It covers the case where
     * handleError and a queued stop message overlap.
     */
    private boolean isStopInProgress;
    private IRecorderEncodeDataCallBack encodeDataCallback;
    /**
     * Taken from bit 0 of the encode callback's flag. It decides whether dispatchEncodedData reads
     * datas[1] as a Long handle or as a ByteBuffer.
     */
    private boolean isTextureMode;

    /**
     * The WeakReference passed to native_setup lets this object be collected while the native side
     * still holds it. The thread name adds the hash code and density, giving for example
     * "RecorderThread-12345(320)".
     */
    public Recorder(int displayDensity) {
        // Native setup runs before the thread exists, so a native event can arrive before handler
        // is assigned.
        native_setup(new WeakReference<Recorder>(this), RecorderManager
                .getInstance().isDebugEnabled(), displayDensity);
        handlerThread = new HandlerThread("RecorderThread-" + hashCode() + "("
                + displayDensity + ")");
        handlerThread.start();
        // Passing this as the callback routes every message to handleMessage on the new thread.
        handler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * Calls release during garbage collection. release nulls handler and handlerThread, so a
     * second call skips those steps.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * Only pending encode messages are removed. A queued start or stop message is still delivered
     * by quitSafely if it is already due, while quit drops it.
     */
    public void release() {
        if (handler != null) {
            handler.removeMessages(MSG_ENCODE_FRAMES);
            handler = null;
        }
        if (handlerThread != null) {
            // quitSafely is called only when CoreUtils.hasJELLY_BEAN_MR2() is true.
            if (CoreUtils.hasJELLY_BEAN_MR2())
                handlerThread.quitSafely();
            else
                handlerThread.quit();
            handlerThread = null;
        }
        if (m_lNativeContext != 0) {
            native_release();
        }
    }

    public static native int apiRDVideoEncypt(String path);

    public static native int apiIsRDEncyptVideo(String path);

    synchronized void setMirror(boolean mirror) {
        isMirror = mirror;
    }

    /**
     * Sends feature code 10 with the value as the first int. handleStartRecord uses this to pass
     * the beauty level before each native start.
     */
    public void setEncodeParam(int param) {
        native_applyFeature(10, param, 0, null);
    }

    /**
     * 返回已经编码的帧数
     */
    int getEncodedFrameCount() {
        return encodedFrameCount;
    }

    /**
     * Sends feature code 13.
     */
    public void setRecordMode(int reedit) {
        native_applyFeature(13, reedit, 0, null);
    }

    /**
     * Called by the native layer with the WeakReference given to native_setup. It returns null
     * once the recorder has been collected, and it always returns null otherwise. Event 1 is an
     * error, event 2 is progress and event 3 is encoded data.
     */
    private static Object postEventFromNative(Object weakThiz, int what,
            int arg1, int arg2, Object obj) {
        Recorder core = (Recorder) ((WeakReference<?>) weakThiz).get();
        if (core == null) {
            return null;
        }
        if (what == 1) {// error
            core.handleError(arg1);
        } else if (what == 2) {
            // For progress events, arg1 is stored as the encoded frame count, and arg1 and arg2
            // are forwarded to the manager.
            core.encodedFrameCount = arg1;
            RecorderManager.getInstance().postStatus(arg1, arg2);
        } else if (what == 3 && core.encodeDataCallback != null) {
            core.dispatchEncodedData(arg1, arg2, obj);
        }

        return null;
    }

    /**
     * 设置增强滤镜数据
     *
     * @param glsl
     */
    void setEnhanceFrames(byte[][] glsl) {
        // Each byte array is one serialized shader, as built by RecorderPreviewUtil.setPreviewSize
        // and applyFilter.
        native_applyFeature(14, 0, 0, glsl);
    }

    /**
     * Maps the native code to an app result and message through NativeErrorInfo. An unmapped code
     * is kept as it is, with an empty message. The recording is then stopped with wait set, so a
     * notifyRecordEnd goes out before the status listener and notifyRecordFailed are called.
     */
    private void handleError(int resultCode) {
        String errorinfo = "";
        NativeErrorInfo errorInfo = NativeErrorInfo.fromErrorCode(resultCode);
        if (errorInfo != null) {
            errorinfo = errorInfo.errorInfo;
            resultCode = errorInfo.appResult;
        }
        ErrorLogger.log("Recorder got error:" + resultCode + ",info:" + errorinfo);

        // A result of 0 becomes -1 so that receivers see it as a failure.
        if (resultCode == 0) {
            resultCode = -1;
        }
        stopRecordInternal(true);
        if (statusListener != null) {
            statusListener.onStatus(resultCode, errorinfo);
        }

        RecorderManager.getInstance().notifyRecordFailed(resultCode, errorinfo);
    }

    public void setRecordListener(RecordStatusListener listener) {
        statusListener = listener;
    }

    /**
     * Passing null clears only the Java callback and sends nothing to native. Encoded-data events
     * are then ignored.
     */
    public void setEncodeDataCallback(IRecorderEncodeDataCallBack listener) {
        encodeDataCallback = listener;
        if (listener != null) {
            // Only bit 0 of the flag decides texture mode. For example, flag 3 turns it on and
            // flag 2 leaves it off. The whole flag is still passed as feature 12.
            isTextureMode = (listener.flag() & 0x1) == 1;
            native_applyFeature(12, encodeDataCallback.flag(), 0, null);
            // Registering a callback also sets mixed audio to a fixed name, an empty second path
            // and volume 1.0.
            setMixAudio("PATH_FUN_MIXAUDIO", "", 1);
        }
    }

    /**
     * The volume is scaled by 10000 and truncated. For example, 0.75 becomes 7500 and 1.0 becomes
     * 10000. Both strings are passed as a two-element Object array.
     */
    public void setMixAudio(String mixAudio, String mixAudio2,
            double mixAudioVolume) {
        native_applyFeature(8, (int) (mixAudioVolume * 10000), 0,
                new Object[] { mixAudio, mixAudio2 });
    }

    /**
     * Returns -1 without calling native unless recording is active. Pending encode messages are
     * removed, and feedFrames drops frames while isPaused is set.
     */
    public int pauseRecord() {
        if (isRecordingState()) {
            if (handler != null)
                handler.removeMessages(MSG_ENCODE_FRAMES);
            isPaused = true;
            return native_pauseRecord();
        }
        return -1;
    }

    /**
     * Returns -1 unless a pause is in effect. feedFrames resumes once isPaused is false.
     */
    public int continueRecord() {
        if (isPausedState()) {
            isPaused = false;
            return native_continueRecord();
        }
        return -1;
    }

    /**
     * Feature code 11 is shared by several calls, told apart by the first int: 0 in
     * setPreviewSize, 1 in isEncoding, 2 in setRotation and 3 here.
     */
    void resetEncoder() {
        native_applyFeature(11, 3, 0, null);
    }

    void setBitrate(int bitrate) {
        native_applyFeature(4, bitrate, 0, null);
    }

    /**
     * Does nothing while recording. It sends the video config with the front-mirror flag, then the
     * audio config, then the hardware flag, then the renderer, using feature codes 1, 2, 3 and 9
     * in that order.
     */
    void configure(SurfaceRenderer renderer) {
        if (!isRecordingState()) {
            native_applyFeature(1, getRecordConfig()
                    .isEnableFrontMirror() ? 1 : 0, 0, getRecordConfig()
                    .getVideoConfiguration().getValues());
            native_applyFeature(2, 0, 0, getRecordConfig()
                    .getAudioConfig().getValues());
            native_applyFeature(3, getRecordConfig()
                    .isEnableHW() ? 1 : 0, 0, null);

            native_applyFeature(9, 0, 0, renderer);
        }
    }

    private RecorderConfigHelper getRecordConfig() {
        return RecorderManager.getInstance().getConfig();
    }

    void setPreviewSize(int w, int h) {
        native_applyFeature(11, 0, 0, new int[] { w, h });
    }

    public void setMusicFilter(int type) {
        native_applyFeature(6, type, 0, null);
    }

    public void setEncodeMode(int mode) {
        native_applyFeature(7, mode, 0, null);
    }

    public boolean isAudioEnabled() {
        return isAudioEnabled;
    }

    public void setAudioEnabled(boolean enable) {
        isAudioEnabled = enable;
        native_applyFeature(5, enable ? 1 : 0, 0, null);
    }

    public synchronized void setSimulated(boolean simulated) {
        this.isSimulated = simulated;
    }


    synchronized void setStarting(boolean starting) {
        isStarting = starting;
    }

    /**
     * Throws with code -4 while already recording. Otherwise the start runs later on the recorder
     * thread, and the outcome is reported through the status listener and the manager.
     */
    public void startRecord() throws RecorderException {
        if (isRecordingState()) {
            throw new RecorderException(-4, "Recording...");
        }
        synchronized (this){
            // isStarting stays true until handleStartRecord finishes. Any start message still
            // waiting is removed, so repeated calls before the thread runs lead to a single native
            // start.
            isStarting = true;
            handler.removeMessages(MSG_START_RECORD);
            handler.obtainMessage(MSG_START_RECORD).sendToTarget();
        }
        // This reset happens on the caller's thread, before the queued start has run.
        encodedFrameCount = 0;
    }

    /**
     * Returns false when a stop is already pending. A wait of true is carried in arg1, and it
     * makes stopRecordInternal send the record-end notification.
     */
    public synchronized boolean stopRecord(boolean wait) {
        if (isStopping)
            return false;

        isStopping = true;
        if (handler != null) {
            handler.removeMessages(MSG_STOP_RECORD);
            handler.obtainMessage(MSG_STOP_RECORD, wait ? 1 : 0, 0)
                    .sendToTarget();
        }
        return true;
    }

    /**
     * On older systems this returns false without calling native. Otherwise a native result of 0
     * or more counts as success.
     */
    boolean initializeTransmit(EGLContext eglContext) {
        return CoreUtils.hasJELLY_BEAN_MR2()
                && native_initializeTransmit(eglContext.getNativeHandle()) >= 0;
    }

    void setRotation(int rotation) {
        native_applyFeature(11, 2, rotation, null);
    }

    /**
     * Only a Long result equal to 1 counts as encoding. Null or any other type gives false.
     */
    boolean isEncoding() {
        Object ret = native_applyFeature(11, 1, 0, null);
        if (ret instanceof Long)
            return ((Long) ret).longValue() == 1;
        return false;
    }

    /**
     * For event 1 (video) and event 2 (audio), obj is an Object array. Element 0 is the timestamp
     * as a Long, and element 1 is either a Long handle or a ByteBuffer, depending on
     * isTextureMode. For audio, element 2 is the sample count as a Long. A badly shaped array
     * raises ClassCastException or NullPointerException, and the catch below swallows it too.
     */
    private void dispatchEncodedData(int what, int arg1, Object obj) {
        try {
            if (what == 1) {
                Object[] datas = (Object[]) obj;
                long ts = (Long) datas[0];
                if (isTextureMode) {
                    long texureName = (Long) datas[1];
                    // A zero handle or an empty buffer is skipped without calling the callback.
                    if (texureName != 0)
                        encodeDataCallback.onGetVideoEncodeData(texureName,
                                getRecordConfig().getVideoWidth(),
                                getRecordConfig().getVideoHeight(),
                                getRecordConfig().getVideoWidth(),
                                getRecordConfig().getVideoWidth()
                                        * getRecordConfig().getVideoHeight()
                                        * 4, ts);
                } else {
                    ByteBuffer byteBuffer = (ByteBuffer) datas[1];
                    if (byteBuffer != null && byteBuffer.remaining() > 0)
                        encodeDataCallback.onGetVideoEncodeData(
                                byteBuffer, getRecordConfig().getVideoWidth(),
                                getRecordConfig().getVideoHeight(),
                                getRecordConfig().getVideoWidth(),
                                getRecordConfig().getVideoWidth()
                                        * getRecordConfig().getVideoHeight()
                                        * 4, ts);
                }
            } else if (what == 2) {
                Object[] datas = (Object[]) obj;
                long ts = (Long) datas[0];
                int sample = (int) ((Long) datas[2]).longValue();
                if (isTextureMode) {
                    long readBuffer = (Long) datas[1];
                    if (readBuffer != 0)
                        encodeDataCallback.onGetAudioEncodeData(readBuffer, sample,
                                getRecordConfig().getAudioConfig().getSampleRate(),
                                getRecordConfig().getAudioConfig().getChannels(), ts);
                } else {
                    ByteBuffer byteBuffer = (ByteBuffer) datas[1];
                    if (byteBuffer != null && byteBuffer.remaining() > 0)
                        encodeDataCallback.onGetAudioEncodeData(
                                byteBuffer, sample,
                                getRecordConfig().getAudioConfig().getSampleRate(),
                                getRecordConfig().getAudioConfig()
                                        .getChannels(), ts);
                }
            }
        } catch (RuntimeException e) {
            // 忽略回调中的异常
        }
    }

    /**
     * An unknown code returns false, so Handler falls back to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
        case MSG_START_RECORD:
            handleStartRecord();
            break;
        case MSG_STOP_RECORD:
            stopRecordInternal(message.arg1 == 1);
            break;
        case MSG_ENCODE_FRAMES:
            native_encodeFrames();
            break;
        default:
            return false;
        }

        return true;
    }

    /**
     * Before starting natively, this pushes the manager's music filter ordinal, its beauty level,
     * and the filter index when it is above 0. In simulated mode the code stays 0 and takes the
     * failure branch. The listener gets whatever NativeErrorInfo maps 0 to, recording is never
     * set, and the stop queued below returns at once, clearing isStopping.
     */
    private void handleStartRecord() {
        int code = 0;
        String info = "";
        if (!isSimulated) {
            MusicFilterType filterType = RecorderManager.getInstance().getMusicFilter();
            if (filterType != null)
                setMusicFilter(filterType.ordinal());
            setEncodeParam(RecorderManager.getInstance().getBeautyLevel());
            int filterIndex=RecorderManager.getInstance().getFilterIndex();
            if(filterIndex>0)
                setEncodeMode(filterIndex);
            code = native_startRecord();
        }
        // Any positive native result means the recording started. It is reported as 1.
        if (code <= 0) {
            NativeErrorInfo nativeErrorInfo = NativeErrorInfo
                    .fromErrorCode(code);
            if (nativeErrorInfo != null) {
                info = nativeErrorInfo.errorInfo;
                code = nativeErrorInfo.appResult;
                ErrorLogger.log("onStartRecord:" + code + "," + info);
                Log.e("RecorderCore(R)", "onStartRecord:" + code + "," + info);
            } else {
                ErrorLogger.log("onStartRecord:" + code);
            }

            if (statusListener != null) {
                statusListener.onStatus(code, info);
            }
        } else {
            code = 1;
            setRecording(true);
        }

        // Cleared under the lock in both branches, only after the outcome is known, so
        // isStartingState does not turn false early.
        synchronized (this) {
            isStarting = false;
        }

        if (isSimulated)
            stopRecord(false);
        else
            RecorderManager.getInstance().notifyRecordStart(code, info);
    }

    private void setRecording(boolean isRecording) {
        this.isRecording.set(isRecording);
    }

    /**
     * When nothing is recording, this only clears isStopping, so a stop request never leaves the
     * guard stuck. The native stop runs outside the lock. Every flag is reset together under the
     * lock at the end.
     */
    private void stopRecordInternal(boolean wait) {
        synchronized (this) {
            if (!isRecording.get()) {
                isStopping = false;
                return;
            }
            if (isStopInProgress)
                return;
            isStopInProgress = true;
        }

        int code = 1;
        String info = "";

        if (handler != null)
            handler.removeMessages(MSG_ENCODE_FRAMES);
        code = native_stopRecord();

        if (wait) {
            // Failure codes are mapped through NativeErrorInfo, and an unmapped one becomes -1.
            // Success codes are reported as they are.
            if (code <= 0) {
                NativeErrorInfo nativeErrorInfo = NativeErrorInfo
                        .fromErrorCode(code);
                if (nativeErrorInfo != null) {
                    info = nativeErrorInfo.errorInfo;
                    code = nativeErrorInfo.appResult;
                } else
                    code = -1;
            }
            RecorderManager.getInstance().notifyRecordEnd(code, info);
        }

        synchronized (this) {
            isStarting = false;
            isStopping = false;
            isPaused = false;
            setRecording(false);
            isStopInProgress = false;
        }
    }

    /**
     * Called by RecorderPreviewUtil.drawFrame for each drawn preview frame, with nanoseconds since
     * its clock started. Frames are dropped while stopping, not recording or paused.
     */
    public void feedFrames(M[] frames, long recordTimanoo) {
        if (isStopping)
            return;
        if (!isRecording.get() || isPaused)
            return;
        // A native result of 1 or more queues one encode message, so encoding itself runs on the
        // recorder thread.
        if (1 <= native_setRecordFrames(frames, recordTimanoo)) {
            if (handler != null)
                handler.obtainMessage(MSG_ENCODE_FRAMES).sendToTarget();
        }
    }

    /**
     * Plain audio goes through the mix path with pts 0, volume 1, index 0 and offset 0.
     */
    int encodeAudio(byte[] data) {
        return native_audioMixEncodeAndTransmit(0, data, 1, 0, 0);
    }

    /**
     * A pts of 0 or less returns -1 without calling native. The same rule holds for the ByteBuffer
     * overload.
     */
    int encodeAudioMix(int pts, byte[] data, float volume, int index, int offset) {
        if (pts > 0)
            return native_audioMixEncodeAndTransmit(pts, data, volume, index,
                    offset);
        return -1;
    }

    int encodeAudioMixBuffer(int pts, ByteBuffer buffer, float volume,
            int index, int offset) {
        if (pts > 0)
            return native_audioMixEncodeAndTransmit(pts, buffer, volume, index,
                    offset);
        return -1;
    }

    static native void native_init();

    private native void native_release();

    private native void native_setup(Object recorder, boolean debug,
            int displayDensity);

    public native int uninitializeTransmit();

    private native int native_initializeTransmit(long eGLContext);

    public native int audioEncodeAndTransmit(short[] ptr, int sampleSize);

    private native int native_startRecord();

    private native int native_stopRecord();

    private native int native_pauseRecord();

    private native int native_continueRecord();

    private native int native_setRecordFrames(Object[] frames, long recordTime);

    private native void native_encodeFrames();

    private native int native_audioMixEncodeAndTransmit(int pts, byte[] buffer,
            float volume, int index, int offset);

    private native int native_audioMixEncodeAndTransmit(int pts,
            ByteBuffer buffer, float volume, int index, int offset);

    /**
     * The single entry point for numbered settings. The return type depends on the code; for
     * example, isEncoding expects a Long.
     */
    private native Object native_applyFeature(int flag, int paramInt1,
            int paramInt2, Object morePara);
}
