package time;

/**
 * A span of time counted in one unit: quantity units, plus a remainder (delta) smaller than one.
 */
public interface Duration {
  long getQuantity();

  /**
   * The whole quantity without sign, one more when the remainder exceeds the tolerance (percent of
   * a unit).
   */
  long getRoundedQuantity(int tolerance);

  TimeUnit getUnit();

  /** True for a negative quantity. */
  boolean isNegative();

  /** True for a time in the past, a negative quantity; the same as isNegative. */
  boolean isPast();
}
