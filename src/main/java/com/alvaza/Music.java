/*
 * A settings holder for one audio track. Setters record trim, timeline range, mix, speed, fades,
 * repeat, channels and filters, and the engine reads them back when it makes the AudioObject it
 * binds with bindAudioObject. getDuration derives the timeline length from the range or from the
 * trimmed source length and speed. The source is probed on first need and the result cached. copy
 * gives an unbound duplicate.
 */
package com.alvaza;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.internal.AudioFilterParams;

/**
 * One audio track of a timeline: its source, the part of the source it plays (trim, in source
 * seconds), where it plays (timeline range, in timeline seconds), mix factor, speed, fades,
 * repeat, channel choice and filters. Adding it to a VirtualAudio or VirtualVideo makes the
 * AudioObject the engine plays from these settings and binds it to this track.
 */
public class Music {
    /**
     * True for a track added to the loop (original sound) list.
     */
    public boolean original;

    private final String path;
    private float trimStart;
    private float trimEnd;
    private float timelineStart;
    private float timelineEnd;
    /**
     * 100 plays the source at its own volume.
     */
    private int mixFactor = 100;
    private float speed = 1;
    private float fadeIn;
    private float fadeOut;
    private boolean enableRepeat;
    private int channel;
    private int channelPlacement;
    private final AudioFilterParams filterParams = new AudioFilterParams();
    /**
     * Cached source length in seconds. 0 means not probed yet or unreadable, so an unreadable file
     * is probed again on every call.
     */
    private float intrinsicDuration;
    /**
     * Set only through bindAudioObject, and copy leaves it unset on the new track.
     */
    private AudioObject audio;

    public Music(String path) {
        this.path = path;
    }

    public String getMusicPath() {
        return path;
    }

    /**
     * The part of the source that plays, in source seconds. An end not after the start (0, 0 by
     * default) plays the source from the start to its end.
     */
    public void setTimeRange(float start, float end) {
        trimStart = start;
        trimEnd = end;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    /**
     * Where the track plays, in timeline seconds. An end not after the start lets the track play
     * its whole trimmed length from the start; 0, 0 (the default) places it after the track before
     * it.
     */
    public void setTimelineRange(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    /**
     * @param mixFactor volume in percent: 100 as recorded, 0 silent, 200 twice as loud
     */
    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    /**
     * @param speed playback speed, 1 normal; the track's timeline length is its trimmed length
     *              divided by it
     */
    public void setSpeed(float speed) {
        // Zero or negative speeds are stored as given, and getDuration treats them as 1.
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Fade-in and fade-out lengths in seconds.
     */
    public void setFadeInOut(float fadeIn, float fadeOut) {
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
    }

    public float getFadeIn() {
        return fadeIn;
    }

    public float getFadeOut() {
        return fadeOut;
    }

    /**
     * Repeats the track to fill its timeline range.
     */
    public void setEnableRepeat(boolean enableRepeat) {
        this.enableRepeat = enableRepeat;
    }

    public boolean isEnableRepeat() {
        return enableRepeat;
    }

    /**
     * Plays only one channel of the source: 1 left, 2 right, 0 both.
     */
    public void selectChannel(int channel) {
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }

    /**
     * Places the track on one output channel: 1 left, 2 right, 0 both.
     */
    public void setChannelPlacement(int placement) {
        this.channelPlacement = placement;
    }

    public int getChannelPlacement() {
        return channelPlacement;
    }

    public void setMusicFilter(MusicFilterType type) {
        // The one-argument form passes value 0 and no reverb options.
        setMusicFilter(type, 0);
    }

    public void setMusicFilter(MusicFilterType type, float value) {
        setMusicFilter(type, value, null, null);
    }

    /**
     * @param value for MUSIC_FILTER_CUSTOM the pitch, 0..1 with 0.5 unchanged; NaN uses the
     *              preset curve
     */
    public void setMusicFilter(MusicFilterType type, float value, MusicFilterType.MusicReverbOption[] reverbOptions,
                               MusicFilterType.MusicReverbOption[] extraReverbOptions) {
        filterParams.setFilterType(type);
        filterParams.setCustomValues(value, reverbOptions, extraReverbOptions, null, null);
    }

    /**
     * Surround (apulsator) level in dB; 0 is off.
     */
    public void setApulsatorDB(float db) {
        filterParams.setApulsatorDB(db);
    }

    /**
     * An FFmpeg audio filter graph such as "aecho=0.8:0.88:60:0.4"; null for none.
     */
    public void setFFmpegFilter(String filter) {
        filterParams.setFFmpegFilter(filter);
    }

    public AudioFilterParams getFilterParams() {
        return filterParams;
    }

    /**
     * Length of the source in seconds, 0 when it cannot be read.
     */
    public float getIntrinsicDuration() {
        if (intrinsicDuration <= 0) {
            // The probe result is taken as milliseconds and a negative result clamps to 0: 185000
            // becomes 185 s.
            intrinsicDuration = Math.max(0, EnhanceVideoEditor.probeMedia(path, null, null)) / 1000f;
        }
        return intrinsicDuration;
    }

    /**
     * Length on the timeline in seconds: the timeline range when it has an end, else the trimmed
     * length of the source divided by the speed.
     */
    public float getDuration() {
        // A timeline range with an end overrides trim and speed entirely.
        if (timelineEnd > timelineStart) {
            return timelineEnd - timelineStart;
        }
        float intrinsic = getIntrinsicDuration();
        // With trim 0, 0 the end is the whole source. With a 60 s source and trim 10 to 90, the
        // end clamps to 60 and the length is 50 s. If the source is unreadable (0), the trim end
        // is used as given.
        float end = trimEnd <= trimStart ? intrinsic : intrinsic > 0 ? Math.min(trimEnd, intrinsic) : trimEnd;
        // A start past the end gives 0, not a negative length. Example: 50 s at speed 2 takes 25 s
        // on the timeline.
        return Math.max(0, end - trimStart) / (speed > 0 ? speed : 1);
    }

    /**
     * A new, unbound track with every setting of this one.
     */
    public Music copy() {
        Music music = new Music(path);
        // The original flag is copied too, so the copy is marked as a loop track exactly when this
        // one is.
        music.original = original;
        music.trimStart = trimStart;
        music.trimEnd = trimEnd;
        music.timelineStart = timelineStart;
        music.timelineEnd = timelineEnd;
        music.mixFactor = mixFactor;
        music.speed = speed;
        music.fadeIn = fadeIn;
        music.fadeOut = fadeOut;
        music.enableRepeat = enableRepeat;
        music.channel = channel;
        music.channelPlacement = channelPlacement;
        // The copy keeps its own AudioFilterParams object and takes the settings through copyFrom.
        music.filterParams.copyFrom(filterParams);
        // A positive cached length carries over, so the copy need not probe the file again.
        music.intrinsicDuration = intrinsicDuration;
        return music;
    }

    /**
     * Binds the engine's object made from this track; null unbinds.
     */
    public void bindAudioObject(AudioObject audio) {
        // Nothing in this class reads the object; callers reach it through getAudio.
        this.audio = audio;
    }

    public AudioObject getAudio() {
        return audio;
    }
}
