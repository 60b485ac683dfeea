/*
 * These tests check AkimaSpline, which interpolates several columns of samples over shared knots.
 * Tangents are limited so the curve stays monotonic between samples, points outside the knots are
 * extrapolated linearly unless extrapolate is false, and a spline can also be parsed from a
 * string.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AkimaSplineTest {

    /**
     * Tolerance for the comparisons of doubles.
     */
    private static final double E = 1e-9;

    /**
     * Knots 0, 1, 2 and so on; column 0 holds the samples and column 1 their negatives, so every
     * value and slope of column 1 is the negative of column 0's.
     */
    private static AkimaSpline spline(double... ys) {
        double[][] rows = new double[ys.length][];
        double[] xs = new double[ys.length];
        for (int i = 0; i < ys.length; i++) {
            xs[i] = i;
            rows[i] = new double[] {ys[i], -ys[i]};
        }
        return new AkimaSpline(xs, rows);
    }

    @Test
    public void interpolatesItsSamplesAndSlopes() {
        // secants 1 and 3 give the tangents 1, 2 and 3
        AkimaSpline spline = spline(0, 1, 4);
        assertEquals(1, spline.value(1, 0), E);
        // The Hermite form between 0 and 1 with tangents 1 and 2 gives 0.5 * 0 + 0.125 * 1 + 0.5 *
        // 1 - 0.125 * 2 = 0.375.
        assertEquals(0.375, spline.value(0.5, 0), E);
        assertEquals(1, spline.derivative(0, 0), E);
        assertEquals(2, spline.derivative(1, 0), E);
        assertEquals(-3, spline.derivative(2, 1), E);
        double[] values = new double[2];
        spline.fillValues(0.5, values);
        assertArrayEquals(new double[] {0.375, -0.375}, values, E);
        float[] floats = new float[2];
        spline.fillFloatValues(1, floats);
        assertArrayEquals(new float[] {1, -1}, floats, 1e-6f);
        spline.fillDerivatives(1, values);
        assertArrayEquals(new double[] {2, -2}, values, E);
    }

    @Test
    public void limitsTangentsToKeepTheCurveMonotonic() {
        // a flat segment zeroes both its tangents
        AkimaSpline flat = spline(1, 1, 2);
        assertEquals(0, flat.derivative(1, 0), E);
        assertEquals(1, flat.value(0.5, 0), E);
        // secants 0.1 and 9.9: the ratios 1 and 50 are scaled onto the radius 3
        AkimaSpline steep = spline(0, 0.1, 10);
        // With secant 0.1 the tangent ratios are 1 and 50, beyond the radius 3, so they are scaled
        // by 3 / hypot(1, 50), leaving a tangent of 3 * 50 / hypot(1, 50) * 0.1.
        assertEquals(3 * 50 / Math.hypot(1, 50) * 0.1, steep.derivative(1, 0), E);
        // secants 1 and 9: the ratios 1 and 5 lie past the radius 3, and the curve keeps rising
        AkimaSpline rise = spline(0, 1, 10);
        // Each sample is checked against the one 0.1 before it, so any dip between knots would
        // fail.
        for (double x = 0.1; x <= 2; x += 0.1) {
            assertTrue(rise.value(x, 0) > rise.value(x - 0.1, 0));
        }
        // a rise then a steeper fall: the peak's tangent is 0, so the curve stays below the peak
        AkimaSpline peak = spline(0, 1, -2);
        assertEquals(0, peak.derivative(1, 0), E);
        assertTrue(peak.value(0.9, 0) <= 1);
    }

    @Test
    public void extrapolatesLinearlyOnlyWhenAsked() {
        AkimaSpline spline = spline(0, 1, 4);
        // The line goes on with the end slopes 1 and 3: 0 - 1 = -1 and 4 + 3 = 7.
        assertEquals(-1, spline.value(-1, 0), E);
        assertEquals(7, spline.value(3, 0), E);
        double[] values = new double[2];
        spline.fillValues(3, values);
        assertArrayEquals(new double[] {7, -7}, values, E);
        // Without extrapolation a point outside the knots takes the nearest end sample.
        spline.extrapolate = false;
        assertEquals(0, spline.value(-1, 0), E);
        assertEquals(4, spline.value(3, 0), E);
        spline.fillValues(-1, values);
        assertArrayEquals(new double[] {0, 0}, values, E);
    }

    @Test
    public void parsesItsWaveString() {
        // Spaces around the commas are accepted, and the three values give knots from -1 to 2 in
        // steps of 0.5.
        AkimaSpline spline = AkimaSpline.fromString("(0, 0.3 ,1)");
        assertArrayEquals(new double[] {-1, -0.5, 0, 0.5, 1, 1.5, 2}, spline.getKnots(), E);
        assertEquals(-1.2, spline.value(-1, 0), E);
        assertEquals(0.3, spline.value(0.5, 0), E);
        assertEquals(1.3, spline.value(1.5, 0), E);
    }
}
