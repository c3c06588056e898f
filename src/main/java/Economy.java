import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The day in a zone: its goal and length, the customers who come onto the board and walk its
 * routes, the items that serve them, and what the day earns. From LevelData it reads, for the
 * zone and the briefing's sub-page, spawnTable's row of the zone's tier (column 2 the goal, -1
 * for none; 3 the bonus for reaching it; 4 the day's length in ms), ruleTable's row (each pair
 * from the start to the end of the day: columns 0 and 1 how many customers come at once, 2 and 3
 * how many may be on the board, 4 and 5 the ms between two comings) and waveTable's row (for each
 * unitStats kind, the percent of the day from which it comes, -1 for never, and its share of
 * those who come).
 */
public final class Economy {
    public static int currentSlot;
    /** The briefing's sub-page, 1 to 3 (0 in the score mode). */
    public static int tier;
    public static int goal;
    /** The count the panel shows the served customers against. */
    public static int max;
    public static boolean over;
    public static int time;
    public static int length;
    private static int bonus;
    private static int served;
    private static int income;
    private static int spawnTimer;
    private static int[] rules;
    private static Board board;
    static final Vector customers = new Vector();
    /** Where the game goes after the day; -1 is the results. */
    static int nextScreen = -1;

    public static int getRate(boolean update) {
        return served;
    }

    public static int getTotal(boolean update) {
        return served;
    }

    /** The money the day has earned. */
    public static int getIncome(boolean update) {
        return income;
    }

    /** The zone's money with what the day has earned so far. */
    public static int getBudget(boolean update) {
        return GameScreen.getSlotValue(-1) + income;
    }

    /** The score of the score mode: the money the day has earned. */
    public static int getAmount() {
        return income;
    }

    public static void setNextScreen(int screen) {
        nextScreen = screen;
    }

    /**
     * Readies the day of the zone on the board, for the briefing's sub-page; it starts later.
     */
    static void enter(Board day, int slot, int subPage) {
        board = day;
        currentSlot = slot;
        tier = subPage;
        int[] row = LevelData.spawnTable[slot][subPage][GameScreen.getSlotTier(slot, subPage)];
        goal = row[2];
        max = goal;
        bonus = row[3];
        length = row[4];
        rules = LevelData.ruleTable[slot][subPage];
        time = 0;
        served = 0;
        income = 0;
        spawnTimer = 0;
        over = false;
        nextScreen = -1;
        customers.removeAllElements();
    }

    /**
     * dt ms of the day: customers come, walk, are served and leave. Returns true on the step
     * that ends the day.
     */
    static boolean update(int dt) {
        time += dt;
        // how many come at once, how many may be on the board, and how often they come move
        // across the day
        int group = rules[0] + (rules[1] - rules[0]) * time / length;
        int cap = rules[2] + (rules[3] - rules[2]) * time / length;
        int interval = rules[4] + (rules[5] - rules[4]) * time / length;
        spawnTimer -= dt;
        if (spawnTimer <= 0 && customers.size() < cap) {
            for (int n = 0; n < group && customers.size() < cap; n++) {
                int kind = pickKind();
                int route = board.pickMovePoint();
                if (kind < 0 || route < 0) {
                    break;
                }
                Effect customer = new Effect(kind, board);
                customer.enter(route);
                customers.addElement(customer);
            }
            spawnTimer = interval;
        }
        PathScheduler.advanceSearch();
        for (int i = customers.size(); --i >= 0;) {
            Effect customer = (Effect) customers.elementAt(i);
            customer.update(dt);
            if (!customer.served) {
                serve(customer);
            }
            if (customer.gone) {
                customers.removeElementAt(i);
                if (!customer.served) {
                    tip(11, 65536, 4 << 16 | 7);
                }
            }
        }
        if (time >= length / 2) {
            tip(12, 262144, 4 << 16 | 8);
        }
        if (time >= length) {
            over = true;
            return true;
        }
        return false;
    }

    /**
     * A kind that comes at this time of the day, drawn by the shares of the kinds whose time has
     * come; -1 while none has.
     */
    private static int pickKind() {
        int[][] kinds = LevelData.waveTable[currentSlot][tier];
        int percent = time * 100 / length;
        int sum = 0;
        for (int k = 0; k < kinds.length; k++) {
            if (kinds[k][0] >= 0 && kinds[k][0] <= percent) {
                sum += kinds[k][1];
            }
        }
        if (sum == 0) {
            return -1;
        }
        int pick = RandomUtil.nextInt(sum);
        for (int k = 0;; k++) {
            if (kinds[k][0] >= 0 && kinds[k][0] <= percent && (pick -= kinds[k][1]) < 0) {
                return k;
            }
        }
    }

    /**
     * The first active item whose range reaches the customer serves it: the customer pays its
     * money times the item's income at its level.
     */
    static void serve(Effect customer) {
        for (int i = 0; i < board.objectCount; i++) {
            Item item = board.objects[i];
            if (item != null && item.isActive()) {
                int dx = item.getX() + item.getOffsetX() - customer.getX() - 2048;
                int dy = item.getY() + item.getOffsetY() - customer.getY() - 2048;
                if (Distance.between(dx, dy) >> 12 <= Item.getGoldValue(item.getType(), item.getLevel())) {
                    customer.served = true;
                    served++;
                    income += customer.getMoney() * Item.getStat(item.getType(), item.getLevel());
                    tip(10, 131072, 4 << 16 | 6);
                    if (served == goal) {
                        tip(13, 2097152, 4 << 16 | 9);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Shows the tip of the state once: its text in a dialog over the day, which waits until it
     * is confirmed.
     */
    static void tip(int state, int unlock, int text) {
        if (!GameScreen.hasUnlock(unlock) && GameScreen2.state == 0) {
            Dialog.show(state, null, new String[] {ResourceStore.getText(text)}, null, -1, 4);
            Dialog.setVisible(true);
            GameScreen2.setState(state);
        }
    }

    /**
     * The day's results go to the profile: a reached goal raises the sub-page's tier and pays the
     * bonus; the board's state, the money and the zone's figures are updated and saved, and the
     * day's money goes into the zone's records.
     */
    static void finish() {
        int slot = currentSlot;
        if (slot >= 4) {
            return;
        }
        if (goal >= 0 && served >= goal) {
            GameScreen.setSlotTier(slot, tier, GameScreen.getSlotTier(slot, tier) + 1, false);
            GameScreen.setSlotBonus(slot, bonus, true, false);
            income += bonus;
        }
        GameScreen.gameCompleted = GameScreen.allSlotsMaxed();
        Board.saveState();
        GameScreen.addSlotValue(income);
        GameScreen.setSlotTiming(slot, 1, length / 1000, true);
        GameScreen.updateSlotStock(slot, 0, board.objects, false);
        GameScreen.updateSlotPrice(slot, 0, board.objects, true);
        GameScreen.saveProgress();
        int[][] records = LevelSelect.records[slot];
        records[5][0] = income;
        // the new result sinks to its place among the five best
        for (int i = 5; i > 0 && records[i][0] > records[i - 1][0]; i--) {
            int[] swap = records[i];
            records[i] = records[i - 1];
            records[i - 1] = swap;
        }
        LevelSelect.saveRecords();
    }

    /** Paints the customers. */
    static void draw(Graphics g) {
        for (int i = 0; i < customers.size(); i++) {
            ((Effect) customers.elementAt(i)).draw(g);
        }
    }
}
