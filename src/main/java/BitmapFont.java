import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in one of the host's system fonts, drawn in black.
 */
public final class BitmapFont {
    private final Font font;

    public BitmapFont(Font font) {
        this.font = font;
    }

    public int getWidth(String text) {
        return font.stringWidth(text);
    }

    public int getHeight() {
        return font.getHeight();
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(0);
        g.drawString(text, x, y, anchor);
    }
}
