package unnamed;

/**
 * Values a card for taking it: its primiera points, more for a denaro (cards and the denari
 * count), and most for the settebello. It depends only on the card, so both devices of a
 * multiplayer game and a restore order the capture options alike.
 */
public class CardValuator {

	public static CardValuator instance;

	public static synchronized CardValuator getInstance() {
		if (instance == null) {
			instance = new CardValuator();
		}
		return instance;
	}

	/**
	 * The result ranges from 10, for a figure not of suit 100, to 51, for the suit-100 card worth
	 * 21 points (21 + 10 + 20).
	 */
	public int evaluate(StateGameManager.Card card) {
		int value = card.getPoints();
		if (card.getSuit() == 100) {
			value += 10;
			if (card.getPoints() == 21) {
				value += 20;
			}
		}
		return value;
	}
}
