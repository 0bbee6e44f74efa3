/*
 * Drives one full online session from the menu's direct-play button. The robots the app should
 * invite are set in preferences, and a second client, olga, watches the lobby and sends an
 * invitation. The test then checks fifteen freshly made tables, declines the invitation, plays and
 * counts one game, and leaves the table. All waiting goes through the until helper of
 * ISSTableDriver, and each check reads the activity's fields or the callbacks olga has logged.
 */
package de.sytevel.games.obnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import de.sytevel.games.obnetra.helper.PlayerAdapter;
import de.sytevel.games.obnetra.skat.part.Player;
import de.sytevel.games.obnetra.statistics.StatisticTypes.StatisticType;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** "play online direct" from the menu, against the stand-in ISS server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class ISSTableDirectTest extends ISSTableDriver {

    @Test
    public void directTableInvitesTheOptionsRobotsPlaysDeclinesAndExits() throws Exception {
        // These preferences name the two robots the app invites: theCount, and one picked at
        // random.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("option_issplayer1", "theCount").putString("option_issplayer2", "random").commit();
        // Olga needs her own table so she has a table to invite the tester to.
        Other olga = new Other("olga");
        String olgas = olga.createTable();

        long start = System.currentTimeMillis();
        FastISSTableActivity a = fromMenu(R.id.PLAYONLINEDIRECT, FastISSTableActivity.class);
        // the start does not hold up the UI thread for the seven seconds before the table is made
        assertTrue(System.currentTimeMillis() - start < 7000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // each table it creates gets theCount and a random other robot (more tables, more draws)
        String table = null;
        // After the first round, each round asks for another table, waits for a new name, and then
        // waits until olga's lobby update lists the tester, theCount and a third robot at it. The
        // regular expression escapes the bracket and accepts any word as the third name.
        for (int round = 0; round < 15; round++) {
            String last = table;
            if (round > 0) {
                a.createFastISSTable();
            }
            until("a new table", 10000, () -> a.getCurrentTableName() != null && !a.getCurrentTableName().equals(last));
            table = a.getCurrentTableName();
            String full = "onUpdateISSLobbyTableList \\[" + table + ", 3, 0, " + NAME + ", theCount, \\w+\\]";
            until("theCount and another robot at " + table, 10000, () -> olga.sawLine(full));
        }
        // The activity's seat players are read by reflection.
        Player left = (Player) field(a, "oPlayer1");
        Player right = (Player) field(a, "oPlayer2");
        // The right seat must end up holding a robot other than theCount.
        until("the ready question", 10000, () -> askedReady(a) && PlayerAdapter.isAIPlayer(right.getName())
                && !"theCount".equals(right.getName()));
        assertEquals("theCount", left.getName());
        String own = table;

        // an invitation is declined at once (and the game still comes: the client reads on)
        olga.client.invite(olgas, Arrays.asList(NAME));
        // The handler's answer turns to false when the app declines, and no invitation dialog is
        // ever shown.
        until("the answer", 10000, () -> "false".equals(String.valueOf(a.getHandler().getAnswer())));
        assertNull(dialog(a, ISSTableActivity.DIALOG_INVITATION));
        // Confirming the ready question starts the game; a null declarer makes the human pass
        // every bid.
        view(a, R.id.PLAYERHUMAN, R.id.OK).performClick();
        playGame(a, null);
        assertEquals(own, a.getCurrentTableName());
        assertEquals(1, statistic(a, StatisticType.TOTALGAMES));

        // Back asks; leaving exits
        a.onBackPressed();
        // Back opens dialog 0, and its right button leaves the table.
        clickDialog(a, 0, R.id.actionRIGHT);
        assertTrue(a.isFinishing());
        // Leaving removes the table from the lobby and logs the tester out, and olga sees both.
        until("the table gone and the logout", 10000, () -> olga.saw("onRemoveFromISSLobbyTableList [" + own)
                && olga.saw("onRemoveFromISSLobbyPlayerList [" + NAME));
    }
}
