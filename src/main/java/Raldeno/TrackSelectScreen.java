package Raldeno;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Lets the player pick one of the 30 tracks and starts the race.
 */
public final class TrackSelectScreen extends Screen {
    
    /**
     * Current index in array (0..29).
     */
    private int cursor = 0;
    
    /**
     * Last selected track index.
     */
    public static int selectedTrack;
    /**
     * Race type of the selected track (0 giant, 1 slalom, 2 downhill).
     */
    public static int selectedType;
    // resources
    /**
     * Race type icons.
     */
    private Font[] icons = null;
    
    public TrackSelectScreen() {
        int[] types = new int[] {0, 1, 2, 1};
        int[] tracks = new int[] {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2};

        // Indexed by race type 0..2, the same value as cursor % 3.
        icons = new Font[3];
        
        // load race type icons
        icons[0] = RaceManager.getLoader().loadTexture("/giant_ico.png", 0, 0, null, null);
        icons[1] = RaceManager.getLoader().loadTexture("/slalom_ico.png", 0, 0, null, null);
        icons[2] = RaceManager.getLoader().loadTexture("/downhill_ico.png", 0, 0, null, null);
        
        // load default race settings
        Application.raceManager.onShow();
        Application.raceManager.onHide();

        setSoftIcons(Resources.softLeftIcon, Resources.softBackIcon);
        
        setHeader(new Font(Application.gameTexts.lookupString(MainMenu.menuState == 3 ? "ID_CAREER_NEXT_RACE" : "ID_CHOOSE_TRACK")));

        // for career mode, display the next track
        if (MainMenu.menuState == 3)
            cursor = Font.roundCount;

        Application.nextRandom(3);
    }
    

    
    /**
     * 
     * @param g
     */
    public final void render(Graphics g) {
        // country and race type of the track under the cursor
        final int countryIndex = cursor / 3;
        // The 30 tracks are 10 countries by 3 race types. For example, cursor 17 gives country 5
        // and type 2 (downhill).
        final int type = cursor % 3;
        
        int x = Application.screenWidth / 2;
        // The icon center sits 78 px (9 + 69) above the bottom of the screen.
        int y = Application.screenHeight - 9 - 69;
        
        String caption = Application.gameTexts.lookupString("ID_TRACK_COUNTRY_" + countryIndex);
        // country name above the icon
        Screen.drawText(g, caption,
                x, y - icons[type].image.getHeight() / 2 - Application.smallGreyFont.getLineHeight() / 4,
                Graphics.BOTTOM | Graphics.HCENTER, 0);
        
        // The lock mark is centered on the icon's right edge. Tracks are checked for a lock only
        // in menu state 2.
        g.drawImage(icons[type].image, x, y, Graphics.VCENTER | Graphics.HCENTER);
        // check if track is locked
        if ((MainMenu.menuState == 2) && !Font.unlockedLevels[cursor]) {
            // mark locked track
            g.drawImage(Resources.lockIcon, x + icons[type].image.getWidth() / 2, y, Graphics.VCENTER | Graphics.HCENTER);
        }
        
        switch (type) {
            case 0:
            {
                // giant slalom
                caption = Application.gameTexts.lookupString("RACE_TYPE_GIANT");
                break;
            }
            case 1:
            {
                // slalom
                caption = Application.gameTexts.lookupString("RACE_TYPE_SLALOM");
                break;
            }
            case 2:
            {
                // downhill
                caption = Application.gameTexts.lookupString("RACE_TYPE_DOWNHILL");
                break;
            }
        }
        // render race info below image
        Screen.drawText(g, caption,
                x, y + icons[type].image.getHeight() / 2 + Application.smallGreyFont.getLineHeight() / 4, Graphics.TOP | Graphics.HCENTER, 0);
        // draw the menu wheels
        drawWheels(g);
    }
    public final void advance(long aDeltaTime) {
        animTime += aDeltaTime * 3;
    }
    @Override
    protected final void onBack() {
        // go back to previous screen
        if (MainMenu.menuState == 2) {
            // Only menu states 2 and 5 have a screen to go back to. In any other state back does
            // nothing.
            Application.getScreenManager().setScene(new GenderScreen());
        } else if (MainMenu.menuState == 5) {
            Application.getScreenManager().setScene(new PlayerCountScreen());
        }
    }
    /**
     * Allows selecting the track to race.
     * @param key
     */
    @Override
    protected final void onKeyPressed(int key) {

        switch (canvas.getGameAction(key)) {
            case Canvas.UP:
                if (MainMenu.menuState != 3) {
                    cursor--;
                    if (cursor < 0) {
                        // wrap
                        cursor = 29;
                    }
                }
                break;
            case Canvas.DOWN:
                if (MainMenu.menuState != 3) {
                    cursor++;
                    // Wraps at 30 so the cursor stays within the 0..29 range used by
                    // unlockedLevels.
                    if (cursor >= 30) {
                        // wrap
                        cursor = 0;
                    }
                }
                break;
            case Canvas.FIRE:
                onSelect();
                break;
        }
    }
    /**
     * Locked tracks are refused only in menu state 2. selectedType is derived as cursor % 3, the
     * same way render picks the icon.
     */
    @Override
    protected final void onSelect() {
        // check if track is available
        if ((MainMenu.menuState == 2) && !Font.unlockedLevels[cursor]) {
            // locked tracks cannot be selected
            return;
        }
        // get the level to load dynamically
        selectedType = (selectedTrack = cursor) % 3;

        // start game
        Application.getInstance().startGame();
    }
    @Override
    protected final void onKeyReleased(int key) {
    }
    @Override
    public final void onShow() {
    }
}
