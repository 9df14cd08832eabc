/*
 * Holds one named integer in a public, non-final static field.
 */
package res;

public abstract class AnimIds
{
    public static int animId1 = 2131689498;
}
