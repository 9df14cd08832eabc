/*
 * Checks CoreHelper's one-time SDK initialisation under Robolectric. One test checks that
 * initialize with the app's arguments marks the SDK initialised, creates the audio folder and
 * roots MediaUtils's cache directory there. The other checks that constructing a VirtualAudio
 * after a simulated restart initialises the SDK again with the same root. restart clears the
 * private static initialized flag by reflection, so each test begins with an uninitialised SDK
 * while files written earlier stay on disk.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import app.media3.MediaUtils;


@RunWith(RobolectricTestRunner.class)
public class CoreHelperTest {
    private Context context;
    private File root;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        root = new File(context.getExternalFilesDir(null), "audio");
        // Runs before every test so that a flag left set by an earlier test cannot make
        // isInitialized pass without initialize running.
        restart();
    }

    /** A new process: the SDK's static state starts over, what the app saved stays. */
    static void restart() throws Exception {
        Field initialized = CoreHelper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // The null target works because the field is static, so the flag is shared by every caller
        // in the test process.
        initialized.setBoolean(null, false);
    }

    @Test
    public void initializeWithTheAppsArgumentsLeavesTheSdkInitialised() throws Exception {
        // as AppImpI calls it through SdkEntry: root folder, app key, no secret, licence key
        CoreHelper.initialize(context, root.getPath(), "YOUR_APP_KEY", null, "YOUR_LICENSE_KEY", false);
        assertTrue(CoreHelper.isInitialized());
        // the SDK's folders sit under the root folder
        assertEquals(root.getPath(), MediaUtils.getCacheDirPath());
        assertTrue(root.isDirectory());
    }

    @Test
    public void aVirtualAudioAfterARestartRestoresTheSdk() throws Exception {
        CoreHelper.initialize(context, root.getPath(), "YOUR_APP_KEY", null, "YOUR_LICENSE_KEY", false);
        restart();
        assertFalse(CoreHelper.isInitialized());
        // VirtualAudio receives only the context, yet the assertions below expect the earlier root
        // folder back as the cache directory.
        new VirtualAudio(context);
        assertTrue(CoreHelper.isInitialized());
        assertEquals(root.getPath(), MediaUtils.getCacheDirPath());
    }
}
