import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the screen manager: it runs the loop, hands keys and time steps to
 * the current screen, acts on the codes that screens return, and paints the screen in the 176x204
 * area with the soft-key labels in the bar below it. Screens 41, 42, 44 and 45 are GameScreen's;
 * BOARD is a zone's board with GameScreen2's states, and 33 its pause screen.
 */
public final class BaseScreen extends Canvas implements Runnable {
    public static final int BAR_HEIGHT = 16;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    /** The back command of the screens. */
    public static int backKey = 5;
    public static final int homeScreen = 1;
    /** GameMenu's pages, the records, a zone's board and its pause screen. */
    private static final int LINK_PAGES = 2;
    private static final int RECORDS = 3;
    private static final int BOARD = 40;
    private static final int PAUSE = 33;
    /** Home menu entries, and the pause screen's. */
    private static final int PLAY = 0;
    private static final int SCORE_MODE = 1;
    private static final int RECORDS_ENTRY = 2;
    private static final int RESET = 3;
    private static final int EXIT = 4;
    private static final int LINK = 5;
    private static final int RESUME = 0;
    private static final int LEAVE = 1;
    static BaseScreen instance;
    private static boolean busy;
    static int screen;
    private final Vector keys = new Vector();
    private Thread loop;
    private boolean held;
    final GameMenu gameMenu;
    final LevelSelect levelSelect;
    /** What the link pages were opened for: 2 the start, 4 exit, LINK the home entry. */
    private int linkCommand;
    private TextWrapper page;
    Board board;

