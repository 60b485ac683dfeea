package unnamed;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Makes JSON writers over a stream.
 */
public class rm {
    public sm a(OutputStream out, Charset charset) {
        return new sm(new OutputStreamWriter(out, charset));
    }
}
