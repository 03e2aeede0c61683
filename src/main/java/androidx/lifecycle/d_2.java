package androidx.lifecycle;

import ab.g_2;

import java.io.Closeable;

import rb.k0_2;
import rb.z1_2;

public final class d_2 implements Closeable, k0_2 {
   private final g_2 a;

   public d_2(g_2 context) {
      this.a = context;
   }

   @Override
   public g_2 N() {
      return this.a;
   }

   /**
    * Closing passes the context fixed at construction to z1_2.d.
    */
   @Override
   public void close() {
      z1_2.d(this.N(), null, 1, null);
   }
}
