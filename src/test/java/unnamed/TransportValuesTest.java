/*
 * Tests RequestDelay, a value compared by its length in milliseconds and parsed from JSON, and
 * SchedulerConfigValue, which holds a clock and a map of values and compares both of them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportValuesTest {

    @Test
    public void requestDelaysOfTheSameLengthAreEqual() {
        // 1L << 33 is beyond int range, so equality and the hash must both use the full long.
        assertEquals(RequestDelay.of(1L << 33), RequestDelay.of(1L << 33));
        assertEquals(RequestDelay.of(1L << 33).hashCode(), RequestDelay.of(1L << 33).hashCode());
        assertNotEquals(RequestDelay.of(1), RequestDelay.of(2));
    }

    @Test
    public void requestDelayIsReadAsNumberOrString() throws IOException {
        // The parser skips unrelated members such as a and accepts the delay as a number or as a
        // numeric string, and it throws IOException when the field is absent.
        assertEquals(RequestDelay.of(500), RequestDelay.parse(new StringReader("{\"a\":[1],\"nextRequestWaitMillis\":500}")));
        assertEquals(RequestDelay.of(9), RequestDelay.parse(new StringReader("{\"nextRequestWaitMillis\":\"9\"}")));
        assertThrows(IOException.class, () -> RequestDelay.parse(new StringReader("{\"other\":1}")));
    }

    @Test
    public void schedulerConfigNeedsBothPartsAndComparesThem() {
        TimeSource clock = () -> 0L;
        Map<String, Integer> values = Collections.singletonMap("DEFAULT", 1);
        // Both the clock and the map are required.
        assertThrows(NullPointerException.class, () -> new SchedulerConfigValue(null, values));
        assertThrows(NullPointerException.class, () -> new SchedulerConfigValue(clock, null));
        SchedulerConfigValue config = new SchedulerConfigValue(clock, values);
        assertEquals(config, new SchedulerConfigValue(clock, Collections.singletonMap("DEFAULT", 1)));
        assertEquals(config.hashCode(), new SchedulerConfigValue(clock, Collections.singletonMap("DEFAULT", 1)).hashCode());
        // Configs with equal maps are equal only when they share the same clock instance, so a
        // separate lambda returning the same value makes them differ.
        assertNotEquals(config, new SchedulerConfigValue(() -> 0L, values));
    }
}
