/*
 * Championship menu with two items. New career opens a reset confirmation, and continue loads the
 * saved state and opens track selection. Back returns to MainMenu.
 */
package Raldeno;

public final class MainMenu2 extends PauseMenu
{
  protected final void onSelect()
  {
    /*Select option */
    performAction(this.selectedIndex);
  }
  
  protected final void onBack()
  {
    Application.getScreenManager().setScene(new MainMenu());
  }
  
  /**
   * The index follows the order of addItem in the constructor: 0 is new career, 1 is continue, and
   * any other value does nothing.
   */
  public final void performAction(int paramInt)
  {
    switch (paramInt)
    {
    default: 
      break;
    case 0: 
      Application.getScreenManager().setScene(new ResetConfirmScreen(1));
      break;
    case 1: 
      // A failed load is ignored and TrackSelectScreen still opens, keeping the previous
      // RaceManager.gender.
      try
      {
        Font.loadGameState();
        RaceManager.gender = Font.careerGender;
      } catch (Exception localException) {}
      Application.getScreenManager().setScene(new TrackSelectScreen());
    }
  }
  public MainMenu2()
  {
    setHeader(new Font(Application.gameTexts.lookupString("GAME_TYPE_CHAMPIONSHIPS")));
    



    addItem(Application.gameTexts.lookupString("ID_NEW_CAREER"));
    addItem(Application.gameTexts.lookupString("ID_CONTINUE"));
    




    setSoftIcons(Resources.softLeftIcon, Resources.softBackIcon);
    setSoftLabels(Application.gameTexts.lookupString("SOFT_BUTTON_SELECT"), Application.gameTexts.lookupString("SOFT_BUTTON_BACK"));
  }
}
