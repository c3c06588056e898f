/*
 * Drives a screen for placing, buying, selling and upgrading items on a grid board. It keeps
 * everything in static fields, so setBoard must supply the Board and loadSprites must fill the
 * sprite table and textWidth before any state is shown. Modes are numbered states: 1 is a
 * five-entry menu, 2 a list of ten item types, 3 cursor placement of the chosen type, 4 selling
 * and 5 upgrading board objects, and 6 to 13 are info or notice states. setState switches modes
 * and rewraps that mode's texts. update advances the clocks, key cooldowns and slide animations by
 * the frame time, drawState and drawMessage paint the strips and markers, and onKey turns key
 * codes into moves, purchases and state changes.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen2
{
    /**
     * -1 means no mode is chosen; no drawState branch matches it, so nothing is drawn until
     * setState picks a real state.
     */
    public static int state = -1;
    /**
     * Millisecond clock that only grows, through addTicks; sprite frames use animTime % frameCount
     * and wrapped texts change line every 500 ms of it.
     */
    private static int animTime;
    /**
     * onKey sets this to 0 and update adds each frame's delta, so it holds the milliseconds since
     * the last key press.
     */
    public static int elapsedTime;
    /**
     * One wrapped title per state, read as menuTexts[0]; states 1, 2, 3, 4, 5 and 6 set it.
     */
    private static String[][] menuTexts;
    /**
     * Wrapped labels indexed by selection: five menu lines in state 1, ten item types in state 2,
     * one per board object in states 4 and 5.
     */
    private static String[][] optionTexts;
    /**
     * In state 2 only column 1 is filled, with the formatted level 0 cost that drawCarousel
     * prints.
     */
    private static String[][] detailTexts;
    /**
     * Wrap width for all state texts; it stays 0 until loadSprites sets it to 117.
     */
    private static int textWidth;
    /**
     * Cell column of the placement cursor in state 3, with cursorY as its row; setBoard sets both
     * to -1.
     */
    public static int cursorX;
    public static int score;
    public static int cursorY;
    public static int hintCount;
    /**
     * Milliseconds left before the cursor spot in state 3 is checked; -1 means the check has run
     * and validMove holds its result.
     */
    private static int countdown = -1;
    /**
     * Outcome of the last isValidMove call; drawState and the confirm key only trust it while
     * countdown is -1.
     */
    private static boolean validMove;
    /**
     * Milliseconds since a forward move started, and slideProgress below since a backward move;
     * 500 or more means at rest, and maxSlides parks both at 501.
     */
    public static int returnProgress;
    public static int slideProgress;
    /**
     * Board whose objects, objectCount and cellGrid every state after the menu reads; setBoard
     * replaces it.
     */
    private static Board board;
    public static final int panelHeight = 38;
    /**
     * Each last* number pairs with the *Text string after it: the string is rebuilt only when the
     * value to show differs from the stored one, and the static block starts every stored value at
     * -1 so the first draw always builds it.
     */
    private static int lastGold;
    private static String goldText;
    private static int lastStatValue;
    private static String statText;
    private static int lastTotal;
    private static String totalText;
    private static int lastScoreValue;
    private static String scoreText;
    private static int lastHours;
    private static String hoursText;
    private static int lastMinutes;
    private static String minutesText;
    private static int lastTens;
    private static String tensText;
    private static int lastUnits;
    private static String unitsText;
    private static int lastCoins;
    private static String coinsText;
    private static int lastLevel;
    private static String levelText;
    private static int lastGoal;
    private static String goalText;
    private static int lastBest;
    private static String bestText;
    /**
     * Filled by loadSprites; drawing code reads fixed indices such as 9 and 10 for the arrows, 33
     * + slot for panels and 41 to 45 for the five menu icons.
     */
    public static Sprite[] sprites;
    /**
     * Grows with delta up to about 2500 ms; setState and the direction keys in states 4 and 5
     * restart it.
     */
    private static int idleTime;
    /**
     * Menu entry 0 to 4 in state 1, item type 0 to 9 in state 2, and an index into board.objects
     * in states 4 and 5.
     */
    public static int selection;
    /**
     * Item type picked in state 2; state 3 uses it to draw, test and place the item, and leaving 3
     * for 2 puts the list back on it.
     */
    private static int levelIndex;
    /**
     * Milliseconds left before direction key 4 is accepted again; keyCooldown3 to keyCooldown1
     * below do the same for keys 3 to 1.
     */
    private static int keyCooldown4;
    private static int keyCooldown3;
    private static int keyCooldown2;
    private static int keyCooldown1;
    /**
     * Banner text with two trailing spaces, or null when no banner is drawn.
     */
    private static String messageText;
    /**
     * Milliseconds of banner time added by scrollMessage; showMessage restarts it at 0 so long
     * texts pause before scrolling.
     */
    private static int messageScroll;
    private static boolean messageVisible;
    /**
     * Unlock flag of the message last shown, so clearMessage hides the banner only when it is that
     * same message.
     */
    private static int messageKind;
    
    static {
        // Every cached value starts at -1, which no shown value equals, since time, money and slot
        // counts reach the caches only when non-negative.
        GameScreen2.lastLevel = -1;
        GameScreen2.lastStatValue = -1;
        GameScreen2.lastTotal = -1;
        GameScreen2.lastScoreValue = -1;
        GameScreen2.lastHours = -1;
        GameScreen2.lastMinutes = -1;
        GameScreen2.lastTens = -1;
        GameScreen2.lastUnits = -1;
        GameScreen2.lastCoins = -1;
        GameScreen2.lastGold = -1;
        GameScreen2.lastBest = -1;
        GameScreen2.lastGoal = -1;
    }
    
    /**
     * Does not go through setState, so no texts are loaded and state stays -1 until setState is
     * called.
     */
    public static void setBoard(final Board board) {
        GameScreen2.board = board;
        GameScreen2.cursorX = -1;
        GameScreen2.cursorY = -1;
        GameScreen2.selection = 0;
        GameScreen2.state = -1;
    }
    
    /**
     * Loads one sprite per entry of the table; drawing code reads the result by fixed index, so
     * the order of this table matters.
     */
    public static void loadSprites() {
        GameScreen2.sprites = SpriteLoader.loadAll(new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, 589832, 589833, 524330, 524335, 524331, 524331, 524331, 524322, -1, -1, 524324, -1, -1, -1, -1, 524332, 524334, 524333, 524323, 524325, 524326, 524327, -1, -1, 589827, 589828, 589829, 589830, -1, -1, -1, 524329, 524338, 524339, 524340, 524342, 524337, 524341, 524343, 589824, 589825, 589826, 524337, -1, 524336, -1, -1, -1, -1, -1, 524328, 589831 });
        // Must run before any setState that wraps text, because wrapping uses this width.
        GameScreen2.textWidth = 117;
    }
    
    public static int getTextWidth() {
        return GameScreen2.textWidth;
    }
    
    public static int getLayoutWidth() {
        return GameScreen2.textWidth;
    }
    
    /**
     * Wraps the current state's texts to textWidth. In states 4 and 5, optionTexts runs parallel
     * to board.objects, and empty item slots leave null entries, which drawBottomBar skips.
     */
    private static void loadStateTexts() {
        // Only the state 2 item labels use this font; every other text in this method uses
        // Board.textFont.
        final BitmapFont bitmapFont = Board.menuFont;
        // Menu state: five option lines, one per menu entry, so optionTexts[selection] is valid
        // for selection 0 to 4.
        if (GameScreen2.state == 1) {
            (GameScreen2.menuTexts = new String[1][])[0] = TextWrapper.wrap(GameScreen.getSlotName(-1, true), Board.textFont, GameScreen2.textWidth);
            (GameScreen2.optionTexts = new String[5][])[4] = TextWrapper.wrap(ResourceStore.getText(65541), Board.textFont, GameScreen2.textWidth);
            GameScreen2.optionTexts[0] = TextWrapper.wrap(ResourceStore.getText(65542), Board.textFont, GameScreen2.textWidth);
            GameScreen2.optionTexts[1] = TextWrapper.wrap(ResourceStore.getText(65543), Board.textFont, GameScreen2.textWidth);
            GameScreen2.optionTexts[2] = TextWrapper.wrap(ResourceStore.getText(65544), Board.textFont, GameScreen2.textWidth);
            GameScreen2.optionTexts[3] = TextWrapper.wrap(ResourceStore.getText(65545), Board.textFont, GameScreen2.textWidth);
            return;
        }
        // States 7 and those above 7 load nothing and keep the arrays of the previous state.
        if (GameScreen2.state != 7) {
            if (GameScreen2.state == 2) {
                (GameScreen2.menuTexts = new String[1][])[0] = TextWrapper.wrap(ResourceStore.getText(65542), Board.textFont, GameScreen2.textWidth);
                // Ten entries, matching the ten item types that selection walks through in state
                // 2.
                GameScreen2.optionTexts = new String[10][];
                GameScreen2.detailTexts = new String[10][2];
                for (int i = 0; i < 10; ++i) {
                    GameScreen2.optionTexts[i] = TextWrapper.wrap(Labels.getLabel(i, 0), bitmapFont, GameScreen2.textWidth);
                    // Cost is the level 0 price of type i, formatted into the text resource as its
                    // single argument.
                    GameScreen2.detailTexts[i][1] = ResourceStore.format(ResourceStore.getText(65546), new String[] { Item.getCost(i, 0) + "" });
                }
            }
            else if (GameScreen2.state == 3) {
                (GameScreen2.menuTexts = new String[1][])[0] = TextWrapper.wrap(Labels.getLabel(GameScreen2.levelIndex, 0), Board.textFont, GameScreen2.textWidth);
            }
            else if (GameScreen2.state == 6) {
                (GameScreen2.menuTexts = new String[1][])[0] = TextWrapper.wrap(ResourceStore.getText(65545), Board.textFont, GameScreen2.textWidth);
            }
            else if (GameScreen2.state == 4) {
                (GameScreen2.menuTexts = new String[1][])[0] = TextWrapper.wrap(ResourceStore.getText(65544), Board.textFont, GameScreen2.textWidth);
                // Sized by objectCount so the arrays line up with board.objects indices that
                // selection holds in state 4.
                GameScreen2.optionTexts = new String[GameScreen2.board.objectCount][];
                GameScreen2.detailTexts = new String[GameScreen2.board.objectCount][];
                for (int j = 0; j < GameScreen2.board.objectCount; ++j) {
                    final Item item;
                    if ((item = GameScreen2.board.objects[j]) != null) {
                        GameScreen2.optionTexts[j] = TextWrapper.wrap(Labels.getLabel(item.getType(), item.getLevel()), Board.textFont, GameScreen2.textWidth);
                    }
                }
            }
            else if (GameScreen2.state == 5) {
                (GameScreen2.menuTexts = new String[1][])[0] = TextWrapper.wrap(ResourceStore.getText(65543), Board.textFont, GameScreen2.textWidth);
                GameScreen2.optionTexts = new String[GameScreen2.board.objectCount][];
                GameScreen2.detailTexts = new String[GameScreen2.board.objectCount][];
                for (int k = 0; k < GameScreen2.board.objectCount; ++k) {
                    final Item item2;
                    if ((item2 = GameScreen2.board.objects[k]) != null) {
                        GameScreen2.optionTexts[k] = TextWrapper.wrap(Labels.getLabel(item2.getType(), item2.getLevel()), Board.textFont, GameScreen2.textWidth);
                    }
                }
            }
        }
    }
    
    /**
     * A state change picks the selection for the new state. Returning to menu state 1 puts the
     * cursor on the entry that led to the state just left: 6→3, 2→0, 4→2 and 5→1, the indices
     * onKey uses to enter those states; and 7→4, Open the shop, the entry that goes back to the
     * day, since state 7 is entered by Back, not by an entry.
     */
    public static void setState(final int newState) {
        // Saved before the change so the branches below can tell which state was left.
        final int previous = GameScreen2.state;
        // Calling with the current state changes nothing here and only stops the slide animations
        // at the end, which onKey relies on after a sale or an upgrade.
        if (newState != GameScreen2.state) {
            GameScreen2.state = newState;
            // Coming back from placement puts the list on the type that was being placed.
            if (newState == 2 && previous == 3) {
                GameScreen2.selection = GameScreen2.levelIndex;
            }
            else if (GameScreen2.state == 1 && previous == 6) {
                GameScreen2.selection = 3;
            }
            else if (GameScreen2.state == 1 && previous == 2) {
                GameScreen2.selection = 0;
            }
            else if (GameScreen2.state == 1 && previous == 4) {
                GameScreen2.selection = 2;
            }
            else if (GameScreen2.state == 1 && previous == 5) {
                GameScreen2.selection = 1;
            }
            else if (GameScreen2.state == 1 && previous == 7) {
                GameScreen2.selection = 4;
            }
            else if (GameScreen2.state == 7 && previous == 1) {
                BaseScreen.open(33, GameScreen2.selection = 0);
            }
            else {
                // Any other change remembers the outgoing selection; for example, leaving state 2
                // for 3 with selection 4 stores type 4 in levelIndex for placement.
                GameScreen2.levelIndex = GameScreen2.selection;
                GameScreen2.selection = 0;
            }
            // Sell and upgrade modes start on the first matching board object; onKey checks that
            // one exists before entering, since findTarget gives a negative index when none does.
            if (GameScreen2.state == 4 || GameScreen2.state == 5) {
                GameScreen2.selection = findTarget(0, GameScreen2.state == 4, GameScreen2.state == 5);
            }
            // Runs after selection and levelIndex are settled, since the state 3 title wraps the
            // label of levelIndex.
            loadStateTexts();
            if (GameScreen2.state == 3) {
                // Entering placement starts the 2000 ms delay before the first spot check.
                GameScreen2.countdown = 2000;
            }
            GameScreen2.idleTime = 0;
            if (GameScreen2.state == 2) {
                // The list starts at 2000, 500 ms short of the 2500 ms point where update stops
                // adding.
                GameScreen2.idleTime = 2000;
            }
            // The menu hint appears each time the menu opens until unlock 512 is recorded.
            if (GameScreen2.state == 1 && !GameScreen.hasUnlock(512)) {
                showMessage(512);
            }
        }
        // Runs even when the state is unchanged, so any slide in progress jumps to rest.
        maxSlides();
    }
    
    public static void drawState(final Graphics graphics) {
        if (GameScreen2.state == 1) {
            // Panel sprite follows the current slot: slot 0 uses sprite 33, slot 1 uses 34.
            drawPanel(graphics, null, GameScreen2.sprites[33 + Economy.currentSlot], Board.textFont, -1, -1, -1, -1);
            drawBottomBar(graphics, GameScreen2.optionTexts[GameScreen2.selection], Board.textFont, false, -1);
            // The menu passes no detail texts; drawCarousel reads only the selection here.
            drawCarousel(graphics, Board.textFont, null, GameScreen2.selection);
            return;
        }
        if (GameScreen2.state == 0) {
            drawPanel(graphics, null, GameScreen2.sprites[33 + Economy.currentSlot], Board.textFont, -1, -1, -1, -1);
            return;
        }
        // State 7 draws nothing from this method.
        if (GameScreen2.state != 7) {
            if (GameScreen2.state == 2) {
                // Buy list: sprite 47 in the panel, the type label below, and the type card in
                // drawCarousel.
                drawPanel(graphics, null, GameScreen2.sprites[47], Board.textFont, -1, -1, -1, -1);
                drawBottomBar(graphics, GameScreen2.optionTexts[GameScreen2.selection], Board.textFont, false, -1);
                drawCarousel(graphics, Board.hudFont, GameScreen2.detailTexts[GameScreen2.selection], GameScreen2.selection);
                return;
            }
            if (GameScreen2.state == 5) {
                // In sell and upgrade modes, selection indexes board.objects.
                final Item item = GameScreen2.board.objects[GameScreen2.selection];
                // Screen position: the item's position plus its offset, converted to pixels and
                // shifted by the camera.
                final int n = Grid.toPixel(item.getX() + item.getOffsetX()) - Camera.getX();
                final int n2 = Grid.toPixel(item.getY() + item.getOffsetY()) - Camera.getY();
                GameScreen2.sprites[60].reset(GameScreen2.animTime % GameScreen2.sprites[60].getFrameCount());
                GameScreen2.sprites[60].paint(graphics, n, n2);
                // Shows the price of the next level, rebuilt only when that price changes.
                if (GameScreen2.lastGoal != Item.getCost(item.getType(), item.getLevel() + 1)) {
                    GameScreen2.lastGoal = Item.getCost(item.getType(), item.getLevel() + 1);
                    GameScreen2.goalText = null;
                    GameScreen2.goalText = "$" + Item.getCost(item.getType(), item.getLevel() + 1);
                }
                // Price text sits to the right of the marker sprite, at the marker's x plus its
                // width.
                Board.hudFont.drawText(graphics, GameScreen2.goalText, n + GameScreen2.sprites[60].getBoundWidth(), 3, 24);
                graphics.setColor(65280);
                final int n3 = Grid.toPixel(Item.getGoldValue(item.getType(), item.getLevel()));
                // grows from the current level's value towards the next level's value
                final int n4 = n3 + (Grid.toPixel(Item.getGoldValue(item.getType(), item.getLevel() + 1)) - n3) * (GameScreen2.animTime % 500) / 500;
                Item.drawRange(graphics, n, Grid.toPixel(item.getY() + item.getOffsetY()) - Camera.getY(), n4, MathUtil.ratio(n3, 9), GameScreen2.animTime);
                drawPanel(graphics, null, GameScreen2.sprites[48], Board.textFont, -1, -1, -1, -1);
                drawBottomBar(graphics, GameScreen2.optionTexts[GameScreen2.selection], Board.textFont, false, -1);
                return;
            }
            if (GameScreen2.state == 4) {
                final Item item2 = GameScreen2.board.objects[GameScreen2.selection];
                final int n6 = Grid.toPixel(item2.getX() + item2.getOffsetX()) - Camera.getX();
                final int n7 = Grid.toPixel(item2.getY() + item2.getOffsetY()) - Camera.getY();
                // Sell mode shows the current level's range without growth, then the sale price
                // beside the marker.
                final int n9 = Grid.toPixel(Item.getGoldValue(item2.getType(), item2.getLevel()));
                Item.drawRange(graphics, n6, n7, n9, MathUtil.ratio(n9, 9), GameScreen2.animTime);
                GameScreen2.sprites[60].reset(GameScreen2.animTime % GameScreen2.sprites[60].getFrameCount());
                GameScreen2.sprites[60].paint(graphics, n6, n7);
                // Sale price text is rebuilt only when the selected object's sale value changes.
                if (GameScreen2.lastBest != Item.getSellValue(item2.getType(), item2.getLevel())) {
                    GameScreen2.lastBest = Item.getSellValue(item2.getType(), item2.getLevel());
                    GameScreen2.bestText = null;
                    GameScreen2.bestText = "$" + Item.getSellValue(item2.getType(), item2.getLevel());
                }
                Board.hudFont.drawText(graphics, GameScreen2.bestText, n6 + GameScreen2.sprites[60].getBoundWidth(), 3, 24);
                drawPanel(graphics, null, GameScreen2.sprites[49], Board.textFont, -1, -1, -1, -1);
                drawBottomBar(graphics, GameScreen2.optionTexts[GameScreen2.selection], Board.textFont, false, -1);
                return;
            }
            if (GameScreen2.state == 6) {
                // Info state: panel sprite 50 and an empty bottom bar.
                drawPanel(graphics, null, GameScreen2.sprites[50], Board.textFont, -1, -1, -1, -1);
                drawBottomBar(graphics, null, null, false, -1);
                return;
            }
            if (GameScreen2.state == 8) {
                drawBottomBar(graphics, null, null, false, -1);
                return;
            }
            // Notice states show numbers only: time 0 draws a zero clock, money is the budget, and
            // a non-negative stat turns on the tier or amount display.
            if (GameScreen2.state == 9 || GameScreen2.state == 10 || GameScreen2.state == 11 || GameScreen2.state == 13 || GameScreen2.state == 12) {
                drawBottomBar(graphics, null, null, false, -1);
                drawPanel(graphics, null, null, null, 0, Economy.getBudget(false), 1, -1);
                return;
            }
            if (GameScreen2.state == 3) {
                // Centre of the cursor cell on screen; with a CELL of 16, cursorX 3 and camera x 0
                // this is 48 - 0 + 8 = 56.
                final int n10 = GameScreen2.cursorX * Grid.CELL - Camera.getX() + Grid.CELL / 2;
                final int n11 = GameScreen2.cursorY * Grid.CELL - Camera.getY() + Grid.CELL / 2;
                Item.drawItem(graphics, GameScreen2.levelIndex, 0, n10, n11, GameScreen2.animTime);
                if (GameScreen2.countdown != -1) {
                    graphics.setColor(16776960);
                }
                else if (GameScreen2.validMove) {
                    graphics.setColor(65280);
                }
                else {
                    graphics.setColor(16711680);
                }
                // Marker sprite per cell: 26 while the check is still pending, 24 when the spot
                // passed, 25 when it failed.
                int n12;
                if (GameScreen2.countdown != -1) {
                    n12 = 26;
                }
                else if (GameScreen2.validMove) {
                    n12 = 24;
                }
                else {
                    n12 = 25;
                }
                // Walks the 5x5 footprint centred on the cursor, offsets -2 to 2; footprint cells
                // off the grid get no marker.
                for (int i = -2; i <= 2; ++i) {
                    for (int j = -2; j <= 2; ++j) {
                        final int n13 = GameScreen2.cursorX + i;
                        final int n14 = GameScreen2.cursorY + j;
                        if (n13 >= 0 && n13 < Grid.getWidth() && n14 >= 0 && n14 < Grid.getHeight() && !Item.isShape(GameScreen2.levelIndex, i + 2, j + 2)) {
                            GameScreen2.sprites[n12].paint(graphics, n13 * Grid.CELL - Camera.getX() + Grid.CELL / 2, n14 * Grid.CELL - Camera.getY() + Grid.CELL / 2);
                        }
                    }
                }
                // The panel cycles through the wrapped label lines of the type being placed.
                drawPanel(graphics, GameScreen2.menuTexts[0], null, Board.textFont, -1, -1, -1, -1);
                drawBottomBar(graphics, null, null, false, -1);
            }
        }
    }
    
    /**
     * Fills the 176x38 top strip. With neither text nor sprite it shows numbers: time in ms, money
     * and, when stat is set, the stat display; each is skipped when negative.
     * Otherwise it shows the text lines or the sprite, plus the slot stock and money when there is
     * no text. A negative animTime means the screen's own clock is used.
     */
    public static void drawPanel(final Graphics graphics, final String[] array, final Sprite sprite, final BitmapFont bitmapFont, final int time, final int money, final int stat, int animTime) {
        // A negative argument falls back to the screen clock, so callers outside this class can
        // pass their own time.
        if (animTime < 0) {
            animTime = GameScreen2.animTime;
        }
        graphics.setColor(14127935);
        // Top strip is the full 176 px width and panelHeight tall.
        graphics.fillRect(0, 0, 176, GameScreen2.panelHeight);
        if (array == null && sprite == null) {
            if (time >= 0) {
                // time in milliseconds, drawn one digit at a time as m m : s s
                GameScreen2.sprites[16].paint(graphics, 88, 0);
                // Digits start one digit width to the right of the clock sprite, and each later
                // digit moves right by one more digit width.
                final int n4 = GameScreen2.sprites[16].getBoundWidth();
                // Example: time = 754000 gives 1, 2, ":3" and 4, which reads 12:34.
                final int n5 = time / 600000;
                final int n6 = n4 + Board.hudFont.getWidth("4");
                if (GameScreen2.lastHours != n5) {
                    GameScreen2.lastHours = n5;
                    GameScreen2.hoursText = null;
                    GameScreen2.hoursText = "" + n5;
                }
                Board.hudFont.drawText(graphics, GameScreen2.hoursText, n6, 3, 24);
                final int n7 = time % 600000 / 60000;
                final int n8 = n6 + Board.hudFont.getWidth("4");
                if (GameScreen2.lastMinutes != n7) {
                    GameScreen2.lastMinutes = n7;
                    GameScreen2.minutesText = null;
                    GameScreen2.minutesText = "" + n7;
                }
                Board.hudFont.drawText(graphics, GameScreen2.minutesText, n8, 3, 24);
                final int n9 = time % 60000 / 10000;
                // The seconds-tens text carries a leading colon, so the step before it adds the
                // width of a digit and a space.
                final int n10 = n8 + Board.hudFont.getWidth("4 ");
                if (GameScreen2.lastTens != n9) {
                    GameScreen2.lastTens = n9;
                    GameScreen2.tensText = null;
                    GameScreen2.tensText = ":" + n9;
                }
                Board.hudFont.drawText(graphics, GameScreen2.tensText, n10, 3, 24);
                final int n11 = time % 10000 / 1000;
                final int n12 = n10 + Board.hudFont.getWidth("4");
                if (GameScreen2.lastUnits != n11) {
                    GameScreen2.lastUnits = n11;
                    GameScreen2.unitsText = null;
                    GameScreen2.unitsText = "" + n11;
                }
                Board.hudFont.drawText(graphics, GameScreen2.unitsText, n12, 3, 24);
            }
            if (money >= 0) {
                if (GameScreen2.lastGold != money) {
                    GameScreen2.lastGold = money;
                    GameScreen2.goldText = null;
                    GameScreen2.goldText = "$" + money;
                }
                Board.hudFont.drawText(graphics, GameScreen2.goldText, 176, 3, 24);
            }
            if (stat >= 0) {
                // Sprite index follows the tier: tier 1 uses 28 and tier 3 uses 30.
                int n13 = 28 + Economy.tier - 1;
                // Slots below 7 show the rate over Economy.max; slot 7 and above show sprite 59
                // with the amount instead.
                if (GameScreen.getActiveSlot() < 7) {
                    GameScreen2.sprites[n13].paint(graphics, 88, 0);
                    // Centres the font in the sprite height and then moves down 3 px; a 20 px
                    // sprite and 10 px font give 5 + 3 = 8.
                    int n14 = GameScreen2.sprites[n13].getBoundHeight() - Board.hudFont.getHeight() >> 1;
                    if (GameScreen2.lastStatValue != Economy.getRate(false)) {
                        GameScreen2.lastStatValue = Economy.getRate(false);
                        GameScreen2.statText = null;
                        GameScreen2.statText = "" + Economy.getRate(false);
                    }
                    n14 += 3;
                    Board.hudFont.drawText(graphics, GameScreen2.statText, 88, n14, 24);
                    if (GameScreen2.lastTotal != Economy.max) {
                        GameScreen2.lastTotal = Economy.max;
                        GameScreen2.totalText = null;
                        GameScreen2.totalText = "/" + Economy.max;
                    }
                    Board.hudFont.drawText(graphics, GameScreen2.totalText, 88, n14, 20);
                }
                else {
                    n13 = 59;
                    GameScreen2.sprites[n13].paint(graphics, 88, 0);
                    int n14;
                    // The centring offset is clamped at 0 when the font is taller than the sprite,
                    // so the text never starts above the strip.
                    if (GameScreen2.sprites[59].getBoundHeight() > Board.hudFont.getHeight()) {
                        n14 = GameScreen2.sprites[59].getBoundHeight() - Board.hudFont.getHeight() >> 1;
                    }
                    else {
                        n14 = 0;
                    }
                    if (GameScreen2.lastScoreValue != Economy.getAmount()) {
                        GameScreen2.lastScoreValue = Economy.getAmount();
                        GameScreen2.scoreText = null;
                        GameScreen2.scoreText = "" + Economy.getAmount();
                    }
                    n14 += 3;
                    // Addition binds before the shift, so this is (176 + width) / 2; a 40 px
                    // sprite gives x 108.
                    Board.hudFont.drawText(graphics, GameScreen2.scoreText, 176 + GameScreen2.sprites[59].getBoundWidth() >> 1, n14, 24);
                }
            }
        }
        else {
            if (array != null) {
                // Shows one wrapped line per 500 ms in turn; with three lines, animTime 1700 gives
                // 1700 / 500 % 3 = 0, the first line.
                bitmapFont.drawText(graphics, array[animTime / 500 % array.length], 88, (GameScreen2.panelHeight - bitmapFont.getHeight()) / 2 - 2, 17);
            }
            if (sprite != null) {
                // Sprite frame follows the clock, looping over its frames.
                sprite.reset(animTime % sprite.getFrameCount());
                sprite.paint(graphics, 88, 2);
            }
            // Without text the strip also shows the slot stock after sprite 40 on the left and the
            // slot value with a dollar sign on the right.
            if (array == null) {
                GameScreen2.sprites[40].paint(graphics, 88, 0);
                if (GameScreen2.lastCoins != GameScreen.getSlotStock(Economy.currentSlot)) {
                    GameScreen2.lastCoins = GameScreen.getSlotStock(Economy.currentSlot);
                    GameScreen2.coinsText = null;
                    GameScreen2.coinsText = "" + GameScreen.getSlotStock(Economy.currentSlot);
                }
                Board.hudFont.drawText(graphics, GameScreen2.coinsText, GameScreen2.sprites[40].getBoundWidth() + 2, 3, 20);
                if (GameScreen2.lastLevel != GameScreen.getSlotValue(-1)) {
                    GameScreen2.lastLevel = GameScreen.getSlotValue(-1);
                    GameScreen2.levelText = null;
                    GameScreen2.levelText = "$" + GameScreen.getSlotValue(-1);
                }
                Board.hudFont.drawText(graphics, GameScreen2.levelText, 176, 3, 24);
            }
        }
    }
    
    public static void drawBottomBar(final Graphics graphics, final String[] array, final BitmapFont bitmapFont, final boolean b, int animTime) {
        if (animTime < 0) {
            animTime = GameScreen2.animTime;
        }
        // Bottom strip starts at 204 - 38 = 166 and runs to the screen bottom.
        final int n = 204 - 38;
        graphics.setColor(14127935);
        graphics.fillRect(0, n, 176, 38);
        // While a dialog is up only the empty strip is drawn, so the dialog is not covered by
        // text.
        if (Dialog.visible) {
            return;
        }
        if (array != null) {
            // Line choice cycles every 500 ms as in drawPanel.
            bitmapFont.drawText(graphics, array[animTime / 500 % array.length], 88, n + 1 - 2, 17);
        }
    }
    
    /**
     * Draws the selector for the menu or the buy list; n is the current selection.
     */
    private static void drawCarousel(final Graphics graphics, final BitmapFont bitmapFont, final String[] array, final int n) {
        if (Dialog.visible) {
            return;
        }
        if (GameScreen2.state == 1) {
            // Rect 0 of sprite 11 is the visible window, so icons sliding past the side slots are
            // cut off.
            final Rect frame = GameScreen2.sprites[11].getRect(0);
            int n2 = 88;
            int n3 = 202;
            graphics.setClip(n2 + frame.x, n3 + frame.y, frame.width, frame.height);
            // Rects 1, 2 and 3 give the left, centre and right slots, each as a horizontal centre
            // and a top edge.
            final Rect frame2 = GameScreen2.sprites[11].getRect(1);
            final int n4 = n2 + frame2.x + frame2.width / 2;
            final int n5 = n3 + frame2.y;
            final Rect frame3 = GameScreen2.sprites[11].getRect(2);
            final int n6 = n2 + frame3.x + frame3.width / 2;
            final int n7 = n3 + frame3.y;
            final Rect frame4 = GameScreen2.sprites[11].getRect(3);
            final int n8 = n2 + frame4.x + frame4.width / 2;
            final int n9 = n3 + frame4.y;
            // After key 1: the new selection slides from the left slot to the centre, its
            // neighbours shift right, and the entry two ahead leaves past the right slot; at 250
            // ms each icon is halfway.
            if (GameScreen2.slideProgress < 500) {
                GameScreen2.sprites[n + 41].reset(GameScreen2.animTime % GameScreen2.sprites[n + 41].getFrameCount());
                GameScreen2.sprites[n + 41].paint(graphics, n4 + (n6 - n4) * GameScreen2.slideProgress / 500, n5 + (n7 - n5) * GameScreen2.slideProgress / 500);
                // Adding 5 before the modulo keeps the index non-negative; selection 0 gives
                // neighbour 4.
                final int n10 = (n - 1 + 5) % 5;
                GameScreen2.sprites[n10 + 41].reset(GameScreen2.animTime % GameScreen2.sprites[n10 + 41].getFrameCount());
                GameScreen2.sprites[n10 + 41].paint(graphics, n4 + (n6 - n4) * GameScreen2.slideProgress / 500 - (n6 - n4), n5 + (n7 - n5) * GameScreen2.slideProgress / 500 - (n7 - n5));
                final int n11 = (n + 1) % 5;
                GameScreen2.sprites[n11 + 41].reset(GameScreen2.animTime % GameScreen2.sprites[n11 + 41].getFrameCount());
                GameScreen2.sprites[n11 + 41].paint(graphics, n6 + (n8 - n6) * GameScreen2.slideProgress / 500, n7 + (n9 - n7) * GameScreen2.slideProgress / 500);
                final int n12 = (n + 2) % 5;
                GameScreen2.sprites[n12 + 41].reset(GameScreen2.animTime % GameScreen2.sprites[n12 + 41].getFrameCount());
                GameScreen2.sprites[n12 + 41].paint(graphics, n6 + (n8 - n6) * GameScreen2.slideProgress / 500 + (n8 - n6), n7 + (n9 - n7) * GameScreen2.slideProgress / 500 + (n9 - n7));
            }
            else if (GameScreen2.returnProgress < 500) {
                GameScreen2.sprites[n + 41].reset(GameScreen2.animTime % GameScreen2.sprites[n + 41].getFrameCount());
                GameScreen2.sprites[n + 41].paint(graphics, n8 + (n6 - n8) * GameScreen2.returnProgress / 500, n9 + (n7 - n9) * GameScreen2.returnProgress / 500);
                final int n13 = (n - 1 + 5) % 5;
                GameScreen2.sprites[n13 + 41].reset(GameScreen2.animTime % GameScreen2.sprites[n13 + 41].getFrameCount());
                GameScreen2.sprites[n13 + 41].paint(graphics, n6 + (n4 - n6) * GameScreen2.returnProgress / 500, n7 + (n5 - n7) * GameScreen2.returnProgress / 500);
                final int n14 = (n - 2 + 5) % 5;
                GameScreen2.sprites[n14 + 41].reset(GameScreen2.animTime % GameScreen2.sprites[n14 + 41].getFrameCount());
                GameScreen2.sprites[n14 + 41].paint(graphics, n6 + (n4 - n6) * GameScreen2.returnProgress / 500 + (n4 - n6), n7 + (n5 - n7) * GameScreen2.returnProgress / 500 + (n5 - n7));
                final int n15 = (n + 1) % 5;
                GameScreen2.sprites[n15 + 41].reset(GameScreen2.animTime % GameScreen2.sprites[n15 + 41].getFrameCount());
                GameScreen2.sprites[n15 + 41].paint(graphics, n8 + (n6 - n8) * GameScreen2.returnProgress / 500 + (n8 - n6), n9 + (n7 - n9) * GameScreen2.returnProgress / 500 + (n9 - n7));
            }
            else {
                GameScreen2.sprites[n + 41].reset(GameScreen2.animTime % GameScreen2.sprites[n + 41].getFrameCount());
                GameScreen2.sprites[n + 41].paint(graphics, n6, n7);
                final int n16 = (n - 1 + 5) % 5;
                GameScreen2.sprites[n16 + 41].reset(GameScreen2.animTime % GameScreen2.sprites[n16 + 41].getFrameCount());
                GameScreen2.sprites[n16 + 41].paint(graphics, n4, n5);
                final int n17 = (n + 1) % 5;
                GameScreen2.sprites[n17 + 41].reset(GameScreen2.animTime % GameScreen2.sprites[n17 + 41].getFrameCount());
                GameScreen2.sprites[n17 + 41].paint(graphics, n8, n9);
            }
            // Restores the full-screen clip so the arrows and later drawing are not cut to the
            // window.
            graphics.setClip(0, 0, 176, 204);
            drawProgressBars(graphics, GameScreen2.sprites[11], 4, 5);
        }
        else if (GameScreen2.state == 2) {
            // Buy list card: sprite 13 frame, the type picture from sprite 12, a stat picture from
            // sprite 53 and the cost text from detailTexts.
            GameScreen2.sprites[13].paint(graphics, 88, 202);
            final Rect frame5 = GameScreen2.sprites[13].getRect(0);
            GameScreen2.sprites[12].setIndex(n);
            graphics.setClip(88 + frame5.x, 202 + frame5.y, frame5.width, frame5.height);
            GameScreen2.sprites[12].paint(graphics, 88 + frame5.x + frame5.width / 2, 202 + frame5.y + frame5.height / 2);
            graphics.setClip(0, 0, 176, 204);
            final Rect frame6 = GameScreen2.sprites[13].getRect(2);
            GameScreen2.sprites[53].setIndex(Item.getStat(GameScreen2.selection, 0));
            GameScreen2.sprites[53].paint(graphics, 88 + frame6.x + frame6.width / 2, 202 + frame6.y + frame6.height / 2 + 10);
            final Rect frame7 = GameScreen2.sprites[13].getRect(3);
            bitmapFont.drawText(graphics, array[1], 88 + frame7.x + frame7.width / 2, 202 + frame7.y + 10, 17);
            // Looks for the nearest selectable entry before this one; the loop ends because entry
            // 0 is always selectable.
            int n20 = (GameScreen2.selection + 10 - 1) % 10;
            while (!isSelectable(n20)) {
                n20 = (n20 + 10 - 1) % 10;
            }
            // Arrows are drawn only when another selectable entry exists, so a single choice shows
            // none.
            if (n20 != GameScreen2.selection) {
                drawProgressBars(graphics, GameScreen2.sprites[13], 4, 5);
            }
        }
    }
    
    /**
     * Draws the back arrow (sprite 9) in rect backBox and the forward arrow (sprite 10) in rect
     * forwardBox of the given frame sprite.
     */
    private static void drawProgressBars(final Graphics graphics, final Sprite sprite, final int backBox, final int forwardBox) {
        final Rect frame = sprite.getRect(backBox);
        if (GameScreen2.slideProgress >= 500) {
            GameScreen2.sprites[9].reset(0);
        }
        else {
            // The arrow plays its frames once across the 500 ms slide; with 4 frames, 250 ms gives
            // frame 4 * 250 / 500 = 2, and at rest it shows frame 0.
            GameScreen2.sprites[9].reset(GameScreen2.slideProgress * GameScreen2.sprites[9].getFrameCount() / 500);
        }
        // Centred in the rect, with the rect measured from (88, 204).
        GameScreen2.sprites[9].paint(graphics, 88 + frame.x + frame.width / 2, 204 + frame.y + frame.height / 2);
        final Rect frame2 = sprite.getRect(forwardBox);
        if (GameScreen2.returnProgress >= 500) {
            GameScreen2.sprites[10].reset(0);
        }
        else {
            GameScreen2.sprites[10].reset(GameScreen2.returnProgress * GameScreen2.sprites[10].getFrameCount() / 500);
        }
        GameScreen2.sprites[10].paint(graphics, 88 + frame2.x + frame2.width / 2, 204 + frame2.y + frame2.height / 2);
    }
    
    /**
     * Advances every timer by delta milliseconds and returns the current state.
     */
    public static int update(final int delta) {
        // Placement keeps the camera on the cursor cell every frame.
        if (GameScreen2.state == 3) {
            Camera.centerOn(GameScreen2.cursorX, GameScreen2.cursorY, true);
            // countdown is reduced by the frame time delta. Once it drops below zero, the spot is
            // checked once and countdown parks at -1, the value the draw and confirm code treat as
            // "checked". For example, countdown 10 with delta 33 gives -23, so the check runs this
            // frame.
            if (GameScreen2.countdown > -1 && (GameScreen2.countdown -= delta) <= -1) {
                GameScreen2.validMove = isValidMove(GameScreen2.cursorX, GameScreen2.cursorY);
                GameScreen2.countdown = -1;
            }
        }
        if (GameScreen2.state == 4 || GameScreen2.state == 5) {
            // Item positions are shifted right by 12 bits to get the cell units that placement
            // also passes; x 12288 gives cell 3.
            final Item item = GameScreen2.board.objects[GameScreen2.selection];
            Camera.centerOn(item.getX() >> 12, item.getY() >> 12, true);
        }
        addTicks(delta);
        GameScreen2.elapsedTime += delta;
        // Cooldowns may end below zero; onKey only checks for values above 0.
        if (GameScreen2.keyCooldown1 > 0) {
            GameScreen2.keyCooldown1 -= delta;
        }
        if (GameScreen2.keyCooldown2 > 0) {
            GameScreen2.keyCooldown2 -= delta;
        }
        if (GameScreen2.keyCooldown3 > 0) {
            GameScreen2.keyCooldown3 -= delta;
        }
        if (GameScreen2.keyCooldown4 > 0) {
            GameScreen2.keyCooldown4 -= delta;
        }
        // Stops growing once it reaches 2500, so it cannot overflow during long idle stretches.
        if (GameScreen2.idleTime < 2500) {
            GameScreen2.idleTime += delta;
        }
        advanceSlides(delta);
        return GameScreen2.state;
    }
    
    public static void addTicks(final int delta) {
        GameScreen2.animTime += delta;
    }
    
    /**
     * Each counter stops once it reaches 500, ending between 500 and 500 + delta.
     */
    public static void advanceSlides(final int delta) {
        if (GameScreen2.slideProgress < 500) {
            GameScreen2.slideProgress += delta;
        }
        if (GameScreen2.returnProgress < 500) {
            GameScreen2.returnProgress += delta;
        }
    }
    
    /**
     * Key 1 restarts the slide counter and key 2 the return counter, which picks the direction
     * drawCarousel animates.
     */
    public static void resetSlides(final boolean slide, final boolean back) {
        if (slide) {
            GameScreen2.slideProgress = 0;
        }
        if (back) {
            GameScreen2.returnProgress = 0;
        }
    }
    
    public static void maxSlides() {
        // 501 is above the 500 limit, so both animations read as finished.
        GameScreen2.slideProgress = 501;
        GameScreen2.returnProgress = 501;
    }
    
    /**
     * Key codes as this method uses them: 0 confirms, 5 goes back, 1 and 2 step through lists or
     * move the cursor in x, 3 and 4 move it in y.
     */
    public static void onKey(final int n) {
        GameScreen2.elapsedTime = 0;
        // An open dialog blocks only the direction keys; 0 and 5 still pass, so a dialog can be
        // confirmed.
        if (Dialog.visible && (n == 1 || n == 2 || n == 3 || n == 4)) {
            return;
        }
        if (n == 1) {
            if (GameScreen2.keyCooldown1 > 0) {
                return;
            }
            // Repeats are ignored for 200 ms; with 33 ms frames a second press after 150 ms is
            // dropped and one after about 210 ms is taken.
            GameScreen2.keyCooldown1 = 200;
        }
        if (n == 2) {
            if (GameScreen2.keyCooldown2 > 0) {
                return;
            }
            GameScreen2.keyCooldown2 = 200;
        }
        if (n == 3) {
            if (GameScreen2.keyCooldown3 > 0) {
                return;
            }
            GameScreen2.keyCooldown3 = 200;
        }
        if (n == 4) {
            if (GameScreen2.keyCooldown4 > 0) {
                return;
            }
            GameScreen2.keyCooldown4 = 200;
        }
        if (GameScreen2.state == 1) {
            if (n == 1) {
                // Wraps through the five menu entries; from entry 0, key 1 gives 4.
                if ((GameScreen2.selection = (GameScreen2.selection + 5 - 1) % 5) == 6) {
                    --GameScreen2.selection;
                }
                resetSlides(true, false);
            }
            if (n == 2) {
                if ((GameScreen2.selection = (GameScreen2.selection + 1) % 5) == 6) {
                    ++GameScreen2.selection;
                }
                resetSlides(false, true);
            }
            if (n == 0 && !Dialog.visible) {
                // Entry 4 needs unlock 512; clearMessage then records unlock 524288 and hides that
                // banner if it is the one shown.
                if (GameScreen2.selection == 4) {
                    if (GameScreen.hasUnlock(512)) {
                        setState(0);
                        clearMessage(524288, true);
                    }
                    else {
                        Dialog.show(210, null, new String[] { ResourceStore.getText(196619) }, null, -1, 2);
                        Dialog.setVisible(true);
                    }
                }
                else if (GameScreen2.selection == 3) {
                    setState(6);
                }
                else if (GameScreen2.selection != 6) if (GameScreen2.selection == 0) {
                    // The board takes at most 64 objects; at the limit a dialog explains instead
                    // of opening the list.
                    if (GameScreen2.board.objectCount < 64) {
                        setState(2);
                    }
                    else {
                        Dialog.show(212, null, new String[] { ResourceStore.getText(65551) }, null, -1, 2);
                        Dialog.setVisible(true);
                    }
                }
                else if (GameScreen2.selection == 2) {
                    // Entry 2 opens selling only when findTarget finds a sellable object, entry 1
                    // opens upgrading only when it finds an upgradeable one.
                    if (findTarget(0, true, false) >= 0) {
                        setState(4);
                    }
                    else {
                        Dialog.show(204, null, new String[] { ResourceStore.getText(65547) }, null, -1, 2);
                        Dialog.setVisible(true);
                    }
                }
                else if (GameScreen2.selection == 1) {
                    if (findTarget(0, false, true) >= 0) {
                        setState(5);
                    }
                    else {
                        Dialog.show(205, null, new String[] { ResourceStore.getText(65548) }, null, -1, 2);
                        Dialog.setVisible(true);
                    }
                }
            }
            // Back does nothing in the menu.
            if (n == 5) {
                return;
            }
        }
        else {
            // State 7 ignores every key.
            if (GameScreen2.state == 7) {
                return;
            }
            if (GameScreen2.state == 8) {
                if (n == 0) {
                    // Confirming a notice in state 8 leaves for the home screen from slot 7, and
                    // otherwise returns to the menu.
                    if (GameScreen.getActiveSlot() == 7) {
                        setState(0);
                        Economy.setNextScreen(BaseScreen.homeScreen);
                    }
                    else {
                        setState(1);
                    }
                    Dialog.visible = false;
                    // Records one flag per slot: active slot 3 adds 2 << 3 = 16.
                    GameScreen.addUnlock(2 << GameScreen.getActiveSlot(), true);
                    return;
                }
            }
            else if (GameScreen2.state == 9) {
                // Each notice state 9 to 13 returns to state 0 on confirm and records its own
                // unlock flag.
                if (n == 0) {
                    setState(0);
                    Dialog.visible = false;
                    GameScreen.addUnlock(4096, true);
                    return;
                }
            }
            else if (GameScreen2.state == 11) {
                if (n == 0) {
                    setState(0);
                    Dialog.visible = false;
                    GameScreen.addUnlock(65536, true);
                    return;
                }
            }
            else if (GameScreen2.state == 12) {
                if (n == 0) {
                    setState(0);
                    Dialog.visible = false;
                    GameScreen.addUnlock(262144, true);
                    return;
                }
            }
            else if (GameScreen2.state == 13) {
                if (n == 0) {
                    setState(0);
                    Dialog.visible = false;
                    GameScreen.addUnlock(2097152, true);
                    return;
                }
            }
            else if (GameScreen2.state == 10) {
                if (n == 0) {
                    setState(0);
                    Dialog.visible = false;
                    GameScreen.addUnlock(131072, true);
                    return;
                }
            }
            else if (GameScreen2.state == 2) {
                if (n == 1) {
                    // Steps through the ten types with wraparound and skips unselectable ones;
                    // both loops end because entry 0 is always selectable.
                    GameScreen2.selection = (GameScreen2.selection + 10 - 1) % 10;
                    while (!isSelectable(GameScreen2.selection)) {
                        GameScreen2.selection = (GameScreen2.selection + 10 - 1) % 10;
                    }
                    resetSlides(true, false);
                }
                if (n == 2) {
                    GameScreen2.selection = (GameScreen2.selection + 1) % 10;
                    while (!isSelectable(GameScreen2.selection)) {
                        GameScreen2.selection = (GameScreen2.selection + 1) % 10;
                    }
                    resetSlides(false, true);
                }
                if (n == 0 && !Dialog.visible) {
                    // Buying needs the level 0 price within the slot value and room on the board.
                    if (Item.getCost(GameScreen2.selection, 0) <= GameScreen.getSlotValue(-1) && GameScreen2.board.objectCount < 64) {
                        setState(3);
                        if (!GameScreen.hasUnlock(512)) {
                            showMessage(1024);
                        }
                    }
                    else {
                        // When both checks fail the price dialog is shown, not the full-board one.
                        if (Item.getCost(GameScreen2.selection, 0) > GameScreen.getSlotValue(-1)) {
                            Dialog.show(206, null, new String[] { ResourceStore.format(ResourceStore.getText(65549), new String[] { Item.getCost(GameScreen2.selection, 0) + "", GameScreen.getSlotValue(-1) + "" }) }, null, -1, 4);
                        }
                        else {
                            Dialog.show(212, null, new String[] { ResourceStore.getText(65551) }, null, -1, 2);
                        }
                        Dialog.setVisible(true);
                    }
                }
                if (n == 5) {
                    setState(1);
                    // Back to the menu also shows the menu hint while unlock 512 is missing.
                    if (!GameScreen.hasUnlock(512)) {
                        showMessage(512);
                    }
                }
            }
            else if (GameScreen2.state == 3) {
                if (n == 1) {
                    int n2;
                    // Moves the cursor one column left with wraparound, going on until a column
                    // passes both Grid.isInside and Item.isPlaceable for this row.
                    for (n2 = (GameScreen2.cursorX - 1 + Grid.getWidth()) % Grid.getWidth(); !Grid.isInside(n2, GameScreen2.cursorY) || !Item.isPlaceable(GameScreen2.levelIndex, n2, GameScreen2.cursorY); n2 = (n2 - 1 + Grid.getWidth()) % Grid.getWidth()) {}
                    GameScreen2.cursorX = n2;
                    // Each move restarts the 2000 ms delay, so the spot is checked only after the
                    // cursor rests.
                    GameScreen2.countdown = 2000;
                }
                if (n == 2) {
                    int n3;
                    for (n3 = (GameScreen2.cursorX + 1) % Grid.getWidth(); !Grid.isInside(n3, GameScreen2.cursorY) || !Item.isPlaceable(GameScreen2.levelIndex, n3, GameScreen2.cursorY); n3 = (n3 + 1) % Grid.getWidth()) {}
                    GameScreen2.cursorX = n3;
                    GameScreen2.countdown = 2000;
                }
                if (n == 3) {
                    int n4;
                    for (n4 = (GameScreen2.cursorY - 1 + Grid.getHeight()) % Grid.getHeight(); !Grid.isInside(GameScreen2.cursorX, n4) || !Item.isPlaceable(GameScreen2.levelIndex, GameScreen2.cursorX, n4); n4 = (n4 - 1 + Grid.getHeight()) % Grid.getHeight()) {}
                    GameScreen2.cursorY = n4;
                    GameScreen2.countdown = 2000;
                }
                if (n == 4) {
                    int n5;
                    for (n5 = (GameScreen2.cursorY + 1) % Grid.getHeight(); !Grid.isInside(GameScreen2.cursorX, n5) || !Item.isPlaceable(GameScreen2.levelIndex, GameScreen2.cursorX, n5); n5 = (n5 + 1) % Grid.getHeight()) {}
                    GameScreen2.cursorY = n5;
                    GameScreen2.countdown = 2000;
                }
                if (n == 0 && !Dialog.visible) {
                    // Confirm does not wait for the delay and runs the check at once.
                    if (GameScreen2.countdown != -1) {
                        GameScreen2.validMove = isValidMove(GameScreen2.cursorX, GameScreen2.cursorY);
                        GameScreen2.countdown = -1;
                    }
                    if (GameScreen2.validMove && GameScreen2.countdown == -1) {
                        // Placing adds the object, sorts objects by Y, deducts the level 0 price
                        // and raises the slot stock by the type's income.
                        GameScreen2.board.addObject(GameScreen2.levelIndex, GameScreen2.cursorX, GameScreen2.cursorY, true);
                        GameScreen2.board.sortByY(GameScreen2.board.objects, true);
                        GameScreen.deductSlotValue(Item.getCost(GameScreen2.levelIndex, 0));
                        GameScreen.updateSlotStock(Economy.currentSlot, GameScreen.getSlotStock(Economy.currentSlot) + Item.getIncome(GameScreen2.levelIndex), null, false);
                        // Returning to state 2 from 3 puts the list back on the placed type
                        // through levelIndex.
                        setState(2);
                        // Placing clears both placement hints and then shows the next one.
                        clearMessage(512, false);
                        clearMessage(1024, false);
                        showMessage(524288);
                    }
                    else {
                        Dialog.show(211, null, new String[] { ResourceStore.getText(65559) }, null, -1, 4);
                        Dialog.setVisible(true);
                    }
                }
                if (n == 5) {
                    setState(2);
                }
            }
            else if (GameScreen2.state == 4) {
                // Keys map to navigate directions: 1 to 2, 2 to 3, 3 to 0 and 4 to 1; each
                // restarts idleTime and the matching slide.
                if (n == 1) {
                    GameScreen2.selection = navigate(2);
                    GameScreen2.idleTime = 0;
                    resetSlides(true, false);
                }
                else if (n == 2) {
                    GameScreen2.selection = navigate(3);
                    GameScreen2.idleTime = 0;
                    resetSlides(false, true);
                }
                else if (n == 3) {
                    GameScreen2.selection = navigate(0);
                    GameScreen2.idleTime = 0;
                    resetSlides(true, false);
                }
                else if (n == 4) {
                    GameScreen2.selection = navigate(1);
                    GameScreen2.idleTime = 0;
                    resetSlides(false, true);
                }
                else if (n == 0 && !Dialog.visible) {
                    // Type, x and y are read before removeObject, because the object is gone
                    // afterwards.
                    final int type = GameScreen2.board.objects[GameScreen2.selection].getType();
                    GameScreen.addSlotValue(Item.getSellValue(type, GameScreen2.board.objects[GameScreen2.selection].getLevel()));
                    final int x = GameScreen2.board.objects[GameScreen2.selection].getX();
                    final int y = GameScreen2.board.objects[GameScreen2.selection].getY();
                    GameScreen2.board.removeObject(GameScreen2.selection);
                    // Selling lowers the slot stock by the type's income, undoing what placement
                    // added.
                    GameScreen.updateSlotStock(Economy.currentSlot, GameScreen.getSlotStock(Economy.currentSlot) - Item.getIncome(type), null, false);
                    int findSlot;
                    // Searches for another sellable object from the sold position; setState(4)
                    // here leaves state and selection alone, so the texts are reloaded explicitly
                    // for the shrunken object list.
                    if ((findSlot = GameScreen2.board.findSlot(x, y, true, false)) >= 0) {
                        setState(4);
                        loadStateTexts();
                        GameScreen2.selection = findSlot;
                    }
                    else {
                        // With nothing left to sell the screen returns to the menu.
                        setState(1);
                    }
                }
                if (n == 5) {
                    setState(1);
                }
            }
            else if (GameScreen2.state == 5) {
                if (n == 1) {
                    GameScreen2.selection = navigate(2);
                    GameScreen2.idleTime = 0;
                    resetSlides(true, false);
                }
                else if (n == 2) {
                    GameScreen2.selection = navigate(3);
                    GameScreen2.idleTime = 0;
                    resetSlides(false, true);
                }
                else if (n == 3) {
                    GameScreen2.selection = navigate(0);
                    GameScreen2.idleTime = 0;
                    resetSlides(true, false);
                }
                else if (n == 4) {
                    GameScreen2.selection = navigate(1);
                    GameScreen2.idleTime = 0;
                    resetSlides(false, true);
                }
                else if (n == 0) {
                    // Upgrade takes two confirms: the first shows a dialog, the second, with the
                    // dialog up, applies it if the dialog reports confirmation.
                    final Item item = GameScreen2.board.objects[GameScreen2.selection];
                    if (Dialog.visible) {
                        if (Dialog.isConfirmed()) {
                            // Deducts the price of the next level before changing the item.
                            GameScreen.deductSlotValue(Item.getCost(item.getType(), item.getLevel() + 1));
                            item.setLevel(-1);
                            // Labels depend on the level, so the texts are rewrapped after it
                            // changes.
                            loadStateTexts();
                            Dialog.visible = false;
                            GameScreen2.board.dirty = true;
                            // At level 2 or above the item can go no higher, so the cursor moves
                            // to another upgradeable object or back to the menu.
                            if (item.getLevel() >= 2) {
                                final int x = item.getX();
                                final int y = item.getY();
                                int findSlot2;
                                if ((findSlot2 = GameScreen2.board.findSlot(x, y, false, true)) >= 0) {
                                    setState(5);
                                    GameScreen2.selection = findSlot2;
                                }
                                else {
                                    setState(1);
                                }
                            }
                        }
                    }
                    else if (item.getLevel() < 2 && Item.getCost(item.getType(), item.getLevel() + 1) <= GameScreen.getSlotValue(-1)) {
                        Dialog.show(4, null, new String[] { ResourceStore.format(ResourceStore.getText(65558), new String[] { Labels.getLabel(item.getType(), item.getLevel()), Labels.getLabel(item.getType(), item.getLevel() + 1), Item.getCost(item.getType(), item.getLevel() + 1) + "", item.getLevel() + 2 + "" }) }, null, -1, 1);
                        Dialog.setVisible(true);
                    }
                    else if (item.getLevel() < 2 && Item.getCost(item.getType(), item.getLevel() + 1) > GameScreen.getSlotValue(-1)) {
                        Dialog.show(207, null, new String[] { ResourceStore.format(ResourceStore.getText(65550), new String[] { Item.getCost(item.getType(), item.getLevel() + 1) + "", GameScreen.getSlotValue(-1) + "" }) }, null, -1, 4);
                        Dialog.setVisible(true);
                    }
                }
                if (n == 5) {
                    setState(1);
                }
            }
            else if (GameScreen2.state == 6) {
                // The info state only reacts to back.
                if (n == 5) {
                    setState(1);
                }
            }
        }
    }
    
    /**
     * Of the ten types, 0 is always selectable, 3 from active slot 2 up, 4 from active slot 1 up,
     * and the rest never.
     */
    private static boolean isSelectable(final int entry) {
        if (entry == 5) {
            return false;
        }
        if (entry == 7) {
            return false;
        }
        if (entry == 2 || entry == 1) {
            return false;
        }
        if (entry == 9) {
            return false;
        }
        if (entry == 6) {
            return false;
        }
        if (entry == 8) {
            return false;
        }
        return (entry != 3 || GameScreen.getActiveSlot() >= 2) && (entry != 4 || GameScreen.getActiveSlot() >= 1);
    }
    
    /**
     * Tests whether the item of type levelIndex may sit centred on cell (n, n2), using its 5x5
     * footprint.
     */
    private static boolean isValidMove(final int n, final int n2) {
        // Holds the grid flags of the footprint so they can be put back after the trial marking.
        final boolean[][] array = new boolean[5][5];
        for (int i = -2; i <= 2; ++i) {
            for (int j = -2; j <= 2; ++j) {
                final int n3 = n + i;
                final int n4 = n2 + j;
                // Footprint cells inside the grid must be neither occupied, locked nor blocked.
                if (n3 >= 0 && n3 < Grid.getWidth() && n4 >= 0 && n4 < Grid.getHeight()) {
                    if (!Item.isShape(GameScreen2.levelIndex, i + 2, j + 2)) {
                        if (Grid.isOccupied(n3, n4)) {
                            return false;
                        }
                        if (Grid.isLocked(n3, n4)) {
                            return false;
                        }
                        if (Grid.isBlocked(n3, n4)) {
                            return false;
                        }
                    }
                }
                else if (!Item.isShape(GameScreen2.levelIndex, i + 2, j + 2)) {
                    return false;
                }
            }
        }
        // temporarily mark the item's cells on the grid, remembering the old flags
        for (int k = -2; k <= 2; ++k) {
            for (int l = -2; l <= 2; ++l) {
                final int n5 = n + k;
                final int n6 = n2 + l;
                if (n5 >= 0 && n5 < Grid.getWidth() && n6 >= 0 && n6 < Grid.getHeight()) {
                    array[l + 2][k + 2] = Grid.getFlag(n5, n6);
                    if (Item.isSolid(GameScreen2.levelIndex, l + 2, k + 2)) {
                        Grid.setFlag(n5, n6, true);
                    }
                }
            }
        }
        // each passable cell of a flagged row must still have a path to the next passable one
        final Board board = GameScreen2.board;
        int i2 = 0;
        boolean valid;
    // Failure breaks out of this loop instead of returning, so the restore loop below always
    // undoes the trial flags.
    routes:
        while (true) {
            // All ten rows passed, so the spot is valid.
            if (i2 >= 10) {
                valid = true;
                break;
            }
            // Only rows whose first cell carries bit 0x100000 are checked.
            if ((board.cellGrid[i2][0] & 0x100000) != 0x0) {
                for (int j2 = 0; j2 < 9; ++j2) {
                    if ((board.cellGrid[i2][j2 + 1] & 0x100000) != 0x0) {
                        if (board.isFreeCell(i2, j2)) {
                            boolean linked = false;
                            // Finds the nearest free cell to the right and needs a path between
                            // the two; the first one reached ends the search.
                            for (int k2 = 1; !linked && j2 + k2 < 10; ++k2) {
                                if (board.isFreeCell(i2, j2 + k2)) {
                                    if (PathScheduler.findPath(board.getHeight(i2, j2), board.getDepth(i2, j2), board.getHeight(i2, j2 + k2), board.getDepth(i2, j2 + k2)) == null) {
                                        valid = false;
                                        break routes;
                                    }
                                    linked = true;
                                }
                            }
                        }
                    }
                    else {
                        // A column without the bit ends this row's scan.
                        j2 = 10;
                    }
                }
            }
            ++i2;
        }
        // Puts back each saved flag, so the grid is unchanged whatever the result.
        for (int n16 = -2; n16 <= 2; ++n16) {
            for (int n17 = -2; n17 <= 2; ++n17) {
                final int n18 = n + n16;
                final int n19 = n2 + n17;
                if (n18 >= 0 && n18 < Grid.getWidth() && n19 >= 0 && n19 < Grid.getHeight()) {
                    Grid.setFlag(n18, n19, array[n17 + 2][n16 + 2]);
                }
            }
        }
        return valid;
    }
    
    private static int findTarget(final int start, final boolean sell, final boolean upgrade) {
        // Scans forward from start for an object matching sell or upgrade; a negative result means
        // none.
        return GameScreen2.board.scan(start, true, sell, upgrade, false);
    }
    
    /**
     * Directions 0 to 3 use scanStart, scanPrev, scanNext and scanFrom in that order, each
     * filtered by the current mode.
     */
    private static int navigate(final int direction) {
        final int selection = GameScreen2.selection;
        int target;
        if (direction == 3) {
            target = GameScreen2.board.scanFrom(selection, GameScreen2.state == 4, GameScreen2.state == 5, false);
        }
        else if (direction == 2) {
            target = GameScreen2.board.scanNext(selection, GameScreen2.state == 4, GameScreen2.state == 5, false);
        }
        else if (direction == 0) {
            target = GameScreen2.board.scanStart(selection, GameScreen2.state == 4, GameScreen2.state == 5, false);
        }
        else if (direction == 1) {
            target = GameScreen2.board.scanPrev(selection, GameScreen2.state == 4, GameScreen2.state == 5, false);
        }
        else if (direction == 3 || direction == 1) {
            target = GameScreen2.board.scan(selection + 1, true, GameScreen2.state == 4, GameScreen2.state == 5, false);
        }
        else {
            target = GameScreen2.board.scan(selection - 1, false, GameScreen2.state == 4, GameScreen2.state == 5, false);
        }
        return target;
    }
    
    /**
     * Hides the banner and returns if unlock is already set. Two spaces are appended so the
     * repeated copies in drawBanner stay apart.
     */
    public static void showMessage(final int unlock) {
        if (GameScreen.hasUnlock(unlock)) {
            GameScreen2.messageVisible = false;
            return;
        }
        // messageKind lets clearMessage tell whether this message is the one on screen.
        GameScreen2.messageKind = unlock;
        // Scroll restarts at 0 so a long text pauses 2000 ms before it scrolls.
        GameScreen2.messageScroll = 0;
        if (unlock == 512) {
            GameScreen2.messageText = ResourceStore.getText(196617);
        }
        if (unlock == 1024) {
            GameScreen2.messageText = ResourceStore.getText(196618);
        }
        if (unlock == 8192) {
            GameScreen2.messageText = ResourceStore.getText(-2);
        }
        if (unlock == 16384) {
            GameScreen2.messageText = ResourceStore.getText(196622);
        }
        if (unlock == 32768) {
            GameScreen2.messageText = ResourceStore.getText(196623);
        }
        if (unlock == 524288) {
            GameScreen2.messageText = ResourceStore.getText(262144);
        }
        if (unlock == 4194304) {
            GameScreen2.messageText = GameScreen.getHintText();
        }
        GameScreen2.messageText += "  ";
        GameScreen2.messageVisible = true;
    }
    
    /**
     * Always records the unlock, so a later showMessage for it only hides the banner; it clears
     * the text only when this is the message on screen.
     */
    public static void clearMessage(final int unlock, final boolean updateText) {
        if (GameScreen2.messageKind == unlock) {
            GameScreen2.messageVisible = false;
            GameScreen2.messageText = null;
        }
        GameScreen.addUnlock(unlock, updateText);
    }
    
    /**
     * Hides the banner but keeps its text, so drawMessage still paints it while messageText is
     * set.
     */
    public static void hideMessage(final boolean b) {
        GameScreen2.messageVisible = false;
    }
    
    public static boolean isMessageVisible() {
        return GameScreen2.messageVisible;
    }
    
    /**
     * The caller adds elapsed milliseconds; drawBanner turns them into the pause and scroll
     * offset.
     */
    public static void scrollMessage(final int delta) {
        GameScreen2.messageScroll += delta;
    }
    
    /**
     * Draws the banner 4 px below the top panel, at y 42.
     */
    public static void drawMessage(final Graphics graphics) {
        if (GameScreen2.messageText == null) {
            return;
        }
        drawBanner(graphics, GameScreen2.messageText, GameScreen2.panelHeight + 4, GameScreen2.messageScroll);
    }
    
    public static void drawBanner(final Graphics graphics, final String text, final int y, final int scroll) {
        final BitmapFont bitmapFont = Board.menuFont;
        // A black strip one font height plus 2 px tall, with a white strip of one font height
        // inside it.
        graphics.setColor(0);
        graphics.fillRect(0, y, 176, bitmapFont.getHeight() + 2);
        final int textY = y + 1;
        graphics.setColor(16777215);
        graphics.fillRect(0, textY, 176, bitmapFont.getHeight());
        final int width;
        // Text narrower than the screen is centred and never scrolls.
        if ((width = bitmapFont.getWidth(text)) < 176) {
            bitmapFont.drawText(graphics, text, 88, textY, 17);
        }
        else if (scroll < 2000) {
            bitmapFont.drawText(graphics, text, 1, textY, 20);
        }
        else {
            // scrolls after a 2 second pause, drawn twice so it wraps around
            final int offset = (scroll - 2000) / 25 % width;
            // Moves 40 px per second: scroll 4000 with width 300 gives offset 80, drawing copies
            // at -79 and 221.
            bitmapFont.drawText(graphics, text, 1 - offset, textY, 20);
            bitmapFont.drawText(graphics, text, 1 - offset + width, textY, 20);
        }
    }
}
