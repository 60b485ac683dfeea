/*
 * Single-method source from which callers obtain a DataEncoder instance.
 */
package unnamed;

public interface EncoderProvider {
    DataEncoder getEncoder();
}
