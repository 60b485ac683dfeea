package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Reader;

/**
 * Holds the wait time before the next request, as read from a JSON response.
 */
public abstract class RequestDelay {
    public static RequestDelay of(long delayMillis) {
        return new RequestDelayValue(delayMillis);
    }

    public abstract long getDelayMillis();

    /** Parses a {@link RequestDelay} from the given stream. */
    public static RequestDelay parse(Reader reader) throws IOException {
        JsonReader jsonReader = new JsonReader(reader);
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("nextRequestWaitMillis")) {
                    // The value is accepted both as a string and as a number.
                    return jsonReader.peek() == JsonToken.STRING
                            ? RequestDelay.of(Long.parseLong(jsonReader.nextString()))
                            : RequestDelay.of(jsonReader.nextLong());
                } else {
                    jsonReader.skipValue();
                }
            }
            throw new IOException("Response is missing nextRequestWaitMillis field.");
        } finally {
            jsonReader.close();
        }
    }
}
