/*
 * Drives a short series of message screens set up from application settings: setting 10 gives a
 * link, setting 11 a time limit in seconds, and setting 12 a launch limit counted in a one-byte
 * record named pc, which each construction increments. step is called repeatedly. It builds three
 * TextWrapper screens on first use, shows the one screenIndex selects, and turns soft-key commands
 * into a result code, opening the link or closing the application. handleKey changes screenIndex
 * from outside, and getResult reports the same 2 and 4 codes that step uses.
 */
import javax.microedition.lcdui.Image;

public final class MenuSession implements Runnable {

    private String linkUrl;

    private boolean linkEnabled;

    /**
     * Selects which screen step shows: 0 at the start, 1 once the launch count is over the limit,
     * 2 after key 4.
     */
    int screenIndex = 0;

    TextWrapper currentScreen;

    private TextWrapper[] screens;

    boolean linkAvailable;

    /**
     * Setting 11 converted from seconds to milliseconds; stays 0 when the setting is absent.
     */
    int timeLimit;

    int ticks;

    boolean exitRequested;

    boolean finished;

    public MenuSession() {
        linkUrl = ResourceStore.getSetting(10);
        // linkAvailable needs the setting to be present, while linkEnabled is also true when it is
        // absent, since only the exact value nolink turns it off.
        linkAvailable = linkUrl != null;
        linkEnabled = !"nolink".equals(linkUrl);
        final String property;
        if ((property = ResourceStore.getSetting(11)) != null) {
            // Integer.parseInt throws NumberFormatException when the setting is not numeric.
            timeLimit = Integer.parseInt(property) * 1000;
        }
        final String property2;
        if ((property2 = ResourceStore.getSetting(12)) != null) {
            maxVisits = Integer.parseInt(property2);
            // With a nonzero limit, each construction adds one launch and saves the count back;
            // e.g. with a limit of 3, the fourth launch starts on screen 1.
            if (maxVisits != 0) {
                byte[] fromHexString;
                if ((fromHexString = ResourceStore.loadRecord("pc")) != null) {
                    visits = fromHexString[0];
                } else {
                    fromHexString = new byte[1];
                }
                visits++;
                fromHexString[0] = (byte) visits;
                ResourceStore.saveRecord("pc", fromHexString, 1);
                if (visits > maxVisits) {
                    screenIndex = 1;
                }
            }
        }
    }

    /**
     * Key 2 returns to screen 0, or to screen 1 once past the launch limit; key 4 goes to screen
     * 2. step sees the changed index and shows that screen on its next call. Returns true only
     * when the key was used.
     */
    public final boolean handleKey(int n) {
        if (!linkAvailable) {
            return false;
        }
        if (n == 2) {
            ResourceStore.onMenuNext();
            if (visits > maxVisits) {
                screenIndex = 1;
            } else {
                screenIndex = 0;
            }
            return true;
        }
        if (n == 4) {
            exitRequested = false;
            screenIndex = 2;
            return true;
        }
        return false;
    }

    /**
     * Returns 2 without a link setting, 4 when command 1 or 5 is chosen, and 0 otherwise. A call
     * that has to show a screen handles no input that time.
     */
    public final int step(int keys) {
        if (!linkAvailable) {
            return 2;
        }
        if (finished) {
            return 0;
        }
        int n = 0;
        if (screens == null) {
            buildScreens();
        }
        if (currentScreen == null || currentScreen != screens[screenIndex]) {
            (currentScreen = screens[screenIndex]).show();
        } else {
            int[] array;
            if ((array = currentScreen.handleInput(keys)) != null) {
                // The commands are the soft-key values set in buildScreens; 24 is the link command
                // that buildScreens registers.
                if (array[1] == 1) {
                    exitRequested = true;
                    n = 4;
                } else if (array[1] == 24) {
                    GameMidlet.openUrl(linkUrl);
                    finished = true;
                } else if (array[1] == 5) {
                    exitRequested = true;
                    n = 4;
                } else if (array[1] == 6) {
                    finished = true;
                }
            }
        }
        // Leaving resets to screen 0 and drops the screens, so the next call rebuilds them from
        // the current counts.
        if (n != 0) {
            screenIndex = 0;
            ResourceStore.onMenuClosed();
            currentScreen = null;
            screens = null;
        }
        // Once finished, the application is asked to close and any exception is ignored; later
        // calls return 0 at once.
        if (finished) {
            try {
                GameMidlet.instance.destroyApp(false);
            } catch (Exception ex) {
            }
        }
        return n;
    }

