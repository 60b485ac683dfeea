package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Content of a given media type that writes itself to a stream.
 */
public abstract class ContentBase {
    public final String mediaType;

    public ContentBase(String mediaType) {
        this.mediaType = mediaType;
    }

    public abstract void writeTo(OutputStream out) throws IOException;

    /** The charset that the media type names, UTF-8 when it names none. */
    public Charset getCharset() {
        // Matches "charset=" in any case. For example, "text/plain; Charset=ISO-8859-1; x=y" gives
        // ISO-8859-1. An unknown name throws from Charset.forName.
        int i = this.mediaType.toLowerCase(Locale.ROOT).indexOf("charset=");
        return i < 0 ? StandardCharsets.UTF_8 : Charset.forName(this.mediaType.substring(i + 8).split(";")[0].trim());
    }
}
