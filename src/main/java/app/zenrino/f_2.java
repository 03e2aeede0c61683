/*
 * Pairs a Throwable with a CoroutineContext; get, fold, plus and minusKey all forward straight to
 * the wrapped context and never read the throwable.
 */
package app.zenrino;

import ab.CoroutineContext;

import app.callbacks.Function2;

// Context wrapper that carries a throwable and delegates everything else
public final class f_2 implements CoroutineContext {

    /**
     * Public so holders of the wrapper can read the cause; no context operation uses it.
     */
    public final Throwable a;
    private final CoroutineContext b;

    public f_2(Throwable cause, CoroutineContext delegate) {
        this.a = cause;
        this.b = delegate;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return b.fold(initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return b.get(key);

    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return b.minusKey(key);

    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        // Returns the delegate's own combination, not a new f_2, so the cause is dropped from the
        // result.
        return b.plus(context);

    }

}
