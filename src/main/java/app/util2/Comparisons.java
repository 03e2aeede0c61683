/*
 * Public entry point that delegates to the package-private null-safe comparison.
 */
package app.util2;

public abstract class Comparisons extends NullSafeCompare {
	public static int compareNullSafe(
		final Comparable alpha,
		final Comparable beta
	) {
		return NullSafeCompare.compareNullSafe(alpha, beta);
	}
}
