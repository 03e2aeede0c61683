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

  /** The opposite of isNegative. */
  boolean isPast();
}
