package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game's full-screen canvas. Key events wait in a queue for the run loop, and every frame is
 * drawn into the canvas buffer through one Graphics.
 */
public class EventQueue extends GameCanvas {
    // Key events in arrival order: Font.count2 is the raw key code, Font.paused true on release.
    private static final Vector events = new Vector();

    /**
     * 3 while the menus run, 4 during a race.
     */
    public int state;

    /**
     * Set once the canvas has been shown.
     */
    public boolean ready;

    private final Graphics graphics;

    public EventQueue() {
        super(false);
        // The game draws its own soft-key band, and full screen mode rebuilds the buffer, so the
        // Graphics is taken after it.
        setFullScreenMode(true);
        graphics = super.getGraphics();
    }

    public static Font poll() {
        synchronized (events) {
            if (events.isEmpty()) {
                return null;
            }
            final Font event = (Font) events.firstElement();
            events.removeElementAt(0);
            return event;
        }
    }

    public static void clear() {
        events.removeAllElements();
    }

    protected void keyPressed(final int keyCode) {
        events.addElement(new Font(this, keyCode, false));
    }

    protected void keyReleased(final int keyCode) {
        events.addElement(new Font(this, keyCode, true));
    }

    /**
     * A tune started before the canvas was shown waits paused until now.
     */
    protected void showNotify() {
        ready = true;
        Application.resumeMusic();
    }

    public Graphics getGraphics() {
        return graphics;
    }

    /**
     * Paints one frame into the buffer; the run loop flushes it.
     */
    public void drawFrame() {
        graphics.setClip(0, 0, getWidth(), getHeight());
        if (state == 3) {
            Application.menuScene.drawBackground(graphics);
        } else {
            Application.gameScene.drawScene(graphics);
        }
    }

    /**
     * Shows a message at once, on black under an optional image, like the splash screen.
     * @param type the font, as Screen.drawText takes it
     */
    public void showMessage(final Image image, final int type, final String text) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        if (image != null) {
            graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        Screen.drawText(graphics, text, getWidth() >> 1, getHeight() - 3, Graphics.BOTTOM | Graphics.HCENTER, type);
        flushGraphics();
    }

    // One row of the road texture, left edge at x.
    public void drawFrame(final Image image, final int x, final int y) {
        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Fills the rectangle between two corners, both included (a road row of one colour).
    public void drawSpan(final int rgb, final int x1, final int y1, final int x2, final int y2) {
        graphics.setColor(rgb);
        graphics.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
    }

    /**
     * Tiles the image across width from its top edge at y. A larger shift moves the tiles left,
     * so the horizon slides against the turn.
     */
    public void drawStrip(final Image image, final int width, final int shift, final int y) {
        final int w = image.getWidth();
        for (int x = -((shift % w + w) % w); x < width; x += w) {
            graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void drawImage(final Image image, final int x, final int y) {
        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the image with its bottom centre at x, y; transform is a Sprite transform (2 mirrors).
     */
    public void drawImage(final Image image, final int x, final int y, final int transform) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    // The outline of a sprite that has no image (the finish banner), in red.
    public void drawBox(final int x1, final int y1, final int x2, final int y2) {
        graphics.setColor(0xFF0000);
        graphics.drawRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void drawLine(final int rgb, final int x1, final int y1, final int x2, final int y2) {
        graphics.setColor(rgb);
        graphics.drawLine(x1, y1, x2, y2);
    }

    public void fillRect(final int rgb, final int x, final int y, final int w, final int h) {
        graphics.setColor(rgb);
        graphics.fillRect(x, y, w, h);
    }
}
