import javax.microedition.lcdui.Graphics;

/**
 * One map layer of the board: the cells with any of its bits (every cell where it has none),
 * filled in its color and offset by the camera.
 */
public final class Layer {
    private final int bits;
    private final int color;

    public Layer(int bits, int color) {
        this.bits = bits;
        this.color = color;
    }

    public void paint(Graphics g) {
        g.setColor(color);
        for (int x = 0; x < Grid.getWidth(); x++) {
            for (int y = 0; y < Grid.getHeight(); y++) {
                if (bits == 0 || (Grid.getCell(x, y) & bits) != 0) {
                    g.fillRect(x * Grid.CELL - Camera.getX(), y * Grid.CELL - Camera.getY(), Grid.CELL, Grid.CELL);
                }
            }
        }
    }
}
