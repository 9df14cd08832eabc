/*
 * Decodes a byte array into a list of wave points, each holding the minimum and maximum of the
 * left and right channels. The constructor unmarshalls the bytes into a pooled ByteWriter and
 * reads a point count. It then has each new WavePoint read its own four ints in turn. The buffer
 * is recycled in finally, even if reading throws.
 */
package app.media2;

import com.alvaza.models.AudioWavePointInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garroro.ByteWriter;

public class AudioWaveData implements AudioWavePointInfo {
    /**
     * Filled once by the constructor; getWavePoints returns this same list, so callers see and can
     * change the stored points.
     */
    private List points;
    public AudioWaveData(byte[] data) {
        ByteWriter buffer = ByteWriter.obtain();
        try {
            buffer.unmarshall(data, 0, data.length);

            // The leading int gives how many four-int records follow; a count of zero leaves an
            // empty list.
            int numPoint = buffer.readInt();
            points = new ArrayList<>();
            for(int i=0; i<numPoint; i++) {
                points.add(new WavePoint().readFrom(buffer));
            }
        } finally {
            buffer.recycle();
        }
    }

    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public List getWavePoints() {
        return points;
    }


    static public class WavePoint implements AudioWavePoint {
        private int leftMaximum;
        private int rightMaximum;
        private int leftMinimum;
        private int rightMinimum;

        /**
         * Reads left minimum, right minimum, left maximum, then right maximum, so the bytes must
         * use that order. It returns this so creation and reading chain in one expression.
         */
        public WavePoint readFrom(ByteWriter buffer) {
            leftMinimum = buffer.readInt();
            rightMinimum = buffer.readInt();
            leftMaximum = buffer.readInt();
            rightMaximum = buffer.readInt();
            return this;
        }

        @Override
        public int getLeftCHMaximum() {
            return leftMaximum;
        }

        @Override
        public int getLeftCHMinimum() {
            return leftMinimum;
        }

        @Override
        public int getRightCHMaximum() {
            return rightMaximum;
        }

        @Override
        public int getRightCHMinimum() {
            return rightMinimum;
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(),
                    "AudioWavePoint: Minimum(%d,%d),Maximum(%d,%d)",
                    leftMinimum, rightMinimum, leftMaximum, rightMaximum);
        }
    }
}
