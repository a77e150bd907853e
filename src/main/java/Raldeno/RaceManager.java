/*
 * Runs one race: it creates the riders, loads a track with its images and textures, sets up a
 * fixed-point camera, and each frame updates the riders, moves the camera and draws the scene. The
 * calls have an order. setupCamera must come before loadLevel, which calls resetCamera and reads
 * camera.scale. loadLevel drops the riders array, so initRiders must follow it before resetRiders,
 * startRace or updateAndRender. The drawing in updateAndRender goes in this order: background,
 * horizon strips, road rows, scenery, riders, weather effect. It shares static state through
 * Font.frameCount, Font.raceType and Application.canvas. A second part fills and ranks per-round
 * times for up to 20 slots in roundTimes and sortOrder.
 */
package Raldeno;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Most values here are 12-bit fixed point, where 4096 stands for 1.0, so products are divided by
 * 4096 or shifted right by 12.
 */
final class RaceManager
{
    /**
     * The scratch arrays of length 4 cap riderCount at 4, because updateAndRender writes
     * sortedSamples, riderOrder and ridersByPosition once per rider.
     */
    RaceManager()
    {
        tempSample = new Vehicle();
        sortedSamples = new Vehicle[4];
        riderOrder = new int[4];
        ridersByPosition = new Rider[4];
        scratchSampleA = new Vehicle();
        scratchSampleB = new Vehicle();
        screenBox = new int[4];
    }

    public final void onShow()
    {
    }

    /**
     * raceState is 0 after resetRiders, initRiders, resetCamera or setupCamera, and 1 after
     * startRace. updateAndRender moves it from 1 to 2 once the first rider reports race state 2.
     */
    public final int getState()
    {
        return raceState;
    }

    final Font getTrack()
    {
        return track;
    }

    public static Font getLoader()
    {
        return imageLoader;
    }

    public final Rider getPlayer()
    {
        return riders[0];
    }

    public final Rider getRider(int index)
    {
        return riders[0];
    }

    /**
     * Fills columns 1 to 19 of both round rows with times that blend from second at low indices
     * toward first at high indices. Column 0 is left as it was.
     */
    public final void fillRoundTimes(int first, int second)
    {
        for(int index = 1; index < 20; index++)
        {
            // For index 5, weight = 5*4096/20 = 1024, so first=60000 and second=40000 give
            // (60000*1024 + 40000*3072)/4096 = 45000, before the random term.
            long weight = (long)index * 4096L / (long)20;
            // The random term is added while the value is still scaled by 4096, so after the later
            // division it shifts the result by only a unit or so. Each row draws its own random
            // value.
            int x = (int)((long)(first) * weight + (long)(second) * ((long)4096L - weight) + (long)Application.nextRandom(250) - (long)500);
            int y = (int)((long)(first) * weight + (long)(second) * ((long)4096L - weight) + (long)Application.nextRandom(250) - (long)500);
            roundTimes[0][index] = x;
            roundTimes[0][index] /= 4096;
            roundTimes[1][index] = y;
            roundTimes[1][index] /= 4096;
        }
    }

    /**
     * Needs riders to be non-null, which after loadLevel holds only once initRiders has run again.
     */
    public final void resetRiders(int mode)
    {
        for(int index = 0; index < riderCount; index++)
        {
            riders[index].reset(mode);
        }
        raceState = 0;
    }

    public final void startRace()
    {
        for(int index = 0; index < riderCount; index++)
        {
            riders[index].start();
        }
        raceState = 1;
        raceTimer = 0L;
    }

