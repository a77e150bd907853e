/*
 * Checks menu navigation on the running emulator by key presses. One class-level start brings the
 * game to the main menu, and before each test BACK returns there. The open helper moves the main
 * menu selection to an item and selects it. The until and expect helpers poll every 20 ms for up
 * to 500 tries, then assert. The tests run in name order, so the quit test, which ends the MIDlet,
 * comes last.
 */
package Raldeno;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The a-to-z prefixes fix the order, keeping zQuitPrompt last because its final step ends the
 * application.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void startWithSoundOff() {
        Game.start();
        Game.waitFor(LanguageMenu.class);
        Game.press(Game.SELECT);
        Game.waitFor(SplashScreen.class);
        // Leaving the sound prompt with BACK keeps sound off, which the first test asserts.
        Game.press(Game.BACK);
        Game.waitFor(MainMenu.class);
    }

    @Before
    public void backToMainMenu() {
        // At most four BACK presses are made, stopping as soon as the main menu is shown, so a
        // test left deep in a submenu still starts from there.
        for (int i = 0; i < 4 && !MainMenu.class.equals(scene()); i++) {
            Game.press(Game.BACK);
        }
    }

    private static void open(int item) {
        // (item - selectedIndex + 7) % 7 is the count of DOWN presses from the current selection,
        // wrapping past the last of seven items. For example, from index 5 to item 2 it is (2 - 5
        // + 7) % 7 = 4 presses.
        for (int i = (item - Game.waitFor(MainMenu.class).selectedIndex + 7) % 7; i > 0; i--) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.SELECT);
    }

    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Game.sleep(20);
        }
        // Asserting again after the loop makes a condition that never came true within about 10
        // seconds fail the test.
        assertTrue(done.getAsBoolean());
    }

    private static void expect(Class<?> screen) {
        for (int i = 0; i < 500 && !screen.equals(scene()); i++) {
            Game.sleep(20);
        }
        assertEquals(screen, scene());
    }

    private static Class<?> scene() {
        // A null scene yields null, so the comparisons in expect and backToMainMenu simply fail
        // instead of throwing.
        Object scene = Application.screenManager.getScene();
        return scene == null ? null : scene.getClass();
    }

    /**
     * Renders the screen onto a 240 × 320 image cleared to black and returns its pixels, so two
     * renders can be compared exactly.
     */
    private static int[] pixels(Screen screen) {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        screen.render(g);
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    @Test
    public void aOptionsFromMainMenuToggleSoundAndVibrationThenBackToMainMenu() {
        assertFalse(Application.soundEnabled);
        open(3);
        Game.waitFor(MainScreen.class);
        Game.press(Game.SELECT);
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        // The first SELECT toggles sound, which was off, on. DOWN then SELECT turns vibration off.
        until(() -> Application.soundEnabled && !MainScreen.vibrationEnabled);
        Game.press(Game.BACK);
        expect(MainMenu.class);
    }

    @Test
    public void bOptionsFromPauseMenuDuringRaceReturnToPauseMenu() {
        open(0);
        Game.waitFor(GenderScreen.class);
        Game.press(Game.SELECT);
        Game.waitFor(TrackSelectScreen.class);
        Game.press(Game.SELECT);
        // The race is entered once the canvas state reaches 4. The same value must hold again
        // after the options round trip from the pause menu.
        until(() -> Application.canvas.state == 4);
        Game.press(Game.BACK);
        expect(PauseMenu.class);
        // The fourth pause menu entry opens the same options screen the main menu uses.
        for (int i = 0; i < 3; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.SELECT);
        expect(MainScreen.class);
        boolean sound = Application.soundEnabled;
        Game.press(Game.SELECT);
        // Sound is compared against its value before the press, so the check holds whichever
        // setting the earlier test left.
        until(() -> Application.soundEnabled != sound);
        Game.press(Game.BACK);
        expect(PauseMenu.class);
        assertEquals(4, Application.canvas.state);
        Game.press(Game.UP);
        Game.press(Game.SELECT);
        expect(AbortGameDialog.class);
        Game.press(Game.SELECT);
        expect(MainMenu.class);
    }

    @Test
    public void cBackFromGenderNameEntryAndPlayerCountReturnsToMainMenu() {
        open(0);
        Game.waitFor(GenderScreen.class);
        Game.press(Game.BACK);
        expect(MainMenu.class);
        open(1);
        Game.waitFor(NameEntryScreen.class);
        Game.press(Game.BACK);
        expect(MainMenu.class);
        open(2);
        Game.waitFor(PlayerCountScreen.class);
        Game.press(Game.BACK);
        expect(MainMenu.class);
        // After BACK from the player count screen, the main menu keeps its selection on that
        // entry, index 2.
        assertEquals(2, Game.waitFor(MainMenu.class).selectedIndex);
    }

    @Test
    public void dHelpTextScrollsDownAndBack() {
        open(4);
        Game.waitFor(HelpTopicsMenu.class);
        Game.press(Game.SELECT);
        expect(TextScrollScreen.class);
        TextScrollScreen text = (TextScrollScreen) Application.screenManager.getScene();
        // The top of the text is captured first. Holding DOWN must change the render, and a longer
        // hold of UP must bring back exactly the first image.
        int[] top = pixels(text);
        Game.hold(Game.DOWN, 1000);
        assertFalse(Arrays.equals(top, pixels(text)));
        Game.hold(Game.UP, 2000);
        assertArrayEquals(top, pixels(text));
        Game.press(Game.BACK);
        expect(HelpTopicsMenu.class);
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        Game.waitFor(HelpMenu.class);
        Game.press(Game.SELECT);
        expect(TextScrollScreen.class);
        Game.press(Game.BACK);
        expect(HelpMenu.class);
        Game.press(Game.BACK);
        expect(HelpTopicsMenu.class);
        Game.press(Game.BACK);
        expect(MainMenu.class);
    }

    @Test
    public void eCreditsBackReturnsToMainMenu() {
        open(5);
        Game.waitFor(CreditsScreen.class);
        Game.press(Game.SELECT);
        expect(CreditsScreen.class);
        Game.press(Game.BACK);
        expect(MainMenu.class);
    }

    @Test
    public void zQuitPromptNoReturnsToMenuYesEndsMidlet() {
        open(6);
        Game.waitFor(QuitDialog.class);
        Game.press(Game.BACK);
        expect(MainMenu.class);
        open(6);
        Game.waitFor(QuitDialog.class);
        // keyDown without a release is used because the MIDlet ends while the key is down. The
        // test then waits until the current MIDlet is no longer the game.
        Game.keyDown(Game.SELECT);
        until(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Application));
    }
}