    public final void run() {
        return;
    }


    /**
     * Screen 0 shows the base text, plus a remaining-launches line when a limit is set: a limit of
     * 5 after 2 launches shows 5 - 2 + 1 = 4. Screen 1 adds the link or no-link text to the limit
     * message, and screen 2 shows that text alone. The parts are joined by the two characters
     * backslash and n, not by a newline character.
     */
    public final void buildScreens() {
        String s = ResourceStore.getText(65547);
        String s3;
        String s2;
        if (maxVisits > 0) {
            s = s + "\\n" + ResourceStore.format(ResourceStore.getText(65548), new String[]{new StringBuffer().append("").append(maxVisits - visits + 1).toString()});
            if (visits > maxVisits) {
                s2 = ResourceStore.getText(65549);
            } else {
                s2 = ResourceStore.getText(65550);
            }
        } else {
            s2 = ResourceStore.getText(65550);
        }
        if (linkEnabled) {
            ResourceStore.registerLink(24, 65551, null, 0);
            s3 = s2 + "\\n" + ResourceStore.getText(65552);
            s2 = ResourceStore.getText(65553);
        } else {
            final String noLinkText = ResourceStore.getText(65554);
            s3 = s2 + "\\n" + noLinkText;
            s2 = noLinkText;
        }
        screens = new TextWrapper[3];
        String okLabel = ResourceStore.getText(65555);
        screens[0] = new TextWrapper();
        screens[0].init(1, 2, 0);
        screens[0].setTitle(okLabel, null, 1);
        screens[0].addItem(1, 1, s, (Image[]) null, 0);
        screens[0].softKeys[0] = 1;
        final TextWrapper menu0 = screens[0];

        final int width = ResourceStore.getScreenWidth();
        final int height;
        menu0.layout(width, height = ResourceStore.getScreenHeight(), false);
        screens[1] = new TextWrapper();
        screens[1].init(1, 2, 0);
        screens[1].setTitle(okLabel, null, 1);
        screens[1].addItem(1, 1, s3, (Image[]) null, 0);
        if (linkEnabled) {
            screens[1].softKeys[0] = 24;
        }
        screens[1].softKeys[1] = 6;
        TextWrapper menu1 = screens[1];

        final int width2 = ResourceStore.getScreenWidth();
        final int height2;
        menu1.layout(width2, height2 = ResourceStore.getScreenHeight(), false);
        screens[2] = new TextWrapper();
        screens[2].init(1, 2, 0);
        screens[2].setTitle(okLabel, null, 1);
        screens[2].addItem(1, 1, s2, (Image[]) null, 0);
        if (linkEnabled) {
            screens[2].softKeys[0] = 24;
        }
        // Past the limit, the second soft key gets command 6, which finishes, instead of 5, which
        // makes step return 4.
        if (visits > maxVisits) {
            screens[2].softKeys[1] = 6;
        } else {
            screens[2].softKeys[1] = 5;
        }
        TextWrapper menu2 = screens[2];

        final int width3 = ResourceStore.getScreenWidth();
        final int height3;
        menu2.layout(width3, height3 = ResourceStore.getScreenHeight(), false);
    }

    public final String getLinkText() {
        if (!linkAvailable) {
            return null;
        }
        return ResourceStore.getText(25);
    }

    /**
     * Matches the codes step returns without a link setting (2) and on exit (4).
     */
    public final int getResult() {
        if (linkAvailable) {
            return 4;
        }
        return 2;
    }

    private int maxVisits;

    private int visits;

}