    /**
     * Fills per-rider tables sized for four, but only slot 0 is filled and riderCount ends at 1.
     * Only the player rider is created, named from NameEntryScreen.playerName.
     */
    public final void initRiders(int unused)
    {
        long[] offsets = new long[4];
        long[] speeds = new long[4];
        long[] accels = new long[4];
        long[] masses = new long[4];
        String[] names = new String[4];
        riderCount = 0;
        names[0] = NameEntryScreen.playerName;
        names[1] = Application.gameTexts.lookupString("RIDER_NAME_0");
        names[2] = Application.gameTexts.lookupString("RIDER_NAME_1");
        names[3] = Application.gameTexts.lookupString("RIDER_NAME_2");
        // Each of these values is a whole multiple of 4096, for example 9011200 = 2200*4096, which
        // fits the 12-bit fixed point that Rider.setup receives.
        offsets[riderCount] = 9011200L;
        speeds[riderCount] = 0L;
        accels[riderCount] = 1925120L;
        masses[riderCount] = 737280L;
        riderCount++;
        riders = new Rider[riderCount];
        for(int index = 0; index < riderCount; index++)
        {
            riders[index] = new Rider();
        }
        // Control mode 1 is set on the first rider before setup and setName run on every rider.
        riders[0].setControl(1);
        for(int index = 0; index < riderCount; index++)
        {
            riders[index].setup(offsets[index], speeds[index], accels[index], masses[index]);
            riders[index].setName(names[index]);
        }
        raceState = 0;
    }

    // Selection sort of the rider indices by their time in one round, fastest first.
    public final void sortByRound(int row)
    {
        int count;
        // playerCount 1 means all 20 slots. Any other count must be at most 20, the size of
        // values.
        if(playerCount != 1)
        {
            count = playerCount;
        }
        else
        {
            count = 20;
        }
        // The times are copied so that the 1000000 marker written below never changes roundTimes.
        int[] values = new int[20];
        for(int index = 0; index < count; index++)
        {
            values[index] = roundTimes[row][index];
        }
        // sortOrder[rank] holds a slot index. Times {50, 40, 45} give sortOrder {1, 2, 0}.
        sortOrder = new int[count];
        for(int rank = 0; rank < count; rank++)
        {
            int minIndex = 0;
            int minValue = values[0];
            for(int index = 1; index < count; index++)
            {
                if(values[index] < minValue)
                {
                    minIndex = index;
                    minValue = values[index];
                }
            }
            sortOrder[rank] = minIndex;
            // 1000000 marks a slot as taken, so times must stay below it. With equal values the
            // lowest index wins, because the compare is strict.
            values[minIndex] = 1000000;
        }
        System.out.println("End sort...");
    }

    // Selection sort of the rider indices by the sum of both rounds.
    public final void rankOverall()
    {
        int count;
        // Here currentPlayer + 1 is used, so currentPlayer must be at most 19.
        if(playerCount != 1)
        {
            count = currentPlayer + 1;
        }
        else
        {
            count = 20;
        }
        // values is sized 20, so count must not pass 20. The sum of both rows must stay below the
        // 1000000 marker, or a taken slot could be picked again.
        int[] values = new int[20];
        for(int index = 0; index < count; index++)
        {
            values[index] = roundTimes[0][index] + roundTimes[1][index];
        }
        sortOrder = new int[count];
        for(int rank = 0; rank < count; rank++)
        {
            int minValue = values[0];
            int minIndex = 0;
            for(int index = 1; index < count; index++)
            {
                if(values[index] < minValue)
                {
                    minIndex = index;
                    minValue = values[index];
                }
            }
            sortOrder[rank] = minIndex;
            values[minIndex] = 1000000;
        }
    }

