/**
 * Starts MicroEmulator's headless device once, with records kept in memory, so that the
 * javax.microedition classes work in tests.
 */
final class Host {
    private static boolean started;

    static synchronized void start() {
        if (!started) {
            org.microemu.app.Headless.main(new String[0]);
            started = true;
        }
    }

    /** The game as its MIDlet starts it: the canvas on the link pages of the start. */
    static BaseScreen game() {
        start();
        new GameMidlet();
        return new BaseScreen();
    }
}
