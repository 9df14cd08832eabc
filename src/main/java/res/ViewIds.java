/*
 * Holds twenty-nine fixed integer values in public, non-final static fields whose values rise in
 * declaration order.
 */
package res;

public abstract class ViewIds
{
    /**
     * Fields are reached only by their declared names. Since none are final, any code can change
     * them, and reads return the latest assignment.
     */
    public static int viewId1 = 2131296359;
    public static int viewId2 = 2131296360;
    public static int viewId3 = 2131296422;
    public static int viewId4 = 2131296572;
    public static int viewId5 = 2131296752;
    public static int viewId6 = 2131296753;
    public static int viewId7 = 2131296763;
    public static int viewId8 = 2131296764;
    public static int viewId9 = 2131296769;
    public static int viewId10 = 2131296770;
    public static int viewId11 = 2131296961;
    public static int viewId12 = 2131296962;
    public static int viewId13 = 2131296963;
    public static int viewId14 = 2131296971;
    public static int viewId15 = 2131296972;
    public static int viewId16 = 2131296973;
    public static int viewId17 = 2131296996;
    public static int viewId18 = 2131297000;
    public static int viewId19 = 2131297004;
    public static int viewId20 = 2131297005;
    public static int viewId21 = 2131297006;
    public static int viewId22 = 2131297017;
    public static int viewId23 = 2131297018;
    public static int viewId24 = 2131297035;
    public static int viewId25 = 2131297060;
    public static int viewId26 = 2131297061;
    /**
     * Naming jumps from viewId26 to viewId31 here.
     */
    public static int viewId31 = 2131297063;
    public static int viewId32 = 2131297067;
    public static int viewId33 = 2131297068;
}