    /**
     * Replaces the current track. Any failure while reading the stream ends the method early.
     */
    public final void loadLevel(String path, int id)
    {
        trackId = id;
        background = null;
        horizonBack = null;
        horizonFront = null;
        roadImage = null;
        // Releasing the first rider and dropping the array forces initRiders to build fresh riders
        // for the new track.
        if(riders != null && riders[0] != null)
        {
            riders[0].release();
            riders[0] = null;
            riders = null;
        }
        if(track != null)
        {
            track.clearTrack();
            track = null;
        }
        track = new Font(false, false, false, false, false);
        // trackMeta is created only once and then reused by every later level. track is rebuilt
        // each time.
        if(trackMeta == null)
        {
            trackMeta = new Font(false, false, false, false, false, false, false, false, false, false);
        }
        try
        {
            // readTrack and readTextures read one after the other from the same stream, so their
            // order must match the resource layout.
            DataInputStream stream = new DataInputStream(ImageLoader.openResource(getClass(), path));
            track.readTrack(stream);
            trackMeta.readTextures(stream);
        }
        catch(Exception ex)
        {
            // On failure, obstacles, race-type content, background, horizons, camera reset and
            // effect layer are all skipped. background stays null, so updateAndRender falls back
            // to plain colour fills.
            return;
        }
        track.buildObstacles();
        // Race type 0 adds bonuses, 1 adds hazards and 2 resets results. Other types add
        // nothing.
        if(Font.raceType != 0)
        {
            if(Font.raceType != 1)
            {
                if(Font.raceType == 2)
                {
                    track.resetResults();
                }
            }
            else
            {
                track.buildHazards();
            }
        }
        else
        {
            track.buildBonuses();
        }
        // The background keeps its source width and is scaled to the full screen height.
        // updateAndRender tiles it across the screen.
        Font backgroundScene = imageLoader.loadTexture("/BackGround" + 1 + ".png", 0, 0, null, null);
        background = new Font(false, false, false, false, false, false, false, false);
        background.width = backgroundScene.image.getWidth();
        background.height = Application.screenHeight;
        background.textureName = backgroundScene.textureName;
        background.image = Font.scaleImage(backgroundScene.image, background.width, background.height);
        horizonBack = imageLoader.loadTexture("/Horiz1Texture" + 1 + ".png", 0, 0, null, null);
        horizonFront = imageLoader.loadTexture("/Horiz2Texture" + 1 + ".png", 0, 0, null, null);
        // resetCamera uses camera and track, so setupCamera must already have run.
        resetCamera();
        raceTimer = 0L;
        effectLayer = new Font(false, false, false, false, false, false, false, false, false, false, false, false);
        // The sprite count scales 128 by camera.scale: a scale of 4096 gives 128, and a scale of
        // 2048 gives 64.
        effectLayer.initSprites((int)((long)128 * camera.scale) / 4096, true);
    }

    /**
     * Builds the road sprite only once. Later calls keep the existing roadSprite, even after
     * loadLevel has cleared roadImage. It needs camera to be set.
     */
    public final void initRoad()
    {
        if(roadSprite == null)
        {
            roadImage = imageLoader.loadTexture("/Road1.png", 0, 0, null, null);
            roadSprite = new Vehicle(false, false, false, false, false, false);
            roadSprite.texMode = 1;
            roadSprite.lapCount = 50;
            roadSprite.colorG = 60;
            roadSprite.segmentCount = 0;
            roadSprite.colorB = 0;
            roadSprite.offsetX = 0;
            roadSprite.loadImage(roadImage.image);
            // With curveScale 100 and camera.scale 4096 this gives (200*4096)>>12 = 200 sprites.
            int spriteCount = (int)((long)(2 * Font.curveScale) * camera.scale >> 12);
            roadSprite.buildSprites(spriteCount, camera.segmentScales, camera.segmentCount);
        }
    }

    public final void onHide()
    {
    }

    /**
     * Maps camera.offsetX through the visible span to a camera row and returns that row's scale
     * times camera.scale. With visibleRange 900 (span 3686400), offsetX 100 and lapCount 100, the
     * index is 100*3686400/4096000 = 90.
     */
    public final long getFarScale()
    {
        Vehicle cam = camera;
        long span = visibleRange << 12;
        int index = (int)((0 + cam.offsetX) * 4096 * span / (4096 * cam.lapCount + span) / 4096);
        if(index < cam.segmentCount)
        {
            return cam.scale * cam.segmentScales[index] / 4096L;
        }
        // -4096 is returned when the computed row lies past the last camera row.
        return -4096L;
    }

    /**
     * Puts the camera at position 4096 (1.0) with no lateral shift and links it back to the
     * track's first node.
     */
    public final void resetCamera()
    {
        cameraX = 4096L;
        cameraY = 0L;
        camera.setNext(null);
        // Both values are -100 in fixed point and are written to the last node before the camera
        // is relinked to the first node.
        track.lastNode.totalLength = -409600L;
        track.lastNode.radius = -409600L;
        camera.setNext(track.firstNode);
        raceState = 0;
    }

