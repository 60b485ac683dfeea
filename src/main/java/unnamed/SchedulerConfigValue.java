/*
 * Holds a clock and a map of values, both required to be non-null. equals compares them through
 * the SchedulerConfigBase getters, so it matches any SchedulerConfigBase with equal parts.
 */
package unnamed;

import java.util.Map;

public final class SchedulerConfigValue extends SchedulerConfigBase {
    public final TimeSource clock;
    public final Map values;

    public SchedulerConfigValue(TimeSource clock, Map values) {
        if (clock == null) {
            throw new NullPointerException("Null clock");
        }
        this.clock = clock;
        if (values == null) {
            throw new NullPointerException("Null values");
        }
        this.values = values;
    }

    @Override
    public TimeSource getClock() {
        return this.clock;
    }

    @Override
    public Map getValues() {
        return this.values;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SchedulerConfigBase)) {
            return false;
        }
        SchedulerConfigBase other = (SchedulerConfigBase) obj;
        return this.clock.equals(other.getClock()) && this.values.equals(other.getValues());
    }

    @Override
    public int hashCode() {
        // Mixes the two hashes with the multiplier 1000003, wrapping on int overflow. It agrees
        // with equals because it uses the same two parts.
        return ((this.clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
    }

    @Override
    public String toString() {
        return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
    }
}
