/*
 * Drives the offline table through TableDriver with everyone passing, under two rulesets, and
 * checks what the screen and the engine's last GameSummary show. Under ISPA, games are played
 * without bidding until one ends passed in; then the summary, the trick list and the last
 * score-sheet row must all be empty or zero. Under PUB, with ramsch after all passed and
 * schieberamsch, the human takes the skat, tries to push a jack, pushes two other cards and plays
 * the ramsch to its end. Each test keeps its driver in t, and the @After hook closes it so the
 * game thread stops.
 */
package de.sytevel.games.obnetra;

import static de.sytevel.games.obnetra.TableDriver.raised;
import static de.sytevel.games.obnetra.TableDriver.shown;
import static de.sytevel.games.obnetra.TableDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnetra.data.GameSummary;
import org.obnetra.data.SkatGameData.GameState;
import org.obnetra.util.Card;
import org.obnetra.util.GameType;
import org.obnetra.util.Rank;
import org.robolectric.RobolectricTestRunner;

/** What happens when all pass: ISPA passes the game in, PUB plays (schieber)ramsch. */
@RunWith(RobolectricTestRunner.class)
public class SkatTableRulesTest {

    /**
     * Stays null if start throws, which is why close checks it.
     */
    private TableDriver t;

    @After
    public void close() {
        if (t != null) {
            t.close();
        }
    }

    @Test(timeout = 240000)
    public void allPassedUnderIspaIsPassedIn() throws Exception {
        t = TableDriver.start("option_skat_roundcount", "36", "option_skat_ruleset", "ISPA",
                "option_skat_playramsch", true, "option_skat_schieberamsch", true);
        // Plays up to 36 games, passing every bid, and is false if none ends passed in. The dialog
        // check comes first, so lastSummary is read only while a game-end dialog shows.
        assertTrue("all never passed", t.playUntilGame(36, false,
                () -> t.gameEndShown() && TableDriver.lastSummary().getGameType() == GameType.PASSED_IN));
        GameSummary summary = TableDriver.lastSummary();
        assertNull(summary.getDeclarer());
        assertEquals(0, summary.getGameValue());
        assertEquals("Passed in", text(t.view(R.id.GAMESUMMARY)));
        assertEquals(0, ((ViewGroup) t.view(R.id.TRICKS)).getChildCount());

        // The next game starts before the skat block is clicked; the test expects the games list's
        // last row to hold zero for all three seats.
        t.nextGame();
        t.click(t.view(R.id.SKATBLOCKIMG));
        ViewGroup games = t.view(R.id.GAMES);
        ViewGroup last = (ViewGroup) games.getChildAt(games.getChildCount() - 1);
        assertEquals("0 0 0", text(last.findViewById(R.id.HUMAN)) + " " + text(last.findViewById(R.id.PLAYER1))
                + " " + text(last.findViewById(R.id.PLAYER2)));
    }

    @Test(timeout = 240000)
    public void schieberamschUnderPubTakesTheSkatAndPushesTwo() throws Exception {
        t = TableDriver.start("option_skat_roundcount", "36", "option_skat_ruleset", "PUB",
                "option_skat_playramsch", true, "option_skat_schieberamsch", true,
                "option_skat_ramschafterallpassed", true);
        // Passes every bid until the bidding panel asks "Ramsch", which these options offer after
        // all have passed.
        assertTrue("no ramsch", t.playUntilGame(36, false, () -> "Ramsch".equals(t.question())));
        assertEquals("Take skat", text(t.human(R.id.OK)));
        assertEquals("Push", text(t.human(R.id.NO)));
        t.click(t.human(R.id.OK));
        // Taking the skat adds its two cards, so the hand grows from 10 to 12 images.
        t.waitFor("the skat", () -> t.cardViews().size() == 12);
        assertEquals("Discard two cards", text(t.human(R.id.NO)));
        // Touches every card that starts raised, so only the cards chosen below are marked for the
        // push.
        for (Card card : t.hand()) {
            if (raised(t.imageOf(card))) {
                t.touch(card);
            }
        }
        List<Card> push = new ArrayList<>();
        for (Card card : t.hand()) {
            // Runs only for the first jack, while push is still empty: marks it together with the
            // hand's last card, expects the push button to stay disabled, then touches both again
            // to undo the marks.
            if (card.getRank() == Rank.JACK && push.isEmpty()) {
                t.touch(card);
                t.touch(t.hand().get(t.hand().size() - 1));
                assertFalse("a jack may not be pushed", t.human(R.id.NO).isEnabled());
                t.touch(card);
                t.touch(t.hand().get(t.hand().size() - 1));
            }
            // Marks the first two non-jacks in hand order and records them for the checks after
            // the push.
            if (card.getRank() != Rank.JACK && push.size() < 2) {
                push.add(card);
                t.touch(card);
            }
        }
        assertTrue(t.human(R.id.NO).isEnabled());
        t.click(t.human(R.id.NO));
        t.waitFor("the tricks", () -> t.table.oCurrentGameState == GameState.TRICK_PLAYING);
        assertEquals(10, t.hand().size());
        // A pushed card must be gone both from the hand view and from the engine's knowledge of
        // the human's own cards.
        assertFalse(t.hand().contains(push.get(0)) || t.hand().contains(push.get(1)));
        assertFalse(t.knowledge().getOwnCards().contains(push.get(0)) || t.knowledge().getOwnCards().contains(push.get(1)));

        GameSummary summary = t.finishGame(false);
        assertEquals(GameType.RAMSCH, summary.getGameType());
        String text = text(t.view(R.id.GAMESUMMARY));
        // The summary line must start with the human's points and end with the game value, which
        // for this ramsch must be below zero.
        assertTrue(text, text.startsWith("Player : " + summary.getPlayerPoints(t.table.getPlayerPosition()) + ", "));
        assertTrue(text, text.endsWith(": " + summary.getGameValue()));
        assertTrue(summary.getGameValue() < 0);
        assertEquals(10, ((ViewGroup) t.view(R.id.TRICKS)).getChildCount());
    }
}
