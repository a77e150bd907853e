package Raldeno;

import java.util.Vector;

/**
 * The skier. Speeds are in 4096ths of a unit per second, times in ms, lateral offsets in
 * 4096ths of the piste's half-width (4096 is its edge).
 */
final class Rider {
    // Pose images: 0 side-on, 1 leaning (braking or skidding), 2 turning, 3 straight. Each shows
    // the left-hand pose; RaceManager mirrors it for the right.
    private static final String[] POSES = {"/skier_side.png", "/skier_tilt.png", "/skier_turn.png", "/skier_straight.png"};
    // Sprite size in 4096ths of the view width, as Vehicle.createSprite reads its tables: 24 x 40
    // pixels on a 240-pixel screen.
    private static final long WIDTH = 410L, HEIGHT = 683L;
    private static final long TOP_SPEED = 100L << 12;   // before the setTopSpeed factor
    private static final long GRIP = 11460L * 4096L;     // grip 1.0 holds 200 units/s/s sideways
    private static final long FINISH = 40960L;           // the banner, 10 units past the track start
    private static final long PENALTY = 5000L;           // ms for a missed gate

    public Vehicle body = new Vehicle();
    public Vehicle[] sprites = new Vehicle[4];
    public int steerHint;   // where to steer to pass the next gate on its proper side: -1 left, 1 right, 0 fine

    private Vehicle centre = new Vehicle();
    private Vehicle sample = new Vehicle();
    private Vehicle powerUp;
    private String name;
    private int control, state, racing;
    private boolean coasting, braking, wasCoasting;
    private long startProgress, startSpeed, progress, speed, lateral, bend;
    private long accel, mass, accelFactor = 4096L, gripFactor = 4096L, topFactor = 4096L;
    private long steering, steerTarget, tilt;
    private long elapsed, penalty, finishTime, charge;

    Rider() {
        Font.frameCount = Font.riderFrameCount;
        long startScale = Application.raceManager.getFarScale();
        long deltaScale = (4096L - startScale) / (Font.frameCount - 1);
        int[] xs = new int[Font.frameCount];
        int[] ys = new int[Font.frameCount];
        for (int i = 0; i < Font.frameCount; i++) {
            xs[i] = (int) (Application.raceManager.camera.texW * WIDTH * (startScale + i * deltaScale) / 16777216L);
            ys[i] = (int) (Application.raceManager.camera.texW * HEIGHT * (startScale + i * deltaScale) / 16777216L);
        }
        for (int v = 0; v < 4; v++) {
            sprites[v] = new Vehicle();
            sprites[v].frames = RaceManager.getLoader().loadTexture(POSES[v], 0, 1, xs, ys).tiles;
        }
        sample.speedX = WIDTH << 12;
        sample.speedY = HEIGHT << 12;
    }

    public void setControl(int control) { this.control = control; }

    public int getStatus() { return control; }

    public void setName(String name) { this.name = name; }

    // mass slows the skier through drag: the heavier, the less.
    public void setup(long offset, long speed, long accel, long mass) {
        startProgress = progress = offset;
        startSpeed = this.speed = speed;
        this.accel = accel;
        this.mass = mass;
    }

    public void setAcceleration(long factor) { accelFactor = factor; }

    public void setGrip(long factor) { gripFactor = factor; }

    public void setTopSpeed(long factor) { topFactor = factor; }

    // Back to the start line; start() then puts the rider in state mode (racing).
    public void reset(int mode) {
        racing = mode;
        state = 0;
        progress = startProgress;
        speed = startSpeed;
        lateral = steering = steerTarget = tilt = 0L;
        elapsed = penalty = finishTime = charge = 0L;
        powerUp = null;
        steerHint = 0;
        Application.raceManager.getTrack().tileWidth = 0;
    }

    public void start() {
        state = racing;
        elapsed = 0L;
    }

    public void release() { sprites = null; }

    public void coast() { coasting = true; }

    public void brake() { braking = true; }

    public void steer(int target) { steerTarget = target; }

    public void steerLeft() { steer(-4096); }

    public void steerRight() { steer(4096); }

