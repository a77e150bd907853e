/*
 * Tests a rider's timing and gate penalties by stepping the race directly. The class setup reaches
 * a quick race and pauses the app. Each test then starts a fresh time trial, either in its
 * countdown or already racing, and advances it with updateGame. The helpers steer past a gate,
 * sample the HUD for the penalty mark, and run to the results scene.
 */
package Raldeno;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game's loop is paused; each test steps the race itself, 50 ms a frame. */
public class RiderTest {
    static final long FRAME = 205;

    @BeforeClass
    public static void toGiantSlalom() {
        Game.toQuickRace();
        // Pausing the app stops the game loop, so only the tests' own updateGame calls move the
        // race.
        Application.getInstance().pauseApp();
        Game.frames(3);
    }

    /**
     * Starts time trial 0 and shows the countdown, so the rider exists but the race clock has not
     * started.
     */
    static Rider countdown() {
        Font.startTimeTrial(0);
        Application.gameScene.setScene(new CountdownScreen(0, 0));
        return Application.raceManager.getPlayer();
    }

    /**
     * startRace and the racing scene are what let the rider move and the split time run.
     */
    static Rider start() {
        Rider skier = countdown();
        Application.raceManager.startRace();
        Application.gameScene.setScene(new Vehicle(false));
        return skier;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            Application.gameScene.updateGame(FRAME);
        }
    }

    /** Steers past gate i on its proper or wrong side; the time its crossing frame added. */
    static long passGate(Rider skier, int i, boolean proper) {
        // Gates are in resultList, with visible marking a blue gate. A blue gate passed properly
        // is steered LEFT, and a red gate passed properly RIGHT.
        Font track = Application.raceManager.getTrack();
        boolean blue = ((Vehicle) track.resultList.elementAt(i)).visible;
        int key = blue == proper ? Game.LEFT : Game.RIGHT;
        Game.keyDown(key);
        long before = 0;
        // track.tileWidth exceeds i once gate i is behind. before keeps the split time from before
        // the last frame, so the return is the time added by the crossing frame. The loop is
        // capped at 2000 frames.
        for (int n = 0; track.tileWidth <= i && n < 2000; n++) {
            before = skier.getSplitTime();
            frames(1);
        }
        Game.keyUp(key);
        return skier.getSplitTime() - before;
    }

    static boolean minusShown() {
        Image screen = Image.createImage(Application.screenWidth, Application.screenHeight);
        Hud.drawHud(screen.getGraphics());
        int[] rgb = new int[1];
        // One pixel near the left edge at mid-height is read. The mask drops alpha before
        // comparing with the penalty mark's red.
        screen.getRGB(rgb, 0, 1, Application.screenWidth / 30 + 2, Application.screenHeight / 2 + 2, 1, 1);
        return (rgb[0] & 0xFFFFFF) == 0xE02020;
    }

    static int runToFinish() {
        // Steps up to 2000 frames until the results scene appears, then returns the stored run
        // time.
        for (int n = 0; n < 2000 && !(Application.gameScene.scene instanceof Font); n++) {
            frames(1);
        }
        return Application.raceManager.roundTimes[0][0];
    }

    @Test
    public void gates() {
        Rider skier = start();
        Game.keyDown(Game.UP);
        // A proper pass adds under 100 ms, and a wrong-side pass at least 1000, which also shows
        // the minus mark.
        assertTrue(passGate(skier, 0, true) < 100);
        assertFalse(minusShown());
        assertTrue(passGate(skier, 1, false) >= 1000);
        assertTrue(minusShown());
        long after = skier.getSplitTime();
        Game.keyDown(Game.LEFT);
        frames(10);
        Game.keyUp(Game.LEFT);
        Game.keyUp(Game.UP);
        // Ten further frames add under 1000 ms, so the penalty is not charged again.
        assertTrue(skier.getSplitTime() - after < 1000);
    }

    @Test
    public void timing() {
        Rider skier = countdown();
        long at = skier.getProgress();
        Game.keyDown(Game.UP);
        frames(20);
        // During the countdown, holding UP moves neither clock nor rider.
        assertEquals(0, skier.getSplitTime());
        assertEquals(at, skier.getProgress());

        Application.raceManager.startRace();
        Application.gameScene.setScene(new Vehicle(false));
        int fast = runToFinish();
        // Once finished, the lap time stays fixed over 20 more frames and the rider is in state 2.
        assertEquals(fast, skier.getLapTime());
        frames(20);
        assertEquals(fast, skier.getLapTime());
        assertEquals(2, skier.getState());

        skier = start();
        frames(40);
        Game.keyUp(Game.UP);
        // Holding DOWN brings the rider to a halt: progress must not change over two more frames.
        Game.keyDown(Game.DOWN);
        frames(20);
        long halted = skier.getProgress();
        frames(2);
        Game.keyUp(Game.DOWN);
        assertEquals(halted, skier.getProgress());
        Game.keyDown(Game.UP);
        int slow = runToFinish();
        Game.keyUp(Game.UP);
        assertTrue(slow > fast);
    }
}
