package de.sytevel.games.obnetra.skat.part;

import android.os.Handler;
import android.os.Looper;

import org.obnetra.data.GameAnnouncement;
import org.obnetra.gui.human.AbstractHumanObneTraPlayer;
import org.obnetra.util.Card;
import org.obnetra.util.CardList;

/**
 * Android side of the human player. The engine asks each decision on the game thread: the
 * matching on* hook is posted to the UI thread, then the answer is awaited as the library's human
 * player does, until the table parts hand it in through triggerAction.
 */
public abstract class AbstractAndroidHumanPlayer extends AbstractHumanObneTraPlayer {

	// Posts to the main looper, the same queue runOnUiThread uses, so hooks and view callbacks
	// keep their order.
	private final Handler oUiHandler = new Handler(Looper.getMainLooper());

	public abstract void onBidMore(int pBidValue);

	public abstract void onHoldBid(int pBidValue);

	public abstract void onPreparateForNewGame();

	public abstract boolean onPlayGrandHand();

	public abstract boolean onPickUpSkat();

	public abstract Card onPlayCard();

	public abstract GameAnnouncement onAnnounceGame();

	public abstract CardList onGetCardsToDiscard();

	@Override
	public int bidMore(final int pBidValue) {
		// Only posted, never awaited: the game thread goes straight on to wait in super while the
		// UI shows the hook.
		oUiHandler.post(new Runnable() {
			@Override
			public void run() {
				onBidMore(pBidValue);
			}
		});
		// The answer returned is the one handed in through triggerAction, not anything the hook
		// does.
		return super.bidMore(pBidValue);
	}

	@Override
	public boolean holdBid(final int pBidValue) {
		oUiHandler.post(new Runnable() {
			@Override
			public void run() {
				onHoldBid(pBidValue);
			}
		});
		return super.holdBid(pBidValue);
	}

	@Override
	public void preparateForNewGame() {
		oUiHandler.post(new Runnable() {
			@Override
			public void run() {
				onPreparateForNewGame();
			}
		});
		super.preparateForNewGame();
	}

	@Override
	public boolean playGrandHand() {
		oUiHandler.post(new Runnable() {
			@Override
			public void run() {
				onPlayGrandHand();
			}
		});
		// The boolean onPlayGrandHand returns is dropped; only the answer awaited by super counts.
		return super.playGrandHand();
	}

	@Override
	public boolean pickUpSkat() {
		oUiHandler.post(new Runnable() {
			@Override
			public void run() {
				onPickUpSkat();
			}
		});
		return super.pickUpSkat();
	}

	@Override
	public Card playCard() {
		oUiHandler.post(new Runnable() {
			@Override
			public void run() {
				onPlayCard();
			}
		});
		// The same holds for every decision here: the hook only prompts the UI, and the return
		// value comes from super.
		return super.playCard();
	}

	@Override
	public GameAnnouncement announceGame() {
		oUiHandler.post(new Runnable() {
			@Override
			public void run() {
				onAnnounceGame();
			}
		});
		return super.announceGame();
	}

	@Override
	protected CardList getCardsToDiscard() {
		oUiHandler.post(new Runnable() {
			@Override
			public void run() {
				onGetCardsToDiscard();
			}
		});
		return super.getCardsToDiscard();
	}
}
