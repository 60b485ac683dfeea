package unnamed;

/** A function object, such as a lambda. */
public interface LambdaBase {
}
