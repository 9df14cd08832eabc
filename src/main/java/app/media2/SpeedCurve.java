/*
 * Turns speed control points spread over st microseconds into a dense list of eased samples and
 * the playback length they imply. encode snaps the points to a 10-microsecond grid, drops points
 * within 100 microseconds of the last kept one, and adds points at 0 and st where they are
 * missing. Between neighbours with different speeds it inserts eased samples about every 10
 * microseconds. It then sums each gap over its starting speed into timeScaleOffset[0] and, unless
 * keepEmpty is set, serializes the samples.
 */
package app.media2;

import android.view.animation.Interpolator;

import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import garroro.ByteWriter;

public class SpeedCurve {
    private final long timeMicros;
    private final float speed;

    /**
     * A path with control points (0, 0.5) and (1, 0.5) that shapes each speed change between kept
     * points.
     */
    static Interpolator easing = InterpolatorFactory.createPathInterpolator(0, 0.5f, 1, 0.5f);

    private SpeedCurve(float timeFactor, float speed, long st) {
        this.timeMicros = (long)(timeFactor * st);
        this.speed = speed;
    }

    /**
     * Rounds to the nearest multiple of 10, with halves going up: 1234 gives 1230, and 1235 gives
     * 1240.
     */
    private static long roundToTens(long val) {
        return Math.round(val/10.0)*10;
    }

    private SpeedCurve(long micros, float speed) {
        this.timeMicros = roundToTens(micros);
        this.speed = speed;
    }

    /**
     * Factors of exactly 0 and 1 map straight to 0 and st; any other factor is snapped to tens and
     * capped at st, so rounding up cannot pass the end.
     */
    private SpeedCurve(SpeedCurvePoint point, long st) {
        if (point.timeFactor == 0 || point.timeFactor == 1.0f)
            this.timeMicros = (long) (point.timeFactor * st);
        else
            this.timeMicros = Math.min(st, roundToTens((long) (point.timeFactor * st)));
        this.speed = point.speed;
    }

    /**
     * True only when other lies at least 100 microseconds after this.
     */
    private boolean isFarFrom(SpeedCurve other) {
        return (other.timeMicros-this.timeMicros >= 10*10);
    }

    /**
     * Null or empty points return null and leave timeScaleOffset untouched; otherwise
     * timeScaleOffset needs at least one slot.
     */
    public static byte[] encode(List points, long st, long[] timeScaleOffset, boolean keepEmpty) {
        if (points != null && points.size() > 0) {
            List curves = new ArrayList();
            SpeedCurve prev = null;
            for(int index=0; index<points.size(); index++) {
                SpeedCurvePoint point = (SpeedCurvePoint) points.get(index);
                if (point == null)
                    continue;

                // Only a non-null first element can add the anchor at time 0, which takes that
                // point's speed.
                if (index == 0) {
                    if (point.timeFactor > 0) {
                        prev = new SpeedCurve(0, point.speed, st);
                        curves.add(prev);
                    }
                }
                SpeedCurve current = new SpeedCurve(point, st);
                if (prev == null || prev.isFarFrom(current)) {
                    curves.add(current);
                    prev = current;
                }
            }
            // If the last kept point is not at st, an end point at st with its speed is added, and
            // it replaces the last point when that point lies within 100 microseconds of st.
            if (curves.size() > 0 && ((SpeedCurve)curves.get(curves.size()-1)).timeMicros!=st) {
                SpeedCurve end = new SpeedCurve(1f, ((SpeedCurve)curves.get(curves.size()-1)).speed, st);
                if (!((SpeedCurve)curves.get(curves.size()-1)).isFarFrom(end)) {
                    curves.remove(curves.size()-1);
                }
                curves.add(end);
            }
            //interpolation
            List points1 = new ArrayList();
            SpeedCurve prePoint = null;
            for(int index=0; index<curves.size()-1; index++) {
                prePoint = (SpeedCurve) curves.get(index);
                SpeedCurve nextPoint = (SpeedCurve)curves.get(index+1);
                if (prePoint.speed != nextPoint.speed) {
                    // Example: kept points 1000 microseconds apart give timeSpan 99 and samples at
                    // offsets 0, 10, 20 and so on by integer division, each snapped to tens; the
                    // later point itself is not added here.
                    long timeSpan = (nextPoint.timeMicros-prePoint.timeMicros)/10-1;
                    float valueSpan = nextPoint.speed-prePoint.speed;
                    for(int step=0; step<timeSpan; step++) {
                        float ratio = easing.getInterpolation((step)/(float)timeSpan);
                        points1.add(new SpeedCurve(
                                prePoint.timeMicros+step*(nextPoint.timeMicros-prePoint.timeMicros)/timeSpan,
                                prePoint.speed+ratio*valueSpan));
                    }
                } else {
                    // With equal speeds only the earlier point is kept, since the speed stays
                    // constant until the next one.
                    points1.add(curves.get(index));
                }
            }
            // prePoint is now the second-to-last kept point, and a closing sample at st takes its
            // speed. With a single kept point the loop never runs and no samples are produced.
            if (prePoint != null && prePoint.timeMicros!=st)
            {
                points1.add(new SpeedCurve(st, prePoint.speed));
            }
            // Example: samples at 0 and 1000 microseconds, with speed 2 at the first, add 500 to
            // the played length.
            double playedMicros = 0;
            for(int index=0; index<points1.size(); index++) {
                if (index == 0)
                    continue;
                playedMicros += (((SpeedCurve)points1.get(index)).timeMicros-((SpeedCurve)points1.get(index-1)).timeMicros)/(double)((SpeedCurve)points1.get(index-1)).speed;
            }
            timeScaleOffset[0] = Math.round(playedMicros);

            // keepEmpty still sets the played length but skips serialization.
            if (keepEmpty)
                return null;

            ByteWriter buffer = ByteWriter.obtain();
            try {
                buffer.writeInt(points1.size());
                Iterator iterator = points1.iterator();
                while(iterator.hasNext()) {
                    SpeedCurve point = (SpeedCurve)iterator.next();
                    // Times are written as float milliseconds, so 1500 microseconds becomes 1.5.
                    buffer.writeFloat(point.timeMicros/(float)1000);
                    buffer.writeFloat(point.speed);
                }
                return buffer.marshall();
            } finally {
                buffer.recycle();
            }
        }
        return null;
    }
}
