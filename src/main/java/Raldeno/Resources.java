package Raldeno;

import javax.microedition.lcdui.Image;

/**
 * The images the menu screens and the race HUD draw. load() takes them from the menu atlas, so
 * startApp must have loaded the atlases first.
 */
public final class Resources {
    public static Image softLeftIcon;
    public static Image softBackIcon;
    public static Image raceMenuIcon;
    // lock mark of a track not open yet
    public static Image lockIcon;
    // bar behind the selected menu row
    public static Image selectionIcon;
    // two frames of the arrows around a value that left and right change
    public static Image[] menuIcons = new Image[2];
    // header bar: [0] behind the title, [1] the rest of the row
    public static Image[] barTiles = new Image[2];
    // scroll marks at the right border, up and down
    public static Image wheelLeft;
    public static Image wheelRight;

    public static void load() {
        softLeftIcon = Font.getTexture("/ico_ok.png");
        softBackIcon = Font.getTexture("/ico_back.png");
        raceMenuIcon = Font.getTexture("/ico_menu.png");
        lockIcon = Font.getTexture("/ico_lock.png");
        selectionIcon = Font.getTexture("/selection.png");
        menuIcons[0] = Font.getTexture("/arrows_1.png");
        menuIcons[1] = Font.getTexture("/arrows_2.png");
        barTiles[0] = Font.getTexture("/bar_1.png");
        barTiles[1] = Font.getTexture("/bar_2.png");
        wheelLeft = Font.getTexture("/wheel_left.png");
        wheelRight = Font.getTexture("/wheel_right.png");
    }
}
