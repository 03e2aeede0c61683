package app.thinglist;

/**
 * Solver-wide settings: the dictionary the searches run on and how the solver loads its
 * preferences (1 = synchronously on first setup, otherwise asynchronously).
 */
public class SolverConfig {
    public static String dictionary = "";

    public static int loadMode;
}
