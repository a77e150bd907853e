/*
 * Serves several roles, chosen by the constructor used, with fields reused under different
 * meanings. As the in-race GameScreen it watches for the player finishing. As a host it installs a
 * Screen, feeds it queued key events and paints it. As a road texture it builds per-segment image
 * strips or packed colour pairs for drawSprite, and loadImage must come before buildSprites for
 * image textures. As a projection it needs computeSegmentDistances, then computeSegmentScales,
 * before projectBox. As scenery it is filled by createSprite or readFrom.
 */
package Raldeno;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Vehicle implements GameScreen {
    private Screen scene;
    protected long[] segmentDistances;
    /**
     * Per-segment scale relative to segment 0, which is exactly 4096 because its distance is 0.
     * projectBox looks rows up here, so computeSegmentScales must run first.
     */
    public long[] segmentScales;
    private Canvas canvas;
    /**
     * Filled by buildSprites with one sub-object per segment. Each sub-object holds either one
     * image per texture row or two packed colours in texMode and texH.
     */
    private Vehicle[] sprites;


    public void stop() {}

    public void start() {}


    public boolean isModal() { return false; }
    public Image[] frames;

    public int colorB, offsetX, colorG, texH;
    public long radius, scale;
    public boolean visible;
    public Vehicle nextVehicle;
    public long frameDuration;
    public int texW, lapCount, segmentCount;
    public int texMode;
    public Vehicle next;
    public long speedX, totalLength, speedY;
    public Font clip;
    public int[] texData;
    public long timeOffset;
    public long phase;
    public int[] pixels;
    /**
     * The boolean parameters of every constructor are ignored. Only their number selects which
     * field presets apply.
     */
    public Vehicle() {}

    public Vehicle(boolean init) {}

    public Vehicle(boolean init, boolean flag) {}

    public Vehicle(boolean init, boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
        this.radius = 4096L;
    }

    Vehicle(boolean init, boolean flag1, boolean flag2) {
        texW = 240;
        texH = 320;
        segmentCount = 100;
        offsetX = 105;
        lapCount = 150;
        scale = 4096;
    }

    public Vehicle(boolean init, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {}

    public Vehicle(boolean init, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7) {}

    public Vehicle getObject() { return next; }

    public void setNext(Vehicle disposable) {
        next = disposable;
    }

    public Screen getScene() { return scene; }

    /**
     * The fractional part of frame, in 4096 units, is scaled to texW to get off. With texW 256 and
     * frame 6144, the remainder is 2048 and off is 128. Mode 0 draws row image off % texH. Mode 1
     * alternates between the two row images every 128 of off, and 128 itself gives frames[1].
     * Other modes draw a span in one of the sprite's two packed colours. Each case centres the
     * sprite's width on dx.
     */
    void drawSprite(int index, int dx, int dy, long frame) {
        long div = frame / 4096;
        int off = (int) (texW * (frame - 4096 * div) / 4096);
        int sw = sprites[index].texW;
        if (texMode == 0) {
            Application.canvas.drawFrame(sprites[index].frames[off % texH], dx - sw / 2, dy);
        } else if (texMode == 1) {
            if (off % 256 > 128) {
                Application.canvas.drawFrame(sprites[index].frames[0], dx - sw / 2, dy);
            } else {
                Application.canvas.drawFrame(sprites[index].frames[1], dx - sw / 2, dy);
            }
        } else if (off % 256 > 128) {
            Application.canvas.drawSpan(sprites[index].texMode, dx - sw / 2, dy, dx + sw / 2, dy);
        } else {
            Application.canvas.drawSpan(sprites[index].texH, dx - sw / 2, dy, dx + sw / 2, dy);
        }
    }

    public Vehicle(boolean init, boolean flag1, boolean flag2, boolean flag3) {}

    /**
     * Presets a two-row texture in mode 1, which drawSprite draws as alternating stripes.
     */
    public Vehicle(boolean init, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
        this.texW = 256;
        this.texH = 2;
        this.segmentCount = 255;
        this.colorB = 128;
        this.offsetX = 64;
        this.lapCount = 50;
        this.colorG = 65;
        this.texMode = 1;
    }

    public void buildSprites(int scale, long[] segmentPositions, int segmentCount) {
        int numSprites = segmentCount;
        sprites = new Vehicle[numSprites];

        for (int i = 0; i < numSprites; i++) {
            int w = (int) (segmentPositions[i] * scale) / 4096;
            sprites[i] = new Vehicle(false, false, false, false, false, false, false);

            if (texMode < 2) {
                Vehicle obj = sprites[i];
                int sourceW = texW;
                int texHNum = texH;
                int[] data = texData;

                obj.texW = w;
                int[] tmpData = new int[w];

                obj.frames = new Image[texHNum];
                // Nearest-neighbour step in 4096 units. A 256-pixel source squeezed to a width of
                // 64 gives 16384, so column k samples source pixel 4k (k 3 reads 12). The sample
                // is clamped to the last column.
                long widthF = (sourceW << 12) / obj.texW;
                for (int row = 0; row < texHNum; row++) {
                    for (int k = 0; k < obj.texW; k++) {
                        int sampleX = (int) (widthF * k) / 4096;
                        if (sampleX >= sourceW) {
                            sampleX = sourceW - 1;
                        }
                        int pixelId = row * sourceW + sampleX;
                        tmpData[k] = data[pixelId];
                    }
                    obj.frames[row] = Image.createRGBImage(tmpData, obj.texW, 1, false);
                }
            } else {
                // The parameter segmentCount shadows the field here. The threshold and ramp use
                // the parameter, while bF below reads the field.
                int threshold = 4096 * (segmentCount * 3) / 4;
                long alpha = 0L;

                if ((i << 12) > threshold) {
                    // The blend weight stays 0 for the first three quarters of the segments, then
                    // rises linearly. With 100 segments the threshold is 307200, and i 80 gives
                    // 4096 * 20480 / 102400 = 819.
                    alpha = 4096 * (i * 4096 - threshold) / (segmentCount * 4096 - threshold);
                }

                Vehicle obj = sprites[i];
                int frameCount = lapCount;
                int aF = colorG;
                int bF = this.segmentCount;
                int cF = colorB;
                int dF = offsetX;

                obj.texW = w;
                // Each channel mixes, in 4096 units, from grey level lapCount toward segmentCount,
                // colorB and offsetX, and is packed as 0xRRGGBB into texMode. The second colour
                // starts from colorG instead and goes into texH.
                int alphaR = (int) (((4096 - alpha) * frameCount + alpha * bF) / 4096);
                int alphaG = (int) (((4096 - alpha) * frameCount + alpha * cF) / 4096);
                int alphaB = (int) (((4096 - alpha) * frameCount + alpha * dF) / 4096);
                obj.texMode = alphaR << 16;
                obj.texMode += alphaG << 8;
                obj.texMode += alphaB;

                int declining = aF;
                alphaR = (int) (((4096 - alpha) * declining + alpha * bF) / 4096);
                alphaG = (int) (((4096 - alpha) * declining + alpha * cF) / 4096);
                alphaB = (int) (((4096 - alpha) * declining + alpha * dF) / 4096);
                obj.texH = alphaR << 16;
                obj.texH += alphaG << 8;
                obj.texH += alphaB;
            }
        }

        // The pixel copy is released, so another image-texture build needs loadImage again.
        texData = null;
    }

    public void update(long deltaMs) {
        // Timers advance on every tick. The rest runs only once the player's state equals
        // Font.state and less than 1 distance is left.
        Hud.updateTimes();

        if (Application.raceManager.getPlayer().getState() != Font.state ||
                Application.raceManager.getPlayer().getDistanceLeft() >= 1L) return;

        // Hot seat: rider 0's time is stored for the current round and player. If players remain,
        // the next one restarts the same level in a new Screen, with the game scene paused during
        // the swap. Otherwise the round results follow.
        if (MainMenu.menuState == 5) {
            Application.raceManager.roundTimes[Application.raceManager.lapCounter][Application.raceManager.currentPlayer] = Application.raceManager.getRider(0).getRunTime(0);
            if (Application.raceManager.currentPlayer < Application.raceManager.playerCount - 1) {
                Application.raceManager.currentPlayer++;
                RoundResultsScreen.raceIndex++;

                Application.getGameScene().pause();
                Font.startRace(0);
                Application.getGameScene().setScene(new Screen(Font.levelIndex, Font.raceType, RoundResultsScreen.raceIndex));
                Application.getGameScene().resume();
                return;
            }

            if (Application.raceManager.lapCounter != 0) {
                Application.getGameScene().setScene(new RoundResultsScreen());
                return;
            }

            Application.getGameScene().setScene(new RoundResultsScreen());
        } else if (MainMenu.menuState != 1) {
            Application.raceManager.roundTimes[Application.raceManager.lapCounter][0] = Application.raceManager.getRider(0).getRunTime(0);
            Application.getGameScene().setScene(new Font(false));
        }
    }

    public void setCanvas(Canvas canvas) { this.canvas = canvas; }

    public static String formatTime(long millis) {
        String timeStr = Hud.formatTime(millis);
        return Application.smallGreyFont.encodeText(timeStr);
    }

    /**
     * Perspective divide with lapCount as the base depth and z in 4096 units. With lapCount 150
     * and x 4096, z 0 returns 4096, and z 614400 (150 units deeper) halves it to 2048.
     */
    public long project(long x, long z) {
        return lapCount * x / ((((long) lapCount << 12) + z) / 4096);
    }

    public void paint(Graphics g) {
        if (scene == null) return;
        scene.paintFrame(g);
        scene.paintSoftKeys(g);
    }

    /**
     * Hands the scene this object's canvas and calls onShow. Passing null just clears the scene,
     * after which paint and runScene do nothing.
     */
    public void setScene(Screen gameScreen2) {
        scene = gameScreen2;
        if (scene != null) {
            scene.setCanvas(canvas);
            scene.onShow();
        }
    }

    public void runScene(long deltaMs) {
        if (scene == null) return;

        scene.onShow();
        scene.advance(deltaMs);

        try {
            while (true) {
                Font event = EventQueue.poll();
                // The scene is rechecked for each event, so draining stops as soon as it is
                // cleared. An exception from a handler also ends draining and is discarded.
                if (event == null || scene == null) break;

                if (event.paused) {
                    scene.onKeyReleased(event.count2);
                    continue;
                }

                if (event.count2 == Application.leftSoftKey) {
                    scene.onSelect();
                    continue;
                }

                if (event.count2 == Application.rightSoftKey) {
                    scene.onBack();
                    continue;
                }

                scene.onKeyPressed(event.count2);
                if (canvas != null && scene != null) {
                    canvas.getGameAction(event.count2);
                }
            }
        } catch (Exception e) {
        }
    }

    public void render(Graphics g) {
        if (Application.getGameScene().isPaused()) return;

        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
        g.setColor(-16316665);
        g.fillRect(0, Application.screenHeight - Application.raceManager.hudHeight,
                Application.screenWidth, Application.raceManager.hudHeight);

        Image icon = Resources.raceMenuIcon;
        boolean highlighted = Application.raceManager.getPlayer().getState() > 0;
        Screen.drawSoftIcon(g, icon, highlighted);

        if (!Application.getGameScene().isPaused() && Application.screenManager.scene == null) {
            Hud.drawHud(g);
        }

        // Here lapCount counts rendered frames. A Vehicle(false) starts it at 0, so the first ten
        // rendered frames still show countdown value 3.
        if (this.lapCount < 10) {
            Hud.setCountdown(3);
            Hud.drawCountdown(g);
        }

        this.lapCount++;
    }

    public void onKey(int keyCode) {
        if (keyCode == Application.rightSoftKey) {
            Font.showPauseMenu();
        }
    }

    public void loadImage(Image image) {
        // Only image textures (mode below 2) load pixels. texW and texH are overwritten with the
        // image size, which buildSprites then uses as the source width and row count.
        if (texMode >= 2) return;

        int width = image.getWidth();
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();

        texData = new int[imgHeight * imgWidth];
        image.getRGB(texData, 0, width, 0, 0, imgWidth, imgHeight);
        texW = imgWidth;
        texH = imgHeight;
    }

    public void computeSegmentScales() {
        int count = segmentCount;
        segmentScales = new long[count];
        // Segment 0 has distance 0, so project returns 0x64000 unchanged, totalTime is 100 and
        // segment 0 scales to 4096. Deeper segments give smaller values.
        long totalTime = project(0x64000, segmentDistances[0]) / 4096;

        for (int i = 0; i < count; i++) {
            long prob = project(0x64000, segmentDistances[i]) / totalTime;
            segmentScales[i] = prob;
        }
    }

    public void computeSegmentDistances() {
        int prevPos = 0 + offsetX;
        int count = segmentCount;

        segmentDistances = new long[count];
        for (int i = 0; i < count; i++) {
            int curPos = i + 0;
            // Depth grows as i approaches offsetX. With offsetX 105 and lapCount 150, i 50 gives
            // (50 * 150 << 12) / 55 = 558545, and i 0 gives 0.
            long rand = (curPos * lapCount << 12) / (prevPos - curPos);
            segmentDistances[i] = rand;
        }
        totalLength = segmentDistances[segmentCount - 1];
    }

    public final long normalize() {
        // Treats (totalLength, radius) as a vector in 4096 units. Above a squared length of 1,
        // both parts are divided by its length from Application.sqrt and that length is returned.
        // Otherwise nothing changes and 0 is returned.
        long lengthSq = totalLength * totalLength / 4096;
        long radiusSq = radius * radius / 4096;
        if (lengthSq + radiusSq > 1) {
            long norm = Application.sqrt(lengthSq + radiusSq);
            totalLength = totalLength << 12;
            totalLength = totalLength / norm;
            radius = radius << 12;
            radius = radius / norm;
            return norm;
        }
        return 0;
    }

    public static long computeHeading(Vehicle rectangle) {
        if (rectangle.totalLength == 0L && rectangle.radius == 0L) {
            return -12288000;
        }
        long squareNorm =
            (rectangle.totalLength * rectangle.totalLength
                + rectangle.radius * rectangle.radius)
                / 4096;
        if (squareNorm > 1) {
            long norm = Application.sqrt(squareNorm);
            // Only the radius component contributes, so the angle is arcCos of radius over length.
            // Negative results are wrapped by adding 0x168000. A negative totalLength mirrors the
            // angle to 0x168000 minus it.
            long dot =
                4096 * rectangle.totalLength / norm * 0L
                    + 4096 * (4096 * rectangle.radius / norm);
            long currentHeading = Application.arcCos(dot / 4096);
            if (currentHeading < 0L) {
                currentHeading += 0x168000;
            }

            if (rectangle.totalLength < 0L) {
                return 0x168000 - currentHeading;
            }

            return currentHeading;
        }

        return -12288000L;
    }

    public int projectBox(Vehicle rectangle, int[] indices) {
        // Base row from radius: with offsetX 105, lapCount 150 and radius 614400, the row is 105 *
        // 614400 / 1228800 = 52. Rows at or past segmentCount return 0 and leave indices
        // untouched. Otherwise slots 0 to 3 get the left edge, the base row plus height, the right
        // edge and the base row, and 1 is returned.
        indices[3] = (int) (
            (0 + offsetX) * 4096 * rectangle.radius
                / (4096 * lapCount + rectangle.radius)
                / 4096);
        if (indices[3] < segmentCount) {
            long segmentTime = segmentScales[indices[3]];
            // The half-width uses half the segment scale and the height uses the full one. Both
            // are then multiplied by scale in 4096 units.
            long spanX = (rectangle.speedX * (segmentTime / 2)) / 4096;
            long spanY = (rectangle.speedY * segmentTime) / 4096;
            long shift = (0 * segmentTime) / 4096;
            spanX = (spanX * scale) / 4096;
            spanY = (spanY * scale) / 4096;
            int k = indices[3] + (int) (spanY / 4096);
            indices[1] = k;
            k = k + (int) (shift / 4096);
            indices[1] = k;
            k = indices[3] + (int) (shift / 4096);
            indices[3] = k;
            int collisionCenter = (int) ((project(rectangle.timeOffset, rectangle.radius) * scale / 4096) / 4096);
            indices[0] = collisionCenter - (int) spanX / 4096;
            indices[2] = collisionCenter + (int) spanX / 4096;

            return 1;
        }
        return 0;
    }

    /**
     * The char at offset is the count and the following chars are the values, so each table takes
     * count + 1 chars.
     */
    public static int[] unpackInts(int offset, String s) {
        char c = s.charAt(offset);
        int[] values = new int[c];
        int k = 0;
        for (offset++; k < c; offset++) {
            values[k] = s.charAt(offset);
            k++;
        }

        return values;
    }

    // one packed string (a count, then one char a value), per sprite type 1..13: at 0 offsetX
    // (> 0: drawn as a box, only type 1, the finish banner), at 14 lapCount (> 0: mirrored), at 28
    // the heights, at 44 the widths; 42 holds an unused one-value table. The box of type 1 is
    // width x height pixels at distance 0, like the road; images load at most texW / 4096 of that.
    private static final String PACKED_SIZES = "\15\1\0\0\0\0\0\0\0\0\0\0\0\0\15\0\0\1\0\1\0\1\0\1\0\0\0\0\15\170\u03e8\u03e8\u03e8\u03e8\u0258\u0258\u0258\u0258\u0280\u0280\u0280\u0280\1\0\15\u0154\u01b8\u01b8\u01b8\u01b8\u012c\u012c\u0230\u0230\u0118\u0118\120\120";
    private static int[] speedXTable = unpackInts(44, PACKED_SIZES);
    private static int[] speedYTable = unpackInts(28, PACKED_SIZES);
    private static int[] offsetXTable = unpackInts(0, PACKED_SIZES);
    private static int[] lapCountTable = unpackInts(14, PACKED_SIZES);
    private static String[] spritePaths = {
        null,
        "/tree_1.png",
        "/tree_1.png",
        "/tree_1.png",
        "/tree_1.png",
        "/supporter1.png",
        "/supporter1.png",
        "/elk_can.png",
        "/elk_can.png",
        "/blue_gate_a.png",
        "/red_gate_a.png",
        "/blue_stick_a.png",
        "/red_stick_a.png"
    };

    public static Vehicle createSprite(
        int index, long scale, long timeOffset, long totalLength
    ) {
        Vehicle obj = new Vehicle(false, false, false, false);
        obj.scale = scale;
        obj.totalLength = totalLength;
        obj.speedX = speedXTable[index - 1] << 12;
        obj.speedY = speedYTable[index - 1] << 12;
        obj.offsetX = offsetXTable[index - 1];
        obj.lapCount = lapCountTable[index - 1];
        String path = spritePaths[index - 1];
        if (path != null) {
            if (obj.lapCount > 0) {
                obj.lapCount = 2;
            }
            Font.frameCount = Font.sceneryFrameCount;
            int numScales = Font.frameCount;
            // Scale ramp for the pre-sized frames: it runs from the far scale times 1.3 up to 4096
            // in frameCount - 1 equal steps, after frameCount is reset to the scenery count.
            long startScale = Application.raceManager.getFarScale() * 13 / 10;
            long deltaScale = (4096 - startScale) / (numScales - 1);
            int[] multX = new int[numScales];
            int[] multY = new int[numScales];
            for (int i = 0; i < numScales; i++) {
                // Each entry is camera texW times the pixel size times the step scale, over 2^24
                // (4096 squared). With camera texW and the scale both 4096, the entry equals the
                // size itself.
                multX[i] = (int) (Application.raceManager.camera.texW * (obj.speedX / 4096)
                    * (startScale + i * deltaScale) / 16777216L);
                multY[i] = (int) (Application.raceManager.camera.texW * (obj.speedY / 4096)
                    * (startScale + i * deltaScale) / 16777216L);
            }
            obj.clip = RaceManager.getLoader().loadTexture(path, 0, 1, multX, multY);
        }
        return obj;
    }

    public void readFrom(DataInputStream dataInputStream) throws IOException {
        String prefix = "";
        int length = dataInputStream.readInt();
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) dataInputStream.readByte();
        }

        String fileName = new String(chars);
        prefix = prefix + "/";
        String path = String.valueOf(prefix) + fileName;
        System.out.println("");
        offsetX = dataInputStream.readInt();
        lapCount = dataInputStream.readInt();
        if (lapCount > 0) {
            lapCount = 2;
        }
        // Unlike createSprite, the ramp starts at the unscaled far scale and uses the current
        // Font.frameCount. It also takes its sizes from the speedX and speedY already on this
        // object, so those must be set before the call.
        long startScale = Application.raceManager.getFarScale();
        long deltaScale = (4096 - startScale) / (Font.frameCount - 1);
        int[] aMultX = new int[Font.frameCount];
        int[] aMultY = new int[Font.frameCount];
        for (int i = 0; i < Font.frameCount; i++) {
            aMultX[i] = (int) (Application.raceManager.camera.texW * (speedX / 4096)
                * (startScale + i * deltaScale) / 16777216L);
            aMultY[i] = (int) (Application.raceManager.camera.texW * (speedY / 4096)
                * (startScale + i * deltaScale) / 16777216L);
        }

        clip = RaceManager.getLoader().loadTexture(path, 0, 1, aMultX, aMultY);
    }
}
