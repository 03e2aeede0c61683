/*
 * Static array helpers that pass their arguments unchanged to the same-named static method of k_2
 * or of the superclass l_2 and return its result.
 */
package xa;

import java.io.IOException;
import java.util.List;

public abstract class h_2 extends l_2 {
    /**
     * b and e go to k_2; all other methods go to l_2.
     */
    public static List b(Object[] array) {
        return k_2.b(array);
    }

    public static void e(int[] array, int first, int second, int third) {
        k_2.e(array, first, second, third);
    }

    public static boolean i(char[] chars, char c) {
        return l_2.i(chars, c);
    }

    public static boolean j(Object[] array, Object element) {
        return l_2.j(array, element);
    }

    public static List k(Object[] array) {
        return l_2.k(array);
    }

    public static Object m(Object[] array) {
        return l_2.m(array);
    }

    public static Object o(Object[] array, int index) {
        return l_2.o(array, index);
    }

    /**
     * t forwards all nine arguments in order and lets an IOException from l_2.t propagate to the
     * caller.
     */
    public static String t(byte[] bytes, CharSequence first, CharSequence second, CharSequence third, int count,
            CharSequence fourth, hb.l_2 function, int mask, Object extra) throws IOException {
        return l_2.t(bytes, first, second, third, count, fourth, function, mask, extra);
    }

    public static char u(char[] chars) {
        return l_2.u(chars);
    }

    public static Object v(Object[] array) {
        return l_2.v(array);
    }

    public static List x(Object[] array) {
        return l_2.x(array);
    }
}
