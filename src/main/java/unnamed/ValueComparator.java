package unnamed;

import java.util.Comparator;

/**
 * Orders cards by ascending value (the piccola count needs the denari from the ace upwards).
 */
public class ValueComparator implements Comparator<StateGameManager.Card> {

	@Override
	public int compare(StateGameManager.Card first, StateGameManager.Card second) {
		// Cards of equal value compare as 0, whatever their suits.
		return Integer.compare(first.getValue(), second.getValue());
	}
}
