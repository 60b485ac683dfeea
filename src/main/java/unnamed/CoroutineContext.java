package unnamed;

/** The context a block of work runs in; a dispatcher is one. */
public interface CoroutineContext {
}
