package Raldeno;

public final class ResetConfirmScreen extends TextScrollScreen
{
  private int selectedOption = 1;
  

  public ResetConfirmScreen(int paramInt)
  {
    super(false);
    
    onShow();
    setText(Application.localization.getString("RESET_GAME_DATA"), "+");
    setSoftIcons(Resources.GameView, Resources.soundEnabled);
    setSoftLabels(Application.localization.getString("ID_YES"), Application.localization.getString("ID_NO"));
    setHeader(new Font(Application.localization.getString("GAME_TYPE_CHAMPIONSHIPS")));
  }
  

  /**
   * Back returns to MainMenu, not to the MainMenu2 that opened this prompt.
   */
  protected final void onBack()
  {
    Application.getScreenManager().show(new MainMenu());
  }
  
  /**
   * Yes leads to PlayerConfig to set up a new career; any other option opens MainScreen.
   */
  protected final void onSelect()
  {
    if (selectedOption == 1) {
      Application.getScreenManager().show(new PlayerConfig());
    } else
      Application.getScreenManager().show(new MainScreen());
  }
}
