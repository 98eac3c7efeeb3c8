package unnamed;

public final class MathTables
{
    public static final int[] widthTable =
    {
        MathUtil.mix(12), MathUtil.mix(36), MathUtil.mix(12),
        MathUtil.mix(18), MathUtil.mix(12), MathUtil.mix(0)
    };
    public static final int[] heightTable =
    {
        MathUtil.mix(0), MathUtil.mix(39), MathUtil.mix(34),
        MathUtil.mix(21), MathUtil.mix(14), MathUtil.mix(1)
    };
    public static final int[] columnTable;
    public static final int modulus;
    public static final int multiplier;

    static
    {
        int[] offsets =
        {
            5, 24, 44, 64, 83, 103, 123
        };
        // offsets is local and is discarded after this block.
        columnTable = new int[]
        {
            12, 11, 13, 12, 16, 21, 19, 24, 14, 8, 16, 22
        };
        // Both values are fixed when the class loads, and multiplier depends on modulus, so
        // modulus has to be set first.
        modulus = MathUtil.wrap(790809000 - 744522900, 61032);
        multiplier = MathUtil.wrap(29314530, modulus);
    }
}
