/*
 * Supplies a Service by resolving a Holder from a single delegate provider and passing it to
 * ServiceFactory.provide. A null result is rejected with a NullPointerException rather than
 * returned.
 */
package app.provider;

import app.holder.Holder;
import app.worker.Service;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ServiceModule implements Factory {
   private final Provider delegate;

   public ServiceModule(Provider delegate) {
      this.delegate = delegate;
   }

   public static Service provideService(Holder holder) {
      return (Service) Preconditions.checkNotNull(ServiceFactory.provide(holder), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static ServiceModule create(Provider delegate) {
      return new ServiceModule(delegate);
   }

   @Override
   public Service get() {
      return provideService((Holder)this.delegate.get());
   }
}
