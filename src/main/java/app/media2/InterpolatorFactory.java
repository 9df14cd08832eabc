/*
 * Builds an Android PathInterpolator from two cubic Bézier control points, each given as x and y.
 */
package app.media2;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

abstract class InterpolatorFactory {

    public static Interpolator createPathInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {
        return new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
    }
}
