package unnamed;

import java.util.List;

/**
 * The engine's hook into the board: StateGameManager hands it every move to show and asks for
 * refreshes; the listener (the main activity) animates them.
 */
public class GameViewManager {

	/**
	 * The Trick handed to onTrick is the engine's shared one, which the next move clears: copy
	 * what is needed at once.
	 */
	public interface Listener {

		void onTrick(StateGameManager.Trick trick);

		void onRefresh();
	}

	public static GameViewManager instance;
	public Listener listener;

	/**
	 * Made on first use; synchronized so two threads never get different instances.
	 */
	public static synchronized GameViewManager getInstance() {
		if (instance == null) {
			instance = new GameViewManager();
		}
		return instance;
	}

	/**
	 * Only one listener at a time: setting one replaces the last, and null detaches it.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * A new hand: the board reads its cards from the engine, so the views keep nothing of the old one.
	 */
	public void reset() {
	}

	/**
	 * The cards first dealt to the board: the board deals them from the engine's list itself.
	 */
	public void setBoardCards(List<StateGameManager.Card> cards) {
	}

	public void refresh() {
		// With no listener, a refresh is dropped, not kept for later.
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void showTrick(StateGameManager.Trick trick) {
		// With no listener, the trick is dropped; nothing replays it later.
		if (listener != null) {
			listener.onTrick(trick);
		}
	}

	/**
	 * The next row is due; the board deals it from the engine's count, so the views only need
	 * a refresh.
	 */
	public void dealCards() {
		refresh();
	}
}
