package res;

/**
 * Color resource id. It must equal the built resource id, and it stays assignable.
 */
public abstract class ColorIds
{
    public static int colorId1 = 2131952748;

    // named ids that the VIP and agreement screens (com.ve.demo) read
    public static int vipLink = com.buy.R.color.agree_color;
}
