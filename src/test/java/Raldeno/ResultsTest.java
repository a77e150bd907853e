/*
 * Checks the ranking logic without running the game. Results are sorted by one round and by total
 * over rounds. Championship standings are ranked by points, and the player's place is reported.
 */
package Raldeno;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResultsTest {
    @Test
    public void runTimesRankOnlyThePlayersFastestFirstAndTiesKeepTheEarlierPlayer() {
        RaceManager race = new RaceManager();
        race.playerCount = 3;
        race.currentPlayer = 2;
        // Player times are the first three entries. The other seventeen are 1000 and, with three
        // players, stay out of the sort order.
        race.roundTimes[0] = new int[] {41000, 40000, 45000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
        race.roundTimes[1] = new int[] {50000, 50000, 44000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
        // Round 1 times 50000, 50000 and 44000 give [2, 0, 1]. The tie keeps player 0 before
        // player 1.
        race.sortByRound(1);
        assertArrayEquals(new int[] {2, 0, 1}, race.sortOrder);
        race.sortByRound(0);
        assertArrayEquals(new int[] {1, 0, 2}, race.sortOrder);
        // Overall ranks by the sum of both rounds: 91000, 90000 and 89000 give [2, 1, 0]. After
        // raising player 2's second run to 46000, totals 91000, 90000 and 91000 give [1, 0, 2].
        race.rankOverall();
        assertArrayEquals(new int[] {2, 1, 0}, race.sortOrder);
        race.roundTimes[1][2] = 46000;
        race.rankOverall();
        assertArrayEquals(new int[] {1, 0, 2}, race.sortOrder);
        // With playerCount 1, all twenty rows are ranked. Riders 3 to 19 (1000 + 1000) lead, then
        // 1, 0 and 2 as before.
        race.playerCount = 1;
        race.rankOverall();
        assertArrayEquals(new int[] {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 1, 0, 2}, race.sortOrder);
    }

    @Test
    public void standingsRankMostPointsFirstTiesKeepTheEarlierRiderAndGiveThePlayersPlace() {
        // Scores of 100, 80, 80 and 30 give the order 5, 0, 9, 12. Riders 0 and 9 tie at 80 and
        // keep index order, the zero-point riders follow by index, and rider 0's place is 1
        // counting from zero.
        Font.championshipScores[5] = 100;
        Font.championshipScores[9] = 80;
        Font.championshipScores[0] = 80;
        Font.championshipScores[12] = 30;
        assertEquals(1, Font.findPlayerPlace());
        assertArrayEquals(new int[] {5, 0, 9, 12, 1, 2, 3, 4, 6, 7, 8, 10, 11, 13, 14, 15, 16, 17, 18, 19}, Font.rankOrder);
        // Ranking must not change the scores themselves.
        assertEquals(100, Font.championshipScores[5]);
    }
}
