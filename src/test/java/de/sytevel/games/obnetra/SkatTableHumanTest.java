/*
 * Plays offline games through TableDriver and checks the human's controls: bidding answers and the
 * panel text they leave, taking the skat and choosing two discards by touch, and the announcement
 * options for suit, grand and null games with the summary text they produce. It also checks that a
 * card which may not be played is rejected, and that the last trick is shown and flips on a tap.
 * Each test starts a twelve-game series, plays until the situation it needs comes up, and fails if
 * it never does. After each test, close releases the driver.
 */
package de.sytevel.games.obnetra;

import static de.sytevel.games.obnetra.TableDriver.marked;
import static de.sytevel.games.obnetra.TableDriver.raised;
import static de.sytevel.games.obnetra.TableDriver.shown;
import static de.sytevel.games.obnetra.TableDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.GameSummary;
import org.obnetra.data.SkatGameData.GameState;
import org.obnetra.data.Trick;
import org.obnetra.util.Card;
import org.obnetra.util.GameType;
import org.robolectric.RobolectricTestRunner;

/** The human's part at the offline table: bidding panel, skat, user control, cards by touch. */
@RunWith(RobolectricTestRunner.class)
public class SkatTableHumanTest {

    private TableDriver t;

    @After
    public void close() {
        // t stays null if start failed, and then there is nothing to close.
        if (t != null) {
            t.close();
        }
    }

    private View control(int pId) {
        // The lookup is limited to the CONTROL panel, so a view with the same id elsewhere cannot
        // match.
        return t.view(R.id.CONTROL).findViewById(pId);
    }

    private List<Card> raisedCards() {
        // A raised card is one marked for discarding, so this list is the current discard choice.
        List<Card> result = new ArrayList<>();
        for (ImageView image : t.cardViews()) {
            if (raised(image)) {
                result.add(t.cardOf(image));
            }
        }
        return result;
    }

    /** Plays games, bidding as long as asked, until the human is declarer and the control asks. */
    private void becomeDeclarer() {
        // Up to twelve games are played, bidding whenever asked; the assertion fails if the human
        // never reaches the declarer's control.
        assertTrue("never declarer", t.playUntilGame(12, true, t::controlShown));
    }

    /** Per game: yes to the first question of the panel, no to the next. */
    @Test(timeout = 180000)
    public void biddingPanelBidsHoldsAndPasses() throws Exception {
        t = TableDriver.start("option_skat_roundcount", "12");
        boolean bid = false;
        boolean held = false;
        // The games stop early once a Bid question and a Hold question have each been answered
        // yes.
        for (int game = 0; game < 12 && !(bid && held); game++) {
            int yes = 0;
            boolean passed = false;
            // Each pass answers one panel question of the current game: the first is accepted and
            // its number kept, and every later one is refused.
            while (t.playUntil(false, () -> t.question() != null)) {
                String question = t.question();
                // The value is the question with every non-digit removed; for example, "Bid 18?"
                // gives 18.
                int value = Integer.parseInt(question.replaceAll("\\D", ""));
                if (yes == 0) {
                    t.click(t.human(R.id.OK));
                    assertEquals("Last bid: " + value, text(t.human(R.id.TEXT)));
                    yes = value;
                    bid |= question.startsWith("Bid");
                    held |= question.startsWith("Hold");
                } else {
                    t.click(t.human(R.id.NO));
                    assertEquals("Passed at " + value, text(t.human(R.id.TEXT)));
                    passed = true;
                }
            }
            GameSummary summary = TableDriver.lastSummary();
            // The final bid can only be at or above the value the human accepted.
            assertTrue(summary.getBidValue() >= yes);
            if (passed) {
                // After passing, the human cannot be the declarer.
                assertNotEquals(t.table.getPlayerPosition(), summary.getDeclarer());
            }
            t.nextGame();
        }
        assertTrue(bid && held);
    }

