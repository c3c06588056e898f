/**
 * Step costs in fixed point (12 bits): a straight cell costs 1, a diagonal one the square root of 2.
 */
public final class Distance {
    /**
     * The cost of the cheapest eight-way walk over the offset (dx, dy).
     */
    public static int between(int dx, int dy) {
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        return (Math.max(dx, dy) << 12) + Math.min(dx, dy) * 1697;
    }
}
