package time;

/**
 * Formats durations of one time unit as text; FormatFactory makes one per unit.
 */
public interface TimeFormat {
}
