/*
 * Drives a two-player hot-seat race from the main menu to its final results. The third menu entry
 * opens the player count screen, where the count is moved and set to 2. One track is started and
 * each player makes one run in turn. The private results panel is then read, and its text must end
 * with the default player name followed by 2.
 */
package Raldeno;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class HotSeatTest {
    @Test
    public void twoPlayersRaceTwoRunsInTurnAndTheFasterIsCongratulated() throws Exception {
        Game.toMainMenu();
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        Game.waitFor(PlayerCountScreen.class);
        // Three presses each way must land on 4 and then back on 2.
        for (int i = 0; i < 3; i++) {
            Game.press(Game.RIGHT);
        }
        assertEquals(4, PlayerCountScreen.playerCount);
        for (int i = 0; i < 3; i++) {
            Game.press(Game.LEFT);
        }
        assertEquals(2, PlayerCountScreen.playerCount);
        Game.press(Game.SELECT);
        Game.waitFor(TrackSelectScreen.class);
        Game.press(Game.SELECT);
        // Each pass is one player's run. The results screen that follows it is confirmed with
        // SELECT before the next player starts.
        for (int run = 0; run < 2; run++) {
            Game.ski(3000);
            Game.ski(0);
            Game.waitForRace(RoundResultsScreen.class);
            Game.press(Game.SELECT);
        }
        Game.press(Game.SELECT);
        // The results panel is a private field, so it is read by reflection from the results
        // screen the race ends on.
        Field panel = RoundResultsScreen.class.getDeclaredField("resultsPanel");
        panel.setAccessible(true);
        String text = Game.text((TextScrollScreen) panel.get(Game.waitForRace(RoundResultsScreen.class)));
        String winner = Application.gameTexts.lookupString("EDIT_PLAYERS_DEFAULT_PLAYER") + Application.smallGreyFont.encodeText(" 2");
        assertTrue(text, text.endsWith(winner));
        Game.press(Game.SELECT);
        Game.waitFor(MainMenu.class);
    }
}
