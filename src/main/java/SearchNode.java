/**
 * A cell of the path search: its costs in fixed point (g so far, h still to go, f their sum), the
 * node it was reached from, and the next node of a list or of a found path.
 */
public final class SearchNode {
    public int x;
    public int y;
    public int g;
    public int h;
    public int f;
    public SearchNode parent;
    public SearchNode next;
}
