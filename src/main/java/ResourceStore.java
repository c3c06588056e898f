import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The platform: texts, settings, saved records, key actions, the soft-key commands of the current
 * screen, the screen size and sounds.
 */
public final class ResourceStore {
    /** Command ids that go on the right soft key; any other goes on the left. */
    private static final int[] BACK_COMMANDS = {5, 6, 11, 13};
    /** A command's label is the text of this pack at the command's index. */
    private static final int COMMAND_LABELS = 6 << 16;
    private static Hashtable texts;
    private static Hashtable settings;
    private static final Hashtable stores = new Hashtable();
    private static final Hashtable labels = new Hashtable();
    private static final Vector commands = new Vector();
    private static Player sound;
    private static int soundId;

    /**
     * The text of id (pack << 16 | index) from /texts.txt; -2, or an id the file lacks, is no
     * text and gives "".
     */
    public static String getText(int id) {
        if (texts == null) {
            texts = read("/texts.txt");
        }
        String text = (String) texts.get(new Integer(id));
        return text == null ? "" : text;
    }

    /**
     * Puts args[i] in place of each {i} of the pattern.
     */
    public static String format(String pattern, String[] args) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            int end = pattern.indexOf('}', i);
            if (pattern.charAt(i) == '{' && end > i + 1) {
                int index = Integer.parseInt(pattern.substring(i + 1, end));
                if (index < args.length) {
                    out.append(args[index]);
                    i = end;
                    continue;
                }
            }
            out.append(pattern.charAt(i));
        }
        return out.toString();
    }

    /**
     * The setting of id from /settings.txt, or null where it has none.
     */
    public static String getSetting(int id) {
        if (settings == null) {
            settings = read("/settings.txt");
        }
        return (String) settings.get(new Integer(id));
    }

    /**
     * Reads lines "pack:index text" (or "id text") into a table by id.
     */
    private static Hashtable read(String name) {
        Hashtable table = new Hashtable();
        try {
            InputStream in = ResourceStore.class.getResourceAsStream(name);
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            for (int c; in != null && (c = in.read()) != -1;) {
                bytes.write(c);
            }
            String all = new String(bytes.toByteArray(), "UTF-8");
            for (int start = 0, end; start < all.length(); start = end + 1) {
                end = all.indexOf('\n', start);
                if (end < 0) {
                    end = all.length();
                }
                String line = all.substring(start, end).trim();
                int space = line.indexOf(' ');
                if (space > 0 && line.charAt(0) != '#') {
                    String key = line.substring(0, space);
                    int colon = key.indexOf(':');
                    int id = colon < 0 ? Integer.parseInt(key)
                            : Integer.parseInt(key.substring(0, colon)) << 16 | Integer.parseInt(key.substring(colon + 1));
                    table.put(new Integer(id), line.substring(space + 1).trim());
                }
            }
        } catch (IOException e) {
        }
        return table;
    }

    /**
     * The first record of the store name, or null where there is none.
     */
    public static byte[] loadRecord(String name) {
        try {
            RecordStore store = open(name);
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /**
     * Writes the first length bytes of data (all of them where length is 0) as the store's record.
     */
    public static void saveRecord(String name, byte[] data, int length) {
        if (length == 0) {
            length = data.length;
        }
        try {
            RecordStore store = open(name);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, length);
            } else {
                store.addRecord(data, 0, length);
            }
        } catch (RecordStoreException e) {
        }
    }

    private static RecordStore open(String name) throws RecordStoreException {
        RecordStore store = (RecordStore) stores.get(name);
        if (store == null) {
            store = RecordStore.openRecordStore(name, true);
            stores.put(name, store);
        }
        return store;
    }

    /**
     * Closes the open record stores, so all that was saved is on the device.
     */
    public static void onMenuNext() {
        for (java.util.Enumeration e = stores.elements(); e.hasMoreElements();) {
            try {
                ((RecordStore) e.nextElement()).closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        }
        stores.clear();
    }

    /**
     * A menu or frame is done with the screen: it is painted anew.
     */
    public static void onMenuClosed() {
        GameMidlet.forceRepaint = true;
    }

    /**
     * The keypad code of a key's action: 50 up, 52 left, 53 select, 54 right, 56 down; a number
     * key gives its own code, and any other key 0.
     */
    public static int keyAction(int code) {
        if (code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9) {
            return code;
        }
        int action = 0;
        try {
            action = BaseScreen.instance.getGameAction(code);
        } catch (IllegalArgumentException e) {
        }
        if (action == Canvas.UP) {
            return Canvas.KEY_NUM2;
        } else if (action == Canvas.LEFT) {
            return Canvas.KEY_NUM4;
        } else if (action == Canvas.FIRE) {
            return Canvas.KEY_NUM5;
        } else if (action == Canvas.RIGHT) {
            return Canvas.KEY_NUM6;
        } else if (action == Canvas.DOWN) {
            return Canvas.KEY_NUM8;
        }
        return 0;
    }

    /** Clears the soft-key commands of the screen. */
    public static void resetSession() {
        commands.removeAllElements();
    }

    /** Adds a soft-key command to the screen; the value is not read. */
    public static void setFlag(int command, int value) {
        commands.addElement(new Integer(command));
    }

    /**
     * The command on the left (right false) or right soft key, or -1 where it has none.
     */
    public static int softKey(boolean right) {
        for (int i = 0; i < commands.size(); i++) {
            int command = ((Integer) commands.elementAt(i)).intValue();
            if (isBack(command) == right) {
                return command;
            }
        }
        return -1;
    }

    public static boolean isBack(int command) {
        for (int i = 0; i < BACK_COMMANDS.length; i++) {
            if (BACK_COMMANDS[i] == command) {
                return true;
            }
        }
        return command == BaseScreen.backKey;
    }

    /**
     * Gives command its label from text id, in place of the command's own.
     */
    public static void registerLink(int command, int textId, Object icon, int flags) {
        labels.put(new Integer(command), getText(textId));
    }

    public static String getLabel(int command) {
        String label = (String) labels.get(new Integer(command));
        return label != null ? label : getText(COMMAND_LABELS | command);
    }

    /** The height of the soft-key bar below the game's area. */
    public static int getBarHeight() {
        return BaseScreen.BAR_HEIGHT;
    }

    public static int getScreenWidth() {
        return 176;
    }

    public static int getScreenHeight() {
        return 204;
    }

    /**
     * Plays /snd<id>.wav, repeated that many times more; a sound already playing goes on.
     */
    public static void playSound(int id, int repeats) {
        if (id == soundId && sound != null && sound.getState() == Player.STARTED) {
            return;
        }
        try {
            InputStream in = ResourceStore.class.getResourceAsStream("/snd" + id + ".wav");
            if (in != null) {
                if (sound != null) {
                    sound.close();
                }
                sound = Manager.createPlayer(in, "audio/x-wav");
                sound.setLoopCount(repeats + 1);
                sound.start();
                soundId = id;
            }
        } catch (Exception e) {
        }
    }
}
