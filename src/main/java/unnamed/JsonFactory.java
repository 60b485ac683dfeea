/*
 * Wraps the byte stream in a writer of the given charset and hands that writer to a new
 * JsonGenerator.
 */
package unnamed;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Makes JSON writers over a stream.
 */
public class JsonFactory {
    public JsonGenerator createJsonGenerator(OutputStream out, Charset charset) {
        return new JsonGenerator(new OutputStreamWriter(out, charset));
    }
}
