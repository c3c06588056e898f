import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: startApp makes the canvas and starts its loop.
 */
public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    /** Set when the screen must be painted anew on the next frame. */
    public static boolean forceRepaint;
    private BaseScreen screen;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        if (screen == null) {
            screen = new BaseScreen();
            Display.getDisplay(this).setCurrent(screen);
            screen.start();
        }
    }

    protected void pauseApp() {
    }

    /**
     * Stops the loop, saves the profile, closes the records and ends the app.
     */
    public void destroyApp(boolean unconditional) {
        if (screen != null) {
            screen.stop();
        }
        GameScreen.saveProgress();
        ResourceStore.onMenuNext();
        notifyDestroyed();
    }

    /**
     * Hands the link to the host, which may open it once the app has ended.
     */
    public static void openUrl(String url) {
        try {
            instance.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
        }
    }

    /**
     * The four zones; [i][0] is a zone's name.
     */
    public String[][] getLevelNames() {
        String[][] names = new String[4][1];
        for (int i = 0; i < 4; i++) {
            names[i][0] = ResourceStore.getText(131075 + i);
        }
        return names;
    }

    public String formatScore(int score) {
        return "$" + score;
    }

    /**
     * Lets go of the frame sets that no sprite holds.
     */
    public void release() {
        ResourceManager.releaseUnused();
    }
}
