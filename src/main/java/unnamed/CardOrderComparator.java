package unnamed;

import java.util.Comparator;

/**
 * Orders taken cards for display: by the capture they were taken in, then suit, then value.
 */
public class CardOrderComparator implements Comparator<StateGameManager.Card> {

	/**
	 * Cards compare equal only when capture position, suit and value all match.
	 */
	@Override
	public int compare(StateGameManager.Card first, StateGameManager.Card second) {
		if (first.getPosition() != second.getPosition()) {
			return Integer.compare(first.getPosition(), second.getPosition());
		}
		if (first.getSuit() != second.getSuit()) {
			return Integer.compare(first.getSuit(), second.getSuit());
		}
		return Integer.compare(first.getValue(), second.getValue());
	}
}
