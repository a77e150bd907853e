/*
 * Runs the pre-race countdown. The constructor resets the round HUD and records the wall-clock
 * start. update turns the elapsed time into whole seconds and, once four have passed, starts the
 * race and replaces the game scene with a new Vehicle. render paints the bottom HUD strip, the
 * race-menu soft icon and the countdown number. The constructor arguments are never read.
 */
package Raldeno;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CountdownScreen implements GameScreen {
    private long startTime;
    /**
     * Despite the name, this holds whole seconds elapsed since construction, not seconds
     * remaining, and it starts at 0.
     */
    private int secondsLeft;

    public CountdownScreen(int state, int mode) {
        Hud.resetRound();
        startTime = System.currentTimeMillis();
    }

    public final boolean isModal() { return false; }

    public final void stop() {}
    public final void start() {}

    public final void onKey(int keyCode) {
        if (keyCode == Application.rightSoftKey) {
            Font.showPauseMenu();
        }
    }

    public final void render(Graphics g) {
        if (Application.getGameScene().isPaused()) return;

        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
        g.setColor(-16316665);
        g.fillRect(0, Application.screenHeight - Application.raceManager.hudHeight,
                Application.screenWidth, Application.raceManager.hudHeight);

        Image icon = Resources.raceMenuIcon;
        boolean highlighted = Application.raceManager.getPlayer().getState() > 0;
        Screen.drawSoftIcon(g, icon, highlighted);

        // Shows one less than the elapsed seconds. At 2.5 s elapsed, secondsLeft is 2 and the
        // countdown value is 1. Before the first second has passed, the value is -1.
        Hud.setCountdown(secondsLeft - 1);
        Hud.drawCountdown(g);

        if (Application.getGameScene().isPaused()) return;
        if (Application.screenManager.getScene() != null) return;

        Hud.drawHud(g);
    }

    public final void update(long deltaMs) {
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (seconds != secondsLeft) {
            secondsLeft = seconds;
        }
        if (secondsLeft >= 4) {
            Application.raceManager.startRace();
            Application.getGameScene().setScene(new Vehicle(false));
        }
    }

}
