package unnamed;

/**
 * A curve through knots, with one or more value columns, and its slopes.
 */
public abstract class CurveFitter {

    public abstract double value(double x, int valueIndex);

    /**
     * Writes the value of each column at x into the caller's results array.
     */
    public abstract void fillValues(double x, double[] results);

    public abstract void fillFloatValues(double x, float[] results);

    public abstract double derivative(double x, int valueIndex);

    public abstract void fillDerivatives(double x, double[] results);

    public abstract double[] getKnots();
}
