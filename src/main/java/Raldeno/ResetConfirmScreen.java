/*
 * Yes/No confirmation shown before starting a new career. Yes goes to NameEntryScreen, and back
 * returns to MainMenu.
 */
package Raldeno;

public final class ResetConfirmScreen extends TextScrollScreen
{
  private int selectedOption = 1;
  

  public ResetConfirmScreen(int paramInt)
  {
    super(false);
    
    onShow();
    setText(Application.gameTexts.lookupString("RESET_GAME_DATA"), "+");
    setSoftIcons(Resources.softLeftIcon, Resources.softBackIcon);
    // The left soft key shows Yes and the right soft key shows No.
    setSoftLabels(Application.gameTexts.lookupString("ID_YES"), Application.gameTexts.lookupString("ID_NO"));
    setHeader(new Font(Application.gameTexts.lookupString("GAME_TYPE_CHAMPIONSHIPS")));
  }
  

  protected final void onBack()
  {
    Application.getScreenManager().setScene(new MainMenu());
  }
  
  /**
   * Yes leads to NameEntryScreen to set up a new career; any other option opens MainScreen.
   */
  protected final void onSelect()
  {
    if (selectedOption == 1) {
      Application.getScreenManager().setScene(new NameEntryScreen());
    } else
      Application.getScreenManager().setScene(new MainScreen());
  }
}
