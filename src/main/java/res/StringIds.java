package res;

/**
 * String resource ids. They must equal the ids in the built resources, and they stay assignable.
 */
public abstract class StringIds
{
    public static int stringId1 = 2131100687;
    public static int stringId2 = 2131100721;
}
