/*
 * Boots the game MIDlet in MicroEmulator's headless host and drives it through its own key
 * handling. start finds the canvas and the thread running GameCanvas.run. press then times each
 * key to that thread and waits for keyPressedFlag to clear, so start or startToTitle must run
 * before any other helper. State is read by reflection on GameCanvas's static fields, painted text
 * through a recording Graphics, and saves through the 35-int, 140-byte record in store "girl".
 * Every wait polls through waitFor, which fails after 40 seconds and names screen and subScreen.
 */
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Runs the real game in MicroEmulator's headless host and drives it as a player would.
class Game
{
    /**
     * Key codes handed straight to canvas.keyPressed.
     */
    static final int OK = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, MENU = -6, BACK = -7;
    /**
     * Set by start; every helper reads these, so they stay null until start has run.
     */
    static GameCanvas canvas;
    static Thread loop;

    static void start() throws Exception
    {
        // Loads the game through the system class loader and keeps record stores in memory rather
        // than on disk.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Midlet"});
        waitFor(() -> Midlet.instance != null && Display.getDisplay(Midlet.instance).getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) Display.getDisplay(Midlet.instance).getCurrent();
        // The loop thread may not be inside run yet, so this polls every live thread's stack for a
        // GameCanvas.run frame. If several threads match, the last one scanned wins.
        waitFor(() ->
        {
            for(Thread t : Thread.getAllStackTraces().keySet())
            {
                for(StackTraceElement e : t.getStackTrace())
                {
                    if(e.getClassName().equals("GameCanvas") && e.getMethodName().equals("run"))
                    {
                        loop = t;
                    }
                }
            }
            return loop != null;
        });
    }

    static void startToTitle() throws Exception
    {
        start();
        waitInt("screen", 104);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 40000;
        while(!condition.call())
        {
            // fail throws AssertionError, which ends both this loop and the calling test.
            if(System.currentTimeMillis() > end)
            {
                fail("timed out on screen " + get("screen") + ", " + get("subScreen"));
            }
            Thread.sleep(2);
        }
    }

    static void waitInt(String name, int value) throws Exception
    {
        waitFor(() -> get(name) == value);
    }

    static GameData data()
    {
        return canvas.data;
    }

    // Reads one of GameCanvas's private static fields.
    static int get(String name) throws Exception
    {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        Object v = f.get(null);
        // Booleans come back as 1 or 0, so tests compare every flag as an int. A field of any
        // other type throws ClassCastException, and an unknown name throws NoSuchFieldException.
        return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Integer) v).intValue();
    }

    // Presses while the game loop sleeps, and returns once the loop has handled the key.
    static void press(int key) throws Exception
    {
        // A thread inside sleep reports TIMED_WAITING, so the key lands between frames instead of
        // partway through one.
        waitFor(() -> loop.getState() == Thread.State.TIMED_WAITING);
        canvas.keyPressed(key);
        waitInt("keyPressedFlag", 0);
    }

    static void press(int key, int times) throws Exception
    {
        for(int i = 0; i < times; i++)
        {
            press(key);
        }
    }

    // What paint draws as text, one string a line.
    static String text()
    {
        final StringBuffer out = new StringBuffer();
        // paint runs on the test thread with a Graphics that records only drawString text. Images,
        // shapes, colours, fonts and clips are ignored, and nothing reaches the screen.
        canvas.paint(new Graphics()
        {
            public void drawString(String s, int x, int y, int anchor)
            {
                out.append(s).append('\n');
            }

            public void drawImage(Image image, int x, int y, int anchor) { }

            public void drawRect(int x, int y, int w, int h) { }

            public void fillRect(int x, int y, int w, int h) { }

            public void setClip(int x, int y, int w, int h) { }

            public void setColor(int rgb) { }

            public void setFont(Font font) { }
        });
        return out.toString();
    }

    // Places in the save format: 35 ints, in the order saveGame writes them.
    // loadGame's starting stats
    static final int[] FRESH = {100, 50, 15, 15, 40, 20, 20, 20, 500, 1, 0};
    /**
     * Indexes into the record. The 11 stats fill places 15 to 25 in the order of GameData.stats,
     * and STAMINA_CAP loads into statMaxes[0].
     */
    static final int STATS = 15, STAMINA_CAP = 26, MONTH = 28, DAY = 29, HAIR = 31, DRESS = 32, SUPPRESSED = 34;

    // loadGame's defaults, with changes given as place, value pairs.
    static int[] record(int... changes)
    {
        // Places 0 to 7 and 8 to 14 load into ownedItems[0] and ownedItems[1]. The 1s at 0 and 8
        // therefore own each list's first item, as a new game does.
        int[] r = new int[35];
        r[0] = 1;
        r[8] = 1;
        System.arraycopy(FRESH, 0, r, STATS, 11);
        r[STAMINA_CAP] = 100;
        r[27] = 198;
        r[MONTH] = 1;
        r[DAY] = 1;
        // Later pairs override earlier ones and the defaults, and an odd number of arguments
        // throws ArrayIndexOutOfBoundsException. Example: record(MONTH, 7) keeps every default
        // except r[28] = 7.
        for(int i = 0; i < changes.length; i += 2)
        {
            r[changes[i]] = changes[i + 1];
        }
        return r;
    }

    static void writeSave(int[] values) throws Exception
    {
        // Each int becomes four bytes, lowest first: 4321 (0x10E1) is stored as 0xE1, 0x10, 0, 0.
        // values needs at least 35 entries.
        byte[] bytes = new byte[140];
        for(int i = 0; i < 140; i++)
        {
            bytes[i] = (byte) (values[i / 4] >> (8 * (i % 4)));
        }
        // Creates the store if it is absent. The first record added gets id 1, the id that
        // setRecord and readSave use.
        RecordStore store = RecordStore.openRecordStore("girl", true);
        if(store.getNumRecords() < 1)
        {
            store.addRecord(bytes, 0, bytes.length);
        }
        else
        {
            store.setRecord(1, bytes, 0, bytes.length);
        }
        store.closeRecordStore();
    }

    static int[] readSave() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("girl", true);
        // An empty store gives null, so tests can tell no save apart from a default one.
        byte[] bytes = store.getNumRecords() < 1 ? null : store.getRecord(1);
        store.closeRecordStore();
        if(bytes == null)
        {
            return null;
        }
        int[] values = new int[35];
        for(int i = 0; i < 140; i++)
        {
            // Masking with 0xff stops a byte such as 0xE1 from sign-extending into the higher
            // bytes, so this undoes writeSave exactly.
            values[i / 4] |= (bytes[i] & 0xff) << (8 * (i % 4));
        }
        return values;
    }

    // From the title menu or from town, opens the start page (new game or continue).
    static void openStartPage() throws Exception
    {
        // Screen 110 is where continueGame ends. MENU there opens screen 111, whose menu is walked
        // like the title's.
        if(get("screen") == 110)
        {
            press(MENU);
            waitInt("screen", 111);
        }
        // LEFT wraps, so this reaches item 0 from any index.
        while(get("menuIndex") != 0)
        {
            press(LEFT);
        }
        press(OK);
        waitInt("screen", 105);
    }

    // Continues the game saved as values, and ends on the map.
    static void continueGame(int[] values) throws Exception
    {
        // The record has to be in the store before continue is chosen, because continuing reads
        // it.
        writeSave(values);
        openStartPage();
        // LEFT flips the start page away from its new-game default, so OK continues. Both choices
        // pass through screen 109 before an OK reaches the map.
        press(LEFT);
        press(OK);
        waitInt("screen", 109);
        press(OK);
        waitInt("screen", 110);
    }
}
