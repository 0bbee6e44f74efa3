/*
 * Serves as the base of the online table tests. Before each test it starts a local ISS server on a
 * free port and points the app's preferences at it. After each test it closes every extra client,
 * the app's own ISS client and the server. Tests wait with until, which steps the main looper in
 * small slices until a condition holds. Helpers read private fields by reflection and tap the
 * table's views, playGame plays the human's side of one game, and Other is a second client that
 * logs every view callback and bids and plays by itself.
 */
package de.sytevel.games.obnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.sytevel.games.obnetra.helper.FileStore;
import de.sytevel.games.obnetra.statistics.StatisticTypes.StatisticType;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.obnetra.control.ObneTraMaster;
import org.obnetra.control.iss.ISSClient;
import org.obnetra.data.GameAnnouncement;
import org.obnetra.data.SkatGameData.GameState;
import org.obnetra.stub.iss.StandInISSServer;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;
import org.obnetra.util.GameType;
import org.obnetra.util.Player;
import org.obnetra.util.SkatRules;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared driving of the online tables (ISSTable*Test): the stand-in ISS server on a loopback port,
 * the menu's intents, taps on the table's parts, and other plain clients of the server.
 */
public abstract class ISSTableDriver {

    /**
     * This login name is written into preferences, and tests match it in the lobby lines.
     */
    static final String NAME = "tester";

