/*
 * Scrollable results table made of columns, each a Font whose entries vector holds one Screen
 * label per row, with optional headers drawn above. The strType constructor sets up three columns
 * for rank, nick and a result value, and populate fills them from two parallel vectors. render
 * both scrolls, by polling the held up and down keys, and draws the rows, the selected row, the
 * headers and the scroll wheels. Scrolling therefore advances once per frame.
 */
package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ResultsScreen extends Screen
{

    /**
     * Pixel gap added after each column's width in render.
     */
    private static int columnGap = 4;
 
    protected Vector headers;
    protected Vector columns;
    /**
     * Largest scroll offset in pixels, recomputed in render from the row count.
     */
    private int maxScroll;
    private int scrollPosition;

    /**
     * -1 means no highlighted row.
     */
    private int selectedRow;
    public boolean showHeaders;

    protected void onSelect()
        {
        }

    public final void addItem(Screen screen, int columnIndex)
        {
            // columns must already hold a Font at columnIndex, since getColumn casts the element.
            getColumn(columnIndex).entries.addElement(screen);
        }

    public final void onShow()
        {
            pageIndex = panelWidth;
            pageCount = panelHeight;
        }

    protected final void onKeyReleased(int k)
        {
        }

    public final void clearRows()
        {
            for (int i = 0; i < columns.size(); i++)
            {
                getColumn(i).resetEntries();
            }
        }

    /**
     * Out-of-range rows, including any row of an empty table, select -1, which disables the
     * highlight.
     */
    final void selectRow(int row)
        {
            if (row >= 0 && row < getColumn(0).entries.size())
            {
                selectedRow = row;
            }
            else
            {
                selectedRow = -1;
            }
        }

    private Font getColumn(int columnIndex)
        {
            return (Font) columns.elementAt(columnIndex);
        }

    
    protected final void onKeyPressed(int k)
        {
            // Only fire is handled. It calls onSelect, which is empty here and can be overridden.
            int ga = canvas.getGameAction(k);

                switch (ga)
                {

                    case Canvas.FIRE:

                onSelect();

                        break;
                }
            
        }

    public final void render(Graphics g)
        {

            // One row more than the entries is counted. Example: 10 rows and pageCount 150 give 11
            // * 18 - 150 = 48 pixels of scroll.
            maxScroll = (getColumn(0).entries.size() + 1) * 18;
            maxScroll -= pageCount;
            if (maxScroll < 0)
            {
                maxScroll = 0;
            }

            if (Application.isDownPressed())
            {
                // Scrolling moves 5 pixels per frame while the key is held and is clamped to
                // 0..maxScroll.
                scrollPosition += 5;

                if (scrollPosition > maxScroll)
                {
                    scrollPosition = maxScroll;
                }
            }
            else
            {
                if (Application.isUpPressed())
                {
                    scrollPosition -= 5;

                    if (scrollPosition < 0)
                    {
                        scrollPosition = 0;
                    }
                }
            }

            int buttonHeight = 13;

            // The top 13 pixels of the panel are kept out of the row clip.
            g.setClip(0, panelY + buttonHeight, pageIndex, pageCount - buttonHeight);

            int size = (getColumn(0).entries.size());

            int toIndex = size - 1;
            int yPos = panelY;

            if (showHeaders)
            {
                // With headers, the first row starts one 18-pixel row lower, leaving space for the
                // header line.
                yPos = panelY + 18;
            }

            for (int i = 0; i <= toIndex; i++)
            {
                int xPos = 0;

                int newI = i;

                if (newI < 0)
                {
                    newI += size;
                }

                if (newI >= size)
                {
                    newI -= size;
                }

                // Rows are 18 pixels apart and shifted up by scrollPosition.
                int currentY = yPos + i * 18 - scrollPosition;

                if (i == selectedRow)
                {
                    // The highlight bar spans the full screen width and starts 4 pixels above the
                    // row.
                    g.setColor(0xFF004D6D);
                    g.fillRect(0, currentY - 4, Application.screenWidth, 18);
                }

                for (int j = 0; j < columns.size(); j++)
                {
                    Font column = getColumn(j);
                    // Example: pageIndex 176 and trackLength 614 give 176 * 614 / 4096 = 26
                    // pixels.
                    long availableWidth = pageIndex * column.trackLength / 4096;
                    Screen screen;

                    screen = (Screen) column.entries.elementAt(newI);

                    if (screen.isVisible())
                    {
                        screen.paintLabel(g, xPos, currentY, (int) availableWidth, column.width);
                    }

                    xPos += (availableWidth + columnGap);

                }
            }

            // the header part has to be drawn over the entries
            // so we are forced to set the clipping again
            g.setClip(0, panelY, pageIndex, pageCount);

            if (showHeaders)
            {
                
                    int tempXPos = 0;

                    for (int j = 0; j < columns.size(); j++)
                    {
                        Font column = getColumn(j);

                        long availableWidth = pageIndex * column.trackLength;
 
                        // Width 1 centres the header in its column; any other width aligns it
                        // left.
                        if (column.width == 1)
                        {
                            drawText(g, 
                                     (String) headers.elementAt(j), 
                                     tempXPos + (int) (availableWidth / 4096) / 2, 
                                     panelY, 
                                     Graphics.TOP | Graphics.HCENTER,
                                     0);
                        }
                        else
                        {
                            drawText(g, 
                                     (String) headers.elementAt(j), 
                                     tempXPos, 
                                     panelY, 
                                     Graphics.TOP | Graphics.LEFT,
                                     0);
                        }

                        tempXPos += (int) (availableWidth / 4096) + columnGap;
                    }
                


            }

            // The full clip uses the canvas size when a canvas is set and the stored screen size
            // otherwise.
            if (canvas == null)
            {
                g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
            }
            else
            {
                g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            }



            // Wheels appear only when there is something to scroll and the screen is wider than
            // 128 pixels.
            if (maxScroll > 0)
            {
                if (Application.screenWidth > 128)
                {
                    drawWheels(g);
                }
            }

        }

    /**
     * Starts with one full-width column (trackLength 4096), no headers and no selected row.
     */
    public ResultsScreen()
        {
            maxScroll = 0;
            scrollPosition = 0;
            columns = null;

            headers = new Vector();

            selectedRow = 0;
            showHeaders = false;
            visible = true;

            columns = new Vector();
            columns.addElement(new Font((long) 4096, 1));

            maxScroll = 0;
            scrollPosition = 0;
            selectedRow = -1;
        }

    public ResultsScreen(String strType)
        {
            this();

            // Replaces the single column made by this() with three.
            columns = new Vector();

            // Example at pageIndex 176: the three columns get 26, 70 and 79 pixels.
            columns.addElement(new Font((long) 614, 4));
            columns.addElement(new Font((long) 1638, 4));
            columns.addElement(new Font((long) 1843, 1));

            headers.addElement(Application.smallGreyFont.encodeText(""));
            headers.addElement(Application.gameTexts.lookupString("ID_RESULTS_NICK"));
            headers.addElement(Application.gameTexts.lookupString(strType));

        showHeaders = true;
        visible = false;
        // The round shown is lapCounter + 1 out of 2, so lapCounter 0 shows 1/2.
        int r = Application.raceManager.lapCounter + 1;
            String headertext = Application.gameTexts.lookupString("ID_ROUND_OF_COMPETITION") + 
                                Application.smallGreyFont.encodeText(" " + r + "/2 ") +
                                Application.gameTexts.lookupString("ID_ROUND_RESULTS");

            Font txt = new Font(headertext);
            setHeader(txt);

        setSoftIcons(Resources.softLeftIcon,Resources.softBackIcon);
        String left = Application.gameTexts.lookupString("SOFT_BUTTON_EXIT");
        String right = Application.gameTexts.lookupString("SOFT_BUTTON_NEXT");
        setSoftLabels(left,right);
        }

    /**
     * Clears all rows, then adds one row per entry of s1: a rank " i. " numbered from 1, the s1
     * string, and the s2 string at the same index. s2 needs at least as many entries as s1.
     */
    public void populate(Vector s1, Vector s2)
        {
            this.clearRows();

            for (int i = 0; i < s1.size(); i++)
            {
                this.addItem(new Screen(Application.smallGreyFont.encodeText(" " + (i + 1) + ". ")), 0);
                this.addItem(new Screen((String) s1.elementAt(i)), 1);
                this.addItem(new Screen((String) s2.elementAt(i)), 2);
            }
        }
}
