/*
 * Mutable pair of ints whose public fields are read and written directly.
 */
package app.effect;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
