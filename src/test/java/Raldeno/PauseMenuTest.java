/*
 * Checks the pause menu of a quick race. Pausing stops the split time and resume lets it advance.
 * Restart resets the player's split time and progress. The abort entry asks first: BACK cancels
 * the dialog and SELECT ends at the main menu.
 */
package Raldeno;

import static org.junit.Assert.*;

import org.junit.Test;

public class PauseMenuTest {
    @Test
    public void resumeRestartAndAbortFromARace() {
        Game.toQuickRace();
        Game.press(Game.DOWN);
        Game.waitForRace(Vehicle.class);
        Game.hold(Game.UP, 1000);

        Game.press(Game.BACK);
        Game.waitFor(PauseMenu.class);
        Rider skier = Application.raceManager.getPlayer();
        // Five frames while paused must leave the split time unchanged.
        long time = skier.getSplitTime();
        Game.frames(5);
        assertEquals(time, skier.getSplitTime());
        // Resuming clears the overlay scene, and the race clock moves on past the paused time.
        Game.press(Game.SELECT);
        assertNull(Application.screenManager.getScene());
        assertTrue(skier.getSplitTime() > time);

        Game.press(Game.BACK);
        Game.waitFor(PauseMenu.class);
        // The second entry restarts the race: split time is back to 0 and progress to the start
        // value.
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        Game.waitForRace(Screen.class);
        assertNull(Application.screenManager.getScene());
        assertEquals(0, Application.raceManager.getPlayer().getSplitTime());
        assertEquals(9011200L, Application.raceManager.getPlayer().getProgress());

        Game.press(Game.BACK);
        Game.waitFor(PauseMenu.class);
        // UP from the freshly opened pause menu selects the abort entry.
        Game.press(Game.UP);
        Game.press(Game.SELECT);
        Game.waitFor(AbortGameDialog.class);
        Game.press(Game.BACK);
        Game.waitFor(PauseMenu.class);
        Game.press(Game.UP);
        Game.press(Game.SELECT);
        Game.waitFor(AbortGameDialog.class);
        Game.press(Game.SELECT);
        Game.waitFor(MainMenu.class);
        // After aborting, the canvas is back in state 3.
        assertEquals(3, Application.canvas.state);
    }
}
