/*
 * Builds immutable event records: callers chain the Builder's setters, each of which returns the
 * same builder, then call build(), which copies the builder's current fields into a new
 * InternalEvent. Nothing checks that any field was set before build().
 */
package unnamed;

/**
 * An event as the runtime schedules it, stamped with the event time and the uptime.
 */
public final class InternalEvent {
    public final long eventMillis;
    public final long uptimeMillis;
    public final String transportName;
    public final PayloadData payload;
    /**
     * Boxed, so an event built without setCode has a null code rather than 0.
     */
    public final Integer code;

    /**
     * Reads the builder's fields once, so setting them again on the same builder changes only
     * later builds, not this event.
     */
    private InternalEvent(Builder builder) {
        this.eventMillis = builder.eventMillis;
        this.uptimeMillis = builder.uptimeMillis;
        this.transportName = builder.transportName;
        this.payload = builder.payload;
        this.code = builder.code;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Unset times stay 0 and unset references stay null in the built event.
         */
        private long eventMillis;
        private long uptimeMillis;
        private String transportName;
        private PayloadData payload;
        private Integer code;

        public Builder setEventMillis(long eventMillis) {
            this.eventMillis = eventMillis;
            return this;
        }

        public Builder setUptimeMillis(long uptimeMillis) {
            this.uptimeMillis = uptimeMillis;
            return this;
        }

        public Builder setTransportName(String transportName) {
            this.transportName = transportName;
            return this;
        }

        public Builder setPayload(PayloadData payload) {
            this.payload = payload;
            return this;
        }

        public Builder setCode(Integer code) {
            this.code = code;
            return this;
        }

        public InternalEvent build() {
            return new InternalEvent(this);
        }
    }
}
