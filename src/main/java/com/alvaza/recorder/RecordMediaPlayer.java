package com.alvaza.recorder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.alvaza.internal.editor.EditorSurfaceSource;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.recorder.modal.Frame;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * RecordPlayer class can be used to control the playback of audio/video
 */
class RecordMediaPlayer {
    protected String TAG = "RecorderCore(player)";

    /**
     * 0 means there is no native player; most calls check this before going native.
     */
    private long m_nNativeContext; // accessed by native methods

    private PlayerEventHandler mHandler;
    /**
     * Positions and durations from native are multiplied by this.
     */
    private double mSpeed = 1.0f;
    private boolean mLooping;
    private boolean mPrepared;
    /**
     * -1 means no seek is waiting for prepare.
     */
    private int mPendingSeek = -1;
    private boolean mStartPending;
    private boolean mPausePending;
    private boolean mPreparing;

    private Frame mOutputFrame;

    private PreparedListener mPreparedListener;
    private CompletionListener mCompletionListener;
    private ErrorListener mErrorListener;
    private InfoListener mInfoListener;

    /*
     * Reschedules itself every 300 ms while playback is running.
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mHandler != null) {
                // Removing before re-posting keeps at most one progress callback queued.
                mHandler.removeCallbacks(mProgressRunnable);
                mHandler.postDelayed(mProgressRunnable, 300);
            }
        }
    };
    long mLastPosition;

    /**
     * Native code calls this with the weak reference given to native_setup. It returns null once
     * the player has been collected.
     */
    private static Object postEventFromNative(Object mediaPlayer_ref, int what,
                                              int arg1, int arg2, Object obj) {
        RecordMediaPlayer p = (RecordMediaPlayer) ((WeakReference) mediaPlayer_ref)
                .get();
        if (p == null) {
            return null;
        }
        // Event 300 is answered synchronously with an output target; arg1 == 0 requests the
        // pre-draw surface.
        if (what == 300) {
            return p.acquireOutput(arg1 == 0);
        }
        // All other events go to the handler thread. They are dropped when no looper was
        // available.
        if (p.mHandler != null) {
            Message m = p.mHandler
                    .obtainMessage(what, arg1, arg2, obj);
            p.mHandler.sendMessage(m);
        }
        return null;
    }

    @Override
    protected void finalize() {
        if (m_nNativeContext != 0) {
            native_finalize();
        }
    }

    private RecorderPreviewUtil mPreviewUtil;

    /**
     * Default constructor.
     * <p/>
     * When done with the RecordPlayer, call release() to free the native resources.
     * </p>
     */
    public RecordMediaPlayer() {
        this(null);
    }

    /**
     * Throws IllegalStateException if AlvaZa is not initialized. The no-argument constructor
     * leaves the preview util null.
     */
    public RecordMediaPlayer(RecorderPreviewUtil previewUtil) {
        // Native setup requires a weak reference to our object.
        initialize();
        mPreviewUtil = previewUtil;
    }

    /**
     * Resets the MediaPlayer to its uninitialized state. After calling this
     * method, you will have to initialize it again by setting the data source
     * and preparing it.
     */
    public final void reset() {
        logDebug("resetAndPlay");
        if (mHandler != null)
            mHandler.removeCallbacks(mProgressRunnable);
        if (m_nNativeContext != 0) {
            native_reset();
        }
        resetVideoSize();
        mPrepared = false;
        mPreparing = false;
        mPausePending = false;
        mStartPending = false;
        mPendingSeek = -1;
    }

    /**
     * It resets the VideoWidth and VideoHeight value when a new media file is initialized.
     */
    private final void resetVideoSize() {
        mVideoWidth = -1;
        mVideoHeight = -1;
    }

    public double getSpeed() {
        return mSpeed;
    }

    /**
     * Check a RecordPlayer whether LoopMode is set or reset.
     *
     * @return boolean value. if it's true,then RecordMediaPlayer is in LoopMode
     * now,else be not in the state.
     */
    public boolean isLooping() {
        return mLooping;
    }

