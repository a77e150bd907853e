package Raldeno;

public final class QuitDialog extends TextScrollScreen
{

    public QuitDialog()
    {
        super(false);
		
        onShow();

        setHeader(new Font(Application.multilanguage.lookupString("ID_QUIT")));
        setText(Application.multilanguage.lookupString("ABORT_APP_TEXT") + Application.smallGreyFont.encodeText("+"), "+");
        setSoftLabels(Application.multilanguage.lookupString("ID_YES"), Application.multilanguage.lookupString("ID_NO"));
        setSoftIcons(Resources.softLeftIcon, Resources.softRightIcon);
    }

    /**
     * Yes stops the application. No, in onBack, returns to a new MainMenu.
     */
    protected final void onSelect()
    {
        Application.stopRunning();
    }

    protected final void onBack()
    {
        Application.getScreenManager().setScreen(new MainMenu());
    }
}
