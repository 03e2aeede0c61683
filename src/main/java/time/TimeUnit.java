package time;

/**
 * A unit of time (second, minute, ...).
 */
public interface TimeUnit {
  long getQuantity();

  /** The length of one unit, in the measure of a Duration's remainder (delta). */
  long getMaxQuantity();
}
