/*
 * Holds fixed-point constants made with MathUtil: two six-entry curves, a twelve-entry table, and
 * modulus and multiplier, which computeX and computeY in GameCanvas2 use.
 */
package unnamed;

public final class MathTables
{
    public static final int[] bonusWheelCurve =
    {
        MathUtil.toFixed(12), MathUtil.toFixed(36), MathUtil.toFixed(12),
        MathUtil.toFixed(18), MathUtil.toFixed(12), MathUtil.toFixed(0)
    };
    public static final int[] wheelCurve =
    {
        MathUtil.toFixed(0), MathUtil.toFixed(39), MathUtil.toFixed(34),
        MathUtil.toFixed(21), MathUtil.toFixed(14), MathUtil.toFixed(1)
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
        columnTable = new int[]
        {
            12, 11, 13, 12, 16, 21, 19, 24, 14, 8, 16, 22
        };
        // The difference 790809000 - 744522900 = 46286100 is divided by 61032. multiplier is
        // computed from modulus, so it must come after it.
        modulus = MathUtil.div(790809000 - 744522900, 61032);
        multiplier = MathUtil.div(29314530, modulus);
    }
}
