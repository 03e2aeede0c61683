/*
 * Static collection helpers gathered behind one class. Every method makes a single call to the
 * same-named static method of x_2, o_2, p_2, q_2, u_2 or w_2, passes its arguments in the same
 * order and returns that result unchanged. x_2 is also the superclass. No method adds checks or
 * conversions of its own, so behavior on empty, null or invalid input is whatever the target
 * method does.
 */
package xa;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public abstract class n_2 extends x_2 {
    /**
     * A passes the caller's Appendable and the nine formatting arguments through and returns the
     * Appendable that x_2.A returns.
     */
    public static Appendable A(Iterable iterable, Appendable appendable, CharSequence first, CharSequence second,
            CharSequence third, int count, CharSequence fourth, hb.l_2 function, int mask, Object extra) {
        return x_2.A(iterable, appendable, first, second, third, count, fourth, function, mask, extra);
    }

    /**
     * C takes the same arguments without the Appendable and returns a String instead.
     */
    public static String C(Iterable iterable, CharSequence first, CharSequence second, CharSequence third,
            int count, CharSequence fourth, hb.l_2 function, int mask, Object extra) {
        return x_2.C(iterable, first, second, third, count, fourth, function, mask, extra);
    }

    /**
     * D through T all go to x_2.
     */
    public static Object D(List list) {
        return x_2.D(list);
    }

    public static Comparable E(Iterable iterable) {
        return x_2.E(iterable);
    }

    public static Comparable F(Iterable iterable) {
        return x_2.F(iterable);
    }

    public static List G(Iterable iterable, Object element) {
        return x_2.G(iterable, element);
    }

    public static List H(Collection collection, Object element) {
        return x_2.H(collection, element);
    }

    public static Object I(Iterable iterable) {
        return x_2.I(iterable);
    }

    public static List K(Iterable iterable) {
        return x_2.K(iterable);
    }

    public static List L(Iterable iterable, Comparator comparator) {
        return x_2.L(iterable, comparator);
    }

    public static List M(Iterable iterable, int count) {
        return x_2.M(iterable, count);
    }

    public static List O(Iterable iterable) {
        return x_2.O(iterable);
    }

    public static List Q(Collection collection) {
        return x_2.Q(collection);
    }

    public static Set R(Iterable iterable) {
        return x_2.R(iterable);
    }

    public static Set S(Iterable iterable) {
        return x_2.S(iterable);
    }

    public static List T(Iterable iterable, Iterable other) {
        return x_2.T(iterable, other);
    }

    /**
     * b goes to o_2, and d through k go to p_2.
     */
    public static List b(Object element) {
        return o_2.b(element);
    }

    public static List d() {
        return p_2.d();
    }

    /**
     * e returns an mb.IntRange built by p_2 from the collection.
     */
    public static mb.IntRange e(Collection collection) {
        return p_2.e(collection);
    }

    public static int f(List list) {
        return p_2.f(list);
    }

    public static List g(Object... elements) {
        return p_2.g(elements);
    }

    public static List h(Object... elements) {
        return p_2.h(elements);
    }

    public static List i(List list) {
        return p_2.i(list);
    }

    /**
     * j and k take no arguments and return nothing.
     */
    public static void j() {
        p_2.j();
    }

    public static void k() {
        p_2.k();
    }

    /**
     * l and m go to q_2, p and q go to u_2, and r goes to w_2.
     */
    public static int l(Iterable iterable, int value) {
        return q_2.l(iterable, value);
    }

    public static List m(Iterable iterable) {
        return q_2.m(iterable);
    }

    public static boolean p(Collection collection, Iterable elements) {
        return u_2.p(collection, elements);
    }

    public static Object q(List list) {
        return u_2.q(list);
    }

    public static SortedSet r(Iterable iterable) {
        return w_2.r(iterable);
    }

    /**
     * s returns an ob.Sequence; s through y go back to x_2.
     */
    public static ob.Sequence s(Iterable iterable) {
        return x_2.s(iterable);
    }

    public static Object t(Iterable iterable, int index) {
        return x_2.t(iterable, index);
    }

    public static List v(Iterable iterable) {
        return x_2.v(iterable);
    }

    public static Object x(Iterable iterable) {
        return x_2.x(iterable);
    }

    public static Object y(List list) {
        return x_2.y(list);
    }
}
