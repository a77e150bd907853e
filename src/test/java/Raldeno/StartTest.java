package Raldeno;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsAtLanguageChoiceThenMainMenu() {
        Game.start();
        Game.waitFor(LanguageMenu.class);
        Game.press(Game.SELECT);
        Game.waitFor(SplashScreen.class);
        Game.press(Game.SELECT);
        Game.waitFor(MainMenu.class);
    }
}
