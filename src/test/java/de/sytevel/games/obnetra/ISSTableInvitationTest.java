/*
 * Drives the online table screen through an invitation from a second client. It waits until that
 * client sees this player in the lobby, accepts the invitation dialog and confirms ready, then
 * plays on to the human's first turn in the tricks. There it shows the cards and resigns, and
 * checks that the other client receives both events for this table and seat and that each is
 * counted once in the statistics. Last, the other client leaves mid-game, and the screen must drop
 * the table, show a toast about the departure and return to the lobby list.
 */
package de.sytevel.games.obnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import de.sytevel.games.obnetra.statistics.StatisticTypes.StatisticType;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnetra.data.SkatGameData.GameState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** "play online": another client's table, joined by its invitation, and that client leaving it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class ISSTableInvitationTest extends ISSTableDriver {

    @Test
    public void invitedToAnotherClientsTableShowsCardsResignsAndIsLeft() throws Exception {
        ISSTableActivity a = fromMenu(R.id.PLAYONLINE, ISSTableActivity.class);
        Other olga = new Other("olga");
        // Both conditions are awaited, so the invitation below is sent only once this client's
        // lobby is loaded and the other client has seen this player's name.
        until("olga in the lobby", 10000, () -> listed(a, R.id.ISSTableList, "NEW") && olga.saw("onUpdateISSLobbyPlayerList [" + NAME));
        String table = olga.createTable();
        olga.client.invite(table, Arrays.asList("kermit", NAME));

        until("the invitation dialog", 10000, () -> dialog(a, ISSTableActivity.DIALOG_INVITATION) != null
                && dialog(a, ISSTableActivity.DIALOG_INVITATION).isShowing());
        clickDialog(a, ISSTableActivity.DIALOG_INVITATION, R.id.actionRIGHT);
        // Accepting with the right button makes the invited table the current one straight away.
        assertEquals(table, a.getCurrentTableName());
        until("the ready question", 5000, () -> askedReady(a));
        view(a, R.id.PLAYERHUMAN, R.id.OK).performClick();
        olga.client.ready(table);

        // a hand game; at the human's first card: show cards, then resign after its dialog
        until("the human's turn", 60000, () -> {
            try {
                // Each poll answers whatever comes up on the way: yes to a bid question, and a
                // hand announcement if the human wins the bidding. This lets the condition reach
                // trick play whichever seat declares.
                if (a.oCurrentGameState == GameState.BIDDING && shown(view(a, R.id.PLAYERHUMAN, R.id.OK))) {
                    view(a, R.id.PLAYERHUMAN, R.id.OK).performClick();
                }
                if (a.oCurrentGameState == GameState.PICKING_UP_SKAT && a.oIsHumanDeclarer && shown(a.findViewById(R.id.START))) {
                    HAND.announce(a);
                }
            } catch (InterruptedException e) {
                // The poll lambda cannot throw the checked InterruptedException, so it is rethrown
                // as an AssertionError and fails the test.
                throw new AssertionError(e);
            }
            return a.oCurrentGameState == GameState.TRICK_PLAYING && shown(view(a, R.id.PLAYERHUMAN, R.id.RESIGN));
        });
        // The seat is read before the clicks because the other client's events name it after the
        // table, as the two waits below expect.
        String seat = a.oPlayerPosition.name();
        view(a, R.id.PLAYERHUMAN, R.id.SHOWCARDS).performClick();
        until("olga sees the cards", 10000, () -> olga.saw("onSetOuverCards [" + table + ", " + seat));
        view(a, R.id.PLAYERHUMAN, R.id.RESIGN).performClick();
        clickDialog(a, ISSTableActivity.DIALOG_RESIGN, R.id.actionRIGHT);
        until("olga sees the resignation", 10000, () -> olga.saw("onSetResign [" + table + ", " + seat));
        // Each action must be counted exactly once, even though its event reached the other
        // client.
        assertEquals(1, statistic(a, StatisticType.SHOWCARDS));
        assertEquals(1, statistic(a, StatisticType.RESIGN));

        // olga leaves mid-game: shown, and the human's table is left for the lobby
        olga.client.leaveTable(table);
        // Leaving is asynchronous, so the test waits until the current table name becomes null
        // before it checks the toast and the lobby.
        until("the table left", 10000, () -> a.getCurrentTableName() == null);
        assertEquals(a.getString(R.string.text_iss_player_left, "olga"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.LOBBY).getVisibility());
        assertTrue(a.findViewById(R.id.ISSTableList).isShown());
        assertNull(a.getCurrentTableName());
    }
}
