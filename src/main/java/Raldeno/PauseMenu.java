/*
 * Vertical pause menu whose items are Screen labels held in column 0 of columns, a Font used as an
 * entry list. Up and down move selectedIndex with wrap-around and keep it inside a window of
 * visibleRows rows starting at scrollOffset. Fire and the select soft key both hand the index to
 * performAction. render recomputes visibleRows and itemCount from the panel each frame, and key
 * handling reads those values, so scrolling only takes effect after a first render.
 */
package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class PauseMenu extends Screen{
    
    /**
     * Horizontal gap in pixels added after each column's width in render.
     */
    private static int itemGap = 4;
    
    
    protected Vector columns;
    
    protected int selectedIndex;    
    
    private boolean navigable;
    private int scrollOffset;
    private int visibleRows;
    private int itemCount;
    
    
    protected void onBack()
    {
        
    }
    
    protected final void onKeyReleased(int k)
    {
    }
    
    protected final void onKeyPressed(int k)
    {
        int MAX_SCROLL_INDEX;
        int ga = canvas.getGameAction(k);

        if(navigable)
        {
            switch(ga)
            {
                case Canvas.UP:
        
                    // Example: with 5 items and visibleRows 3, UP from index 0 wraps to 4 and sets
                    // scrollOffset to 2, so the last three rows show.
                    MAX_SCROLL_INDEX =  getColumn(0).entries.size() ;

                    if(selectedIndex <= 0)
                    {
                        selectedIndex = MAX_SCROLL_INDEX - 1;
                        if(itemCount > visibleRows) scrollOffset = itemCount - visibleRows;  
                    }    
                    else
                    {
                        selectedIndex --;
                        // Stepping up above the window pulls scrollOffset down to the new index.
                        if(itemCount > visibleRows)
                        if(scrollOffset > selectedIndex) scrollOffset = selectedIndex;
                    }
                    break;
                    
                case Canvas.DOWN:
                    
                    MAX_SCROLL_INDEX =  getColumn(0).entries.size() - 1 ;

                    if(selectedIndex >= MAX_SCROLL_INDEX)
                    {
                        selectedIndex = 0;
                        // Wrapping to the first item also resets the window to the top.
                        scrollOffset = 0;
                    }
                    else
                    {
                        selectedIndex ++;
                        // Example: with 3 visible rows and offset 0, moving from index 2 to 3
                        // gives 3 >= 0 + 3, so the offset becomes 1.
                        if(itemCount > visibleRows)
                            if(selectedIndex >= scrollOffset + visibleRows) scrollOffset =  selectedIndex - visibleRows + 1;
                    }
                    break;
                    
                case Canvas.FIRE:                    
                    
                    // An index of -1 means no selection, and fire then does nothing.
                    if(selectedIndex != -1) 
                        performAction(selectedIndex);
                    
                    break;
            }
        } 
    }
    
    protected void onSelect()
    {
        performAction(selectedIndex);


    }
    
    public final void onShow()
    {
        pageIndex = panelWidth;
        pageCount = panelHeight;
    }
    
    protected void onExit()
    {
        selectedIndex = 0;
        scrollOffset = 0;
    }
    

    
    public PauseMenu()
    {
        
        columns = new Vector();
        navigable = true;
        selectedIndex = 0;
        scrollOffset = 0;
        visibleRows = 0;
        itemCount = 0;
        visible = true;
        
        // One column with trackLength 4096, which render scales to the full pageIndex width.
        columns.addElement(new Font((long) 4096, 1));
        selectedIndex = 0;
        scrollOffset = 0;
    }

    public PauseMenu(boolean frozen)
    {
        this();
        // Item order must match the case numbers in performAction: 0 resume, 1 restart, 2 help, 3
        // options, 4 main menu.
        addItem(Application.gameTexts.lookupString("ID_MENU_RESUME"));
        addItem(Application.gameTexts.lookupString("ID_MENU_RESTART"));
        addItem(Application.gameTexts.lookupString("ID_HELP"));
        addItem(Application.gameTexts.lookupString("ID_OPTIONS"));
        addItem(Application.gameTexts.lookupString("ID_MAIN_MENU"));
        
        setSoftIcons(Resources.softLeftIcon, null);

        String c = Application.gameTexts.lookupString("SOFT_BUTTON_SELECT");
        String l = Application.gameTexts.lookupString("SOFT_BUTTON_EXIT");
        setSoftLabels(c, l);

        setHeader(new Font(Application.gameTexts.lookupString("ID_PAUSE_MENU")));
        // Music is released while paused; cases 0 and 1 of performAction start it again.
        Application.releaseMusic();
    }
    
    public void performAction(int id)
    {
        switch (id) {
            case 0:
                // Resume: the game scene continues, and setScene(null) removes the menu overlay.
                Application.getGameScene().resume();
                Application.getScreenManager().setScene(null);
                Application.playMusic("/skiJump.mid");
                break;

            case 1:
                
                // The level is prepared first because the overlay below reads Font.levelIndex and
                // Font.raceType. Any other menuState leaves them unchanged.
                if (MainMenu.menuState == 2) 
                    Font.startTimeTrial(0);
                else if (MainMenu.menuState == 3) 
                    Font.prepareLevel(0);
                else if (MainMenu.menuState == 5) 
                    Font.startRace(0);
                // The fresh Screen is built from Font.levelIndex, Font.raceType and the current
                // player, and the game scene then resumes with it.
                Application.getGameScene().setScene(new Screen(Font.levelIndex,Font.raceType,Application.raceManager.currentPlayer));
                Application.getGameScene().resume();
                Application.getScreenManager().setScene(null);
                Application.playMusic("/skiJump.mid");
                break;

            case 2:
                Application.getScreenManager().setScene(new HelpTopicsMenu());
                break;

            case 3:
                Application.getScreenManager().setScene(new MainScreen());
                break;

            case 4:
                // The main menu item asks for confirmation through AbortGameDialog.
                Application.getScreenManager().setScene(new AbortGameDialog());
                break;
        }
    }
    
    public final void addItem(String label)
    {
        // Each label becomes a Screen entry, and render calls its paintLabel.
        getColumn(0).entries.addElement(new Screen(label));
    }
    
    public final void addItem(Screen screen, int columnIndex)
    {
        getColumn(0).entries.addElement(screen);
    }
    
    /**
     * Casts without checking; every element added to columns in this class is a Font.
     */
    private Font getColumn(int columnIndex)
    {
        return (Font)columns.elementAt(columnIndex);
    }
  
    
    public final void clearItems()
    {
        for(int i = 0;i < columns.size();i++)
            getColumn(i).resetEntries();
    }
    
    public final void render(Graphics g)
    {     
        g.setClip (0, panelY, pageIndex, pageCount);
        
        // Rows are 18 pixels high. Example: pageCount 144 gives 8 visible rows.
        visibleRows = pageCount / 18;
        itemCount = getColumn(0).entries.size();
        
        int baseY = panelY + 5;
        
        
        if (itemCount < visibleRows) 
        {
            int menuHeight = itemCount * 18;
            // Fewer items than rows are centred. Example: 5 items in 144 pixels give menuHeight 90
            // and baseY panelY + 27, with no scroll.
            baseY = panelY + pageCount/2 - menuHeight/2;
            scrollOffset = 0;
        }
        
        int endIndex = visibleRows;
        // endIndex is the smaller of visibleRows and itemCount.
        if(visibleRows > itemCount) endIndex = itemCount;

        for(int i = scrollOffset;i < scrollOffset + endIndex;i ++)
        {
            int y = baseY + (i - scrollOffset)*18;
            int currentX = 0;
            if(i == selectedIndex)
            {
                // The highlight is three selectionIcon copies: one at the screen centre and one
                // each side, offset by a sixth of the icon width. All sit 4 pixels above the row.
                g.drawImage(Resources.selectionIcon,Application.screenWidth/2 - Resources.selectionIcon.getWidth()/6,y - 4, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(Resources.selectionIcon,Application.screenWidth/2 + Resources.selectionIcon.getWidth()/6,y - 4, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(Resources.selectionIcon,Application.screenWidth/2,y - 4, Graphics.TOP | Graphics.HCENTER);

            }
            
            for(int j = 0;j < columns.size();j ++)
            {
                Font column = getColumn(j);
                // availableWidth keeps the factor 4096 and is divided by it where it is used.
                // Example: pageIndex 176 and trackLength 4096 give a full 176-pixel column.
                long availableWidth = pageIndex * column.trackLength;
                Screen screen = (Screen)column.entries.elementAt(i);
                
                if(screen.isVisible())
                {
                    screen.paintLabel(g, currentX, y, (int)(availableWidth / 4096), column.width);
                }
                currentX += (availableWidth / 4096) + itemGap;     
            }

        }
	
        // Restores the full-screen clip for whatever is drawn next.
        g.setClip (0, 0, Application.screenWidth, Application.screenHeight);

    }
}
