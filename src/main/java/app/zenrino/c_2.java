/*
 * Holds one shared zero-length Continuation array as a static constant.
 */
package app.zenrino;

import ab.Continuation;

public abstract class c_2 {
    public static final Continuation[] a = new Continuation[0];
}
