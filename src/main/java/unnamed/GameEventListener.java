package unnamed;

/**
 * Receives the board's and the summary's events (sounds, buttons, dialogs) by code.
 */
public interface GameEventListener {

	/**
	 * The code alone says which event happened; each listener maps codes to its own actions.
	 */
	void onGameEvent(int event);
}
