package unnamed;

/**
 * The figures of the game-info dialog: cards left in the deck and the accuse points of each
 * player, as StateGameManager.updateGameInfo last counted them.
 */
public class ScoreCounter {

	/**
	 * Only getInstance is synchronized; the fields are read and written without a lock.
	 */
	public static ScoreCounter instance;
	public int cardsInDeck;
	public int bottomPlayerBonus;
	public int topPlayerBonus;

	/**
	 * Created on first use; its counts stay 0 until they are set.
	 */
	public static synchronized ScoreCounter getInstance() {
		if (instance == null) {
			instance = new ScoreCounter();
		}
		return instance;
	}

	public int getCardsInDeck() {
		return cardsInDeck;
	}

	public void setCardsInDeck(int cardsInDeck) {
		this.cardsInDeck = cardsInDeck;
	}

	public int getBottomPlayerBonus() {
		return bottomPlayerBonus;
	}

	public void setBottomPlayerBonus(int bottomPlayerBonus) {
		this.bottomPlayerBonus = bottomPlayerBonus;
	}

	public int getTopPlayerBonus() {
		return topPlayerBonus;
	}

	public void setTopPlayerBonus(int topPlayerBonus) {
		this.topPlayerBonus = topPlayerBonus;
	}
}
