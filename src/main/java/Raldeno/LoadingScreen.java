package Raldeno;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game intro splash, shown while loading starts; switches to the main menu after a few frames.
 */
public final class LoadingScreen extends Screen {

    private Image splashImage = null;

    @Override
    protected final void onKeyPressed(int key) {
    }

    @Override
    protected final void onKeyReleased(int key) {
    }

    /**
     * This empty override keeps the soft-key band and labels off the splash.
     */
    public final void paintSoftKeys(Graphics g) {
        // do not paint softkeys
    }

    /**
     * Counts total frames of splash, after it'll do next action.
     */
    private int frameCount = 0;

    public final void paintFrame(Graphics g) {
        // Fill the screen with plain black
        g.setColor(0x000000);
        g.fillRect(0, 0, Application.screenWidth, Application.screenHeight);
        // Without an image, only the loading text is drawn, at the bottom of the screen.
        if (splashImage == null) {
            Screen.drawText(g, Application.gameTexts.lookupString("ID_GAME_LOADING"),
                    Application.screenWidth >> 1, Application.screenHeight - 3,
                    Graphics.BOTTOM | Graphics.HCENTER, 0);
        } else {
            // draw splash
            g.drawImage(splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            // draw loading status on top of splash
            Screen.drawText(g, Application.gameTexts.lookupString("ID_GAME_LOADING"),
                    Application.screenWidth >> 1, 3,
                    Graphics.TOP | Graphics.HCENTER, 0);
        }

        frameCount++;
        // Loading starts on the second painted frame, so at least one frame showing the loading
        // text reaches the screen first.
        if (frameCount == 2) {
            // after two frames, start loading
            Application.getInstance().loadSharedData();
        }
        // The count is in painted frames, not time, so how long the splash shows depends on the
        // paint rate.
        if (frameCount == 5) {
            // delete splashes, are not needed anymore
            Font.removeTexture("/splash_1.png");
            Font.removeTexture("/splash_2.png");
            Font.removeTexture("/splash_3.png");

            // show menu to start gameplay
            Application.screenManager.setScene(new MainMenu());
        }
    }

    protected final void onBack() {
    }

    public final void onShow() {
    }

    protected final void onSelect() {
    }

    /**
     * Creates a new splash-screen. After five frames it goes to
     * main menu.
     */
    public LoadingScreen() {
        // Errors are swallowed here. The texture lookup below is the fallback, and if both give
        // null, paintFrame draws text only.
        try {
            splashImage = ImageLoader.loadImage("/splash.png");
        } catch (Exception ex) {
        }

        if (splashImage == null) {
            splashImage = Font.getTexture("/splash.png");
        }
    }
}
