/*
 * Queues path-finding requests and serves them one per call with an A* search over the cells of
 * Grid. schedule appends a request after dropping any earlier one from the same requester, and
 * advanceSearch takes the oldest request, runs the whole search, and hands the path or null to the
 * requester's setResult. The open set lives in the shared static OpenHeap, a 1-based binary heap
 * ordered by f, which each search resets. findPath runs one search immediately by swapping in a
 * one-entry queue.
 */
import java.util.Enumeration;
import java.util.Vector;

public final class PathScheduler {
    /**
     * FIFO of Object[2] requests: schedule appends at the end and advanceSearch removes index 0.
     */
    static Vector queue;

    public static void schedule(PathRequester requester, int targetX, int targetY) {
        // Drop any pending request from the same requester
        Enumeration entries = queue.elements();
        while(entries.hasMoreElements()) {
            Object[] entry = (Object[])entries.nextElement();
            // Requesters are matched by reference, so two distinct requester objects for the same
            // unit both stay queued.
            if(requester == entry[1]) {
                queue.removeElement(entry);
            }
        }

        int startX = Grid.toCell(requester.startX());
        int startY = Grid.toCell(requester.startY());
        // Layout of a request: slot 0 holds {startX, startY, targetX, targetY}, slot 1 holds the
        // requester. Only the start is converted with Grid.toCell.
        Object[] request = new Object[2];
        int[] coords = new int[4];
        coords[0] = startX;
        coords[1] = startY;
        coords[2] = targetX;
        coords[3] = targetY;
        request[0] = coords;
        request[1] = requester;
        // Enqueuing only stores the request; no search work happens until advanceSearch reaches
        // this entry.
        queue.addElement(request);
    }

