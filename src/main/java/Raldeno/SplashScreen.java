/*
 * Startup screen that asks whether to enable sound. paintFrame draws the title, plus a wrapped
 * prompt and a logo centred together as one block, and both soft icons. The select or back action
 * sets Application.soundEnabled before Application.showLoadingScreen runs.
 */
package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Left soft key turns sound on and back turns it off. Both then show LoadingScreen, which
 * starts the loading.
 */
public final class SplashScreen extends Screen
{

    private Image logo = null;
    /**
     * Prompt lines from Font.wrapText, wrapped once in the constructor at whatever panelWidth
     * holds then. paintFrame does not rewrap them when the width changes.
     */
    private Vector lines = new Vector();

    protected final void onKeyPressed(int keyCode)
        {
        }

    protected final void onKeyReleased(int key)
        {
        }

    public final void paintSoftKeys(Graphics g)
        {
        }

    public final void onShow()
        {
        }

    protected final void onSelect()
        {
            Application.soundEnabled = true;
            showLoadingScreen();
        }

    protected final void onBack()
        {
            Application.soundEnabled = false;
            showLoadingScreen();
        }

    private static void showLoadingScreen()
        {
            Application.showLoadingScreen();
        }

    public final void paintFrame(Graphics g)
        {
            // Each frame copies the canvas size into both the panel fields and Application's
            // screen size.
            panelWidth = Application.screenWidth = Application.canvas.getWidth();
            panelHeight = Application.screenHeight = Application.canvas.getHeight();

            g.setColor(0);
            g.fillRect(0, 0, panelWidth, panelHeight);

            drawText(g, Application.gameTexts.lookupString("GAME_TITLE"), panelWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER, 0);

            int lineHeight = Application.smallGreyFont.getLineHeight();
            // The wrapped lines and the logo are centred together. Example: height 208, line
            // height 12, 3 lines and a 40-pixel logo leave 132, so the lines start at 66 and the
            // logo at 102.
            int textAreaHeight = panelHeight - lineHeight * lines.size();
            int textAreaOffset = textAreaHeight;
            int logoHeightCache;
            if (logo == null)
            {
                logoHeightCache = 0;
            }
            else
            {
                logoHeightCache = logo.getHeight();
            }

            textAreaOffset -= logoHeightCache;

            int logoOffset = textAreaOffset / 2;
            int yPos = 0;

            for (int i = 0; i < lines.size(); i++)
            {
                yPos = 0 + i * lineHeight + logoOffset;
                String text = (String) lines.elementAt(i);
                drawText(g, text, panelWidth >> 1, yPos, Graphics.TOP | Graphics.HCENTER, 0);
            }

            if (logo != null)
            {
                // The logo goes one line below the last drawn line. With no lines, yPos stays 0
                // and the logo is drawn at lineHeight.
                g.drawImage(logo, panelWidth >> 1, yPos + lineHeight, Graphics.TOP | Graphics.HCENTER);
            }

            Screen.drawSoftIcons(g, Resources.softLeftIcon, Resources.softBackIcon);
        }

    public SplashScreen()
    {
        try
        {
            // If loading throws or returns null, Font.getTexture is tried with the same path.
            logo = ImageLoader.loadImage("/sndTube0.png");
        }
        catch (Exception e)
        {
        }

        if (logo == null)
        {
            logo = Font.getTexture("/sndTube0.png");
        }


        lines = Font.wrapText(Application.gameTexts.lookupString("SPLASH_ENABLESOUND"), "+", panelWidth, 0);
    }
}
