package unnamed;

/**
 * Hears of an AuthClient's connection; it has no members of its own.
 */
public interface ConnectionListener {
}
