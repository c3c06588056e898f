/**
 * The view's offset over the board, in pixels: a cell centred on screen, within the board's edges.
 */
public final class Camera {
    private static int x;
    private static int y;

    /**
     * Centres the cell in the 176x204 view, at once or, smooth, half the way a call.
     */
    public static void centerOn(int cellX, int cellY, boolean smooth) {
        int targetX = Math.max(0, Math.min(cellX * Grid.CELL + Grid.CELL / 2 - 88, Grid.getWidth() * Grid.CELL - 176));
        int targetY = Math.max(-38, Math.min(cellY * Grid.CELL + Grid.CELL / 2 - 102, Grid.getHeight() * Grid.CELL + 38 - 204));
        x = smooth && Math.abs(targetX - x) > 1 ? x + (targetX - x) / 2 : targetX;
        y = smooth && Math.abs(targetY - y) > 1 ? y + (targetY - y) / 2 : targetY;
    }

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }
}
