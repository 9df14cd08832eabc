package res;

/**
 * Drawable resource ids. They must equal the built resource ids, and they stay assignable.
 */
public abstract class DrawableIds
{
    public static int drawableId1 = 2131230870;
    public static int drawableId2 = 2131230871;
    public static int drawableId3 = 2131231104;
    public static int drawableId4 = 2131231106;

    // named ids that the VIP and agreement screens (com.ve.demo) read
    public static int volumeOn = com.buy.R.drawable.vip_volume_on;
    public static int volumeOff = com.buy.R.drawable.vip_volume_off;
}
