/*
 * Plays short three-game series on the offline table through TableDriver and checks what a series
 * leaves behind: the score sheet, the stored statistics and the statistics screen. Each game's
 * expected values are worked out from the engine's GameSummary and compared with what the UI or
 * FileStore shows. A third test checks that pausing the activity holds the game until it is
 * resumed. The @After hook closes the driver so the series ends and the game thread stops.
 */
package de.sytevel.games.obnetra;

import static de.sytevel.games.obnetra.TableDriver.shown;
import static de.sytevel.games.obnetra.TableDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import de.sytevel.games.obnetra.helper.FileStore;
import de.sytevel.games.obnetra.statistics.StatisticTypes.StatisticType;
import de.sytevel.games.obnetra.statistics.Statistics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnetra.data.GameSummary;
import org.obnetra.data.SkatGameData.GameState;
import org.obnetra.util.Player;
import org.robolectric.RobolectricTestRunner;

/** The offline table's series: games against Alfred (algorithmic) and Rita (random). */
@RunWith(RobolectricTestRunner.class)
public class SkatTableSeriesTest {

    private TableDriver t;

    @After
    public void close() {
        if (t != null) {
            t.close();
        }
    }

    /** The human declares in the first game if the bidding lets him, then leaves it to the others. */
    @Test(timeout = 180000)
    public void wholeSeriesEndsOnTheScoreSheetWhoseButtonExits() throws Exception {
        t = TableDriver.start("option_skat_roundcount", "3");
        List<String> rows = new ArrayList<>();
        // Index 0 is the human, 1 com1 and 2 com2, the same order as the seats array built for
        // each game.
        int[] totals = new int[3];
        for (int game = 1; game <= 3; game++) {
            // Bids only in game 1; games 2 and 3 are passed.
            GameSummary summary = t.finishGame(game == 1);
            assertFalse(text(t.view(R.id.GAMESUMMARY)).isEmpty());
            assertEquals(summary.getTricks().size(), ((ViewGroup) t.view(R.id.TRICKS)).getChildCount());
            int[] row = new int[3];
            Player[] seats = {t.table.getPlayerPosition(), t.table.getCom1Position(), t.table.getCom2Position()};
            for (int i = 0; i < 3; i++) {
                // Only the declarer's seat scores, with the signed game value; the others get 0,
                // and a game without a declarer gives 0 to all three.
                row[i] = summary.getDeclarer() == seats[i] ? summary.getGameValue() : 0;
                totals[i] += row[i];
            }
            // For example, if com1 declares game 2 and scores 24, the row is "2 0 24 0".
            rows.add(game + " " + row[0] + " " + row[1] + " " + row[2]);
            t.nextGame();
            // After game 3 the score sheet follows instead, so the pulse is awaited only between
            // games.
            if (game < 3) t.waitFor("the unread skat block to pulse", () -> t.view(R.id.SKATBLOCKIMG).getAnimation() != null);
        }
        t.waitFor("the score sheet", () -> shown(t.view(R.id.BUTTONEXIT)));
        assertEquals(t.table.getString(R.string.com1algorithm), text(t.view(R.id.COM1Name)));
        assertEquals(t.table.getString(R.string.com2random), text(t.view(R.id.COM2Name)));
        ViewGroup games = t.view(R.id.GAMES);
        List<String> shownRows = new ArrayList<>();
        for (int i = 0; i < games.getChildCount(); i++) {
            View row = games.getChildAt(i);
            shownRows.add(text(row.findViewById(R.id.GAMENR)) + " " + text(row.findViewById(R.id.HUMAN)) + " "
                    + text(row.findViewById(R.id.PLAYER1)) + " " + text(row.findViewById(R.id.PLAYER2)));
        }
        // The score sheet must list the same rows in the same order, as "number human com1 com2".
        assertEquals(rows, shownRows);
        assertEquals(totals[0] + " " + totals[1] + " " + totals[2], text(t.view(R.id.HumanPoints)) + " "
                + text(t.view(R.id.COM1Points)) + " " + text(t.view(R.id.COM2Points)));

        t.click(t.view(R.id.BUTTONEXIT));
        assertTrue(t.table.isFinishing());
    }

    @Test(timeout = 180000)
    public void eachGameIsCountedAndTheStatisticsScreenShowsIt() throws Exception {
        t = TableDriver.start("option_skat_roundcount", "3");
        // Reads the same save file the table writes, in the external cache directory.
        String path = new File(t.table.getExternalCacheDir(), SkatTableActivity.SAVEGAME).getPath();
        int played = 0;
        int won = 0;
        int positive = 0;
        int negative = 0;
        for (int game = 1; game <= 3; game++) {
            // Bids in games 1 and 3 and passes in game 2, so both played and not-played counts
            // move.
            GameSummary summary = t.finishGame(game != 2);
            // Reloaded after every game, so each count must already be stored when the game-end
            // dialog shows.
            Statistics stats = FileStore.statisticsfromFile(path, t.table.getInitialStatistics());
            assertEquals(game, stats.getValue(StatisticType.TOTALGAMES));
            // Only games the human declared count as played; their values are split into sums, so
            // values 48 and -36 give positive 48 and negative -36.
            if (summary.getDeclarer() == t.table.getPlayerPosition()) {
                played++;
                won += summary.isGameWon() ? 1 : 0;
                positive += Math.max(0, summary.getGameValue());
                negative += Math.min(0, summary.getGameValue());
            }
            // NOTPLAYED must equal every game the human did not declare, game - played.
            assertEquals(played + " " + won + " " + (game - played) + " " + positive + " " + negative,
                    stats.getValue(StatisticType.PLAYED) + " " + stats.getValue(StatisticType.WON) + " "
                            + stats.getValue(StatisticType.NOTPLAYED) + " "
                            + stats.getValue(StatisticType.POINTSPLAYEDPOSITIVE) + " "
                            + stats.getValue(StatisticType.POINTSPLAYEDNEGATIVE));
            t.nextGame();
        }
        t.waitFor("the score sheet", () -> shown(t.view(R.id.BUTTONEXIT)));
        t.click(t.view(R.id.BUTTONEXIT));

        // The statistics screen, opened from the menu, must read the same three games.
        MenuActivity menu = AppStart.toMenu();
        menu.findViewById(R.id.STATS).performClick();
        StatisticActivity screen = AppStart.open(StatisticActivity.class, shadowOf(menu).getNextStartedActivity());
        assertEquals("Games: 3", text(screen.findViewById(R.id.LOCAL_TOTAL)));
    }

    @Test(timeout = 120000)
    public void pauseHoldsTheGameAndResumeLetsItGoOn() throws Exception {
        t = TableDriver.start();
        t.waitFor("the first question", () -> t.question() != null);
        // The activity is paused before NO (pass) is clicked, so for 1.5 seconds no new question
        // may appear and the state must stay BIDDING.
        t.controller.pause();
        t.click(t.human(R.id.NO));
        assertFalse(t.await(1500, () -> t.question() != null || t.table.oCurrentGameState != GameState.BIDDING));

        t.controller.resume();
        // After resume, the pass given while paused takes effect and the game moves on.
        t.waitFor("the game to go on", () -> t.question() != null || t.table.oCurrentGameState != GameState.BIDDING);
        t.finishGame(false);
        assertTrue(t.gameEndShown());
    }
}
