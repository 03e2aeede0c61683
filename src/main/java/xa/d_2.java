package xa;

import java.util.AbstractList;
import java.util.List;

public abstract class d_2 extends AbstractList implements List {
    protected d_2() {
    }

    /**
     * remove(int) and size() are final, so subclasses implement b() and a() instead.
     */
    @Override
    public final Object remove(int index) {
        return b(index);
    }

    @Override
    public final int size() {
        return a();
    }

    // Element count supplied by the subclass.
    public abstract int a();

    // Removes and returns the element at the given index.
    public abstract Object b(int index);
}
