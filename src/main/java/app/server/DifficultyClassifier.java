package app.server;

public class DifficultyClassifier {
    public static boolean debug = false;
    /**
     * Shared by all instances; -1 disables the override.
     */
    public static int previousLevel = -1;

    // Returns the first level whose par time covers the value, keeping the neighbouring previous level when the difference is at most 10%.
    public int classify(double value, int[] parTimes) {
        int rounded = (int)Math.round(value);
        for (int i = 0; i < parTimes.length; ++i) {
            if (rounded <= parTimes[i]) {
                // Only a previous level directly next to i can override it.
                if (previousLevel == -1 || i == previousLevel || Math.abs(i - previousLevel) != 1) return i;
                double parTime = parTimes[previousLevel];
                Double.isNaN(parTime);
                // Relative to the smaller value: 55 against par 50 gives 5/50 = 10%, so the
                // previous level is kept.
                double percent = Math.abs(value - parTime) / Math.min(value, (double)parTimes[previousLevel]) * 100.0;
                if (percent > 10.0) return i;
                System.out.printf("Override difficulty %d to %d, since difference is only %g%% (%g, ParTime %d)\n", i, previousLevel, percent, value, parTimes[previousLevel]);
                return previousLevel;
            }
        }
        // Beyond the last par time; an empty array gives 0.
        return parTimes.length;
    }
}
