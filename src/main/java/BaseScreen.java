import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the screen manager: it runs the loop, hands keys and time steps to
 * the current screen, acts on the codes that screens return, and paints the screen in the 176x204
 * area with the soft-key labels in the bar below it.
 */
public final class BaseScreen extends Canvas implements Runnable {
    public static final int BAR_HEIGHT = 16;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    /** The back command of the screens. */
    public static int backKey = 5;
    public static final int homeScreen = 1;
    /** GameMenu's pages. */
    private static final int LINK_PAGES = 2;
    /** Home menu entries. */
    private static final int EXIT = 4;
    private static final int LINK = 5;
    static BaseScreen instance;
    private static boolean busy;
    static int screen;
    private final Vector keys = new Vector();
    private Thread loop;
    private boolean held;
    final GameMenu gameMenu;
    /** What the link pages were opened for: 2 the start, 4 exit, LINK the home entry. */
    private int linkCommand;
    private TextWrapper page;

    BaseScreen() {
        setFullScreenMode(true);
        instance = this;
        gameMenu = new GameMenu();
        openLinkPages(2);
    }

    void start() {
        loop = new Thread(this);
        loop.start();
    }

    void stop() {
        loop = null;
    }

    /**
     * True while a screen is being loaded.
     */
    public static boolean isBusy() {
        return busy;
    }

    public static void drawBackground(Graphics g) {
        g.setColor(0x5A8A4A);
        g.fillRect(0, 0, 176, 204);
    }

    /**
     * Makes id the current screen; a list screen starts at the entry selection.
     */
    public static void open(int id, int selection) {
        screen = id;
        instance.page = null;
        if (id == homeScreen) {
            TextWrapper home = new TextWrapper();
            home.init(0, 6, 1);
            home.setTitle(ResourceStore.getText(29), null, 1);
            String link = instance.gameMenu.getUrl();
            if (link != null) {
                home.addItem(LINK, 0, link, null, -1);
            }
            home.addItem(EXIT, 0, ResourceStore.getText(34), null, -1);
            home.softKeys[0] = 0;
            home.layout(176, 204, false);
            instance.page = home;
            home.show();
        }
        GameMidlet.forceRepaint = true;
    }

    private void openLinkPages(int command) {
        linkCommand = command;
        if (gameMenu.onCommand(command)) {
            screen = LINK_PAGES;
        } else {
            leaveLinkPages();
        }
    }

    private void leaveLinkPages() {
        if (linkCommand == 4) {
            GameMidlet.instance.destroyApp(false);
        } else {
            open(homeScreen, 0);
        }
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (loop == Thread.currentThread()) {
            long now = System.currentTimeMillis();
            boolean keyed = step((int) Math.min(100, now - last));
            last = now;
            if (keyed || GameMidlet.forceRepaint) {
                GameMidlet.forceRepaint = false;
                repaint();
                serviceRepaints();
            }
            try {
                Thread.sleep(Math.max(5, 40 - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One frame: the keys pressed since the last one, then a time step of dt ms for the current
     * screen. Returns whether a key came.
     */
    boolean step(int dt) {
        int code = 0;
        boolean keyed = !keys.isEmpty();
        while (!keys.isEmpty()) {
            int[] key;
            synchronized (keys) {
                key = (int[]) keys.elementAt(0);
                keys.removeElementAt(0);
            }
            held = key[0] == 0;
            if (held) {
                Input.pressed = true;
                Input.heldTime = 0;
                code = key[1];
            }
        }
        if (held) {
            Input.heldTime += dt;
        }
        if (screen == LINK_PAGES) {
            if (gameMenu.update(code) != 0) {
                leaveLinkPages();
            }
        } else if (screen == homeScreen) {
            int[] chosen = page.handleInput(code);
            if (chosen != null && chosen[0] == 1) {
                if (chosen[1] == EXIT) {
                    openLinkPages(4);
                } else if (chosen[1] == LINK) {
                    openLinkPages(4);
                    linkCommand = LINK;
                }
            }
        }
        return keyed;
    }

    protected void keyPressed(int code) {
        addKey(0, code);
    }

    protected void keyRepeated(int code) {
        addKey(0, code);
    }

    protected void keyReleased(int code) {
        addKey(1, code);
    }

    private void addKey(int state, int code) {
        synchronized (keys) {
            keys.addElement(new int[] {state, code});
        }
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, 176, 204);
        TextWrapper shown = screen == LINK_PAGES ? gameMenu.currentScreen : page;
        if (shown != null) {
            shown.draw(g);
        }
        if (Dialog.visible) {
            Dialog.draw(g);
        }
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 204, getWidth(), getHeight() - 204);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF);
        int left = Dialog.visible ? Dialog.softKey(false) : ResourceStore.softKey(false);
        int right = Dialog.visible ? Dialog.softKey(true) : ResourceStore.softKey(true);
        if (left != -1) {
            g.drawString(ResourceStore.getLabel(left), 2, 206, Graphics.TOP | Graphics.LEFT);
        }
        if (right != -1) {
            g.drawString(ResourceStore.getLabel(right), getWidth() - 2, 206, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
