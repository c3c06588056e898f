/*
 * Holds one level's playfield. load reads a level out of a packed stream into Grid, an item table
 * of 65 entries, a list of trigger effects sorted by Y, a ten-by-ten grid of packed cell words and
 * ten packed rectangle slots. The cell and slot words are written only through their clamping
 * setters and read back through their getters. isFreeCell, nextFreeCell and pickMovePoint read
 * both grids together, while refreshArea turns slot nibbles into Grid occupancy and into
 * deactivating or destroying items. Item indices from addObject, scan, scanToward and findSlot
 * hold only until removeObject shifts the table and resorts it by Y. saveState writes a small
 * progress record through ResourceStore.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Board {

    /**
     * Screen size taken from ResourceStore by the three-layer constructor; static, so every Board
     * shares it.
     */
    public static int screenWidth;

    public static int screenHeight;

    String[] labels;

    /**
     * Chooses what update plays when no key is pressed: 0 plays sound 9, 8 to 13 play sound 1, and
     * any other value plays nothing.
     */
    public int state;

    public int mode;

    public int levelIndex;

    /**
     * Kind-7 effects built by load, left in ascending Y order by load's final sort.
     */
    Effect[] triggers;

    /**
     * Fixed table of 65 entries; entries 0 to objectCount-1 are the live part, and removeObject
     * resorts it by Y.
     */
    public Item[] objects = new Item[65];

    /**
     * Number of leading entries of objects in use; addObject writes at this index, so callers must
     * keep it below 65.
     */
    int objectCount;

    /**
     * Index into objects of the selected item; when asked to, sortByY moves it along with its
     * item.
     */
    public int selectedObject;

    /**
     * While set, saveState returns without writing anything.
     */
    public static boolean saved;

    Sprite[] sprites;

    int pendingCount;

    /**
     * draw paints this layer first, resourceB next and resourceC last after the items, so C covers
     * the items and the items cover A and B.
     */
    public static Layer resourceA;

    public static Layer resourceB;

    public static Layer resourceC;

    int pointX;

    int pointY;

    /**
     * Cell words indexed [x][y]: bits 0-7 hold the height byte, bits 8-15 the depth byte and
     * 0x100000 the defined mark; row y = 0 holds the points pickMovePoint chooses from.
     */
    public int[][] cellGrid = new int[10][10];

    /**
     * Slot entries: word 0 holds bit 0x1 (set and cleared by refreshArea), bit 0x2 (allocated),
     * nibble A in bits 4-7 and nibble B in bits 8-11; word 1 packs the rectangle's left, top,
     * width and height bytes at shifts 0, 8, 16 and 24.
     */
    public int[][] slotGrid = new int[10][2];

    /**
     * clearCursor resets it to -1 together with zeroing pointX and pointY.
     */
    int selectedIndex = -1;

    public int frameCount;

    /**
     * Cleared by setLevel; if it is still set when release runs, finished is raised.
     */
    public boolean pending;

    public int lastInput;

    /**
     * While set, update returns right after notifying ResourceStore.
     */
    public boolean paused;

    public boolean dirty;

    boolean finished;

    /**
     * Stores the screen size and the three layers in static fields, so a later Board sees them
     * too, then restarts RandomUtil and gives PathScheduler a fresh queue.
     */
    public Board(Layer bitmapA, Layer bitmapB, Layer bitmapC) {
        Board.screenWidth = ResourceStore.getScreenWidth();
        Board.screenHeight = ResourceStore.getScreenHeight();
        Board.resourceA = bitmapA;
        Board.resourceB = bitmapB;
        Board.resourceC = bitmapC;
        RandomUtil.reset();
        PathScheduler.queue = new Vector(30);
    }

    public Board() {
    }

    // bit 0x100000 marks a cell as defined
    private void setHeight(int x, int y, int value) {
        // Clamps into one byte before packing, e.g. 300 becomes 255 and -5 becomes 0, so the value
        // cannot spill into the depth byte.
        int n = Math.min(255, Math.max(0, value));
        // Clears only the low byte, so the depth and the defined bit keep their values.
        cellGrid[x][y] &= 0xff ^ 0xffffffff;
        cellGrid[x][y] |= n;
        cellGrid[x][y] |= 0x100000;
    }

    private void setDepth(int x, int y, int value) {
        // Same clamping as setHeight, then shifted into bits 8-15; e.g. depth 3 is stored as
        // 0x300.
        int n = Math.min(255, Math.max(0, value)) << 8;
        cellGrid[x][y] &= 0xff00 ^ 0xffffffff;
        cellGrid[x][y] |= n;
        cellGrid[x][y] |= 0x100000;
    }

    public final int getHeight(int x, int y) {
        return cellGrid[x][y] & 0xff;
    }

    public final int getDepth(int x, int y) {
        return (cellGrid[x][y] >> 8) & 0xff;
    }

    /**
     * Bubble sort on getY that compares a pair only when both entries are non-null, so items are
     * never compared across a null. After a swap j drops by two (not below -1) and the loop's ++j
     * then rechecks the pair just before, so a low item sinks as far as it needs within one pass.
     * With selectionUpdate, select follows the moved item and so also recentres the camera.
     */
    public final void sortByY(PathRequester[] array, boolean selectionUpdate) {
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            for (int j = 0; j < array.length - 1; ++j) {
                if (array[j] != null && array[j + 1] != null) {
                    if (array[j].getY() > array[j + 1].getY()) {
                        final PathRequester key = array[j];
                        array[j] = array[j + 1];
                        array[j + 1] = key;
                        if (selectionUpdate) {
                            if (selectedObject == j) {
                                this.select(j + 1);
                            } else if (selectedObject == j + 1) {
                                this.select(j);
                            }
                        }
                        swapped = true;
                        j = Math.max(-1, j - 2);
                    }
                }
            }
        }
    }

    public final void select(int index) {
        selectedObject = index;
        // Needs a non-null item at index; its fixed-point coordinates are shifted right by 12 bits
        // into whole units for the camera, e.g. x 0x5800 gives 5.
        final Item gameObject = objects[selectedObject];
        Camera.centerOn(gameObject.getX() >> 12,
                gameObject.getY() >> 12, true);
    }

    /**
     * finished is raised only while pending is still set, so a release after setLevel leaves
     * finished unchanged.
     */
    public final void release() {
        this.clearCursor();
        dirty = true;
        GameMidlet.instance.release();
        if (pending) {
            finished = true;
        }
    }

    public final void setLevel(int levelIndex) {
        pending = false;
        dirty = true;
        this.levelIndex = levelIndex;
    }

    final void clearCursor() {
        pointX = 0;
        pointY = 0;
        selectedIndex = -1;
    }

    final void update() {
        // Runs before the paused check, so ResourceStore is notified on every call, even while
        // paused.
        ResourceStore.onMenuClosed();
        if (this.paused) {
            return;
        }
        // A pressed key is consumed and no sound plays on that call; the state sounds play only on
        // calls with no key pressed.
        if (Input.pressed) {
            Input.consume();
        } else {
            switch (state) {
                case 0:
                    ResourceStore.playSound(9, 0);
                    return;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    return;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    ResourceStore.playSound(1, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stream layout: one leading byte is skipped, then comes a table of 4-byte entries, and the
     * entry for this level gives how many bytes to skip after it to reach the level body. E.g.
     * levelIndex 2 skips 8 bytes, reads the third int and then skips that many more bytes.
     */
    public final void load(DataInputStream dataInputStream, int levelIndex)
            throws IOException {
        dataInputStream.read();
        dataInputStream.skip(levelIndex << 2);
        final int n = dataInputStream.readInt();
        dataInputStream.skip(n);

        // Width and height are single unsigned bytes; the cells follow row by row, y outer and x
        // inner, each as a signed byte.
        final int width = dataInputStream.read();
        final int height = dataInputStream.read();
        Grid.resize(width, height);
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width; ++j) {
                Grid.setCell(j, i, dataInputStream.readByte());
            }
        }
        System.gc();
        // Next comes a signed 16-bit record count; each record starts with a type byte, and that
        // type fixes the length of its payload.
        final int recordCount = dataInputStream.readShort();
        // Restarts the item table at index 0, so addObject overwrites entries from the start.
        objectCount = 0;
        final Vector vector = new Vector(16);
        for (int l = 0; l < recordCount; ++l) {
            final int recordType = dataInputStream.read();
            switch (recordType) {
                case 1: {
                    final int x = dataInputStream.read();
                    final int y = dataInputStream.read();
                    // Only records whose third byte is 0 create an item, with id 0 and active; the
                    // others are read and dropped.
                    if (dataInputStream.read() == 0) {
                        this.addObject(0, x, y, true);
                    }
                    break;
                }
                case 7: {
                    final int left = dataInputStream.read();
                    final int top = dataInputStream.read();
                    final int rectWidth = dataInputStream.read();
                    final int rectHeight = dataInputStream.read();
                    // Right and bottom edges are exclusive: left 2 with width 3 clears x 2, 3 and
                    // 4.
                    for (int x = left; x < left + rectWidth; ++x) {
                        for (int y = top; y < top + rectHeight; ++y) {
                            Grid.clearCell(x, y);
                        }
                    }
                    break;
                }
                case 6: {
                    // The payload order is height, depth, then the cell's x and y; both setters
                    // also mark the cell defined.
                    final int cellHeight = dataInputStream.read();
                    final int cellDepth = dataInputStream.read();
                    final int cellX = dataInputStream.read();
                    final int cellY = dataInputStream.read();
                    this.setHeight(cellX, cellY, cellHeight);
                    this.setDepth(cellX, cellY, cellDepth);
                    break;
                }
                case 5: {
                    final int x = dataInputStream.read();
                    final int y = dataInputStream.read();
                    final int kind = dataInputStream.read();
                    // Only kind 7 becomes an effect; other kinds are read and discarded.
                    if (kind == 7) {
                        final Effect effect = new Effect(kind, this);
                        Grid.place(x, y, effect);
                        vector.addElement(effect);
                    }
                    break;
                }
                // Types 0, 2 and 3 carry three bytes and type 4 carries two; all are read and
                // ignored so that the next type byte is read at the right place.
                case 0: {
                    dataInputStream.read();
                    dataInputStream.read();
                    dataInputStream.read();
                    break;
                }
                case 3: {
                    dataInputStream.read();
                    dataInputStream.read();
                    dataInputStream.read();
                    break;
                }
                case 4: {
                    dataInputStream.read();
                    dataInputStream.read();
                    break;
                }
                case 2: {
                    dataInputStream.read();
                    dataInputStream.read();
                    dataInputStream.read();
                    break;
                }
                case 8: {
                    final int left = dataInputStream.read();
                    final int top = dataInputStream.read();
                    final int rectWidth = dataInputStream.read();
                    final int rectHeight = dataInputStream.read();
                    // Takes the first unallocated slot (slot 9 when all ten are taken), stores the
                    // next two bytes as nibbles A and B clamped to 0-15, and stores the rectangle
                    // as bytes in slot word 1.
                    final int allocSlot = this.allocSlot(true);
                    this.setSlotA(allocSlot, dataInputStream.read());
                    this.setSlotB(allocSlot, dataInputStream.read());
                    this.setSlotValue(allocSlot, left, 0);
                    this.setSlotValue(allocSlot, top, 8);
                    this.setSlotValue(allocSlot, rectWidth, 16);
                    this.setSlotValue(allocSlot, rectHeight, 24);
                    break;
                }
                // Any other type stops the load with the remaining records unread and the grid and
                // item table only partly filled.
                default: {
                    throw new IllegalArgumentException("objectType == " + recordType
                            + " not supported");
                }
            }
        }
        // Triggers keep the stream's order until they are sorted by Y; selectionUpdate is false,
        // so neither the selection nor the camera moves.
        triggers = new Effect[vector.size()];
        for (int i = 0; i < triggers.length; ++i) {
            triggers[i] = (Effect) (vector.elementAt(i));
        }
        this.sortByY(triggers, false);
    }

    /**
     * Puts a new item with the given id at the grid position and returns the count from before the
     * increment; e.g. with 3 items the new one gets index 3.
     */
    public final int addObject(int footID, int x, int y, boolean b) {
        objects[objectCount] = new Item(footID, this);
        Grid.place(x, y, objects[objectCount]);
        objects[objectCount].setActive(b);
        return objectCount++;
    }

    public final void removeObject(int n) {
        // Out-of-range indices and an empty table are ignored.
        if (n >= objectCount || n >= objects.length || n < 0 || objectCount <= 0) {
            return;
        }
        if (objects[n] != null) {
            objects[n].destroy();
            objects[n] = null;
        }
        // Shifts every later entry down by one; the last copy comes from the entry past the old
        // count, or is null at the end of the array.
        for (int i = n; i < objectCount; ++i) {
            objects[i] = i + 1 < objects.length ? objects[i + 1] : null;
        }
        objectCount--;
        // Whatever landed in the entry just past the new count is destroyed and cleared, so that
        // entry ends up null.
        if (objects[objectCount] != null) {
            objects[objectCount].destroy();
            objects[objectCount] = null;
        }
        // Resorting with selectionUpdate keeps selectedObject on the same item whenever the sort
        // swaps it.
        this.sortByY(objects, true);
    }

    /**
     * Chooses a column of row 0 that is defined and free, skipping a random number of eligible
     * columns and wrapping around. E.g. eligible columns 2 and 5 with a draw of 2: the first pass
     * counts 2 and 5, and the second pass stops on 2. Returns -1 with a warning when no column
     * qualifies.
     */
    public final int pickMovePoint() {
        int spawnY = RandomUtil.nextInt(10);
        int value = -1;
        while (spawnY >= 0) {
            for (int i = 0; i < 10; i++) {
                if ((cellGrid[i][0] & 0x100000) != 0x0 && isFreeCell(i, 0)) {
                    value = i;
                    if (--spawnY < 0) {
                        i = 11;
                    }
                }
            }
            // value is still -1 only when a full pass found no eligible column; forcing spawnY
            // below zero then ends the loop instead of repeating it.
            if (value == -1) {
                spawnY = -1;
                System.out.println("WARNING: There is no available customer movement point");
            }
        }
        return value;
    }

    /**
     * For each column whose row-0 cell is defined, finds the last defined row among rows 0-8 and
     * copies row 0's height and depth into the row after it, marking that row defined. E.g.
     * defined rows 0, 1 and 2 give row 3, so each call extends such a column by one row, up to row
     * 9 at most.
     */
    public final void packSlots() {
        for (int i = 0; i < 10; i++) {
            int y = 0;
            final int value = cellGrid[i][0];

            if ((value & 0x100000) != 0x0) {
                for (int j = 0; j < 9; j++) {
                    if ((cellGrid[i][j] & 0x100000) != 0x0) {
                        y = j + 1;
                    }
                }
                setHeight(i, y, getHeight(i, 0));
                setDepth(i, y, getDepth(i, 0));
            }
        }
    }

    /**
     * Searches column x strictly below row y, from y + 1 to row 9, for the first cell that is
     * defined and free; returns -1 when there is none.
     */
    public final int nextFreeCell(int x, int y) {
        int value = -1;
        y++;
        while (y < 10) {
            final int value2 = cellGrid[x][y];
            if ((value2 & 0x100000) != 0x0 && isFreeCell(x, y)) {
                value = y;
                y = 11;
            }
            y++;
        }
        return value;
    }

    /**
     * The cell's height and depth serve as a position. The cell counts as free only when Grid does
     * not block that position and the position lies inside the rectangle of a slot with both bits
     * 0x1 and 0x2 set, right and bottom edges excluded. E.g. a slot at left 4, top 2, width 3,
     * height 2 covers 4-6 by 2-3, so height 5 with depth 3 is free.
     */
    public boolean isFreeCell(int x, int y) {
        final int height = getHeight(x, y);
        final int depth = getDepth(x, y);
        if (Grid.isBlocked(height, depth)) {
            return false;
        }
        for (int i = 0; i < 10; i++) {
            final int value = slotGrid[i][0];
            if ((value & 0x1) != 0x0 && (value & 0x2) != 0) {
                // is used slot
                final int left = getSlotValue(i, 0);
                final int top = getSlotValue(i, 8);
                final int areaWidth = getSlotValue(i, 16);
                final int areaHeight = getSlotValue(i, 24);
                if (height >= left && height < left + areaWidth
                        && depth >= top && depth < top + areaHeight) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first slot whose allocated bit 0x2 is clear and sets that bit; with all ten
     * taken it falls back to slot 9 and reuses it.
     */
    private int allocSlot(boolean b) {
        int n = 9;
        for (int i = 0; i < 10; ++i) {
            if ((slotGrid[i][0] & 0x2) == 0x0) {
                n = i;
                i = 11;
            }
        }
        slotGrid[n][0] |= 0x2;
        return n;
    }

    public final void setSlotA(int n, int n2) {
        // Clamped to 0-15 and stored in bits 4-7; refreshArea sets bit 0x1 and marks the area
        // occupied when this nibble is 0.
        final int n3 = Math.min(15, Math.max(0, n2)) << 4;
        slotGrid[n][0] &= 0xf0 ^ 0xffffffff;
        slotGrid[n][0] |= n3;
    }

    public final void setSlotB(int n, int n2) {
        // Clamped to 0-15 and stored in bits 8-11; refreshArea clears bit 0x1 and frees the area
        // when this nibble is 0.
        final int n3 = Math.min(15, Math.max(0, n2)) << 8;
        slotGrid[n][0] &= 0xf00 ^ 0xffffffff;
        slotGrid[n][0] |= n3;
    }

    private void setSlotValue(int n, int n2, int n3) {
        // Clamped to one byte and placed at the given shift (0, 8, 16 or 24) after clearing only
        // that byte.
        final int n4 = Math.min(255, Math.max(0, n2)) << n3;
        slotGrid[n][1] &= (255 << n3) ^ 0xffffffff;
        slotGrid[n][1] |= n4;
    }

    private int getSlotValue(int n, int n2) {
        // The mask undoes sign extension of the top byte: 200 stored at shift 24 makes the word
        // negative, >> 24 gives 0xFFFFFFC8, and & 0xff brings back 200.
        return (slotGrid[n][1] >> n2) & 0xff;
    }

    /**
     * Goes through all ten slots. When nibble A is 0, the slot gets bit 0x1, its rectangle is
     * marked occupied in Grid, and items whose whole-unit position falls inside it are
     * deactivated. When nibble B is 0, bit 0x1 is cleared, those items are destroyed and the
     * rectangle is freed. With both nibbles 0, a slot is set and cleared again in the same pass.
     */
    public final void refreshArea(int mask) {
        for (int i = 0; i < 10; i++) {
            if ((slotGrid[i][0] >> 4 & 0xf) == 0x0) {
                slotGrid[i][0] |= 0x1;
                final int slotValue = getSlotValue(i, 0);
                final int slotValue2 = getSlotValue(i, 8);
                final int slotValue3 = getSlotValue(i, 16);
                final int slotValue4 = getSlotValue(i, 24);
                for (int j = slotValue; j < slotValue + slotValue3; j++) {
                    for (int k = slotValue2; k < slotValue2 + slotValue4; ++k) {
                        Grid.setOccupied(j, k, true);
                    }
                }
                // Scans all 65 entries, not only the first objectCount, and skips the nulls.
                for (int l = 0; l < objects.length; ++l) {
                    if (objects[l] != null
                            && objects[l].getX() >> 12 <= slotValue
                            + slotValue3
                            && objects[l].getX() >> 12 >= slotValue
                            && objects[l].getY() >> 12 <= slotValue2
                            + slotValue4
                            && objects[l].getY() >> 12 >= slotValue2) {
                        objects[l].deactivate();
                    }
                }
            }
            if ((slotGrid[i][0] >> 8 & 0xf) == 0x0) {
                slotGrid[i][0] &= 0x1 ^ 0xffffffff;
                final int slotValue5 = getSlotValue(i, 0);
                final int slotValue6 = getSlotValue(i, 8);
                final int slotValue7 = getSlotValue(i, 16);
                final int slotValue8 = getSlotValue(i, 24);
                for (int n5 = 0; n5 < objects.length; ++n5) {
                    if (objects[n5] != null
                            && objects[n5].getX() >> 12 <= slotValue5
                            + slotValue7
                            && objects[n5].getX() >> 12 >= slotValue5
                            && objects[n5].getY() >> 12 <= slotValue6
                            + slotValue8
                            && objects[n5].getY() >> 12 >= slotValue6) {
                        objects[n5].destroy();
                    }
                }
                for (int n6 = slotValue5; n6 < slotValue5 + slotValue7; ++n6) {
                    for (int n7 = slotValue6; n7 < slotValue6 + slotValue8; ++n7) {
                        Grid.setOccupied(n6, n7, false);
                    }
                }
            }
        }
    }

    /**
     * Writes the level, the completion flag and the stage, 9 bytes in all, as one record; an
     * IOException only prints a trace, and the bytes written so far are still stored.
     */
    public static void saveState() {
        if (saved) {
            return;
        }
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(bout);
        try {
            dataOutputStream.writeInt(savedLevel);

            dataOutputStream.writeBoolean(GameScreen.gameCompleted);
            dataOutputStream.writeInt(GameScreen.stage);

            dataOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] toByteArray = bout.toByteArray();
        ResourceStore.saveRecord("LuxRS", toByteArray, 0);
    }

    /**
     * Written first in saveState's record; reset sets it to 0.
     */
    public static int savedLevel;


    public static BitmapFont menuFont;

    public static BitmapFont textFont;

    public static BitmapFont hudFont;

    /** Opens every zone and lets the briefing jump levels; nothing is saved while it is set. */
    public static boolean unlocked;

    /**
     * Back to a new game's board state, which is saved.
     */
    public static void reset() {
        // saveState returns early while saved is set, and in that case the zeroed level never
        // reaches the store.
        unlocked = false;
        savedLevel = 0;
        saveState();
    }

    /**
     * Whether item i is one that sell (any active item) or upgrade (an active item below level 2)
     * may pick; with neither, any item.
     */
    private boolean matches(int i, boolean sell, boolean upgrade, boolean inactive) {
        final Item item = objects[i];
        // With inactive set, inactive items match too; upgrade adds the test for a level below 2.
        return item != null && (inactive || item.isActive()) && (!upgrade || item.getLevel() < 2);
    }

    /**
     * The first matching item from index start on, going forward or back; -1 where none is.
     */
    public final int scan(int start, boolean forward, boolean sell, boolean upgrade, boolean inactive) {
        // Stops at index 0 going back and at objectCount going forward; a start outside that range
        // returns -1 at once.
        for (int i = start; i >= 0 && i < objectCount; i += forward ? 1 : -1) {
            if (matches(i, sell, upgrade, inactive)) {
                return i;
            }
        }
        return -1;
    }

    /** The nearest matching item right of item from, or from itself where none is. */
    public final int scanFrom(int from, boolean sell, boolean upgrade, boolean inactive) {
        return scanToward(from, 1, 0, sell, upgrade, inactive);
    }

    /** The nearest matching item left of item from. */
    public final int scanNext(int from, boolean sell, boolean upgrade, boolean inactive) {
        return scanToward(from, -1, 0, sell, upgrade, inactive);
    }

    /** The nearest matching item above item from. */
    public final int scanStart(int from, boolean sell, boolean upgrade, boolean inactive) {
        return scanToward(from, 0, -1, sell, upgrade, inactive);
    }

    /** The nearest matching item below item from. */
    public final int scanPrev(int from, boolean sell, boolean upgrade, boolean inactive) {
        return scanToward(from, 0, 1, sell, upgrade, inactive);
    }

    /**
     * (dx, dy) is a unit step. The nearest qualifying item by x plus y distance wins, the earlier
     * index wins a tie, and from itself comes back when none qualifies. E.g. going right, offset
     * (3, 2) qualifies at distance 5 while (2, 3) is rejected. objects[from] must be non-null.
     */
    private int scanToward(int from, int dx, int dy, boolean sell, boolean upgrade, boolean inactive) {
        int best = from;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < objectCount; i++) {
            if (i != from && matches(i, sell, upgrade, inactive)) {
                final int x = objects[i].getX() - objects[from].getX();
                final int y = objects[i].getY() - objects[from].getY();
                // ahead in the direction, and more ahead than aside
                if (x * dx + y * dy > 0 && Math.abs(x * dy) + Math.abs(y * dx) <= Math.abs(x * dx + y * dy)
                        && Math.abs(x) + Math.abs(y) < bestDistance) {
                    best = i;
                    bestDistance = Math.abs(x) + Math.abs(y);
                }
            }
        }
        return best;
    }

    /**
     * The matching item nearest to the position (x, y), or -1 where none is.
     */
    public final int findSlot(int x, int y, boolean sell, boolean upgrade) {
        // Only active items count; distance is |dx| + |dy| in the items' fixed-point units, and
        // the earliest index wins a tie.
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < objectCount; i++) {
            if (matches(i, sell, upgrade, false)) {
                final int distance = Math.abs(objects[i].getX() - x) + Math.abs(objects[i].getY() - y);
                if (distance < bestDistance) {
                    best = i;
                    bestDistance = distance;
                }
            }
        }
        return best;
    }

    /**
     * Paints the map layers, the items and the customers, offset by the camera.
     */
    public final void draw(Graphics g, int time) {
        // Painting order sets the depth: A and B underneath, then the active items in table order,
        // then C over everything.
        resourceA.paint(g);
        resourceB.paint(g);
        for (int i = 0; i < objectCount; i++) {
            if (objects[i] != null && objects[i].isActive()) {
                // Each item is drawn at its position plus its offset, converted to pixels by Grid
                // and shifted by the camera.
                Item.drawItem(g, objects[i].getType(), objects[i].getLevel(),
                        Grid.toPixel(objects[i].getX() + objects[i].getOffsetX()) - Camera.getX(),
                        Grid.toPixel(objects[i].getY() + objects[i].getOffsetY()) - Camera.getY(), time);
            }
        }
        resourceC.paint(g);
    }
}
