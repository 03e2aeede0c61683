package xa;

import java.util.AbstractSet;
import java.util.Set;

/**
 * Subclasses cannot override size(); they supply the count through a() instead.
 */
public abstract class e_2 extends AbstractSet implements Set {
    protected e_2() {
    }

    @Override
    public final int size() {
        return a();
    }

    // Element count supplied by the subclass.
    public abstract int a();
}
