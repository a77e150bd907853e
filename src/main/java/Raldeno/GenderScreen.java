/*
 * Lets the player toggle between two genders with left or right and confirm with fire. The choice
 * is stored in RaceManager.gender before TrackSelectScreen is shown. Back leads to NameEntryScreen
 * in menuState 3 and goes through Navigator otherwise.
 */
package Raldeno;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GenderScreen extends Screen
{
    /**
     * 0 shows the male label and 1 the female label. Only these two values occur, since the
     * constructor sets 0 and key presses flip it.
     */
    private int gender;


    public final void advance(long elapsedMilliseconds)
    {
        // animTime grows three units per millisecond, so the icon index in render, animTime / 4096
        // % 2, flips about every 1365 ms.
        animTime += elapsedMilliseconds * 3;
    }

    public final void render(Graphics g)
    {
        // Example: a 208-pixel-high screen puts the centre line at 130. The prompt sits 1.5 line
        // heights above it and the icon's bottom 1.5 line heights below.
        int centerY = Application.screenHeight - 9 - 69;
        int centerX = Application.screenWidth/2;
        
        drawText(g, Application.gameTexts.lookupString("ID_CHOOSE_GENDER"), centerX, centerY - 3*Application.smallGreyFont.getLineHeight()/2, Graphics.VCENTER | Graphics.HCENTER, 0);

        if (gender == 0)
        {
            drawText(g, Application.gameTexts.lookupString("ID_GENDER_MALE"), centerX, centerY, Graphics.VCENTER | Graphics.HCENTER, 0);
        }
        else
        {
            drawText(g, Application.gameTexts.lookupString("ID_GENDER_FEMALE"), centerX, centerY, Graphics.VCENTER | Graphics.HCENTER, 0);
        }

        g.drawImage(Resources.menuIcons[(int)(animTime / 4096) % 2], centerX, centerY + 3*Application.smallGreyFont.getLineHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);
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

        if (ga == Canvas.FIRE)
        {
            onSelect();
            return;
        }

        switch (ga)
        {
            case Canvas.RIGHT:
            case Canvas.LEFT:
                // 1 - gender flips 0 to 1 and 1 to 0, so both arrows do the same thing.
                gender = 1 - gender;
                break;
        }



    }

    public GenderScreen()
    {
        gender = 0;

        setSoftIcons(Resources.softLeftIcon, Resources.softBackIcon);
        setHeader(new Font(Application.gameTexts.lookupString("ID_CHOOSE_GENDER")));
    }

    protected final void onSelect()
    {
        // Both paths store gender in RaceManager.gender. menuState 3 also sets
        // Font.careerGender; TrackSelectScreen then shows the career's next race.
        if (MainMenu.menuState == 3)
        {
            Font.careerGender = gender;
            RaceManager.gender = gender;
            Application.getScreenManager().setScene(new TrackSelectScreen());
        }
        else
        {
            RaceManager.gender = gender;
            Application.getScreenManager().setScene(new TrackSelectScreen());
        }
    }

    protected final void onBack()
    {
        if (MainMenu.menuState == 3)
        {
            Application.getScreenManager().setScene(new NameEntryScreen());
        }
        else
        {
            Navigator.navigate(this, Navigator.MENU_A2, 3);
        }
    }
}
