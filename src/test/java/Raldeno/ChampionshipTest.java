/*
 * Plays one championship round through the emulated game, using the Game helper's key presses. An
 * empty name is refused, the name "KE" is typed, a round is raced and scored, and the game is
 * aborted to the main menu. The saved record is then read back and the career is continued from
 * it. The steps must run in this order: each waits for the screen the previous key opens, and
 * later checks read static state left by the earlier race.
 */
package Raldeno;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ChampionshipTest {
    @Test
    public void emptyNameRefusedThenRoundWonSavedAndContinued() throws Exception {
        Game.toMainMenu();
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        NameEntryScreen entry = Game.waitFor(NameEntryScreen.class);
        // Eight presses of key code -8 leave the name empty, so the SELECT that follows brings up
        // the ID_EMPTY_STRING_TEXT screen instead of moving on.
        for (int i = 0; i < 8; i++) {
            Game.press(-8);
        }
        Game.press(Game.SELECT);
        TextScrollScreen info = Game.waitFor(TextScrollScreen.class);
        assertEquals(Application.gameTexts.lookupString("ID_EMPTY_STRING_TEXT"), Game.text(info));
        Game.press(Game.SELECT);
        assertSame(entry, Game.waitFor(NameEntryScreen.class));
        // Two presses of 5 and two of 3 give the name "KE", as the check after SELECT confirms;
        // the 800 ms pause comes before that SELECT.
        Game.press('5');
        Game.press('5');
        Game.press('3');
        Game.press('3');
        Game.sleep(800);
        Game.press(Game.SELECT);
        Game.waitFor(GenderScreen.class);
        assertEquals(Application.smallGreyFont.encodeText("KE"), NameEntryScreen.playerName);
        // RIGHT selects gender 1, which the continued career still has at the end of the test.
        Game.press(Game.RIGHT);
        Game.press(Game.SELECT);
        Game.waitFor(TrackSelectScreen.class);
        Game.press(Game.SELECT);
        Game.ski(0);
        Game.press(Game.SELECT);
        Game.ski(0);
        Game.press(Game.SELECT);
        Game.press(Game.SELECT);
        Game.waitForRace(RaceHud.class);
        // The player, rider 0, leads with 100 points and rider 19 follows with 80.
        assertEquals(100, Font.championshipScores[0]);
        assertEquals(0, Font.rankOrder[0]);
        assertEquals(19, Font.rankOrder[1]);
        assertEquals(80, Font.championshipScores[19]);
        Game.press(Game.SELECT);
        Game.waitFor(TrackSelectScreen.class);
        assertEquals(1, Font.roundCount);

        Game.press(Game.SELECT);
        Game.waitForRace(Screen.class);
        Game.press(Game.BACK);
        Game.waitFor(PauseMenu.class);
        Game.press(Game.UP);
        Game.press(Game.SELECT);
        Game.waitFor(AbortGameDialog.class);
        Game.press(Game.SELECT);
        Game.waitFor(MainMenu.class);
        // Aborting left record 1 of GameState holding two ints of 1 followed by the player's 100
        // points.
        RecordStore store = RecordStore.openRecordStore("GameState", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(1, saved.readInt());
        assertEquals(1, saved.readInt());
        assertEquals(100, saved.readInt());

        // a fresh start has none of the career in memory
        Font.clearGameState();
        // With the in-memory state cleared, these presses reload the career, so gender 1, the 100
        // points and track 1 can only come from the saved record.
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        Game.waitFor(MainMenu2.class);
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        Game.waitFor(TrackSelectScreen.class);
        assertEquals(1, RaceManager.gender);
        assertEquals(100, Font.championshipScores[0]);
        Game.press(Game.SELECT);
        Game.waitForRace(Screen.class);
        assertEquals(1, TrackSelectScreen.selectedTrack);
    }
}
