package androidx.lifecycle;

import rb.k0_2;

/**
 * Declares no members of its own; subclasses supply what k0_2 requires.
 */
public abstract class q_2 implements k0_2 {
}
