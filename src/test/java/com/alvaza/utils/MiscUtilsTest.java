/*
 * Checks that seconds convert to whole milliseconds by rounding, 1.2345 s giving 1235 ms, and
 * milliseconds convert back exactly.
 */
package com.alvaza.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MiscUtilsTest {
    @Test
    public void secondsAndMillisecondsConvertByRounding() {
        assertEquals(1235, MiscUtils.s2ms(1.2345));
        assertEquals(2500, MiscUtils.s2ms(2.5f));
        assertEquals(-1500, MiscUtils.s2ms(-1.5));
        assertEquals(1.5f, MiscUtils.ms2s(1500), 0);
    }
}
