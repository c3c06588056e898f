/*
 * Draws a coloured status bar with animated sprites and cached number strings, and runs the timers
 * that pace HUD animation and key repeat. A mode value set through setMode picks what paint draws;
 * mode 0 goes to drawStatus, which reads its figures from Economy, GameScreen and Board. tick adds
 * the elapsed delta to the shared timers and returns the mode, while triggerAction reads those
 * timers and Input state to debounce keys and, in mode 8, to leave after a long hold. initSprites
 * must run before paint or drawStatus, since both index the sprites array.
 */
import javax.microedition.lcdui.Graphics;

public final class HudRenderer {
    /**
     * -1 means no mode is set; paint draws nothing for it because it matches none of paint's
     * branches.
     */
    public static int mode = -1;
    private static int animTime;
    private static int idleTicks;
    private static int hintTimer;
    private static int flashTimer;
    /**
     * Fixed at class load as 15% of the screen height with integer division, e.g. a 320 px screen
     * gives 4800 / 100 = 48.
     */
    public static final int barHeight = ResourceStore.getScreenHeight() * 15 / 100;
    // Each displayed value keeps its last text so the string is rebuilt only when the value changes.
    private static int cachedIndex = -1;
    private static String indexText;
    private static int cachedCount = -1;
    private static String countText;
    private static int cachedTotal = -1;
    private static String totalText;
    private static int cachedScore = -1;
    private static String scoreText;
    private static int cachedMoney = -1;
    private static String moneyText;
    private static int cachedGold = -1;
    private static String goldText;
    private static Sprite[] sprites;
    /**
     * Counts up in tick until it reaches 2500; setMode starts mode 2 at 2000, so that mode begins
     * 500 short of the cap.
     */
    private static int phaseTimer;
    /**
     * The four cooldowns belong to keys 1 to 4; triggerAction sets one to 200 when it accepts that
     * key, and a positive value blocks the key until tick counts it down.
     */
    private static int cooldown3;
    private static int cooldown4;
    private static int cooldown1;
    private static int cooldown2;

    public static void resetMode() {
        mode = -1;
    }

