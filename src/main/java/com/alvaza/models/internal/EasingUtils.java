/*
 * Stateless float helpers: one piecewise-linear curve centred on 1.0 and several fixed multipliers
 * or offsets, each a pure function of its argument.
 */
package com.alvaza.models.internal;

public abstract class EasingUtils{
	/**
	 * Maps [-1, 0) onto [0.65, 1.0) and (0, 1] onto (1.0, 1.48]; 0 gives 1.0 and NaN is returned unchanged.
	 */
	public static float applyPiecewiseCurve(float t) {
		// NaN fails both comparisons below, so without this check it would fall through and come
		// back as 1.0.
		if(Float.isNaN(t)) return t;
	    if (t < 0) {
            // Example: t = -0.5 gives 0.5 * 0.35 + 0.65 = 0.825.
            return (t + 1) * 0.35000002F + 0.65F;
	    } else if (t > 0) {
            return t * 0.48000002F + 1.0F;
	    }
	    return 1.0f;
	}

	public static float scaleBy0_3(float progress) {
	    return progress * 0.3f;
	}

	public static float halve(float p) {
	    return p * 0.5f;
	}

	public static float triple(float t) {
	    return t * 3;
	}

	public static float scaleBy0_3Alt(float t) {
	    return t * 0.3f;
	}
	
	public static float plusOne(float x) {
		return x+1;
	}
	
	public static float halveAlt(float x) {
	    return x * 0.5f;
	}
	
	public static float scaleBy0_7(float x) {
	    return x * 0.7f;
	}
}
