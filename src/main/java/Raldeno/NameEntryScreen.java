/*
 * Multi-tap name entry. Releases of digit keys 2–9 pick letters, and repeated releases of one key
 * cycle through its group. A pending letter is committed when another key is released or when
 * advance sees 700 ms pass, and key -8 deletes. render centres the text with a cursor or the
 * pending letter to its right. onSelect either shows an info screen for an empty name, or stores
 * playerName, clears game state via Font and moves to GenderScreen.
 */
package Raldeno;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class NameEntryScreen extends Screen
{

    // key mapping stuff
    private static char[] lettersABC = { 'A', 'B', 'C' };
    private static char[] lettersDEF = { 'D', 'E', 'F' };
    private static char[] lettersGHI = { 'G', 'H', 'I' };
    private static char[] lettersJKL = { 'J', 'K', 'L' };
    private static char[] lettersMNO = { 'M', 'N', 'O' };
    private static char[] lettersPQRS = { 'P', 'Q', 'R', 'S' };
    private static char[] lettersTUV = { 'T', 'U', 'V' };
    private static char[] lettersWXYZ = { 'W', 'X', 'Y', 'Z' };
    /**
     * Shared across instances. The no-argument constructor starts editing from it, and onSelect
     * writes the confirmed text back.
     */
    public static String playerName;

    /**
     * Presses are ignored; all input is handled on release.
     */
    protected final void onKeyPressed(int keyCode)
        {
        }

    protected final void onKeyReleased(int key)
        {
            // Deleting also drops the pending letter, because lastKey and pressCount are reset
            // without calling appendChar.
            if (key == -8)
            {
                // delete character
                lastKey = -1;
                pressCount = 0;

                if (text.length() > 0)
                {
                    text = text.substring(0, text.length() - 1);
                }
            }
            else
            {
                // Example: releasing 7 three times within 700 ms leaves pressCount 2. Releasing 3
                // then commits lettersPQRS[2], 'R', and starts a new pending key.
                if (lastKey != key)
                {
                    // append last pressed character
                    appendChar(lastKey, pressCount);

                    // store new key
                    lastKey = key;
                    // reset press count
                    pressCount = 0;
                }
                else
                {
                    // count the number of times it was pressed
                    ++pressCount;
                }
            }

            // get current time
            lastKeyTime = System.currentTimeMillis();
        }

    public final void advance(long elapsedMilliseconds)
        {
            // get current time
            long curTime = System.currentTimeMillis();

            // This also runs on every later frame with lastKey -1, which appendChar ignores, so
            // repeated timeouts add nothing.
            if (curTime - lastKeyTime > 700)
            {
                // time moved on...
                appendChar(lastKey, pressCount);
                lastKey = -1;
                pressCount = 0;
            }

            if (lastKey != -1)
            {
                // display the character being entered
                char c = getLetter(lastKey, pressCount);

                // getLetter yields 0 for keys outside 2–9, and then no pending letter is shown.
                if (c != 0)
                {
                    cursorText = "" + c;
                }
                else
                {
                    cursorText = "";
                }
            }
            else
            {
                // With nothing pending, the cursor toggles on each advance call, alternating
                // between "_" and a space.
                cursorVisible = !cursorVisible;
                cursorText = cursorVisible == false ? " " : "_";
            }
        }

    private void appendChar(int lk, int pc)
        {
            if (lk != -1)
            {
                // display the character being entered
                char c = getLetter(lk, pc);

                if (c != 0)
                {
                    // At maxLength the last character is overwritten instead of a new one being
                    // appended, so a full name keeps its length.
                    if (text.length() < maxLength)
                    {
                        text += Application.smallGreyFont.encodeText("" + c);
                    }
                    else
                    {
                        text = text.substring(0, maxLength - 1);
                        text += (Application.smallGreyFont).encodeText("" + c);
                    }
                }
            }
        }

    public final void render(Graphics g)
        {
            int labelGap = Application.smallGreyFont.getLineHeight();
            // pageCount is assigned only in onShow, from panelHeight, so this centres one text
            // line vertically in the panel. Example: height 100 and line height 12 give an offset
            // of 44.
            int heightOffset = (pageCount - labelGap) / 2;

            g.setClip(0, panelY, panelWidth, panelHeight);

            int currentY = panelY + 0;
            currentY += heightOffset;

            drawText(g, text, 0 + panelWidth / 2, currentY, Graphics.TOP | Graphics.HCENTER, 0);

            int textWidth = measureText(text, 0);
            // The text is centred on panelWidth / 2, so its right edge is at panelWidth / 2 +
            // textWidth / 2. The cursor is drawn left-aligned one pixel past that edge.
            drawText(g, Application.smallGreyFont.encodeText(cursorText), 1 + textWidth / 2 + panelWidth / 2, currentY, Graphics.TOP | Graphics.LEFT, 0);
        }

    protected final void onBack()
        {
            Navigator.navigate(this, Navigator.MENU_A1, 3);
        }
    // input string
    protected String text;
    private int maxLength = 8;
    private int lastKey = -1;
    private int pressCount = 0;

    /**
     * Time of the last key release; advance compares it against the 700 ms commit delay.
     */
    private long lastKeyTime = 0;
    // a brief assumption - if enough amount
    // of milliseconds passed between keypresses
    // then the user means the result is a new character
    private String cursorText = "";
    private boolean cursorVisible = true;

    /**
     * Maps a key and its press count to a letter, taking pc modulo the group size so extra presses
     * wrap. Example: key 2 released five times gives pc 4, and 4 % 3 = 1 selects 'B'. Any other
     * key returns 0.
     */
    private static char getLetter(int lk, int pc)
        {
            char c = 0;

            switch (lk)
            {
                // A B C
                case Canvas.KEY_NUM2:
                    c = lettersABC[pc % 3];
                    break;

                // D E F
                case Canvas.KEY_NUM3:
                    c = lettersDEF[pc % 3];
                    break;

                // G H I
                case Canvas.KEY_NUM4:
                    c = lettersGHI[pc % 3];
                    break;

                // J K L
                case Canvas.KEY_NUM5:
                    c = lettersJKL[pc % 3];
                    break;

                // M N O
                case Canvas.KEY_NUM6:
                    c = lettersMNO[pc % 3];
                    break;

                // P Q R S
                case Canvas.KEY_NUM7:
                    c = lettersPQRS[pc % 4];
                    break;

                // T U V
                case Canvas.KEY_NUM8:
                    c = lettersTUV[pc % 3];
                    break;

                // W X Y Z
                case Canvas.KEY_NUM9:
                    c = lettersWXYZ[pc % 4];
                    break;
            }

            return c;
        }

    /**
     * Sets only the text; the soft labels, icons and header come from the no-argument constructor.
     */
    public NameEntryScreen(String text)
        {
            this.text = text;
        }

    public final void onShow()
        {
            pageIndex = panelWidth;
            pageCount = panelHeight;
        }

    public NameEntryScreen()
        {
            this(playerName);
            setSoftLabels(Application.gameTexts.lookupString("ID_YES"), Application.gameTexts.lookupString("ID_NO"));
            setSoftIcons(Resources.softLeftIcon, Resources.softBackIcon);
            setHeader(new Font(Application.gameTexts.lookupString("ID_ENTER_PLAYER_NAME")));
        }

    protected final void onSelect()
        {
            // An empty name is refused, and an info TextScrollScreen built with this screen is
            // shown instead.
            if (text.length() < 1)
            {
                TextScrollScreen scrollScreen = new TextScrollScreen(false, this);
                scrollScreen.setHeader(new Font(Application.gameTexts.lookupString("ID_INFO")));
                scrollScreen.setSoftIcons(Resources.softLeftIcon, null);
                scrollScreen.onShow();

                String labelText = (Application.gameTexts.lookupString("ID_EMPTY_STRING_TEXT") + Application.smallGreyFont.encodeText("+"));
                scrollScreen.setText(labelText, "+");

                Application.getScreenManager().setScene(scrollScreen);
            }
            else 
            {
                playerName = text;
                // Font.clearGameState runs only once a non-empty name is confirmed.
                Font.clearGameState();
                Application.getScreenManager().setScene(new GenderScreen());
            }
        }
}
