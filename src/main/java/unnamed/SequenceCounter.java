package unnamed;

import java.util.Comparator;

/**
 * Orders played-card records by the play count they were made at, so a restore replays them in
 * the order they were played.
 */
public class SequenceCounter implements Comparator<StateGameManager.CardRecord> {

	@Override
	public int compare(StateGameManager.CardRecord first, StateGameManager.CardRecord second) {
		// Earliest play first; records with equal counts keep their order in a stable sort.
		return Integer.compare(first.getOrder(), second.getOrder());
	}
}
