/*
 * A Serializable strategy that reads a String from a Parser and may throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;

public interface StringReader extends Serializable {

    public String readString(Parser parser) throws IOException;
}
