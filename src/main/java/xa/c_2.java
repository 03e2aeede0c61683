/*
 * Abstract collection base whose final size() returns the count from the subclass's a().
 */
package xa;

import java.util.AbstractCollection;
import java.util.Collection;

public abstract class c_2 extends AbstractCollection implements Collection {
    protected c_2() {
    }

    @Override
    public final int size() {
        return a();
    }

    // Element count supplied by the subclass.
    public abstract int a();
}
