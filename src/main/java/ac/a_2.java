package ac;

import ab.d_2;

public interface a_2 {
   boolean a();

   Object b(Object arg, d_2 completion);

   void c(Object arg);

   abstract class a_3 {
      /**
       * A non-null superCalls always throws. Otherwise defaults are applied and c is called with
       * the result.
       */
      public static void a(a_2 target, Object arg, int defaultsMask, Object superCalls) {
         if (superCalls != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
         } else {
            // the first argument falls back to null when its default bit is set
            if ((defaultsMask & 1) != 0) {
               arg = null;
            }

            target.c(arg);
         }
      }
   }
}