    /**
     * Gets the media current play state.
     *
     * @return boolean state. If the state of media is playing,it will return true,else it will return false.
     */
    public final boolean isPlaying() {
        if (m_nNativeContext != 0) {
            return native_isPlaying();
        }
        return false;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    /**
     * Releases the native player and drops the listeners.
     */
    public void release() {
        resetVideoSize();
        mCompletionListener = null;
        mErrorListener = null;
        mInfoListener = null;
        mPreparedListener = null;
        if (m_nNativeContext != 0) {
            setMixHandle((Recorder) null);
            native_release();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mProgressRunnable);
        }
    }

    /**
     * Pausing the media that are played; if not prepared yet, the pause is applied once prepared.
     */
    public final void pause() {
        logDebug("pause");
        if (m_nNativeContext != 0) {
            // When not yet prepared, this starts preparing, and the pause is applied by the
            // prepared message.
            if (!mPrepared) {
                prepareAsync();
                mPausePending = true;
            } else {
                pausePlayback();
            }
        }
    }

    /**
     * Starts preparing the media file for playback, unless already preparing.
     */
    public final void prepareAsync() {
        // mPreparing stops a second native prepare; the prepared message clears it.
        if (!mPreparing && m_nNativeContext != 0) {
            native_prepareAsync();
            mPreparing = true;
        }
    }

    /**
     * Starts playback; if not prepared yet, playback starts once prepared.
     */
    public final void start() {
        logDebug("start");
        // No native check is needed here, because prepareAsync and startPlayback both test the
        // context.
        if (!mPrepared) {
            prepareAsync();
            mStartPending = true;
        } else {
            if (!isPlaying()) {
                startPlayback();
            }
        }
    }

    private void startPlayback() {
        if (m_nNativeContext != 0) {
            native_start();
            if (mHandler != null) {
                // The first progress tick comes after 100 ms; the runnable then repeats every 300
                // ms.
                mHandler.postDelayed(mProgressRunnable, 100);
            }
        }
    }

    /**
     * Stops the media that is preparing or playing.
     */
    public final void stop() {
        logDebug("stop");
        if (m_nNativeContext != 0) {
            native_stop();
            if (mHandler != null) {
                mHandler.removeCallbacks(mProgressRunnable);
            }
        }
    }

    public RecordMediaPlayer setSpeed(double speed) {

        // Playback is paused and not resumed after the speed change.
        if (isPlaying()) {
            pause();
        }
        this.mSpeed = speed;
        logDebug("Play speed:" + speed);
        native_setSpeed(mSpeed);
        return this;
    }

    /**
     * Sets the file path by DataSource.
     *
     * @throws IOException The path is null or the file does not exist.
     */
    public final void setDataSource(String data) throws IOException {
        // Existence is checked on the path as given; only the native call receives the trimmed
        // string.
        if (data == null || !new File(data).exists()) {
            throw new IOException("Invalid path: " + data);
        }
        native_setDataSource(data.trim()); // Strip surrounding spaces from the path.
    }

    /**
     * Sets the Player loop playing or not,default is false.
     */
    public RecordMediaPlayer setLooping(boolean looping) {
        mLooping = looping;
        return this;
    }

    public final void enableHWDecoder(boolean e) {
        native_enableHWDecoder(e);
    }

    /**
     * Returns the current play position in milliseconds.
     */
    public final int getCurrentPosition() {
        // Scaled by speed and truncated; a native 2000 ms at speed 1.5 gives 3000.
        int val = (int) (native_getCurrentPosition() * mSpeed);
        return val;
    }

    /**
     * Returns the duration of the file, given to the setDataSource function by milliseconds.
     */
    public final int getDuration() {
        return (int) (native_getDuration() * mSpeed);
    }

    /**
     * Sets whether the native player repeats automatically.
     */
    public final void setAutoRepeat(boolean onoff) {
        native_setAutoRepeat(onoff);
    }

