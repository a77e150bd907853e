/*
 * Help submenu with one entry per game mode: single race, career and hot seat. Choosing an entry
 * builds a scrolling text screen titled with that entry's label and filled with the mode's help
 * text. The screen offers only a Back soft key and becomes the current scene. Back leads to a
 * fresh pause menu, unless the canvas state is 3, in which case it returns to the help topics
 * menu.
 */
package Raldeno;

public final class HelpMenu extends PauseMenu {
    public HelpMenu() {
        addItem(Application.gameTexts.lookupString("HELP_MENU_SINGLE_RACE"));
        addItem(Application.gameTexts.lookupString("HELP_MENU_CAREER"));
        addItem(Application.gameTexts.lookupString("HELP_MENU_HOT_SEAT"));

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
            Application.getScreenManager().setScene(new HelpTopicsMenu());
        }
    }

    @Override
    protected void onSelect() {
        // The left soft key opens the page for the highlighted entry.
        performAction(selectedIndex);
    }

    @Override
    public void performAction(int index) {
        // An index outside 0..2 matches no case, so the screen gets no header and an empty text.
        String text = "";
        TextScrollScreen textScreen = new TextScrollScreen(true, this);

        switch (index) {
            case 0:
                textScreen.setHeader(new Font(Application.gameTexts.lookupString("HELP_MENU_SINGLE_RACE")));
                break;
            case 1:
                textScreen.setHeader(new Font(Application.gameTexts.lookupString("HELP_MENU_CAREER")));
                break;
            case 2:
                textScreen.setHeader(new Font(Application.gameTexts.lookupString("HELP_MENU_HOT_SEAT")));
                break;
        }

        switch (index) {
            case 0:
                text = Application.gameTexts.lookupString("HELP_SINGLE_RACE");
                break;
            case 1:
                text = Application.gameTexts.lookupString("HELP_CAREER");
                break;
            case 2:
                text = Application.gameTexts.lookupString("HELP_HOT_SEAT");
                break;
        }

        // The left soft slot is cleared, with no icon and an empty label, so Back is the only soft
        // key left.
        textScreen.setSoftIcons(null, Resources.softBackIcon);
        textScreen.setSoftLabels("", Application.gameTexts.lookupString("SOFT_BUTTON_BACK"));
        textScreen.onShow();
        textScreen.setText(text, "+");
        Application.getScreenManager().setScene(textScreen);
    }
}
