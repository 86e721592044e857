package Hello;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameContext;
import unnamed.GameScene;
import unnamed.LayerSystem;

/**
 * Runs Hello.HelloMidlet in MicroEmulator, headless and in-process (one MIDlet
 * per JVM: surefire forks one for each test class), and drives it by keys.
 */
public final class Emulator {
    /**
     * Soft keys and arrows have negative device key codes; HASH is the character code of '#'.
     */
    public static final int F1 = -6, F2 = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, HASH = 35;

    /** Starts the MIDlet (with the record store in memory, or as given) and waits until the given screen is shown. */
    public static void start(Class<?> until, String... rms) throws Exception {
        // The two extra slots are filled below: the options come first and the MIDlet class name
        // goes last.
        String[] args = java.util.Arrays.copyOf(rms, rms.length + 2);
        args[rms.length] = "--usesystemclassloader";
        args[rms.length + 1] = "Hello.HelloMidlet";
        Headless.main(args);
        waitFor(until);
    }

    /** Starts the MIDlet, answers "no" to the music question and waits for the main menu. */
    public static void toMainMenu(String... rms) throws Exception {
        start(unnamed.SplashScene.class, rms);
        press(FIRE);
        waitFor(unnamed.MenuScene.class);
        press(F2);
        waitFor(unnamed.SplashScene.class);
        press(FIRE);
        waitFor(unnamed.MainMenuScreen.class);
    }

    /** From the main menu: "nowa gra" with the level and the car it offers first, into the race. */
    public static void newGame() throws Exception {
        press(FIRE);
        waitFor(unnamed.LevelSelectScreen.class);
        press(FIRE);
        waitFor(unnamed.MainMenu.class);
        press(FIRE);
        waitFor(unnamed.GameScreen.class);
    }

    /** Presses and releases a key, then lets the game loop run for a while. */
    public static void press(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        // The key stays down for 60 ms so the game loop can see it, and the game gets 140 ms after
        // release to react before the next step.
        Thread.sleep(60);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(140);
    }

    /** Whether a layer of this class is among the active video layers. */
    public static boolean shows(Class<?> screen) throws Exception {
        LayerSystem ls = GameContext.getLayerSystem();
        // The active list and its count are read under the layer system's lock, so they are read
        // as one.
        synchronized (ls) {
            // Row 0 holds the active layers in order and row 1 the registered ones; only the first
            // videoCount entries of row 0 count.
            GameScene[] active = ((GameScene[][]) get(ls, "videoLayers"))[0];
            int count = (Byte) get(ls, "videoCount");
            for (int i = 0; i < count; i++)
                if (screen.isInstance(active[i]))
                    return true;
        }
        return false;
    }

    public static void waitFor(final Class<?> screen) throws Exception {
        waitUntil(screen.getSimpleName() + " shown", 15, () -> shows(screen));
        // A layer can be active before it has run; the pause gives the new screen time before the
        // next key arrives.
        Thread.sleep(100);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 20 ms and throws AssertionError on timeout, so JUnit reports a failure that
     * names what was awaited.
     */
    public static void waitUntil(String what, int seconds, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is tested before the deadline, so one that holds at the last poll still
        // passes.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for: " + what);
            Thread.sleep(20);
        }
    }

    /** Pauses the MIDlet as the host does; the game loop waits. */
    public static void pause() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        // The pause takes effect asynchronously; callers assume it has by the time this returns.
        Thread.sleep(300);
    }

    public static void resume() throws Exception {
        MIDletBridge.getMIDletAccess().startApp();
    }

    /** The registered video layer of this class. */
    @SuppressWarnings("unchecked")
    public static <T> T screen(Class<T> screen) throws Exception {
        // Searches the registered layers, so a screen is found even while it is not shown.
        for (GameScene s : ((GameScene[][]) get(GameContext.getLayerSystem(), "videoLayers"))[1])
            if (screen.isInstance(s))
                return (T) s;
        throw new AssertionError(screen.getSimpleName() + " is not registered");
    }

    /** A private field of an object or of its superclasses, for checking what the game holds. */
    public static Object get(Object of, String name) throws Exception {
        // Walks up the class chain; once no class declares the field, the last
        // NoSuchFieldException is rethrown.
        for (Class<?> c = of.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(of);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null)
                    throw e;
            }
        }
    }
}
