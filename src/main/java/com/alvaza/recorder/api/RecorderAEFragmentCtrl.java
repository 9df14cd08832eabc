/*
 * Declares the control of a template layer. Its only addition to the shared visibility control is
 * Parameters, a plain holder whose fields start at 0, 0 and false.
 */
package com.alvaza.recorder.api;

/**
 * The control of an AE template drawn over the camera preview.
 */
public interface RecorderAEFragmentCtrl extends RecorderResourceCtrlBase {

    /**
     * When the template shows, in seconds from the moment it is first drawn. An end of 0 shows it
     * for its own length; a looping template starts over at its end.
     */
    class Parameters {
        private float startTime;
        private float endTime;
        private boolean looping;

        /**
         * Returns this so calls can chain, for example new Parameters().setTimeRange(1,
         * 4).setLooping(true).
         */
        public Parameters setTimeRange(float startTime, float endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
            return this;
        }

        public Parameters setLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public float getStartTime() {
            return startTime;
        }

        public float getEndTime() {
            return endTime;
        }

        public boolean isLooping() {
            return looping;
        }
    }
}