    @Test(timeout = 180000)
    public void declarerTakesTheSkatDiscardsTwoByTouchAndAnnouncesASuit() throws Exception {
        t = TableDriver.start("option_skat_roundcount", "12");
        becomeDeclarer();
        View ready = control(R.id.START);
        t.click(control(R.id.TAKESKAT));
        // Taking the skat adds its two cards, which gives twelve in the hand.
        t.waitFor("the skat", () -> t.cardViews().size() == 12);
        List<Card> skat = raisedCards();
        // The skat cards arrive raised, and exactly two raised cards enable the start button.
        assertEquals(2, skat.size());
        assertTrue(ready.isEnabled());
        // After the skat is taken, hand, schneider and schwarz are no longer offered.
        assertFalse(shown(control(R.id.HAND)) || shown(control(R.id.SCHNEIDER)) || shown(control(R.id.SCHWARZ)));

        t.touch(skat.get(0));
        assertEquals(1, raisedCards().size());
        assertFalse(ready.isEnabled());
        List<Card> others = new ArrayList<>(t.hand());
        others.removeAll(skat);
        t.touch(others.get(0));
        t.touch(others.get(1));
        assertEquals(3, raisedCards().size());
        assertFalse(ready.isEnabled());
        // Touching a raised card lowers it. That leaves the second skat card and the first other
        // card, two in all, so ready is enabled again.
        t.touch(others.get(1));
        List<Card> discard = raisedCards();
        // The cards are compared as sets because the raised views need not come in skat order.
        assertEquals(new HashSet<>(List.of(skat.get(1), others.get(0))), new HashSet<>(discard));
        assertTrue(ready.isEnabled());

        t.click(control(R.id.NULL));
        // Ouvert is offered for null but hidden again once a suit is chosen.
        assertTrue(shown(control(R.id.OUVERT)));
        t.click(control(R.id.SPADES));
        assertFalse(shown(control(R.id.OUVERT)));
        t.click(ready);
        t.waitFor("the tricks", () -> t.table.oCurrentGameState == GameState.TRICK_PLAYING);
        assertEquals(10, t.hand().size());
        // The two discarded cards leave the hand, which keeps ten cards for the tricks.
        assertFalse(t.hand().contains(discard.get(0)) || t.hand().contains(discard.get(1)));

        GameSummary summary = t.finishGame(false);
        GameAnnouncement announced = summary.getGameAnnouncement();
        assertEquals(GameType.SPADES, announced.getGameType());
        assertFalse(announced.isHand());
        assertEquals(new HashSet<>(discard), new HashSet<>(announced.getDiscardedCards()));
        assertTrue(text(t.view(R.id.GAMESUMMARY)).contains("Spades"));
    }

