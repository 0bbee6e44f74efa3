/*
 * Exercises online play from the menu: the lobby listing, a full table that cannot be joined, and
 * an own table whose open seats are filled with robots from the player list. It then plays two
 * games and checks their statistics and score sheet, the series end, leaving the table and logging
 * out of the lobby. A second test points the server port at a closed local port to reach the
 * connection error. A third test drives the open-seat panel on its own to check that the ready
 * button follows each seat's ready and leave state.
 */
package de.sytevel.games.obnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.sytevel.games.obnetra.skat.part.OpenSeat;
import de.sytevel.games.obnetra.statistics.StatisticTypes.StatisticType;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnetra.data.SkatGameData.GameState;
import org.obnetra.data.SkatSeriesData.SeriesState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** "play online" from the menu, against the stand-in ISS server (and without one). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class ISSTableOnlineTest extends ISSTableDriver {

    @Test
    public void lobbyTableWithTwoRobotsPlaysGames() throws Exception {
        // The second client creates a table and invites two robots before this screen opens, so
        // that table can be listed as full once the lobby loads.
        Other olga = new Other("olga");
        String full = olga.createTable();
        olga.client.invite(full, Arrays.asList("xskat", "bernie"));

        ISSTableActivity a = fromMenu(R.id.PLAYONLINE, ISSTableActivity.class);
        // logged in: the lobby lists the tables and the players
        until("the lobby", 10000, () -> listed(a, R.id.ISSTableList, full)
                && text(a.findViewById(R.id.INFOLABLEPLAYER)).contains("Games played:0"));
        // Clicking the full table only shows a toast with its name. Back then asks to leave the
        // lobby, and the left button declines, so the screen stays open.
        clickRow(a, R.id.ISSTableList, full);
        assertEquals(a.getString(R.string.dialog_iss_full_table_header, full), ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        clickDialog(a, ISSTableActivity.DIALOG_LEAVE_LOBBY, R.id.actionLEFT);
        assertFalse(a.isFinishing());

        // creating a table opens the open-seat dialog; its invite buttons open the player list
        clickRow(a, R.id.ISSTableList, "NEW");
        // Clicking the NEW row creates a table. The open-seat panel and the table name arrive
        // asynchronously, so both are awaited before the name is read.
        until("the open-seat dialog", 10000, () -> a.isOpenSeat() && a.getCurrentTableName() != null);
        String own = a.getCurrentTableName();
        invite(a, R.id.INVITEPLAYER1, "kermit", R.id.TEXTVIEWNAME1);
        invite(a, R.id.INVITEPLAYER2, "zoot", R.id.TEXTVIEWNAME2);
        View ready = a.findViewById(R.id.BUTTON_READY);
        // The ready button is enabled only once both invited robots are seated and ready; the last
        // test checks the same rule in isolation.
        until("both robots ready", 10000, ready::isEnabled);
        ready.performClick();

        playGame(a, SKAT);
        // a touch on the emptied hand after the last trick is ignored
        ViewGroup cards = cards(a);
        // The ACTION_UP event lands at x 2, one pixel above the bottom edge of the hand's layout.
        // A false result from dispatchTouchEvent means no view handled it.
        assertFalse(cards.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, cards.getMeasuredHeight() - 1, 0)));
        // the game-end dialog and the score sheet show the result
        assertEquals(View.VISIBLE, a.findViewById(R.id.GAMEEND).getVisibility());
        assertFalse(text(view(a, R.id.GAMEEND, R.id.GAMESUMMARY)).isEmpty());
        // online statistics: the human declared it
        assertEquals(1, statistic(a, StatisticType.TOTALGAMES));
        assertEquals(1, statistic(a, StatisticType.PLAYED));
        // After one game, this sum is the value that the human's cell in the first score-sheet row
        // must show further down.
        int value = statistic(a, StatisticType.POINTSPLAYEDPOSITIVE) + statistic(a, StatisticType.POINTSPLAYEDNEGATIVE);

        // the next game starts after ready; before it, the skat block opens the score sheet
        view(a, R.id.GAMEEND, R.id.BUTTON).performClick();
        until("the ready question", 5000, () -> askedReady(a));
        // The sheet is opened while the ready question is pending, before the next game begins,
        // and it replaces the human's panel on screen.
        a.findViewById(R.id.SKATBLOCKIMG).performClick();
        until("the score sheet", 5000, () -> a.findViewById(R.id.SKATBLOCK).isShown() && !a.findViewById(R.id.PLAYERHUMAN).isShown());
        assertEquals(1, scoreRows(a));
        View row = ((ViewGroup) view(a, R.id.SKATBLOCK, R.id.GAMES)).getChildAt(0);
        assertEquals(String.valueOf(value), text(row.findViewById(R.id.HUMAN)));
        view(a, R.id.SKATBLOCK, R.id.BUTTONEXIT).performClick();
        until("the table again", 5000, () -> askedReady(a));
        view(a, R.id.PLAYERHUMAN, R.id.OK).performClick();
        // Answering ready does not start the game at once, so the test waits for the state to
        // leave GAME_OVER before playing.
        until("the next game", 20000, () -> a.oCurrentGameState != GameState.GAME_OVER);
        playGame(a, SKAT);
        assertEquals(2, scoreRows(a));
        assertEquals(2, statistic(a, StatisticType.TOTALGAMES));
        // The check relies on refused, which is counted outside this class; the test requires that
        // at least one illegal card came back over the two games.
        assertTrue("an illegal card came back", refused > 0);

        // at the series' end the score sheet opens; its button closes it again
        a.onSetSeriesState(own, SeriesState.SERIES_FINISHED);
        View next = view(a, R.id.SKATBLOCK, R.id.BUTTONEXIT);
        assertEquals(a.getString(R.string.gameend_next), text(next));
        next.performClick();
        until("the sheet closed", 5000, () -> !a.findViewById(R.id.SKATBLOCK).isShown());

        // leaving the table returns to the lobby; Back there asks to leave it
        a.onBackPressed();
        clickDialog(a, ISSTableActivity.DIALOG_LEAVE_TABLE, R.id.actionRIGHT);
        assertEquals(null, a.getCurrentTableName());
        assertEquals(View.VISIBLE, a.findViewById(R.id.LOBBY).getVisibility());
        // Only the own table disappears from the lobby; the full table must still be listed.
        until("the lobby without the table", 5000, () -> listed(a, R.id.ISSTableList, full) && !listed(a, R.id.ISSTableList, own));
        a.onBackPressed();
        clickDialog(a, ISSTableActivity.DIALOG_LEAVE_LOBBY, R.id.actionRIGHT);
        assertTrue(a.isFinishing());
        // Logging out shows up only at the other client, which sees this player removed from its
        // lobby player list.
        until("the logout", 10000, () -> olga.saw("onRemoveFromISSLobbyPlayerList [" + NAME));
    }

    @Test
    public void unreachableServerShowsTheConnectionErrorWhoseButtonExits() throws Exception {
        int port;
        // Binding port 0 on loopback makes the system pick a free port. The socket closes when the
        // try block ends, so a connection to that port is most likely refused.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        // commit writes synchronously, so the port is stored before the screen reads it on start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("option_issserverport", String.valueOf(port)).commit();
        ISSTableActivity a = fromMenu(R.id.PLAYONLINE, ISSTableActivity.class);
        until("the connection error", 15000, () -> dialog(a, ISSTableActivity.DIALOG_CONNECTION_ERROR) != null
                && dialog(a, ISSTableActivity.DIALOG_CONNECTION_ERROR).isShowing());
        clickDialog(a, ISSTableActivity.DIALOG_CONNECTION_ERROR, R.id.actionRIGHT);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSeatLeftTurnsTheReadyButtonOff() {
        // The panel's ready button is looked up once, and its enabled state is checked after each
        // seat change.
        OpenSeat seats = OpenSeat.getInstance(RuntimeEnvironment.getApplication());
        View ready = seats.getView().findViewById(R.id.BUTTON_READY);
        seats.setPlayerName1("kermit");
        seats.setPlayerName2("zoot");
        seats.setPlayer1Ready();
        seats.setPlayer2Ready();
        assertTrue(ready.isEnabled());
        // One seat leaving disables the button even though the other seat stays ready. A new name
        // followed by ready in that seat enables it again.
        seats.setPlayer1Leave();
        assertFalse(ready.isEnabled());
        seats.setPlayerName1("xskat");
        seats.setPlayer1Ready();
        assertTrue(ready.isEnabled());
        seats.setPlayer2Leave();
        assertFalse(ready.isEnabled());
    }

    /** Invites a robot with an open seat's button, from the player list it opens. */
    private static void invite(ISSTableActivity a, int button, String robot, int seatName) throws InterruptedException {
        // The invite button must be visible. The player list must then show both the robot and the
        // other client, and after the click the seat's name view must show the robot.
        assertTrue(shown(a.findViewById(button)));
        a.findViewById(button).performClick();
        until("the player list", 5000, () -> listed(a, R.id.listViewPlayer, robot) && listed(a, R.id.listViewPlayer, "olga"));
        clickRow(a, R.id.listViewPlayer, robot);
        until(robot + " seated", 10000, () -> a.findViewById(seatName).isShown() && robot.equals(text(a.findViewById(seatName))));
    }
}
