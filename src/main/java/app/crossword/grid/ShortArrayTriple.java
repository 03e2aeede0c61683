/*
 * Keeps three short arrays together, storing the references it is given without copying them.
 */
package app.crossword.grid;

import java.io.Serializable;

public class ShortArrayTriple implements Serializable {
    public short[] firstShorts;
    public short[] secondShorts;
    public short[] thirdShorts;
    public ShortArrayTriple(short[] firstShorts, short[] secondShorts, short[] thirdShorts) {
        this.firstShorts = firstShorts;
        this.secondShorts = secondShorts;
        this.thirdShorts = thirdShorts;
    }
}
