package Raldeno;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once per test JVM in MicroEmulator's headless host (RecordStores
 * in memory) and drives it with key events through the emulator's display, as a player would.
 */
final class Game {
    static final int SELECT = -6, BACK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private static boolean started;

    static synchronized void start() {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "Raldeno.Application"});
        }
    }

    static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        frames(2);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        frames(2);
    }

    static void hold(int key, long ms) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        sleep(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        frames(2);
    }

    /** Waits until the screen manager shows a scene of the given class; fails after 20 s. */
    static <T> T waitFor(Class<T> screen) {
        for (long end = System.currentTimeMillis() + 20000L; System.currentTimeMillis() < end; sleep(20)) {
            Object scene = Application.screenManager.getScene();
            if (screen.isInstance(scene)) {
                return screen.cast(scene);
            }
        }
        throw new AssertionError("no " + screen.getSimpleName() + ", showing " + Application.screenManager.getScene());
    }

    static void frames(int n) {
        sleep(40L * n);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
