package Raldeno;

/**
 * Handles language selection for game menu.
 */
public final class LanguageMenu extends PauseMenu {

    /**
     * Back does nothing in this menu.
     */
    protected final void onBack() {
    }

    /**
     * Handle the selection of current item.
     */
    protected final void onSelect() {
        // perform the action of selected item
        performAction(selectedIndex);
    }

    /**
     * Perform the action for the specified menu item.
     * @param aSelectedItem 
     */
    public final void performAction(int aSelectedItem) {

        // Item 0 keeps the texts already loaded. Any other index loads that language's block from
        // gameTexts.EEE.
        if (aSelectedItem != 0) {
            Application.gameTexts = Font.loadTexts("/gameTexts.EEE", aSelectedItem);
        }

        MainScreen.language = aSelectedItem;

        // Hints and the default player name are built from gameTexts, so they must be rebuilt
        // after the texts change.
        Hud.buildHints();

        NameEntryScreen.playerName = Application.gameTexts.lookupString("EDIT_PLAYERS_DEFAULT_PLAYER");

        // go to the sound prompt
        Application.showSoundPrompt();
    }

    /**
     * Builds a new language selection menu.
     */
    public LanguageMenu() {
        // The order of the items fixes the index passed to performAction and stored in
        // MainScreen.language.
        addItem(Application.gameTexts.lookupString("ID_LANGUAGE_ENGLISH"));
        addItem(Application.gameTexts.lookupString("ID_LANGUAGE_FRENCH"));
        addItem(Application.gameTexts.lookupString("ID_LANGUAGE_GERMAN"));
        addItem(Application.gameTexts.lookupString("ID_LANGUAGE_ITALIAN"));
        addItem(Application.gameTexts.lookupString("ID_LANGUAGE_SPANISH"));
        addItem(Application.gameTexts.lookupString("ID_LANGUAGE_PORTUGUESE"));
        addItem(Application.gameTexts.lookupString("ID_LANGUAGE_BRASIL"));

        setSoftIcons(Resources.softLeftIcon, null);
        this.setSoftLabels(Application.gameTexts.lookupString("SOFT_BUTTON_SELECT"), Application.gameTexts.lookupString("SOFT_BUTTON_BACK"));
        // create the title for the menu
        setHeader(new Font(Application.gameTexts.lookupString("GAME_TITLE")));
    }
}