    @Test(timeout = 180000)
    public void handGamesAnnounceSchneiderSchwarzOuvertAndNull() throws Exception {
        t = TableDriver.start("option_skat_roundcount", "12");
        becomeDeclarer();
        CheckBox hand = (CheckBox) control(R.id.HAND);
        // No skat was taken, so hand is checked, shown and locked.
        assertTrue(hand.isChecked() && shown(hand) && !hand.isEnabled());
        t.click(control(R.id.GRAND));
        // Each option reveals the next: grand offers schneider, and schneider offers schwarz.
        // Ouvert appears only after schwarz.
        assertTrue(shown(control(R.id.SCHNEIDER)));
        assertFalse(shown(control(R.id.SCHWARZ)) || shown(control(R.id.OUVERT)));
        t.click(control(R.id.SCHNEIDER));
        assertTrue(shown(control(R.id.SCHWARZ)));
        assertFalse(shown(control(R.id.OUVERT)));
        t.click(control(R.id.SCHWARZ));
        t.click(control(R.id.OUVERT));
        t.click(control(R.id.START));
        GameSummary summary = t.finishGame(false);
        GameAnnouncement announced = summary.getGameAnnouncement();
        assertEquals(GameType.GRAND, announced.getGameType());
        assertTrue(announced.isHand() && announced.isSchneider() && announced.isSchwarz() && announced.isOuvert());
        // The summary text is also the failure message, so a mismatch shows the actual wording.
        assertTrue(text(t.view(R.id.GAMESUMMARY)), text(t.view(R.id.GAMESUMMARY))
                .contains("Hand Schneider Schwarz Ouvert announced Grand"));
        t.nextGame();

        becomeDeclarer();
        t.click(control(R.id.NULL));
        // Null offers no schneider, so ouvert can be clicked directly.
        assertFalse(shown(control(R.id.SCHNEIDER)));
        t.click(control(R.id.OUVERT));
        t.click(control(R.id.START));
        summary = t.finishGame(false);
        announced = summary.getGameAnnouncement();
        assertEquals(GameType.NULL, announced.getGameType());
        assertTrue(announced.isHand() && announced.isOuvert());
        // The suffix follows the summary's own result, so either outcome passes.
        assertEquals("Null Hand Ouvert " + (summary.isGameWon() ? "won" : "lost"), text(t.view(R.id.GAMESUMMARY)));
    }

    @Test(timeout = 180000)
    public void anIllegalCardComesBackMarked() throws Exception {
        t = TableDriver.start("option_skat_roundcount", "12");
        // The wait ends when it is the human's turn and some card in the hand is not allowed.
        assertTrue("no illegal card", t.playUntilGame(12, false, () -> t.humanToPlay() && illegal() != null));
        Card card = illegal();
        int before = t.hand().size();
        // play returns false for the refused card; the hand keeps its size and the card is marked.
        assertFalse(t.play(card));
        assertEquals(before, t.hand().size());
        assertTrue(marked(t.imageOf(card)));

        // A legal turn removes one card, and the mark is gone once that trick is done.
        t.playATurn();
        assertEquals(before - 1, t.hand().size());
        t.waitFor("the trick", () -> !t.hand().contains(card) || !marked(t.imageOf(card)));
    }

    /**
     * Returns the first card in the hand that is not among the allowed cards, or null when every
     * card is allowed.
     */
    private Card illegal() {
        for (Card card : t.hand()) {
            if (!t.knowledge().getAllowedCards().contains(card)) {
                return card;
            }
        }
        return null;
    }

    @Test(timeout = 120000)
    public void lastTrickIsShownAndFlipsOnATap() throws Exception {
        t = TableDriver.start("option_skat_roundcount", "12");
        ViewGroup tricks = t.view(R.id.TRICKCARDS);
        ViewFlipper human = tricks.findViewById(R.id.FLIPPERHUMAN);
        // A flipper with two children means a trick has been completed and can be shown.
        assertTrue(t.playUntilGame(12, false, () -> human.getChildCount() == 2));
        assertTrue(shown(human));
        int[] ids = {R.id.FLIPPERCOM1, R.id.FLIPPERHUMAN, R.id.FLIPPERCOM2};
        for (int id : ids) {
            assertEquals(0, ((ViewFlipper) tricks.findViewById(id)).getDisplayedChild());
        }
        // A tap on the trick area switches all three flippers to their second child. Each then
        // shows the first completed trick's card for its seat, in the order com1, human, com2,
        // which matches ids.
        t.click(tricks.getChildAt(0));
        Trick first = t.knowledge().getCompletedTricks().get(0);
        org.obnetra.util.Player[] seats = {t.table.getCom1Position(), t.table.getPlayerPosition(), t.table.getCom2Position()};
        for (int i = 0; i < ids.length; i++) {
            ViewFlipper flipper = tricks.findViewById(ids[i]);
            assertEquals(1, flipper.getDisplayedChild());
            assertEquals(first.getCardOf(seats[i]), t.cardOf((ImageView) flipper.getCurrentView()));
        }
    }
}
