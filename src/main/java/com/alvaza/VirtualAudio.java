/*
 * Plays and exports a mix of audio clips. Each added Music is turned into an AudioObject, which
 * goes into originalAudios when added with the loop flag and into musicAudios otherwise, while the
 * Music itself goes into musicList. build() feeds both lists, original ones first, into a fresh
 * playback editor and routes its callbacks to the listener fields; start, pause, stop and seekTo
 * only log an error until build has run. export() clones the same objects into a separate export
 * editor, allows one export at a time and maps its results to listener codes. Filter and
 * mix-factor setters update the audio objects and the Music objects already added, and reset
 * releases all of them.
 */
package com.alvaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.internal.AudioFilterParams;
import com.alvaza.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media3.AudioObjectFactory;
import app.media3.CoreConfigStore;
import app.media3.MediaUtils;

public final class VirtualAudio implements PlayerControl {
    /**
     * AudioObjects of music added with isLoop true; build and export add them as sources before
     * musicAudios.
     */
    private List originalAudios;
    /**
     * AudioObjects of music added with isLoop false; setMusicMixFactor changes only these.
     */
    private List musicAudios;
    /**
     * Every added Music, used to skip duplicate adds, to copy filter and mix changes onto the
     * Music objects, and unbound by reset.
     */
    private List musicList;
    /**
     * Filter state for the whole mix, written by the setMusicFilter overloads that take no path
     * and cleared by reset.
     */
    private AudioFilterParams filterParams;
    /**
     * Null until build; each build releases the previous editor and replaces it.
     */
    private EnhanceVideoEditor playbackEditor;
    /**
     * Read only by build, so it applies to editors created later.
     */
    private boolean autoRepeat;
    private PlayerControl.PlayerListener playerListener;
    private PlayerControl.OnInfoListener infoListener;
    private PlayerControl.OnSeekCompleteListener seekCompleteListener;
    /**
     * Non-null while an export is running; a second export call made while it is set is refused.
     */
    private EnhanceVideoEditor exportEditor;
    /**
     * Bound to the main looper, so progressRunnable and its position reports run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * When the core is not initialized, it tries to restore and initialize it from stored
     * configuration. A failure is only logged, so the object is still built; export checks
     * initialization again and reports -10 if it is still missing.
     */
    public VirtualAudio(Context context) {
        if (!CoreHelper.isInitialized()) {
            try {
                CoreConfigStore.restoreAndInitialize(context);
            } catch (InitializeException e) {
                e.printStackTrace();
                Log.e("VirtualAudio","VirtualAudio : AlvaZa  not be initialized....");
            }
        }

        musicList = new ArrayList();
        originalAudios = new ArrayList();
        musicAudios = new ArrayList();
        filterParams = new AudioFilterParams();
    }

    /**
     * Returns the duration that MediaUtils reads into a temporary VideoConfig. The finally block
     * copies the channel count, sample rate and bitrate from that config into audioConfig when one
     * is given, so this copy also runs if reading the duration throws.
     */
    public static float getMediaInfo(String srcPath, AudioConfig audioConfig) {
        VideoConfig config = new VideoConfig();
        try {
            return MediaUtils.getMediaDuration(srcPath, config, true, false);
        } finally {
            if (null != audioConfig)
                audioConfig.setAudioEncodingParameters(
                        config.getAudioNumChannels(), config.getAudioSampleRate(), config.getAudioBitrate());
        }
    }


    /**
     * Seconds are turned into whole milliseconds by truncation, for example 1.2345 s becomes 1234
     * ms.
     */
    public static AudioWavePointInfo getWavePointInfo(String audioPath,
                                                      float startTime, float endTime, int numberOfChannel) {
        return EnhanceVideoEditor.getAudioWavePoint(audioPath, (int) (startTime * 1000),
                (int) (endTime * 1000), numberOfChannel);
    }

    public Music addMusic(String path) throws InvalidArgumentException {
        // Passes zero start and end times, volume 100 and the normal filter.
        return addMusic(path, 0, 0, 100);
    }

    public Music addMusic(String path, float startTime, float endTime, int volume) throws InvalidArgumentException {
        return addMusic(path, startTime, endTime, volume, MusicFilterType.MUSIC_FILTER_NORMAL);
    }


