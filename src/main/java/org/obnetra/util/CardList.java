package org.obnetra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * A list of cards that sorts itself for a game type.
 */
public class CardList extends ArrayList<Card> {

	private static final long serialVersionUID = 1L;

	public CardList() {
		super();
	}

	public CardList(final Collection<Card> pCards) {
		super(pCards);
	}

	/** Sorts in place: trumps first, then the suits; null sorts as a clubs game. */
	public void sort(final GameType pGameType) {
		// Null falls back to clubs, as SkatRules itself does, so sorting never fails on an unset
		// game type.
		final GameType tType = pGameType == null ? GameType.CLUBS : pGameType;
		super.sort(new Comparator<Card>() {
			@Override
			public int compare(final Card pCard1, final Card pCard2) {
				// Keys lie between 76 and 500, so the subtraction cannot overflow.
				return SkatRules.getSortKey(tType, pCard1) - SkatRules.getSortKey(tType, pCard2);
			}
		});
	}

	/** A copy that later changes of this list do not touch. */
	public CardList getImmutableCopy() {
		return new CardList(this);
	}

	public int getTotalValue() {
		return SkatRules.getPoints(this);
	}
}
