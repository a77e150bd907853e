/*
 * Modal standings overlay shown after a race. start creates and shows a StandingsScreen, update
 * advances it, and render paints it over the HUD strip, an 18-pixel bottom bar and the left soft
 * icon. The first left-soft-key press clears the panel, unlocks the level for Font.roundCount and
 * ends the round through Application.onRoundEnd. Clearing the panel first keeps later presses from
 * repeating this. Nothing happens while the game scene is paused.
 */
package Raldeno;

import javax.microedition.lcdui.Graphics;

public class RaceHud implements GameScreen {
    private StandingsScreen panel;

    public void start() {
        panel = new StandingsScreen();
        panel.onShow();
    }

    public void stop() {}

    public boolean isModal() {
        return true;
    }

    @Override
    public void render(Graphics g) {
        if (Application.getGameScene().isPaused()) return;

        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
        g.setColor(-16316665);
        g.fillRect(0, Application.screenHeight - Application.raceManager.hudHeight,
                Application.screenWidth, Application.raceManager.hudHeight);
        g.setColor(-1860864);
        g.fillRect(0, Application.screenHeight - 18, Application.screenWidth, 18);
        Screen.drawSoftIcons(g, Resources.softLeftIcon, null);

        if (panel != null) {
            panel.paintFrame(g);
        }
    }

    @Override
    public void onKey(int keyCode) {
        final int selectKey = Application.leftSoftKey;

        if (Application.getGameScene().isPaused()) return;

        if (keyCode == selectKey && panel != null) {
            panel = null;
            Font.unlockLevel(Font.roundCount);
            Application.onRoundEnd();
        }
    }

    @Override
    public void update(long deltaMillis) {
        if (Application.getGameScene().isPaused()) return;

        if (panel != null) {
            panel.advance(deltaMillis);
        }
    }
}
