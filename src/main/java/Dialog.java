import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The message box over a screen. show fills it and setVisible shows it; a confirm or back key
 * answers it, and the next update closes an answered box that its screen has not closed.
 */
public final class Dialog {
    public static boolean visible;
    /** The caller's id for the box, which it reads back when the box is answered. */
    public static int kind;
    private static String title;
    private static String[] lines;
    private static boolean answered;
    private static boolean confirmed;
    /** 1 for a box that offers a choice; 2, 3 and 4 are notices, which OK only answers. */
    private static int type;

    public static void show(int kind, String title, String[] lines, Image[] images, int selection, int type) {
        Dialog.kind = kind;
        Dialog.title = title;
        Dialog.lines = lines;
        Dialog.type = type;
        answered = false;
        confirmed = false;
    }

    public static void setVisible(boolean visible) {
        Dialog.visible = visible;
        GameMidlet.forceRepaint = true;
    }

    public static boolean isAnswered() {
        return answered;
    }

    public static boolean isConfirmed() {
        return confirmed;
    }

    public static void update(int dt) {
        if (answered) {
            visible = false;
        }
    }

    /**
     * keyState 0 is a key press (select confirms) and 3 a soft-key command (a back command
     * declines, any other confirms); a release does nothing. Only a box of type 1 is confirmed.
     */
    public static void onKey(int code, int keyState) {
        if (keyState == 0 && ResourceStore.keyAction(code) == Canvas.KEY_NUM5 || keyState == 3) {
            answered = true;
            confirmed = type == 1 && (keyState == 0 || !ResourceStore.isBack(code));
        }
    }

    public static void dismiss() {
        visible = false;
        answered = false;
    }

    /** The soft-key commands of an open box: OK, and back. */
    public static int softKey(boolean right) {
        return right ? 5 : 1;
    }

    public static void draw(Graphics g) {
        BitmapFont font = TextWrapper.font;
        int width = 156;
        String text = title == null ? "" : title + "\\n";
        for (int i = 0; i < lines.length; i++) {
            text += (i > 0 ? "\\n" : "") + lines[i];
        }
        String[] wrapped = TextWrapper.wrap(text, font, width - 8);
        int height = Math.min(196, wrapped.length * font.getHeight() + 8);
        int x = (176 - width) / 2;
        int y = (204 - height) / 2;
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height);
        g.setColor(0);
        g.drawRect(x, y, width - 1, height - 1);
        g.setClip(x, y, width, height);
        for (int i = 0; i < wrapped.length; i++) {
            font.drawText(g, wrapped[i], 88, y + 4 + i * font.getHeight(), 17);
        }
        g.setClip(0, 0, 176, 204);
    }
}
