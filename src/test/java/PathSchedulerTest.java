/*
 * Checks the grid path search and its request queue, both held in static state. findPath answers
 * at once with a chain of SearchNode cells linked through next, running from start to goal, or
 * with null. schedule instead queues a requester's goal; each advanceSearch call serves one queued
 * request and stores the chain in that requester's path. The helpers below walk that chain.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class PathSchedulerTest {
    @Before
    public void board() {
        // 6 x 5 with a wall at x 2 from y 0 to 3, so a walk from the left to the right goes
        // around its foot at y 4
        Grid.resize(6, 5);
        for (int y = 0; y < 4; y++) {
            Grid.setCell(2, y, Grid.WALL);
        }
        // A fresh queue keeps requests left by one test from being served in the next.
        PathScheduler.queue = new Vector();
    }

    /**
     * Counts every node, start and goal included, so a walk over five cells gives 5.
     */
    private static int length(SearchNode path) {
        int n = 0;
        for (; path != null; path = path.next) {
            n++;
        }
        return n;
    }

    private static boolean passes(SearchNode path, int x, int y) {
        for (; path != null; path = path.next) {
            if (path.x == x && path.y == y) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void findsAPathAroundBlockedCells() {
        SearchNode path = PathScheduler.findPath(0, 0, 4, 0);
        assertEquals(0, path.x);
        assertEquals(0, path.y);
        // (2,4) is the only open cell in column 2, so any route must cross it.
        assertTrue(passes(path, 2, 4));
        for (SearchNode node = path; node != null; node = node.next) {
            assertFalse(Grid.isBlocked(node.x, node.y));
            if (node.next == null) {
                assertEquals(4, node.x);
                assertEquals(0, node.y);
            } else {
                // Each step moves at most one cell on each axis, so diagonal steps are allowed.
                assertTrue(Math.abs(node.next.x - node.x) <= 1 && Math.abs(node.next.y - node.y) <= 1);
            }
        }
    }

    @Test
    public void avoidsPenalizedCellsWhenAWayRoundExists() {
        // No way round (2,1) would exist here if the smaller grid kept the wall from board.
        Grid.resize(5, 3);
        Grid.setCell(2, 1, Grid.SLOW);
        SearchNode path = PathScheduler.findPath(0, 1, 4, 1);
        assertFalse(passes(path, 2, 1));
        // Going round through (2,0) or (2,2) uses diagonal steps, so the detour still has five
        // nodes, the same as the straight line.
        assertEquals(5, length(path));
    }

    @Test
    public void answersNullWhereNoRouteExists() {
        // This seals column 2 from top to bottom, splitting the board in two.
        Grid.setCell(2, 4, Grid.WALL);
        assertNull(PathScheduler.findPath(0, 0, 4, 0));
    }

    @Test
    public void servesOneRequestPerCallOldestFirstAndANewerReplacesTheOlder() {
        PathRequester first = new PathRequester();
        PathRequester second = new PathRequester();
        // The shifted value places second in column 5 at row 0, as the expected lengths bear out:
        // its straight path to (5,4) has five nodes, while first stays at (0,0).
        second.x = 5 << 12;
        PathScheduler.schedule(first, 1, 0);
        PathScheduler.schedule(second, 5, 4);
        // Scheduling first again drops its request for (1,0) and queues the new one behind second,
        // so the first call serves second.
        PathScheduler.schedule(first, 0, 3);
        assertTrue(PathScheduler.advanceSearch());
        assertNull(first.path);
        assertEquals(5, length(second.path));
        assertTrue(PathScheduler.advanceSearch());
        assertEquals(4, length(first.path));
        // advanceSearch reports false once nothing is queued.
        assertFalse(PathScheduler.advanceSearch());
    }

    @Test
    public void findPathLeavesTheQueueAsItWas() {
        PathRequester waiting = new PathRequester();
        PathScheduler.schedule(waiting, 0, 2);
        assertNotNull(PathScheduler.findPath(0, 0, 4, 0));
        // The direct search neither consumes nor adds to the waiting request.
        assertEquals(1, PathScheduler.queue.size());
        PathScheduler.advanceSearch();
        // (0,0) to (0,2) is three nodes.
        assertEquals(3, length(waiting.path));
    }
}
