import javax.microedition.lcdui.Graphics;

/**
 * A building placed on the board, and the table lookups of the item types. A type's row of
 * LevelData.levelConfigs by level (0 to 2) holds its range in cells (column 0, fixed point), its
 * cost (column 6) and its income, the money a served customer pays it (column 7).
 */
public final class Item extends PathRequester {
    /** A type's footprint: 1 is its cell, 2 its cell with the right, lower and lower-right ones. */
    private static final int[] SIZES = {1, 1, 1, 2, 2, 1, 1, 1, 1, 1};
    private static final int[] COLORS = {0xC04040, 0x4040C0, 0x40A040, 0xA06020, 0x8040A0, 0x808080, 0x20A0A0, 0xA0A020, 0x606060, 0xE08080};
    private final int type;
    private int level;
    private boolean active;

    /** An item of the type on the board, not yet placed nor active. */
    public Item(int type, Board board) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    /** Sets the level; a negative one raises it by one. */
    public void setLevel(int level) {
        this.level = level < 0 ? this.level + 1 : level;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void deactivate() {
        active = false;
    }

    /** Takes the item off the board: its cells are free again. */
    public void destroy() {
        mark(false);
        active = false;
    }

    /** From the item's cell to the middle of its footprint, in fixed point. */
    public int getOffsetX() {
        return SIZES[type] << 11;
    }

    public int getOffsetY() {
        return SIZES[type] << 11;
    }

    /** Flags or frees the cells under the item's footprint. */
    void mark(boolean on) {
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                int x = Grid.toCell(this.x) + i - 2;
                int y = Grid.toCell(this.y) + j - 2;
                if (isSolid(type, j, i) && Grid.isInside(x, y)) {
                    Grid.setFlag(x, y, on);
                }
            }
        }
    }

    public static int getCost(int type, int level) {
        return LevelData.levelConfigs[type][level][6];
    }

    /** The range within which the item serves a customer: cells in fixed point. */
    public static int getGoldValue(int type, int level) {
        return LevelData.levelConfigs[type][level][0];
    }

    /** Selling gives back half the cost of the item's level. */
    public static int getSellValue(int type, int level) {
        return getCost(type, level) / 2;
    }

    public static int getIncome(int type) {
        return LevelData.levelConfigs[type][0][7];
    }

    /** Stat 0 to 2: the income at that level. */
    public static int getStat(int type, int i) {
        return LevelData.levelConfigs[type][i][7];
    }

    /** What an item of the type adds to its zone's stock. */
    public static int stockValue(int type) {
        return getIncome(type);
    }

    /** What an item adds to its zone's value. */
    public static int priceOf(int type, int level) {
        return getCost(type, level);
    }

    /**
     * Whether cell (dx, dy) of the 5x5 square around the item's cell is outside its footprint.
     */
    public static boolean isShape(int type, int dx, int dy) {
        return dx < 2 || dy < 2 || dx >= 2 + SIZES[type] || dy >= 2 + SIZES[type];
    }

    /** Whether cell (dx, dy), given row first, stops a walk: every cell of the footprint does. */
    public static boolean isSolid(int type, int dy, int dx) {
        return !isShape(type, dx, dy);
    }

    /** The cursor of a placement stops on the cells that are not locked. */
    public static boolean isPlaceable(int type, int x, int y) {
        return !Grid.isLocked(x, y);
    }

    /**
     * Placeholder art: the footprint in the type's color around (x, y), with a mark per level.
     */
    public static void drawItem(Graphics g, int type, int level, int x, int y, int time) {
        int size = SIZES[type] * Grid.CELL - 4;
        g.setColor(COLORS[type]);
        g.fillRect(x - size / 2, y - size / 2, size, size);
        g.setColor(0);
        g.drawRect(x - size / 2, y - size / 2, size - 1, size - 1);
        g.setColor(0xFFFFFF);
        for (int i = 0; i <= level; i++) {
            g.fillRect(x - size / 2 + 2 + i * 4, y - size / 2 + 2, 3, 3);
        }
    }

    /**
     * The range circle of the given radius, with dots (fixed point) turning round it.
     */
    public static void drawRange(Graphics g, int x, int y, int radius, int dots, int time) {
        g.drawArc(x - radius, y - radius, radius * 2, radius * 2, 0, 360);
        int count = dots >> 12;
        for (int i = 0; i < count; i++) {
            double angle = (time / 20 + i * 360 / count) * Math.PI / 180;
            g.fillRect(x + (int) (radius * Math.cos(angle)) - 1, y + (int) (radius * Math.sin(angle)) - 1, 3, 3);
        }
    }
}
