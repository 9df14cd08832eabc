/*
 * Exposes two fixed integer values through public, reassignable static fields.
 */
package res;

public abstract class LayoutIds
{
    public static int layoutId1 = 2131492910;
    public static int layoutId2 = 2131492911;
}
