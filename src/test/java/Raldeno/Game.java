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

    /** Starts the game and goes to the main menu: the first language, sound on. */
    static void toMainMenu() {
        start();
        waitFor(LanguageMenu.class);
        press(SELECT);
        waitFor(SplashScreen.class);
        press(SELECT);
        waitFor(MainMenu.class);
    }

    /** From the start to the first track's quick race, at its start screen. */
    static void toQuickRace() {
        toMainMenu();
        press(SELECT);
        waitFor(GenderScreen.class);
        press(SELECT);
        waitFor(TrackSelectScreen.class);
        press(SELECT);
        waitForRace(Screen.class);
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

    static void keyDown(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    static void keyUp(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    /** Waits until the race (Application.gameScene) shows a scene of the given class; fails after 60 s. */
    static <T> T waitForRace(Class<T> scene) {
        for (long end = System.currentTimeMillis() + 60000L; System.currentTimeMillis() < end; sleep(20)) {
            Object shown = Application.gameScene == null ? null : Application.gameScene.scene;
            if (scene.isInstance(shown)) {
                return scene.cast(shown);
            }
        }
        throw new AssertionError("no " + scene.getSimpleName() + " in the race");
    }

    /**
     * Runs one race from its start screen to the finish: starts the countdown, waits delayMs, then
     * holds UP and steers the way the HUD arrow (the skier's steerHint) points, until the race
     * scene changes.
     */
    static void ski(long delayMs) {
        waitForRace(Screen.class);
        press(DOWN);
        Vehicle run = waitForRace(Vehicle.class);
        sleep(delayMs);
        keyDown(UP);
        int held = 0;
        for (long end = System.currentTimeMillis() + 120000L; Application.gameScene.scene == run && System.currentTimeMillis() < end; ) {
            Rider skier = Application.raceManager.getPlayer();
            int want = skier == null ? 0 : skier.steerHint;
            if (want != held) {
                if (held != 0) keyUp(held < 0 ? LEFT : RIGHT);
                if (want != 0) keyDown(want < 0 ? LEFT : RIGHT);
                held = want;
            }
            sleep(10);
        }
        if (held != 0) keyUp(held < 0 ? LEFT : RIGHT);
        keyUp(UP);
        frames(2);
    }

    /** The lines a TextScrollScreen shows, joined with '|'. */
    static String text(TextScrollScreen screen) {
        try {
            java.lang.reflect.Field lines = TextScrollScreen.class.getDeclaredField("lines");
            lines.setAccessible(true);
            StringBuffer all = new StringBuffer();
            for (Object line : (java.util.Vector) lines.get(screen)) {
                all.append(all.length() > 0 ? "|" : "").append(line);
            }
            return all.toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
