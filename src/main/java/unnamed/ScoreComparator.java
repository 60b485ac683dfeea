package unnamed;

import java.util.Comparator;

/**
 * Orders the cards of one capture option: the most valuable first, then by suit and value.
 */
public class ScoreComparator implements Comparator<StateGameManager.Card> {

	@Override
	public int compare(StateGameManager.Card first, StateGameManager.Card second) {
		if (first.getPrimieraValue() != second.getPrimieraValue()) {
			// Arguments are swapped, so higher primiera values sort first.
			return Integer.compare(second.getPrimieraValue(), first.getPrimieraValue());
		}
		if (first.getSuit() != second.getSuit()) {
			return Integer.compare(first.getSuit(), second.getSuit());
		}
		// Cards with equal suit and value compare as 0, and a stable sort keeps their order.
		return Integer.compare(first.getValue(), second.getValue());
	}
}
