/*
 * Read-only credits page. It builds one string from looked-up texts and the version, hands it to
 * the scroll view, and offers only a back key, which returns to the main menu.
 */
package Raldeno;

public final class CreditsScreen extends TextScrollScreen
{

    public CreditsScreen()
    {
        super(false);
		

        onShow();

        // The same "+" string is encoded between the title and the version label, and it is also
        // passed to setText as the separator.
        final String separator = "+";

        setHeader(new Font(Application.gameTexts.lookupString("ID_AUTHORS")));

        String credits = Application.gameTexts.lookupString("GAME_TITLE") 
            + Application.smallGreyFont.encodeText(separator) 
            + Application.gameTexts.lookupString("GAME_VERSION") 
            + Application.smallGreyFont.encodeText(" ") 
            + Application.smallGreyFont.encodeText(Application.version) 
            + Application.gameTexts.lookupString("ID_CREDITS_TEXT");

        setText(credits, separator);
        setSoftIcons(null, Resources.softBackIcon);
        setSoftLabels(null, Application.gameTexts.lookupString("SOFT_BUTTON_BACK"));
    }

    /**
     * Left empty, so the select key does nothing on this screen.
     */
    protected final void onSelect()
    {
    }

    protected final void onBack()
    {
        Application.getScreenManager().setScene(new MainMenu());
    }
}
