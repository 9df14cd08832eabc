/*
 * Checks the program's start in three steps. First, the application's onCreate sets up the SDK,
 * the media cache folder and the temp folder. Second, the splash screen hands on to MainActivity
 * after its own timer and finishes. Third, MainActivity's bottom bar switches to its second page
 * only once the permissions are granted. The first test resets static state by reflection, so that
 * running onCreate a second time behaves like the first run in a new process.
 */
package com.fenvavan.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.alvaza.CoreHelper;
import com.fenvavan.data.SDMusicData;
import com.fenvavan.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import app.media3.MediaUtils;

/** The program's start: the application, the splash and the main screen's two pages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The application Robolectric built from the manifest for this test; it already ran onCreate
     * once before the test body.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void the_application_initialises_the_sdk_in_its_folder() {
        // The manifest's application class must be AppImpI.
        assertTrue(app instanceof AppImpI);
        // a new process: the SDK's and the folders' state from an earlier test's application is gone
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
        // The SDMusicData singleton outlives each test's application, so the context it holds is
        // cleared as well.
        ReflectionHelpers.setField(SDMusicData.getInstance(), "mContext", null);
        app.onCreate();
        assertTrue(CoreHelper.isInitialized());
        // The media cache path must be the app's external files folder named "audio".
        assertEquals(app.getExternalFilesDir("audio").getPath(), MediaUtils.getCacheDirPath());
        assertTrue(new File(FileUtils.getTempPath()).isDirectory());
    }

    @Test
    public void the_splash_opens_main_after_its_countdown_and_finishes() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Up to 100 polls of 50 ms, about 5 seconds; if nothing is started in that time, next
        // stays null and the following line throws NullPointerException instead of failing an
        // assertion.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50); // the countdown's own timer
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void main_shows_home_and_opens_mine_only_with_the_permissions() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.mainVPager);
        RadioButton home = main.findViewById(R.id.rbHome);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(home.isChecked());

        main.findViewById(R.id.rbMine).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Robolectric never answers a permission request by itself, so the denial is delivered to
        // the activity by hand.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Advancing the main looper by 100 ms runs any delayed work from the denial before the
        // test checks that the pager stayed on page 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(home.isChecked());

        // Once the permissions are granted, the second click needs no request and switches to page
        // 1 right away.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.findViewById(R.id.rbMine).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(home.isChecked());
    }
}
