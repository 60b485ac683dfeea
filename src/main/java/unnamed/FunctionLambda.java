package unnamed;

/** The class that lambdas extend; each also implements its function interface. */
public abstract class FunctionLambda implements LambdaBase {
}
