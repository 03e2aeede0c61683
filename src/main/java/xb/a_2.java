/*
 * Starts a coroutine body or a continuation by resuming it once with Unit. Any throwable from that
 * start is routed to the completion continuation and then rethrown. c and d build the coroutine
 * from a p_2 and a receiver, b resumes an existing continuation, and a and sneakyThrow share the
 * failure path.
 */
package xb;

import ab.Continuation;

import bb.IntrinsicsKt;

import app.callbacks.l_2;
import app.callbacks.p_2;

import wa.Result;
import wa.Unit;
import wa.o_2;

import wb.k_2;

public abstract class a_2 {
    private static final void a(Continuation continuation, Throwable th) {
        try {
            Result.Companion companion = Result.Companion;
            // The completion receives a result built from th, and then th is rethrown. If
            // resumeWith itself throws, that throwable propagates instead.
            continuation.resumeWith(Result.b(o_2.a(th)));
            throw th;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void c(p_2 biCallback, Object receiver, Continuation continuation, l_2 callback) {
        try {
            // The coroutine is created unintercepted and then passed through intercepted before
            // its first resume.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(biCallback, receiver, continuation));
            Result.Companion companion = Result.Companion;
            k_2.b(intercepted, Result.b(Unit.INSTANCE), callback);
        } catch (Throwable th) {
            a(continuation, th);
        }
    }

    public static void d(p_2 biCallback, Object receiver, Continuation continuation, l_2 callback, int mask, Object extra) {
        // Bit 4 of the mask drops the callback.
        if ((mask & 4) != 0) {
            callback = null;
        }
        c(biCallback, receiver, continuation, callback);
    }

    public static final void b(Continuation continuation, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            // k_2.c gets a null callback here, unlike c, which passes its callback to k_2.b.
            k_2.c(intercepted, Result.b(Unit.INSTANCE), null, 2, null);
        } catch (Throwable th) {
            a(completion, th);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
