/*
 * Checks GameMenu's start count, kept in the first byte of record "pc" and raised by each
 * construction, and its link and exit commands.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameMenuTest {
    @BeforeClass
    public static void host() {
        Host.game();
    }

    /** Shows the menu's current page and paints it, then presses code on it. */
    private static int press(GameMenu menu, int code) {
        menu.update(0);
        menu.currentScreen.draw(Host.graphics());
        return menu.update(code);
    }

    @Test
    public void everyStartCountsAVisitAndPastTheLimitOnlyLinkAndExitRemain() {
        byte[] before = ResourceStore.loadRecord("pc");
        GameMenu menu = new GameMenu();
        assertEquals((before == null ? 0 : before[0]) + 1, ResourceStore.loadRecord("pc")[0]);
        // Past a count of 30, commands 2 and 4 still answer 4 to their soft keys.
        while (ResourceStore.loadRecord("pc")[0] < 30) {
            menu = new GameMenu();
        }
        assertTrue(menu.onCommand(2));
        assertEquals(4, press(menu, BaseScreen.SOFT_LEFT));
        assertTrue(menu.onCommand(4));
        assertEquals(4, press(menu, BaseScreen.SOFT_RIGHT));

        // One more start gives state 1 with soft keys 24 and 6; the right one answers 0 and
        // finishes the menu.
        menu = new GameMenu();
        assertTrue(menu.onCommand(2));
        menu.update(0);
        assertEquals(1, menu.state);
        assertArrayEquals(new int[] {24, 6}, menu.currentScreen.softKeys);
        assertEquals(0, menu.update(BaseScreen.SOFT_RIGHT));
        assertTrue(menu.finished);
    }

    @Test
    public void theLinkKeyHandsOnTheLinkAndEnds() {
        GameMenu menu = new GameMenu();
        // Host only ever sets ended true, so it is cleared first for the last check to reflect
        // this menu.
        Host.ended = false;
        assertTrue(menu.onCommand(4));
        assertEquals(0, press(menu, BaseScreen.SOFT_LEFT));
        assertEquals("http://localhost/more", Host.link);
        assertTrue(Host.ended);
    }
}
