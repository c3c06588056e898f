/**
 * A linked list of search nodes behind a sentinel head.
 */
public final class NodeList {
    public SearchNode head = new SearchNode();
    public int size;
}
