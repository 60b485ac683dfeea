/*
 * Tests TransportRuntime, which turns a TransportRequest into an InternalEvent stamped by two
 * clocks. It passes that event, a transport context carrying the event's priority and the caller's
 * callback to a scheduler. The constructor takes a wall clock, an uptime clock, the scheduler, an
 * uploader and an initializer that it runs at once. initialize sets up a static singleton that
 * getInstance reads. newFactory builds factories bound to a destination's name, extras and
 * encodings.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Priority;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransportRuntimeTest {

    /**
     * The request's event is urgent with code 7, so its priority and code can be traced into what
     * gets scheduled.
     */
    private static TransportRequest request(TransportContextInfo context) {
        return new TransportRequest() {
            public String getTransportName() { return "log"; }
            public PayloadEncoding getEncoding() { return PayloadEncoding.of("json"); }
            public byte[] getPayloadBytes() { return new byte[] {1, 2}; }
            public Event<?> getEvent() { return Event.ofUrgent(7, "x"); }
            public TransportContextInfo getTransportContext() { return context; }
        };
    }

    @Test
    public void stampsBothClocksAndSchedulesWithTheEventPriority() {
        Object[] got = new Object[3];
        boolean[] initialized = {false};
        // The clocks return 1000 and 42 so each stamp shows which clock filled it, and the
        // scheduler lambda keeps its three arguments for the assertions.
        TransportRuntime runtime = new TransportRuntime(() -> 1000L, () -> 42L,
                (context, event, callback) -> { got[0] = context; got[1] = event; got[2] = callback; },
                new EventUploader(), () -> initialized[0] = true);
        // The initializer has already run during construction.
        assertTrue(initialized[0]);
        ScheduleCallback callback = error -> { };
        runtime.send(request(TransportContextInfo.builder().setBackendName("cct").build()), callback);
        TransportContextInfo context = (TransportContextInfo) got[0];
        assertEquals("cct", context.backendName);
        // The urgent event's priority becomes HIGHEST in the context passed on, while the backend
        // name is kept.
        assertEquals(Priority.HIGHEST, context.priority);
        InternalEvent event = (InternalEvent) got[1];
        assertEquals(1000L, event.eventMillis);
        assertEquals(42L, event.uptimeMillis);
        assertEquals("log", event.transportName);
        assertEquals(Integer.valueOf(7), event.code);
        assertEquals(PayloadEncoding.of("json"), event.payload.encoding);
        assertArrayEquals(new byte[] {1, 2}, event.payload.bytes);
        assertSame(callback, got[2]);
    }

    @Test
    public void initializeBuildsOneRuntimeThatQueuesEvents() {
        // Clears the shared instance so getInstance fails until initialize runs, and a second
        // initialize keeps the first instance.
        TransportRuntime.instance = null;
        assertThrows(IllegalStateException.class, TransportRuntime::getInstance);
        TransportRuntime.initialize(RuntimeEnvironment.getApplication());
        TransportRuntime runtime = TransportRuntime.getInstance();
        TransportRuntime.initialize(RuntimeEnvironment.getApplication());
        assertSame(runtime, TransportRuntime.getInstance());
        Exception[] result = {new Exception()};
        long before = System.currentTimeMillis();
        // result starts non-null, so the assertion after the send proves the callback ran and
        // reported null.
        runtime.send(request(TransportContextInfo.builder().build()), error -> result[0] = error);
        assertNull(result[0]);
        // The runtime built by initialize puts the event on its uploader's pending queue, and the
        // event's wall-clock stamp must fall within the send.
        InternalEvent event = runtime.getUploader().pending.remove();
        assertTrue(event.eventMillis >= before && event.eventMillis <= System.currentTimeMillis());
        // Resets the singleton so later tests start without one.
        TransportRuntime.instance = null;
    }

    @Test
    public void factoriesCarryTheDestinationAndItsEncodings() {
        EventDestination plain = new EventDestination() {
            public String getName() { return "a"; }
            public byte[] getExtras() { return null; }
        };
        // A destination without its own encodings supports only proto.
        assertEquals(Collections.singleton(PayloadEncoding.of("proto")), TransportRuntime.getSupportedEncodings(plain));
        Set<PayloadEncoding> encodings = new HashSet<>(Collections.singleton(PayloadEncoding.of("json")));
        EncodedEventDestination encoded = new EncodedEventDestination() {
            public String getName() { return "b"; }
            public byte[] getExtras() { return new byte[] {3}; }
            public Set getEncodings() { return encodings; }
        };
        // The set returned for an encoded destination is read-only.
        assertThrows(UnsupportedOperationException.class, () -> TransportRuntime.getSupportedEncodings(encoded).clear());
        TransportRuntime runtime = new TransportRuntime(() -> 0L, () -> 0L, (c, e, cb) -> { }, new EventUploader(), () -> { });
        // newFactory copies the destination's name and extras into the factory's context and keeps
        // the destination's encodings and the runtime.
        EventTransportFactoryImpl factory = (EventTransportFactoryImpl) runtime.newFactory(encoded);
        assertEquals(encodings, factory.supportedEncodings);
        assertEquals("b", factory.context.backendName);
        assertArrayEquals(new byte[] {3}, factory.context.extras);
        assertSame(runtime, factory.runtime);
    }
}
