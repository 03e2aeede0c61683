package e1;

/**
 * Takes the values bound to a query's numbered slots (1 to the slot count): g0 a null, J a long,
 * A a double, s a text, O bytes.
 */
public interface d_2 {
    void g0(int index);

    void J(int index, long value);

    void A(int index, double value);

    void s(int index, String value);

    void O(int index, byte[] value);

    void close();
}
