/**
 * Static data tables.
 */
public final class GameConfig {

    /**
     * Holds one stage with one row of eight values, so only index 0 is valid in the first two
     * dimensions, and any other index throws ArrayIndexOutOfBoundsException.
     */
    public final static int[][][] stageSettings = {{
            {MathUtil.ratio(20, 10), -1, 20, 6000, 3000, 5, 1000, 1},
    },};

    /**
     * Three entries, each built by MathUtil.ratio with 10 as its second argument.
     */
    private final static int[] scaledSteps = {
            MathUtil.ratio(6, 10), MathUtil.ratio(10, 10), MathUtil.ratio(15, 10),
    };

    /**
     * 10 << 12 is 40960 and 80 << 12 is 327680; a right shift by 12 gives back 10 and 80.
     */
    public final static int[][] unitStats = {
            {
                MathUtil.ratio(10, 10),
                10 << 12,
                80 << 12,
                -1,
                -1,
                100,
            },
    };

    /**
     * 200*15 is 3000 and 1000*2 is 2000.
     */
    public final static int [][][] towerSettings = {{
            {10, 20, 10, 15, 200*15, 1000*2},
         }};

    /**
     * Four levels deep with a single five-value row, reached only at index [0][0][0].
     */
    public final static int[][][][] waveTimes = {
        {{
            {
                80, 100, -1, 0, 120000,
            },
        }},
    };

    /**
     * Seven pairs: the first five hold 0 and 0xF, the last two hold -1 and 0.
     */
    private final static int[][][][] arenas = {{
        {
            {0, 0xF},
            {0, 0xF},
            {0, 0xF},
            {0, 0xF},
            {0, 0xF},
            {-1, 0},
            {-1, 0},
        },
    }};

    /**
     * This is a permutation of 0 to 3, so each index appears exactly once.
     */
    private static final int[] indexOrder = { 2, 0, 1, 3 };
    
    /**
     * Ten delays that do not rise in order, since 9000 comes before 8000.
     */
    private static final int[] SPAWN_DELAYS = {
        2000, 3000, 4000, 9000, 8000, 8000, 2000, 8000, 8000, 8000,
    };
    
    /**
     * Seven values in rising order, from 5000 to 800000.
     */
    private static final int[] REWARDS = { 5000, 5000, 15000, 30000, 50000, 100000, 800000 };
    
    /**
     * Eight costs, one for each index from 0 to 7.
     */
    public static final int[] costTable = { 20, 25, 60, 60, 40, 40, 50, 20 };
}
