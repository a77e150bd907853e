/*
 * Exit confirmation: Yes stops the application through Application.stopRunning, and No returns to
 * a new MainMenu.
 */
package Raldeno;

public final class QuitDialog extends TextScrollScreen
{

    public QuitDialog()
    {
        super(false);
		
        onShow();

        setHeader(new Font(Application.gameTexts.lookupString("ID_QUIT")));
        // A trailing encoded "+" is appended to the text before "+" is passed as the separator.
        setText(Application.gameTexts.lookupString("ABORT_APP_TEXT") + Application.smallGreyFont.encodeText("+"), "+");
        setSoftLabels(Application.gameTexts.lookupString("ID_YES"), Application.gameTexts.lookupString("ID_NO"));
        setSoftIcons(Resources.softLeftIcon, Resources.softBackIcon);
    }

    protected final void onSelect()
    {
        Application.stopRunning();
    }

    protected final void onBack()
    {
        Application.getScreenManager().setScene(new MainMenu());
    }
}
