package unnamed;

/**
 * Holds the one transport runtime that initialize builds.
 */
public interface RuntimeComponent {
    /**
     * The same runtime object on every call.
     */
    TransportRuntime getRuntime();
}
