/*
 * Picks a hot-seat player count between 2 and 4 with left and right and shows it with a blinking
 * icon. Fire goes to TrackSelectScreen with RaceManager.gender set to 0, and back leaves through
 * Navigator.
 */
package Raldeno;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayerCountScreen extends Screen
{
    /**
     * Static, so the count is kept when the screen is created again. It starts at 2, and the key
     * handler keeps it within 2–4.
     */
    public static int playerCount = 2;
    
    
    public final void advance(long elapsedMilliseconds)
    {
        animTime += 3 * elapsedMilliseconds;
    }
    
    public final void render(Graphics g)
    {
        
        int centerY = Application.screenHeight - 9 - 69;
        int centerX = Application.screenWidth/2;
        

        drawText(g, Application.gameTexts.lookupString("EDIT_PLAYERS_NUM_PLAYERS"), centerX, centerY - 3*Application.smallGreyFont.getLineHeight()/2, Graphics.VCENTER | Graphics.HCENTER, 0);
        
        drawText(g, Application.smallGreyFont.encodeText(""+playerCount), centerX, centerY, Graphics.VCENTER | Graphics.HCENTER, 0);
        
        // The cast applies to animTime before the division. At three units per millisecond the
        // icon changes about every 1365 ms.
        g.drawImage(Resources.menuIcons[(int) animTime / 4096 % 2], centerX, centerY + 3*Application.smallGreyFont.getLineHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);

    }   
    
    public final void onShow()
    {
    }

    protected final void onKeyReleased(int k)
    {
    }

    protected final void onKeyPressed(int k)
    {
        int ga = canvas.getGameAction(k);

        switch (ga) {
            case Canvas.LEFT:
                // At either bound the press falls through to break and leaves the count unchanged.
                if (playerCount > 2) {
                    playerCount--;
                    return;
                }
                break;
            case Canvas.UP:
                break;
            case Canvas.RIGHT:
                if (playerCount < 4) {
                    playerCount++;
                    return;
                }
                break;
            case Canvas.DOWN:
                break;
            case Canvas.FIRE:
                onSelect();
                break;
            default:
                break;

        }
    }


    public PlayerCountScreen()
    {
        setSoftIcons(Resources.softLeftIcon, Resources.softBackIcon);
        setHeader(new Font(Application.gameTexts.lookupString("GAME_TYPE_HOT_SEAT")));
    }

    protected final void onSelect()
    {
        // Gender is fixed at 0 for this mode before TrackSelectScreen is shown.
        RaceManager.gender = 0;
        Application.getScreenManager().setScene(new TrackSelectScreen());
    }

    protected final void onBack()
    {
        Navigator.navigate(this, 0, 3);
    }
}
