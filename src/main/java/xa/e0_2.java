/*
 * Static map helpers gathered in one class. Each method passes its arguments unchanged to the
 * same-named method of g0_2, h0_2 or j0_2 and returns that result.
 */
package xa;

import java.util.List;
import java.util.Map;

import wa.Pair;

public abstract class e0_2 extends j0_2 {
    /**
     * a, b, c and d delegate to g0_2.
     */
    public static Map a(Map map) {
        return g0_2.a(map);
    }

    public static Map b() {
        return g0_2.b();
    }

    public static int c(int value) {
        return g0_2.c(value);
    }

    public static Map d(Pair pair) {
        return g0_2.d(pair);
    }

    /**
     * f through r delegate to h0_2.
     */
    public static Map f() {
        return h0_2.f();
    }

    public static Map g(Pair... pairs) {
        return h0_2.g(pairs);
    }

    public static Map h(Pair... pairs) {
        return h0_2.h(pairs);
    }

    public static Map j(Map map, Map other) {
        return h0_2.j(map, other);
    }

    public static Map k(Map map, Pair pair) {
        return h0_2.k(map, pair);
    }

    public static Map n(Iterable iterable) {
        return h0_2.n(iterable);
    }

    public static Map p(Map map) {
        return h0_2.p(map);
    }

    public static Map r(Map map) {
        return h0_2.r(map);
    }

    /**
     * s is the only method routed to the superclass j0_2.
     */
    public static List s(Map map) {
        return j0_2.s(map);
    }
}