    private native boolean native_isPlaying();

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    private native void native_finalize();

    private native void native_pause();

    private native void native_prepareAsync();

    private native void native_reset();

    private native void native_seekTo(int msec);

    /**
     * Set the time range to specify the start time and end time.
     *
     * @param startTime the start time.
     * @param endTime   the end time.
     */
    public final void setTimeRange(float startTime, float endTime) {
        // Seconds to milliseconds, truncated: 1.5 becomes 1500.
        native_setTimeRange((int) (startTime * 1000), (int) (endTime * 1000));
    }

    private native void native_setTimeRange(int startms, int endms);

    protected native void native_setMixFactor(float volume);

    private native void native_setAutoRepeat(boolean onoff);

    private native void native_start();

    private native void native_stop();

    private native void native_release();

    private native void native_setRateRange(long sMs, long eMs, float rate);

    private native void native_mute(boolean m);

    private native void native_setDataSource(String path);

    private native void native_setOutputFrame(Object obj);

    private native void native_setSpeed(double speed);

    private native void native_enableDropFrame(boolean e);

    private native void native_enableHWDecoder(boolean e);

    private native void native_setMixHandle(Object cmh);

    private native void native_setVideoSurface(Surface surface);

    private synchronized native boolean native_getSnapshot(long timeMs, Bitmap bitmap, boolean blur);

    private native void native_setup(Object mediaplayer_this, boolean enable);

    static native void native_init();

    /**
     * Passing null clears the handle; release does this before freeing the native player.
     */
    void setMixHandle(Recorder mixHandle) {
        native_setMixHandle(mixHandle);
    }

    /**
     * Stays -1 until a prepared or size-changed message arrives.
     */
    private int mVideoWidth = -1;
    private int mVideoHeight = -1;

    public interface CompletionListener {
        void onCompletion(RecordMediaPlayer mp);
    }

    public interface ErrorListener {
        boolean onError(RecordMediaPlayer mp, int what, int extra);
    }

    public interface InfoListener {
        boolean onInfo(RecordMediaPlayer mp, int what, int extra);
    }

    public interface BufferingListener {
    }

    public interface PreparedListener {
        void onPrepared(RecordMediaPlayer mp);
    }

    public interface ProgressListener {
    }

    private interface VideoSizeCallback {
    }

    /**
     * Set a listener that is called when the RecordPlayer has been prepared.
     */
    public final void setPreparedListener(PreparedListener l) {
        mPreparedListener = l;
    }

    /**
     * Set a listener that is called when the RecordPlayer completes playback.
     */
    public final void setCompletionListener(CompletionListener l) {
        mCompletionListener = l;
    }

    /**
     * Set a listener that is called when the RecordPlayer reports an error.
     */
    public final void setErrorListener(ErrorListener l) {
        mErrorListener = l;
    }

    /**
     * Set a listener that is called when the RecordMediaPlayer reports info.
     */
    public final void setInfoListener(InfoListener l) {
        mInfoListener = l;
    }


    final void setOutputFrame(final Frame obj) {
        mOutputFrame = obj;
        // obj must not be null; native receives its internal frame.
        native_setOutputFrame(obj.getInternalFrame());
    }

    /**
     * In pre-draw mode this returns a new Surface over the layer's surface source or texture, or
     * null for any other result. Otherwise it returns TRUE when the layer was applied, else null.
     */
    private Object acquireOutput(boolean predraw) {
        if (mOutputFrame != null) {
            if (predraw) {
                Object f = mPreviewUtil.applyLayer(mOutputFrame);
                if (f instanceof EditorSurfaceSource) {
                    return new Surface(((EditorSurfaceSource) f).getSurface());
                } else if (f instanceof SurfaceTexture) {
                    return new Surface((SurfaceTexture) f);
                }
                return null;
            } else {
                final boolean result = mPreviewUtil.applyLayerSimple(mOutputFrame);
                if (result) {
                    return Boolean.TRUE;
                }
            }
        }
        return null;
    }

