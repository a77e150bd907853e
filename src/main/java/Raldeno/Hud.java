/*
 * Hud keeps the race HUD as static state and draws it each frame. loadImages loads the textures
 * and builds the hint lines. updateTimes copies the time and boost charge from the player,
 * resetRound clears them and rebuilds the round label, and updateTimeWidth sets the margin for the
 * time display. drawHud then draws the time, the round label, a one-second penalty image started
 * by startMessage, and, while rider 0 is in state 1, the steering arrows and the boost bar.
 * loadImages, resetRound and updateTimeWidth must run before drawHud, which reads the images,
 * roundLabel and timeWidth they set.
 */
package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud
{
  private static int countdown;
  private static Image hudTimeImage;
  private static Font minusImage;
  private static Font[] sideImages;
  private static Font boostImage;
  private static Vector boostHintLines = new Vector();
  /**
   * Boost charge on a fixed scale where 4096 means full; drawHud clamps it to that value.
   */
  private static long boostGauge = 0L;
  private static long raceTime = 0L;
  private static int timeWidth = 0;
  /**
   * Time in milliseconds when the penalty image was started; 0 means no image is pending.
   */
  private static long messageShownAt = 0L;
  private static String roundLabel = null;
  
  private static StringBuffer timeBuilder = new StringBuffer();
  public static Vector pressStartHint = new Vector();
  
  public static void setCountdown(int paramInt)
  {
    countdown = paramInt;
  }
  
  public static void loadImages()
  {
    // If either texture fails to load, the exception is dropped and the remaining textures still
    // load.
    try
    {
      Font.findTexture("/hud_diod.png");
      
      hudTimeImage = Font.findTexture("/hud_time.png");
    }
    catch (Exception localException) {}
    minusImage = RaceManager.getLoader().loadTexture("/minus_50.png", 0, 0, null, null);
    
    sideImages = new Font[2];
    sideImages[0] = RaceManager.getLoader().loadTexture("/Hud_left.png", 0, 0, null, null);
    sideImages[1] = RaceManager.getLoader().loadTexture("/Hud_right.png", 0, 0, null, null);
    boostImage = RaceManager.getLoader().loadTexture("/boost.png", 0, 0, null, null);
    
    buildHints();
  }
  
  public static void updateTimes()
  {
    // A player state of 2 or more shows the lap time; lower states show the split time.
    if (Application.raceManager.getPlayer().getState() >= 2) {
      raceTime = Application.raceManager.getPlayer().getLapTime();
    } else {
      raceTime = Application.raceManager.getPlayer().getSplitTime();
    }
    boostGauge = Application.raceManager.getPlayer().getBoostCharge();
  }
  
  public static void startMessage()
  {
    messageShownAt = System.currentTimeMillis();
  }
  
  public static void updateTimeWidth()
  {
    // Measures a widest-case sample time, so the time display's right margin stays fixed as the
    // digits change.
    timeWidth = Screen.measureText(Application.smallGreyFont.encodeText(" 00:00:00 "), 0);
  }
  
  public static void buildHints()
  {
    // Each hint becomes a Vector of line strings, which drawLines stacks one line height apart.
    boostHintLines = Font.wrapText(Application.gameTexts.lookupString("ID_PRESS_KEY_TO_BOOST"), "+", Application.screenWidth, 0);
    pressStartHint = Font.wrapText(Application.gameTexts.lookupString("ID_PRESS_KEY_TO_START"), "+", Application.screenWidth, 0);
  }
  
  public static void resetRound()
  {
    boostGauge = 0L;
    raceTime = 0L;
    messageShownAt = 0L;
    // Shows the round as lapCounter + 1 out of 2; for example, lapCounter 0 gives " 1 / 2".
    roundLabel = Application.gameTexts.lookupString("ID_ROUND_OF_COMPETITION") + Application.smallGreyFont.encodeText(new StringBuffer().append(" ").append(Application.raceManager.lapCounter + 1).append(" / 2").toString());
  }
  
  /**
   * Turns milliseconds into MM:SS:hh with leading zeros; for example, 83456 gives 83 s, 1 min, 23
   * s and 45 hundredths, so "01:23:45". The shared buffer is cleared on each call, and minutes
   * above 99 print with more digits.
   */
  public static String formatTime(long paramLong)
  {
    timeBuilder.delete(0, timeBuilder.length());
    
    long l1 = paramLong / 1000L;
    long l2 = l1 / 60L;
    long l3 = l1 % 60L;
    long l4 = paramLong % 1000L / 10L;
    if (l2 < 10L) {
      timeBuilder.append(0);
    }
    timeBuilder.append(l2);
    timeBuilder.append(":");
    if (l3 < 10L) {
      timeBuilder.append(0);
    }
    timeBuilder.append(l3);
    timeBuilder.append(":");
    if (l4 < 10L) {
      timeBuilder.append(0);
    }
    timeBuilder.append(l4);
    
    return timeBuilder.toString();
  }
  
  public static void drawLines(Graphics g, Vector lines, int x, int y)
  {
    // Rows are spaced by the menu font's line height, and each row is centred horizontally on x.
    int i = Application.menuFont.getLineHeight();
    

    for (int j = 0; j < lines.size(); j++) {
      Screen.drawText(g, (String)lines.elementAt(j), x, y + j * i, Graphics.TOP | Graphics.HCENTER, 0);
    }
  }
  
  /**
   * Shows "3" for a countdown of 0 or less, "2" for 1, "1" for 2 and "GO" for 3 or more, centred a
   * third of the way down the screen.
   */
  public static void drawCountdown(Graphics g)
  {
    if (countdown > 0)
    {
      if (countdown >= 3)
      {
        Screen.drawText(g, Application.smallGreyFont.encodeText("GO"), Application.screenWidth >> 1, Application.screenHeight / 3, Graphics.TOP | Graphics.HCENTER, 0);
      }
      else if (countdown == 1)
        Screen.drawText(g, Application.smallGreyFont.encodeText("2"), Application.screenWidth >> 1, Application.screenHeight / 3, Graphics.TOP | Graphics.HCENTER, 0);
      else if (countdown == 2) {
        Screen.drawText(g, Application.smallGreyFont.encodeText("1"), Application.screenWidth >> 1, Application.screenHeight / 3, Graphics.TOP | Graphics.HCENTER, 0);
      }
    }
    else {
      Screen.drawText(g, Application.smallGreyFont.encodeText("3"), Application.screenWidth >> 1, Application.screenHeight / 3, Graphics.TOP | Graphics.HCENTER, 0);
    }
  }
  
  public static void drawHud(Graphics g)
  {
    g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
    
    // The time frame is anchored by its right edge, timeWidth in from the screen's right side.
    g.drawImage(hudTimeImage, Application.screenWidth - timeWidth, 1, Graphics.TOP | Graphics.RIGHT);
    Screen.drawTime(g, raceTime, Application.screenWidth - timeWidth, hudTimeImage.getHeight() / 2, 20, 0);
    

    Screen.drawText(g, roundLabel, Application.screenWidth / 30, hudTimeImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT, 0);
    g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
    // The penalty image shows for 1000 ms after startMessage, then the timestamp resets to 0 so
    // the check stops.
    if (messageShownAt > 0L)
    {
      long l = System.currentTimeMillis() - messageShownAt;
      if (l < 1000L)
      {

        g.drawImage(minusImage.image, Application.screenWidth / 30, Application.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
      }
      else {
        messageShownAt = 0L;
      }
    }
    
    // Steering arrows and the boost bar appear only while rider 0 is in state 1.
    if (Application.raceManager.getRider(0).getState() == 1)
    {

      // The sign of steerHint picks the right or left arrow; zero shows neither.
      if (Application.raceManager.getRider(0).steerHint > 0)
      {
        g.drawImage(sideImages[1].image, Application.screenWidth / 2, 12 * Application.screenHeight / 20, Graphics.VCENTER | Graphics.HCENTER);
      }
      else if (Application.raceManager.getRider(0).steerHint < 0)
      {
        g.drawImage(sideImages[0].image, Application.screenWidth / 2, 12 * Application.screenHeight / 20, Graphics.VCENTER | Graphics.HCENTER);
      }
      
      // The clamp keeps the bar height from going past its frame.
      if (boostGauge > 4096L)
      {
        boostGauge = 4096L;
      }
      
      // Bar geometry: x at 27/30 of the width, top at height/6, width 1/30 of the width, height a
      // third of the screen. On 240x320 this gives x 216, top 54, width 8, height 106.
      int i = 27 * Application.screenWidth / 30;
      

      int j = Application.screenHeight / 2 - Application.screenHeight / 3;
      int k = 1 * Application.screenWidth / 30;
      int m = Application.screenHeight / 3;
      

      g.setColor(16777215);
      // A white frame 2 px larger on every side sits behind the bar.
      g.fillRect(i - 2, j - 2, k + 4, m + 4);
      
      // The fill height scales with the charge; for example, 2048 with m = 106 gives 53 px, drawn
      // upward from the bottom at offset m - n.
      int n = (int)boostGauge * m / 4096;
      
      // The bar is green while charging with no power-up; it turns yellow when full or while a
      // power-up is held.
      if ((boostGauge < 4096L) && (Application.raceManager.getRider(0).getPowerUp() == null))
      {
        g.setColor(65280);
      }
      else
      {
        g.setColor(16776960);
      }
      
      g.fillRect(i, j + (m - n), k, n);
      
      if (boostGauge >= 4096L)
      {
        // Blinks with a 400 ms period, visible for the first 200 ms of each period.
        if (System.currentTimeMillis() % 400L < 200L)
        {
          // Falls back to the text "BOOST" when the boost image did not load.
          if (boostImage == null) {
            Screen.drawText(g, Application.smallGreyFont.encodeText("BOOST"), 29 * Application.screenWidth / 30, Application.screenHeight / 2 + 3, Graphics.TOP | Graphics.RIGHT, 0);

          }
          else
          {

            g.drawImage(boostImage.image, Application.screenWidth, Application.screenHeight / 2 + 3, Graphics.TOP | Graphics.RIGHT);
          }
          drawLines(g, boostHintLines, Application.screenWidth / 2, 1 * Application.screenHeight / 4);
        } }
      else if (Application.raceManager.getRider(0).getPowerUp() != null)
      {

        // While a power-up is held, the boost label shows steadily with no blink and no hint.
        if (boostImage == null) {
          Screen.drawText(g, Application.smallGreyFont.encodeText("BOOST"), 29 * Application.screenWidth / 30, Application.screenHeight / 2 + 3, Graphics.TOP | Graphics.RIGHT, 0);
        }
        else
        {
          g.drawImage(boostImage.image, Application.screenWidth, Application.screenHeight / 2 + 3, Graphics.TOP | Graphics.RIGHT);
        }
      }
    }
  }
}