    /**
     * Builds a new camera, so any earlier link to a track node is lost until resetCamera or
     * updateAndRender sets one. Row distances are computed before row scales.
     */
    public final void setupCamera(int imageWidth, int imageHeight, int segments, int offsetX, int lapCount, long scale, int mode)
    {
        camera = new Vehicle(false, false, false);
        camera.texW = imageWidth;
        camera.texH = imageHeight;
        camera.offsetX = offsetX;
        camera.lapCount = lapCount;
        camera.segmentCount = segments;
        camera.scale = scale;
        camera.computeSegmentDistances();
        camera.computeSegmentScales();
        Vehicle cam = camera;
        int count = cam.segmentCount;
        // Assign bands 0..7 to the road rows, from the bottom row upwards.
        cam.pixels = new int[count];
        // Each bound cuts off a fixed share of the rows, in 4096ths (409, 655, 1024, 1638, 2253,
        // 2867, 3482). For count 100 the bounds are 91, 85, 75, 61, 45, 31 and 15. Rows 91-99 get
        // band 0, rows 85-90 get band 1, and so on, down to rows 0-14, which get band 7.
        int bound1 = count - (int)((long)count * 409L / 4096L);
        for(int p = count - 1; p >= bound1; p--) cam.pixels[p] = 0;
        int bound2 = count - (int)((long)count * 655L / 4096L);
        for(int p = bound1 - 1; p >= bound2; p--) cam.pixels[p] = 1;
        int bound3 = count - (int)(((long)count << 10) / 4096L);
        for(int p = bound2 - 1; p >= bound3; p--) cam.pixels[p] = 2;
        int bound4 = count - (int)((long)count * 1638L / 4096L);
        for(int p = bound3 - 1; p >= bound4; p--) cam.pixels[p] = 3;
        int bound5 = count - (int)((long)count * 2253L / 4096L);
        for(int p = bound4 - 1; p >= bound5; p--) cam.pixels[p] = 4;
        int bound6 = count - (int)((long)count * 2867L / 4096L);
        for(int p = bound5 - 1; p >= bound6; p--) cam.pixels[p] = 5;
        int bound7 = count - (int)((long)count * 3482L / 4096L);
        for(int p = bound6 - 1; p >= bound7; p--) cam.pixels[p] = 6;
        for(int p = bound7 - 1; p >= 0; p--) cam.pixels[p] = 7;
        cameraX = 4096L;
        cameraY = 0L;
        camera.setNext(null);
        // Every y coordinate drawn in updateAndRender subtracts screenOffset, which lifts the
        // whole scene 21 pixels.
        screenOffset = 21;
    }

