import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DayTest {
    private static BaseScreen canvas;

    @BeforeClass
    public static void host() {
        canvas = Host.game();
    }

    @Before
    public void newGame() {
        GameScreen.resetGame();
        canvas.levelSelect.resetRecords();
        Dialog.dismiss();
    }

    private static void press(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        canvas.step(250);
    }

    /**
     * Zone's board past the intro, with an item of type 0 at (x, y), then the shop opened and the
     * tip of the day's start confirmed.
     */
    private static void openDay(int zone, int x, int y) {
        GameScreen.setActiveSlot(zone);
        GameScreen.setSubPage(GameScreen.getSlotLevel(zone) % 3 + 1);
        canvas.startZone();
        if (GameScreen2.state == 8) {
            press(53);
        }
        press(53);
        press(53);
        GameScreen2.cursorX = x;
        GameScreen2.cursorY = y;
        press(54);
        press(52);
        press(53);
        press(BaseScreen.SOFT_RIGHT);
        press(52);
        press(53);
        canvas.step(100);
        if (GameScreen2.state == 9) {
            press(53);
        }
    }

    /**
     * Plays a day with the goal to its end, past the day's end and the count-up, and confirms
     * the results once.
     */
    private static void dayToResults(int x, int y, int goal) {
        openDay(0, x, y);
        Economy.goal = goal;
        runDay();
        canvas.step(40);
        press(53);
        canvas.step(40);
        press(53);
        press(53);
    }

    /** Runs the day, confirming its tips, until its end; returns the most customers at once. */
    private static int runDay() {
        int most = 0;
        for (int steps = 0; BaseScreen.screen == 40; steps++) {
            assertTrue(steps < 5000);
            canvas.step(100);
            if (Dialog.visible && BaseScreen.screen == 40) {
                press(BaseScreen.SOFT_LEFT);
            }
            for (int i = 0; i < Economy.customers.size(); i++) {
                Effect customer = (Effect) Economy.customers.elementAt(i);
                if (((customer.getX() | customer.getY()) & 0xFFF) == 0) {
                    assertFalse(Grid.isBlocked(customer.getX() >> 12, customer.getY() >> 12));
                }
            }
            most = Math.max(most, Economy.customers.size());
        }
        return most;
    }

    @Test
    public void aDayRunsCustomersAreServedAndAReachedGoalRaisesTheLevel() {
        int[][] records = LevelSelect.records[0];
        for (int i = 0; i < 5; i++) {
            records[i][0] = i < 3 ? 90000 - i : 1 - i;
        }
        openDay(0, 7, 9);
        assertEquals(0, GameScreen2.state);
        assertTrue(runDay() > 1);
        assertEquals(45, BaseScreen.screen);
        assertTrue(Economy.getTotal(false) >= Economy.goal);
        assertEquals(1, GameScreen.getSlotLevel(0));
        assertEquals(LevelData.costs[0] - 1000 + Economy.getIncome(false), GameScreen.getSlotValue(0));
        // the day's money takes its place among the five best, and the lowest drops out
        assertEquals(Economy.getIncome(false), LevelSelect.records[0][3][0]);
        assertEquals(-2, LevelSelect.records[0][4][0]);
        assertEquals(89998, LevelSelect.records[0][2][0]);
        canvas.step(40);
        press(BaseScreen.SOFT_LEFT);
        assertEquals(44, BaseScreen.screen);
        canvas.step(40);
        press(53);
        press(53);
        assertEquals(41, BaseScreen.screen);
    }

    @Test
    public void aMissedGoalShowsItsNoticeOnceAndKeepsTheLevel() {
        dayToResults(2, 9, 1000);
        assertEquals(0, GameScreen.getSlotLevel(0));
        assertEquals(15, Dialog.kind);
        press(53);
        assertEquals(41, BaseScreen.screen);
        assertTrue(GameScreen.hasUnlock(1048576));
    }

    @Test
    public void levelSixOpensTheNextZoneAndNineFinishesIt() {
        GameScreen.setSlotTier(0, 1, 2, false);
        GameScreen.setSlotTier(0, 2, 2, false);
        GameScreen.setSlotTier(0, 3, 1, false);
        dayToResults(7, 9, 1);
        assertEquals(6, GameScreen.getSlotLevel(0));
        assertEquals(6, Dialog.kind);
        press(53);
        assertEquals(41, BaseScreen.screen);
        assertEquals(1, GameScreen.getActiveSlot());
        canvas.step(40);
        assertTrue(GameScreen.isSlotOwned(1));

        GameScreen.setSlotTier(0, 1, 3, false);
        GameScreen.setSlotTier(0, 2, 3, false);
        GameScreen.setSlotTier(0, 3, 2, false);
        dayToResults(7, 9, 1);
        assertEquals(9, GameScreen.getSlotLevel(0));
        assertEquals(7, Dialog.kind);
    }

    @Test
    public void theMenuAndPauseReachBackIntoTheDayAndOutToTheZones() {
        openDay(0, 7, 9);
        canvas.step(100);
        int time = Economy.time;
        press(53);
        assertEquals(1, GameScreen2.state);
        canvas.step(1000);
        assertEquals(time, Economy.time);
        press(BaseScreen.SOFT_RIGHT);
        assertEquals(33, BaseScreen.screen);
        press(53);
        assertEquals(40, BaseScreen.screen);
        assertEquals(0, GameScreen2.state);
        press(53);
        press(BaseScreen.SOFT_RIGHT);
        press(56);
        press(53);
        assertEquals(41, BaseScreen.screen);
    }

    @Test
    public void theIntroAndEachTipShowOnce() {
        GameScreen.setActiveSlot(0);
        GameScreen.setSubPage(1);
        canvas.startZone();
        assertEquals(8, GameScreen2.state);
        press(53);
        canvas.startZone();
        assertEquals(1, GameScreen2.state);
        GameScreen2.setState(0);
        canvas.step(100);
        assertEquals(9, GameScreen2.state);
        press(53);
        assertEquals(0, GameScreen2.state);
        assertTrue(GameScreen.hasUnlock(4096));
        Economy.tip(9, 4096, 4 << 16 | 5);
        assertEquals(0, GameScreen2.state);
    }

    @Test
    public void theScoreModeRunsFromHomeAndReturnsHome() {
        BaseScreen.open(BaseScreen.homeScreen, 0);
        press(56);
        press(53);
        assertEquals(40, BaseScreen.screen);
        press(53);
        assertEquals(0, GameScreen2.state);
        runDay();
        assertTrue(Economy.getAmount() > 0);
        canvas.step(40);
        press(53);
        assertEquals(BaseScreen.homeScreen, BaseScreen.screen);
        assertEquals(LevelData.costs[0], GameScreen.getSlotValue(0));
    }

    @Test
    public void theGoalAndLengthFollowTheZonesTierOfTheSubPage() {
        GameScreen.setSlotTier(1, 2, 2, false);
        Economy.enter(canvas.board, 1, 2);
        assertEquals(45, Economy.goal);
        assertEquals(120000, Economy.length);
        Economy.enter(canvas.board, 7, 0);
        assertEquals(-1, Economy.goal);
    }
}
