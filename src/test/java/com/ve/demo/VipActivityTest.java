/*
 * Drives VipActivity under Robolectric against the billing stub, which connects but holds only the
 * products a test registers and never completes a purchase. Each test opens the screen, then idles
 * the main looper so the stub's posted answers reach the activity before views, dialogs and toasts
 * are checked. The product catalogue is static in the stub, so it is emptied after every test.
 */
package com.ve.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.buy.R;
import com.synerel.VipManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The VIP screen over the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Installs a package named as the Play Store app, so the package manager lists it to the
        // code under test.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    @After
    public void tearDown() {
        // The stub's catalogue is a static list; without clearing it, products registered by one
        // test would show in the next.
        BillingClient.clearProducts();
    }

    private static VipActivity open() {
        // setup() takes the activity through create, start and resume; the idle after it delivers
        // the billing answers the stub posted to the main looper.
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return vip;
    }

    private static String text(VipActivity vip, int id) {
        return ((TextView) vip.findViewById(id)).getText().toString();
    }

    private static void registerPlans() {
        // The ids and types must match what the screen queries, as the stub returns a product only
        // when both agree.
        BillingClient.registerProduct(new ProductDetails("pid_vlever_1_month", BillingClient.ProductType.SUBS, "$4.99"));
        BillingClient.registerProduct(new ProductDetails("pid_vlever_1_year", BillingClient.ProductType.SUBS, "$39.99"));
        BillingClient.registerProduct(new ProductDetails("vip_vlever_forever", BillingClient.ProductType.INAPP, "$99.99"));
    }

    @Test
    public void opens_unpaid_and_without_products_reports_that_google_play_gave_none() {
        VipActivity vip = open();
        assertFalse(VipManager.getInstance().isVip());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.layoutPurchase).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.layoutVipInfo).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.tvMonthFree).getVisibility()); // no history: trial offered
        // With an empty catalogue the stub answers OK with no products, so the buy button stays
        // off and the error dialog follows.
        assertFalse(vip.findViewById(R.id.btnBuy).isEnabled());
        TextView error = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Could not reach Google Play.", error.getText().toString());
    }

    @Test
    public void shows_the_prices_of_the_registered_products() {
        registerPlans();
        VipActivity vip = open();
        assertEquals("$4.99 / month", text(vip, R.id.tvMonthPrice));
        assertEquals("$39.99 / year", text(vip, R.id.tvYearPrice));
        assertEquals("$99.99 once", text(vip, R.id.tvForeverPrice));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.llMonth).getVisibility());
        assertTrue(vip.findViewById(R.id.btnBuy).isEnabled());
    }

    @Test
    public void buying_a_plan_does_not_make_the_user_vip() {
        registerPlans();
        VipActivity vip = open();
        // Picks the monthly plan before buying; the stub then posts an ERROR purchase result,
        // delivered by the idle below.
        vip.findViewById(R.id.llMonth).performClick();
        vip.findViewById(R.id.btnBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The purchase did not go through.", ShadowToast.getTextOfLatestToast());
        assertFalse(VipManager.getInstance().isVip());
        // A failed purchase leaves the screen open.
        assertFalse(vip.isFinishing());
    }

    @Test
    public void restore_without_purchase_history_says_so() {
        registerPlans();
        VipActivity vip = open();
        Spanned msg = (Spanned) ((TextView) vip.findViewById(R.id.tvVipMsg)).getText();
        // Takes the clickable span under the last character of the message, where the restore link
        // is expected; clicking it asks the stub for the purchase history, which is always empty.
        ClickableSpan restore = msg.getSpans(msg.length() - 1, msg.length(), ClickableSpan.class)[0];
        restore.onClick(vip.findViewById(R.id.tvVipMsg));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No purchase to restore.", ShadowToast.getTextOfLatestToast());
    }
}
