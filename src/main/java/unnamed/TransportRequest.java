package unnamed;

import com.google.android.datatransport.Event;

/**
 * One event to send: its transport, the encoded payload and the context to send it in.
 */
public interface TransportRequest {
    String getTransportName();

    /**
     * The encoding that getPayloadBytes is written in.
     */
    PayloadEncoding getEncoding();

    byte[] getPayloadBytes();

    Event<?> getEvent();

    TransportContextInfo getTransportContext();
}
