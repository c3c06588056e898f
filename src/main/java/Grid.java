/**
 * The board's cells and their flags. The low byte of a cell comes from the level data (WALL,
 * SLOW, LOCKED); the game adds FLAG for a cell under a placed item and OCCUPIED for a cell of an
 * active area. Positions are in cells, or in fixed point (12 bits) where toCell and toPixel convert.
 */
public final class Grid {
    public static final int WALL = 1;
    public static final int SLOW = 2;
    public static final int LOCKED = 4;
    public static final int FLAG = 0x100;
    public static final int OCCUPIED = 0x200;
    /** A cell is this many pixels wide and high. */
    public static final int CELL = 24;
    private static int width;
    private static int height;
    private static int[] cells = new int[0];

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static int toCell(int position) {
        return position >> 12;
    }

    public static int toPixel(int position) {
        return position * CELL >> 12;
    }

    public static boolean isInside(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    public static void resize(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
        cells = new int[width * height];
    }

    public static void setCell(int x, int y, int value) {
        cells[y * width + x] = value & 0xFF;
    }

    public static int getCell(int x, int y) {
        return cells[y * width + x];
    }

    public static void clearCell(int x, int y) {
        cells[y * width + x] = 0;
    }

    /**
     * Puts the requester at the cell; a placed item also flags the cells of its footprint.
     */
    public static void place(int x, int y, PathRequester requester) {
        requester.x = x << 12;
        requester.y = y << 12;
        if (requester instanceof Item) {
            ((Item) requester).mark(true);
        }
    }

    /** Walls and placed items stop a walk. */
    public static boolean isBlocked(int x, int y) {
        return (cells[y * width + x] & (WALL | FLAG)) != 0;
    }

    public static boolean isPenalized(int x, int y) {
        return (cells[y * width + x] & SLOW) != 0;
    }

    public static boolean isLocked(int x, int y) {
        return (cells[y * width + x] & LOCKED) != 0;
    }

    public static boolean isOccupied(int x, int y) {
        return (cells[y * width + x] & OCCUPIED) != 0;
    }

    public static void setOccupied(int x, int y, boolean occupied) {
        set(x, y, OCCUPIED, occupied);
    }

    public static boolean getFlag(int x, int y) {
        return (cells[y * width + x] & FLAG) != 0;
    }

    public static void setFlag(int x, int y, boolean flag) {
        set(x, y, FLAG, flag);
    }

    private static void set(int x, int y, int bit, boolean on) {
        if (on) {
            cells[y * width + x] |= bit;
        } else {
            cells[y * width + x] &= ~bit;
        }
    }
}
