import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame sets and images, counted by the sprites that hold them. The art is placeholder: a frame
 * set is one frame of shape commands, sized and laid out by /frames.txt where that names its id,
 * and an image is /img<id>.png or a blank one.
 */
public final class ResourceManager {
    private static final Hashtable sets = new Hashtable();
    private static final Hashtable references = new Hashtable();
    private static final Hashtable images = new Hashtable();
    private static Hashtable layouts;

    /**
     * The set for id: the low 24 bits pick the art and the high 8 bits the variant, drawn as that
     * many marks. With shared, the set is kept for the next load of the same id until released.
     */
    public static FrameSet loadFrameSet(int id, boolean shared) {
        Integer key = new Integer(id);
        FrameSet set = (FrameSet) sets.get(key);
        if (set != null) {
            return set;
        }
        if (id == -1) {
            set = new FrameSet(new Frame[] {new Frame(new Rect[0], new int[0][])}, new int[] {1});
        } else {
            // a line of /frames.txt: id, origin x and y, width, height, color, then boxes of five
            int[] layout = (int[]) getLayouts().get(new Integer(id & 0xFFFFFF));
            if (layout == null) {
                layout = new int[] {id, 8, 8, 16, 16, 0x404040 | (id * 0x9E3779B1 & 0xFFFFFF)};
            }
            int marks = id >>> 24;
            int[][] commands = new int[1 + marks][];
            // a fill in the color, or a black outline where it is -1, then the marks
            commands[0] = layout[5] < 0 ? new int[] {3, 0, 0, 0, layout[3] - 1, layout[4] - 1}
                    : new int[] {2, layout[5], 0, 0, layout[3], layout[4]};
            for (int i = 0; i < marks; i++) {
                commands[1 + i] = new int[] {2, 0xFFFFFF, 2 + i * 3, 2, 2, 2};
            }
            Rect[] boxes = new Rect[(layout.length - 6) / 5];
            for (int i = 0; i < boxes.length; i++) {
                int at = 6 + i * 5;
                boxes[i] = new Rect(layout[at], layout[at + 1], layout[at + 2], layout[at + 3], layout[at + 4]);
            }
            set = new FrameSet(new Frame[] {new Frame(boxes, commands)}, new int[] {100});
            set.originX = layout[1];
            set.originY = layout[2];
            set.boundX = -layout[1];
            set.boundY = -layout[2];
            set.boundWidth = layout[3];
            set.boundHeight = layout[4];
        }
        if (shared) {
            sets.put(key, set);
        }
        return set;
    }

    /**
     * Reads /frames.txt once: a line of numbers (decimal, or hex after 0x) per laid out id; a #
     * starts a comment.
     */
    private static Hashtable getLayouts() {
        if (layouts == null) {
            layouts = new Hashtable();
            InputStream in = ResourceManager.class.getResourceAsStream("/frames.txt");
            int[] values = new int[64];
            int count = 0;
            StringBuffer token = new StringBuffer();
            boolean comment = false;
            try {
                for (int c = 0; in != null && c != -1;) {
                    c = in.read();
                    // a line from a # on is a comment
                    comment = c == '#' || comment && c != '\n' && c != -1;
                    if (comment) {
                        continue;
                    }
                    if (c > ' ') {
                        token.append((char) c);
                        continue;
                    }
                    if (token.length() > 0) {
                        String t = token.toString();
                        values[count++] = t.startsWith("0x") ? Integer.parseInt(t.substring(2), 16) : Integer.parseInt(t);
                        token.setLength(0);
                    }
                    if ((c == '\n' || c == -1) && count > 0) {
                        int[] layout = new int[count];
                        System.arraycopy(values, 0, layout, 0, count);
                        layouts.put(new Integer(layout[0]), layout);
                        count = 0;
                    }
                }
            } catch (IOException e) {
            }
        }
        return layouts;
    }

    /**
     * Adds delta to the count of sprites holding the set.
     */
    public static void changeReferences(FrameSet set, int delta) {
        Integer count = (Integer) references.get(set);
        references.put(set, new Integer((count == null ? 0 : count.intValue()) + delta));
    }

    /**
     * Drops the kept sets that no sprite holds any more.
     */
    public static void releaseUnused() {
        for (Enumeration keys = sets.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            Integer count = (Integer) references.get(sets.get(key));
            if (count == null || count.intValue() <= 0) {
                references.remove(sets.remove(key));
            }
        }
    }

    public static Image getImage(int id) {
        Integer key = new Integer(id);
        Image image = (Image) images.get(key);
        if (image == null) {
            try {
                image = Image.createImage("/img" + id + ".png");
            } catch (IOException e) {
                image = Image.createImage(8, 8);
            }
            images.put(key, image);
        }
        return image;
    }

    /**
     * The shape of draw command 5: an ellipse filling the rectangle.
     */
    public static void drawShape(Graphics g, int x, int y, int width, int height) {
        g.fillArc(x, y, width, height, 0, 360);
    }
}
