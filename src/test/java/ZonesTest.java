/*
 * Drives the game canvas with key presses and timed steps, then checks which screen and dialog are
 * shown and what the profile saves. It covers slot money, tiers and levels, unlocks, records and
 * the byte layout of the figures record. The canvas and all game state are static and shared, so
 * each test first sets the slot or opens the screen it needs. Every key goes through press, which
 * releases the key and steps the game so the screen can react before the next assert.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ZonesTest {
    private static BaseScreen canvas;

    @BeforeClass
    public static void start() {
        canvas = Host.game();
        Host.step(canvas, 40);
        press(BaseScreen.SOFT_LEFT);
    }

    static void press(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        // Stepping after the release lets the game act on the key before the caller asserts.
        Host.step(canvas, 40);
    }

    @Test
    public void theZoneScreenLocksZonesAndOpensTheBriefingOfAnOpenOne() {
        GameScreen.setActiveSlot(0);
        BaseScreen.open(BaseScreen.homeScreen, 0);
        // From the home screen this key opens screen 41.
        press(53);
        assertEquals(41, BaseScreen.screen);
        Host.step(canvas, 40);
        press(48);
        assertTrue(Dialog.visible);
        assertEquals(102, Dialog.kind);
        // Soft right closes each dialog and leaves screen 41 in place, so the next keys still act
        // on it.
        press(BaseScreen.SOFT_RIGHT);
        assertFalse(Dialog.visible);
        press(54);
        press(53);
        assertEquals(203, Dialog.kind);
        assertTrue(Dialog.visible);
        press(BaseScreen.SOFT_RIGHT);
        press(52);
        press(53);
        assertEquals(42, BaseScreen.screen);
        Host.step(canvas, 40);
        // Soft right then backs out one screen at a time, from 42 to 41 to home, with a step
        // between so each screen is ready.
        press(BaseScreen.SOFT_RIGHT);
        assertEquals(41, BaseScreen.screen);
        Host.step(canvas, 40);
        press(BaseScreen.SOFT_RIGHT);
        assertEquals(BaseScreen.homeScreen, BaseScreen.screen);
    }

    @Test
    public void confirmingTheBriefingMarksTheZoneAndEntersItsBoard() {
        GameScreen.setActiveSlot(0);
        BaseScreen.open(42, 0);
        Host.step(canvas, 40);
        // Soft left on screen 42 moves to screen 40 on sub-page 1.
        press(BaseScreen.SOFT_LEFT);
        assertEquals(40, BaseScreen.screen);
        assertEquals(1, GameScreen.getSubPage());
        assertEquals(10, Economy.goal);
        // the upgraded flag is saved with the zone's byte of the profile
        assertEquals(3, ResourceStore.loadRecord("rmsgame")[4] & 3);
        assertTrue(GameScreen2.state == 8 || GameScreen2.state == 1);
        // Entering the board leaves exactly one object on it.
        assertEquals(1, canvas.board.objectCount);
    }

    @Test
    public void theUnlockedJumpOnTheLastZonesBriefingRaisesItsLevel() {
        GameScreen.setActiveSlot(3);
        // Tiers 2, 2 and 1 give level 5 before the jump, and pressing 50 with Board.unlocked set
        // raises it to 8.
        GameScreen.setSlotTier(3, 1, 2, false);
        GameScreen.setSlotTier(3, 2, 2, false);
        GameScreen.setSlotTier(3, 3, 1, false);
        Board.unlocked = true;
        BaseScreen.open(42, 0);
        Host.step(canvas, 40);
        press(50);
        // The flag is cleared before the assert, so a failed check cannot leave it set for later
        // tests.
        Board.unlocked = false;
        assertEquals(8, GameScreen.getSlotLevel(3));
    }

    @Test
    public void moneyLevelsAndUnlocksAreSavedAndResetRestoresThem() {
        GameScreen.setActiveSlot(1);
        GameScreen.addSlotValue(700);
        GameScreen.setSlotTier(1, 2, 3, false);
        GameScreen.addUnlock(4096, true);
        // These changes come after the save, and loadProgress brings back the saved values: 700 on
        // top of costs[1], tier 3 and the unlock.
        GameScreen.setSlotValue(0, 1);
        GameScreen.setSlotTier(1, 2, 0, false);
        GameScreen.loadProgress();
        assertEquals(LevelData.costs[1] + 700, GameScreen.getSlotValue(1));
        assertEquals(3, GameScreen.getSlotLevel(1));
        assertTrue(GameScreen.hasUnlock(4096));

        // Saving a nonzero record first means the zero checked after the reset shows that the
        // reset cleared hs.
        LevelSelect.records[0][0][0] = 900;
        LevelSelect.saveRecords();
        BaseScreen.open(BaseScreen.homeScreen, 0);
        press(56);
        press(56);
        press(56);
        press(53);
        // After these keys, loadProgress returns the starting values: costs[1], level 0 and no
        // unlock.
        GameScreen.loadProgress();
        assertEquals(LevelData.costs[1], GameScreen.getSlotValue(1));
        assertEquals(0, GameScreen.getSlotLevel(1));
        assertFalse(GameScreen.hasUnlock(4096));
        assertEquals(0, ResourceStore.loadRecord("hs")[3]);
    }

    @Test
    public void theRecordsListLocksAZoneUntilTheOneBeforeReachesNineAndShowsFiveRecords() {
        LevelSelect.records[0][0][0] = 1234;
        BaseScreen.open(BaseScreen.homeScreen, 0);
        press(56);
        press(56);
        press(53);
        Host.step(canvas, 40);
        press(56);
        press(53);
        // dims[3] reads 0 here, and one more move and select sets it to 1 with dims[2] at 0.
        assertEquals(0, LevelSelect.dims[3]);
        press(50);
        press(53);
        assertEquals(1, LevelSelect.dims[3]);
        assertEquals(0, LevelSelect.dims[2]);
        Host.step(canvas, 40);
        // The expected text also holds a backslash followed by n, not a newline character.
        assertTrue(canvas.levelSelect.currentScreen.texts[0].startsWith("1. $1234 \\n2. $"));
        press(BaseScreen.SOFT_RIGHT);
        Host.step(canvas, 40);
        assertEquals(0, LevelSelect.dims[3]);
        press(BaseScreen.SOFT_RIGHT);
        assertEquals(BaseScreen.homeScreen, BaseScreen.screen);
    }

    @Test
    public void tiersAddUpToTheLevel() {
        // Starting from a reset means the level sums only the tiers set here.
        GameScreen.resetGame();
        GameScreen.setSlotTier(2, 1, 3, false);
        GameScreen.setSlotTier(2, 1, 1, false);
        // Setting a tier replaces it rather than adding to it: 3 then 1 leaves 1, and tiers 1 + 2
        // + 2 give level 5.
        assertEquals(1, GameScreen.getSlotTier(2, 1));
        GameScreen.setSlotTier(2, 2, 2, false);
        GameScreen.setSlotTier(2, 3, 2, false);
        assertEquals(5, GameScreen.getSlotLevel(2));
    }

    @Test
    public void theFiguresRecordHoldsFiveBlocksOfBigEndianIntsBySlot() {
        GameScreen.updateSlotStock(2, 0x0102, null, false);
        GameScreen.setSlotTiming(2, 3, 0x0304, false);
        GameScreen.updateSlotPrice(1, 0x050607, null, true);
        byte[] data = ResourceStore.loadRecord("rmsvalue");
        // The 80 bytes form five blocks of 16, each holding four 4-byte ints by slot, so slot s of
        // block b starts at b * 16 + s * 4.
        assertEquals(80, data.length);
        // Price 0x050607 of slot 1 fills bytes 4 to 7, highest byte first.
        assertArrayEquals(new byte[] {0, 5, 6, 7}, new byte[] {data[4], data[5], data[6], data[7]});
        // Offset 8 + 3 is the low byte of slot 2. The timing call leaves 3 there in block 2 and 4
        // in block 3, and stock 0x0102 leaves 2 in block 4.
        assertEquals(3, data[32 + 8 + 3]);
        assertEquals(4, data[48 + 8 + 3]);
        assertEquals(2, data[64 + 8 + 3]);
        GameScreen.updateSlotPrice(1, 0, null, false);
        GameScreen.setFonts(Board.menuFont, Board.textFont, Board.hudFont);
        // The stock read back still equals the value stored at the start.
        assertEquals(0x0102, GameScreen.getSlotStock(2));
    }
}
