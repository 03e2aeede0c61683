package app.util;

/**
 * Equality of doubles that allows for rounding error, such as a progress summed from parts.
 */
public class Approx {

	private static final double EPSILON = 1e-6;

	public static boolean nearlyEqual(double a, double b) {
		return Math.abs(a - b) < EPSILON;
	}
}
