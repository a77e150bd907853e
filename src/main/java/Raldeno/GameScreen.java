/*
 * Contract for in-race screens: timed update, render, key input, a modal flag and start/stop
 * hooks.
 */
package Raldeno;

import javax.microedition.lcdui.Graphics;

public interface GameScreen {
    public void render(Graphics paramGraphics);

    public void update(long paramLong);

    boolean isModal();

    void onKey(int paramInt);

    void stop();

    void start();
}
