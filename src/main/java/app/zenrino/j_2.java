/*
 * Holds three shared Symbol constants labelled NULL, UNINITIALIZED and DONE.
 */
package app.zenrino;

import wb.Symbol;

public abstract class j_2 {

    public static final Symbol
            a = new Symbol("NULL"),

    b = new Symbol("UNINITIALIZED"),

    c = new Symbol("DONE");
}
