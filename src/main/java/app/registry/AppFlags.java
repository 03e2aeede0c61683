package app.registry;

/**
 * App-wide flags set by the games.
 */
public abstract class AppFlags {
    /** Set once a puzzle has been solved outright in this run. */
    public static boolean puzzleCompleted;
}
