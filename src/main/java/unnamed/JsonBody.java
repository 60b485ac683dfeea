/*
 * Streams the JSON form of one non-null value to an output stream, optionally wrapped in an object
 * whose only field is named by jsonpCallback.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class JsonBody extends ContentBase {

    public final JsonFactory mapper;
    public final Object value;
    public String jsonpCallback;

    public JsonBody(JsonFactory mapper, Object pValue) {
        super("application/json; charset=UTF-8");
        this.mapper = (JsonFactory) Checks.checkNotNull(mapper);
        this.value = Checks.checkNotNull(pValue);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        final JsonGenerator jsonGenerator = mapper.createJsonGenerator(out, getCharset());
        // With jsonpCallback set to "cb", the output is {"cb": value} instead of the bare value.
        if (jsonpCallback != null) {
            jsonGenerator.writeStartObject();
            jsonGenerator.writeFieldName(jsonpCallback);
        }

        jsonGenerator.serialize(value);

        if (jsonpCallback != null) {
            jsonGenerator.writeEndObject();
        }
        // Flushing pushes buffered generator output into out; the stream is not closed here.
        jsonGenerator.flush();
    }
}
