package de.sytevel.games.obnetra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.obnetra.control.ObneTraMaster;
import org.obnetra.data.GameSummary;
import org.obnetra.data.SkatGameData.GameState;
import org.obnetra.data.Trick;
import org.obnetra.player.PlayerKnowledge;
import org.obnetra.util.Card;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the offline table from the menu and works it the way a user does: by the screen. */
final class TableDriver {

    /**
     * The limit for each waitFor and for each playUntil.
     */
    static final long TIMEOUT_MS = 30000;

    final ActivityController<SkatTableActivity> controller;
    final SkatTableActivity table;

    private TableDriver(ActivityController<SkatTableActivity> pController) {
        controller = pController;
        table = pController.get();
    }

    /** Sets the options (key, value pairs), then menu → "play offline" → the table. */
    static TableDriver start(Object... options) throws InterruptedException {
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Defaults go in first so the given options override them. English keeps the text
        // assertions valid.
        prefs.putString("option_app_locale", "en").putString("option_player2", "com2random").putString("option_skat_roundcount", "1");
        for (int i = 0; i < options.length; i += 2) {
            // Booleans are stored as booleans and everything else as strings. A value of another
            // type throws ClassCastException.
            if (options[i + 1] instanceof Boolean) {
                prefs.putBoolean((String) options[i], (Boolean) options[i + 1]);
            } else {
                prefs.putString((String) options[i], (String) options[i + 1]);
            }
        }
        prefs.commit();
        MenuActivity menu = AppStart.toMenu();
        menu.findViewById(R.id.PLAYOFFLINE).performClick();
        // Runs the work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return new TableDriver(Robolectric.buildActivity(SkatTableActivity.class, intent).setup());
    }

    /** Ends the series so that the game thread stops. */
    void close() {
        // The series must end before the activity is torn down, or the game thread keeps waiting.
        table.endGame();
        controller.pause().stop().destroy();
    }

