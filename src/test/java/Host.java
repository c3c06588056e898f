import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Starts MicroEmulator's headless device once, with records kept in memory, so that the
 * javax.microedition classes work in tests, and notes what the game hands the host.
 */
final class Host {
    private static boolean started;
    /** The last link the game asked the host to open, and whether the game has ended. */
    static String link;
    static boolean ended;
    private static Graphics screen;

    static synchronized void start() {
        if (!started) {
            org.microemu.app.Headless.main(new String[0]);
            final MicroEmulator host = MIDletBridge.getMicroEmulator();
            MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Host.class.getClassLoader(),
                    new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                        link = method.getName().equals("platformRequest") ? (String) args[0] : link;
                        ended |= method.getName().equals("notifyDestroyed");
                        return method.invoke(host, args);
                    }));
            screen = Image.createImage(176, 220).getGraphics();
            started = true;
        }
    }

    /** The game as its MIDlet starts it: the canvas on the link pages of the start. */
    static BaseScreen game() {
        start();
        new GameMidlet();
        return new BaseScreen();
    }

    /** A frame of dt ms, then the canvas painted offscreen, as the game's loop does. */
    static void step(BaseScreen canvas, int dt) {
        canvas.step(dt);
        canvas.paint(graphics());
    }

    /** The graphics of an offscreen image of the host's screen. */
    static Graphics graphics() {
        screen.setClip(0, 0, 176, 220);
        return screen;
    }
}
