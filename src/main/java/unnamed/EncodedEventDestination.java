package unnamed;

import java.util.Set;

/**
 * A destination that names the payload encodings it accepts.
 */
public interface EncodedEventDestination extends EventDestination {
    Set getEncodings();
}
