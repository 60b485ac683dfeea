/*
 * Tests JsonBody, which writes a value as JSON through a JsonFactory into an output stream; write
 * collects that output as UTF-8 text. It covers a map holding a string, a mixed list and an int
 * array, wrapping when jsonpCallback is set, a bare string, and the constructor's null checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonBodyTest {

    private static String write(JsonBody body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);
        return out.toString(StandardCharsets.UTF_8.name());
    }

    @Test
    public void writesTheJsonOfItsValueAndWrapsItForACallback() throws Exception {
        // LinkedHashMap keeps insertion order, so the expected text can be compared exactly. The
        // accented character checks that the output is UTF-8.
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("name", "Caff\u00e8");
        value.put("cards", Arrays.asList(1, 7.5, true, null));
        value.put("ids", new int[] {3});
        JsonBody body = new JsonBody(new JsonFactory(), value);
        String json = "{\"name\":\"Caff\u00e8\",\"cards\":[1,7.5,true,null],\"ids\":[3]}";
        assertEquals(json, write(body));
        // With a callback name set, the same JSON becomes the sole member of an object keyed by
        // that name, not a function call.
        body.jsonpCallback = "data";
        assertEquals("{\"data\":" + json + "}", write(body));
        assertEquals("\"plain\"", write(new JsonBody(new JsonFactory(), "plain")));
    }

    @Test
    public void needsAMapperAndAValue() {
        assertThrows(NullPointerException.class, () -> new JsonBody(null, "v"));
        assertThrows(NullPointerException.class, () -> new JsonBody(new JsonFactory(), null));
    }
}
