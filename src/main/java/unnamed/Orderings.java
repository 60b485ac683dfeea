package unnamed;

import java.util.Comparator;

public final class Orderings {

    private Orderings() {
    }

    /**
     * The one shared natural-order comparator, so it can be compared with equals.
     */
    public static Comparator natural() {
        // A comparator of your own with natural order would not be equal to this one.
        return Comparator.naturalOrder();
    }
}