    /**
     * Advances raceTimer by frameDelta, so frameDelta must be set by the caller before each frame.
     * It needs riders, track, camera and roadSprite, when road rows are shown, to exist.
     */
    final void updateAndRender()
    {
        int riderIndex;
        raceTimer += frameDelta;
        for(riderIndex = 0; riderIndex < riderCount; riderIndex++)
        {
            riders[riderIndex].update();
        }
        // The move to state 2 happens only from state 1, so a race that has not started is never
        // marked finished.
        if(raceState == 1 && riders[0].getRaceState() == 2)
        {
            raceState = 2;
        }
        // The camera trails the first rider by 35 units (35*4096) and follows its lateral offset.
        cameraX = (riders[0].getDistance()) - (long)35 * 4096L;
        cameraY = (riders[0].getLateralOffset());
        // Only one track length is added or taken away, so the rider distance must stay within one
        // lap beyond either end. When wrapping forward, the camera is also relinked to the first
        // node.
        if(cameraX <= track.trackLength)
        {
            if(cameraX < 0L)
            {
                cameraX += (track.trackLength);
            }
        }
        else
        {
            cameraX -= (track.trackLength);
            camera.setNext(track.firstNode);
        }
        for(riderIndex = 0; riderIndex < riderCount; riderIndex++)
        {
            ridersByPosition[riderIndex] = riders[riderIndex];
        }
        // Order riders by progress, furthest rider last.
        riderIndex = 0;
        while(riderIndex < riderCount) 
        {
            // A starting best of -4096 means a rider whose progress is at or below -4096 is never
            // picked. The loop then breaks and leaves the remaining slots from the last frame.
            int bestRider = -1;
            long bestPos = -4096L;
            for(int index = 0; index < riderCount; index++)
            {
                if(ridersByPosition[index] != null && ridersByPosition[index].getProgress() > bestPos)
                {
                    bestPos = ridersByPosition[index].getProgress();
                    bestRider = index;
                }
            }
            if(bestRider < 0)
            {
                break;
            }
            // Slots are filled from the end, so after the loop the rider with the most progress
            // sits at index riderCount-1, and riderOrder maps each slot back to its rider.
            sortedSamples[riderCount - 1 - riderIndex] = ridersByPosition[bestRider].getSample();
            riderOrder[riderCount - 1 - riderIndex] = bestRider;
            riderIndex++;
            ridersByPosition[bestRider] = null;
        }
        // The track is transformed relative to the camera position. The node it returns becomes
        // the camera's next node, and scratchSampleB supplies the view heading used for the
        // horizon and rider sprites.
        Vehicle _side = track.transformTrack(cameraX, cameraY, null, camera.totalLength, scratchSampleA, scratchSampleB, sortedSamples, riderCount);
        camera.setNext(_side);
        cameraAngle = Vehicle.computeHeading(scratchSampleB);
        // Without a background image, the road area (the lower segmentCount rows) is filled white
        // and the sky above it is filled light blue. MIDP setColor ignores the top byte of the
        // colour.
        if(background == null)
        {
            Graphics _g = Application.canvas.getGraphics();
            _g.setColor(0xFFFFFFFF);
            _g.fillRect(0, camera.texH - camera.segmentCount - screenOffset, camera.texW, camera.segmentCount);
            _g.setColor(0xFF8FAFFF);
            _g.fillRect(0, 0 - screenOffset, camera.texW, camera.texH - camera.segmentCount);
        }
        else
        {
            int width = background.image.getWidth();
            // Tiles are drawn from 0 to tiles inclusive to cover the remainder. With texW 240 and
            // width 100, three copies are drawn, at x = 0, 100 and 200.
            int tiles = camera.texW / width;
            for(int tile = 0; tile <= tiles; tile++)
            {
                Application.canvas.drawImage(background.image, tile * width, 0 - screenOffset);
            }
        }
        if(showHorizon && horizonBack != null && horizonBack.image != null)
        {
            // The shift is cameraAngle/180 (integer division) times the strip width over 4096. The
            // front strip scrolls at half this shift, and the back strip is drawn after it at the
            // full shift.
            int horizonShift = (int)((long)(cameraAngle / 180) * (long)horizonBack.image.getWidth() / 4096L);
            if(horizonFront != null && horizonFront.image != null)
            {
                // The strip bottom sits 3 pixels below the horizon line at texH -
                // segmentCount.
                int horizonY = camera.texH - camera.segmentCount - horizonFront.image.getHeight() + 3;
                Application.canvas.drawStrip(horizonFront.image, camera.texW, horizonShift / 2, horizonY - screenOffset);
            }
            int horizonY = camera.texH - camera.segmentCount - horizonBack.image.getHeight() + 3;
            Application.canvas.drawStrip(horizonBack.image, camera.texW, horizonShift, horizonY - screenOffset);
        }
        // _lengthTimeScale/4096 becomes a divisor below, so curveScale*scale must be at least
        // 4096, or the division throws ArithmeticException.
        long _lengthTimeScale = (long)(Font.curveScale) * camera.scale;
        int rows = camera.segmentCount;
        Vehicle _cameraAt = camera.getObject();
        if(showRoadSegments)
        {
            for(int n = 0; n < rows; n++)
            {
                int y = camera.texH - 1 - n;
                long dist = camera.segmentDistances[n];
                // Rows are drawn from the bottom of the screen upward. The first distance with no
                // track node stops the loop, so the rows above it keep whatever was drawn before.
                if((_cameraAt = Font.interpolateNode(dist, _cameraAt, tempSample)) == null)
                {
                    break;
                }
                long total = tempSample.totalLength;
                // The projected offset times scale is divided by 2^24 to bring it back to pixels.
                // Adding texW/2 centres it on screen.
                int x = (int)((long)(camera.project(total, dist) * camera.scale) / 16777216L);
                long time = (cameraX + dist) / (_lengthTimeScale / 4096L);
                roadSprite.drawSprite(n, x + camera.texW / 2, y - screenOffset, time);
            }
        }
        int size = (track.labels.size());
        // Font.frameCount is shared static state. It holds the scenery frame count here and is
        // switched to Font.riderFrameCount before riders are drawn.
        Font.frameCount = Font.sceneryFrameCount;
        if(showRiderSprites)
        {
            // The first riderCount entries of track.labels are taken by the riders in sorted
            // order, so the scenery is drawn from the last label down to index riderCount.
            for(int index = size - 1; index >= riderCount  ; index--)
            {
                Vehicle nodeAt = (Vehicle)((track.labels.elementAt(index)));
                // An object is drawn only when its radius lies between 0 and the visible range
                // (visibleRange in fixed point) and projectBox reports a positive result.
                if(nodeAt.radius >= 0L && nodeAt.radius <= (visibleRange << 12) && camera.projectBox(nodeAt, screenBox) > 0)
                {
                    // These lines turn the box into screen coordinates by flipping y against
                    // texH and moving x from centre-based to left-based.
                    screenBox[1] = camera.texH - screenBox[1];
                    screenBox[3] = camera.texH - screenBox[3];
                    screenBox[0] += camera.texW / 2;
                    screenBox[2] += camera.texW / 2;
                    // An object is skipped when its box lies fully outside the screen width or its
                    // centre does. A partly visible box with its centre on screen is still drawn.
                    if(screenBox[0] > camera.texW || screenBox[2] < 0)
                    {
                        continue;
                    }
                    int centerX = (screenBox[0] + screenBox[2]) / 2;
                    if(centerX > camera.texW || centerX < 0)
                    {
                        continue;
                    }
                    int baseY = screenBox[3];
                    if(nodeAt.offsetX <= 0)
                    {
                        // texH - baseY is the box bottom from before the flip, and it must
                        // index a valid row of segmentScales. The frame is clamped to 0..count-1.
                        int frame = (int)(camera.segmentScales[camera.texH - baseY] * Font.frameCount / 4096) + 1;
                        // For a row scale of 2048 and a frameCount of 8, frame = 2048*8/4096 + 1 =
                        // 5. A scale of 4096 gives 9, which is clamped to 7.
                        if(frame >= Font.frameCount)
                        {
                            frame = Font.frameCount - 1;
                        }
                        if(frame < 0)
                        {
                            frame = 0;
                        }
                        Application.canvas.drawImage(nodeAt.clip.tiles[frame], centerX, baseY - screenOffset, nodeAt.lapCount);
                    }
                    else
                    {
                        // Objects with a positive offsetX are drawn as a box, as wide as the
                        // projected box and as tall as it, with its bottom at baseY.
                        int spanW = screenBox[2] - screenBox[0] + 1;
                        int top = baseY - (screenBox[3] - screenBox[1] + 1);
                        Application.canvas.drawBox(centerX - spanW / 2, top - screenOffset, centerX + spanW / 2, baseY - screenOffset);
                    }
                }
            }
        }

        Font.frameCount = Font.riderFrameCount;
        if(showRiders)
        {
            for(int index = riderCount - 1; index >= 0  ; index--)
            {
                Vehicle nodeAt = (Vehicle)((track.labels.elementAt(index)));
                if(nodeAt.radius >= 0L && nodeAt.radius <= (visibleRange << 12) && camera.projectBox(nodeAt, screenBox) > 0)
                {
                    int riderSlot = riderOrder[index];
                    // A rider whose status is 2 is hidden until raceState reaches 1.
                    if(riders[riderSlot].getStatus() != 2 || raceState >= 1)
                    {
                        screenBox[1] = camera.texH - screenBox[1];
                        screenBox[3] = camera.texH - screenBox[3];
                        screenBox[0] += camera.texW / 2;
                        screenBox[2] += camera.texW / 2;
                        int centerX = (screenBox[0] + screenBox[2]) / 2;
                        int baseY = screenBox[3];
                        // Heading difference between this rider's body and the camera. It is
                        // brought into -737280..737280 by adding or taking away 1474560 once.
                        long diff = Vehicle.computeHeading(riders[riderSlot].body) - ((long)cameraAngle);
                        int variant = 3;
                        int flip = 0;
                        // Wrap the heading difference into the half-turn range.
                        if(diff <= 737280L)
                        {
                            if(diff < -737280L)
                            {
                                diff += 1474560L;
                            }
                        }
                        else
                        {
                            diff -= 1474560L;
                        }
                        // The rider in slot 0 picks its sprite from tilt and steering, not from
                        // heading. A left tilt gives variant 1, a right tilt gives variant 1
                        // flipped, steering above 410 gives variant 2 flipped, steering below -410
                        // gives variant 2, and anything else gives variant 3.
                        if(riderSlot <= 0)
                        {
                            if(riders[riderSlot].getLeftTilt() <= 0)
                            {
                                if(riders[riderSlot].getRightTilt() <= 0)
                                {
                                    long lateral = riders[riderSlot].getSteering();
                                    if(lateral <= 410)
                                    {
                                        if(lateral < -410)
                                        {
                                            variant = 2;
                                        }
                                    }
                                    else
                                    {
                                        flip = 2;
                                        variant = 2;
                                    }
                                }
                                else
                                {
                                    flip = 2;
                                    variant = 1;
                                }
                            }
                            else
                            {
                                variant = 1;
                            }
                        }
                        else if(diff <= 143360L)
                        {
                            // Other riders map the heading difference onto variants by size. Up to
                            // 10 either way gives 3, up to 81920 gives 2, up to 143360 gives 1,
                            // and beyond that gives 0. Positive differences pass flip 2. A
                            // difference of 100000, for example, gives variant 1 with flip 2.
                            if(diff <= 81920L)
                            {
                                if(diff <= 10)
                                {
                                    if(diff >= -143360L)
                                    {
                                        if(diff >= -81920L)
                                        {
                                            if(diff < -10)
                                            {
                                                variant = 2;
                                            }
                                        }
                                        else
                                        {
                                            variant = 1;
                                        }
                                    }
                                    else
                                    {
                                        variant = 0;
                                    }
                                }
                                else
                                {
                                    variant = 2;
                                    flip = 2;
                                }
                            }
                            else
                            {
                                flip = 2;
                                variant = 1;
                            }
                        }
                        else
                        {
                            variant = 0;
                            flip = 2;
                        }
                        // Frame 1 of the chosen variant is drawn centred at centerX with its base
                        // on baseY.
                        Application.canvas.drawImage(riders[riderSlot].sprites[variant].frames[1], centerX, baseY - screenOffset, flip);
                    }
                }
            }
        }

        // The effect reads the camera through Application.raceManager, not this object's field.
        // When not paused it drifts and counts down; when paused it falls by per-particle speeds.
        if(showEffects && effectLayer != null)
        {
            Font effect = effectLayer;
            if(!effect.paused)
            {
                for(int idx = 0; idx < effect.count2; idx++)
                {
                    effect.xs[idx] -= 10;
                    if(effect.xs[idx] < 0)
                    {
                        // Each wrap adds or takes away one screen size, so a single step must be
                        // smaller than the screen for the particle to land back on it.
                        effect.xs[idx] = effect.xs[idx] + Application.raceManager.camera.texW;
                    }
                    effect.ys[idx] += 23;
                    if(effect.ys[idx] > Application.raceManager.camera.texH)
                    {
                        effect.ys[idx] -= Application.raceManager.camera.texH;
                    }
                }

                // columns falls by 1000*frameDelta each frame. Once it reaches zero the layer is
                // dropped and the method returns before drawing it.
                effect.columns -= (int)(1000F * Application.raceManager.frameDelta);
                if(effect.columns <= 0)
                {
                    effectLayer = null;
                    return;
                }
            }
            else
            {
                for(int idx = 0; idx < effect.count2; idx++)
                {
                    // Each particle falls by its angles entry times 2*scale in fixed point, so at
                    // scale 4096 an entry of 3 moves 6 pixels per frame.
                    effect.ys[idx] += (int)((long)(effect.angles[idx] * (2 * Application.raceManager.camera.scale)) / 4096L);
                    if(effect.ys[idx] > Application.raceManager.camera.texH)
                    {
                        effect.ys[idx] -= Application.raceManager.camera.texH;
                    }
                }

            }
            Font effect1 = effectLayer;
            if(effect1.paused)
            {
                effect1.drawSprites();
            }
            else
            {
                // Each streak runs from its point down and to the left by inset, the vertical part
                // twice as long. At scale 8192, inset is 12, so the line ends 12 left and 24 down.
                int inset = (int)((long)(6) * (long)Application.raceManager.camera.scale / 4096L);
                for(int k = 0; k < effect1.count2; k++)
                {
                    Application.canvas.drawLine(0x666677, effect1.xs[k], effect1.ys[k], effect1.xs[k] - inset, effect1.ys[k] + inset * 2);
                }

            }
        }
    }

