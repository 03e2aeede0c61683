/*
 * Exactly one instance exists, exposed as a, because the constructor is private.
 */
package app.zenrino;

import ab.Continuation;
import ab.CoroutineContext;
import ab.EmptyCoroutineContext;

// Continuation with an empty context that ignores every result
final class h_2 implements Continuation {
    public static final h_2 a = new h_2();

    private static final CoroutineContext b = EmptyCoroutineContext.INSTANCE;

    @Override
    public CoroutineContext getContext() {
        return b;
    }

    @Override
    public void resumeWith(Object result) {

    }

    private h_2() {
    }
}