    /**
     * Forwards to the overload that takes a filter type, which treats startTime and endTime as the
     * timeline range, not as the selection range.
     */
    public Music addMusic(String path, float startTime, float endTime, int volume, float speed, boolean isLoop) throws InvalidArgumentException {
        return addMusic(path, startTime, endTime, volume, speed, MusicFilterType.MUSIC_FILTER_NORMAL, isLoop);
    }


    public Music addMusic(String path, float startTime, float endTime, float timelineStart, float timelineEnd, int volume, float speed, boolean isLoop) throws InvalidArgumentException {
        // Sets both the selection and the timeline range, with the normal filter and a filter
        // value of 0.
        return addConfiguredMusic(path, startTime, endTime, timelineStart, timelineEnd, volume, speed, MusicFilterType.MUSIC_FILTER_NORMAL, 0, isLoop);
    }


    public Music addMusic(String path, float startTime, float endTime, int volume,
                          MusicFilterType filterType) throws InvalidArgumentException {
        // Here startTime and endTime become the selection range, the timeline range is left at 0
        // and 0, speed is 1 and the music is not looped.
        return addConfiguredMusic(path, startTime, endTime, 0,0,volume, 1.0f,filterType, 0, false);

    }


    public Music addMusic(String path, float startTime, float endTime, int volume,float speed,
                          MusicFilterType filterType, boolean isLoop) throws InvalidArgumentException {
        // Unlike the overload above, startTime and endTime become the timeline range here, while
        // the selection range is 0 to 0.
        return addConfiguredMusic(path, 0,0,startTime,endTime,volume,speed,filterType,0,isLoop);

    }

    public Music addMusic(String path, float startTime, float endTime, int volume, MusicFilterType filterType, float value)
            throws InvalidArgumentException {

        // The value is passed on as the filter's user input value, with speed 1 and no looping.
        return addConfiguredMusic( path,  startTime,   endTime,   0,  0,   volume,  1.0f,  filterType,value, false);
    }


    /**
     * Creates the playback editor from the added audio and prepares it.
     */
    @Override
    public void build() {
        // Releasing the old editor first means calling build again after adding music replaces
        // playback completely.
        if (playbackEditor != null) {
            playbackEditor.release();
        }
        playbackEditor = new EnhanceVideoEditor();
        // The callbacks read the listener fields when an event fires, so a listener set after
        // build still receives events.
        playbackEditor.setStartListener(new EnhanceVideoEditor.OnStartListener() {
            @Override
            public void onStart(EnhanceVideoEditor editor) {
                if (playerListener != null)
                    playerListener.onPlayerPrepared();
            }
        });
        playbackEditor.setErrorListener(new EnhanceVideoEditor.OnErrorListener() {
            @Override
            public boolean onError(EnhanceVideoEditor editor, int error, int extra) {
                if (playerListener != null)
                    return playerListener.onPlayerError(error, extra);
                return false;
            }
        });
        playbackEditor.setCompleteListener(new EnhanceVideoEditor.OnCompleteListener() {
            @Override
            public void onComplete(EnhanceVideoEditor editor) {
                if (playerListener != null)
                    playerListener.onPlayerCompletion();
            }
        });
        playbackEditor.setCustomEventListener(new EnhanceVideoEditor.OnCustomEventListener() {
            @Override
            public boolean onCustomEvent(EnhanceVideoEditor editor, int timeStamp, int previewNo, Object object) {
                if (infoListener != null)
                    infoListener.onInfo(timeStamp, previewNo, object);
                // Always returns false, whether or not an info listener received the event.
                return false;
            }
        });
        playbackEditor.setPositionListener(new EnhanceVideoEditor.OnPositionListener() {
            @Override
            public void onPosition(EnhanceVideoEditor editor, int position) {
                if (null != seekCompleteListener) {
                    // The editor reports milliseconds, so 2500 becomes 2.5 seconds.
                    seekCompleteListener.onSeekComplete(position / 1000F);
                }
            }
        });
        // Original audio is added before music, the same order that export uses.
        for (int i = 0; i < originalAudios.size(); i++) {
            playbackEditor.addDataSource(((AudioObject) originalAudios.get(i)));
        }
        for (int i = 0; i < musicAudios.size(); i++) {
            playbackEditor.addDataSource(((AudioObject) musicAudios.get(i)));
        }
        // Auto-repeat is applied and prepare is called only after every source has been added.
        playbackEditor.setAutoRepeat(autoRepeat);
        playbackEditor.prepare();
    }

