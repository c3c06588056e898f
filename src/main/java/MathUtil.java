/**
 * Fixed-point arithmetic with 12 fraction bits.
 */
public final class MathUtil {
    /**
     * The ratio a / b in fixed point, so ratio(15, 10) is 1.5, or 6144.
     */
    public static int ratio(int a, int b) {
        return (a << 12) / b;
    }
}