    BaseScreen() {
        setFullScreenMode(true);
        instance = this;
        Board.menuFont = TextWrapper.font;
        Board.textFont = Board.menuFont;
        Board.hudFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        GameScreen.setFonts(Board.menuFont, Board.textFont, Board.hudFont);
        GameScreen.loadProgress();
        GameScreen.initLayout();
        GameScreen2.loadSprites();
        levelSelect = new LevelSelect();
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
     * True while a zone's board is being loaded.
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
            String link = instance.gameMenu.getUrl();
            instance.page = list(29, new int[] {PLAY, SCORE_MODE, RECORDS_ENTRY, RESET, link != null ? LINK : -1, EXIT},
                    new String[] {ResourceStore.getText(30), ResourceStore.getText(31), ResourceStore.getText(32),
                            ResourceStore.getText(33), link, ResourceStore.getText(34)});
        } else if (id == PAUSE) {
            instance.page = list(38, new int[] {RESUME, LEAVE}, new String[] {ResourceStore.getText(36), ResourceStore.getText(37)});
        } else if (id == RECORDS) {
            instance.levelSelect.onCommand(2);
        }
        GameMidlet.forceRepaint = true;
    }

    /** A list page of the entries whose id is not -1, shown. */
    private static TextWrapper list(int title, int[] ids, String[] texts) {
        TextWrapper list = new TextWrapper();
        list.init(0, ids.length, 1);
        list.setTitle(ResourceStore.getText(title), null, 1);
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != -1) {
                list.addItem(ids[i], 0, texts[i], null, -1);
            }
        }
        list.softKeys[0] = 0;
        list.layout(176, 204, false);
        list.show();
        return list;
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

    /**
     * Loads the board of the active zone (7 is the score mode) and enters its first state: the
     * intro on the zone's first day, else the build menu.
     */
    void startZone() {
        busy = true;
        int zone = GameScreen.getActiveSlot();
        board = new Board(new Layer(0, 0xD8C8A0), new Layer(Grid.OCCUPIED, 0xF0E8C8), new Layer(Grid.LOCKED, 0x6A5A4A));
        try {
            board.load(new DataInputStream(getClass().getResourceAsStream("/levels.bin")), zone);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        board.refreshArea(0);
        board.packSlots();
        if (zone < 4) {
            GameScreen.updateSlotStock(zone, 0, board.objects, false);
            GameScreen.updateSlotPrice(zone, 0, board.objects, true);
        }
        Board.savedLevel = zone;
        GameScreen.stage = GameScreen.getSubPage();
        Board.saveState();
        busy = false;
        GameScreen2.setBoard(board);
        // the placement cursor starts on the first cell it may stop on, from the board's middle
        int cell = Grid.getWidth() * Grid.getHeight() / 2;
        while (!Item.isPlaceable(0, cell % Grid.getWidth(), cell / Grid.getWidth())) {
            cell = (cell + 1) % (Grid.getWidth() * Grid.getHeight());
        }
        GameScreen2.cursorX = cell % Grid.getWidth();
        GameScreen2.cursorY = cell / Grid.getWidth();
        Camera.centerOn(GameScreen2.cursorX, GameScreen2.cursorY, false);
        Economy.enter(board, zone, GameScreen.getSubPage());
        showBoard();
        if (!GameScreen.hasUnlock(2 << zone)) {
            Dialog.show(8, ResourceStore.getText(GameScreen.keyCodes[zone]), new String[] {ResourceStore.getText(zone == 7 ? 4 << 16 | 10 : 4 << 16 | 2)}, null, -1, 3);
            Dialog.setVisible(true);
            GameScreen2.setState(8);
        } else if (zone == 7) {
            GameScreen2.setState(0);
            Economy.setNextScreen(homeScreen);
        } else {
            GameScreen2.setState(1);
        }
    }

    /** Makes the board the current screen, with its soft keys: confirm and back. */
    private void showBoard() {
        screen = BOARD;
        ResourceStore.resetSession();
        ResourceStore.setFlag(0, 0);
        ResourceStore.setFlag(backKey, 0);
    }

    /** The day is over: its results are kept and the day's end is shown. */
    private void endDay() {
        Economy.finish();
        board.release();
        int text = Economy.nextScreen == homeScreen ? 4 << 16 | 4 : 4 << 16 | 3;
        screen = 45;
        GameScreen.handleInput(0, screen);
        Dialog.show(45, null, new String[] {ResourceStore.format(ResourceStore.getText(text),
                new String[] {"" + Economy.getTotal(false), "" + Economy.getAmount()})}, null, -1, 3);
        Dialog.setVisible(true);
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (loop == Thread.currentThread()) {
            long now = System.currentTimeMillis();
            boolean keyed = step((int) Math.min(100, now - last));
            last = now;
            if (keyed || GameMidlet.forceRepaint || screen >= 40 && screen <= 45) {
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
            if (screen > 40) {
                int command = softCommand(key[1]);
                if (command != -1 && held) {
                    GameScreen.onKeyState(3, command);
                } else if (key[1] != SOFT_LEFT && key[1] != SOFT_RIGHT) {
                    GameScreen.onKeyState(key[0], key[1]);
                }
            } else if (screen == BOARD && held) {
                boardKey(key[1]);
            }
        }
        if (held) {
            Input.heldTime += dt;
        }
        if (screen == LINK_PAGES) {
            if (gameMenu.update(code) != 0) {
                leaveLinkPages();
            }
        } else if (screen == RECORDS) {
            if (levelSelect.update(code) == 1) {
                open(homeScreen, 0);
            }
        } else if (screen > 40) {
            act(GameScreen.handleInput(dt, screen));
        } else if (screen == BOARD) {
            board.state = GameScreen2.update(dt);
            board.update();
            GameScreen2.scrollMessage(dt);
            if (GameScreen2.state == 0 && !Economy.over && !Dialog.visible) {
                Economy.tip(9, 4096, 4 << 16 | 5);
                if (GameScreen2.state == 0 && Economy.update(dt)) {
                    endDay();
                }
            }
            Dialog.update(dt);
        } else if (page != null) {
            int[] chosen = page.handleInput(code);
            if (chosen != null && chosen[0] == 1) {
                choose(chosen[1]);
            }
        }
        return keyed;
    }

    /** The soft-key command of a key code, or -1 where the key is no soft key or has none. */
    private static int softCommand(int code) {
        if (code != SOFT_LEFT && code != SOFT_RIGHT) {
            return -1;
        }
        return Dialog.visible ? Dialog.softKey(code == SOFT_RIGHT) : ResourceStore.softKey(code == SOFT_RIGHT);
    }

    /**
     * A key on a zone's board: select and the left soft key confirm (0), the directions move (1
     * left, 2 right, 3 up, 4 down) and the right soft key goes back (5). Back in the build menu
     * pauses, and a key while the day runs opens the build menu.
     */
    private void boardKey(int code) {
        int action = ResourceStore.keyAction(code);
        int key = code == SOFT_LEFT || action == KEY_NUM5 ? 0 : action == KEY_NUM4 ? 1 : action == KEY_NUM6 ? 2
                : action == KEY_NUM2 ? 3 : action == KEY_NUM8 ? 4 : code == SOFT_RIGHT ? 5 : -1;
        if (key == -1) {
            return;
        }
        if (Dialog.visible) {
            int command = softCommand(code);
            Dialog.onKey(command != -1 ? command : code, command != -1 ? 3 : 0);
        }
        if (GameScreen2.state == 1 && key == 5 && !Dialog.visible) {
            GameScreen2.setState(7);
        } else if (GameScreen2.state == 0 && Economy.currentSlot != 7) {
            GameScreen2.setState(1);
        } else {
            GameScreen2.onKey(key);
        }
    }

    /** An entry chosen on the home menu or the pause screen. */
    private void choose(int id) {
        if (screen == PAUSE) {
            if (id == RESUME) {
                showBoard();
                GameScreen2.setState(1);
            } else {
                board.release();
                GameScreen.saveProgress();
                open(41, 0);
            }
        } else if (id == PLAY) {
            open(41, 0);
        } else if (id == SCORE_MODE) {
            GameScreen.setActiveSlot(7);
            GameScreen.setSubPage(0);
            startZone();
        } else if (id == RECORDS_ENTRY) {
            open(RECORDS, 0);
        } else if (id == RESET) {
            GameScreen.resetGame();
            levelSelect.resetRecords();
        } else if (id == EXIT) {
            openLinkPages(4);
        } else if (id == LINK) {
            openLinkPages(4);
            linkCommand = LINK;
        }
    }

    /** Acts on the code that a GameScreen screen returned (-1: none). */
    private void act(int code) {
        if (code == 28) {
            open(42, 0);
        } else if (code == 26) {
            startZone();
        } else if (code == 27 || code == 23 || code == 25) {
            open(41, 0);
        } else if (code == 44) {
            open(Economy.nextScreen == -1 ? 44 : Economy.nextScreen, 0);
        } else if (code == 29) {
            open(homeScreen, 0);
        }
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
        if (screen > 40) {
            GameScreen.paintScreen(g, screen);
        } else if (screen == BOARD) {
            drawBackground(g);
            board.draw(g, GameScreen2.elapsedTime);
            Economy.draw(g);
            GameScreen2.drawState(g);
            if (GameScreen2.state == 0) {
                GameScreen2.drawPanel(g, null, null, null, Economy.length - Economy.time, Economy.getBudget(false), 1, -1);
            }
            if (GameScreen2.isMessageVisible() && !Dialog.visible) {
                GameScreen2.drawMessage(g);
            }
            if (Dialog.visible) {
                Dialog.draw(g);
            }
        } else {
            TextWrapper shown = screen == LINK_PAGES ? gameMenu.currentScreen : screen == RECORDS ? levelSelect.currentScreen : page;
            if (shown != null) {
                shown.draw(g);
            }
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
