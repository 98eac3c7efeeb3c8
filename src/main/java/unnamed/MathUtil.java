package unnamed;

/**
 * 12-bit fixed point: 4096 is one. Products and quotients go through long.
 */
public final class MathUtil {

    public static final int toFixed(int a) {
        return a << 12;
    }

    public static final int toInt(int a) {
        return a >> 12;
    }

    /**
     * mul(8192, 6144) = 12288, that is 2 * 1.5 = 3.
     */
    public static final int mul(int a, int b) {
        return (int) (((long) a * b) >> 12);
    }

    public static final int div(int a, int b) {
        // b of 0 throws ArithmeticException.
        return (int) (((long) a << 12) / b);
    }

    /**
     * Quadratic Bezier through p0, p1, p2 at t in 0..4096.
     */
    public static final int interpolate(int p0, int p1, int p2, int t) {
        long u = 4096 - t;
        // u and t each carry 12 bits, so the products are shifted by 24.
        return (int) ((p0 * u * u + 2 * p1 * u * t + p2 * (long) t * t) >> 24);
    }
}
