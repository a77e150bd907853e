/*
 * Confirmation dialog for leaving the running game. Yes clears the overlay scene and starts a new
 * game; No reopens the pause menu.
 */
package Raldeno;

public final class AbortGameDialog extends TextScrollScreen
{


    protected final void onBack()
    {
        Application.getScreenManager().setScene(new PauseMenu(false));
    }

    protected final void onSelect()
    {
        // In menuState 3 the game state is saved through Font.saveGameState before the scene is
        // cleared and a new game starts.
        if (MainMenu.menuState == 3)
        {
            Font.saveGameState();
        }

        Application.getScreenManager().setScene(null);
        Application.startNewGame();
    }

    public AbortGameDialog()
    {
        super(false);
        onShow();

        setHeader(new Font(Application.gameTexts.lookupString("ID_QUIT")));
        setText(Application.gameTexts.lookupString("ABORT_GAME_TEXT"), "+");

        setSoftLabels(Application.gameTexts.lookupString("ID_YES"), Application.gameTexts.lookupString("ID_NO"));
        setSoftIcons(Resources.softLeftIcon, Resources.softBackIcon);
    }
}
