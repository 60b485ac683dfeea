/*
 * Abstract holder of a static method whose body does nothing.
 */
package unnamed;

public abstract class NoOp {
    public static void noOp() {}
}
