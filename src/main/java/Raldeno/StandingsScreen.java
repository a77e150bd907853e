/*
 * Builds the championship standings table of 20 riders, using the order from Font.sortRanks, with
 * columns for rank, nickname and credits. The player's entry, rider index 0, shows the entered
 * name and is selected. Select moves to the next screen if one was given, and back does nothing.
 */
package Raldeno;

import java.util.Vector;

public final class StandingsScreen extends ResultsScreen
{
  private Screen nextScreen;
  

  protected final void onBack() {}
  
  public StandingsScreen(Screen paramScreen)
  {
    nextScreen = paramScreen;
    buildResults();
  }
  

  public StandingsScreen()
  {
    buildResults();
  }
  

  protected final void onSelect()
  {
    if (nextScreen != null) {
      Application.getScreenManager().setScene(nextScreen);
    }
  }
  
  private void buildResults()
  {
    columns = new Vector();
    

    columns.addElement(new Font(614L, 4));
    columns.addElement(new Font(1638L, 4));
    columns.addElement(new Font(1843L, 1));
    

    headers.addElement(Application.smallGreyFont.encodeText(""));
    headers.addElement(Application.gameTexts.lookupString("ID_RESULTS_NICK"));
    headers.addElement(Application.gameTexts.lookupString("ID_RESULTS_CREDITS"));
    


    showHeaders = true;
    visible = false;
    setHeader(new Font(Application.gameTexts.lookupString("ID_CHAMPIONSHIPS_RESULTS")));
    clearRows();
    
    // Row index of the player; it stays -1 if rider 0 is not among the 20 ranks read.
    int i = -1;
    
    Font.sortRanks();
    for (int j = 0; j < 20; j++)
    {
      // Font.rankOrder maps each rank position to a rider index, which keys both the name text and
      // the score.
      int k = Font.rankOrder[j];
      // For example, gender 1 and rider 5 give the key "RIDER_NAME_1_5".
      String str = Application.gameTexts.lookupString(new StringBuffer().append("RIDER_NAME_").append(RaceManager.gender).append("_").append(k).toString());
      

      if (k == 0) {
        str = NameEntryScreen.playerName;
        i = j;
      }
      
      int m = Font.championshipScores[k];
      
      // Each rank adds three cells in column order 0, 1, 2; for example, j = 0 gives the rank cell
      // " 1. ".
      addItem(new Screen(Application.smallGreyFont.encodeText(new StringBuffer().append(" ").append(j + 1).append(". ").toString())), 0);
      


      addItem(new Screen(str), 1);
      


      addItem(new Screen(Application.smallGreyFont.encodeText(new StringBuffer().append("").append(m).toString())), 2);
    }
    



    // Highlights the player's row so they can see their own place.
    selectRow(i);
    setSoftIcons(Resources.softLeftIcon, null);
    setSoftLabels(Application.gameTexts.lookupString("SOFT_BUTTON_EXIT"), Application.gameTexts.lookupString("SOFT_BUTTON_NEXT"));
  }
}
