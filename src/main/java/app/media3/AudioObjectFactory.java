/*
 * Turns a Music and its AudioFilterParams into engine objects. createAudioObject loads the source,
 * and applyMusic then writes trim, timeline, mix, speed, fades, channel, loop and filter shape
 * onto it. Whenever either step rejects the source, the loaded object is released before null is
 * returned. createShapeFromParams chooses the custom or the preset curve, and it serves both music
 * tracks and, through applyAudioFilter, video sound. Times in the models are seconds and reach the
 * engine as milliseconds through MiscUtils.s2ms.
 */
package app.media3;

import com.alvaza.Music;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.internal.AudioFilterParams;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds what the engine gets for audio: the AudioObject of a Music, and the filter shapes.
 * A shape carries the custom value (pitch) as factor B, the reverb options as its two point lists
 * (delay, decay), the equalizer as its int (Hz) and float (gain) tables, the surround level as its
 * volume limit and the FFmpeg filter graph as its label; the filter type goes beside it as the
 * type's ordinal.
 */
public final class AudioObjectFactory {
    private AudioObjectFactory() {
    }

    /**
     * The engine's object for the track, with all its settings; null when the source has no sound
     * or the track's timeline range is negative.
     */
    public static AudioObject createAudioObject(Music music) throws InvalidArgumentException {
        M media = EnhanceVideoEditor.loadMedia(null, music.getMusicPath(), true);
        // Any non-audio result is released before null is returned, so nothing that was loaded is
        // left unreleased.
        if (!(media instanceof AudioObject)) {
            if (media != null) {
                media.release();
            }
            return null;
        }
        AudioObject audio = (AudioObject) media;
        // The object belongs to this method until it is returned, so a rejected one is released
        // here.
        if (!applyMusic(music, audio)) {
            audio.release();
            return null;
        }
        return audio;
    }

    /**
     * Writes the track's settings onto its object; false when the timeline range is negative or
     * the trim starts past the source's end.
     */
    private static boolean applyMusic(Music music, AudioObject audio) {
        // Either timeline end being negative rejects the whole track.
        if (music.getTimelineStart() < 0 || music.getTimelineEnd() < 0) {
            return false;
        }
        int trimStart = MiscUtils.s2ms(music.getTrimStart());
        // A trim start of 0 always passes. For example, a 5 s start gives 5000 and is rejected
        // when getMaxDuration is 5000 or less.
        if (trimStart > 0 && trimStart >= audio.getMaxDuration()) {
            return false;
        }
        // An end after the start is used as it is. Otherwise a positive start runs to the source's
        // end, and a zero start gives 0 to 0. For example, a trim of 2 s to 0 s gives 2000 to
        // getMaxDuration().
        int trimEnd = music.getTrimEnd() > music.getTrimStart() ? MiscUtils.s2ms(music.getTrimEnd())
                : trimStart > 0 ? audio.getMaxDuration() : 0;
        audio.setClipTime(trimStart, trimEnd);
        int timelineStart = MiscUtils.s2ms(music.getTimelineStart());
        // The timeline end becomes 0 when it is not after the start.
        audio.setTimeline(timelineStart, music.getTimelineEnd() > music.getTimelineStart()
                ? MiscUtils.s2ms(music.getTimelineEnd()) : 0);
        audio.setMixFactor(music.getMixFactor());
        audio.setSpeed(music.getSpeed(), false);
        audio.setFadeInOut(MiscUtils.s2ms(music.getFadeIn()), MiscUtils.s2ms(music.getFadeOut()));
        audio.setChannel(music.getChannel());
        audio.setChannelPlacement(music.getChannelPlacement());
        audio.setLoop(music.isEnableRepeat());
        AudioFilterParams params = music.getFilterParams();
        // The filter type travels beside the shape as its ordinal.
        audio.setShape(params.getFilterType().ordinal(), createShapeFromParams(params));
        return true;
    }

    /**
     * The whole filter: the custom curve for MUSIC_FILTER_CUSTOM with a value, with the
     * equalizer, or else the preset curve; either with the FFmpeg filter graph.
     */
    public static AudioObject.CurveShape createShapeFromParams(AudioFilterParams params) {
        AudioObject.CurveShape shape;
        // A NaN value means there is no custom value, so even MUSIC_FILTER_CUSTOM falls back to
        // the preset curve.
        if (params.getFilterType() == MusicFilterType.MUSIC_FILTER_CUSTOM && !Float.isNaN(params.getFilterValue())) {
            shape = createCustomCurve(params.getFilterValue(), params.getReverbOptions(),
                    params.getExtraReverbOptions(), params.getApulsatorDB());
            if (params.getFrequencies() != null && params.getGains() != null) {
                // Both tables take the frequency count, with a minimum of 31 entries.
                // Arrays.copyOf pads missing entries with zeros and cuts extra gains. For example,
                // 10 frequencies and 12 gains give 31 each, and 40 frequencies with 35 gains give
                // 40 each, with 5 zero gains at the end.
                int bands = Math.max(31, params.getFrequencies().length);
                shape.setIntTable(Arrays.copyOf(params.getFrequencies(), bands));
                shape.setFloatTable(Arrays.copyOf(params.getGains(), bands));
            }
        } else {
            // The preset label starts as null and is replaced just below.
            shape = createPresetCurve(params.getApulsatorDB(), null);
        }
        // The label is set in both branches, so the preset's null label never survives.
        return shape.setLabel(params.getFFmpegFilter());
    }

    /**
     * Gives the sound of a media's video object the timeline's audio filter.
     */
    public static void applyAudioFilter(VideoObject video, MediaObject media, AudioFilterParams params) {
        video.setAudioShape(params.getFilterType().ordinal(), createShapeFromParams(params));
    }

    /**
     * Null reverb arrays give null point lists.
     */
    public static AudioObject.CurveShape createCustomCurve(float value, MusicFilterType.MusicReverbOption[] reverbOptions,
                                                           MusicFilterType.MusicReverbOption[] extraReverbOptions,
                                                           float apulsatorDB) {
        return new AudioObject.CurveShape()
                .setFactorB(value)
                .setPoints(toPoints(reverbOptions))
                .setSecondPoints(toPoints(extraReverbOptions))
                .setVolumeLimit(apulsatorDB);
    }

    /**
     * createShapeFromParams passes null here and sets the label itself afterwards.
     */
    public static AudioObject.CurveShape createPresetCurve(float apulsatorDB, String ffmpegFilter) {
        return new AudioObject.CurveShape().setVolumeLimit(apulsatorDB).setLabel(ffmpegFilter);
    }

    /**
     * A copy of a list of curve points (SpeedCurvePoint: time factor 0..1, value) for an object;
     * null when empty.
     */
    public static List convertPoints(List points) {
        // A shallow copy: the list is new, but the points themselves are shared.
        return points == null || points.isEmpty() ? null : new ArrayList<>(points);
    }

    /**
     * Each option's delay becomes the point's first value and its decay the second. A null array
     * stays null, and an empty array gives an empty one.
     */
    private static AudioObject.CurveShape.CurvePoint[] toPoints(MusicFilterType.MusicReverbOption[] options) {
        if (options == null) {
            return null;
        }
        AudioObject.CurveShape.CurvePoint[] points = new AudioObject.CurveShape.CurvePoint[options.length];
        for (int i = 0; i < options.length; i++) {
            points[i] = new AudioObject.CurveShape.CurvePoint(options[i].delay, options[i].decay);
        }
        return points;
    }
}
