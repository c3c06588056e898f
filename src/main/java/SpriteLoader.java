/**
 * Builds the sprites of a screen from frame set ids.
 */
public final class SpriteLoader {
    /** Each sprite has this many sequences, one per variant of its art. */
    private static final int SEQUENCES = 10;

    /**
     * One looping sprite for each id, at the same index; -1 leaves the index empty.
     */
    public static Sprite[] loadAll(int[] ids) {
        Sprite[] sprites = new Sprite[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != -1) {
                FrameSet[] sequences = new FrameSet[SEQUENCES];
                for (int k = 0; k < SEQUENCES; k++) {
                    sequences[k] = ResourceManager.loadFrameSet(ids[i] | k << 24, true);
                }
                sprites[i] = new Sprite(sequences, true);
            }
        }
        return sprites;
    }
}
