/*
 * Checks the text helpers and the modal Dialog once the game host has started. It covers word
 * wrapping by pixel width with a BitmapFont, formatting of numbered placeholders, and a dialog
 * answered by soft key or by back key.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class WidgetsTest {
    private static BitmapFont font;

    @BeforeClass
    public static void host() {
        Host.game();
        font = new BitmapFont(Font.getDefaultFont());
    }

    @Test
    public void wrapsTextToAWidthAndAtEachBreak() {
        int width = font.getWidth("one two");
        // Each \\n in these Java literals is a backslash followed by n, which wrap treats as a
        // line break. The width fits "one two" exactly, so "three" moves down.
        String[] lines = TextWrapper.wrap("one two three\\nfour", font, width);
        assertArrayEquals(new String[] {"one two", "three", "four"}, lines);
        assertArrayEquals(new String[] {"", "", "x"}, TextWrapper.wrap("\\n\\nx", font, width));
        // A word wider than the limit stays whole on its own line.
        assertArrayEquals(new String[] {"longerthanthewidth"}, TextWrapper.wrap("longerthanthewidth", font, 1));
    }

    @Test
    public void formatsNumberedArguments() {
        assertEquals("b costs $5, a", ResourceStore.format("{1} costs ${2}, {0}", new String[] {"a", "b", "5"}));
        // {n} picks argument n counting from 0, and an index past the array is left as written.
        assertEquals("{3} stays", ResourceStore.format("{3} stays", new String[] {"a"}));
        // The text id packs 4 into the upper 16 bits and 22 into the lower.
        assertEquals("Visits left: 7", ResourceStore.format(ResourceStore.getText(4 << 16 | 22), new String[] {"7"}));
    }

    @Test
    public void aDialogReportsItsAnswer() {
        Dialog.show(4, null, new String[] {"Sure?"}, null, -1, 1);
        Dialog.setVisible(true);
        // A tick on its own neither answers nor hides the dialog.
        Dialog.update(40);
        assertTrue(Dialog.visible);
        assertFalse(Dialog.isAnswered());
        Dialog.onKey(Dialog.softKey(false), 3);
        assertTrue(Dialog.isAnswered());
        assertTrue(Dialog.isConfirmed());
        // After an answer, the next update hides the dialog.
        Dialog.update(40);
        assertFalse(Dialog.visible);

        Dialog.show(4, null, new String[] {"Sure?"}, null, -1, 1);
        Dialog.setVisible(true);
        // The back key answers the dialog without confirming it.
        Dialog.onKey(BaseScreen.backKey, 3);
        assertTrue(Dialog.isAnswered());
        assertFalse(Dialog.isConfirmed());
    }
}
