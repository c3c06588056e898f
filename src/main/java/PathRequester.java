/**
 * Something on the board with a position in cells (fixed point, 12 bits) that can ask
 * PathScheduler for a path from where it stands; the base of Item and Effect.
 */
public class PathRequester {
    public int x;
    public int y;
    /** The last path found for this requester, from its start cell; null when none was found. */
    public SearchNode path;

    public int startX() {
        return x;
    }

    public int startY() {
        return y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setResult(SearchNode path) {
        this.path = path;
    }
}
