/*
 * Top-level help menu, opened from the main menu's Help entry. The game-modes entry hands over to
 * the HelpMenu submenu, whose Back returns here. The other two entries open a scrolling text page
 * with a Back-only soft key. Back from this menu goes to a fresh pause menu, unless the canvas
 * state is 3, in which case it returns to the main menu.
 */
package Raldeno;

public final class HelpTopicsMenu extends PauseMenu {
    public HelpTopicsMenu() {
        addItem(Application.gameTexts.lookupString("HELP_MENU_CONTROLS"));
        addItem(Application.gameTexts.lookupString("HELP_MENU_GAME_MODES"));
        addItem(Application.gameTexts.lookupString("HELP_HOW_TO_PLAY"));

        setSoftIcons(Resources.softLeftIcon, Resources.softBackIcon);
        setSoftLabels(Application.gameTexts.lookupString("SOFT_BUTTON_SELECT"),
                Application.gameTexts.lookupString("SOFT_BUTTON_BACK"));

        if (Application.canvas.state != 3) {
            setHeader(new Font(Application.gameTexts.lookupString("ID_HELP")));
        } else {
            setHeader(new Font(Application.gameTexts.lookupString("ID_HELP")));
        }
    }

    @Override
    protected void onBack() {
        if (Application.canvas.state != 3) {
            Application.getScreenManager().setScene(new PauseMenu(false));
        } else {
            Application.getScreenManager().setScene(new MainMenu());
        }
    }

    @Override
    public void performAction(int index) {
        // Index 1 opens the per-mode submenu instead of a text page, so the switches below only
        // handle 0 and 2.
        if (index == 1) {
            Application.getScreenManager().setScene(new HelpMenu());
        } else {
            String text = "";
            TextScrollScreen textScreen = new TextScrollScreen(true, this);

            switch (index) {
                case 0:
                    textScreen.setHeader(new Font(Application.gameTexts.lookupString("HELP_MENU_CONTROLS")));
                    break;
                case 2:
                    textScreen.setHeader(new Font(Application.gameTexts.lookupString("HELP_HOW_TO_PLAY")));
                    break;
            }

            switch (index) {
                case 0:
                    text = Application.gameTexts.lookupString("HELP_CONTROLS");
                    break;
                case 2:
                    // The how-to-play entry shows the text stored under HELP_DISCIPLINES, not a
                    // key matching its label.
                    text = Application.gameTexts.lookupString("HELP_DISCIPLINES");
                    break;
            }

            textScreen.setSoftIcons(null, Resources.softBackIcon);
            textScreen.setSoftLabels("", Application.gameTexts.lookupString("SOFT_BUTTON_BACK"));
            textScreen.onShow();
            textScreen.setText(text, "+");
            Application.getScreenManager().setScene(textScreen);
        }
    }

    @Override
    protected void onSelect() {
        // The left soft key acts on the highlighted entry.
        performAction(selectedIndex);
    }
}
