package unnamed;

/**
 * Part of what a StorageFactory works with; it has no members of its own.
 */
public interface StoreContext {
}
