package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Base screen with a header, a content panel, menu wheels and soft keys
public class Screen implements GameScreen {
    /**
     * Animation timer, in 4096.
     */
    protected long animTime = 0;
    
    /**
     * panelY, panelWidth and panelHeight are set only by layoutPanel.
     */
    protected int panelY;
    
    protected int panelWidth;
    
    protected int panelHeight;
    
    /**
     * Their meaning depends on the subclass: TextScrollScreen stores width and height here, and
     * the three-argument constructor stores its arguments swapped. onKey hands both to
     * CountdownScreen.
     */
    protected int pageIndex;
    protected int pageCount;
    /**
     * Whether the menu wheels are drawn.
     */
    protected boolean visible;
    
    /**
     * Vertical offset added to the menu wheels.
     */
    protected int offsetY = 0;
    
    protected Canvas canvas;
    
    protected Image leftSoftIcon;
    protected Image rightSoftIcon;
    
    /**
     * Soft keys flag, determines which labels to display.
     * 1  Draw softkeys
     * 2  Draw softkey icons
     */
    private int softKeyFlags;
    
    private Font header;
    
    /**
     * Vertical wheel offsets cycled by drawWheels: one rise-and-fall cycle of eight steps, peaking
     * at 4 px.
     */
    private int[] wobbleOffsets = new int[] {0, 1, 2, 3, 4, 3, 2, 1};

    public void advance(long aDeltaTime) {
        animTime += aDeltaTime * 3;
    }
    public static boolean isLandscape() {
        return Application.screenWidth > Application.screenHeight;
    }