    protected StandInISSServer server;
    /**
     * Each Other adds itself here in its constructor, so stopServer closes its client even when a
     * later step fails.
     */
    private final List<Other> others = new ArrayList<>();
    /** Cards the server refused and the hand got back. */
    protected int refused;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server choose a free port, and getPort then gives the real port, which
        // is written into preferences so the app connects to this server.
        server = new StandInISSServer(0).start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("option_issname", NAME).putString("option_isspw", "pw")
                .putString("option_issserver", "127.0.0.1")
                .putString("option_issserverport", String.valueOf(server.getPort())).commit();
    }

    @After
    public void stopServer() throws Exception {
        for (Other o : others) {
            o.client.close();
        }
        // the app's client too, so no later table takes it for an online one
        ISSClient app = ObneTraMaster.instance().getISSClient();
        if (app != null) {
            app.close();
        }
        server.close();
    }

    // ---- waiting ----

    static void idle() throws InterruptedException {
        // The looper's clock advances 20 ms and runs the tasks that fall due. The short sleep then
        // gives threads outside the looper time to deliver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(10);
    }

    /** Runs the UI until the condition holds; fails after ms milliseconds. */
    static void until(String what, long ms, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any idling, so a condition already true returns at once.
        // The deadline is only compared between polls.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
        }
    }

    // ---- the app ----

    /** Clicks a menu button and starts the activity of the intent it gives. */
    static <T extends Activity> T fromMenu(int button, Class<T> type) throws InterruptedException {
        // Each call builds a fresh menu. Only the class of the started intent is asserted before
        // the target activity is set up.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(button).performClick();
        idle();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Object field(Object o, String name) {
        // The search climbs from the runtime class through its superclasses, so fields declared in
        // a base activity are found. The first class that declares the name wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // the superclass's
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static View view(Activity a, int part, int id) {
        // Searching inside the part view resolves an id that several panels share, such as OK, to
        // that part's view.
        return a.findViewById(part).findViewById(id);
    }

    static boolean shown(View v) {
        // A view counts as usable only if it exists, is shown through all its parents and is
        // enabled.
        return v != null && v.isShown() && v.isEnabled();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Clicks the row of a lobby list (table or player list) that holds the name. */
    static void clickRow(Activity a, int list, String name) {
        ListView l = (ListView) a.findViewById(list);
        // Adapter items are compared to the name with equals, and the first match is clicked with
        // a view freshly built by getView.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (name.equals(l.getAdapter().getItem(i))) {
                l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
                return;
            }
        }
        fail(name + " not in the list");
    }

    static boolean listed(Activity a, int list, String name) {
        ListView l = (ListView) a.findViewById(list);
        // A layout without this list yields false rather than an exception.
        for (int i = 0; l != null && i < l.getAdapter().getCount(); i++) {
            if (name.equals(l.getAdapter().getItem(i))) {
                return true;
            }
        }
        return false;
    }

    static Dialog dialog(Activity a, int id) {
        return shadowOf(a).getDialogById(id);
    }

    static void clickDialog(Activity a, int id, int button) {
        Dialog d = dialog(a, id);
        // The dialog must already exist and be showing; otherwise the test fails before the button
        // lookup.
        assertTrue("dialog " + id + " shown", d != null && d.isShowing());
        d.findViewById(button).performClick();
    }

    static Object human(ISSTableActivity a) {
        return field(a, "oPlayerHuman");
    }

    static ViewGroup cards(ISSTableActivity a) {
        return (ViewGroup) view(a, R.id.PLAYERHUMAN, R.id.CARDS);
    }

    static CardList hand(ISSTableActivity a) {
        return (CardList) field(human(a), "oCards");
    }

    /** Touches the i-th card of the human's hand (lifting the finger on it). */
    static void touch(ISSTableActivity a, int i) {
        ViewGroup cards = cards(a);
        View card = cards.getChildAt(i);
        // The touch point is one pixel right of the card's left margin and one pixel above the
        // bottom of the hand view. Only an ACTION_UP event is sent.
        int x = ((RelativeLayout.LayoutParams) card.getLayoutParams()).leftMargin + 1;
        cards.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, cards.getMeasuredHeight() - 1, 0));
    }

    static boolean askedReady(ISSTableActivity a) {
        // The ready question is recognised by a usable OK button together with the human's text
        // matching the human_ready string.
        return shown(view(a, R.id.PLAYERHUMAN, R.id.OK))
                && text(view(a, R.id.PLAYERHUMAN, R.id.TEXT)).equals(a.getString(R.string.human_ready));
    }

    /** The score sheet's rows (one per game). */
    static int scoreRows(ISSTableActivity a) {
        // Each finished game adds one child view to the games container, so the child count is the
        // number of games.
        return ((ViewGroup) view(a, R.id.SKATBLOCK, R.id.GAMES)).getChildCount();
    }

    static int statistic(Activity a, StatisticType type) {
        // Statistics are read back from the savegame file in the external cache directory,
        // starting from the activity's initial statistics.
        String path = new File(a.getExternalCacheDir(), ISSTableActivity.SAVEGAME).getPath();
        return FileStore.statisticsfromFile(path, ((ISSTableActivity) a).getInitialStatistics()).getValue(type);
    }

    /** What the human does as declarer when the game is to be announced. */
    interface Declarer {
        void announce(ISSTableActivity a) throws InterruptedException;
    }

    /** Hand game: the announcement at once. */
    static final Declarer HAND = a -> a.findViewById(R.id.START).performClick();

    /** Takes the skat, swaps a skat card for a hand card by touch and announces grand. */
    static final Declarer SKAT = a -> {
        // Taking the skat gives the hand 12 cards, 10 of its own plus the 2 skat cards, which also
        // stay listed in oStockCards.
        a.findViewById(R.id.TAKESKAT).performClick();
        until("the skat", 10000, () -> hand(a).size() == 12);
        CardList stock = (CardList) field(human(a), "oStockCards");
        Card skat = stock.get(0);
        // keep is the index of the first hand card that is not in the stock. With stock [X, Y] and
        // hand [X, A, ...], keep is 1, so A is touched.
        int keep = 0;
        while (stock.contains(hand(a).get(keep))) {
            keep++;
        }
        touch(a, keep);
        assertEquals(3, stock.size());
        assertFalse("three to discard: no announcement", a.findViewById(R.id.START).isEnabled());
        // Touching the skat card taken earlier moves it back out of the stock, leaving 2 cards and
        // enabling the announcement.
        touch(a, hand(a).indexOf(skat));
        assertEquals(2, stock.size());
        assertTrue(a.findViewById(R.id.START).isEnabled());
        a.findViewById(R.id.CONTROL).findViewById(R.id.GRAND).performClick();
        a.findViewById(R.id.START).performClick();
    };

    /**
     * Plays the human's part of one game to its end, from the table's controls: always bids and
     * holds (so the human declares) and announces with the declarer, or passes if that is null;
     * plays by touching the cards from the left until the server takes one (refused ones come back).
     */
    void playGame(ISSTableActivity a, Declarer declarer) throws InterruptedException {
        // On failure, the game state, seats, hand and the human's prompt are appended to the
        // message.
        try {
            play(a, declarer);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + a.oCurrentGameState + ", human " + a.oPlayerPosition + ", active "
                    + a.oActivePlayer + ", declarer " + a.oIsHumanDeclarer + ", hand " + hand(a) + ", can play "
                    + field(human(a), "oCanPlayCard") + ", asked " + text(view(a, R.id.PLAYERHUMAN, R.id.TEXT)) + " "
                    + shown(view(a, R.id.PLAYERHUMAN, R.id.OK)), e);
        }
    }

    private void play(ISSTableActivity a, Declarer declarer) throws InterruptedException {
        // The game counts as over only once a new score row exists and the state is GAME_OVER, so
        // a GAME_OVER left from an earlier game does not end the wait.
        int games = scoreRows(a);
        // One-element arrays act as mutable holders, because the lambda can only capture
        // effectively final locals.
        int[] tries = { 0, -1 }; // next card to try, hand size at the last touch
        boolean[] announced = { false };
        until("the end of the game", 120000, () -> {
            try {
                if (scoreRows(a) > games && a.oCurrentGameState == GameState.GAME_OVER) {
                    return true;
                }
                View ok = view(a, R.id.PLAYERHUMAN, R.id.OK);
                // Every usable OK prompt during bidding except the ready question gets OK, or NO
                // when there is no declarer to announce.
                if (a.oCurrentGameState == GameState.BIDDING && shown(ok) && !askedReady(a)) {
                    view(a, R.id.PLAYERHUMAN, declarer == null ? R.id.NO : R.id.OK).performClick();
                }
                // The announced flag makes the declarer's announcement run only once per game.
                if (a.oCurrentGameState == GameState.PICKING_UP_SKAT && a.oIsHumanDeclarer && !announced[0]
                        && shown(a.findViewById(R.id.START))) {
                    announced[0] = true;
                    declarer.announce(a);
                }
                Object h = human(a);
                // A later poll that finds the hand size unchanged while the human may still play
                // counts the last card as refused and tries the next index. Otherwise it starts
                // again from the left. For example, with 10 cards, index 0 is touched; if the next
                // poll still sees 10, refused becomes 1 and index 1 is touched. The index is
                // capped at the last card.
                if (a.oCurrentGameState == GameState.TRICK_PLAYING && a.oActivePlayer == a.oPlayerPosition
                        && (Boolean) field(h, "oCanPlayCard")) {
                    int size = hand(a).size();
                    if (tries[1] == size) { // the last card came back
                        refused++;
                        tries[0]++;
                    } else {
                        tries[0] = 0;
                    }
                    tries[1] = size;
                    touch(a, Math.min(tries[0], size - 1));
                }
                return false;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    // ---- other clients ----

    /** A plain client of the server, as another player: passes, plays the first allowed card. */
    final class Other {
        final ISSClient client;
        final String name;
        final List<String> seen = new ArrayList<>();
        /**
         * Per game, me is this client's seat, first is the first card of the current trick, and
         * hand holds the cards still held.
         */
        private Player me;
        private GameState state;
        private GameType type;
        private Card first;
        private final CardList hand = new CardList();

        Other(String pName) throws Exception {
            name = pName;
            // The proxy answers equals by identity, hashCode with 0 and toString with the name.
            // Every other view call goes to on with its arguments, or an empty array when there
            // are none. Boolean methods return false and all others return null.
            client = new ISSClient((org.obnetra.gui.ObneTraView) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { org.obnetra.gui.ObneTraView.class }, (p, m, args) -> {
                        if (m.getDeclaringClass() == Object.class) {
                            return m.getName().equals("equals") ? p == args[0] : m.getName().equals("hashCode") ? 0 : name;
                        }
                        on(m.getName(), args == null ? new Object[0] : args);
                        return m.getReturnType() == boolean.class ? false : null;
                    }));
            // Registering before connecting means stopServer closes this client even if the login
            // assertion fails.
            others.add(this);
            client.connect("127.0.0.1", server.getPort());
            assertTrue(client.login(name, "pw"));
            client.start();
        }

        /**
         * This method is synchronized like saw, sawLine and createTable's read, so the seen list
         * is never read while it is being appended.
         */
        private synchronized void on(String m, Object[] a) {
            // Each callback is logged as its method name followed by its arguments in brackets,
            // which is the form saw and sawLine match against.
            seen.add(m + " " + Arrays.deepToString(a));
            switch (m) {
            case "onSetPositions":
                // A new seating starts a new game, so the hand is cleared here.
                me = (Player) a[3];
                hand.clear();
                break;
            case "onSetGameState":
                state = (GameState) a[1];
                break;
            case "onAddCards":
                // Only the cards dealt to this client's own seat are kept.
                if (a[1] == me) {
                    hand.addAll((CardList) a[2]);
                }
                break;
            case "onSetBidValueToMake":
            case "onSetBidValueToHold":
                // Every bid this client is asked to make or hold is passed.
                client.pass();
                break;
            case "onSetGameAnnouncement":
                type = ((GameAnnouncement) a[2]).getGameType();
                break;
            case "onClearTrickCards":
                first = null;
                break;
            case "onPlayTrickCard":
                // The first card is kept until the trick is cleared. Every played card is removed
                // from the hand, which leaves the hand unchanged if the card was not held.
                first = first == null ? (Card) a[2] : first;
                hand.remove(a[2]);
                break;
            case "onSetActivePlayer":
                if (state == GameState.TRICK_PLAYING && a[1] == me) {
                    // A null game type is treated as a clubs game by SkatRules.
                    client.playCard(SkatRules.getAllowedCards(type, first, hand).get(0));
                }
                break;
            default:
                break;
            }
        }

        /** True once a callback starting with the text was made. */
        synchronized boolean saw(String start) {
            return seen.stream().anyMatch(s -> s.startsWith(start));
        }

        /** True once a callback matched the regular expression. */
        synchronized boolean sawLine(String regex) {
            // matches must cover the whole logged line, while saw only compares the beginning.
            return seen.stream().anyMatch(s -> s.matches(regex));
        }

        /** The table the server made for this client, after createTable. */
        String createTable() throws InterruptedException {
            client.createTable();
            until(name + "'s table", 10000, () -> saw("onCreateISSTable"));
            synchronized (this) {
                String line = seen.stream().filter(s -> s.startsWith("onCreateISSTable")).findFirst().get();
                // The table name is the text between the first '[' and the first comma. For
                // example, "onCreateISSTable [t1, x]" gives "t1".
                return line.substring(line.indexOf('[') + 1, line.indexOf(','));
            }
        }
    }
}
