package unnamed;

import com.google.android.datatransport.Priority;

/**
 * Where events go: a backend by name, its extras, and the priority they are sent with.
 */
public final class TransportContextInfo {
    public final String backendName;
    /**
     * Kept as passed; withPriority copies share this same array.
     */
    public final byte[] extras;
    public final Priority priority;

    private TransportContextInfo(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A copy of this context that sends with the given priority. */
    public TransportContextInfo withPriority(Priority priority) {
        // Name and extras are shared with this context; only the priority differs.
        return new TransportContextInfo(this.backendName, this.extras, priority);
    }

    public static final class Builder {
        private String backendName;
        private byte[] extras;

        public Builder setBackendName(String backendName) {
            this.backendName = backendName;
            return this;
        }

        public Builder setExtras(byte[] extras) {
            this.extras = extras;
            return this;
        }

        public TransportContextInfo build() {
            // Always starts at Priority.DEFAULT; use withPriority to change it. A name or extras
            // that were never set stay null.
            return new TransportContextInfo(this.backendName, this.extras, Priority.DEFAULT);
        }
    }
}
