package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen showing wrapped text, scrolled with the keys when it doesn't fit the panel.
 */
public class TextScrollScreen extends Screen {
    /**
     * List of lines of text to display (after wrapping).
     */
    private Vector lines = new Vector();

    /**
     * Height of all wrapped lines minus 2. Scrolling turns on only when this exceeds pageCount.
     */
    private int contentHeight = 0;

    /**
     * Current vertical scrolling, in 4096.
     */
    private long scrollPos = 0;

    /**
     * When false, render centers the text vertically and advance ignores the keys.
     */
    private boolean scrolling = false;

    private Screen returnScreen = null;

    @Override
    protected final void onKeyReleased(int key) {
    }

    @Override
    public final void onShow() {
        // the page covers the whole panel
        pageIndex = panelWidth;
        // For this screen pageIndex holds the panel width and pageCount the panel height. render
        // and advance use pageCount as the visible height.
        pageCount = panelHeight;
    }

    @Override
    protected final void onKeyPressed(int key) {
        
        switch (canvas.getGameAction(key)) {
            case Canvas.FIRE:
                onSelect();
                break;
        }
    }

    public final void advance(long aDeltaTime) {
        super.advance(aDeltaTime);
        if (!scrolling) {
            return;
        }
        // scroll text up+down
        if (Application.isUpPressed() && (scrollPos < 0)) {
            // scrollPos stays at or below 0. The up key moves it back toward 0, adding 30 per
            // time unit in 4096ths of a pixel. For example, a delta of 33 adds 990, about a
            // quarter pixel.
            scrollPos += aDeltaTime * 30;
        }

        if (Application.isDownPressed()) {
            // The limit is the height of the lines that don't fit, as a negative 4096 value. For
            // example, line height 10, 20 lines and pageCount 100 give -10*(20-10)*4096 = -409600,
            // a 100 px scroll.
            long limit = -Application.smallGreyFont.getLineHeight() * (lines.size() - pageCount / Application.smallGreyFont.getLineHeight()) * 4096;
            
            if (scrollPos > limit) {
                scrollPos -= aDeltaTime * 30;
            }
        }
    }

    public final void render(Graphics g) {
        // render text lines
        int lineOffset = Application.smallGreyFont.getLineHeight();

        int offset = 0;

        if (!scrolling) {
            // This is negative when the text is taller than the page, but in that case scrolling
            // is on and the offset stays 0.
            offset = (pageCount - lineOffset * lines.size()) / 2;
        }

        String line;
        int yLine;

        g.setClip(0, this.panelY, panelWidth, panelHeight);

        for (int i = 0; i < lines.size(); i++) {
            // vertical offset
            yLine = this.panelY + 0 + lineOffset * i + (int) (scrollPos / 4096) + offset;
            // visibility culling in application coordinates
            if ((yLine >= 0) && (yLine <= Application.screenHeight)) {
                line = (String) lines.elementAt(i);

                Screen.drawText(g, line, 0 + panelWidth / 2, yLine,
                        Graphics.TOP | Graphics.HCENTER, 0);
            }
        }
    }

    /**
     * Wraps and stores the text; scrolling is enabled when it doesn't fit the page.
     *
     * @param aText
     * @param aDelimiter
     */
    public final void setText(String aText, String aDelimiter) {
        // format message to display
        lines = Font.wrapText(aText, aDelimiter, Application.screenWidth, 0);
        contentHeight = lines.size() * Application.smallGreyFont.getLineHeight() - 2;

        scrolling = contentHeight > this.pageCount;
        // The wheels are shown only when the text scrolls.
        visible = scrolling;
    }

    public TextScrollScreen(boolean scrollsText) {
        // scrolling is decided later by setText
        setVisible(scrolling);
    }

    public TextScrollScreen(boolean scrollsText, Screen returnScr) {
        scrolling = scrollsText;
        returnScreen = returnScr;

        setVisible(scrolling);
    }

    @Override
    protected void onBack() {
        // Returns only when both a right soft icon and a return screen are set. Otherwise back
        // does nothing.
        if ((rightSoftIcon != null) && (returnScreen != null)) {
            Application.getScreenManager().setScene(returnScreen);
            returnScreen.onExit();
        }
    }
    @Override
    protected void onSelect() {
        if ((leftSoftIcon != null) && (returnScreen != null)) {
            Application.getScreenManager().setScene(returnScreen);
            returnScreen.onExit();
        }
    }
}
