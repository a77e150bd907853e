package Raldeno;

/**
 * Forward and back between menu screens. Screens are switched at once, without animation, so the
 * transition kind and the last argument are not used.
 */
public final class Navigator {
    public static final int SLIDE_LEFT = 1;
    public static final int SLIDE_RIGHT = 2;
    public static final int MENU_A1 = 3;
    public static final int MENU_A2 = 4;
    // Screen id for showScreen; onRoundEnd passes 101 + the player's final championship place.
    public static final int defaultScreen = 101;

    // The screen that was up when navigate last went forward; back returns to it.
    private static Screen previous;

    /**
     * Shows screen and remembers the current one. Given the current screen itself, goes back to
     * the remembered one instead.
     */
    public static void navigate(Screen screen, int transition, int n) {
        Screen current = Application.screenManager.getScene();
        if (screen == current) {
            Application.screenManager.setScene(previous);
        } else {
            previous = current;
            Application.screenManager.setScene(screen);
        }
    }

    public static void showScreen(Screen screen, int id, int n) {
        Application.screenManager.setScene(screen);
    }
}
