package engine;

/**
 * Part of the engine stand-in: how one added media object sounds, read from its native slots as
 * the SDK's setters write them (AudioObject: clip 5/6, timeline 7/8, mix factor 18 via setMixFactor,
 * speed 19 via setSpeed, fade-in and fade-out ms in the low 16 bits of 9 and 10 via
 * setFadeInOut, audio level in bits 16-23 of 10; channel select in bits 8-15 and placement
 * in bits 16-23 of 20, each 0 both, 1 left, 2 right, via setChannel and setChannelPlacement).
 * A video object contributes its sound by its mix factor (18, via setMixFactor) unless muted
 * (flag 4).
 */
final class Track {
    final String path;
    final int clipStartMs;
    final int clipEndMs;
    final int timelineStartMs;
    /** 0 when the timeline end follows from the clip. */
    final int timelineEndMs;
    final float speed;
    final float gain;
    final int fadeInMs;
    final int fadeOutMs;
    final int select;
    final int place;

    /** offsetMs: where the timeline the object is placed on starts (its group's start). */
    Track(ShadowM s, int offsetMs) {
        byte[] pathBytes = s.bytes.get(100);
        path = pathBytes == null ? null : new String(pathBytes);
        boolean audio = s.get(0) == 1;
        int max = (int) s.get(3);
        clipStartMs = (int) s.get(5);
        clipEndMs = s.get(6) == 0 ? max : (int) s.get(6);
        timelineStartMs = offsetMs + (int) s.get(7);
        timelineEndMs = s.get(8) == 0 ? 0 : offsetMs + (int) s.get(8);
        float sp = (s.get(19) & 0xFFFF) / 100f;
        speed = sp > 0 ? sp : 1f;
        fadeInMs = (int) (s.get(9) & 0xFFFF);
        fadeOutMs = (int) (s.get(10) & 0xFFFF);
        float level = ((s.get(10) >> 16) & 0xFF) / 100f;
        boolean muted = !audio && (flags(s) & 4) != 0;
        gain = muted ? 0 : level * (int) s.get(18) / 100f;
        select = audio ? (int) ((s.get(20) >> 8) & 0xFF) : 0;
        place = audio ? (int) ((s.get(20) >> 16) & 0xFF) : 0;
    }

    private static long flags(ShadowM s) {
        java.util.List<Long> list = s.arrays.get(4);
        return list == null || list.isEmpty() ? 0 : list.get(0);
    }

    /** Length of the sound on the output, before any timeline end cuts it. */
    int playMs() {
        return (int) (Math.max(0, clipEndMs - clipStartMs) / speed);
    }

    int endMs() {
        return timelineEndMs > timelineStartMs ? timelineEndMs : timelineStartMs + playMs();
    }
}
