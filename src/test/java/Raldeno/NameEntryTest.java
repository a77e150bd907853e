/*
 * Checks the multi-tap name entry reached from the second main menu item. Typed letters are
 * compared in the small grey font's encoding, as the entry keeps its text. Tests run in name
 * order: the second test starts from the gender screen the first leaves and presses BACK to return
 * to the entry.
 */
package Raldeno;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * bEmptyName presses BACK from where aMultiTap ends, so the name order is required.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NameEntryTest {
    /**
     * CLEAR is a key code, while the digit keys are given by their character values.
     */
    private static final int CLEAR = -8, KEY2 = '2', KEY3 = '3', KEY4 = '4';

    private static String shown(String plain) {
        return Application.smallGreyFont.encodeText(plain);
    }

    @Test
    public void aMultiTapPauseCommitsClearDeletesAndLengthIsLimited() {
        Game.toMainMenu();
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        NameEntryScreen entry = Game.waitFor(NameEntryScreen.class);
        assertEquals(shown("Player"), entry.text);
        Game.press(CLEAR);
        // Three taps on 2 cycle to C, but the letter shows only after the one-second pause commits
        // it.
        Game.press(KEY2);
        Game.press(KEY2);
        Game.press(KEY2);
        assertEquals(shown("Playe"), entry.text);
        Game.sleep(1000);
        assertEquals(shown("PlayeC"), entry.text);
        Game.press(KEY2);
        Game.press(KEY3);
        Game.sleep(1000);
        assertEquals(shown("PlayeCAD"), entry.text);
        // With the name at eight characters, the committed G takes the last place instead of
        // extending the name.
        Game.press(KEY4);
        Game.sleep(1000);
        assertEquals(shown("PlayeCAG"), entry.text);
        Game.press(Game.SELECT);
        Game.waitFor(GenderScreen.class);
        assertEquals(shown("PlayeCAG"), NameEntryScreen.playerName);
    }

    @Test
    public void bEmptyNameIsRefusedWithInfo() {
        Game.press(Game.BACK);
        NameEntryScreen entry = Game.waitFor(NameEntryScreen.class);
        // Eight CLEARs empty a name of at most eight characters, as the first test's name is.
        for (int i = 0; i < 8; i++) {
            Game.press(CLEAR);
        }
        Game.press(Game.SELECT);
        // An empty name is refused with a text screen. SELECT dismisses it back to the same entry
        // object, still empty.
        Game.waitFor(TextScrollScreen.class);
        Game.press(Game.SELECT);
        assertSame(entry, Game.waitFor(NameEntryScreen.class));
        assertEquals("", entry.text);
    }
}
