/*
 * Publishes integer identifiers as public static fields: two fixed numbers and a set of named
 * fields taken from another class. None are final, so any code can reassign them, and readers see
 * the current value.
 */
package res;

public abstract class StringIds
{
    public static int stringId1 = 2131100687;
    public static int stringId2 = 2131100721;

    // named ids that the VIP and agreement screens (com.ve.demo) read
    public static int userAgreement = com.buy.R.string.config_user_greement;
    public static int privacyPolicy = com.buy.R.string.config_privacy_policy;
    public static int vipAgreement = com.buy.R.string.vip_agreement;
    public static int priceMonth = com.buy.R.string.vip_price_month;
    public static int priceYear = com.buy.R.string.vip_price_year;
    public static int priceForever = com.buy.R.string.vip_price_forever;
    public static int selectProduct = com.buy.R.string.vip_select_product;
    public static int alreadyOwned = com.buy.R.string.vip_already_owned;
    public static int orderFailed = com.buy.R.string.vip_order_failed;
    public static int restoreFailed = com.buy.R.string.vip_restore_failed;
    public static int restoreSucceeded = com.buy.R.string.vip_restore_succeeded;
    public static int noPurchaseHistory = com.buy.R.string.vip_no_purchase_history;
    public static int billingUnavailable = com.buy.R.string.vip_billing_unavailable;
    public static int featureNotSupported = com.buy.R.string.vip_feature_not_supported;
}