    /**
     * Cancel export
     */
    public VirtualAudio cancelExport() {
        // Only asks the editor to cancel; the field is cleared later by releaseExportEditor in
        // onExportDone.
        if (exportEditor != null) {
            exportEditor.cancelExport();
        }
        return this;
    }

    public void cleanUp() {
        // reset releases the audio objects and both editors, and the listeners are cleared
        // afterwards.
        reset();
        playerListener = null;
        infoListener = null;
        seekCompleteListener = null;
    }

    /**
     * Creates a music object for the given path.
     */
    public Music createMusic(String path) {
        // The Music is only constructed here; it becomes part of the mix only when it is passed to
        // addMusic.
        return new Music(path);
    }

    /**
     * Export audio
     *
     * @param context
     * @param outputPath output file path
     */
    public VirtualAudio export(Context context, String outputPath,
                               AudioConfig audioConfig, final ExportListener exportListener) {
        // A missing initialization is reported through the listener as -10 with no exception,
        // while an empty output path below throws instead.
        if(!CoreHelper.isInitialized()){
            LogUtil.e("AlvaZa not be initialized.................");
            if(exportListener != null){
                exportListener.onExportEnd(-10,0,"AlvaZa not be initialized");
            }
            return this;
        }

        if (TextUtils.isEmpty(outputPath)) {
            throw new IllegalArgumentException("Export file path is null.");
        }

        // Missing parent directories are created; the result of mkdirs is not checked.
        File file = new File(outputPath);
        File parent = file.getParentFile();
        if (null != parent && !parent.exists()) {
            parent.mkdirs();
        }

        // An export already in progress causes an early return, reported as -2 when a listener is
        // given to receive it.
        if (exportEditor != null) {
            Log.e("VirtualAudio", "Exporting.");
            if (exportListener != null) {
                exportListener.onExportEnd(-2, 0, "Exporting");
            }
            return this;
        }
        // The field is set before any source is added, so an overlapping call is turned away with
        // -2.
        exportEditor = new EnhanceVideoEditor();
        AlvaZaAuth.checkExport();
        for (int i = 0; i < originalAudios.size(); i++) {
            // Clones of each object are added, so the export editor is not given the same
            // instances that the playback editor holds.
            AudioObject audioObject = (AudioObject) ((AudioObject) originalAudios.get(i)).clone();
            exportEditor.addDataSource(audioObject);
        }

        for (int i = 0; i < musicAudios.size(); i++) {
            AudioObject audioObject = (AudioObject) ((AudioObject) musicAudios.get(i)).clone();
            exportEditor.addDataSource(audioObject);
        }

        // audioConfig is dereferenced here, so it must be non-null; null is passed for both video
        // arguments.
        int result = exportEditor.export(outputPath, null, null, audioConfig.getAudioConfiguration(),
                false, new EnhanceVideoEditor.ExportListener2() {
                    // Set once cancellation has been requested, so later progress callbacks return
                    // at once and do not cancel again.
                    private boolean cancelled;

                    @Override
                    public void onExportStart(EnhanceVideoEditor editor) {
                        if (exportListener != null) {
                            exportListener.onExportStart();
                        }
                    }

                    @Override
                    public void onExportProgress(EnhanceVideoEditor editor, int curFrame, int frameCount) {
                        if (cancelled) {
                            return;
                        }
                        if (exportListener != null) {
                            // The listener asks for cancellation by returning false from
                            // onExporting.
                            if (!exportListener.onExporting(curFrame, frameCount)) {
                                cancelled = true;
                                exportEditor.cancelExport();
                            }
                        }
                        // Checked on every progress callback, so an export that stops being
                        // enabled partway through is cancelled.
                        if (!AlvaZaAuth.exportEnable()) {
                            cancelled = true;
                            exportEditor.cancelExport();
                        }
                    }

                    @Override
                    public void onExportDone(EnhanceVideoEditor editor, int result) {
                        // The editor is released before the listener is told, so an export started
                        // from onExportEnd is not refused as still running.
                        releaseExportEditor();
                        if (AlvaZaAuth.exportEnable()) {
                            if (exportListener != null) {
                                // Recoverable results are passed on unchanged; other results are
                                // reported as -101 with the raw result as the second argument.
                                // When export is not enabled, -401 is sent with the failure
                                // message.
                                if (MediaUtils.isRecoverableResult(result)) {
                                    exportListener.onExportEnd(result, 0, null);
                                } else {
                                    exportListener.onExportEnd(-101, result, null);
                                }
                            }
                        } else {
                            Log.e("VirtualAudio", "onSavePost: " + AlvaZaAuth.exportFailedMsg());
                            if (exportListener != null) {
                                exportListener.onExportEnd(-401, 0, AlvaZaAuth.exportFailedMsg());
                            }
                        }

                    }
                });

        // This is a failure reported directly by export, not through onExportDone. The editor
        // is released here so a later export is not refused as already running, and the codes are
        // mapped the same way as in onExportDone.
        if (result < BaseVirtual.RESULT_SUCCESS) {
            // Any result below RESULT_SUCCESS counts as a failure here.
            releaseExportEditor();
            if (exportListener != null) {
                if (MediaUtils.isRecoverableResult(result)) {
                    exportListener.onExportEnd(result, 0, null);
                } else {
                    exportListener.onExportEnd(-101, result, null);
                }
            }
        }
        return this;
    }

