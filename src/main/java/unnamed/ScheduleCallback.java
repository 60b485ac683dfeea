package unnamed;

/**
 * Hears that an event was scheduled: with null on success, else with the failure.
 */
public interface ScheduleCallback {
    /**
     * Test error for null before using it.
     */
    void onSchedule(Exception error);
}
