/**
 * One frame of a sequence: its boxes and its draw commands. A command is {1, x, y, image id, flip}
 * for an image, or {type, color, a, b, c, d} for a shape: 2 fills a rectangle, 3 outlines it, 4
 * draws a line and 5 a shape from ResourceManager.
 */
public final class Frame {
    public Rect[] boxes;
    public int[][] commands;

    public Frame(Rect[] boxes, int[][] commands) {
        this.boxes = boxes;
        this.commands = commands;
    }
}
