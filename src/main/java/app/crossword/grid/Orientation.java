/*
 * Directions a word can run; opposite maps VERTICAL to HORIZONTAL, all others to VERTICAL.
 */
package app.crossword.grid;

import java.io.Serializable;

public enum Orientation implements Serializable {
    HORIZONTAL,
    VERTICAL,
    DIAGNOL_TTB,
    DIAGNOL_BTT;
    
    public Orientation opposite() {
        return this == VERTICAL ? HORIZONTAL : VERTICAL;
    }
}
