package unnamed;

import java.util.Comparator;
import java.util.List;

/**
 * Orders the capture options of a card, the richest first: by the summed value of their cards,
 * then by their number of cards. Option 0 is the one the computer and the time-outs take.
 */
public class GroupComparator implements Comparator<List<StateGameManager.Card>> {

	@Override
	public int compare(List<StateGameManager.Card> first, List<StateGameManager.Card> second) {
		int firstValue = value(first);
		int secondValue = value(second);
		if (firstValue != secondValue) {
			// The reversed arguments give descending order: a group worth 12 comes before one
			// worth 8.
			return Integer.compare(secondValue, firstValue);
		}
		// At equal value, the group with more cards comes first.
		return Integer.compare(second.size(), first.size());
	}

	/**
	 * The sum of the cards' primiera values; an empty group is worth 0.
	 */
	public static int value(List<StateGameManager.Card> group) {
		int value = 0;
		for (StateGameManager.Card card : group) {
			value += card.getPrimieraValue();
		}
		return value;
	}
}
