package Raldeno;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each Headless.main makes a new memory RecordStore manager, so the memory stores of Game.start do
 * not outlive the MIDlet. Here both starts use the emulator's file stores in a home of their own
 * (a fresh --id each run), which a restart in the same JVM finds again.
 */
public class RestartTest {
    private static final String ID = "restart" + System.currentTimeMillis();

    private static void boot() {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "--rms", "file", "--id", ID, "Raldeno.Application"});
        Game.waitFor(LanguageMenu.class);
        Game.press(Game.SELECT);
        Game.waitFor(SplashScreen.class);
        Game.press(Game.SELECT);
        Game.waitFor(MainMenu.class);
    }

    private static void pressDown(int times) {
        for (int i = 0; i < times; i++) {
            Game.press(Game.DOWN);
        }
    }

    @Test
    public void optionsAndUnlockedTracksSurviveQuitAndRestart() {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", new File("target/restart-home").getAbsolutePath());
        boot();
        pressDown(3);
        Game.press(Game.SELECT);
        Game.waitFor(MainScreen.class);
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        Game.press(Game.BACK);
        Game.waitFor(MainMenu.class);
        assertFalse(MainScreen.vibrationEnabled);
        // a won career race unlocks the next track this way (RaceHud)
        Font.unlockLevel(2);
        pressDown(6);
        Game.press(Game.SELECT);
        Game.waitFor(QuitDialog.class);
        Game.keyDown(Game.SELECT);
        for (int i = 0; i < 250 && MIDletBridge.getCurrentMIDlet() instanceof Application; i++) {
            Game.sleep(20);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Application);
        // what a fresh JVM holds before the stores are read
        MainScreen.vibrationEnabled = true;
        Font.unlockedLevels = new boolean[30];
        boot();
        assertFalse(MainScreen.vibrationEnabled);
        assertTrue(Font.unlockedLevels[3]);
        assertFalse(Font.unlockedLevels[4]);
    }
}
