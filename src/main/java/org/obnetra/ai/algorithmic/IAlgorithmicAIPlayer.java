package org.obnetra.ai.algorithmic;

import org.obnetra.util.Card;
import org.obnetra.util.CardList;

/**
 * Interface for a algorithmic ai
 */
public interface IAlgorithmicAIPlayer {

	/**
	 * Lets the ai discard the skat cards
	 * 
	 * @param eval
	 *            Evaluator containing the results for bidding
	 * @return Skat cards
	 */
	public CardList discardSkat(BidEvaluator eval);

	/**
	 * Gets the card to play
	 * 
	 * @return Card
	 */
	public Card playCard();
}
