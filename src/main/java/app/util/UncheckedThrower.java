package app.util;

import app.async.ResumeHandle;
import app.callback.CallbackException;
import app.callback.Callbacks;

public final class UncheckedThrower implements Callbacks {
    @Override
    public Object invoke(CallbackException exception, ResumeHandle continuation) {
        // rethrow never returns; this throw only lets the method compile without a return value.
        throw UncheckedThrower.rethrow(exception);
    }

    // Throws the given throwable without the compiler requiring it to be declared.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
