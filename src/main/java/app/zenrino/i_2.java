/*
 * Singleton: the private constructor leaves the static field a as the only instance.
 */
package app.zenrino;

import ab.Continuation;

import ub.FlowCollector;

import wa.Unit;

// Collector that discards every emitted value
public final class i_2 implements FlowCollector {
    public static final i_2 a = new i_2();

    @Override
    public Object emit(Object value, Continuation continuation) {
        return Unit.INSTANCE;
    }

    private i_2() {
    }
}
