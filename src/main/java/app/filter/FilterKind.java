/*
 * Two filter kinds, each holding a fixed private integer code.
 */
package app.filter;

public enum FilterKind {

    FIELD(0),

    RANGE(1);

    private final int code;

    private FilterKind(int code) {
        this.code = code;
    }
}
