import javax.microedition.lcdui.Graphics;

/**
 * A customer: a PathRequester of a LevelData.unitStats kind that walks a route of the board from
 * point to point, on paths from PathScheduler, and leaves at the route's end. Column 0 of its kind
 * is its speed in cells a second and column 5 the money it pays when an item serves it.
 */
public final class Effect extends PathRequester {
    public final int kind;
    private final Board board;
    private int route;
    private int point;
    private SearchNode next;
    /** Waiting for a path. */
    private boolean waiting;
    public boolean served;
    public boolean gone;

    public Effect(int kind, Board board) {
        this.kind = kind;
        this.board = board;
    }

    /**
     * Puts the customer at the first point of the route and sends it to the next.
     */
    public void enter(int route) {
        this.route = route;
        point = 0;
        Grid.place(board.getHeight(route, 0), board.getDepth(route, 0), this);
        walkOn();
    }

    /** Asks for a path to the route's next free point, or leaves at its end. */
    private void walkOn() {
        point = board.nextFreeCell(route, point);
        if (point < 0) {
            gone = true;
        } else {
            waiting = true;
            PathScheduler.schedule(this, board.getHeight(route, point), board.getDepth(route, point));
        }
    }

    public void setResult(SearchNode path) {
        super.setResult(path);
        waiting = false;
        next = path == null ? null : path.next;
        // no way to the point: the customer gives up and leaves
        gone = path == null;
    }

    /**
     * Walks dt ms toward the next cell of the path.
     */
    public void update(int dt) {
        if (waiting || gone) {
            return;
        }
        if (next == null) {
            walkOn();
            return;
        }
        int step = LevelData.unitStats[kind][0] * dt / 1000;
        int dx = (next.x << 12) - x;
        int dy = (next.y << 12) - y;
        int distance = Distance.between(dx, dy) >> 12;
        if (distance <= step) {
            x = next.x << 12;
            y = next.y << 12;
            next = next.next;
        } else {
            x += (int) ((long) dx * step / distance);
            y += (int) ((long) dy * step / distance);
        }
    }

    /** The money the customer pays when served. */
    public int getMoney() {
        return LevelData.unitStats[kind][5];
    }

    public void draw(Graphics g) {
        int px = Grid.toPixel(x) + Grid.CELL / 2 - Camera.getX();
        int py = Grid.toPixel(y) + Grid.CELL / 2 - Camera.getY();
        g.setColor(served ? 0x40C040 : 0x2040A0);
        g.fillArc(px - 6, py - 6, 12, 12, 0, 360);
        g.setColor(0);
        g.drawArc(px - 6, py - 6, 12, 12, 0, 360);
    }
}
