package androidx.lifecycle;

import ab.d_2;

public interface d0_2 {
   /**
    * emit takes the value and a completion as its final argument.
    */
   Object emit(Object value, d_2 completion);
}