    private class PlayerEventHandler extends Handler {
        private RecordMediaPlayer mPlayer;

        public PlayerEventHandler(RecordMediaPlayer mp, Looper looper) {
            super(looper);
            mPlayer = mp;

        }

        @Override
        public void handleMessage(Message msg) {
            // Events that arrive after the native context is cleared are ignored.
            if (mPlayer.m_nNativeContext == 0) {
                return;
            }
            switch (msg.what) {
                case 0:
                case 4:
                    // Nothing to do
                    break;
                case 1:
                    // Prepared
                    mVideoWidth = msg.arg1;
                    mVideoHeight = msg.arg2;
                    mPrepared = true;
                    mPreparing = false;
                    // A pending start wins over a pending pause, and both flags are cleared.
                    if (mStartPending) {
                        mStartPending = false;
                        mPausePending = false;
                        startPlayback();
                    } else if (mPausePending) {
                        mPausePending = false;
                        mStartPending = false;
                        pausePlayback();
                    }
                    // The seek is applied after start or pause and before the prepared listener
                    // runs.
                    if (mPendingSeek >= 0) {
                        seekInternal(mPendingSeek);
                        mPendingSeek = -1;
                    }
                    if (mPreparedListener != null) {
                        mPreparedListener.onPrepared(mPlayer);
                    }
                    break;
                case 5:
                    // Video size changed
                    mVideoWidth = msg.arg1;
                    mVideoHeight = msg.arg2;

                    // Resizes the output frame to the new video size.
                    if (mOutputFrame != null)
                        mOutputFrame.setSize(mVideoWidth, mVideoHeight);
                    break;
                case 100:
                    // Error
                    if (mErrorListener == null
                            || !mErrorListener.onError(mPlayer, msg.arg1, msg.arg2)) {
                        Log.e(TAG,
                                "Player error (" + msg.arg1 + "," + msg.arg2 + ")");
                    }
                    if (mHandler != null) {
                        removeCallbacks(mProgressRunnable);
                    }
                    break;
                case 200:
                    // Info
                    if (mInfoListener != null) {
                        mInfoListener.onInfo(mPlayer, msg.arg1, msg.arg2);
                    }
                    break;
                case 2:
                    // Completion
                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion(mPlayer);
                    }
                    if (mHandler != null) {
                        removeCallbacks(mProgressRunnable);
                    }
                    break;
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
                    break;
            }

        }
    }

    private void logDebug(final String msg) {
        if (RecorderManager.getInstance().isDebugEnabled()) {
            Log.d(TAG, msg);
        }
    }

    private void initialize() {
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        Looper looper;
        // Events are handled on the calling thread's looper, or on the main looper if it has none.
        if ((looper = Looper.myLooper()) != null) {
            mHandler = new PlayerEventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mHandler = new PlayerEventHandler(this, looper);
        } else {
            mHandler = null;
        }
        // A weak reference is passed so that the native side does not keep the player alive.
        native_setup(
                new WeakReference<RecordMediaPlayer>(this), RecorderManager.getInstance().isDebugEnabled());
    }

    private void pausePlayback() {
        native_pause();
        if (mHandler != null) {
            mHandler.removeCallbacks(mProgressRunnable);
        }
    }

    /**
     * Seeks to specified time position; if not prepared yet, the seek is applied once prepared.
     *
     * @param msec the offset in milliseconds from the start to seek to
     */
    public final void seekTo(int msec) {
        // Before prepare, only the latest seek is kept and is applied on the prepared message.
        if (mPrepared) {
            logDebug("seekTo " + msec);
            seekInternal(msec);
        } else {
            mPendingSeek = msec;
            prepareAsync();
        }
    }

    private void seekInternal(int positionms) {
        if (m_nNativeContext != 0) {
            native_seekTo(positionms);
        }
    }
}
