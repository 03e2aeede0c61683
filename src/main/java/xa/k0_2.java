/*
 * Set helpers whose methods forward their arguments to the same-named method of l0_2, m0_2 or the
 * superclass n0_2 and return the Set that method gives.
 */
package xa;

import java.util.Set;

public abstract class k0_2 extends n0_2 {
    public static Set a(Object element) {
        return l0_2.a(element);
    }

    public static Set b() {
        return m0_2.b();
    }

    public static Set d(Object... elements) {
        return m0_2.d(elements);
    }

    public static Set e(Set set, Object element) {
        return n0_2.e(set, element);
    }

    public static Set f(Set set, Object element) {
        return n0_2.f(set, element);
    }
}
