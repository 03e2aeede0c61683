package app.zenrino;

import ub.FlowCollector;

public abstract class g_2 {
    // Rethrows the exception unless it belongs to the given collector
    public static final void a(a_2 exception, FlowCollector collector) {
        // Identity comparison: only an exception raised for this exact collector instance is
        // swallowed.
        if (exception.a != collector) {
            throw exception;
        }
    }
}
