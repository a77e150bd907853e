/*
 * Checks the first start. Choosing the third language loads its texts, which are compared in the
 * small grey font's encoding. Answering the sound prompt with SELECT turns sound on.
 */
package Raldeno;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void languageChoiceLoadsItsTextsAndSoundPromptYesTurnsSoundOn() {
        Game.start();
        Game.waitFor(LanguageMenu.class);
        // Two DOWN presses select the third language, index 2.
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        Game.waitFor(SplashScreen.class);
        assertEquals(2, MainScreen.language);
        assertEquals(Application.smallGreyFont.encodeText("Ton einschalten?+"), Application.gameTexts.lookupString("SPLASH_ENABLESOUND"));
        Game.press(Game.SELECT);
        Game.waitFor(MainMenu.class);
        assertTrue(Application.soundEnabled);
    }
}
