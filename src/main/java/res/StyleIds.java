/*
 * Holds eighteen fixed integer values in public, non-final static fields named styleId1 to
 * styleId18, in ascending numeric order.
 */
package res;

public abstract class StyleIds
{
    /**
     * These fields are not final, so code elsewhere can reassign any of them at run time.
     */
    public static int styleId1 = 2131886136;
    public static int styleId2 = 2131886137;
    public static int styleId3 = 2131886174;
    public static int styleId4 = 2131886176;
    public static int styleId5 = 2131886241;
    public static int styleId6 = 2131886246;
    public static int styleId7 = 2131886451;
    public static int styleId8 = 2131886452;
    public static int styleId9 = 2131886453;
    public static int styleId10 = 2131886454;
    public static int styleId11 = 2131886458;
    public static int styleId12 = 2131886459;
    public static int styleId13 = 2131886460;
    public static int styleId14 = 2131886477;
    public static int styleId15 = 2131886546;
    public static int styleId16 = 2131886549;
    public static int styleId17 = 2131886552;
    public static int styleId18 = 2131886559;
}
