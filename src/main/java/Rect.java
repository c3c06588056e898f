/**
 * A box of a frame: its kind and its rectangle, relative to the point the frame is drawn at.
 */
public final class Rect {
    public int kind;
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(int kind, int x, int y, int width, int height) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
