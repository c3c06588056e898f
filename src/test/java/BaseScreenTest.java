import static org.junit.Assert.*;

import org.junit.Test;

public class BaseScreenTest {
    private static void press(BaseScreen canvas, int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        canvas.step(40);
    }

    @Test
    public void continueLeadsHomeAndExitShowsTheLastPageThenEnds() {
        BaseScreen canvas = Host.game();
        canvas.step(40);
        press(canvas, BaseScreen.SOFT_LEFT);
        assertEquals(BaseScreen.homeScreen, BaseScreen.screen);
        assertEquals(0, ResourceStore.softKey(false));
        press(canvas, 50);
        press(canvas, 53);
        canvas.step(40);
        assertEquals(2, canvas.gameMenu.state);
        press(canvas, BaseScreen.SOFT_RIGHT);
        assertNotEquals(BaseScreen.homeScreen, BaseScreen.screen);
    }
}
