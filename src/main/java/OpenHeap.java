/**
 * The open nodes of the path search: a binary min-heap on f, 1-based, which PathScheduler pops.
 */
public final class OpenHeap {
    public static SearchNode[] nodes;
    public static int size;

    public static void push(SearchNode node) {
        if (size + 1 == nodes.length) {
            SearchNode[] grown = new SearchNode[nodes.length * 2];
            System.arraycopy(nodes, 0, grown, 0, nodes.length);
            nodes = grown;
        }
        int index = ++size;
        // moves the node up while its parent costs more
        while (index > 1 && nodes[index >> 1].f > node.f) {
            nodes[index] = nodes[index >> 1];
            index >>= 1;
        }
        nodes[index] = node;
    }

    /** Moves a node already in the heap up after its f has dropped. */
    public static void raise(SearchNode node) {
        int index = 1;
        while (nodes[index] != node) {
            index++;
        }
        while (index > 1 && nodes[index >> 1].f > node.f) {
            nodes[index] = nodes[index >> 1];
            index >>= 1;
        }
        nodes[index] = node;
    }
}
