package Raldeno;

public final class MainMenu2 extends GameScreenBase
{
  protected final void onSelect()
  {
    /*Select option */
    performAction(this.selectedIndex);
  }
  
  protected final void onBack()
  {
    Application.getScreenManager().show(new MainMenu());
  }
  
  /**
   * Index 0 starts a new career through the reset prompt and index 1 continues; any other index
   * does nothing.
   */
  public final void performAction(int paramInt)
  {
    switch (paramInt)
    {
    default: 
      break;
    case 0: 
      Application.getScreenManager().show(new ResetConfirmScreen(1));
      break;
    case 1: 
      // A failed load is ignored and GameScreen still opens, keeping the previous
      // RaceManager.frameCounter.
      try
      {
        Font.loadGameState();
        RaceManager.frameCounter = Font.progressA;
      } catch (Exception localException) {}
      Application.getScreenManager().show(new GameScreen());
    }
  }
  public MainMenu2()
  {
    setHeader(new Font(Application.localization.getString("GAME_TYPE_CHAMPIONSHIPS")));
    



    addItem(Application.localization.getString("ID_NEW_CAREER"));
    addItem(Application.localization.getString("ID_CONTINUE"));
    




    setSoftIcons(Resources.GameView, Resources.soundEnabled);
    setSoftLabels(Application.localization.getString("SOFT_BUTTON_SELECT"), Application.localization.getString("SOFT_BUTTON_BACK"));
  }
}
