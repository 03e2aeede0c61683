package ac;

import ab.g_2;

import java.util.concurrent.atomic.AtomicReferenceArray;

import wb.e0_2;
import wb.h0_2;

final class f_2 extends e0_2 {
   /**
    * The slot count comes from e_2.f(). n() reports the same value, so indexes passed to o must be
    * below it.
    */
   private final AtomicReferenceArray e = new AtomicReferenceArray(e_2.f());

   public f_2(long id, f_2 prev, int pointers) {
      super(id, prev, pointers);
   }

   @Override
   public int n() {
      return e_2.f();
   }

   @Override
   public void o(int index, Throwable cause, g_2 context) {
      h0_2 marker = e_2.c();
      // The marker is stored in the slot before p() runs.
      this.r().set(index, marker);
      this.p();
   }

   public final AtomicReferenceArray r() {
      return this.e;
   }

   @Override
   public String toString() {
      return "SemaphoreSegment[id=" + this.c + ", hashCode=" + this.hashCode() + ']';
   }
}
