/*
 * Drives SettingActivity's rows under Robolectric and checks each row from click to shown result.
 * The language row goes to LanguageActivityImp and returns through an activity result. The cache
 * row measures and empties the temp folder. The privacy and agreement rows start
 * UserAgreementActivity with a flag that picks the page. The rate row's outcome depends on whether
 * the store package is installed. Each test builds its own SettingActivity and reads shown values
 * through text(), and it reads shadow state such as the next started intent, the latest dialog or
 * the latest toast right after the click that produced it.
 */
package com.fenvavan.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import com.fenvavan.util.FileUtils;
import com.synerel.ChangeLanguageHelper;
import com.ve.demo.UserAgreementActivity;
import java.io.File;
import java.io.RandomAccessFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The application Robolectric created for the current test; the language test reads the saved
     * choice from it and the rate test installs a package into its package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the shown text of a view by id; the id must be a TextView in the activity's layout,
     * else the cast throws ClassCastException or the null lookup throws NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void a_language_chosen_in_the_language_screen_is_saved_and_shown_in_settings() {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // Before any choice is made, the row shows the default label.
        assertEquals("Follow system", text(settings.get(), R.id.tvLanguageValue));

        settings.get().findViewById(R.id.config_language_layout).performClick();
        // The click only records the intent in the shadow, so the test starts the language screen
        // from that intent itself; the same intent is passed back as the result's request at the
        // end.
        Intent open = shadowOf(settings.get()).getNextStartedActivity();
        ActivityController<LanguageActivityImp> language = Robolectric.buildActivity(LanguageActivityImp.class, open).setup();
        language.get().findViewById(R.id.rbSize_1).performClick();
        // Idling the main looper runs the work the choice posted, including the recreation in the
        // new language that the next step relies on.
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the second radio button stores index 1, which the settings row is expected to
        // show as English.
        assertEquals(1, ChangeLanguageHelper.getAppLanguage(app));

        // the screen was recreated in the new language; back reports the change
        LanguageActivityImp recreated = language.get();
        assertTrue(((android.widget.RadioButton) recreated.findViewById(R.id.rbSize_1)).isChecked());
        recreated.onBackPressed();
        // Back on the language screen must set RESULT_OK, which tells the caller that the language
        // changed.
        assertEquals(Activity.RESULT_OK, shadowOf(recreated).getResultCode());

        // receiveResult calls the settings screen's onActivityResult with the request it made;
        // after idling, the row is expected to show the new language.
        shadowOf(settings.get()).receiveResult(open, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("English", text(settings.get(), R.id.tvLanguageValue));
    }

    @Test
    public void the_cache_row_shows_the_temp_folder_size_and_clearing_empties_it() throws Exception {
        File temp = new File(FileUtils.getTempPath());
        // setLength makes a file of 2 * 1024 * 1024 + 10 = 2,097,162 bytes without writing data;
        // the row shows "2M", so the extra 10 bytes do not change the shown whole megabytes.
        try (RandomAccessFile f = new RandomAccessFile(new File(temp, "audio_merge.mp3"), "rw")) {
            f.setLength(2 * 1024 * 1024 + 10);
        }
        // The file must exist before setup, because the cache value is read while the screen is
        // built.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("2M", text(settings, R.id.tvCacheValue));

        settings.findViewById(R.id.config_cache_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog starts the clearing; the looper idle after it runs whatever the
        // confirmation posted before the folder is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the folder's contents are removed; the folder itself must still exist.
        assertTrue(temp.isDirectory());
        assertEquals(0, temp.list().length);
        assertEquals("0M", text(settings, R.id.tvCacheValue));
    }

    @Test
    public void privacy_and_agreement_rows_open_the_agreement_screen_with_their_page() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.config_privacy_policy_layout).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        // With true as the default, this passes only if the privacy row sets the extra and sets it
        // to false.
        assertFalse(privacy.getBooleanExtra("UserAgreementActivity", true));
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, privacy).setup().get();
        assertEquals("Privacy policy", text(page, R.id.tvTitle));
        // The WebView's id comes from com.buy.R, not from this module's R.
        WebView web = page.findViewById(com.buy.R.id.webView);
        // Only the end of the loaded URL is checked, so the host and base path may be anything.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/privacy.htm"));

        settings.findViewById(R.id.config_user_greement_layout).performClick();
        Intent agreement = shadowOf(settings).getNextStartedActivity();
        page = Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
        assertEquals("User agreement", text(page, R.id.tvTitle));
    }

    @Test
    public void rate_opens_the_store_only_when_the_store_app_is_installed() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.config_score_layout).performClick();
        // With no store package installed, the click starts nothing and only shows the toast.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("This device has no Google Play Store.", ShadowToast.getTextOfLatestToast());

        // A minimal PackageInfo whose applicationInfo carries the same package name is enough for
        // the shadow package manager to report the store as installed.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new android.content.pm.ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
        settings.findViewById(R.id.config_score_layout).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        // The intent uses the market scheme with this app's own package id and is pinned to the
        // store package, so only that package can receive it.
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
        assertEquals("com.android.vending", rate.getPackage());
    }
}
