package e1;

/**
 * A query: d gives its text, c hands its bound values, slot by slot, to a d_2.
 */
public interface e_2 {
    String d();

    void c(d_2 visitor);
}
