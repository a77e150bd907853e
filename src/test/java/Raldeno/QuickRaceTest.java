/*
 * Checks the quick-race path. A locked track above the default is refused without creating a game
 * scene. The default track is raced to the end with UP held. The run time stored for the player
 * must match the lap time and the row shown for the player's name on the results screen.
 */
package Raldeno;

import static org.junit.Assert.*;

import org.junit.Test;

public class QuickRaceTest {
    @Test
    public void lockedTrackRefusedThenRaceToTheFinishAndItsTimeInTheResults() {
        Game.toMainMenu();
        Game.press(Game.SELECT);
        Game.waitFor(GenderScreen.class);
        Game.press(Game.SELECT);
        Game.waitFor(TrackSelectScreen.class);
        // UP selects a locked track. Five frames later the track screen is still shown and no game
        // scene exists.
        Game.press(Game.UP);
        Game.press(Game.SELECT);
        Game.frames(5);
        Game.waitFor(TrackSelectScreen.class);
        assertNull(Application.gameScene);

        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        Game.waitForRace(Screen.class);
        Game.press(Game.DOWN);
        Game.waitForRace(CountdownScreen.class);
        Rider skier = Application.raceManager.getPlayer();
        // State 0 is the rider's state during the countdown.
        assertEquals(0, skier.getState());
        Game.waitForRace(Vehicle.class);

        long start = skier.getProgress();
        Game.keyDown(Game.UP);
        Game.sleep(1000);
        assertTrue(skier.getProgress() > start);
        assertTrue(skier.getSplitTime() > 0);
        Font results = Game.waitForRace(Font.class);
        Game.keyUp(Game.UP);

        // roundTimes[0][0] holds this run. It must equal the lap time and exceed 10000.
        int stored = Application.raceManager.roundTimes[0][0];
        assertEquals(skier.getLapTime(), stored);
        assertTrue(stored > 10000);
        // The results row is found by the player's name and must show the stored time formatted.
        int row = results.labels.indexOf(NameEntryScreen.playerName);
        assertEquals(Vehicle.formatTime(stored), results.entries.elementAt(row));
    }
}
