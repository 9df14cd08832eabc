/*
 * Initialises AlvaZaAuth with the app's keys, then checks that export is turned off, that the
 * failure message names the app key, and that the editor-base and PE checks answer 1 or -1. The
 * calls run in the order init, initOther, checkExport before any query reads their results.
 */
package com.alvaza.base.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlvaZaAuthTest {
    @Test
    public void refusesTheAppsKeysAndSaysWhy() {
        AlvaZaAuth.init(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", null, "YOUR_LICENSE_KEY");
        AlvaZaAuth.initOther("YOUR_LICENSE_KEY");
        AlvaZaAuth.checkExport();
        assertFalse(AlvaZaAuth.exportEnable());
        // The message also serves as the assertion's text, so a failure prints it.
        assertTrue(AlvaZaAuth.exportFailedMsg(), AlvaZaAuth.exportFailedMsg().contains("YOUR_APP_KEY"));
        // the recorder's check lets any answer but 0 (licensed), 1 (expired) and -1 (not licensed) pass
        for (int answer : new int[]{AlvaZaAuth.enableEditorBase(), AlvaZaAuth.enablePEBase(), AlvaZaAuth.enablePEAdv()}) {
            // The failing answer is printed as the assertion message.
            assertTrue(String.valueOf(answer), answer == 1 || answer == -1);
        }
    }
}
