package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the times of the players after each run and, after the second run,
 * the combined times followed by a congratulation for the leader.
 */
public final class RoundResultsScreen implements GameScreen {

    // results data
    /**
     * Round history, cleared when the round status is reset.
     */
    private static Vector history = new Vector();

    /**
     * Stores names to render at any given moment.
     */
    private static Vector names = new Vector();

    /**
     * Stores times to render at any given moment.
     */
    private static Vector times = new Vector();

    /**
     * Index of the player announced on the next run screen; reset when the second run starts.
     */
    public static int raceIndex = 0;

    /**
     * Handles an embedded menu when displaying results for the current round.
     */
    private ResultsScreen roundTimes;

    /**
     * Created on the first confirm once both runs are done. While it is non-null, the next confirm
     * starts a new game instead.
     */
    private TextScrollScreen resultsPanel;

    /**
     * Set to the first player in playerIndices when the combined times are built. Used in the
     * congratulation text.
     */
    private String leaderName = new String();

    public RoundResultsScreen() {
    }

    /**
     * Clears round status.
     */
    public static void reset() {
        // reset current run to start from the beginning
        raceIndex = 0;
        // raceIndex and history are static, so they outlive each screen instance until this is
        // called.
        history.removeAllElements();
    }

    public final boolean isModal() {
        return true;
    }

    /**
     * Draws nothing while the game scene is paused. Otherwise it draws the HUD band, then the
     * times list or the text panel, then the soft-key band.
     */
    public final void render(Graphics g) {
        // no point in drawing results if still paused
        if (Application.getGameScene().isPaused()) {
            return;
        }

        // restore clip to whole game screen
        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
        // hud band
        g.setColor(0xFF070707);
        g.fillRect(0, Application.screenHeight - Application.raceManager.hudHeight, Application.screenWidth, Application.raceManager.hudHeight);

        if (roundTimes != null) {
            roundTimes.paintFrame(g);
        }

        if (resultsPanel != null) {
            resultsPanel.paintFrame(g);
        }

        // TextScrollScreen.render leaves the clip on its panel, so the full-screen clip is
        // restored before the soft-key band is drawn.
        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
        g.setColor(0xFFE39B00);
        g.fillRect(0, Application.screenHeight - 18, Application.screenWidth, 18);

        Screen.drawSoftIcons(g, Resources.softLeftIcon, null);

    }

    public final void stop() {
    }

    public final void update(long aDeltaTime) {
        if (roundTimes != null) {
            roundTimes.advance(aDeltaTime);
        }
    }

    /**
     * Rebuilds names and times for the run in raceSettings.current, one entry per element of
     * playerIndices, in that order.
     */
    public final void start() {
        int score;
        // prepare data
        names.removeAllElements();
        times.removeAllElements();
        Application.raceManager.sortByRound(Application.raceManager.lapCounter);
        // render results
        for (int i = 0, playerCount = Application.raceManager.sortOrder.length; i < playerCount; i++) {
            score = Application.raceManager.sortOrder[i];
            // get/wrap player name
            String playerName = Application.gameTexts.lookupString("EDIT_PLAYERS_DEFAULT_PLAYER") + Application.smallGreyFont.encodeText(" " + (score + 1));
            // get time of the current run
            long value = Application.raceManager.roundTimes[Application.raceManager.lapCounter][score];

            names.addElement(playerName);
            // note that current race index is used
            times.addElement(Vehicle.formatTime(value));
        }

        // create times menu
        roundTimes = new ResultsScreen("ID_ROUND_TIMES");
        roundTimes.onShow();
        // fill the list with names and times
        roundTimes.populate(names, times);
    }
    /**
     * Handles key input on UI.
     * @param anInput The player's input key.
     */
    public final void onKey(int anInput) {

        int selection = Application.leftSoftKey;
        // remove non-processed menu keys
        if (Application.getGameScene().isPaused())
            return;

        // Only the key equal to Application.leftSoftKey moves the sequence on. Every other key is
        // ignored.
        if (anInput == selection) {
            switch (Application.raceManager.lapCounter) {
                case 0:
                {
                    // first run - start second run (track 2 of 2)
                    Application.raceManager.lapCounter++;
                    // raceIndex goes back to 0 so the next run screen announces the first player
                    // again.
                    raceIndex = Application.raceManager.currentPlayer = 0;
                    Font.startRace(0);
                    // names still holds the first run's entries here, so the last argument is the
                    // player count plus one.
                    Application.getGameScene().setScene(new Screen(Font.levelIndex, Font.raceType, names.size() + 1));
                    return;
                }
                case 1:
                    // current becomes 2, so the next confirm falls through to the default branch.
                    Application.raceManager.lapCounter++;
                    // data is recalculated, set names and times to show combined total times (two runs)
                    names.removeAllElements();
                    times.removeAllElements();
                    int score;
                    // reset players data
                    Application.raceManager.rankOverall();
                    // render results
                    for (int i = 0, playerCount = Application.raceManager.sortOrder.length; i < playerCount; i++) {
                        score = Application.raceManager.sortOrder[i];
                        // get/wrap player name
                        String playerName = Application.gameTexts.lookupString("EDIT_PLAYERS_DEFAULT_PLAYER") + Application.smallGreyFont.encodeText(" " + (score + 1));
                        // sum of both runs
                        long value = (long) Application.raceManager.roundTimes[0][score] + Application.raceManager.roundTimes[1][score];
                        // The leader is whoever comes first in playerIndices. Nothing here sorts
                        // by time, so this relies on that order.
                        if (i == 0) {
                            leaderName = playerName;
                        }
                        
                        names.addElement(playerName);
                        times.addElement(Vehicle.formatTime(value));
                    }

                    // create times menu
                    roundTimes = new ResultsScreen("ID_ROUND_TIMES");
                    roundTimes.setHeader(new Font(Application.gameTexts.lookupString("ID_RACE_RESULTS")));
                    roundTimes.onShow();
                    // fill the list with names and times
                    roundTimes.populate(names, times);

                    return;
                default:
                    // When current is 2 or more, the first confirm swaps the times list for the
                    // congratulation panel. Any later confirm starts a new game.
                    if (resultsPanel == null) {
                        resultsPanel = new TextScrollScreen(false);

                        resultsPanel.setHeader(new Font(Application.gameTexts.lookupString("ID_RACE_RESULTS")));
                        
                        resultsPanel.onShow();
                        
                        // The text ends with an encoded "+", and "+" is also the delimiter passed
                        // to wrapText.
                        resultsPanel.setText(Application.gameTexts.lookupString("ID_HS_CONGRATULATION")
                            + leaderName + Application.smallGreyFont.encodeText("+"),
                            "+");
                        
                        // With roundTimes null, render and update skip the list, so only the panel
                        // is drawn.
                        roundTimes = null;

                    } else {
                        // results already shown - start a new game
                        Application.startNewGame();
                    }
                    
                    return;
            }
        }
    }
}
