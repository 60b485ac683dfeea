package unnamed;

/**
 * Runs the search for a player by nickname.
 */
public interface SearchListener {

    void searchPlayer(String nickname);
}
