/*
 * Orders possibly null Comparables, placing null before any non-null value.
 */
package app.util2;

abstract class NullSafeCompare {
	public static int compareNullSafe(Comparable alpha, Comparable beta) {
		// The same reference, including both null, returns 0 without calling compareTo.
		if (alpha == beta) return 0;
		if (alpha == null) return -1;
		if (beta == null) return 1;
		return alpha.compareTo(beta);
	}
}
