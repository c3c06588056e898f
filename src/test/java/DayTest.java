/*
 * Plays whole days through the canvas and checks their results: customers served, the level rise
 * at a reached goal, the five best incomes, zone openings, pause and resume, tips shown once, the
 * score mode, and each zone's day bringing its goal. Each test starts a new game with cleared
 * records. seed fixes the game's random source so draws repeat; press feeds MIDP key codes (53 is
 * 5) and a 250 ms frame.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Random;

import javax.microedition.lcdui.Image;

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
        Host.step(canvas, 250);
    }

    /** The game's random numbers from a fixed seed, so that a day's draw is the same each run. */
    private static void seed() {
        try {
            // random is private and static, so it is set by reflection with a null target; a
            // missing field becomes an AssertionError that fails the test.
            Field random = RandomUtil.class.getDeclaredField("random");
            random.setAccessible(true);
            random.set(null, new Random(1));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Zone's board past the intro, with an item of type 0 at (x, y), then the shop opened and the
     * tip of the day's start confirmed.
     */
    private static void openDay(int zone, int x, int y) {
        GameScreen.setActiveSlot(zone);
        // The sub-page cycles with the slot's level: level 0 gives 1, level 4 gives 2, level 5
        // gives 3.
        GameScreen.setSubPage(GameScreen.getSlotLevel(zone) % 3 + 1);
        canvas.startZone();
        seed();
        // State 8 shows only on a zone's first start, so its extra confirm is pressed only then.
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
        Host.step(canvas, 100);
        // State 9 may or may not follow, so its confirm is conditional too.
        if (GameScreen2.state == 9) {
            press(53);
        }
    }

    /**
     * Plays a day to its end, in which the items serve up to upTo customers, past the day's end
     * and the count-up, and confirms the results once.
     */
    private static void dayToResults(int x, int y, int upTo) {
        openDay(0, x, y);
        runDay(upTo);
        Host.step(canvas, 40);
        press(53);
        Host.step(canvas, 40);
        press(53);
        press(53);
    }

    /**
     * Runs the day, confirming its tips, until its end; the items stop serving once upTo
     * customers are served. Returns the most customers at once.
     */
    private static int runDay(int upTo) {
        int most = 0;
        // 5000 steps of 100 ms cap a day at 500 s of game time before the assertion fails.
        for (int steps = 0; BaseScreen.screen == 40; steps++) {
            assertTrue(steps < 5000);
            // upTo 0 stops the items at the first step; Integer.MAX_VALUE never stops them.
            for (int i = 0; i < canvas.board.objectCount && Economy.getTotal(false) >= upTo; i++) {
                canvas.board.objects[i].deactivate();
            }
            Host.step(canvas, 100);
            if (Dialog.visible && BaseScreen.screen == 40) {
                press(BaseScreen.SOFT_LEFT);
            }
            for (int i = 0; i < Economy.customers.size(); i++) {
                Effect customer = (Effect) Economy.customers.elementAt(i);
                // Positions carry 12 fractional bits; with none set in either, the customer stands
                // exactly on a cell, which must not be blocked.
                if (((customer.getX() | customer.getY()) & 0xFFF) == 0) {
                    assertFalse(Grid.isBlocked(customer.getX() >> 12, customer.getY() >> 12));
                }
            }
            most = Math.max(most, Economy.customers.size());
        }
        return most;
    }

    /** Whether the top panel's count or score shows on its plate, in the middle of the panel. */
    private static boolean countShows() {
        Image image = Image.createImage(176, 220);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[20 * 20];
        // Reads a 20 by 20 block at (78, 2), the top middle of the 176-pixel screen; any pixel
        // whose low (blue) byte is below 0x80 counts as shown.
        image.getRGB(pixels, 0, 20, 78, 2, 20, 20);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFF) < 0x80) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aDayRunsCustomersAreServedAndAReachedGoalRaisesTheLevel() {
        int[][] records = LevelSelect.records[0];
        // Records become 90000, 89999, 89998, -2 and -3, so the day's income falls into place 3.
        for (int i = 0; i < 5; i++) {
            records[i][0] = i < 3 ? 90000 - i : 1 - i;
        }
        openDay(0, 7, 9);
        assertEquals(0, GameScreen2.state);
        assertTrue(countShows());
        assertTrue(runDay(Economy.goal) > 1);
        assertEquals(45, BaseScreen.screen);
        // the day ends exactly on its goal, which is reached
        assertEquals(LevelData.spawnTable[0][1][0][2], Economy.getTotal(false));
        assertEquals(1, GameScreen.getSlotLevel(0));
        // Money ends as costs[0], less the 1000 item, plus the day's income.
        assertEquals(LevelData.costs[0] - 1000 + Economy.getIncome(false), GameScreen.getSlotValue(0));
        // the day's money takes its place among the five best, and the lowest drops out
        assertEquals(Economy.getIncome(false), LevelSelect.records[0][3][0]);
        assertEquals(-2, LevelSelect.records[0][4][0]);
        assertEquals(89998, LevelSelect.records[0][2][0]);
        Host.step(canvas, 40);
        press(BaseScreen.SOFT_LEFT);
        assertEquals(44, BaseScreen.screen);
        Host.step(canvas, 40);
        press(53);
        press(53);
        assertEquals(41, BaseScreen.screen);
    }

    @Test
    public void aMissedGoalShowsItsNoticeOnceAndKeepsTheLevel() {
        // upTo 0 stops the items at once, so the goal is missed, the level stays 0 and notice 15
        // shows.
        dayToResults(2, 9, 0);
        assertEquals(0, GameScreen.getSlotLevel(0));
        assertEquals(15, Dialog.kind);
        press(53);
        assertEquals(41, BaseScreen.screen);
        assertTrue(GameScreen.hasUnlock(1048576));
    }

    @Test
    public void levelSixOpensTheNextZoneAndNineFinishesIt() {
        // Raised tiers let an unlimited day lift zone 0 to level 6, showing dialog 6 and making
        // slot 1 active and, after a frame, owned.
        GameScreen.setSlotTier(0, 1, 2, false);
        GameScreen.setSlotTier(0, 2, 2, false);
        GameScreen.setSlotTier(0, 3, 1, false);
        dayToResults(7, 9, Integer.MAX_VALUE);
        assertEquals(6, GameScreen.getSlotLevel(0));
        assertEquals(6, Dialog.kind);
        press(53);
        assertEquals(41, BaseScreen.screen);
        assertEquals(1, GameScreen.getActiveSlot());
        Host.step(canvas, 40);
        assertTrue(GameScreen.isSlotOwned(1));

        GameScreen.setSlotTier(0, 1, 3, false);
        GameScreen.setSlotTier(0, 2, 3, false);
        GameScreen.setSlotTier(0, 3, 2, false);
        dayToResults(7, 9, Integer.MAX_VALUE);
        assertEquals(9, GameScreen.getSlotLevel(0));
        assertEquals(7, Dialog.kind);
    }

    @Test
    public void theMenuAndPauseReachBackIntoTheDayAndOutToTheZones() {
        openDay(0, 7, 9);
        Host.step(canvas, 100);
        int time = Economy.time;
        press(53);
        assertEquals(1, GameScreen2.state);
        // Economy.time holds through 1000 ms in state 1, so the menu pauses the day.
        Host.step(canvas, 1000);
        assertEquals(time, Economy.time);
        press(BaseScreen.SOFT_RIGHT);
        assertEquals(33, BaseScreen.screen);
        press(53);
        assertEquals(40, BaseScreen.screen);
        assertEquals(1, GameScreen2.state);
        assertEquals(4, GameScreen2.selection);
        assertEquals(BaseScreen.backKey, ResourceStore.softKey(true));
        press(53);
        // the same day goes on, for the press's 250 ms
        assertEquals(0, GameScreen2.state);
        assertEquals(time + 250, Economy.time);
        press(53);
        // The right soft key, then 8 and 5, leave the day for screen 41.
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
        // Forcing state 0 starts the day; its first tip comes as state 9 and, confirmed, sets
        // unlock bit 4096, after which Economy.tip with that bit leaves state 0.
        GameScreen2.setState(0);
        Host.step(canvas, 100);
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
        // From home, 8 then 5 open the score mode on screen 40.
        press(56);
        press(53);
        assertEquals(40, BaseScreen.screen);
        seed();
        press(53);
        assertEquals(0, GameScreen2.state);
        assertTrue(countShows());
        runDay(Integer.MAX_VALUE);
        assertTrue(Economy.getAmount() > 0);
        Host.step(canvas, 40);
        press(53);
        assertEquals(BaseScreen.homeScreen, BaseScreen.screen);
        assertEquals(LevelData.costs[0], GameScreen.getSlotValue(0));
    }

    @Test
    public void resumeBeforeTheFirstItemReturnsToTheBuildMenuWhereOpenTheShopStillAsksForOne() {
        // With unlock bit 2 set first, the right soft key and 5 resume into the build menu; 5
        // again stays there and shows dialog 210.
        GameScreen.addUnlock(2, false);
        GameScreen.setActiveSlot(0);
        GameScreen.setSubPage(1);
        canvas.startZone();
        press(BaseScreen.SOFT_RIGHT);
        press(53);
        assertEquals(1, GameScreen2.state);
        press(53);
        assertEquals(1, GameScreen2.state);
        assertEquals(210, Dialog.kind);
        assertTrue(Dialog.visible);
    }

    @Test
    public void everyDayOfTheZonesBringsAtLeastItsGoalOfCustomers() {
        // 4 zones, 3 sub-pages and 3 tiers make 36 days, each from the same seed.
        for (int zone = 0; zone < 4; zone++) {
            for (int sub = 1; sub <= 3; sub++) {
                for (int tier = 0; tier < 3; tier++) {
                    GameScreen.setSlotTier(zone, sub, tier, false);
                    GameScreen.setActiveSlot(zone);
                    GameScreen.setSubPage(sub);
                    canvas.startZone();
                    seed();
                    // A set counts each customer once, though it stays in Economy.customers over
                    // many 100 ms updates.
                    HashSet brought = new HashSet();
                    while (!Economy.update(100)) {
                        brought.addAll(Economy.customers);
                    }
                    // The message names the zone, sub-page and tier of a failing day.
                    assertTrue(zone + " " + sub + " " + tier, brought.size() >= Economy.goal);
                }
            }
        }
    }
}
