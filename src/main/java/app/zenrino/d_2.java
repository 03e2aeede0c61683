/*
 * Declares two abstract methods taking an object: a boolean check and a Continuation-array result.
 */
package app.zenrino;

import ab.Continuation;

public abstract class d_2 {
    public abstract boolean a(Object inputValue);
    public abstract Continuation[] b(Object input);
}
