package res;

/**
 * Color resource id. It must equal the built resource id, and it stays assignable.
 */
public abstract class ColorIds
{
    public static int colorId1 = 2131952748;
}
