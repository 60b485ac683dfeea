package unnamed;

import java.util.Map;

/**
 * The scheduler's settings: its clock and the configuration of each priority.
 */
public abstract class SchedulerConfigBase {
    /**
     * Scheduling times are read from this clock.
     */
    public abstract TimeSource getClock();

    public abstract Map getValues();
}
