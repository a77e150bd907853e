package Raldeno;

public final class AbortGameDialog extends TextScrollScreen
{


    protected final void onBack()
    {
        // No returns to a newly built PauseMenu.
        Application.getScreenManager().setScreen(new PauseMenu(false));
    }

    /**
     * In menuState 3 the game state is saved before the screen is cleared and a new game started.
     */
    protected final void onSelect()
    {
        if (MainMenu.menuState == 3)
        {
            Font.saveGameState();
        }

        Application.getScreenManager().setScreen(null);
        Application.startNewGame();
    }

    public AbortGameDialog()
    {
        super(false);
        onShow();

        setHeader(new Font(Application.multilanguage.lookupString("ID_QUIT")));
        setText(Application.multilanguage.lookupString("ABORT_GAME_TEXT"), "+");

        setSoftLabels(Application.multilanguage.lookupString("ID_YES"), Application.multilanguage.lookupString("ID_NO"));
        setSoftIcons(Resources.softLeftIcon, Resources.softRightIcon);
    }
}
