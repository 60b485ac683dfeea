/*
 * Fits a piecewise cubic Hermite curve through knots, where each knot carries one or more values,
 * and evaluates values and derivatives at any x. The constructor derives one tangent per knot and
 * value from the neighbouring secants, then rescales tangent pairs so each piece stays monotonic.
 * value, fillValues and fillFloatValues feed those tangents to hermiteValueTerm; derivative and
 * fillDerivatives use hermiteDerivativeTerm divided by the interval width. Outside the knot range,
 * the extrapolate flag picks either a line along the end tangent or the end value. fromString and
 * fromSamples build a single-value spline from evenly spaced samples.
 */
package unnamed;

import java.util.Arrays;

public class AkimaSpline extends CurveFitter {

    /**
     * Knot positions, scanned in ascending order by every evaluation method.
     */
    public double[] xs;
    /**
     * ys[i][v] is value v at knot i, and every row is assumed to have the length of ys[0].
     */
    public double[][] ys;
    /**
     * Tangents (dy/dx per unit x) for each knot and value, laid out like ys.
     */
    public double[][] slopes;
    /**
     * Scratch array reused by fillValues and fillFloatValues for the end tangents when
     * extrapolating, so fill calls on one instance must not overlap.
     */
    public double[] derivBuffer;

    public boolean extrapolate = true;

    /**
     * Requires at least two knots in strictly increasing order: dydxs[numPoints - 2] needs two
     * points, and equal xs give a zero width. The arrays are stored without copying, so later
     * edits to them change the spline.
     */
    public AkimaSpline(double[] xs,
                        double[][] ys
    ) {
        int numPoints = xs.length;
        int numValues = ys[0].length;

        this.derivBuffer = new double[numValues];

        double[][] dydxs = new double[numPoints - 1][numValues];
        double[][] slopes = new double[numPoints][numValues];
        for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
            for (int i = 0; i < numPoints - 1; i++) {
                double width = xs[i + 1] - xs[i];
                dydxs[i][valueIndex] = (ys[i + 1][valueIndex] - ys[i][valueIndex]) / width;
                if (i == 0) {
                    slopes[i][valueIndex] = dydxs[i][valueIndex];
                } else {
                    // The interior tangent is the mean of the two adjoining secants; for example,
                    // secants 2 and 4 give 3. Secants of opposite signs (a peak or a dip) give 0.
                    // The end knots take their single secant.
                    slopes[i][valueIndex] = dydxs[i - 1][valueIndex] * dydxs[i][valueIndex] < 0 ? 0
                            : 0.5 * (dydxs[i - 1][valueIndex] + dydxs[i][valueIndex]);
                }

            }
            slopes[numPoints - 1][valueIndex] = dydxs[numPoints - 2][valueIndex];
        }

