package res;

public abstract class AttrIds
{
    // index of the single attribute in styleableIds
    public static int styleableIndex;
    /**
     * styleableIndex defaults to 0, which is the only valid index here.
     */
    public static int[] styleableIds = {2130968753};
}
