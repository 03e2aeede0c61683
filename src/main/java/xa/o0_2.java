/*
 * Rejects a size and step unless both are positive, throwing IllegalArgumentException.
 */
package xa;

public abstract class o0_2 {
    public static final void a(int size, int step) {
        if (size <= 0 || step <= 0) {
            // When the values are equal, only size is named; size 0 with step 3 names both.
            String message = size != step ? "Both size " + size + " and step " + step + " must be greater than zero."
                    : "size " + size + " must be greater than zero.";
            throw new IllegalArgumentException(message.toString());
        }
    }
}
