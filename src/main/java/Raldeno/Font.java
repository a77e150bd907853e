/*
 * Holds several separate roles, chosen by which constructor builds the object. These roles are a
 * bitmap font that draws glyph-index strings from a grid image, a loader for a multi-language text
 * table, a texture cache and atlas slicer, and a closed-loop ski track. The track is assembled
 * from straight, arc and Bezier pieces and is then dressed with scenery, gates and sticks. Two
 * further roles are a screen host that forwards queued keys and steers the player, and a results
 * screen that moves a race from one run to the next. Static fields hold the shared progress:
 * unlocked levels, the 20 championship scores, round count, race type and level index. The start
 * methods and the record-store methods read and write these fields. Track data flows from
 * readTrack, which links nodes and pieces, to findNearestNode, which maps a distance and a side
 * offset to a point. Each build method inserts its sprites into the piece that owns the nearest
 * node, and transformTrack projects the visible nodes and sprites.
 */
package Raldeno;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Font implements GameScreen {
  /**
   * Shared list of entries sliced from texture atlases. loadTextureAtlas appends to it, and
   * findTexture and removeTexture search it by textureName.
   */
  private static Vector textureList;
  /**
   * Scratch buffers shared by the static loaders. A string read through them must fit: at most
   * 1024 characters or bytes. recordBuffer is twice as large because it holds two bytes per
   * character.
   */
  private static char[] charBuffer;
  private static byte[] byteBuffer;
  private static byte[] recordBuffer;
  /**
   * Angle step of one arc node, in 12-bit fixed point: 16384 / 4096 = 4 degrees per step.
   */
  private static long stepSize;
  private static String[] levelNames;
  /**
   * Set by the competition constructor. startTimeTrial switches to its second rider tuning when
   * the value is 1.
   */
  public static int raceType;
  /**
   * One flag per level, 30 in all. The flags are persisted as 30 booleans in the "BestResults"
   * store.
   */
  public static boolean[] unlockedLevels;
  /**
   * Points per rider, indexed by rider id. Rider 0 is the player, because the result lists show
   * the player name for id 0.
   */
  public static int[] championshipScores;
  /**
   * Rider ids ordered by descending score, as filled by sortRanks.
   */
  public static int[] rankOrder;
  public static int sceneryFrameCount;
  public static int riderFrameCount;
  public static int frameCount;
  /**
   * Piece-type codes that readTrack compares with a piece's tileWidth. Code 0 is a straight,
   * typeTrack an arc and typeTurn a closing Bezier curve.
   */
  public static int typeTrack;
  public static int roundCount;
  /**
   * Multiplier applied to the lateral offset in findNearestNode. With it, an offset of 4096 puts a
   * point 150 track units to the side.
   */
  public static int curveScale = 150;
  public static int careerGender;
  public static int typeTurn;
  /**
   * Language index passed to the last successful loadTexts, or -1 before any load.
   */
  public static int selectedIndex;
  public static int levelIndex;
  /**
   * Passed to resetRiders. Every start method sets it to 1 first.
   */
  public static int state;
  private ResultsScreen resultsMenu;
  private String[] names;
  /**
   * Code of each glyph cell in font order. indexOfGlyph maps a code back to its cell index, which
   * is what drawChar expects.
   */
  private short[] glyphs;
  /**
   * In the font role this holds the advance width of each glyph. In the dot-sprite role it holds
   * five ARGB colours. In the text table it holds one int per string id.
   */
  private int[] colors;
  private Spline spline;
  /**
   * Scratch vectors reused by transformTrack, so that no objects are allocated per frame.
   */
  private Vehicle tmpPoint;
  private char[] timeChars;
  private Vehicle tmpResult;
  /**
   * Nodes near one quarter, one half and three quarters of the track length. findNearestNode
   * starts its forward search from them instead of from the first node.
   */
  private Vehicle leftNode;
  private Vehicle midNode;
  private Vehicle rightNode;
  /**
   * Pieces read by readTrack. Each piece's labels hold the sprites placed on it, and the nodes it
   * produced point back to it through clip.
   */
  private Font[] subTracks;
  public Vector entries;
  public String textureName;
  /**
   * Length of the closed loop in 12-bit fixed point. The build methods stop placing items once
   * their distance passes it.
   */
  public long trackLength;
  public Image image;
  public int tileWidth;
  public int width;
  public int height;
  /**
   * Head of the circular node list. next runs forward, nextVehicle runs backward, and after
   * readTrack the last node links back to this one.
   */
  public Vehicle firstNode;
  public int columns;
  public Image[] tiles;
  public int count2;
  public boolean paused;
  public Vector resultList;
  /**
   * In the track role this keeps the previous frame's smoothed direction. A value below -40960
   * means there is no previous direction yet.
   */
  public Vehicle lastNode;
  public Vector labels;
  /**
   * Child screen that receives start, stop, render, key and update calls from this host.
   */
  public GameScreen scene;
  /**
   * Dot positions and colour numbers used by drawSprites. In other roles loadTexts and loadFont
   * reuse the same arrays for their per-entry ints.
   */
  int[] xs;
  int[] ys;
  int[] angles;

  // one packed string (a count, then one char a value): at 0 an unused table, at 5 the 20
  // championship scores (0), at 26 slalom sticks 12/13, at 29 giant-slalom gates 10/11,
  // at 32 the 20 scenery types (2-5 trees, 6-7 supporters, 8-9 elk)
  private static final String PACKED_TABLES = "\4\0\0\0\0\24\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\2\14\15\2\12\13\24\2\3\4\5\6\7\2\3\4\5\10\11\2\3\4\5\6\7\2\3";

  static {
    stepSize = 16384L;
    // The returned array is not kept.
    decodeInts(0, PACKED_TABLES);
    championshipScores = decodeInts(5, PACKED_TABLES);
    // All zeros until sortRanks fills it.
    rankOrder = new int[20];
    levelNames = new String[] {
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk",
               "/trck1.tk" };
    // No language has been loaded yet.
    selectedIndex = -1;
    Font.charBuffer = new char[1024];
    Font.byteBuffer = new byte[1024];
    Font.recordBuffer = new byte[2048];
    // Every level starts locked until loadBestResults or resetChampionship sets the flags.
    Font.unlockedLevels = new boolean[30];
    typeTrack = 1;
    typeTurn = 2;
    // Number of scaled frames that loadTexture builds for a texture requested with subY > 0.
    // setFrameCounts lowers it to 2.
    frameCount = 10;
    sceneryFrameCount = 4;
    riderFrameCount = 10;
  }

  /**
   * The bar is drawn from tile 0 under the title text, using at least half the screen width, and
   * tile 1 for the rest. For example, with a 240-pixel screen and 16-pixel tiles, blockCount is
   * 15; a 50-pixel title needs 1 + 3 = 4 tiles, which is raised to 7, so 7 tiles of kind 0 and 8
   * of kind 1 are drawn.
   */
  public void drawHeader(final Graphics g) {
    g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
    // The title is measured with smallGreyFont, whatever font this object holds.
    final int textWidth = Application.smallGreyFont.measureText(this.textureName);
    final int blockWidth = Resources.barTiles[0].getWidth();
    final int blockCount = Application.screenWidth / blockWidth;
    int fillCount = 1 + textWidth / blockWidth;
    if (fillCount < blockCount / 2) {
      fillCount = blockCount / 2;
    }
    final int barY = Application.screenHeight - 18 - 138;
    int tileIndex;
    for (tileIndex = 0; tileIndex < fillCount; ++tileIndex) {
      g.drawImage(Resources.barTiles[0], tileIndex * blockWidth, barY + 3, 0);
    }
    while (fillCount < blockCount) {
      g.drawImage(Resources.barTiles[1], fillCount * blockWidth, barY + 3, 0);
      ++fillCount;
    }
    Application.smallGreyFont.drawText(g, this.textureName, Application.headerTextX, barY + 1, 0);
  }
  
  /**
   * The characters are glyph indices, not Unicode, so plain text must pass through encodeText
   * first. RIGHT takes precedence over HCENTER, and BOTTOM over VCENTER. Each glyph is then drawn
   * top-left and the pen advances by that glyph's width.
   */
  public void drawText(final Graphics g, final String text, int x, int y, final int anchor) {
    final int length = text.length();
    if ((anchor & Graphics.RIGHT) == 0x0) {
      if ((anchor & Graphics.HCENTER) != 0x0) {
        x -= this.measureSpan(text, 0, length) / 2;
      }
    }
    else {
      x -= this.measureSpan(text, 0, length);
    }
    if ((anchor & Graphics.BOTTOM) == 0x0) {
      if ((anchor & Graphics.VCENTER) != 0x0) {
        y -= this.height / 2;
      }
    }
    else {
      y -= this.height;
    }
    for (int i = 0; i < length; ++i) {
      final char ch = text.charAt(i);
      this.drawChar(g, ch, x, y, Graphics.TOP | Graphics.LEFT);
      x += this.glyphWidth(ch);
    }
  }
  
  /**
   * Builds "mm:ss:hh" from glyph indices: digit d is cell 16 + d and the separator is cell 26. For
   * example, 83456 ms gives min 1, sec 23 and hundredths 45, so the glyphs are
   * 16,17,26,18,19,26,20,21. Minutes must stay below 100, or the tens digit leaves the digit
   * cells.
   */
  public void drawTime(final Graphics g, final long timeMs, int x, final int y, final int anchor) {
    long sec = timeMs / 1000L;
    final long min = sec / 60L;
    sec %= 60L;
    long hundredths = timeMs % 1000L;
    hundredths /= 10L;
    this.timeChars[0] = (char)(16L + min / 10L);
    this.timeChars[1] = (char)(16L + min % 10L);
    this.timeChars[2] = '\u001a';
    this.timeChars[3] = (char)(16L + sec / 10L);
    this.timeChars[4] = (char)(16L + sec % 10L);
    this.timeChars[5] = '\u001a';
    this.timeChars[6] = (char)(16L + hundredths / 10L);
    this.timeChars[7] = (char)(16L + hundredths % 10L);
    for (int i = 0; i < 8; ++i) {
      final char ch = this.timeChars[i];
      this.drawChar(g, ch, x, y, Graphics.TOP | Graphics.LEFT);
      x += this.glyphWidth(ch);
    }
  }
  
  /**
   * A positive controlCar loads the level file for levelIndex. Zero only resets the camera, so a
   * second run reuses the track already loaded. The rider tuning is in 12-bit fixed point:
   * acceleration 6144 (1.5), grip 5324 + 1638 = 6962, and top speed 4096 + 4915 = 9011.
   */
  public static void prepareLevel(final int controlCar) {
    Font.state = 1;
    if (controlCar > 0) {
      Application.raceManager.loadLevel(Font.levelNames[Font.levelIndex], Font.levelIndex);
    }
    else {
      Application.raceManager.resetCamera();
    }
    Application.raceManager.hudHeight = 0;
    Application.raceManager.initRiders(0);
    Application.raceManager.getRider(0).setAcceleration(4096L + 5L * 4096 / 10L);
    Application.raceManager.getRider(0).setGrip(5324L + 4L * 4096 / 10L);
    Application.raceManager.getRider(0).setTopSpeed(4096L + 12L * 4096 / 10L);
    Application.raceManager.resetRiders(Font.state);
  }
  
  public static void advanceTime(final long dt) {
    Application.getScreenManager().runScene(dt);
  }
  
  /**
   * Locks every level beyond the first three and writes that state to the store at once, so any
   * saved unlocks are overwritten.
   */
  public void initScene() {
    resetChampionship();
    this.saveBestResults();
  }
  
  public void resetEntries() {
    this.entries = new Vector();
  }
  
  /**
   * Builds an object with an empty entry list, a length and a width.
   */
  public Font(final long trackLength, final int width) {
    this.entries = new Vector();
    this.trackLength = trackLength;
    this.width = width;
  }
  
  public Font(final boolean param) {
    this.labels = new Vector();
    this.entries = new Vector();
  }
  
  /**
   * Builds a track piece for readTrack. Only labels is created, to receive the piece's points and
   * sprites.
   */
  public Font(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7) {
    this.labels = new Vector();
  }
  
  public Font(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6) {
    this.labels = new Vector(3, 2);
  }
  
  public Font(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10) {
    this.entries = new Vector(3, 2);
  }
  
  /**
   * Builds a track owner with its spline and scratch vectors. firstNode stays null until readTrack
   * or initTrack links nodes.
   */
  public Font(final boolean param1, final boolean param2, final boolean param3, final boolean param4, final boolean param5) {
    this.entries = new Vector(3, 2);
    this.spline = new Spline();
    this.tmpPoint = new Vehicle();
    this.tmpResult = new Vehicle();
    this.tileWidth = 0;
    this.resultList = null;
    this.labels = new Vector();
    this.lastNode = new Vehicle();
    this.firstNode = null;
  }
  
  /**
   * Builds an empty texture entry that loadTexture fills with an image or scaled frames.
   */
  public Font(final boolean param1, final boolean param2, final boolean param3, final boolean param4, final boolean param5, final boolean param6, final boolean param7, final boolean param8) {
    this.textureName = new String("");
    this.image = null;
    this.tiles = null;
    this.angles = null;
  }
  
  public Font(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9) {
  }
  
  public Font(final boolean b, final boolean b2, final boolean b3, final boolean b4) {
  }
  
  public Font(final boolean b, final boolean b2, final boolean b3) {
  }
  
  public Font(final String str1, final String str2) {
  }
  
  Font(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11) {
  }
  
  /**
   * In a text table, height holds the number of languages read by loadTexts.
   */
  public int getLanguageCount() {
    return this.height;
  }
  
  /**
   * The element must be a Vehicle, which holds for track pieces and for the projected list built
   * by transformTrack.
   */
  public Vehicle getNode(final int index) {
    return (Vehicle)this.labels.elementAt(index);
  }
  
  public boolean isPaused() {
    return this.paused;
  }
  
  public boolean isModal() {
    return true;
  }
  
  public void resetResults() {
    this.resultList = new Vector();
    this.tileWidth = 0;
  }
  
  public Font() {
    new Vector(3, 2);
  }
  
  /**
   * Allocates the eight-glyph buffer that drawTime fills. loadFont builds fonts through this
   * constructor.
   */
  public Font(final boolean param1, final boolean param2) {
    this.timeChars = new char[8];
  }
  
  /**
   * Builds a queued key event: count2 carries the key code. updateGame skips an event whose flag
   * is true.
   */
  Font(final EventQueue queue, final int candidateCount, final boolean paused) {
    this.count2 = candidateCount;
    this.paused = paused;
  }
  
  public Font(final String textureName) {
    this.textureName = textureName;
  }
  
  /**
   * Five ARGB colours for drawSprites, picked by angles value minus one.
   */
  public Font(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12) {
    this.colors = new int[] { -3092225, -2565889, -986881, -460545, -1 };
  }
  
  public void stop() {
  }
  
  public void pause() {
    this.paused = true;
  }
  
  public void resume() {
    this.paused = false;
  }
  
  /**
   * Height of a bar tile plus 9 pixels.
   */
  public int getPanelHeight() {
    return Resources.barTiles[0].getHeight() + 9;
  }
  
  /**
   * Reads an int length and then that many bytes into the shared byteBuffer, and decodes them with
   * the platform's default charset. The length must not exceed 1024.
   */
  private static String readString(final DataInputStream dis) throws IOException {
    final int len = dis.readInt();
    dis.read(Font.byteBuffer, 0, len);
    return new String(Font.byteBuffer, 0, len);
  }
  
  public static Image scaleImage(final Image srcImage, final int dstWidth, final int dstHeight) {
    return scaleImage(srcImage, dstWidth, dstHeight, true);
  }
  
  /**
   * The font image is a grid that is columns cells wide, with cells tileWidth by height. The glyph
   * index gives the row and column. For example, with 16 columns, glyph 35 is row 2, column 3. The
   * clip is narrowed to one cell, intersected with the caller's clip, and the whole image is drawn
   * shifted so that the cell lands at (x, y). The caller's clip is then restored.
   */
  private void drawChar(final Graphics g, final char ch, final int x, final int y, final int anchor) {
    final int pclipX = g.getClipX();
    final int pclipY = g.getClipY();
    final int pclipw = g.getClipWidth();
    final int pcliph = g.getClipHeight();
    final int row = ch / this.columns;
    final int col = ch - row * this.columns;
    g.setClip(x, y, this.tileWidth, this.height);
    g.clipRect(pclipX, pclipY, pclipw, pcliph);
    g.drawImage(this.image, x - this.tileWidth * col, y - this.height * row, Graphics.TOP | Graphics.LEFT);
    g.setClip(pclipX, pclipY, pclipw, pcliph);
  }
  
  /**
   * Adds two pixels of spacing between text lines.
   */
  public int getLineHeight() {
    return this.height + 2;
  }
  
  /**
   * Linear search over all glyph codes. It returns -1 when the code is absent.
   */
  public int indexOfGlyph(final short valueSearched) {
    for (int i = 0; i < this.glyphs.length; ++i) {
      if (valueSearched == this.glyphs[i]) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * labels holds the string ids and resultList holds the texts of the loaded language, in the same
   * order. The text table must therefore have been loaded with a language selected, or resultList
   * is null. A missing id yields the fixed marker string instead of null.
   */
  public String lookupString(final String id) {
    for (int i = 0; i < this.labels.size(); ++i) {
      if (((String)this.labels.elementAt(i)).compareTo(id) == 0) {
        return (String)this.resultList.elementAt(i);
      }
    }
    return "NO_STRING_FOUND";
  }
  
  /**
   * Keeps labels sorted by ascending phase. A node goes before the first node with a strictly
   * larger phase, so equal phases keep their insertion order; for example, inserting phase 5 into
   * 3,5,8 puts it between 5 and 8.
   */
  public void insertNode(final Vehicle newNode) {
    final int nodeCount = this.labels.size();
    for (int i = 0; i < nodeCount; ++i) {
      final Vehicle nextNode = this.getNode(i);
      if (nextNode.phase > newNode.phase) {
        this.labels.insertElementAt(newNode, i);
        return;
      }
    }
    this.labels.addElement(newNode);
  }
  
  /**
   * Drops the piece lists and then walks the circular node list once, clearing the clip and back
   * links. The loop must be closed and firstNode non-null, as readTrack leaves it.
   */
  public void clearTrack() {
    this.resultList.removeAllElements();
    this.leftNode = null;
    this.midNode = null;
    this.rightNode = null;
    this.labels.removeAllElements();
    for (int trackCount = this.subTracks.length, i = 0; i < trackCount; ++i) {
      this.subTracks[i].labels.removeAllElements();
      this.subTracks[i] = null;
    }
    this.subTracks = null;
    final Vehicle saveFirstNode = this.firstNode;
    Vehicle currentNode = saveFirstNode;
    do {
      currentNode.nextVehicle = null;
      currentNode = currentNode.next;
      currentNode.clip = null;
      currentNode.nextVehicle = null;
    } while (currentNode != saveFirstNode);
    currentNode.next = null;
    this.firstNode = null;
  }
  
  /**
   * Draws one pixel per dot in the colour chosen by its angles value, which must lie in 1..5.
   */
  public void drawSprites() {
    for (int i = 0; i < this.count2; ++i) {
      Application.canvas.fillRect(this.colors[this.angles[i] - 1], this.xs[i], this.ys[i], 1, 1);
    }
  }
  
  /**
   * Places the dots at random within the camera's texture size and picks a colour number for each.
   * The loop shares count2 with drawSprites, so both must see the same count.
   */
  public void initSprites(final int spriteCount, final boolean isBackgroundSprite) {
    this.paused = true;
    this.count2 = spriteCount;
    this.xs = new int[this.count2];
    this.ys = new int[this.count2];
    this.angles = new int[this.count2];
    for (int i = 0; i < this.count2; ++i) {
      this.xs[i] = Application.abs(Application.nextRandom()) % Application.raceManager.camera.texW;
      this.ys[i] = Application.abs(Application.nextRandom()) % Application.raceManager.camera.texH;
      this.angles[i] = Application.abs(Application.nextRandom(5)) + 1;
    }
    this.columns = 0;
  }
  
  /**
   * The old scene is stopped before the new one starts. The new scene must not be null, since
   * start is called on it.
   */
  public void setScene(final GameScreen scene) {
    if (this.scene != null) {
      this.scene.stop();
    }
    scene.start();
    this.scene = scene;
  }
  
  /**
   * The child scene draws first, so the screen manager's overlay paints on top.
   */
  public void drawScene(final Graphics g) {
    if (this.scene != null) {
      this.scene.render(g);
    }
    Application.getScreenManager().paint(g);
  }
  
  /**
   * Clears the screen to black, lets the race manager update and draw if it exists, fills the
   * 18-pixel soft-key strip, and then paints the overlay.
   */
  public void drawBackground(final Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, Application.screenWidth, Application.screenHeight);
    if (Application.raceManager != null) {
      Application.raceManager.updateAndRender();
    }
    g.setColor(-1860864);
    g.fillRect(0, Application.screenHeight - 18, Application.screenWidth, 18);
    Application.getScreenManager().paint(g);
  }
  
  /**
   * Draws nothing while the game scene is paused, so a half-swapped scene in onKey is never shown.
   * Otherwise it fills the HUD band of height hudHeight and the soft-key strip, then draws the
   * icon and any results menu.
   */
  public void render(final Graphics g) {
    if (Application.getGameScene().paused) {
      return;
    }
    g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
    g.setColor(-16316665);
    g.fillRect(0, Application.screenHeight - Application.raceManager.hudHeight, Application.screenWidth, Application.raceManager.hudHeight);
    g.setColor(-1860864);
    g.fillRect(0, Application.screenHeight - 18, Application.screenWidth, 18);
    Screen.drawSoftIcons(g, Resources.softLeftIcon, null);
    if (this.resultsMenu != null) {
      this.resultsMenu.render(g);
    }
  }
  
  /**
   * Reads record 1 as 30 booleans into unlockedLevels. An empty store leaves the flags as they
   * are, and store or stream errors are ignored.
   */
  public void loadBestResults() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("BestResults", true);
      if (rs != null && rs.getNumRecords() != 0) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
        final DataInputStream dis = new DataInputStream(bais);
        for (int i = 0; i < 30; ++i) {
          Font.unlockedLevels[i] = dis.readBoolean();
        }
      }
      rs.closeRecordStore();
    }
    catch (RecordStoreException rse) {}
    catch (IOException rse2) {}
  }
  
  /**
   * Record 1 holds careerGender, roundCount and the 20 scores, all as ints, in the order that
   * saveGameState writes them. Any failure is thrown on unchecked through rethrow$.
   */
  public static void loadGameState() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("GameState", true);
      if (rs != null && rs.getNumRecords() != 0) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
        final DataInputStream dis = new DataInputStream(bais);
        Font.careerGender = dis.readInt();
        Font.roundCount = dis.readInt();
        for (int i = 0; i < 20; ++i) {
          Font.championshipScores[i] = dis.readInt();
        }
      }
      rs.closeRecordStore();
    }
    catch (Throwable t) {
      throw rethrow$(t);
    }
  }
  
  /**
   * Writes 4 + 4 + 20 × 4 = 88 bytes. Record 1 is replaced when it exists and added otherwise. Any
   * exception is ignored, so a failed save leaves the old record.
   */
  public static void saveGameState() {
    RecordStore rs = null;
    try {
      final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      final DataOutputStream dos = new DataOutputStream(byteStream);
      dos.writeInt(Font.careerGender);
      dos.writeInt(Font.roundCount);
      for (int i = 0; i < 20; ++i) {
        dos.writeInt(Font.championshipScores[i]);
      }
      rs = RecordStore.openRecordStore("GameState", true);
      final byte[] data = byteStream.toByteArray();
      if (rs.getNumRecords() != 0) {
        rs.setRecord(1, data, 0, data.length);
      }
      else {
        rs.addRecord(data, 0, data.length);
      }
      rs.closeRecordStore();
    }
    catch (Exception e) {}
  }
  
  /**
   * Mirrors loadBestResults: 30 booleans in record 1. It returns quietly if the store cannot be
   * opened.
   */
  public void saveBestResults() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("BestResults", true);
    }
    catch (RecordStoreException rse) {
      rs = null;
    }
    if (rs == null) {
      return;
    }
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    final DataOutputStream dos = new DataOutputStream(baos);
    try {
      for (int i = 0; i < 30; ++i) {
        dos.writeBoolean(Font.unlockedLevels[i]);
      }
    }
    catch (IOException ex) {}
    final byte[] recordData = baos.toByteArray();
    try {
      if (rs.getNumRecords() == 0) {
        rs.addRecord(recordData, 0, recordData.length);
      }
      else {
        rs.setRecord(1, recordData, 0, recordData.length);
      }
      rs.closeRecordStore();
    }
    catch (RecordStoreException rse2) {}
  }
  
  /**
   * Both inputStr and the delimiter are glyph-index strings, and the delimiter is encoded with
   * smallGreyFont whatever fontId is. The search resumes one character past each match, so the
   * delimiter must be one character long. Only text that is followed by a delimiter becomes a
   * paragraph. Within a paragraph, words with their trailing space are added to the line while the
   * line stays narrower than width; otherwise the line is stored and a new one starts.
   */
  public static Vector wrapText(final String inputStr, final String delim, final int width, final int fontId) {
    int start = 0;
    final Vector tokens = new Vector();
    final String encodedDelim = Application.smallGreyFont.encodeText(delim);
    int end;
    while ((end = inputStr.indexOf(encodedDelim, start)) != -1) {
      tokens.addElement(inputStr.substring(start, end));
      start = end + 1;
    }
    final Vector n = new Vector();
    final String srcSpace = Application.smallGreyFont.encodeText(" ");
    String args = new String();
    for (int i = 0; i < tokens.size(); ++i) {
      final String str = (String)tokens.elementAt(i);
      start = 0;
      end = 0;
      args = new String();
      while ((end = str.indexOf(srcSpace, start)) != -1) {
        if (Screen.measureText(String.valueOf(args) + str.substring(start, end + 1), fontId) < width) {
          args = String.valueOf(args) + str.substring(start, end + 1);
        }
        else {
          n.addElement(args);
          args = str.substring(start, end + 1);
        }
        start = end + 1;
      }
      // The last word has no trailing space. If appending it would reach the width, the current
      // line and the word are stored as two lines.
      final String joined = String.valueOf(args) + str.substring(start);
      if (Screen.measureText(joined, fontId) >= width) {
        n.addElement(args);
        n.addElement(str.substring(start));
      }
      else {
        n.addElement(joined);
      }
    }
    return n;
  }
  
  /**
   * Looks up the path in the cache held in labels first. On a miss it takes the image from the
   * atlas list, or loads it from resources. When subY > 0 it builds frameCount scaled frames, with
   * sizes from outX and outY; those arrays need frameCount entries and are clamped to at least 1
   * in place. Otherwise the image is stored as is. A failure returns null and caches nothing, so a
   * later call tries again.
   */
  public Font loadTexture(final String imagePath, final int subX, final int subY, final int[] outX, final int[] outY) {
    System.out.println("TextureManager Find: " + imagePath);
    final int textureCount = this.labels.size();
    Font texture = null;
    for (int i = 0; i < textureCount; ++i) {
      if (((Font)this.labels.elementAt(i)).textureName.equals(imagePath)) {
        texture = (Font)this.labels.elementAt(i);
        break;
      }
    }
    if (texture == null) {
      findTexture(imagePath);
      Image srcImage = null;
      texture = new Font(false, false, false, false, false, false, false, false);
      texture.textureName = imagePath;
      boolean success = false;
      try {
        try {
          srcImage = findTexture(imagePath);
        }
        catch (Exception ex) {}
        Image loadedImage;
        if (srcImage != null) {
          loadedImage = srcImage;
        }
        else {
          try {
            loadedImage = ImageLoader.loadImage(imagePath);
          }
          catch (Exception ex2) {
            loadedImage = srcImage;
          }
        }
        if (loadedImage != null) {
          texture.width = loadedImage.getWidth();
          texture.height = loadedImage.getHeight();
          if (0 <= 0) {
            if (subY > 0) {
              if (texture.tiles == null) {
                texture.tiles = new Image[Font.frameCount];
                for (int k = 0; k < Font.frameCount; ++k) {
                  if (outX[k] <= 0) {
                    outX[k] = 1;
                  }
                  if (outY[k] <= 0) {
                    outY[k] = 1;
                  }
                  texture.tiles[k] = scaleImage(loadedImage, outX[k], outY[k], true);
                }
              }
            }
            else {
              texture.image = loadedImage;
            }
          }
          else if (texture.angles == null) {
            texture.angles = new int[texture.width * texture.height];
            loadedImage.getRGB(texture.angles, 0, texture.width, 0, 0, texture.width, texture.height);
          }
          success = true;
        }
      }
      catch (Exception e) {
        success = false;
      }
      if (!success) {
        return null;
      }
      this.labels.addElement(texture);
      System.out.println("TextureManager Add: " + imagePath);
    }
    return texture;
  }
  
  /**
   * Reads an atlas description as text and makes one entry per line. The fields after the name
   * become width (x), height (y), count2 (slice width) and columns (slice height). The pixels of
   * each new entry are then copied out of the atlas image. baseIndex makes the slicing start at
   * the entries added by this call, leaving those from earlier atlases untouched.
   */
  public static void loadTextureAtlas(final String atlasResourcePath, final String atlasImagePath) {
    int baseIndex = 0;
    if (Font.textureList != null) {
      baseIndex = Font.textureList.size();
    }
    final StringBuffer pfileData = new StringBuffer();
    final InputStream iStream = ImageLoader.openResource(pfileData.getClass(), atlasResourcePath);
    try {
      while (true) {
        int byteVal = -1;
        if ((byteVal = iStream.read()) == -1) {
          break;
        }
        pfileData.append((char)byteVal);
      }
    }
    catch (IOException e) {}
    try {
      iStream.close();
    }
    catch (IOException e2) {}
    final Vector pLines = new Vector();
    final StringBuffer tmpString = new StringBuffer();
    int i = 0;
    final int length = pfileData.length();
    while (i < length) {
      final char cVal = pfileData.charAt(i);
      // A line break also skips the character after it, so lines are expected to end with a
      // two-character break such as CR LF.
      if (cVal == '\r' || cVal == '\n') {
        pLines.addElement(tmpString.toString());
        tmpString.delete(0, pfileData.length());
        ++i;
      }
      else {
        tmpString.append(cVal);
      }
      ++i;
    }
    if (tmpString.length() > 0) {
      pLines.addElement(tmpString.toString());
      tmpString.delete(0, pfileData.length());
    }
    if (Font.textureList == null) {
      Font.textureList = new Vector();
    }
    for (int j = 0; j < pLines.size(); ++j) {
      final String ptmpString = (String)pLines.elementAt(j);
      final int tmpLength = ptmpString.length();
      int k = 0;
      final Font t = new Font(false, false, false, false, false, false, false, false, false, false, false);
      int tmpInt = 0;
      // start of the field being read; a field without a closing space is read again from here
      int fieldStart = 0;
      while (k < tmpLength) {
        final char dot = ptmpString.charAt(k);
        if (dot == ' ') {
          // The name becomes a resource path: "/" + name + ".png".
          t.textureName = "/" + tmpString + ".png";
          tmpInt = k + 3;
          fieldStart = tmpInt;
          tmpString.delete(0, tmpString.length());
          break;
        }
        tmpString.append(dot);
        ++k;
      }
      while (tmpInt < tmpLength) {
        final char space = ptmpString.charAt(tmpInt);
        if (space == ' ') {
          t.width = Integer.parseInt(tmpString.toString());
          tmpString.delete(0, tmpString.length());
          ++tmpInt;
          fieldStart = tmpInt;
          break;
        }
        tmpString.append(space);
        ++tmpInt;
      }
      if (tmpInt >= tmpLength) {
        tmpInt = fieldStart;
      }
      while (tmpInt < tmpLength) {
        final char space = ptmpString.charAt(tmpInt);
        if (space == ' ') {
          t.height = Integer.parseInt(tmpString.toString());
          tmpString.delete(0, tmpString.length());
          ++tmpInt;
          fieldStart = tmpInt;
          break;
        }
        tmpString.append(space);
        ++tmpInt;
      }
      if (tmpInt >= tmpLength) {
        tmpInt = fieldStart;
      }
      while (tmpInt < tmpLength) {
        final char space = ptmpString.charAt(tmpInt);
        if (space == ' ') {
          t.count2 = Integer.parseInt(tmpString.toString());
          tmpString.delete(0, tmpString.length());
          ++tmpInt;
          fieldStart = tmpInt;
          break;
        }
        tmpString.append(space);
        ++tmpInt;
      }
      if (tmpInt >= tmpLength) {
        tmpInt = fieldStart;
      }
      // The last field has no trailing space, so it runs to the end of the line.
      while (tmpInt < tmpLength) {
        tmpString.append(ptmpString.charAt(tmpInt));
        ++tmpInt;
      }
      t.columns = Integer.parseInt(tmpString.toString());
      tmpString.delete(0, tmpString.length());
      Font.textureList.addElement(t);
    }
    Image imAtlas = null;
    try {
      imAtlas = ImageLoader.loadImage(atlasImagePath);
    }
    catch (Exception ex) {}
    final int imAtlasWidth = imAtlas.getWidth();
    final int imAtlasHeight = imAtlas.getHeight();
    final int[] imAtlasData = new int[imAtlasHeight * imAtlasWidth];
    imAtlas.getRGB(imAtlasData, 0, imAtlasWidth, 0, 0, imAtlasWidth, imAtlasHeight);
    for (int textureNum = Font.textureList.size(), m = baseIndex; m < textureNum; ++m) {
      final Font t2 = (Font)Font.textureList.elementAt(m);
      final int tx = t2.width;
      final int ty = t2.height;
      final int tLenX = t2.count2;
      final int tLenY = t2.columns;
      final int[] sprIm = new int[tLenX * tLenY];
      for (int y = 0; y < tLenY; ++y) {
        for (int x = 0; x < tLenX; ++x) {
          // Row-major copy from the atlas. For example, an entry at (10, 20) in a 128-pixel-wide
          // atlas starts at source index 20 × 128 + 10 = 2570.
          final int srcIndex = (ty + y) * imAtlasWidth + (tx + x);
          final int dstIndex = y * tLenX + x;
          sprIm[dstIndex] = imAtlasData[srcIndex];
        }
      }
      t2.image = Image.createRGBImage(sprIm, tLenX, tLenY, true);
    }
  }
  
  /**
   * The file layout is a count of string ids, each with an int, a byte string id and another int.
   * Then comes the number of languages, and for each one its name, one glyph string per id, and a
   * counted list of byte strings. Only the selectedId language is decoded into resultList and
   * entries; the others are skipped by their lengths. smallGreyFont must already be loaded to map
   * the glyph codes. Any failure returns null and leaves selectedIndex unchanged.
   */
  public static Font loadTexts(final String resourcePath, final int selectedId) {
    final Font result = new Font(false, false, false);
    try {
      final DataInputStream dis = new DataInputStream(ImageLoader.openResource(Application.getInstance().getClass(), resourcePath));
      result.count2 = dis.readInt();
      result.ys = new int[result.count2];
      result.labels = new Vector();
      result.colors = new int[result.count2];
      for (int i = 0; i < result.count2; ++i) {
        result.ys[i] = dis.readInt();
        result.labels.addElement(readString(dis));
        result.colors[i] = dis.readInt();
      }
      result.height = dis.readInt();
      result.names = new String[result.height];
      result.resultList = null;
      result.entries = null;
      int i = 0;
      while (i < result.height) {
        final int rlen = dis.readInt();
        // The name is stored as two bytes per character, and only the second (low) byte of each
        // pair is kept. For example, rlen 3 reads 6 bytes and keeps bytes 1, 3 and 5.
        dis.read(Font.recordBuffer, 0, rlen << 1);
        for (int j = 0; j < rlen; ++j) {
          Font.byteBuffer[j] = Font.recordBuffer[(j << 1) + 1];
        }
        final String record = new String(Font.byteBuffer, 0, rlen);
        result.names[i] = record;
        if (selectedId == i) {
          result.resultList = new Vector();
        }
        for (int k = 0; k < result.count2; ++k) {
          if (selectedId == i) {
            final int len = dis.readInt();
            for (int l = 0; l < len; ++l) {
              final short val = dis.readShort();
              Font.charBuffer[l] = (char)Application.smallGreyFont.indexOfGlyph(val);
            }
            final String str = new String(Font.charBuffer, 0, len);
            result.resultList.addElement(str);
          }
          else {
            final int skipLen = dis.readInt();
            // Glyph strings are two bytes per character, so the skip is twice the length.
            dis.skip(skipLen << 1);
          }
        }
        final int recordCnt = dis.readInt();
        if (selectedId == i) {
          result.entries = new Vector();
        }
        for (int n = 0; n < recordCnt; ++n) {
          if (selectedId == i) {
            final String str2 = readString(dis);
            result.entries.addElement(str2);
          }
          else {
            final int skipLen2 = dis.readInt();
            dis.skip(skipLen2);
          }
        }
        ++i;
      }
      dis.close();
      Font.selectedIndex = selectedId;
      return result;
    }
    catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Performs the same steps and rider tuning as prepareLevel.
   */
  public static void startRace(final int controlCar) {
    Font.state = 1;
    if (controlCar > 0) {
      Application.raceManager.loadLevel(Font.levelNames[Font.levelIndex], Font.levelIndex);
    }
    else {
      Application.raceManager.resetCamera();
    }
    Application.raceManager.hudHeight = 0;
    Application.raceManager.initRiders(0);
    Application.raceManager.getRider(0).setAcceleration(4096L + 5L * 4096 / 10L);
    Application.raceManager.getRider(0).setGrip(5324L + 4L * 4096 / 10L);
    Application.raceManager.getRider(0).setTopSpeed(4096L + 12L * 4096 / 10L);
    Application.raceManager.resetRiders(Font.state);
  }
  
  /**
   * Both tunings set top speed to 4096 + 20480 = 24576. Race type 1 uses acceleration 4096 + 819 =
   * 4915 and grip 4505 + 409 = 4914. Other types use acceleration 6144 and grip 6962.
   */
  public static void startTimeTrial(final int controlCar) {
    Font.state = 1;
    if (controlCar > 0) {
      Application.raceManager.loadLevel(Font.levelNames[Font.levelIndex], Font.levelIndex);
    }
    else {
      Application.raceManager.resetCamera();
    }
    Application.raceManager.hudHeight = 0;
    Application.raceManager.initRiders(0);
    if (Font.raceType != 1) {
      Application.raceManager.getRider(0).setAcceleration(4096L + 5L * 4096 / 10L);
      Application.raceManager.getRider(0).setGrip(5324L + 4L * 4096 / 10L);
      Application.raceManager.getRider(0).setTopSpeed(4096L + 50L * 4096 / 10L);
    }
    else {
      Application.raceManager.getRider(0).setAcceleration(4096L + 2L * 4096 / 10L);
      Application.raceManager.getRider(0).setGrip(4505L + 4096L * 1L / 10L);
      Application.raceManager.getRider(0).setTopSpeed(4096L + 50L * 4096 / 10L);
    }
    Application.raceManager.resetRiders(Font.state);
  }
  
  /**
   * Starts a competition for the menu state: 2 starts a time trial, 3 prepares a level, and 5
   * starts a multi-player race. Negative arguments return at once and change nothing. Round times
   * are filled with the level's par time up to 10000 more, or 50000 to 70000 for multi-player.
   * Exceptions are swallowed.
   */
  public Font(final int levelChoice, final int selectedMode) {
    if (levelChoice < 0 || selectedMode < 0) {
      return;
    }
    try {
      Font.raceType = selectedMode;
      Font.levelIndex = levelChoice;
      switch (MainMenu.menuState) {
        case 2: {
          Application.raceManager.fillRoundTimes(RaceManager.parTimes[Font.levelIndex], RaceManager.parTimes[Font.levelIndex] + 10000);
          Application.raceManager.playerCount = 1;
          Application.raceManager.currentPlayer = 0;
          Application.raceManager.lapCounter = 0;
          startTimeTrial(1);
          break;
        }
        case 3: {
          Application.raceManager.fillRoundTimes(RaceManager.parTimes[Font.levelIndex], RaceManager.parTimes[Font.levelIndex] + 10000);
          Application.raceManager.playerCount = 1;
          Application.raceManager.currentPlayer = 0;
          Application.raceManager.lapCounter = 0;
          prepareLevel(1);
          break;
        }
        case 5: {
          Application.raceManager.fillRoundTimes(50000, 70000);
          Application.raceManager.playerCount = PlayerCountScreen.playerCount;
          Application.raceManager.currentPlayer = 0;
          RoundResultsScreen.raceIndex = 0;
          Application.raceManager.lapCounter = 0;
          startRace(1);
          break;
        }
        default: {
          System.out.println("Error in initializeCompetition...");
          break;
        }
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Returns false while paused. Otherwise it drains the event queue into the child's onKey and
   * updates the child. It then applies the input to the player: with up released in race state 1,
   * down brakes and coast follows. Left steering wins over right, and with neither held the player
   * steers straight. Finally the race is advanced and drawn.
   */
  public boolean updateGame(final long dt) {
    if (this.paused) {
      return false;
    }
    try {
      Font myEvents;
      while ((myEvents = EventQueue.poll()) != null) {
        if (myEvents.paused) {
          continue;
        }
        if (this.scene != null) {
          this.scene.onKey(myEvents.count2);
        }
      }
    }
    catch (Exception ex2) {}
    if (this.scene != null) {
      this.scene.update(dt);
    }
    Application.raceManager.frameDelta = dt;
    if (!Application.isUpPressed() && Application.raceManager.getState() == 1) {
      if (Application.isDownPressed()) {
        Application.raceManager.getPlayer().brake();
      }
      Application.raceManager.getPlayer().coast();
    }
    if (!Application.isLeftPressed()) {
      if (!Application.isRightPressed()) {
        Application.raceManager.getPlayer().steer(0);
      }
      else {
        Application.raceManager.getPlayer().steerRight();
      }
    }
    else {
      Application.raceManager.getPlayer().steerLeft();
    }
    Application.raceManager.updateAndRender();
    return true;
  }
  
  public static void showPauseMenu() {
    Application.gameScene.paused = true;
    Application.getScreenManager().setScene(new PauseMenu(false));
  }
  
  /**
   * Opens the store without creating it. A missing store throws, which leaves the result false.
   */
  public static boolean hasGameState() {
    boolean result = false;
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("GameState", false);
      if (rs != null && rs.getNumRecords() != 0) {
        result = true;
      }
      rs.closeRecordStore();
    }
    catch (Exception e) {}
    return result;
  }
  
  /**
   * Removes only the first entry with that name and returns 1, or 0 if there is none.
   */
  public static int removeTexture(final String imagePath) {
    if (Font.textureList != null) {
      for (int textureNum = Font.textureList.size(), i = 0; i < textureNum; ++i) {
        if (imagePath.equals(((Font)Font.textureList.elementAt(i)).textureName)) {
          Font.textureList.removeElementAt(i);
          return 1;
        }
      }
    }
    return 0;
  }
  
  public int measureText(final String text) {
    return this.measureSpan(text, 0, text.length());
  }
  
  /**
   * Follows next index times from the first node. On a closed loop the walk wraps around; on an
   * open list it returns null past the end.
   */
  private Vehicle getTrackNode(final int index) {
    if (this.firstNode != null) {
      int cntIndex = 0;
      Vehicle node = this.firstNode;
      while (cntIndex != index) {
        ++cntIndex;
        node = node.next;
        if (node == null) {
          return null;
        }
      }
      return node;
    }
    return null;
  }
  
  /**
   * Each entry is two length-prefixed byte strings, each byte widened to a char, and is appended
   * to entries as a new object.
   */
  public void readTextures(final DataInputStream dis) throws IOException {
    final int textureCount = dis.readInt();
    for (int i = 0; i < textureCount; ++i) {
      final int imageLen = dis.readInt();
      final char[] tmpImagePath = new char[imageLen];
      for (int j = 0; j < imageLen; ++j) {
        tmpImagePath[j] = (char)dis.readByte();
      }
      final String imagePath = new String(tmpImagePath);
      final int indexLen = dis.readInt();
      final char[] tmpEntries = new char[indexLen];
      for (int k = 0; k < indexLen; ++k) {
        tmpEntries[k] = (char)dis.readByte();
      }
      final String entries = new String(tmpEntries);
      final Font newTexture = new Font(imagePath, entries);
      this.entries.addElement(newTexture);
    }
  }
  
  /**
   * Returns the image of the first atlas entry with that name, or null.
   */
  public static Image findTexture(final String imagePath) {
    if (Font.textureList != null) {
      for (int textureNum = Font.textureList.size(), i = 0; i < textureNum; ++i) {
        final Font t = (Font)Font.textureList.elementAt(i);
        if (imagePath.equals(t.textureName)) {
          return t.image;
        }
      }
    }
    return null;
  }
  
  /**
   * Maps each character to its glyph cell in this font. A character missing from the font becomes
   * char 0xFFFF, which glyphWidth then treats as zero-width.
   */
  public String encodeText(final String plainText) {
    final StringBuffer sb = new StringBuffer();
    for (int i = 0; i < plainText.length(); ++i) {
      sb.append((char)this.indexOfGlyph((short)plainText.charAt(i)));
    }
    return sb.toString();
  }
  
  /**
   * Reads a count character at startIndex, then that many characters, each taken as an int value.
   * For example, "\2\7\11" gives {7, 9}.
   */
  public static int[] decodeInts(int startIndex, final String encodedData) {
    final int valueCount = encodedData.charAt(startIndex++);
    final int[] result = new int[valueCount];
    for (int i = 0; i < valueCount; ++i) {
      result[i] = encodedData.charAt(startIndex++);
    }
    return result;
  }
  
  // bilinear scaling in fixed point with 12 fractional bits
  public static Image scaleImage(final Image srcImage, final int dstWidth, final int dstHeight, final boolean mightRotate) {
    final int[] destBits = new int[dstWidth * dstHeight];
    final int[] srcBits = new int[srcImage.getWidth() * srcImage.getHeight()];
    if (srcImage.getWidth() == dstWidth && srcImage.getHeight() == dstHeight) {
      return srcImage;
    }
    try {
      srcImage.getRGB(srcBits, 0, srcImage.getWidth(), 0, 0, srcImage.getWidth(), srcImage.getHeight());
    }
    catch (Exception e) {
      return null;
    }
    final int srcWidth = srcImage.getWidth();
    final int srcHeight = srcImage.getHeight();
    final long dx = srcWidth * 4096 / dstWidth;
    final long dy = srcHeight * 4096 / dstHeight;
    for (int j = 0; j < dstWidth; ++j) {
      for (int i = 0; i < dstHeight; ++i) {
        final long jSrcWidth = j * dx;
        // Keeps the integer part of the source position in fixed point. The remainder xf (and yf
        // for rows) is the fraction used for blending.
        final long x = jSrcWidth / 4096 << 12;
        final long xf = jSrcWidth - x;
        final long iSrcHeight = i * dy;
        final long y = iSrcHeight / 4096 << 12;
        final long yf = iSrcHeight - y;
        // xi weights the upper row pair by 1 minus yf, and yi weights the left column by 1 minus
        // xf.
        final long xi = 4096 - yf;
        final long yi = 4096 - xf;
        long x2;
        // At the right and bottom edges the neighbour sample is clamped to the same pixel, so no
        // read runs past the row.
        if (x + 4096L >= srcWidth * 4096) {
          x2 = x;
        }
        else {
          x2 = x + 4096L;
        }
        long y2;
        if (y + 4096L >= srcHeight * 4096) {
          y2 = y;
        }
        else {
          y2 = y + 4096L;
        }
        // Dividing (x + y × srcWidth) by 4096 turns the fixed-point row and column into a pixel
        // index. Each channel byte is weighted separately, while alpha is copied from the top-left
        // sample without blending.
        long r = (srcBits[(int)((x + y * srcWidth) / 4096L)] & 0xFFL) * yi;
        long g = (srcBits[(int)((x + y * srcWidth) / 4096L)] >> 8 & 0xFFL) * yi;
        long b = (srcBits[(int)((x + y * srcWidth) / 4096L)] >> 16 & 0xFFL) * yi;
        final int a = (int)(srcBits[(int)((x + y * srcWidth) / 4096L)] >> 24) << 24;
        r += (srcBits[(int)(x2 + y * srcWidth) / 4096] & 0xFFL) * xf;
        g += (srcBits[(int)(x2 + y * srcWidth) / 4096] >> 8 & 0xFFL) * xf;
        b += (srcBits[(int)(x2 + y * srcWidth) / 4096] >> 16 & 0xFFL) * xf;
        long r2 = (srcBits[(int)(x2 + y2 * srcWidth) / 4096] & 0xFFL) * xf;
        long g2 = (srcBits[(int)(x2 + y2 * srcWidth) / 4096] >> 8 & 0xFFL) * xf;
        long b2 = (srcBits[(int)(x2 + y2 * srcWidth) / 4096] >> 16 & 0xFFL) * xf;
        r2 += (srcBits[(int)(x + y2 * srcWidth) / 4096] & 0xFFL) * yi;
        g2 += (srcBits[(int)(x + y2 * srcWidth) / 4096] >> 8 & 0xFFL) * yi;
        b2 += (srcBits[(int)(x + y2 * srcWidth) / 4096] >> 16 & 0xFFL) * yi;
        // Blends the upper and lower pairs vertically, then drops the remaining fraction bits
        // before repacking the channels in the same byte order.
        r = r / 4096 * xi + r2 / 4096 * yf;
        g = g / 4096 * xi + g2 / 4096 * yf;
        b = b / 4096 * xi + b2 / 4096 * yf;
        final int rr = (int)(r / 4096);
        final int rg = (int)(g / 4096);
        final int rb = (int)(b / 4096);
        destBits[j + i * dstWidth] = (rr + (rg << 8) + (rb << 16) + a);
      }
    }
    return Image.createRGBImage(destBits, dstWidth, dstHeight, true);
  }
  
  /**
   * Places the first node at the origin with radius 4096 and zero length. It also sets the stored
   * direction to a value below -40960, so the next transformTrack call skips smoothing.
   */
  private void initTrack(final long radius, final long angle, final Font clip) {
    this.firstNode = new Vehicle(false, false, false, false, false);
    this.firstNode.speedY = 0L;
    this.firstNode.speedX = 0L;
    this.firstNode.totalLength = 0L;
    this.firstNode.next = null;
    this.firstNode.nextVehicle = null;
    this.firstNode.clip = clip;
    this.firstNode.radius = 4096L;
    this.trackLength = 0L;
    this.lastNode.totalLength = -409600L;
    this.lastNode.radius = -409600L;
  }
  
  /**
   * Repeated maximum search: each pass takes the highest remaining score and marks it with -10.
   * Ties go to the lower rider id, because the comparison is strict. Scores must stay above -10,
   * or used slots could be picked again.
   */
  public static void sortRanks() {
    final int[] tmpRanks = new int[20];
    for (int i = 0; i < 20; ++i) {
      tmpRanks[i] = Font.championshipScores[i];
    }
    Font.rankOrder = new int[20];
    for (int i = 0; i < 20; ++i) {
      int maxValue = tmpRanks[0];
      int maxIndex = 0;
      for (int j = 1; j < 20; ++j) {
        if (tmpRanks[j] > maxValue) {
          maxValue = tmpRanks[j];
          maxIndex = j;
        }
      }
      Font.rankOrder[i] = maxIndex;
      tmpRanks[maxIndex] = -10;
    }
    System.out.println("End sort...");
  }
  
  /**
   * Only the first three levels stay unlocked.
   */
  public static void resetChampionship() {
    for (int i = 0; i < 30; ++i) {
      Font.unlockedLevels[i] = (i < 3);
    }
  }
  
  public static void clearGameState() {
    Font.careerGender = 0;
    Font.roundCount = 0;
    for (int i = 0; i < 20; ++i) {
      Font.championshipScores[i] = 0;
    }
  }
  
  /**
   * Returns the player's 0-based place after ranking, that is the position of rider id 0 in
   * rankOrder.
   */
  public static int findPlayerPlace() {
    sortRanks();
    for (int i = 0; i < 20; ++i) {
      if (Font.rankOrder[i] == 0) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Counts nodes until the list ends or wraps back to the first node.
   */
  private int countTrackNodes() {
    if (this.firstNode != null) {
      int cntIndex = 1;
      for (Vehicle node = this.firstNode; node.next != null && node.next != this.firstNode; node = node.next) {
        ++cntIndex;
      }
      return cntIndex;
    }
    return 0;
  }
  
  /**
   * Moves forward to the first node whose scale exceeds targetParam, giving up after 60 steps with
   * null. It then interpolates phase linearly by scale between that node and the one before it,
   * writes the result into endNode.totalLength and returns the earlier node. For example, with
   * scales 0 and 100, phases 10 and 30 and target 25, the result is 10 + 20 × 25 / 100 = 15.
   */
  public static Vehicle interpolateNode(final long targetParam, Vehicle startNode, final Vehicle endNode) {
    int counter = 0;
    while (startNode.scale <= targetParam) {
      startNode = startNode.next;
      ++counter;
      if (counter > 60) {
        return null;
      }
    }
    final long e = startNode.nextVehicle.phase;
    final long left = startNode.nextVehicle.scale;
    final long right = startNode.phase;
    final long sx = startNode.scale;
    final long lineP = (right - e) * (targetParam - left) + e * (sx - left);
    final long dx = sx - left;
    endNode.totalLength = lineP / dx;
    return startNode.nextVehicle;
  }
  
  /**
   * Sums glyph advances while the index is below from + to. drawText and measureText pass 0 and
   * the string length, which covers the whole string.
   */
  private int measureSpan(final String text, final int from, final int to) {
    int totalWidth = 0;
    for (int i = from; i < from + to; ++i) {
      totalWidth += this.glyphWidth((char)text.charAt(i));
    }
    return totalWidth;
  }
  
  /**
   * In multi-player mode the new screen is given 1 in place of the current player index.
   */
  public void restartLevel() {
    if (MainMenu.menuState != 5) {
      this.setScene(new Screen(Font.levelIndex, Font.raceType, Application.raceManager.currentPlayer));
    }
    else {
      this.setScene(new Screen(Font.levelIndex, Font.raceType, 1));
    }
  }
  
  public static void deleteGameState() {
    try {
      RecordStore.deleteRecordStore("GameState");
    }
    catch (Exception e) {}
  }
  
  public static Image getTexture(final String texName) {
    Image resultTexture = null;
    try {
      resultTexture = findTexture(texName);
    }
    catch (Exception e) {}
    return resultTexture;
  }
  
  /**
   * Unlocks the level after levelIndex. For the last level nothing changes.
   */
  public static void unlockLevel(final int levelIndex) {
    if (levelIndex + 1 < Font.unlockedLevels.length) {
      Font.unlockedLevels[levelIndex + 1] = true;
    }
  }
  
  public void update(final long dt) {
    if (!Application.getGameScene().paused && this.resultsMenu != null) {
      this.resultsMenu.update(dt);
    }
  }
  
  public static boolean isChampionshipFinished() {
    System.out.println("isChampionshipsFinished: " + Font.roundCount + " == " + 30);
    // The championship ends after exactly 30 rounds.
    return Font.roundCount == 30;
  }
  
  /**
   * Codes past the width table, such as the 0xFFFF from encodeText, have no advance.
   */
  private int glyphWidth(final char ch) {
    if (ch < this.colors.length) {
      return this.colors[ch];
    }
    return 0;
  }
  
  /**
   * Averages the radius of the nearest node and its next three nodes. This needs three successors,
   * which a closed loop provides. Without a node it falls back to 4096.
   */
  public long sampleTrack(final long targetDist, final long targetOffset, Vehicle lastSeg, final Vehicle trackCenter, final Vehicle trackTangent) {
    lastSeg = this.findNearestNode(targetDist, targetOffset, lastSeg, trackCenter, trackTangent);
    if (lastSeg != null) {
      return (lastSeg.radius + lastSeg.next.radius + lastSeg.next.next.radius + lastSeg.next.next.next.radius) / 4L;
    }
    return 4096L;
  }
  
  /**
   * The arguments are not read, and the counts are set to fixed values.
   */
  public static void setFrameCounts(final int levelIndex, final int mode) {
    Font.sceneryFrameCount = 4;
    Font.riderFrameCount = 2;
    Font.frameCount = 2;
  }
  
  /**
   * The layout is a byte-string image name, looked up in the atlas list with a leading "/", then a
   * size count2 and a column count n. The cells are square with side count2 / n, and the grid
   * holds n × n glyphs. Each glyph carries a short code, two ints and an advance width. For
   * example, count2 128 and n 16 give 8-pixel cells and 256 glyphs. The atlas must be loaded
   * first, or image is null.
   */
  public static Font loadFont(final String fileName) {
    final Font newSprite = new Font(false, false);
    try {
      final Class c = Application.getInstance().getClass();
      final InputStream ins = ImageLoader.openResource(c, fileName);
      final DataInputStream dis = new DataInputStream(ins);
      final int dummyInt = dis.readInt();
      final byte[] nameBytes = new byte[dummyInt];
      dis.read(nameBytes, 0, dummyInt);
      final String entryName = new String(nameBytes);
      newSprite.image = findTexture("/" + entryName);
      newSprite.count2 = dis.readInt();
      final int n = dis.readInt();
      newSprite.width = n;
      newSprite.columns = n;
      final int t = newSprite.count2 / newSprite.width;
      newSprite.height = t;
      newSprite.tileWidth = t;
      final int charsCount = newSprite.columns * newSprite.width;
      newSprite.glyphs = new short[charsCount];
      newSprite.angles = new int[charsCount];
      newSprite.ys = new int[charsCount];
      newSprite.colors = new int[charsCount];
      for (int i = 0; i < charsCount; ++i) {
        newSprite.glyphs[i] = dis.readShort();
        newSprite.angles[i] = dis.readInt();
        newSprite.ys[i] = dis.readInt();
        newSprite.colors[i] = dis.readInt();
      }
      dis.close();
      return newSprite;
    }
    catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Lists the riders' times for the current run in sorted order. Names come from
   * RIDER_NAME_<gender>_<id> texts, except for rider 0, which shows the player name. The player's
   * row index is kept so that its row is selected.
   */
  public void start() {
    this.labels.removeAllElements();
    this.entries.removeAllElements();
    Application.raceManager.sortByRound(Application.raceManager.lapCounter);
    final int cacheNum2 = Application.raceManager.sortOrder.length;
    String riderEntryName = null;
    int rindex = -1;
    for (int i2 = 0; i2 < cacheNum2; ++i2) {
      final int rid = Application.raceManager.sortOrder[i2];
      riderEntryName = Application.gameTexts.lookupString("RIDER_NAME_" + RaceManager.gender + "_" + rid);
      if (rid == 0) {
        rindex = i2;
        riderEntryName = NameEntryScreen.playerName;
      }
      final long roundTime = Application.raceManager.roundTimes[Application.raceManager.lapCounter][rid];
      this.labels.addElement(riderEntryName);
      this.entries.addElement(Vehicle.formatTime(roundTime));
    }
    (this.resultsMenu = new ResultsScreen("ID_ROUND_TIMES")).onShow();
    this.resultsMenu.populate(this.labels, this.entries);
    this.resultsMenu.selectRow(rindex);
  }
  
  /**
   * Reacts only to the left soft key while the game scene is not paused. lapCounter steps through
   * the flow: 0 starts the second run, 1 shows combined results, and 2 (or 3) ends. The game scene
   * is paused around the scene swap, so render and update skip the half-built state.
   */
  public void onKey(final int id) {
    final int currentId = Application.leftSoftKey;
    if (Application.getGameScene().paused || id != currentId) {
      return;
    }
    if (MainMenu.menuState == 3) {
      System.out.println("progressCompetition 1...");
      if (Application.raceManager.lapCounter == 0) {
        Application.raceManager.lapCounter++;
        Application.getGameScene().paused = true;
        // Control value 0 reuses the loaded track and resets only the camera.
        prepareLevel(0);
        Application.getScreenManager().setScene(null);
        Application.getGameScene().setScene(new Screen(Font.levelIndex, Font.raceType, Application.raceManager.currentPlayer));
        Application.getGameScene().paused = false;
      }
      else if (Application.raceManager.lapCounter == 1) {
        Application.raceManager.lapCounter = 2;
        this.labels.removeAllElements();
        this.entries.removeAllElements();
        Application.raceManager.rankOverall();
        final int cacheNum = Application.raceManager.sortOrder.length;
        String riderEntryName = null;
        int rid = 0;
        int rindex = -1;
        for (int i = 0; i < cacheNum; ++i) {
          rid = Application.raceManager.sortOrder[i];
          riderEntryName = Application.gameTexts.lookupString("RIDER_NAME_" + RaceManager.gender + "_" + rid);
          if (rid == 0) {
            rindex = i;
            riderEntryName = NameEntryScreen.playerName;
          }
          final String pointsStr = String.valueOf(RaceManager.positionWeights[i]);
          this.labels.addElement(riderEntryName);
          this.entries.addElement(Application.smallGreyFont.encodeText(pointsStr));
          // Adds the points of sorted position i to that rider's championship score, so the total
          // must be saved afterwards to persist.
          Font.championshipScores[rid] += RaceManager.positionWeights[i];
        }
        (this.resultsMenu = new ResultsScreen("ID_RESULTS_CREDITS")).setHeader(new Font(Application.gameTexts.lookupString("ID_RACE_RESULTS")));
        this.resultsMenu.onShow();
        this.resultsMenu.populate(this.labels, this.entries);
        this.resultsMenu.selectRow(rindex);
      }
      else if (Application.raceManager.lapCounter == 2) {
        Application.raceManager.lapCounter = 0;
        System.out.println("progressCompetition 2...");
        Application.getGameScene().setScene(new RaceHud());
      }
    }
    else if (Application.raceManager.lapCounter == 0) {
      Application.raceManager.lapCounter++;
      Application.getGameScene().paused = true;
      startTimeTrial(0);
      Application.getScreenManager().setScene(null);
      Application.getGameScene().setScene(new Screen(Font.levelIndex, Font.raceType, Application.raceManager.currentPlayer));
      Application.getGameScene().paused = false;
    }
    else if (Application.raceManager.lapCounter == 1) {
      Application.raceManager.lapCounter = 2;
      String riderEntryName2 = null;
      int rindex2 = -1;
      this.labels.removeAllElements();
      this.entries.removeAllElements();
      Application.raceManager.rankOverall();
      final int cacheNum3 = Application.raceManager.sortOrder.length;
      int i3 = 0;
      int rid = 0;
      while (i3 < cacheNum3) {
        rid = Application.raceManager.sortOrder[i3];
        riderEntryName2 = Application.gameTexts.lookupString("RIDER_NAME_" + RaceManager.gender + "_" + rid);
        if (rid == 0) {
          rindex2 = i3;
          riderEntryName2 = NameEntryScreen.playerName;
        }
        // The total is the sum of the first and second run times.
        final long timeNSec = (long)Application.raceManager.roundTimes[0][rid] + Application.raceManager.roundTimes[1][rid];
        this.labels.addElement(riderEntryName2);
        this.entries.addElement(Vehicle.formatTime(timeNSec));
        ++i3;
      }
      (this.resultsMenu = new ResultsScreen("ID_ROUND_TIMES")).setHeader(new Font(Application.gameTexts.lookupString("ID_RACE_RESULTS")));
      this.resultsMenu.onShow();
      this.resultsMenu.populate(this.labels, this.entries);
      this.resultsMenu.selectRow(rindex2);
    }
    else {
      Application.raceManager.lapCounter = 3;
      Application.startNewGame();
    }
  }
  
  /**
   * Finds the point at startDist and offset, writing the centre and direction into the out
   * vectors. It then smooths the direction with the previous one: about 15% new (1229/8192) and
   * 85% old (6963/8192). After building the view spline, it projects track nodes from the one
   * before the nearest forward. Each node's view coordinates are stored in phase and scale, and
   * the pieces passed through are collected in order.
   */
  public Vehicle transformTrack(final long startDist, final long offset, final Vehicle startNode, final long range, final Vehicle center, final Vehicle direction, final Vehicle[] extraNodes, final int extraCount) {
    final Vehicle seg = this.findNearestNode(startDist, offset, null, center, direction);
    if (seg != null) {
      // smooth the direction with the previous one
      if (this.lastNode.totalLength > -40960L) {
        direction.totalLength = (1229 * direction.totalLength + 6963 * this.lastNode.totalLength) / 8192L;
        direction.radius = (1229 * direction.radius + 6963 * this.lastNode.radius) / 8192L;
        direction.normalize();
      }
      this.lastNode.totalLength = direction.totalLength;
      this.lastNode.radius = direction.radius;
      this.entries.removeAllElements();
      Spline.build(direction, this.spline);
      Vehicle base;
      if (seg.nextVehicle != null) {
        base = seg.nextVehicle;
      }
      else {
        base = seg;
      }
      Vehicle current = base;
      long plen = 0L;
      this.entries.addElement(base.clip);
      Font last = base.clip;
      while (true) {
        this.tmpPoint.totalLength = current.speedY - center.totalLength;
        this.tmpPoint.radius = current.speedX - center.radius;
        this.spline.transform(this.tmpPoint, this.tmpResult);
        current.phase = this.tmpResult.totalLength;
        current.scale = this.tmpResult.radius;
        if (current.clip != last) {
          this.entries.addElement(current.clip);
          last = current.clip;
        }
        // The walk stops past the view depth, past the accumulated path range, or at the loop's
        // end.
        if (current.scale > range || plen > range || current.next == null || current.next == base) {
          break;
        }
        current = current.next;
        plen += current.timeOffset;
      }
      // The extra nodes are listed first, followed by every sprite of the collected pieces. Each
      // one is projected from the world position held in scale and totalLength into timeOffset and
      // radius.
      this.labels.removeAllElements();
      for (int i1 = 0; i1 < extraCount; ++i1) {
        this.labels.addElement(extraNodes[i1]);
      }
      for (int icl = 0, cntcl = this.entries.size(); icl < cntcl; ++icl) {
        for (int jcl = 0, fcnt = ((Font)this.entries.elementAt(icl)).labels.size(); jcl < fcnt; ++jcl) {
          final Vehicle t = ((Font)this.entries.elementAt(icl)).getNode(jcl);
          this.labels.addElement(t);
        }
      }
      int icl = 0;
      for (int cntcl = this.labels.size(); icl < cntcl; ++icl) {
        final Vehicle pocket = (Vehicle)this.labels.elementAt(icl);
        this.tmpPoint.totalLength = pocket.scale - center.totalLength;
        this.tmpPoint.radius = pocket.totalLength - center.radius;
        this.spline.transform(this.tmpPoint, this.tmpResult);
        pocket.timeOffset = this.tmpResult.totalLength;
        pocket.radius = this.tmpResult.radius;
      }
      return seg;
    }
    return null;
  }
  
  /**
   * Appends after the last node found by following next, so the list must not be closed yet and
   * firstNode must exist. Squares are divided by 4096 before summing, to keep the distance in
   * fixed point. The node stores the running length in totalLength, its own segment length in
   * timeOffset and a back link, and trackLength moves to the new end.
   */
  private Vehicle addTrackNode(final long n1, final long n2) {
    if (this.firstNode == null) {
      System.out.println("ERROR: m_pFirstTrackNode is null...");
    }
    Vehicle lastNode;
    for (lastNode = this.firstNode; lastNode.next != null; lastNode = lastNode.next) {}
    final long dx = n1 - lastNode.speedY;
    final long dz = n2 - lastNode.speedX;
    final long dist2 = Application.sqrt(dx * dx / 4096L + dz * dz / 4096L);
    lastNode.next = new Vehicle(false, false, false, false, false);
    lastNode.next.speedY = n1;
    lastNode.next.speedX = n2;
    lastNode.next.radius = 4096L;
    lastNode.next.totalLength = lastNode.totalLength + dist2;
    lastNode.next.timeOffset = dist2;
    lastNode.next.next = null;
    lastNode.next.nextVehicle = lastNode;
    this.trackLength = lastNode.next.totalLength;
    return lastNode.next;
  }
  
  /**
   * Without a start node the search begins at the quarter node for param1; each quarter threshold
   * is shifted 204800 (50 units) later. It walks forward until a node lies beyond param1 and then
   * steps back one. It also stops where the next node's length does not grow, which marks the wrap
   * to the first node. The point is the node plus the distance along the unit direction, shifted
   * sideways by param2 × curveScale along the perpendicular (dz, -dx).
   */
  private Vehicle findNearestNode(final long param1, final long param2, Vehicle startNode, final Vehicle point, final Vehicle resultPos) {
    if (startNode == null) {
      if (param1 >= this.trackLength / 4L + 204800L) {
        if (param1 >= this.trackLength / 2L + 204800L) {
          if (param1 < 3L * this.trackLength / 4L + 204800L) {
            startNode = this.midNode;
          }
          else {
            startNode = this.rightNode;
          }
        }
        else {
          startNode = this.leftNode;
        }
      }
      else {
        startNode = this.firstNode;
      }
    }
    while (true) {
      if (startNode.totalLength > param1) {
        startNode = startNode.nextVehicle;
        break;
      }
      if (startNode.next == null || startNode.next.totalLength <= startNode.totalLength) {
        break;
      }
      startNode = startNode.next;
    }
    if (startNode != null) {
      final long a = param1 - startNode.totalLength;
      resultPos.totalLength = startNode.next.speedY - startNode.speedY;
      resultPos.radius = startNode.next.speedX - startNode.speedX;
      resultPos.normalize();
      point.totalLength = startNode.speedY + a * resultPos.totalLength / 4096L;
      point.radius = startNode.speedX + a * resultPos.radius / 4096L;
      point.totalLength += param2 * Font.curveScale * resultPos.radius / 4096L;
      point.radius += param2 * Font.curveScale * -resultPos.totalLength / 4096L;
      return startNode;
    }
    return null;
  }
  
  /**
   * Each piece header is five bytes: type, length (× 10 units), angle (negated on tracks 8 to 14),
   * segment count and number of points, followed by those points. The pieces are then laid end to
   * end. A piece that ends within 819 (0.2 units) of the start closes the loop. Then the quarter
   * nodes and each node's bend radius are computed.
   */
  public void readTrack(final DataInputStream dis) throws IOException {
    final byte numTracks = dis.readByte();
    this.subTracks = new Font[numTracks];
    for (int i = 0; i < numTracks; ++i) {
      this.subTracks[i] = new Font(false, false, false, false, false, false, false);
      final Font t = this.subTracks[i];
      final Spline spline = t.spline;
      t.tileWidth = dis.readByte();
      t.columns = dis.readByte() * 10;
      t.count2 = dis.readByte();
      if (Application.raceManager.trackId >= 8 && Application.raceManager.trackId <= 14) {
        t.count2 = -t.count2;
      }
      t.width = dis.readByte();
      final int numPoints = dis.readByte();
      if (numPoints > 0) {
        for (int tp = 0; tp < numPoints; ++tp) {
          final Vehicle newPoint = new Vehicle(false, false, false, false);
          newPoint.readFrom(dis);
          t.labels.addElement(newPoint);
        }
      }
    }
    this.firstNode = null;
    final int numTracks2 = this.subTracks.length;
    nextSegment:
    for (int k = 0; k < numTracks2; ++k) {
      final Font t2 = this.subTracks[k];
      if (t2.tileWidth == 0) {
        // straight piece
        final long segLength = t2.columns << 12;
        int trackIndex = this.countTrackNodes();
        if (trackIndex == 0) {
          trackIndex = 1;
          this.initTrack(0L, 0L, t2);
        }
        // The first straight runs along +z from the origin, in two nodes. Later straights continue
        // the last node's direction with a midpoint node and an end node.
        if (trackIndex != 1) {
          final Vehicle node = this.getTrackNode(trackIndex - 2);
          final Vehicle node2 = this.getTrackNode(trackIndex - 1);
          final Vehicle vPath = new Vehicle();
          vPath.totalLength = node2.speedY - node.speedY;
          vPath.radius = node2.speedX - node.speedX;
          vPath.normalize();
          final Vehicle vTemp = this.addTrackNode(node2.speedY + vPath.totalLength * segLength / 2L / 4096L, node2.speedX + vPath.radius * segLength / 2L / 4096L);
          vTemp.clip = t2;
          if (Application.abs(node2.speedY + vPath.totalLength * segLength / 4096L - this.firstNode.speedY) < 819L && Application.abs(node2.speedX + vPath.radius * segLength / 4096L - this.firstNode.speedX) < 819L) {
            // the piece reaches the start: close the loop
            vTemp.next = this.firstNode;
            this.firstNode.nextVehicle = vTemp;
            this.trackLength = Application.sqrt((this.firstNode.speedY - vTemp.speedY) * (this.firstNode.speedY - vTemp.speedY) / 4096L + (this.firstNode.speedX - vTemp.speedX) * (this.firstNode.speedX - vTemp.speedX) / 4096L) + vTemp.totalLength;
          }
          else {
            this.addTrackNode(node2.speedY + vPath.totalLength * segLength / 4096L, node2.speedX + vPath.radius * segLength / 4096L).clip = t2;
          }
        }
        else {
          this.addTrackNode(0L, segLength / 2L).clip = t2;
          this.addTrackNode(0L, segLength).clip = t2;
        }
      }
      else if (t2.tileWidth == Font.typeTrack) {
        // arc turning by count2 degrees in steps of stepSize
        long arc = 0L;
        final long tmpStart = t2.count2 << 12;
        // The arc length is split into equal chords, one per 4-degree step. For example, length
        // byte 10 (100 units) and angle 90 give 368640 × 4096 / 16384 = 92160 steps in fixed point
        // (22.5). That makes the chord (409600 << 12) / 92160 = 18204, about 4.44 units.
        final long c = Application.abs(((long)(t2.columns << 12) << 12) / ((tmpStart << 12) / Font.stepSize));
        int trackIndex2 = this.countTrackNodes();
        if (trackIndex2 == 0) {
          trackIndex2 = 1;
          this.initTrack(0L, 0L, t2);
        }
        if (trackIndex2 != 1) {
          final Vehicle node3 = this.getTrackNode(trackIndex2 - 2);
          final Vehicle node4 = this.getTrackNode(trackIndex2 - 1);
          final Vehicle node5 = new Vehicle();
          node5.totalLength = node4.speedY - node3.speedY;
          node5.radius = node4.speedX - node3.speedX;
          node5.normalize();
          arc = Vehicle.computeHeading(node5);
        }
        final long targetAngle = arc + tmpStart;
        Vehicle newPoint2 = this.getTrackNode(trackIndex2 - 1);
        // Each step turns by stepSize and adds one chord in that heading. Passing the target angle
        // ends the piece through continue, so the statements after the loop run only when a node
        // comes back near the start.
        do {
          if (tmpStart > 0L) {
            arc += Font.stepSize;
            if (arc > targetAngle) {
              continue nextSegment;
            }
          }
          else {
            arc -= Font.stepSize;
            if (arc < targetAngle) {
              continue nextSegment;
            }
          }
          final Vehicle dir = new Vehicle();
          int degrees = (int)(arc / 4096L);
          if (degrees >= 360) {
            degrees -= 360;
          }
          if (degrees < 0) {
            degrees += 360;
          }
          dir.totalLength = Application.sineTable[degrees];
          dir.radius = Application.cosineTable[degrees];
          newPoint2 = this.addTrackNode(newPoint2.speedY + dir.totalLength * c / 4096L, newPoint2.speedX + dir.radius * c / 4096L);
          newPoint2.clip = t2;
        } while (Application.abs(newPoint2.speedY - this.firstNode.speedY) >= 819L || Application.abs(newPoint2.speedX - this.firstNode.speedX) >= 819L);
        // the arc reaches the start: close the loop on the previous node
        final Vehicle node6 = newPoint2.nextVehicle;
        // The node that reached the start is dropped from the ring, and the loop closes on the
        // node before it.
        node6.next = this.firstNode;
        this.firstNode.nextVehicle = node6;
        this.trackLength = Application.sqrt((node6.speedY - this.firstNode.speedY) * (node6.speedY - this.firstNode.speedY) / 4096L + (node6.speedX - this.firstNode.speedX) * (node6.speedX - this.firstNode.speedX) / 4096L) + node6.totalLength;
      }
      else if (t2.tileWidth == Font.typeTurn) {
        // cubic Bezier curve from the last node back to the first one
        final int segments = t2.width;
        if (this.countTrackNodes() >= 2) {
          Vehicle lastTrackNode;
          for (lastTrackNode = this.firstNode; lastTrackNode.next != null && lastTrackNode.next != this.firstNode; lastTrackNode = lastTrackNode.next) {}
          final Vehicle p0 = new Vehicle();
          p0.totalLength = lastTrackNode.speedY;
          p0.radius = lastTrackNode.speedX;
          final Vehicle p3 = new Vehicle();
          p3.totalLength = this.firstNode.speedY;
          p3.radius = this.firstNode.speedX;
          final Vehicle chord = new Vehicle();
          chord.totalLength = p3.totalLength - p0.totalLength;
          chord.radius = p3.radius - p0.radius;
          final long chordLength = chord.normalize();
          final Vehicle p1 = new Vehicle();
          p1.totalLength = p0.totalLength - lastTrackNode.nextVehicle.speedY;
          p1.radius = p0.radius - lastTrackNode.nextVehicle.speedX;
          p1.normalize();
          // Both control handles are 1638/4096 = 0.4 of the chord length. They point along the
          // last segment's outgoing direction and back along the first segment's direction, so the
          // curve joins both ends smoothly.
          p1.totalLength *= 1638 * chordLength / 4096;
          p1.totalLength /= 4096L;
          p1.radius *= 1638 * chordLength / 4096;
          p1.radius /= 4096L;
          p1.totalLength += p0.totalLength;
          p1.radius += p0.radius;
          final Vehicle p2 = new Vehicle();
          p2.totalLength = p3.totalLength - this.firstNode.next.speedY;
          p2.radius = p3.radius - this.firstNode.next.speedX;
          p2.normalize();
          p2.totalLength *= 1638 * chordLength / 4096;
          p2.totalLength /= 4096L;
          p2.radius *= 1638 * chordLength / 4096;
          p2.radius /= 4096L;
          p2.totalLength += p3.totalLength;
          p2.radius += p3.radius;
          final long step = 4096 / segments;
          long u = step;
          while (u <= 4096L) {
            final long v = 4096L - u;
            final long u2 = u * u / 4096L;
            final long u3 = u * u2 / 4096L;
            final long v2 = v * v / 4096L;
            final long v3 = v * v2 / 4096L;
            // Cubic Bezier terms in fixed point: v³·p0 + 3u·v²·p1 + 3u²·v·p2 + u³·p3. The products
            // that still carry an extra 4096 factor are divided once more at the end.
            final long px = v3 * p0.totalLength + 3 * u * v2 * p1.totalLength / 4096L + 3 * u2 * v * p2.totalLength / 4096L + u3 * p3.totalLength;
            final long pz = v3 * p0.radius + 3 * u * v2 * p1.radius / 4096L + 3 * u2 * v * p2.radius / 4096L + u3 * p3.radius;
            final Vehicle curvePoint = this.addTrackNode(px / 4096L, pz / 4096L);
            curvePoint.clip = t2;
            // Points further than 204800 from the start keep the curve going. The first nearer
            // point closes the loop on the point before it, and that closing distance becomes the
            // first node's segment length.
            if (Application.sqrt((curvePoint.speedY - this.firstNode.speedY) * (curvePoint.speedY - this.firstNode.speedY) / 4096L + (curvePoint.speedX - this.firstNode.speedX) * (curvePoint.speedX - this.firstNode.speedX) / 4096L) > 204800L) {
              u += step;
              continue;
            }
            final Vehicle prev = curvePoint.nextVehicle;
            final long closing = Application.sqrt((prev.speedY - this.firstNode.speedY) * (prev.speedY - this.firstNode.speedY) / 4096L + (prev.speedX - this.firstNode.speedX) * (prev.speedX - this.firstNode.speedX) / 4096L);
            this.trackLength = prev.totalLength + closing;
            prev.next = this.firstNode;
            this.firstNode.nextVehicle = prev;
            this.firstNode.timeOffset = closing;
            break;
          }
        }
      }
    }
    // The loop length is measured again as the last node's running length plus the gap back to the
    // first node.
    final long prevLength = this.firstNode.nextVehicle.totalLength;
    final long dx2 = this.firstNode.speedY - this.firstNode.nextVehicle.speedY;
    final long dz2 = this.firstNode.speedX - this.firstNode.nextVehicle.speedX;
    final long dist6 = Application.sqrt(dx2 * dx2 / 4096L + dz2 * dz2 / 4096L);
    this.trackLength = prevLength + dist6;
    this.leftNode = null;
    this.midNode = null;
    this.rightNode = null;
    Vehicle seg = this.firstNode;
    int stop = 0;
    do {
      stop = 0;
      if (seg.next == null || seg.next == this.firstNode) {
        stop = 1;
      }
      if (this.leftNode == null && seg.totalLength > this.trackLength / 4L) {
        // Each quarter node is taken three nodes before the first node that passes that fraction
        // of the length, so a search from it starts just behind the target.
        this.leftNode = seg.nextVehicle.nextVehicle.nextVehicle;
      }
      if (this.midNode == null && seg.totalLength > this.trackLength / 2L) {
        this.midNode = seg.nextVehicle.nextVehicle.nextVehicle;
      }
      if (this.rightNode == null && seg.totalLength > 3L * this.trackLength / 4L) {
        this.rightNode = seg.nextVehicle.nextVehicle.nextVehicle;
      }
      if (seg.nextVehicle != null && seg.next != null) {
        // node radius from the bend angle between neighbouring segments
        final Vehicle n3 = new Vehicle();
        n3.totalLength = seg.speedY - seg.nextVehicle.speedY;
        n3.radius = seg.speedX - seg.nextVehicle.speedX;
        final long pull1 = n3.normalize();
        final Vehicle n4 = new Vehicle();
        n4.totalLength = seg.next.speedY - seg.speedY;
        n4.radius = seg.next.speedX - seg.speedX;
        final long pull2 = n4.normalize();
        final long dot = n3.totalLength * n4.totalLength + n3.radius * n4.radius;
        final long cosine = dot / 4096L;
        long angle2 = Application.arcCos(cosine);
        // Angles are in 12-bit fixed-point degrees: 737280 is 180 degrees and 1474560 is 360, so a
        // reflex angle folds back to its smaller side.
        if (angle2 > 737280L) {
          angle2 = 1474560L - angle2;
        }
        // Radius is the bend angle per unit of the two adjoining segment lengths, clamped to
        // 0..2048.
        long option = 4096L * Application.abs(angle2) / (pull2 + pull1);
        if (option > 2048L) {
          option = 2048L;
        }
        if (option < 0L) {
          option = 0L;
        }
        Vehicle.computeHeading(n3);
        Vehicle.computeHeading(n4);
        seg.radius = Application.abs(option);
      }
      if (stop != 1) {
        seg = seg.next;
      }
      else {
        break;
      }
    } while (seg != null);
  }
  
  /**
   * Puts a type 1 sprite on the centre line at 819200 (200 units). Scenery then starts at 50 units
   * and is spaced every 70 to 139 units until the track length. Types 2 to 5 sit about 1.46 units
   * (6000/4096) to a random side. Types 6 and 8 go left and 7 and 9 go right, at 1.10 to 2.09
   * units (4506 to 8561). findNearestNode then multiplies the offset by curveScale.
   */
  public void buildObstacles() {
    final Vehicle nullVector = new Vehicle();
    final Vehicle newPosVector = new Vehicle();
    Vehicle nearestNode = this.findNearestNode(819200L, 0L, null, nullVector, newPosVector);
    if (nearestNode != null) {
      final Vehicle obstacle = Vehicle.createSprite(1, 0L, 0L, 40960L);
      obstacle.phase = 40960L;
      nearestNode.clip.insertNode(obstacle);
    }
    long startDist = 204800L;
    long startOffset = 0L;
    long gapOffset1 = 4096L;
    // PACKED_TABLES: at 32 the 20 scenery types
    final int[] typeTab = decodeInts(32, PACKED_TABLES);
    int tmp;
    do {
      tmp = typeTab[Application.abs(Application.nextRandom()) % 20];
      if (tmp == 2 || tmp == 3 || tmp == 4 || tmp == 5) {
        gapOffset1 = 6000L;
        startOffset = 4096L;
        if (Application.abs(Application.nextRandom()) % 100 > 50) {
          startOffset = -4096L;
        }
      }
      else if (tmp == 6 || tmp == 7) {
        gapOffset1 = 4506L + (Application.abs(Application.nextRandom()) % 100 << 12) / 100L;
        if (tmp == 6) {
          startOffset = -4096L;
        }
        else {
          startOffset = 4096L;
        }
      }
      else if (tmp == 8 || tmp == 9) {
        gapOffset1 = 4506L + (Application.abs(Application.nextRandom()) % 100 << 12) / 100L;
        if (tmp == 8) {
          startOffset = -4096L;
        }
        else {
          startOffset = 4096L;
        }
      }
      nearestNode = this.findNearestNode(startDist, startOffset * gapOffset1 / 4096L, null, nullVector, newPosVector);
      if (nearestNode != null) {
        final Vehicle obstacle = Vehicle.createSprite(tmp, nullVector.totalLength, 0L, nullVector.radius);
        obstacle.phase = startDist;
        nearestNode.clip.insertNode(obstacle);
      }
      // Addition binds tighter than the shift, so the random 70..139 is shifted as a whole into
      // fixed-point units.
      startDist += (Application.abs(Application.nextRandom()) % 70 + 70 << 12);
    } while (startDist <= this.trackLength);
  }
  
  /**
   * Gates alternate between types 10 and 11, starting with 10. They begin at 10240000 (2500 units)
   * and are spaced 700 to 899 units apart, each with a random side offset of -1000 to 999. For
   * every placed gate a record keeps the offset in scale and the distance in speedY, with visible
   * marking type 10. tileWidth is reset to 0, as resetResults does.
   */
  public void buildBonuses() {
    int idx = 0;
    long cycleLen = 4096L;
    long cycleOffset = 10240000L;
    this.resultList = new Vector();
    final Vehicle nullVector = new Vehicle();
    final Vehicle newPosVector = new Vehicle();
    // PACKED_TABLES: at 29 the gate types 10, 11
    final int[] itemTab = decodeInts(29, PACKED_TABLES);
    int tmp;
    do {
      tmp = itemTab[idx];
      idx = 1 - idx;
      if (tmp == 10) {
        cycleLen = Application.abs(Application.nextRandom()) % 2000 - 1000;
      }
      else if (tmp == 11) {
        cycleLen = Application.abs(Application.nextRandom()) % 2000 - 1000;
      }
      final Vehicle nearestNode = this.findNearestNode(cycleOffset, cycleLen, null, nullVector, newPosVector);
      if (nearestNode != null) {
        final Vehicle item = Vehicle.createSprite(tmp, nullVector.totalLength, 0L, nullVector.radius);
        item.phase = cycleOffset;
        nearestNode.clip.insertNode(item);
        final Vehicle pr = new Vehicle(false, false, false, false, false, false, false, false);
        pr.scale = cycleLen;
        pr.speedY = cycleOffset;
        if (tmp == 10) {
          pr.visible = true;
        }
        else {
          pr.visible = false;
        }
        this.resultList.addElement(pr);
      }
      cycleOffset += (Application.abs(Application.nextRandom()) % 200 + 700 << 12);
    } while (cycleOffset <= this.trackLength);
    this.tileWidth = 0;
  }
  
  /**
   * Works like buildBonuses with sticks 12 and 13. Offsets run from -2000 to 1999 and the spacing
   * is 400 to 479 units.
   */
  public void buildHazards() {
    int idx = 0;
    long cycleLen = 4096L;
    long cycleOffset = 10240000L;
    this.resultList = new Vector();
    final Vehicle nullVector = new Vehicle();
    final Vehicle newPosVector = new Vehicle();
    // PACKED_TABLES: at 26 the stick types 12, 13
    final int[] typeTab = decodeInts(26, PACKED_TABLES);
    int tmp;
    do {
      tmp = typeTab[idx];
      idx = 1 - idx;
      if (tmp == 12) {
        cycleLen = Application.abs(Application.nextRandom()) % 4000 - 2000;
      }
      else if (tmp == 13) {
        cycleLen = Application.abs(Application.nextRandom()) % 4000 - 2000;
      }
      final Vehicle nearestNode = this.findNearestNode(cycleOffset, cycleLen, null, nullVector, newPosVector);
      if (nearestNode != null) {
        final Vehicle item = Vehicle.createSprite(tmp, nullVector.totalLength, 0L, nullVector.radius);
        item.phase = cycleOffset;
        nearestNode.clip.insertNode(item);
        final Vehicle pr = new Vehicle(false, false, false, false, false, false, false, false);
        pr.scale = cycleLen;
        pr.speedY = cycleOffset;
        if (tmp == 12) {
          pr.visible = true;
        }
        else {
          pr.visible = false;
        }
        this.resultList.addElement(pr);
      }
      cycleOffset += (Application.abs(Application.nextRandom()) % 80 + 400 << 12);
    } while (cycleOffset <= this.trackLength);
    this.tileWidth = 0;
  }
  
  /**
   * Generic erasure makes the cast unchecked, so a checked Throwable leaves a method that does not
   * declare it. The return type lets callers write "throw rethrow$(t)".
   */
  private static <T extends Throwable> RuntimeException rethrow$(final Throwable t) throws T {
    throw (T)t;
  }
}
