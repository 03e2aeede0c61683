/*
 * Supplies a Cache by resolving a Context, Client, Service and Holder from four injected providers
 * and handing them to RepositoryModule.provide. Field names do not match what they yield:
 * configProvider is cast to Client and clockProvider to Holder. get resolves every provider on
 * each call, while the static provideRepository lets callers pass already-built values directly.
 */
package app.provider;

import android.content.Context;

import app.client.Client;
import app.holder.Holder;
import app.worker.Cache;
import app.worker.Service;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RepositoryFactory implements Factory {
   private final Provider contextProvider;
   private final Provider configProvider;
   private final Provider serviceProvider;
   private final Provider clockProvider;

   public RepositoryFactory(Provider contextProvider, Provider configProvider, Provider serviceProvider, Provider clockProvider) {
      this.contextProvider = contextProvider;
      this.configProvider = configProvider;
      this.serviceProvider = serviceProvider;
      this.clockProvider = clockProvider;
   }

   public static RepositoryFactory create(Provider contextProvider, Provider configProvider, Provider serviceProvider, Provider clockProvider) {
      return new RepositoryFactory(contextProvider, configProvider, serviceProvider, clockProvider);
   }

   public static Cache provideRepository(Context context, Client client, Service service, Holder holder) {
      // Preconditions.checkNotNull throws a NullPointerException with this message when
      // RepositoryModule.provide returns null, so callers never receive a null Cache.
      return (Cache) Preconditions.checkNotNull(RepositoryModule.provide(context, client, service, holder), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public Cache get() {
      return provideRepository((Context)this.contextProvider.get(), (Client)this.configProvider.get(), (Service)this.serviceProvider.get(), (Holder)this.clockProvider.get());
   }
}
