package unnamed;

import java.util.List;

/**
 * The computer opponent: picks the card of its current row to play. It looks at what each card
 * would take (option 0, the one the engine takes), prefers a scopa, then the richest capture
 * (CardValuator values denari and the settebello most); with nothing to take it throws the least
 * valuable card, avoiding to leave the opponent a sweep of the table. It changes no state.
 */
public class CardPlayStrategy {

	public static CardPlayStrategy instance;

	public static synchronized CardPlayStrategy getInstance() {
		if (instance == null) {
			instance = new CardPlayStrategy();
		}
		return instance;
	}

	public StateGameManager.Card chooseCard(StateGameManager.PlayerGame self, boolean aceTakesAll,
			StateGameManager.PlayerGame knownOpponentOrNull) {

		StateGameManager.StateGame stateGame = StateGameManager.getInstance().getStateGame();
		StateGameManager.Deck board = StateGameManager.getInstance().getDeck();
		// The row is the turn number, plus one while getCardsToPlayCount is non-zero.
		byte row = (byte) (stateGame.getTurnNumber() + (stateGame.getCardsToPlayCount() != 0 ? 1 : 0));

		StateGameManager.Card best = null;
		int bestScore = Integer.MIN_VALUE;

		StateGameManager.Card[] cards = self.getRow(row);
		// A null row or an all-null row leaves best null, and that is what chooseCard returns.
		for (int i = 0; cards != null && i < cards.length; i++) {

			StateGameManager.Card card = cards[i];
			if (card == null) {
				continue;
			}

			int score = score(card, board, aceTakesAll, knownOpponentOrNull, row);
			// On a tie the earlier card is kept, since only a strictly higher score replaces it.
			if (best == null || score > bestScore) {
				best = card;
				bestScore = score;
			}

		}

		return best;

	}

	/**
	 * Scores fall in bands: 2000 and up for taking the whole board with a combination, 1000 and up
	 * for other captures and for ace takes all, and negative for a throw. Any capture therefore
	 * beats any throw.
	 */
	public int score(StateGameManager.Card card, StateGameManager.Deck board, boolean aceTakesAll,
			StateGameManager.PlayerGame knownOpponentOrNull, byte row) {

		CardValuator valuator = CardValuator.getInstance();
		int boardSize = board.getCards().size();

		// asso piglia tutto
		if (aceTakesAll && card.getValue() == 1 && boardSize > 0 && !board.containsValue((byte) 1)) {
			int taken = valuator.evaluate(card);
			for (StateGameManager.Card c : board.getCards()) {
				taken += valuator.evaluate(c);
			}
			return 1000 + taken;
		}

		List<List<StateGameManager.Card>> groups = board.getCombinations(card);
		if (groups != null && groups.size() > 0) {
			// Only the first combination is scored, the same option the engine takes.
			List<StateGameManager.Card> group = groups.get(0);
			int taken = valuator.evaluate(card) + GroupComparator.value(group);
			return (group.size() == boardSize ? 2000 : 1000) + taken;
		}

		// scarto: the board total after the throw decides whether the opponent can sweep it
		int total = board.getTotal() + card.getValue();
		boolean sweepable;
		// With the opponent's row known, each of its cards is checked. Without it, any total under
		// 15 counts as sweepable.
		if (knownOpponentOrNull != null) {
			sweepable = false;
			StateGameManager.Card[] opponentCards = knownOpponentOrNull.getRow(row);
			for (int i = 0; opponentCards != null && i < opponentCards.length; i++) {
				StateGameManager.Card c = opponentCards[i];
				if (c != null && (c.getValue() == total || c.getValue() + total == 15
						|| (aceTakesAll && c.getValue() == 1 && !board.containsValue((byte) 1) && card.getValue() != 1))) {
					sweepable = true;
				}
			}
		} else {
			// a single card equal to the total, or making 15 with it, takes the whole board
			sweepable = total < 15;
		}

		// evaluate stays within 10 to 51, so the 100 penalty makes any throw that leaves no sweep
		// beat every throw that does. Among equal throws, the least valuable card wins.
		return -valuator.evaluate(card) - (sweepable ? 100 : 0);

	}
}
