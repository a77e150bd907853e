/*
 * Checks track geometry and the objects placed on it. It samples the loaded track at both ends and
 * walks its ring of nodes. It reads a second track file to check gate placement, and finds the
 * finish banner to compare its place with the rider's progress.
 */
package Raldeno;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrackTest {
    /**
     * One track unit in the fixed-point values. Tolerances and positions such as 2500 units are
     * multiples of it.
     */
    static final long UNIT = 4096L;

    @BeforeClass
    public static void toMainMenu() {
        Game.toMainMenu();
    }

    @Test
    public void loadedTrackClosesAndIsAsLongAsItsPieces() {
        Font t = Application.raceManager.getTrack();
        Vehicle c0 = new Vehicle(), h0 = new Vehicle(), c = new Vehicle(), h = new Vehicle();
        // Sampling at 0 and at trackLength must give the same centre within one unit. The dot
        // product of the two headings must exceed 4034 × 4096, so the end points the same way as
        // the start.
        t.sampleTrack(0L, 0L, null, c0, h0);
        t.sampleTrack(t.trackLength, 0L, null, c, h);
        assertEquals(c0.totalLength, c.totalLength, UNIT);
        assertEquals(c0.radius, c.radius, UNIT);
        assertTrue("end heading meets start", h0.totalLength * h.totalLength + h0.radius * h.radius > 4034L * 4096L);

        // The walk goes round the ring once from firstNode. It sums node-to-node distances as a
        // polygon length and adds each new non-turn piece's columns shifted by 12, that is × 4096.
        // It also keeps the last non-turn node's totalLength.
        long pieces = 0L, bezierStart = 0L;
        double polygon = 0.0;
        Font clip = null;
        Vehicle n = t.firstNode;
        do {
            polygon += Math.hypot(n.next.speedY - n.speedY, n.next.speedX - n.speedX);
            if (n.clip.tileWidth != Font.typeTurn) {
                bezierStart = n.totalLength;
                if (n.clip != clip) pieces += (long) n.clip.columns << 12;
            }
            clip = n.clip;
            n = n.next;
        } while (n != t.firstNode);
        // The summed piece lengths must match that position within 1%, and the polygon the track
        // length within 0.4%.
        assertEquals(pieces, bezierStart, pieces / 100L);
        assertEquals(polygon, t.trackLength, polygon * 0.004);
        // Sampled 100 units before that point, the heading must be 180 units within 2.
        t.sampleTrack(bezierStart - 100L * UNIT, 0L, null, c, h);
        assertEquals("two arcs turn 88 + 92 degrees", 180L * UNIT, Vehicle.computeHeading(h), 2L * UNIT);
    }

    @Test
    public void gatesStartAt2500InOrderAlternatingOnThePiste() throws Exception {
        Font slalom = new Font(false, false, false, false, false);
        // A second track is read from trck1.tk and its hazards built, so gates are checked on two
        // tracks.
        slalom.readTrack(new DataInputStream(ImageLoader.openResource(Font.class, "/trck1.tk")));
        slalom.buildHazards();
        for (Font t : new Font[] {Application.raceManager.getTrack(), slalom}) {
            Vector gates = t.resultList;
            long last = 0L;
            for (int i = 0; i < gates.size(); i++) {
                Vehicle g = (Vehicle) gates.elementAt(i);
                // The first gate is at exactly 2500 units and each next one further along. Even
                // indexes are blue, and each lies within one unit of the centre line.
                assertTrue(i == 0 ? g.speedY == 2500L * UNIT : g.speedY > last);
                assertEquals("blue first, then alternating", i % 2 == 0, g.visible);
                assertTrue("on the piste", Math.abs(g.scale) < UNIT);
                last = g.speedY;
            }
            // The last gate must lie within the final 900 units of the track.
            assertTrue(last <= t.trackLength && last > t.trackLength - 900L * UNIT);
        }
    }

    @Test
    public void finishIsAtTheBanner() {
        Font t = Application.raceManager.getTrack();
        Vehicle banner = null;
        // The banner is the first label object with a positive offsetX, searched node by node.
        for (Vehicle n = t.firstNode; banner == null; n = n.next) {
            for (int i = 0; i < n.clip.labels.size(); i++) {
                Vehicle o = (Vehicle) n.clip.labels.elementAt(i);
                if (o.offsetX > 0) banner = o;
            }
        }
        Vehicle c = new Vehicle(), h = new Vehicle();
        // At the banner's phase, the sampled centre must match the banner's stored coordinates
        // within a unit.
        t.sampleTrack(banner.phase, 0L, null, c, h);
        assertEquals(c.totalLength, banner.scale, UNIT);
        assertEquals(c.radius, banner.totalLength, UNIT);
        Rider player = Application.raceManager.getRider(0);
        // Progress plus distance left equals the track length plus the banner's phase.
        assertEquals(t.trackLength + banner.phase, player.getProgress() + player.getDistanceLeft());
    }
}
