package androidx.lifecycle;

import rb.k0_2;
import rb.r2_2;
import rb.z0_2;

public abstract class d1_2 {
   // returns the scope stored under the job key, storing a new one if none exists yet
   public static final k0_2 a(c1_2 holder) {
      k0_2 scope = (k0_2)holder.c("androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY");
      if (scope != null) {
         return scope;
      } else {
         // The result of holder.e is returned, not the newly built d_2, so any value already
         // stored under the key wins.
         Object created = holder.e("androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY", new d_2(r2_2.b(null, 1, null).plus(z0_2.c().C0())));
         return (k0_2)created;
      }
   }
}
