/*
 * Wraps building an ICU DecimalFormat from a pattern string in one static call.
 */
package com.fenvavan.adapter;

import android.icu.text.DecimalFormat;

public abstract class DecimalFormatUtil {
    public static DecimalFormat createDecimalFormat(String pattern) {
        return new DecimalFormat(pattern);
    }
}
