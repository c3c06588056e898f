/*
 * Drives a freshly started game by keys: the left soft key reaches home, keys 2 then 5 leave
 * gameMenu in state 2, and the right soft key ends the game.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BaseScreenTest {
    private static void press(BaseScreen canvas, int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        Host.step(canvas, 40);
    }

    @Test
    public void continueLeadsHomeAndExitShowsTheLastPageThenEnds() {
        BaseScreen canvas = Host.game();
        Host.step(canvas, 40);
        press(canvas, BaseScreen.SOFT_LEFT);
        assertEquals(BaseScreen.homeScreen, BaseScreen.screen);
        assertEquals(0, ResourceStore.softKey(false));
        // 50 and 53 are the MIDP key codes of the 2 and 5 keys.
        press(canvas, 50);
        press(canvas, 53);
        Host.step(canvas, 40);
        assertEquals(2, canvas.gameMenu.state);
        assertFalse(Host.ended);
        press(canvas, BaseScreen.SOFT_RIGHT);
        assertTrue(Host.ended);
    }
}