    /**
     * Uses a default step of 0.5.
     */
    public void getCadenceTime(CadenceTimeCallback callback) {
        // The step is passed on unchanged to each object's getWaveform.
        getCadenceTime(0.5f, callback);
    }

    @Override
    public float getCurrentPosition() {
        if (null != playbackEditor) {
            // Milliseconds to seconds; -1 is returned before build.
            return playbackEditor.getCurrentPosition() / 1000f;
        }
        return -1;
    }

    @Override
    public float getDuration() {
        if (null != playbackEditor) {
            return playbackEditor.getDuration() / 1000f;
        }
        return -1;
    }


    @Override
    public boolean isPlaying() {
        return null != playbackEditor && playbackEditor.isPlaying();
    }

    @Override
    public void pause() {
        if (playbackEditor != null) {
            playbackEditor.pause();
            // Removing the runnable stops position reports while paused.
            handler.removeCallbacks(progressRunnable);
        } else {
            Log.e("VirtualAudio", "Please build first.");
        }
    }


    @Override
    public synchronized void reset() {
        filterParams.reset();
        for (int i = 0; i < originalAudios.size(); i++) {
            ((AudioObject) originalAudios.get(i)).release();
        }
        originalAudios.clear();

        for (int i = 0; i < musicAudios.size(); i++) {
            ((AudioObject) musicAudios.get(i)).release();
        }
        musicAudios.clear();

        for (int i = 0; i < musicList.size(); i++) {
            ((Music) musicList.get(i)).bindAudioObject(null);
        }
        musicList.clear();

        if (null != exportEditor) {
            // An export that is still running is released here, and the listener gets no
            // onExportEnd from this call.
            exportEditor.release();
            exportEditor = null;
        }
        if (null != playbackEditor) {
            handler.removeCallbacks(progressRunnable);
            playbackEditor.release();
            playbackEditor = null;
        }
    }


    @Override
    public void seekTo(float seconds) {
        if (playbackEditor != null) {
            // Seconds become truncated milliseconds, so 1.9999 s seeks to 1999 ms; the second
            // argument, 4, is passed on as it stands.
            playbackEditor.seekTo((int) (seconds * 1000), 4);
        } else {
            Log.e("VirtualAudio", "Please build first.");
        }
    }

    public void setAutoRepeat(boolean autoRepeat) {
        // When an editor exists, the value goes straight to it and the field keeps its earlier
        // value, which the next build applies.
        if (playbackEditor != null) {
            playbackEditor.setAutoRepeat(autoRepeat);
        } else {
            this.autoRepeat = autoRepeat;
        }
    }


    /**
     * Set whole music filter
     * Support hot reload
     */
    public VirtualAudio setMusicFilter(MusicFilterType filterType) {
        return setMusicFilter(filterType, 0);
    }


    /**
     * Set music filter by current Audio
     * Support hot reload
     */
    public VirtualAudio setMusicFilter(String path, MusicFilterType filterType) {
        return setMusicFilter(path, filterType, 0);
    }