    /**
     * Thirty fixed times in the same units as the other race times. The last eight repeat the
     * second to ninth entries.
     */
    public static final int[] parTimes = {
        53000, 93000, 45000, 55000, 85000, 49000, 44000, 58000, 37000, 57000, 
        76000, 47000, 47000, 62000, 41000, 46000, 58000, 40000, 55000, 78000, 
        51000, 53000, 93000, 45000, 55000, 85000, 49000, 44000, 58000, 37000
    };

    /**
     * Twenty weights, one per index 0 to 19, falling from 100 to 0. They are filled in the static
     * block below.
     */
    public static final int[] positionWeights;
    /**
     * These flags switch each drawing stage of updateAndRender on or off. All of them start true
     * and are shared by every instance.
     */
    private static boolean showHorizon = true;
    private static boolean showRoadSegments = true;
    private static boolean showRiderSprites = true;
    private static boolean showRiders = true;
    private static boolean showEffects = true;
    /**
     * One static loader shared by every instance for texture loading. getLoader exposes it.
     */
    private static Font imageLoader = new Font(false, false, false, false, false, false);
    public static int gender = 0;

    static {
        int[] weights = new int[20];
        weights[0] = 100;
        weights[1] = 80;
        weights[2] = 60;
        weights[3] = 50;
        weights[4] = 40;
        weights[5] = 30;
        weights[6] = 25;
        weights[7] = 20;
        weights[8] = 15;
        weights[9] = 10;
        weights[10] = 9;
        weights[11] = 8;
        weights[12] = 7;
        weights[13] = 6;
        weights[14] = 5;
        weights[15] = 4;
        weights[16] = 3;
        weights[17] = 2;
        weights[18] = 1;
        weights[19] = 0;
        positionWeights = weights;
    }

