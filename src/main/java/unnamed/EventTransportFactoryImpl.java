package unnamed;

import java.util.Set;

/**
 * The factory for one destination: its encodings and transport context, and the runtime that
 * sends through them.
 */
public final class EventTransportFactoryImpl implements EventTransportFactory {
    public final Set supportedEncodings;
    public final TransportContextInfo context;
    public final TransportRuntime runtime;

    /**
     * Keeps the references as given; the encodings set is not copied.
     */
    public EventTransportFactoryImpl(Set supportedEncodings, TransportContextInfo context, TransportRuntime runtime) {
        this.supportedEncodings = supportedEncodings;
        this.context = context;
        this.runtime = runtime;
    }
}
