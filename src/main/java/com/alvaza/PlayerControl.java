/*
 * Playback contract for a built timeline. build prepares it; start, pause, stop, reset and seekTo
 * drive it. Three listener types report preparation, errors, completion, position, info events and
 * finished seeks, and every position and duration crosses this interface in seconds.
 */
package com.alvaza;

/**
 * Playback of a built timeline. Times are in seconds.
 */
public interface PlayerControl {
    void build();

    void start();

    void start(float seconds);

    void stop();

    void pause();

    void reset();

    void seekTo(float seconds);

    boolean isPlaying();

    float getDuration();

    float getCurrentPosition();

    void setOnPlaybackListener(PlayerListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    /**
     * An abstract class rather than an interface, so onPlayerError can default to "not handled"
     * while the other callbacks must be written.
     */
    abstract class PlayerListener {
        public abstract void onPlayerPrepared();

        /**
         * @return true when the error was handled
         */
        public boolean onPlayerError(int what, int extra) {
            return false;
        }

        public abstract void onPlayerCompletion();

        /**
         * Called again and again during playback with the current position in seconds.
         */
        public abstract void onGetCurrentPosition(float position);
    }

    interface OnInfoListener {
        boolean onInfo(int what, int extra, Object obj);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(float position);
    }
}