    void idle() {
        // Advances the main looper 20 ms so posted and delayed UI work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the UI until pCondition holds; false after pMillis. */
    boolean await(long pMillis, BooleanSupplier pCondition) {
        // Wall-clock time, since idle() itself moves the looper's clock.
        long end = System.currentTimeMillis() + pMillis;
        while (true) {
            idle();
            if (pCondition.getAsBoolean()) {
                return true;
            }
            // The condition is checked before the deadline, so it is tried at least once even for
            // 0 ms.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void waitFor(String pWhat, BooleanSupplier pCondition) {
        if (!await(TIMEOUT_MS, pCondition)) {
            throw new AssertionError("timed out waiting for " + pWhat + " (state " + table.oCurrentGameState + ")");
        }
    }

    <T extends View> T view(int pId) {
        return table.findViewById(pId);
    }

    <T extends View> T human(int pId) {
        return view(R.id.PLAYERHUMAN).findViewById(pId);
    }

    static boolean shown(View pView) {
        return pView != null && pView.isShown();
    }

    /** The question of the bidding panel, or null while it asks none. */
    String question() {
        View ok = human(R.id.OK);
        View no = human(R.id.NO);
        // A question is asked only while the bidding panel shows and OK or NO is both visible and
        // enabled.
        boolean asks = shown(human(R.id.BIDDING)) && ((ok.isShown() && ok.isEnabled()) || (no.isShown() && no.isEnabled()));
        return asks ? ((TextView) human(R.id.TEXT)).getText().toString() : null;
    }

    void click(View pView) {
        // performClick would act on a hidden or disabled view, unlike a user.
        if (!pView.isShown() || !pView.isEnabled()) {
            throw new AssertionError("not clickable: " + pView);
        }
        pView.performClick();
    }

    boolean gameEndShown() {
        return shown(view(R.id.GAMEEND)) && shown(view(R.id.GAMEEND).findViewById(R.id.BUTTON));
    }

    // ------------------------------------------------------------------ the human's cards

    List<ImageView> cardViews() {
        ViewGroup cards = human(R.id.CARDS);
        List<ImageView> result = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            result.add((ImageView) cards.getChildAt(i));
        }
        return result;
    }

    /** The card an image shows (deck "uok": d + suit + rank, u = jack, o = queen). */
    Card cardOf(ImageView pImage) {
        int id = shadowOf(pImage.getDrawable()).getCreatedFromResId();
        String name = table.getResources().getResourceEntryName(id);
        // For example, the name "dcu" gives 'c' and 'j', so "CJ" is looked up.
        char rank = name.charAt(2) == 'u' ? 'j' : name.charAt(2) == 'o' ? 'q' : name.charAt(2);
        return Card.valueOf(("" + name.charAt(1) + rank).toUpperCase());
    }

    List<Card> hand() {
        List<Card> result = new ArrayList<>();
        for (ImageView image : cardViews()) {
            result.add(cardOf(image));
        }
        return result;
    }

    ImageView imageOf(Card pCard) {
        for (ImageView image : cardViews()) {
            if (cardOf(image) == pCard) {
                return image;
            }
        }
        throw new AssertionError(pCard + " not in the hand " + hand());
    }

    /** A card raised as marked for the skat. */
    static boolean raised(ImageView pImage) {
        // A raised card's top margin equals the stock-card pad dimension.
        return ((ViewGroup.MarginLayoutParams) pImage.getLayoutParams()).topMargin
                == (int) pImage.getResources().getDimension(R.dimen.humanplayerlayout_stockcard_padtop);
    }

    static boolean marked(ImageView pImage) {
        return pImage.getColorFilter() != null;
    }

    /** Touches the card with a finger: down and up on its visible strip. */
    void touch(Card pCard) {
        ImageView image = imageOf(pCard);
        ViewGroup cards = (ViewGroup) image.getParent();
        // 2 px inside the card's left edge and the row's bottom, on the strip this card shows.
        float x = ((ViewGroup.MarginLayoutParams) image.getLayoutParams()).leftMargin + 2;
        float y = cards.getMeasuredHeight() - 2;
        long now = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down 50 ms later at the same point: a tap.
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    // ------------------------------------------------------------------ whole games

    /** The table plays tricks and the engine's trick waits for the human's card. */
    boolean humanToPlay() {
        Trick trick = knowledge().getCurrentTrick();
        // Fewer than 3 cards means the trick is still open.
        return table.oCurrentGameState == GameState.TRICK_PLAYING && trick != null
                && trick.getCardList().size() < 3 && trick.getNextPlayer() == knowledge().getPlayerPosition();
    }

    /**
     * Touches pCard until the hand lets it go (a touch before the table asks is ignored); then
     * waits until the engine took it (true) or it came back (false).
     */
    boolean play(Card pCard) {
        // The touch repeats inside the wait because a touch before the table asks is ignored.
        waitFor("the table to take " + pCard, () -> {
            touch(pCard);
            return !hand().contains(pCard);
        });
        // Back in the hand means refused. Gone from the engine's own cards means taken.
        waitFor("the answer to " + pCard, () -> hand().contains(pCard) || !knowledge().getOwnCards().contains(pCard));
        return !hand().contains(pCard);
    }

    /** Plays the human's turn by touch: the first card of the hand that the rules allow. */
    void playATurn() {
        waitFor("an allowed card", () -> {
            for (Card card : hand()) {
                if (knowledge().getAllowedCards().contains(card)) {
                    // Returns the outcome of play, so a refused card makes the wait try again.
                    return play(card);
                }
            }
            // No allowed card in the hand yet; keep waiting.
            return false;
        });
    }

    /** What the engine lets the human know (own cards, allowed cards): the test's oracle. */
    PlayerKnowledge knowledge() {
        return table.getHumanPlayerForGUI().getKnowledge();
    }

    boolean controlShown() {
        View start = view(R.id.START);
        return shown(start) && start.isEnabled();
    }

    /**
     * Plays on as the user would (bids as long as asked if pBid, else passes; pushes in
     * schieberamsch; announces what the control offers; plays the first allowed card) until
     * pStop holds (true) or the game-end dialog shows (false).
     */
    boolean playUntil(boolean pBid, BooleanSupplier pStop) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            idle();
            // Checked before the game end, so a stop condition that holds at game end returns
            // true.
            if (pStop.getAsBoolean()) {
                return true;
            }
            if (gameEndShown()) {
                return false;
            }
            String question = question();
            if (question != null) {
                // Only "Bid n?" and "Hold n?" are accepted when bidding; every other question gets
                // NO.
                click(human(pBid && question.matches("(Bid|Hold) \\d+\\?") ? R.id.OK : R.id.NO));
            } else if (controlShown()) {
                click(view(R.id.START));
            } else if (humanToPlay()) {
                playATurn();
            }
        }
        // Neither pStop nor the game end came within TIMEOUT_MS.
        throw new AssertionError("game stuck in " + table.oCurrentGameState);
    }

    /** Plays to the game-end dialog; returns the engine's summary. */
    GameSummary finishGame(boolean pBid) {
        // The stop condition never holds, so this runs to the game-end dialog.
        playUntil(pBid, () -> false);
        return lastSummary();
    }

    /** The game-end dialog's button: on to the next game. */
    void nextGame() {
        click(view(R.id.GAMEEND).findViewById(R.id.BUTTON));
    }

    /** Plays games (bidding or not) until one shows pWanted; at most pGames. */
    boolean playUntilGame(int pGames, boolean pBid, BooleanSupplier pWanted) {
        for (int i = 0; i < pGames; i++) {
            if (playUntil(pBid, pWanted)) {
                return true;
            }
            // Each game that did not show pWanted is left for the next one.
            nextGame();
        }
        return false;
    }

    /** The summary of the game just ended, as the engine made it. */
    static GameSummary lastSummary() {
        List<GameSummary> all = ObneTraMaster.instance().getActiveTable().getSeriesData().getGameSummaries();
        // Throws if the series has no summary yet.
        return all.get(all.size() - 1);
    }

    static String text(View pView) {
        return ((TextView) pView).getText().toString();
    }
}
