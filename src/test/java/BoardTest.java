/*
 * Tests the zone board and the build, shop, sell, upgrade and info pages of GameScreen2 on zone 0
 * of a new game, each test starting from the same reset board, money and dialogs. Most steps call
 * GameScreen2.onKey directly after a 250 ms update, while press goes through the canvas with MIDP
 * key codes. Board positions are cell numbers shifted left by 12.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BoardTest {
    private static BaseScreen canvas;
    private Board board;

    @BeforeClass
    public static void host() {
        canvas = Host.game();
    }

    /** A new game's zone 0, past its intro, in the build menu. */
    @Before
    public void zone() {
        GameScreen.resetGame();
        GameScreen.setActiveSlot(0);
        GameScreen.setSubPage(1);
        canvas.startZone();
        board = canvas.board;
        // The zone opens on state 8; one confirm and closing the dialog leave the build menu in
        // state 1.
        assertEquals(8, GameScreen2.state);
        key(0);
        Dialog.dismiss();
    }

    /** A key, after the keys' repeat guard has run out, then the canvas painted. */
    private static void key(int n) {
        GameScreen2.update(250);
        GameScreen2.onKey(n);
        canvas.paint(Host.graphics());
    }

    /** A key pressed and released on the canvas, then a frame. */
    private static void press(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        Host.step(canvas, 250);
    }

    /** Moves the placement cursor onto the cell and confirms. */
    private static void place(int x, int y) {
        GameScreen2.cursorX = x;
        GameScreen2.cursorY = y;
        key(2);
        key(1);
        key(0);
    }

    @Test
    public void theBuildMenuTurnsItsFiveEntriesAndTheFirstTipShowsUntilAnItemIsPlaced() {
        assertEquals(1, GameScreen2.state);
        // Five presses of key 2 go once round the five entries back to 0; key 1 then wraps
        // backwards from 0 to 4.
        for (int i = 0; i < 5; i++) {
            key(2);
        }
        assertEquals(0, GameScreen2.selection);
        key(1);
        assertEquals(4, GameScreen2.selection);
        key(2);
        assertTrue(GameScreen2.isMessageVisible());
        // Unlock bit 512 stays clear while the tip shows and is set by placing an item at (8, 9).
        assertFalse(GameScreen.hasUnlock(512));
        key(0);
        key(0);
        place(8, 9);
        assertTrue(GameScreen.hasUnlock(512));
    }

    @Test
    public void theShopOffersTheZonesTypesAndRefusesWhatTheMoneyOrBoardCannotTake() {
        key(0);
        assertEquals(2, GameScreen2.state);
        key(2);
        assertEquals(0, GameScreen2.selection);
        // With slot 2 active the same key reaches entries 3 and 4, so the entries offered follow
        // the active slot.
        GameScreen.setActiveSlot(2);
        key(2);
        assertEquals(3, GameScreen2.selection);
        key(2);
        assertEquals(4, GameScreen2.selection);
        key(2);
        GameScreen.setActiveSlot(0);
        // 999 money is refused with dialog 206; 2000 money with objectCount forced to 64 is
        // refused with 212, and only at 1 does confirming reach state 3.
        GameScreen.setSlotValue(999, 0);
        key(0);
        assertEquals(206, Dialog.kind);
        assertTrue(Dialog.visible);
        Dialog.dismiss();
        GameScreen.setSlotValue(2000, 0);
        board.objectCount = 64;
        key(0);
        assertEquals(212, Dialog.kind);
        board.objectCount = 1;
        Dialog.dismiss();
        key(0);
        assertEquals(3, GameScreen2.state);
    }

    @Test
    public void placementTakesAFreeSpotAndRefusesOneThatCutsACustomersWay() {
        key(0);
        key(0);
        // a wall across row 9 leaves the way in from the door through (4, 9) alone
        for (int x = 1; x < 11; x++) {
            if (x != 4) {
                Grid.setCell(x, 9, Grid.WALL | Grid.LOCKED);
            }
        }
        // (4, 9) is the wall's only gap, so an item there would cut the way: dialog 211 shows, the
        // count stays 1 and the cell stays unflagged.
        place(4, 9);
        assertEquals(211, Dialog.kind);
        assertTrue(Dialog.visible);
        assertEquals(1, board.objectCount);
        assertFalse(Grid.getFlag(4, 9));
        Dialog.dismiss();
        // A free cell costs 1000, adds one to the slot's stock, blocks the cell and returns to
        // state 2.
        int stock = GameScreen.getSlotStock(0);
        place(8, 10);
        assertEquals(2, board.objectCount);
        assertEquals(1000, GameScreen.getSlotValue(0));
        assertEquals(stock + 1, GameScreen.getSlotStock(0));
        assertTrue(Grid.isBlocked(8, 10));
        assertEquals(2, GameScreen2.state);
    }

    @Test
    public void sellingRefundsAndMovesToTheNearestItemThenBackToTheMenu() {
        key(0);
        key(0);
        place(8, 9);
        key(5);
        key(2);
        key(2);
        key(0);
        assertEquals(4, GameScreen2.state);
        // 8 << 12 and 9 << 12 are cell (8, 9) in board units (32768, 36864), so the sale takes the
        // item just placed.
        GameScreen2.selection = board.findSlot(8 << 12, 9 << 12, true, false);
        key(0);
        // Each sale refunds 500 and lowers the stock; the second confirm sells the next item, 1500
        // to 2000, and the page returns to state 1.
        assertEquals(1500, GameScreen.getSlotValue(0));
        assertEquals(1, GameScreen.getSlotStock(0));
        assertFalse(Grid.isBlocked(8, 9));
        assertEquals(4, GameScreen2.state);
        key(0);
        assertEquals(2000, GameScreen.getSlotValue(0));
        assertEquals(1, GameScreen2.state);
        key(0);
        assertEquals(204, Dialog.kind);
    }

    @Test
    public void upgradingAsksThenPaysUpToLevelTwo() {
        GameScreen.setSlotValue(10000, 0);
        key(2);
        key(0);
        assertEquals(5, GameScreen2.state);
        // Each upgrade asks with dialog 4, answered by Dialog.onKey(1, 3); level 1 costs 2500
        // (10000 to 7500) and level 2 costs 5000 (7500 to 2500).
        key(0);
        assertEquals(4, Dialog.kind);
        Dialog.onKey(1, 3);
        key(0);
        assertEquals(1, board.objects[0].getLevel());
        assertEquals(7500, GameScreen.getSlotValue(0));
        key(0);
        Dialog.onKey(1, 3);
        key(0);
        assertEquals(2, board.objects[0].getLevel());
        assertEquals(2500, GameScreen.getSlotValue(0));
        assertEquals(1, GameScreen2.state);
        key(0);
        assertEquals(205, Dialog.kind);
    }

    @Test
    public void okOnANoticeOnlyClosesItAndPaysNothing() {
        GameScreen.setSlotValue(0, 0);
        // 54, 53, 53 are the 6, 5, 5 key codes; with no money they end on dialog 207, which the
        // left soft key only closes.
        press(54);
        press(53);
        press(53);
        assertEquals(207, Dialog.kind);
        press(BaseScreen.SOFT_LEFT);
        assertFalse(Dialog.visible);
        assertEquals(0, GameScreen.getSlotValue(0));
        assertEquals(0, board.objects[0].getLevel());
    }

    @Test
    public void theInfoEntryShowsItsPageAndBackReturns() {
        // Key 1 twice wraps from entry 0 to 4, then 3; after the info page in state 6, key 5
        // returns to state 1 with entry 3 kept.
        key(1);
        key(1);
        key(0);
        assertEquals(6, GameScreen2.state);
        key(5);
        assertEquals(1, GameScreen2.state);
        assertEquals(3, GameScreen2.selection);
    }

    @Test
    public void aLevelLoadsItsCellsRoutesAreasAndItems() {
        assertEquals(12, Grid.getWidth());
        assertTrue(Grid.isBlocked(0, 0));
        assertFalse(Grid.isBlocked(5, 11));
        assertTrue(Grid.isPenalized(3, 5));
        assertEquals(4, board.getHeight(0, 1));
        assertEquals(7, board.getDepth(0, 1));
        assertEquals(3 << 12, board.objects[0].getX());
        assertTrue(board.isFreeCell(0, 1));
        assertTrue(Grid.isOccupied(4, 7));
        // packSlots ends route 0 where it starts
        assertEquals(5, board.getHeight(0, 2));
        assertEquals(11, board.getDepth(0, 2));
        assertEquals(1, board.nextFreeCell(0, 0));
        assertEquals(-1, board.nextFreeCell(0, 2));
        int route = board.pickMovePoint();
        assertTrue(route == 0 || route == 1);
        byte[] saved = ResourceStore.loadRecord("LuxRS");
        assertEquals(9, saved.length);
        assertEquals(1, saved[8]);
    }

    @Test
    public void anAreaClosesAndOpens() {
        // setSlotB(1, 0) with refreshArea closes area 0: cell 1 is not free, (4, 7) is unoccupied
        // and nextFreeCell skips from 0 to 2; 1 restores both.
        board.setSlotB(1, 0);
        board.refreshArea(0);
        assertFalse(board.isFreeCell(0, 1));
        assertFalse(Grid.isOccupied(4, 7));
        assertEquals(2, board.nextFreeCell(0, 0));
        board.setSlotB(1, 1);
        board.refreshArea(0);
        assertTrue(board.isFreeCell(0, 1));
        assertTrue(Grid.isOccupied(4, 7));
    }

    @Test
    public void aRecordOfUnknownTypeStopsTheLoad() throws Exception {
        // Board.load must throw IllegalArgumentException on this stream; a normal return reaches
        // fail.
        byte[] data = {0, 0, 0, 0, 0, 1, 1, 0, 0, 1, 9};
        try {
            new Board().load(new DataInputStream(new ByteArrayInputStream(data)), 0);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
