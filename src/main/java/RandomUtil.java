import java.util.Random;

/**
 * The game's random numbers.
 */
public final class RandomUtil {
    private static Random random = new Random();

    public static void reset() {
        random = new Random(System.currentTimeMillis());
    }

    /** A number from 0 to n - 1. */
    public static int nextInt(int n) {
        return (random.nextInt() >>> 1) % n;
    }
}
