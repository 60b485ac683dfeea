package unnamed;

/**
 * Schedules the transport contexts that already hold events when the runtime starts.
 */
public interface ContextsInitializer {
    void scheduleContexts();
}