    /**
     * Set whole music filter
     * Support hot reload
     */
    public VirtualAudio setMusicFilter(MusicFilterType filterType, float value) {
        return setMusicFilter(filterType, value, null, null);
    }


    /**
     * Set whole music filter
     * Support hot reload
     */
    public VirtualAudio setMusicFilter(MusicFilterType filterType, float value,MusicFilterType.MusicReverbOption[] options, MusicFilterType.MusicReverbOption[] optionsint) {
        return setMusicFilter(filterType, value,options,optionsint,null,null);

    }
    /**
     * Set whole music filter
     * Support hot reload
     */
    public VirtualAudio setMusicFilter(MusicFilterType filterType, float value,MusicFilterType.MusicReverbOption[] options,
                                       MusicFilterType.MusicReverbOption[] optionsint, int[] durations, float [] values) {
        // A null filter type is treated as the normal filter.
        if (null == filterType) {
            filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        filterParams.setFilterType(filterType);
        if (filterType == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            // Only the custom filter stores its value, clamped to the range 0 to 1, so 1.7 becomes
            // 1 and -0.2 becomes 0.
            float newValue = Math.min(1.f, Math.max(0.f, value));
            filterParams.setCustomValues(newValue,options,optionsint,durations,values);
        }

        // Each object gets its own shape built from the shared filterParams, tagged with the
        // filter's ordinal.
        for (int i = 0; i < originalAudios.size(); i++) {
            ((AudioObject) originalAudios.get(i)).setShape(filterType.ordinal(),
                    AudioObjectFactory.createShapeFromParams(filterParams));
        }

        for (int i = 0; i < musicAudios.size(); i++) {
            ((AudioObject) musicAudios.get(i)).setShape(filterType.ordinal(),
                    AudioObjectFactory.createShapeFromParams(filterParams));
        }

        // Each Music is given the same filter type, value, reverb options and apulsator level that
        // filterParams now holds.
        for (int i = 0; i < musicList.size(); i++) {
            Music music = ((Music) musicList.get(i));
            music.setMusicFilter(filterType, filterParams.getFilterValue(), filterParams.getReverbOptions(),filterParams.getExtraReverbOptions());
            music.setApulsatorDB(filterParams.getApulsatorDB());
        }
        return this;
    }

    /**
     * Set music filter by current Audio
     * Support hot reload
     */
    public VirtualAudio setMusicFilter(String path, MusicFilterType filterType, float value) {
        return setMusicFilter(path,filterType,value,null,null);
    }

    public VirtualAudio setMusicFilter(String path, MusicFilterType filterType, float value,
                                       MusicFilterType.MusicReverbOption[] options, MusicFilterType.MusicReverbOption[] optionsint) {
        // Passes a user input value of 0 and a null key.
        setMusicFilter(path,filterType,value,options,optionsint,0,null);
        return this;
    }


    public VirtualAudio setMusicFilter(String path, MusicFilterType filterType,
                                       float value,MusicFilterType.MusicReverbOption[] options,
                                       MusicFilterType.MusicReverbOption[] optionsint,
                                       float userInputValue, String key) {
        // An empty path changes nothing.
        if (TextUtils.isEmpty(path)) {
            return this;
        }

        if (null == filterType) {
            filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
        }

        boolean isCustom = false;
        if (filterType == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            // A custom filter with a NaN value is not treated as custom, so it falls through to
            // the preset curve built from userInputValue and key.
            isCustom = !Float.isNaN(value);
        }

        int i;
        // Every object whose path matches is updated, so the same file added twice changes in both
        // places.
        for (i = 0; i < musicAudios.size(); i++) {
            AudioObject audioObject = (AudioObject) musicAudios.get(i);
            if (path.equals(audioObject.getPath())) {
                AudioObject.CurveShape shape;
                if (isCustom) {
                    shape = AudioObjectFactory.createCustomCurve(value, options,optionsint,userInputValue);
                } else {
                    shape = AudioObjectFactory.createPresetCurve(userInputValue,key);
                }
                audioObject.setShape(filterType.ordinal(), shape);
            }
        }

        for (i = 0; i < originalAudios.size(); i++) {
            AudioObject audioObject = (AudioObject) originalAudios.get(i);
            if (path.equals(audioObject.getPath())) {
                AudioObject.CurveShape shape;
                if (isCustom) {
                    shape = AudioObjectFactory.createCustomCurve(value, options,optionsint,userInputValue);
                } else {
                    shape = AudioObjectFactory.createPresetCurve(userInputValue,key);
                }
                audioObject.setShape(filterType.ordinal(), shape);
            }
        }

        for (i = 0; i < musicList.size(); i++) {
            Music music = ((Music) musicList.get(i));
            if (path.equals(music.getMusicPath())) {
                // The Music gets only the type and value; the options, user input value and key
                // are not stored on it.
                music.setMusicFilter(filterType, value);
            }
        }
        return this;
    }


    /**
     * Set whole music mix factor
     * Support hot reload
     */
    public void setMusicMixFactor(int mixFactor) {
        // The mix factor is passed to setMixFactor on each non-loop audio object, and to every Music
        // not marked original.
        int i;
        for (i = 0; i < musicAudios.size(); i++) {
            AudioObject audioObject = (AudioObject) musicAudios.get(i);
            audioObject.setMixFactor(mixFactor);
        }

        for (i = 0; i < musicList.size(); i++) {
            Music music = ((Music) musicList.get(i));
            if (!music.original) {
                music.setMixFactor(mixFactor);
            }
        }
    }

    @Override
    public void setOnInfoListener(PlayerControl.OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnPlaybackListener(PlayerControl.PlayerListener listener) {
        playerListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(PlayerControl.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOriginalMixFactor(int mixFactor) {
        int i;
        // Affects only objects added with the loop flag, and Music objects whose original flag
        // that flag set.
        for (i = 0; i < originalAudios.size(); i++) {
            AudioObject audioObject = (AudioObject) originalAudios.get(i);
            audioObject.setMixFactor(mixFactor);
        }

        for (i = 0; i < musicList.size(); i++) {
            Music music = ((Music) musicList.get(i));
            if (music.original) {
                music.setMixFactor(mixFactor);
            }
        }
    }

    /**
     * Set original audio mix factor
     * Support hot reload
     *
     * @param path  matched against {@link Music#getMusicPath()}; nothing happens if empty
     * @param mixFactor mix factor
     */
    public void setOriginalMixFactor(String path, int mixFactor) {
        int i;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Objects are matched by exact path, and every match is updated.
        for (i = 0; i < originalAudios.size(); i++) {
            AudioObject audioObject = (AudioObject) originalAudios.get(i);
            if (path.equals(audioObject.getPath())) {
                audioObject.setMixFactor(mixFactor);
            }
        }
        for (i = 0; i < musicList.size(); i++) {
            Music music = ((Music) musicList.get(i));
            if (music.original && path.equals(music.getMusicPath())) {
                music.setMixFactor(mixFactor);
            }
        }
    }

    @Override
    public void start() {
        if (null != playbackEditor) {
            playbackEditor.start();
            // Posting the runnable starts position reports, which then repeat on their own while
            // playback continues.
            handler.post(progressRunnable);
        } else {
            Log.e("VirtualAudio", "Please build first.");
        }
    }

    @Override
    public void start(float seconds) {
        // seekTo and start each only log an error if build has not been called.
        seekTo(seconds);
        start();
    }

    @Override
    public void stop() {
        if (null != playbackEditor) {
            playbackEditor.stop();
            handler.removeCallbacks(progressRunnable);
        } else {
            Log.e("VirtualAudio", "Please build first.");
        }
    }

    /**
     * Reports the position, then schedules itself again after 1000 / 60 = 16 ms (integer division)
     * while playback continues. It stops when playback stops or when no listener is set.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerListener != null) {
                playerListener.onGetCurrentPosition(getCurrentPosition());
                if (isPlaying()) {
                    handler.postDelayed(this, 1000 / 60);
                }
            }
        }
    };





     public VirtualAudio addMusic(Music music) throws InvalidArgumentException {
        // Added without the loop flag, so the music goes into musicAudios.
        return addMusic(music,false);
    }

    public Music addMusic(String path, boolean isLoop) throws InvalidArgumentException {
        // Zero timeline range, volume 100, speed 1 and the normal filter.
        return addMusic(path,0,0,100,1.0f,MusicFilterType.MUSIC_FILTER_NORMAL, isLoop);
    }


    /**
     * Builds and configures the Music before adding it. The Music is returned even when no audio
     * object could be created for it, in which case it was only logged and is not in any list.
     */
    private Music addConfiguredMusic(
            String path, float selectionStartTime, float selectionEndTime,
            float timelineStartTime,float timelineEndTime,
            int mixFactor, float speed, MusicFilterType filterType,
            float userInputValue, boolean isLoop
    ) throws InvalidArgumentException {
        Music music = BaseVirtual.createMusic(path);
        music.setTimeRange(selectionStartTime, selectionEndTime);
        music.setTimelineRange(timelineStartTime,timelineEndTime);
        music.setMixFactor(mixFactor);
        music.setSpeed(speed);
        music.setMusicFilter(filterType, userInputValue);
        addMusic(music, isLoop);
        return music;
    }

    static void addMusicToLists(Music music, boolean isLoop,List originalAudios, List musicAudios,
                                 List musicList,String TAG) throws InvalidArgumentException {
        // A null Music throws; a Music already in the list, as judged by contains, is logged and
        // skipped, not added twice.
        if (null == music) {
            throw new InvalidArgumentException("Invalid Music object.");
        }
        if (musicList.contains(music)) {
            Log.w(TAG, "Duplicate add music,path:" + music.getMusicPath());
        } else {
            AudioObject audioObject = AudioObjectFactory.createAudioObject(music);
            if (null != audioObject) {
                // The loop flag is stored as the Music's original flag, and it also decides which
                // audio list receives the object.
                music.original = isLoop;
                music.bindAudioObject(audioObject);
                if (isLoop) {
                    originalAudios.add(audioObject);
                } else {
                    musicAudios.add(audioObject);
                }
                musicList.add(music);
            } else {
                // With no audio object created, nothing is added to any list.
                Log.e(TAG, "addMusic invalid timeline: " + music.getTimelineStart()
                        + "," + music.getTimelineEnd());
            }
        }
    }
    public VirtualAudio addMusic(Music music, boolean isLoop) throws InvalidArgumentException {
        addMusicToLists(music,isLoop,originalAudios,musicAudios,musicList,"VirtualAudio");
        return this;

    }


    public void getCadenceTime(final float rate, final CadenceTimeCallback callback) {
        // Collects times across every added Music, looped or not.
        collectCadenceTimes(musicList, rate, callback);
    }

    private void releaseExportEditor() {
        if (exportEditor != null) {
            // The field is cleared after the editor is released, which lets the next export call
            // go ahead.
            exportEditor.reset();
            exportEditor.release();
            exportEditor = null;
        }
    }

    static void collectCadenceTimes(final List musicList, final float rate, final CadenceTimeCallback callback) {
        // The times are gathered in onBackground and handed to the callback in onEnd.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private final List times = new ArrayList();

            @Override
            public void onBackground() {
                AudioObject audioObject;
                for (int i = 0; i < musicList.size(); i++) {
                    Music music = (Music) musicList.get(i);
                    audioObject = music.getAudio();
                    // A Music without a bound audio object, or one whose waveform is null, adds no
                    // times.
                    if (null != audioObject) {
                        int[] pts = audioObject.getWaveform(rate);
                        if (pts != null) {
                            int l = pts.length;
                            int pt_;
                            float pt;
                            for (int j = 0; j < l; j++) {
                                // Each waveform point is divided by the object's speed and
                                // truncated, then shifted by the timeline start and turned into
                                // seconds. Example: a point of 5000 with speed 2 gives 2500;
                                // adding a timeline start of 1000 and dividing by 1000 gives 3.5.
                                pt_ = (int) (pts[j] / audioObject.getSpeed());
                                pt = (float) (pt_ + audioObject.getTimelineStart()) / 1000F;
                                times.add(pt);
                            }
                        }
                    }
                }
                // Sorted ascending across all music, so times from different clips are
                // interleaved.
                Collections.sort(times);
            }

            @Override
            public void onEnd() {
                callback.onGetCadenceTime(times);
            }
        });
    }
    /**
     * Receives the sorted times, in seconds on the timeline.
     */
    public interface CadenceTimeCallback {
        void onGetCadenceTime(List<Float> cadenceTimes);
    }
}
