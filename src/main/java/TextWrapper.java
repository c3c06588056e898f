import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A page of text or a list of entries under a title, with two soft-key commands. handleInput
 * answers {0, command} for a soft key and {1, item id} for a chosen entry.
 */
public final class TextWrapper {
    /** The font of every page and of the dialogs. */
    public static BitmapFont font = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    private static final int TITLE_HEIGHT = 20;
    /** The commands of the left and right soft keys; -1 is none. Command 0 on a list chooses. */
    public int[] softKeys = {-1, -1};
    /** Style 1 greys an entry out, and it cannot be chosen. */
    public int[] itemStyles;
    private boolean list;
    private String title;
    private int count;
    private int[] ids;
    String[] texts;
    private String[][] lines;
    private int selected;
    private int scroll;
    private int width;
    private int height;

    /**
     * type 1 is a page of text and 0 a list; capacity is the number of items it holds.
     */
    public void init(int type, int capacity, int selectable) {
        list = type == 0;
        ids = new int[capacity];
        texts = new String[capacity];
        itemStyles = new int[capacity];
        count = 0;
    }

    public void setTitle(String title, Image icon, int align) {
        this.title = title;
    }

    /**
     * Adds an item, or replaces the item of the same id.
     */
    public void addItem(int id, int kind, String text, Image[] images, int imageIndex) {
        int index = 0;
        while (index < count && ids[index] != id) {
            index++;
        }
        if (index == count) {
            count++;
        }
        ids[index] = id;
        texts[index] = text;
    }

    /**
     * Wraps the items to the width; keepSelection false starts again at the top.
     */
    public void layout(int width, int height, boolean keepSelection) {
        this.width = width;
        this.height = height;
        lines = new String[count][];
        for (int i = 0; i < count; i++) {
            lines[i] = wrap(texts[i], font, width - 8);
        }
        if (!keepSelection) {
            selected = 0;
            scroll = 0;
        }
    }

    /**
     * Makes this the page on the screen, with its soft keys.
     */
    public void show() {
        if (lines == null) {
            layout(176, 204, false);
        }
        ResourceStore.resetSession();
        for (int i = 0; i < 2; i++) {
            if (softKeys[i] != -1) {
                ResourceStore.setFlag(softKeys[i], 0);
            }
        }
        GameMidlet.forceRepaint = true;
    }

    /**
     * Acts on the key code pressed since the last call (0 for none).
     */
    public int[] handleInput(int code) {
        if (code == 0) {
            return null;
        }
        GameMidlet.forceRepaint = true;
        int action = ResourceStore.keyAction(code);
        int command = code == BaseScreen.SOFT_LEFT || action == Canvas.KEY_NUM5 ? softKeys[0] : code == BaseScreen.SOFT_RIGHT ? softKeys[1] : -1;
        if (list && (command == 0 || action == Canvas.KEY_NUM5 && command == -1)) {
            return itemStyles[selected] == 1 ? null : new int[] {1, ids[selected]};
        }
        if (command != -1) {
            return new int[] {0, command};
        }
        int step = action == Canvas.KEY_NUM2 ? -1 : action == Canvas.KEY_NUM8 ? 1 : 0;
        if (list && count > 0) {
            selected = (selected + step + count) % count;
        } else {
            scroll = Math.max(0, scroll + step);
        }
        return null;
    }

    public void draw(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setColor(14127935);
        g.fillRect(0, 0, width, TITLE_HEIGHT);
        if (title != null) {
            font.drawText(g, title, width / 2, (TITLE_HEIGHT - font.getHeight()) / 2, 17);
        }
        int y = TITLE_HEIGHT + 4 - scroll * font.getHeight();
        for (int i = 0; i < count; i++) {
            if (list && i == selected) {
                g.setColor(0xFFE080);
                g.fillRect(0, y, width, lines[i].length * font.getHeight());
            }
            for (int j = 0; j < lines[i].length; j++, y += font.getHeight()) {
                if (y >= TITLE_HEIGHT) {
                    font.drawText(g, lines[i][j], 4, y, 20);
                }
                if (itemStyles[i] == 1) {
                    g.setColor(0x808080);
                    g.drawLine(4, y + font.getHeight() / 2, 4 + font.getWidth(lines[i][j]), y + font.getHeight() / 2);
                }
            }
            y += list ? 2 : 0;
        }
    }

    /**
     * Breaks the text into lines no wider than width, at spaces and at each "\n" (a backslash
     * and an n) or newline in it.
     */
    public static String[] wrap(String text, BitmapFont font, int width) {
        Vector out = new Vector();
        StringBuffer line = new StringBuffer();
        int i = 0;
        while (i <= text.length()) {
            boolean breaks = i == text.length() || text.charAt(i) == '\n' || text.startsWith("\\n", i);
            int end = i;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n' && !text.startsWith("\\n", end)) {
                end++;
            }
            if (end > i) {
                String word = text.substring(i, end);
                if (line.length() > 0 && font.getWidth(line.toString() + " " + word) > width) {
                    out.addElement(line.toString());
                    line.setLength(0);
                }
                line.append(line.length() > 0 ? " " : "").append(word);
                i = end;
            } else if (breaks) {
                out.addElement(line.toString());
                line.setLength(0);
                i += text.startsWith("\\n", i) ? 2 : 1;
            } else {
                i++;
            }
        }
        String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }
}