    public void update(long aDeltaTime) {
        animTime += aDeltaTime * 3;
    }
    public void onShow() {
    }
    public void stop() {
    }
    protected void onBack() {
    }
    public boolean isModal() {
        return false;
    }
    /**
     * 
     * @param anInput
     */
    public void onKey(int anInput) {

        // The key equal to Application.rightSoftKey opens the pause menu. Any other key is
        // checked only for DOWN.
        if (anInput == Application.rightSoftKey) {
            Font.showPauseMenu();
        } else {
            // down opens the countdown screen
            if (Application.canvas.getGameAction(anInput) == Canvas.DOWN) {
                // pageCount is passed first and pageIndex second.
                Application.getGameScene().setScene(new CountdownScreen(this.pageCount, this.pageIndex));
            }
        }
    }
    /**
     * Draws a time with the small font, top-left anchored.
     * @param g
     * @param aTime
     * @param anX
     * @param aY
     * @param aColor not used
     * @param anAnchor not used
     */
    public static void drawTime(Graphics g, long aTime, int anX, int aY, int aColor, int anAnchor) {
        
        // aColor and anAnchor are ignored. The time is always drawn top-left anchored.
        Application.smallGreyFont.drawTime(g, aTime, anX, aY, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Draw the two wheels for menu at the right border, moving them up and down.
     * @param g
     */
    protected final void drawWheels(Graphics g) {
        // move up/down image from left (at bottom) and right (at top)
        int index = wobbleOffsets[(int) ((animTime << 2) / 4096) % wobbleOffsets.length];
        // The step is animTime*4/4096, cycled through wobbleOffsets. For example, animTime 4096
        // gives step 4 and offset 4. The left wheel moves up by the offset while the right wheel
        // moves down, and both are placed using wheelLeft's width.
        g.drawImage(Resources.wheelLeft, Application.screenWidth - Resources.wheelLeft.getWidth() / 2, panelY + panelHeight / 5 - index + offsetY, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(Resources.wheelRight, Application.screenWidth - Resources.wheelLeft.getWidth() / 2, panelY + 3 * panelHeight / 5 + index + offsetY, Graphics.TOP | Graphics.RIGHT);
    }
    /**
     * Paints the panel background, the header, the wheels and the screen content.
     */
    public void paintFrame(Graphics g) {
        // fill the panel area
        g.setColor(0xFF0074A4);
        
        // The top of the panel: screen height minus the 18 px soft-key band minus the 138 px
        // panel. For example, a height of 320 gives 164. This is the same value layoutPanel starts
        // from.
        final int margin = Application.screenHeight - 18 - 138;
        g.fillRect(0, margin, Application.screenWidth, 138);

        // menu header
        if (header != null) {
            header.drawHeader(g);
        }
        
        // Re-laid out before drawing so the wheels and render use the current header height.
        layoutPanel();
        
        // The wheels are drawn only on screens wider than 128 px.
        if (visible && (Application.screenWidth > 128)) {
            drawWheels(g);
        }
        
        render(g);
    }
    
    public void paintSoftKeys(Graphics g) {
        
        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
        g.setColor(0xFFE39B00);
        g.fillRect(0, Application.screenHeight - 18, Application.screenWidth, 18);
        
        // Bit 1 turns on the text labels and bit 2 the icons. Only the no-argument constructor
        // sets the flags, to 2, which gives icons only.
        if ((softKeyFlags & 1) != 0) {
            // display optional label
            String left = leftLabel;
            String right = rightLabel;
            
            // paint text labels
            g.setClip(0, 0, Application.screenWidth, Application.screenHeight);

            if (left != null) {
                // In landscape the left label goes bottom-right and the right label top-right. In
                // portrait they sit at the bottom-left and bottom-right.
                if (isLandscape()) {
                    drawText(g, left, Application.screenWidth - Application.softKeyMargin, Application.screenHeight, Graphics.BOTTOM | Graphics.RIGHT, 0);
                } else {
                    drawText(g, left, Application.softKeyMargin, Application.screenHeight, Graphics.BOTTOM | Graphics.LEFT, 0);
                }
            }
            if (right != null) {
                if (!isLandscape()) {
                    drawText(g, right, Application.screenWidth - Application.softKeyMargin, Application.screenHeight, Graphics.BOTTOM | Graphics.RIGHT, 0);
                } else {
                    drawText(g, right, Application.screenWidth - Application.softKeyMargin, 0, Graphics.TOP | Graphics.RIGHT, 0);
                }
            }
        }
        
        if ((softKeyFlags & 2) != 0) {
            drawSoftIcons(g, leftSoftIcon, rightSoftIcon);
        }             
    }
    /**
     * Paint menu screen with command items.
     */
    public void render(Graphics g) {
        // no point in rendering if still paused
        if (Application.getGameScene().isPaused()) {
            return;
        }
        
        // restore clip to whole game screen
        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
        // hud band
        g.setColor(0xFF070707);
        g.fillRect(0, Application.screenHeight - Application.raceManager.hudHeight, Application.screenWidth, Application.raceManager.hudHeight);

        // In menu state 5 the label is centered horizontally, at one eighth of the screen width
        // from the top.
        if (MainMenu.menuState == 5) {
            // draw current player name
            Screen.drawText(g, rightLabel,
                Application.screenWidth >> 1, Application.screenWidth >> 3,
                Graphics.VCENTER | Graphics.HCENTER, 0);
        }

        // blinking hint text
        if ((((int)(animTime / 4096)) % 4) < 2) {
            // The hint shows while (animTime / 4096) % 4 is 0 or 1, so it is visible for half of
            // each 4-unit cycle.
            Hud.drawLines(g, Hud.pressStartHint,
                Application.screenWidth / 2, 1 * Application.screenHeight / 4);
        }

        // display menu help
        drawSoftIcons(g, null, Resources.raceMenuIcon);
    }

    /**
     * Sets the icons drawn for the soft keys.
     * @param left
     * @param right
     */
    public final void setSoftIcons(Image left, Image right) {
        leftSoftIcon = left;
        rightSoftIcon = right;
    }
    
    /**
     * Text label of the left soft key.
     */
    private String leftLabel;
    /**
     * Text label of the right soft key.
     */
    private String rightLabel;

    /**
     * Sets description text for each softkey defined for current screen.
     * @param anOK
     * @param aBack
     */
    public final void setSoftLabels(String anOK, String aBack) {
        leftLabel = anOK;
        rightLabel = aBack;
    }
    
    /**
     * 
     * @param label
     */
    public Screen(String label) {
        // this(false) runs the boolean constructor, not the no-argument one, so softKeyFlags stays
        // 0.
        this(false);
        this.rightLabel = label;
    }
    public final void setHeader(Font aHeader) {
        header = aHeader;
        
        // The header takes its height from the panel, so the panel is re-laid out whenever the
        // header changes.
        layoutPanel();
    }
    public final void setCanvas(Canvas aCanvas) {
        canvas = aCanvas;
    }
    public final void setVisible(boolean state) {
        visible = state;
    }
    public boolean isVisible() {
        return visible;
    }
    
    /**
     * Creates a screen with the wheels visible.
     * @param modal not used
     */
    public Screen(boolean modal) {
        super();
        // The boolean constructor only sets visible. It does not run layoutPanel.
        visible = true;
    }
    
    protected void onExit() {
        
    }
    /**
     * 
     * @param key
     */
    protected void onKeyPressed(int key) {
    }
    
    protected void onKeyReleased(int key) {
    }
    
    protected void onSelect() {
    }
    public void start() {
    }
        
    public Screen() {
        // 2 means icons only, without text labels.
        softKeyFlags = 2;
        
        layoutPanel();

        // clear input queue
        EventQueue.clear();
    }
    
    /**
     * Creates the screen announcing the current player's run.
     * @param pageIndex kept as page count, handed to the countdown screen
     * @param pageCount kept as page index, handed to the countdown screen
     * @param playerCount
     */
    public Screen(int pageIndex, int pageCount, int playerCount) {
        this.pageCount = pageIndex;
        this.pageIndex = pageCount;
        
        // "Player N" label for the current player
        rightLabel = new StringBuffer().append(Application.gameTexts.lookupString("EDIT_PLAYERS_DEFAULT_PLAYER")).append(Application.smallGreyFont.encodeText(new StringBuffer().append(" ").append(RoundResultsScreen.raceIndex + 1).toString())).toString();
    }
    public void paintLabel(Graphics g, int anX, int anY, int aWidth, int anAlignment) {
        // Alignment 1 centers the label within aWidth. Any other value draws it left-aligned at
        // anX.
        if (anAlignment == 1) {
            Screen.drawText(g, rightLabel, anX + aWidth / 2, anY, Graphics.TOP | Graphics.HCENTER, 0);
        } else {
            Screen.drawText(g, rightLabel, anX, anY, Graphics.TOP | Graphics.LEFT, 0);
        }
    }

    /**
     * Measures the width of text label for screen.
     * @param text
     * @param index 0 (small grey), 1 (small red) or 2 (large).
     * @return
     */
    public static int measureText(String text, int index) {
        // Any index other than 1 or 2 falls back to the small grey font.
        Font font = Application.smallGreyFont;
        
        switch (index) {            
            case 1:
            {
                font = Application.smallRedFont;
                break;
            }
            case 2:
            {
                font = Application.menuFont;
                break;
            }
        }
        return font.measureText(text);
    }
    
    /**
     * 
     * @param g
     * @param text
     * @param anX
     * @param anY
     * @param anAlignment
     * @param type 0 (small grey), 1 (small red) or 2 (large).
     */
    public static void drawText(Graphics g, String text, int anX, int anY, int anAlignment, int type) {
        
        Font f = Application.smallGreyFont;
        switch (type) {
            case 1:
            {
                f = Application.smallRedFont;
                break;
            }
            case 2:
            {
                f = Application.menuFont;
                break;
            }
        }
        f.drawText(g, text, anX, anY, anAlignment);
    }

    /**
     * 
     * @param g
     * @param lines
     * @param anX
     * @param anY
     * @param anAlignment anchor; BOTTOM draws the lines upwards from anY, VCENTER centers the group on anY.
     * @param style 0 (small grey), 1 (small red) or 2 (large).
     */
    public static void drawLines(Graphics g, Vector lines, int anX, int anY, int anAlignment, int style) {
        
        Font f = Application.smallGreyFont;
        switch (style) {
            case 1:
            {
                f = Application.smallRedFont;
                break;
            }
            case 2:
            {
                f = Application.menuFont;
                break;
            }
        }
        // Lines are spaced by the chosen font's line height. The full anchor, including BOTTOM or
        // VCENTER, is also passed on to each drawText call.
        final int offset = f.getLineHeight();
        // check reverse flag
        if ((anAlignment & Graphics.BOTTOM) == 0) {
            
            // check if y is the center of the list of lines
            if ((anAlignment & Graphics.VCENTER) != 0) {
                
                // get total list height
                final int total = offset * lines.size() / 2;
                
                // Starts half the block height above anY. For example, 4 lines of 10 px start at
                // anY - 20.
                for (int i = 0; i < lines.size(); i++) {
                    String line = (String) lines.elementAt(i);
                    
                    f.drawText(g, line, anX, 
                        anY + i * offset - total, anAlignment);
                }
                
            } else {
        
                for (int i = 0; i < lines.size(); i++) {
                    String line = (String) lines.elementAt(i);

                    f.drawText(g, line, anX, 
                        anY + i * offset, anAlignment);
                }
            }
            
        // draw lines in reverse order (upwards)
        } else {
            // The last line goes at anY and earlier lines stack upward, one line height each.
            int y = 0;
            for (int i = lines.size() - 1; i >= 0; i--, y++) {
                String line = (String) lines.elementAt(i);
                
                // draw text
                f.drawText(g, line, anX, anY - y * offset, anAlignment);
            }
        }
    }
    
    /**
     * Draws one soft key icon at the right side of the screen.
     * @param g
     * @param anIcon
     * @param left selects the vertical offset used in landscape
     */
    public static void drawSoftIcon(Graphics g, Image anIcon, boolean left) {
        // restore clip to whole game screen
        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
        
        if (anIcon != null) {
            
            // Portrait puts the icon at the bottom-right. Landscape measures from the top, offset
            // by cellWidth or cellHeight depending on left.
            if (!isLandscape()) {
                g.drawImage(anIcon, Application.screenWidth - Application.softKeyMargin, Application.screenHeight, 
                        Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                // start from top
                g.drawImage(anIcon, Application.screenWidth - Application.softKeyMargin, 0 +
                        (!left ? Application.cellWidth : Application.cellHeight), 
                        Graphics.TOP | Graphics.RIGHT);
            }
        }
    }
    
    /**
     * Draw softkey icons at corners of screen, placed to OK (left side) and Back (right side).
     * @param g
     * @param anOkIcon
     * @param aBackIcon
     */
    public static void drawSoftIcons(Graphics g, Image anOkIcon, Image aBackIcon) {
        // restore clip to whole game screen
        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
        
        // check OK icon
        if (anOkIcon != null) {
            
            // In landscape the OK icon goes bottom-right and the back icon top-right. In portrait
            // they go bottom-left and bottom-right.
            if (isLandscape()) {
                g.drawImage(anOkIcon, Application.screenWidth - Application.softKeyMargin, Application.screenHeight, 
                    Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                // draw at left
                g.drawImage(anOkIcon, Application.softKeyMargin, Application.screenHeight, 
                        Graphics.BOTTOM | Graphics.LEFT);
            }            
        }
        // check back icon
        if (aBackIcon != null) {
            if (isLandscape()) {
                // start from top
                g.drawImage(aBackIcon, Application.screenWidth - Application.softKeyMargin, 0, 
                        Graphics.TOP | Graphics.RIGHT);
            } else {
                // draw at right
                g.drawImage(aBackIcon, Application.screenWidth - Application.softKeyMargin, Application.screenHeight, 
                        Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    private void layoutPanel() {
        // The panel is 138 px tall and sits just above the 18 px soft-key band. A header moves its
        // top down and shrinks it by the header's panel height.
        panelY = Application.screenHeight - 18 - 138;
        panelWidth = Application.screenWidth;
        panelHeight = 138;
        
        if (header != null) {
            panelY += header.getPanelHeight();
            panelHeight -= header.getPanelHeight();
        }
    }
}