    public static void initSprites() {
        // paint and drawStatus read entries such as 28 + tier - 1, 33 + slot, 40 and 59 of the
        // result, so changing the length or order of this array changes which sprite each of them
        // draws.
        sprites = SpriteLoader.loadAll(new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 786435, -1});
        ResourceStore.getScreenWidth();
    }

    /**
     * phaseTimer restarts only on a real change of mode, but both short timers are always set to
     * 501, just above tick's cap of 500, so tick leaves them alone until something lowers them.
     */
    public static void setMode(final int newMode) {
        if (newMode != HudRenderer.mode) {
            HudRenderer.mode = newMode;
            HudRenderer.phaseTimer = 0;
            if (HudRenderer.mode == 2) {
                HudRenderer.phaseTimer = 2000;
            }
        }
        HudRenderer.flashTimer = 501;
        HudRenderer.hintTimer = 501;
    }

    public static void paint(final Graphics graphics) {
        ResourceStore.getScreenWidth();
        ResourceStore.getScreenHeight();
        if (HudRenderer.mode != 1) {
            if (HudRenderer.mode == 0) {
                // Passes the sprite for the current economy slot, so drawStatus takes its animated
                // branch.
                drawStatus(graphics, null, HudRenderer.sprites[33 + Economy.currentSlot], Board.resourceC, -1, -1, -1);
                return;
            }
            if (HudRenderer.mode == 7 || HudRenderer.mode == 2 || HudRenderer.mode == 5 || HudRenderer.mode == 4 || HudRenderer.mode == 6) {}
            else if (HudRenderer.mode == 8) {
                final int w = ResourceStore.getScreenWidth();
                final int height = ResourceStore.getScreenHeight();
                final int barTop = height - barHeight;
                graphics.setColor(14127935);
                graphics.fillRect(0, barTop, w, barHeight);
            }
        }
    }

    /**
     * With an anim sprite it draws that sprite at the centre and shows slot stock and "$" value,
     * ignoring money and count; without one, a money or count below zero skips that item.
     */
    public static void drawStatus(final Graphics graphics, final String[] labels, final Sprite anim, final Layer layer, final int money, final int count, final int extra) {
        final int width = ResourceStore.getScreenWidth();
        final int n = ResourceStore.getScreenHeight();
        final int tickValue = HudRenderer.animTime;
        graphics.setColor(14127935);
        graphics.fillRect(0, 0, width, HudRenderer.barHeight);
        if (anim != null) {
            // Taking animTime modulo the duration makes the animation loop, since animTime only
            // grows in tick.
            anim.seek(tickValue % anim.getDuration());
            anim.paint(graphics, width / 2, 0);
            HudRenderer.sprites[40].paint(graphics, width / 2, 0);
            if (HudRenderer.cachedMoney != GameScreen.getSlotStock(Economy.currentSlot)) {
                HudRenderer.cachedMoney = GameScreen.getSlotStock(Economy.currentSlot);
                HudRenderer.moneyText = null;
                HudRenderer.moneyText = new StringBuffer().append("").append(GameScreen.getSlotStock(Economy.currentSlot)).toString();
            }
            // Stock is shown just right of sprite 40's bounds; the value below uses anchor 24 at x
            // = width, which equals Graphics TOP|RIGHT.
            Board.hudFont.drawText(graphics, HudRenderer.moneyText, HudRenderer.sprites[40].getBoundWidth() + 2, 4, 20);
            if (HudRenderer.cachedGold != GameScreen.getSlotValue(-1)) {
                HudRenderer.cachedGold = GameScreen.getSlotValue(-1);
                HudRenderer.goldText = null;
                HudRenderer.goldText = new StringBuffer().append("$").append(GameScreen.getSlotValue(-1)).toString();
            }
            Board.hudFont.drawText(graphics, HudRenderer.goldText, width, 4, 24);
        }
        else {
            if (money >= 0) {
                final int index = money;
                final Graphics g2 = graphics;
                final int w2 = ResourceStore.getScreenWidth();
                if (HudRenderer.cachedIndex != index) {
                    HudRenderer.cachedIndex = index;
                    HudRenderer.indexText = null;
                    HudRenderer.indexText = new StringBuffer().append("$").append(index).toString();
                }
                Board.hudFont.drawText(g2, HudRenderer.indexText, w2, 4, 24);
            }
            if (count >= 0) {
                final Graphics g2 = graphics;
                final int w3 = ResourceStore.getScreenWidth();
                // Tier 1 gives entry 28, tier 2 gives 29, and so on.
                int spriteIndex = 28 + Economy.tier - 1;
                final int pad = 0;
                // Slots below 7 show rate over max; slot 7 and above show the amount beside sprite
                // 59.
                if (GameScreen.getActiveSlot() < 7) {
                    HudRenderer.sprites[spriteIndex].paint(g2, w3 / 2, 0);
                    // Shift binds looser than subtraction, so this halves the height difference,
                    // e.g. a sprite 20 tall and a font 12 tall give 4, then 8 after the added 4; a
                    // taller font makes it negative, which the branch below clamps to 0.
                    int textY = HudRenderer.sprites[spriteIndex].getBoundHeight() - Board.hudFont.getHeight() >> 1;
                    if (HudRenderer.cachedCount != Economy.getRate(false)) {
                        HudRenderer.cachedCount = Economy.getRate(false);
                        HudRenderer.countText = null;
                        HudRenderer.countText = new StringBuffer().append("").append(Economy.getRate(false)).toString();
                    }
                    textY += 4;
                    // Rate uses anchor 24 and "/max" uses anchor 20 (TOP|LEFT) at the same centre
                    // x, so the two join at the middle as "rate/max".
                    Board.hudFont.drawText(g2, HudRenderer.countText, w3 >> 1, textY, 24);
                    if (HudRenderer.cachedTotal != Economy.max) {
                        HudRenderer.cachedTotal = Economy.max;
                        HudRenderer.totalText = null;
                        HudRenderer.totalText = new StringBuffer().append("/").append(Economy.max).toString();
                    }
                    Board.hudFont.drawText(g2, HudRenderer.totalText, w3 >> 1, textY, 20);
                }
                else {
                    spriteIndex = 59;
                    HudRenderer.sprites[spriteIndex].paint(g2, w3 / 2, 0);
                    int textY = (HudRenderer.sprites[59].getBoundHeight() > Board.hudFont.getHeight()) ? (HudRenderer.sprites[59].getBoundHeight() - Board.hudFont.getHeight() >> 1) : 0;
                    if (HudRenderer.cachedScore != Economy.getAmount()) {
                        HudRenderer.cachedScore = Economy.getAmount();
                        HudRenderer.scoreText = null;
                        HudRenderer.scoreText = new StringBuffer().append("").append(Economy.getAmount()).toString();
                    }
                    textY += 4;
                    // Shift binds looser than addition, so x is (width + sprite width) / 2, e.g.
                    // 240 and 40 give 140.
                    Board.hudFont.drawText(g2, HudRenderer.scoreText, w3 + HudRenderer.sprites[59].getBoundWidth() >> 1, textY, 24);
                }
            }
        }
    }

    /**
     * Cooldowns shrink only while positive and can end below zero, e.g. 200 with deltas of 150
     * goes 50 then -100, which triggerAction treats as ready.
     */
    public static int tick(final int delta) {
        HudRenderer.animTime += delta;
        HudRenderer.idleTicks += delta;
        if (HudRenderer.cooldown1 > 0) {
            HudRenderer.cooldown1 -= delta;
        }
        if (HudRenderer.cooldown2 > 0) {
            HudRenderer.cooldown2 -= delta;
        }
        if (HudRenderer.cooldown3 > 0) {
            HudRenderer.cooldown3 -= delta;
        }
        if (HudRenderer.cooldown4 > 0) {
            HudRenderer.cooldown4 -= delta;
        }
        if (HudRenderer.phaseTimer < 2500) {
            HudRenderer.phaseTimer += delta;
        }
        final int step = delta;
        if (HudRenderer.flashTimer < 500) {
            HudRenderer.flashTimer += step;
        }
        if (HudRenderer.hintTimer < 500) {
            HudRenderer.hintTimer += step;
        }
        return HudRenderer.mode;
    }

    /**
     * Any key resets idleTicks first; keys 1 to 4 are then dropped while Input is locked or while
     * their cooldown is still positive.
     */
    public static void triggerAction(final int key) {
        HudRenderer.idleTicks = 0;
        if (Input.locked && (key == 1 || key == 2 || key == 3 || key == 4)) {
            return;
        }
        if (key == 1) {
            if (HudRenderer.cooldown1 > 0) {
                return;
            }
            HudRenderer.cooldown1 = 200;
        }
        if (key == 2) {
            if (HudRenderer.cooldown2 > 0) {
                return;
            }
            HudRenderer.cooldown2 = 200;
        }
        if (key == 3) {
            if (HudRenderer.cooldown3 > 0) {
                return;
            }
            HudRenderer.cooldown3 = 200;
        }
        if (key == 4) {
            if (HudRenderer.cooldown4 > 0) {
                return;
            }
            HudRenderer.cooldown4 = 200;
        }
        // Modes 1 and 7 take no further action on keys.
        if (HudRenderer.mode == 1 || HudRenderer.mode == 7) {}
        else if (HudRenderer.mode == 8 && key == 0 && Input.heldTime > 1000) {
            if (GameScreen.getActiveSlot() == 7) {
                setMode(0);
                Economy.setNextScreen(BaseScreen.homeScreen);
            }
            else {
                setMode(1);
            }
            Input.locked = false;
            // The flag is 2 shifted by the slot, e.g. slot 3 gives 16.
            GameScreen.addUnlock(2 << GameScreen.getActiveSlot(), true);
        }
    }

    /**
     * Forwards straight to GameScreen.addUnlock with the same flag and set value.
     */
    public static void applyFlags(final int flag, final boolean set) {
        GameScreen.addUnlock(flag, set);
    }
}
