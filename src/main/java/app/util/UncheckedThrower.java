package app.util;

import app.callbacks.BiCallback;

public final class UncheckedThrower implements BiCallback {
    @Override
    public Object invoke(Object exception, Object continuation) {
        // rethrow never returns; this throw only lets the method compile without a return value.
        throw UncheckedThrower.rethrow((Throwable) exception);
    }

    // Throws the given throwable without the compiler requiring it to be declared.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
