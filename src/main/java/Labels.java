/**
 * The names of the items, from the texts: pack 7, three levels a type.
 */
public final class Labels {
    public static String getLabel(int type, int level) {
        return ResourceStore.getText(7 << 16 | type * 3 + level);
    }
}
