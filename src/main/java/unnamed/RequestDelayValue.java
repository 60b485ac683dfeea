package unnamed;

/**
 * A request delay of a fixed number of milliseconds; delays of the same length are equal.
 */
public final class RequestDelayValue extends RequestDelay {
    public final long delayMillis;

    public RequestDelayValue(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public long getDelayMillis() {
        return this.delayMillis;
    }

    @Override
    public boolean equals(Object obj) {
        // Any RequestDelay with the same delay is equal, whatever its class.
        return obj == this || (obj instanceof RequestDelay && ((RequestDelay) obj).getDelayMillis() == this.delayMillis);
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds both halves of the delay, so equal delays hash alike.
        return 1000003 ^ Long.hashCode(this.delayMillis);
    }

    @Override
    public String toString() {
        return "RequestDelay{delayMillis=" + this.delayMillis + "}";
    }
}
