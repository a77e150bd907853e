/*
 * Checks the 12-bit fixed-point math, where ONE (4096) stands for 1.0: square root, arc cosine,
 * the sine and cosine tables with normalize and computeHeading, and the Spline rotation. The game
 * is started once beforehand so that Application's tables exist.
 */
package Raldeno;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class FixedPointTest {
    static final long ONE = 4096L;

    @BeforeClass
    public static void loaded() {
        Game.toMainMenu();
    }

    @Test
    public void sqrtIsTheFixedPointRootInBothRanges() {
        assertEquals(0L, Application.sqrt(1L));
        assertEquals(ONE, Application.sqrt(ONE));
        // The root of 2.0 is 1.41421 × 4096 ≈ 5792.6, so 5792 is within the allowed error of 1.
        assertEquals(5792L, Application.sqrt(2L * ONE), 1L);
        assertEquals(500L * ONE, Application.sqrt(500L * 500L * ONE), 4L);
        // a 57.72-unit arc step: the large-value branch is within one unit
        assertEquals(57.72 * ONE, Application.sqrt(3332L * ONE), ONE);
    }

    @Test
    public void arcCosTableGivesDegrees() {
        assertEquals(0L, Application.arcCos(ONE));
        assertEquals(90L * ONE, Application.arcCos(0L));
        assertEquals(180L * ONE, Application.arcCos(-ONE));
        // cos 60° is 0.5, which is ONE / 2; the result may be off by a tenth of a degree.
        assertEquals(60L * ONE, Application.arcCos(ONE / 2L), ONE / 10L);
    }

    @Test
    public void headingOfEveryTableDirectionComesBack() {
        for (int d = 0; d < 360; d++) {
            long s = Application.sineTable[d], c = Application.cosineTable[d];
            // For each table pair, sin² + cos² must stay within 12 ONE of ONE². A length-300
            // vector built from the pair must give back heading d within 2°, with 359 and 0
            // counted as 1° apart.
            assertEquals(ONE * ONE, s * s + c * c, ONE * 12L);
            Vehicle v = new Vehicle();
            v.totalLength = s * 300L;
            v.radius = c * 300L;
            assertEquals(300L * ONE, v.normalize(), ONE);
            long err = Math.abs(Vehicle.computeHeading(v) - d * ONE);
            assertTrue("heading " + d, Math.min(err, 360L * ONE - err) <= 2L * ONE);
        }
    }

    @Test
    public void splineTurnsPointsIntoTheCameraFrame() {
        Spline spline = new Spline();
        Vehicle dir = new Vehicle(), p = new Vehicle(), r = new Vehicle();
        dir.totalLength = Application.sineTable[30];
        dir.radius = Application.cosineTable[30];
        Spline.build(dir, spline);
        p.totalLength = Application.sineTable[30] * 100L;
        p.radius = Application.cosineTable[30] * 100L;
        spline.transform(p, r);
        assertEquals("ahead: no side offset", 0L, r.totalLength, ONE / 10L);
        assertEquals(100L * ONE, r.radius, ONE / 10L);
        p.totalLength = Application.sineTable[120] * 100L;
        // At 120° the point is 90° right of the 30° heading. Side = 100 × (sin120·cos30 −
        // cos120·sin30) = 100 × sin 90° = 100 ONE, and depth = 100 × cos 90° = 0.
        p.radius = Application.cosineTable[120] * 100L;
        spline.transform(p, r);
        assertEquals("right: positive side offset", 100L * ONE, r.totalLength, ONE / 10L);
        assertEquals(0L, r.radius, ONE / 10L);
    }
}
