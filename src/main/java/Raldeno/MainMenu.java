/*
 * Start menu with seven entries, dispatched by index in performAction. The three play modes record
 * their choice in the static menuState: 2 for quick start, 3 for championship and 5 for hot seat.
 * Vehicle.update later reads this value to decide what happens when the player finishes. The
 * remaining entries open options, help, credits or the quit dialog as a plain scene change.
 */
package Raldeno;

public final class  MainMenu extends PauseMenu {
    /**
     * Shared across screens. A value of 5 makes Vehicle.update rotate hot-seat players. Any value
     * other than 1 or 5 makes it record a single time and move on.
     */
    public static int menuState = 0;

    public MainMenu() {
        addItem(Application.gameTexts.lookupString("ID_QUICK_START"));
        addItem(Application.gameTexts.lookupString("GAME_TYPE_CHAMPIONSHIPS"));
        addItem(Application.gameTexts.lookupString("GAME_TYPE_HOT_SEAT"));
        addItem(Application.gameTexts.lookupString("ID_OPTIONS"));
        addItem(Application.gameTexts.lookupString("ID_HELP"));
        addItem(Application.gameTexts.lookupString("ID_AUTHORS"));
        addItem(Application.gameTexts.lookupString("ID_QUIT"));

        // There is no right soft icon and onBack is empty, so Back has no effect on this top-level
        // menu.
        setSoftIcons(Resources.softLeftIcon, null);
        setSoftLabels(Application.gameTexts.lookupString("SOFT_BUTTON_SELECT"),
                Application.gameTexts.lookupString("SOFT_BUTTON_BACK"));

        setHeader(new Font(Application.gameTexts.lookupString("ID_START")));
    }

    @Override
    protected void onBack() {
    }

    @Override
    protected void onSelect() {
        performAction(selectedIndex);
    }

    @Override
    public void performAction(int index) {
        switch (index) {
            case 0: // Quick Start
                menuState = 2;
                // Quick start uses the default player name instead of asking for one.
                NameEntryScreen.playerName = Application.gameTexts.lookupString("EDIT_PLAYERS_DEFAULT_PLAYER");
                Navigator.navigate(new GenderScreen(), Navigator.SLIDE_RIGHT, 3);
                break;
            case 1: // Championship
                menuState = 3;
                // Championship skips name entry when a saved game state exists.
                if (Font.hasGameState()) {
                    Navigator.navigate(new MainMenu2(), Navigator.SLIDE_LEFT, 3);
                } else {
                    Navigator.navigate(new NameEntryScreen(), Navigator.SLIDE_LEFT, 3);
                }
                break;
            case 2: // Hot Seat
                RoundResultsScreen.reset();
                menuState = 5;
                Navigator.navigate(new PlayerCountScreen(), 0, 3);
                break;
            case 3: // Options
                Application.getScreenManager().setScene(new MainScreen());
                break;
            case 4: // Help
                Application.getScreenManager().setScene(new HelpTopicsMenu());
                break;
            case 5: // Authors - Credits
                Application.getScreenManager().setScene(new CreditsScreen());
                break;
            case 6: // Quit
                Application.getScreenManager().setScene(new QuitDialog());
                break;
        }
    }
}