    public void update() {
        Font track = Application.raceManager.getTrack();
        long dt = Application.raceManager.frameDelta;
        // The race scene has read the time on the frame after the finish; now the run is over.
        if (state == racing && getDistanceLeft() < 1L) state = racing + 1;
        if (state == racing) {
            elapsed += dt;
            if (powerUp == null && (charge += dt / 10L) > 4096L) charge = 4096L;   // full in 10 s
            // A fresh press of UP with a full bar starts a 2 s boost.
            if (charge >= 4096L && !coasting && wasCoasting) {
                powerUp = new Vehicle();
                powerUp.frameDuration = 8192L;
                charge = 0L;
            }
        }
        if (powerUp != null && (powerUp.frameDuration -= dt) <= 0L) powerUp = null;
        if (state > 0) {
            long top = TOP_SPEED * topFactor >> 12;
            long pull = accel * accelFactor >> 12;
            if (powerUp != null) {
                top += top / 2L;
                pull *= 2L;
            }
            if (coasting || state != racing) pull = 0L;
            // Drag always slows; the pull raises the speed up to the top speed, never past it.
            speed -= speed * speed / mass * dt >> 12;
            if (speed < top) speed = Math.min(top, speed + (pull * dt >> 12));
            tilt = braking || state != racing ? accel * dt >> 12 : 0L;
            // Too fast for the bend: the skier skids off the excess in about half a second.
            if (bend > 0L) tilt += Math.max(0L, speed - Application.sqrt(gripFactor * GRIP / bend)) * dt >> 11;
            tilt = Math.min(tilt, speed);
            speed -= tilt;
        }
        // Full lock is reached in a quarter second; at 220 units/s it crosses 1.2 half-widths a second.
        long step = dt * 4L;
        steering = steering < steerTarget ? Math.min(steering + step, steerTarget) : Math.max(steering - step, steerTarget);
        lateral += steering * (speed >> 12) / 183L * dt >> 12;
        lateral = Math.max(-4096L, Math.min(4096L, lateral));
        progress += speed * dt >> 12;
        bend = track.sampleTrack(getDistance(), lateral, null, centre, body);
        sample.scale = centre.totalLength;
        sample.totalLength = centre.radius;
        Vector gates = track.resultList;
        steerHint = 0;
        while (track.tileWidth < gates.size()) {
            Vehicle gate = (Vehicle) gates.elementAt(track.tileWidth);
            if (progress < gate.speedY) {
                steerHint = side(gate);
                break;
            }
            if (side(gate) != 0) {
                Hud.startMessage();
                Application.vibrate(200);
                penalty += PENALTY;
            }
            track.tileWidth++;
        }
        if (state == racing && getDistanceLeft() < 1L) finishTime = getSplitTime();
        wasCoasting = coasting;
        coasting = braking = false;
    }

    // Blue gates are passed on their left, red ones on their right.
    private int side(Vehicle gate) {
        if (gate.visible) return lateral > gate.scale ? -1 : 0;
        return lateral < gate.scale ? 1 : 0;
    }

    public long getDistance() { return progress % Application.raceManager.getTrack().trackLength; }

    public long getLateralOffset() { return lateral; }

    // Distance run since the track start, not wrapped.
    public long getProgress() { return progress; }

    // Distance still to go to the finish banner.
    public long getDistanceLeft() { return Math.max(0L, Application.raceManager.getTrack().trackLength + FINISH - progress); }

    public int getState() { return state; }

    // Finished as soon as the banner is passed; getState() follows a frame later.
    public int getRaceState() { return getDistanceLeft() < 1L ? racing + 1 : state; }

    public Vehicle getSample() { return sample; }

    public long getSteering() { return steering; }

    public long getLeftTilt() { return steering > 0L ? 0L : tilt; }

    public long getRightTilt() { return steering > 0L ? tilt : 0L; }

    // Running time with penalties.
    public long getSplitTime() { return elapsed * 1000L / 4096L + penalty; }

    public long getLapTime() { return finishTime; }

    // One run is one lap.
    public int getRunTime(int lap) { return (int) finishTime; }

    // The boost bar, 0..4096.
    public long getBoostCharge() { return charge; }

    public Vehicle getPowerUp() { return powerUp; }
}