        // limit the tangents so the curve stays monotonic between points
        for (int i = 0; i < numPoints - 1; i++) {
            for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
                // A flat interval forces both of its end tangents to zero so the piece stays flat.
                // This can override a tangent that the previous interval already limited.
                if (dydxs[i][valueIndex] == 0) {
                    slopes[i][valueIndex] = 0;
                    slopes[i + 1][valueIndex] = 0;
                } else {
                    // Intervals run left to right, so a knot shared by two intervals can be
                    // rescaled twice, the second time from its already reduced tangent.
                    double dydxFirst = slopes[i][valueIndex] / dydxs[i][valueIndex];
                    double dydxSecond = slopes[i + 1][valueIndex] / dydxs[i][valueIndex];
                    double h = Math.hypot(dydxFirst, dydxSecond);
                    // Rescales the two tangent-to-secant ratios onto a circle of radius 3 when
                    // their length exceeds 3. Example: ratios 6 and 8 give h = 10, scale 0.3, new
                    // ratios 1.8 and 2.4.
                    if (h > 3.0) {
                        double slopeNormalizer = 3.0 / h;
                        slopes[i][valueIndex] = slopeNormalizer * dydxFirst * dydxs[i][valueIndex];
                        slopes[i + 1][valueIndex] = slopeNormalizer * dydxSecond * dydxs[i][valueIndex];
                    }
                }
            }

        }

        this.xs = xs;
        this.ys = ys;
        this.slopes = slopes;
    }

    /**
     * Parses text such as "(0, 0.5, 1)" into samples 0, 0.5 and 1 by splitting at commas between
     * the first '(' and the following ')'. Double.parseDouble throws NumberFormatException on a
     * malformed entry. The buffer is sized from the text length and trimmed to the parsed count
     * before fromSamples.
     */
    public static AkimaSpline fromString(String str) {
        double[] arr = new double[str.length() / 2];
        int opening = str.indexOf('(');
        int comma = str.indexOf(',', opening + 1);
        int index = 0;
        while (comma != -1) {
            arr[index] = Double.parseDouble(str.substring(opening + 1, comma).trim());
            opening = comma;
            comma = str.indexOf(',', opening + 1);
            index++;
        }

        int closing = str.indexOf(')', opening + 1);
        // The last number has no comma after it, so it is read up to the closing parenthesis.
        arr[index] = Double.parseDouble(str.substring(opening + 1, closing).trim());

        arr = Arrays.copyOf(arr, index + 1);
        return fromSamples(arr);
    }

    /**
     * Builds a spline through samples equally spaced over [0, 1], padded with
     * shifted copies of the samples on both sides.
     */
    public static AkimaSpline fromSamples(double[] samples) {
        // k is the number of gaps between samples, and sample i sits at x = i / k.
        int k = samples.length - 1;
        // Length 3k + 1: the k + 1 samples plus k shifted copies on each side.
        double[][] ys = new double[3 + 3 * k - 2][1];
        double[] xs = new double[ys.length];

        for (int i = 0; i <= k; i++) {
            double point = samples[i];

            int index = i + k;
            ys[index][0] = point;
            xs[index] = 1.0 / k * i;

            // Example with k = 2 and samples a, b, c: indices 2 to 4 hold a, b, c at x 0, 0.5, 1.
            // Indices 5 and 6 hold b + 1 and c + 1 at x 1.5 and 2. Indices 0 and 1 hold b - 1.5
            // and c - 1.5 at x -1 and -0.5. The first sample gets no copies.
            if (i > 0) {
                ys[index + k][0] = point + 1;
                xs[index + k] = 1.0 / k * i + 1;
                ys[i - 1][0] = point - 1 - 1.0/k;
                xs[i - 1] = 1.0 / k * i + -1 - 1.0/k;
            }
        }

        return new AkimaSpline(xs, ys);
    }

    /**
     * A linear scan finds the first interval whose right knot exceeds x, then blends its end
     * values and tangents. Example: knots 0 and 2 with x = 0.5 give width 2 and t = 0.25. A NaN x
     * fails every comparison and returns 0.
     */
    @Override
    public double value(double x, int valueIndex) {
        if (extrapolate) {
            if (x <= xs[0]) {
                // The slope comes from derivative at the end knot, so the line meets the curve
                // with a matching slope.
                double slope = derivative(xs[0], valueIndex);
                return ys[0][valueIndex] + (x - xs[0]) * slope;
            }
            if (x >= xs[xs.length - 1]) {
                double slope = derivative(xs[xs.length - 1], valueIndex);
                return ys[xs.length - 1][valueIndex] + (x - xs[xs.length - 1]) * slope;
            }
        } else {
            if (x <= xs[0]) {
                return ys[0][valueIndex];
            }
            if (x >= xs[xs.length - 1]) {
                return ys[xs.length - 1][valueIndex];
            }
        }


        for (int i = 0; i < xs.length - 1; i++) {
            // An exact hit on a knot returns the stored value without evaluating the cubic.
            if (x == xs[i]) {
                return ys[i][valueIndex];
            }

            if (x < xs[i + 1]) {
                double width = xs[i + 1] - xs[i];
                double normalized = (x - xs[i]) / width;

                double firstValue = ys[i][valueIndex];
                double secondValue = ys[i + 1][valueIndex];

                double firstSlope = slopes[i][valueIndex];
                double secondSlope = slopes[i + 1][valueIndex];

                return hermiteValueTerm(width, normalized, firstValue, secondValue, firstSlope, secondSlope);
            }
        }

        return 0;
    }

    /**
     * Uses the same edge handling and interval search as value, for every value at once; results
     * needs at least ys[0].length entries. On an exact knot, the stored values are written and
     * then rewritten by the Hermite term at t = 0, which reduces to the same values. A NaN x
     * leaves results untouched.
     */
    @Override
    public void fillValues(double x, double[] results) {
        final int numValues = ys[0].length;
        if (extrapolate) {
            if (x <= xs[0]) {
                fillDerivatives(xs[0], derivBuffer);
                for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
                    results[valueIndex] = ys[0][valueIndex] + (x - xs[0]) * derivBuffer[valueIndex];
                }
                return;
            }
            if (x >= xs[xs.length - 1]) {
                fillDerivatives(xs[xs.length - 1], derivBuffer);
                for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
                    results[valueIndex] = ys[xs.length - 1][valueIndex] + (x - xs[xs.length - 1]) * derivBuffer[valueIndex];
                }
                return;
            }
        } else {
            if (x <= xs[0]) {
                for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
                    results[valueIndex] = ys[0][valueIndex];
                }
                return;
            }
            if (x >= xs[xs.length - 1]) {
                for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
                    results[valueIndex] = ys[xs.length - 1][valueIndex];
                }
                return;
            }
        }


        for (int i = 0; i < xs.length - 1; i++) {
            if (x == xs[i]) {
                for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
                    results[valueIndex] = ys[i][valueIndex];
                }
            }

            if (x < xs[i + 1]) {
                double width = xs[i + 1] - xs[i];
                double normalized = (x - xs[i]) / width;

                for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
                    double firstValue = ys[i][valueIndex];
                    double secondValue = ys[i + 1][valueIndex];

                    double firstSlope = slopes[i][valueIndex];
                    double secondSlope = slopes[i + 1][valueIndex];

                    results[valueIndex] = hermiteValueTerm(width, normalized, firstValue, secondValue, firstSlope, secondSlope);
                }

                return;
            }
        }
    }

    /**
     * Matches fillValues but rounds each result to float only after the double computation.
     */
    @Override
    public void fillFloatValues(double x, float[] results) {
        final int numValues = ys[0].length;
        if (extrapolate) {
            if (x <= xs[0]) {
                fillDerivatives(xs[0], derivBuffer);
                for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
                    results[valueIndex] = (float) (ys[0][valueIndex] + (x - xs[0]) * derivBuffer[valueIndex]);
                }
                return;
            }
            if (x >= xs[xs.length - 1]) {
                fillDerivatives(xs[xs.length - 1], derivBuffer);
                for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
                    results[valueIndex] = (float) (ys[xs.length - 1][valueIndex] + (x - xs[xs.length - 1]) * derivBuffer[valueIndex]);
                }
                return;
            }
        } else {
            if (x <= xs[0]) {
                for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
                    results[valueIndex] = (float) ys[0][valueIndex];
                }
                return;
            }
            if (x >= xs[xs.length - 1]) {
                for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
                    results[valueIndex] = (float) ys[xs.length - 1][valueIndex];
                }
                return;
            }
        }


        for (int i = 0; i < xs.length - 1; i++) {
            if (x == xs[i]) {
                for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
                    results[valueIndex] = (float) ys[i][valueIndex];
                }
            }

            if (x < xs[i + 1]) {
                double width = xs[i + 1] - xs[i];
                double normalized = (x - xs[i]) / width;

                for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
                    double firstValue = ys[i][valueIndex];
                    double secondValue = ys[i + 1][valueIndex];

                    double firstSlope = slopes[i][valueIndex];
                    double secondSlope = slopes[i + 1][valueIndex];

                    results[valueIndex] = (float) hermiteValueTerm(width, normalized, firstValue, secondValue, firstSlope, secondSlope);
                }

                return;
            }
        }
    }

    /**
     * Derivative of hermiteValueTerm with respect to t; callers divide by length to get dy/dx. At
     * t = 0 it gives length * firstSlope and at t = 1 length * secondSlope, so the division
     * returns the knot tangents.
     */
    public static double hermiteDerivativeTerm(double length,
                                                double t,
                                                double firstValue,
                                                double secondValue,
                                                double firstSlope,
                                                double secondSlope
    ) {
        return -6 * (t * t) * secondValue
                + 6 * t * secondValue
                + 6 * (t * t) * firstValue
                - 6 * t * firstValue
                + 3 * length * secondSlope * (t * t)
                + 3 * length * firstSlope * (t * t)
                - 2 * length * secondSlope * t
                - 4 * length * firstSlope * t
                + length * firstSlope;
    }

    /**
     * Cubic Hermite form for t in [0, 1]: firstValue(2t^3 - 3t^2 + 1) + secondValue(3t^2 - 2t^3) +
     * length*firstSlope(t^3 - 2t^2 + t) + length*secondSlope(t^3 - t^2). Slopes are scaled by
     * length because they are per unit x while t is per interval. Example: t = 0.5 gives the mean
     * of the values plus length*(firstSlope - secondSlope)/8.
     */
    public static double hermiteValueTerm(double length,
                                           double t,
                                           double firstValue,
                                           double secondValue,
                                           double firstSlope,
                                           double secondSlope
    ) {
        return -2 * (t * t * t) * secondValue +
                3 * (t * t) * secondValue +
                2 * (t * t * t) * firstValue -
                3 * (t * t) * firstValue +
                firstValue +
                length * secondSlope * (t * t * t) +
                length * firstSlope * (t * t * t) -
                length * secondSlope * (t * t) -
                2 * length * firstSlope * (t * t) +
                length * firstSlope * t;
    }

    /**
     * Clamps x into the knot range, so outside it this returns the end tangent whatever
     * extrapolate holds. The <= test puts an interior knot in its left interval at t = 1, which
     * yields that knot's stored tangent. A NaN x returns 0.
     */
    @Override
    public double derivative(double x, int valueIndex) {
        int size = xs.length;
        if (x < xs[0]) {
            x = xs[0];
        }
        if (x >= xs[size - 1]) {
            x = xs[size - 1];
        }

        for (int i = 0; i < size - 1; i++) {
            if (x <= xs[i + 1]) {
                double width = xs[i + 1] - xs[i];
                double normalized = (x - xs[i]) / width;

                double firstValue = ys[i][valueIndex];
                double secondValue = ys[i + 1][valueIndex];

                double firstSlope = slopes[i][valueIndex];
                double secondSlope = slopes[i + 1][valueIndex];

                return hermiteDerivativeTerm(width, normalized, firstValue, secondValue, firstSlope, secondSlope)
                        / width;
            }
        }
        return 0;
    }

    /**
     * Same clamping and search as derivative, for every value at once; a NaN x leaves results
     * untouched.
     */
    @Override
    public void fillDerivatives(double x, double[] results) {
        int size = xs.length;
        final int numValues = ys[0].length;
        if (x <= xs[0]) {
            x = xs[0];
        }
        if (x >= xs[size - 1]) {
            x = xs[size - 1];
        }

        for (int i = 0; i < size - 1; i++) {
            if (x <= xs[i + 1]) {
                double width = xs[i + 1] - xs[i];
                double normalized = (x - xs[i]) / width;

                for (int valueIndex = 0; valueIndex < numValues; valueIndex++) {
                    double firstValue = ys[i][valueIndex];
                    double secondValue = ys[i + 1][valueIndex];

                    double firstSlope = slopes[i][valueIndex];
                    double secondSlope = slopes[i + 1][valueIndex];
                    results[valueIndex] = hermiteDerivativeTerm(width, normalized, firstValue, secondValue, firstSlope, secondSlope)
                            / width;
                }

                return;
            }
        }
    }

    /**
     * Returns the knot array itself, not a copy.
     */
    @Override
    public double[] getKnots() {
        return xs;
    }
}