    private Font background;
    private Font horizonBack;
    private Font horizonFront;
    private Font roadImage;
    private int riderCount;
    private Rider[] riders;
    private long cameraAngle;
    private int raceState;
    private Vehicle tempSample;
    private Vehicle[] sortedSamples;
    private int[] riderOrder;
    private Rider[] ridersByPosition;
    private Vehicle scratchSampleA;
    private Vehicle scratchSampleB;
    private int[] screenBox;
    /**
     * Starts at 3.0 in fixed point. resetCamera and setupCamera both set it to 1.0.
     */
    private long cameraX = 3L * 4096L;
    private long cameraY;
    /**
     * Compared against object radii after a left shift of 12, so it is in whole units.
     */
    private int visibleRange = 900;
    private Font track;
    private Font trackMeta;
    private Vehicle roadSprite;

    private Font effectLayer;
    public int trackId;
    public int screenOffset;
    public int hudHeight;
    public long frameDelta;
    public long raceTimer;
    public int playerCount;
    public int currentPlayer;
    public int lapCounter;
    /**
     * Row 0 and row 1 hold the two rounds' times, and each column is a player slot from 0 to 19.
     */
    public int roundTimes[][] = new int[2][20];
    /**
     * Rebuilt by sortByRound and rankOverall, with one slot index per rank, fastest first.
     */
    public int[] sortOrder;

    /**
     * Created by setupCamera. Its texW and texH give the drawing area, and its row arrays drive
     * the road projection.
     */
    Vehicle camera;

}
