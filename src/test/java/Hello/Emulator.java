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
    public static final int F1 = -6, F2 = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, HASH = 35;

    /** Starts the MIDlet and waits until the given screen is shown. */
    public static void start(Class<?> until) throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "Hello.HelloMidlet"});
        waitFor(until);
    }

    /** Presses and releases a key, then lets the game loop run for a while. */
    public static void press(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(60);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(140);
    }

    /** Whether a layer of this class is among the active video layers. */
    public static boolean shows(Class<?> screen) throws Exception {
        LayerSystem ls = GameContext.getLayerSystem();
        synchronized (ls) {
            GameScene[] active = ((GameScene[][]) field("videoLayers").get(ls))[0];
            int count = field("videoCount").getByte(ls);
            for (int i = 0; i < count; i++)
                if (screen.isInstance(active[i]))
                    return true;
        }
        return false;
    }

    public static void waitFor(Class<?> screen) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!shows(screen)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError(screen.getSimpleName() + " was not shown");
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }

    /** The registered video layer of this class. */
    @SuppressWarnings("unchecked")
    public static <T> T screen(Class<T> screen) throws Exception {
        for (GameScene s : ((GameScene[][]) field("videoLayers").get(GameContext.getLayerSystem()))[1])
            if (screen.isInstance(s))
                return (T) s;
        throw new AssertionError(screen.getSimpleName() + " is not registered");
    }

    /** A private field of an object, for checking what a screen holds. */
    public static Object get(Object of, String name) throws Exception {
        Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    private static Field field(String name) throws Exception {
        Field f = LayerSystem.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