    public static boolean advanceSearch() {
        // Returns false only when nothing is queued, so a caller can loop until false to drain the
        // queue.
        if(PathScheduler.queue.size() == 0) {
            return false;
        }

        Object[] request = (Object[])PathScheduler.queue.firstElement();
        PathScheduler.queue.removeElementAt(0);
        int[] coords = (int[])request[0];
        PathRequester requester = (PathRequester)request[1];
        int startX = coords[0];
        int startY = coords[1];
        int targetX = coords[2];
        int targetY = coords[3];
        // The heap array is replaced for every search; slot 0 stays unused because the root sits
        // at index 1.
        OpenHeap.nodes = new SearchNode[1024];
        OpenHeap.size = 0;
        NodeList closed = new NodeList();
        SearchNode start = new SearchNode();
        start.x = startX;
        start.y = startY;
        start.g = 0;
        // The start node's h is the Distance of its offset to the target, and its f equals h
        // because g is 0.
        start.h = Distance.between(start.x - targetX, start.y - targetY);
        start.f = start.g + start.h;
        start.parent = null;
        OpenHeap.push(start);
        SearchNode path;
        while(true) {
            // An empty open heap means every reachable cell was expanded without meeting the
            // target, so the result is null.
            if(OpenHeap.size == 0) {
                path = null;
                break;
            }

            // Pop the node with the lowest f from the binary heap (1-based)
            SearchNode current;
            if(OpenHeap.size != 0) {
                SearchNode top = OpenHeap.nodes[1];
                OpenHeap.nodes[1] = OpenHeap.nodes[OpenHeap.size];
                int child;
                // Sift-down: the last node moved to the root sinks while a child has a smaller f.
                // With size 5, index 1 compares children 2 and 3, then at most 4 and 5.
                for(int parentIndex = 1; parentIndex << 1 <= OpenHeap.size; parentIndex = child) {
                    child = parentIndex << 1;
                    // child != size guarantees that child + 1 is inside the heap before it is
                    // compared.
                    if(child != OpenHeap.size && OpenHeap.nodes[child].f > OpenHeap.nodes[child + 1].f) {
                        child++;
                    }

                    if(OpenHeap.nodes[parentIndex].f <= OpenHeap.nodes[child].f) {
                        break;
                    }

                    SearchNode swap = OpenHeap.nodes[parentIndex];
                    OpenHeap.nodes[parentIndex] = OpenHeap.nodes[child];
                    OpenHeap.nodes[child] = swap;
                }

                OpenHeap.size--;
                current = top;
            }
            else {
                current = null;
            }

            // Any node other than the target is expanded and then closed; reaching the target
            // falls through to path building.
            if(current.x != targetX || current.y != targetY) {
                // Collect the walkable cells around the current node
                SearchNode[] neighbours = new SearchNode[8];
                int count = 0;
                for(int dx = -1; dx <= 1; dx++) {
                    for(int dy = -1; dy <= 1; dy++) {
                        int cellX = current.x + dx;
                        int cellY = current.y + dy;
                        // Covers all eight surrounding cells, diagonals included, skipping the
                        // centre, off-grid cells and blocked cells.
                        if((current.x != cellX || current.y != cellY) && cellX >= 0 && cellY >= 0 && cellX < Grid.getWidth() && cellY < Grid.getHeight()
                                && !Grid.isBlocked(cellX, cellY)) {
                            neighbours[count] = new SearchNode();
                            neighbours[count].x = cellX;
                            neighbours[count].y = cellY;
                            count++;
                        }
                    }
                }

                // Scans all eight slots, because only the first count entries are filled and the
                // rest are null.
                for(int i = 0; i < neighbours.length; i++) {
                    SearchNode neighbour = neighbours[i];
                    if(neighbour == null) {
                        continue;
                    }

                    boolean isClosed = false;
                    if(closed.size != 0) {
                        // The closed list starts with a head node that is never compared, so the
                        // scan tests node.next each time.
                        for(SearchNode node = closed.head; node.next != null; node = node.next) {
                            if(node.next.x == neighbour.x && node.next.y == neighbour.y) {
                                isClosed = true;
                                break;
                            }
                        }
                    }

                    if(isClosed) {
                        continue;
                    }

                    int cost = current.g + Distance.between(neighbour.x - current.x, neighbour.y - current.y);
                    if(Grid.isPenalized(neighbour.x, neighbour.y)) {
                        // Penalized cells add (width + height) << 12 to the step cost; a 20 by 15
                        // grid adds 35 * 4096 = 143360.
                        cost += (Grid.getWidth() + Grid.getHeight()) << 12;
                    }

                    SearchNode open = null;
                    if(neighbour != null && OpenHeap.size != 0) {
                        // Linear scan over heap indices 1..size to find an open node for the same
                        // cell.
                        for(int index = 1; index < OpenHeap.size + 1; index++) {
                            if(OpenHeap.nodes[index].x == neighbour.x && OpenHeap.nodes[index].y == neighbour.y) {
                                open = OpenHeap.nodes[index];
                                break;
                            }
                        }
                    }

                    if(open == null) {
                        neighbour.parent = current;
                        neighbour.g = cost;
                        neighbour.h = Distance.between(neighbour.x - targetX, neighbour.y - targetY);
                        neighbour.f = neighbour.g + neighbour.h;
                        OpenHeap.push(neighbour);
                    }
                    else if(cost < open.g) {
                        open.parent = current;
                        open.g = cost;
                        open.h = Distance.between(open.x - targetX, open.y - targetY);
                        open.f = open.g + open.h;
                        OpenHeap.raise(open);
                    }
                }

                // Insert the current node at the front of the closed list
                closed.size++;
                SearchNode oldNext = closed.head.next;
                closed.head.next = current;
                closed.head.next.next = oldNext;
                continue;
            }

            // Reverse the parent chain into a forward linked path
            SearchNode node = current;
            current.next = null;
            while(node.parent != null) {
                SearchNode child = node;
                node = node.parent;
                node.next = child;
                child.parent = null;
            }

            path = node;
            break;
        }

        // Receives the start node of the forward path, or null when the target was unreachable.
        requester.setResult(path);
        return true;
    }

    /**
     * Searches at once from cell (startX, startY) to cell (targetX, targetY), leaving the queued
     * requests as they were. Returns the path's first node, or null where no route exists.
     */
    public static SearchNode findPath(int startX, int startY, int targetX, int targetY) {
        PathRequester requester = new PathRequester();
        // Start cells are shifted left by 12 bits (cell 3 becomes 12288) before schedule reads
        // them, while the target is passed as a plain cell.
        requester.x = startX << 12;
        requester.y = startY << 12;
        Vector pending = queue;
        // A fresh queue makes this request the only one advanceSearch can take; the saved queue is
        // restored afterwards so pending requests keep their order.
        queue = new Vector(1);
        schedule(requester, targetX, targetY);
        advanceSearch();
        queue = pending;
        return requester.path;
    }
}
