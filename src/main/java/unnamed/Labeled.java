/*
 * Declares a named type that also exposes a text label.
 */
package unnamed;

public interface Labeled extends Named {
  String label();
}
