/*
 * Builds a CountingSource from an Executor, Config, Cache, Client and Policy taken from five typed
 * providers. get resolves all five on each call and forwards them to the static newScheduler,
 * which callers holding the values can also use directly.
 */
package app.provider;

import app.client.Client;
import app.factory.Config;
import app.policy.Policy;
import app.worker.Cache;
import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class SchedulerFactory implements Factory {
   private final Provider <Executor> executor;
   private final Provider<Config> config;
   private final Provider<Cache> cache;
   private final Provider<Client> client;
   private final Provider<Policy> policy;

   public SchedulerFactory(Provider <Executor> executor, Provider<Config> config, Provider<Cache> cache, Provider<Client> client, Provider<Policy> policy) {
      this.executor = executor;
      this.config = config;
      this.cache = cache;
      this.client = client;
      this.policy = policy;
   }

   public static SchedulerFactory create(Provider <Executor> executor, Provider<Config> config, Provider<Cache> cache, Provider<Client> client, Provider<Policy> policy) {
      return new SchedulerFactory(executor, config, cache, client, policy);
   }

   /**
    * No null check is needed here, unlike the other providers, because the result comes straight
    * from a constructor call.
    */
   public static CountingSource newScheduler(Executor executor, Config config, Cache cache, Client client, Policy policy) {
      return new CountingSource(executor, config, cache, client, policy);
   }

   @Override
   public CountingSource get() {
      return newScheduler((Executor)this.executor.get(), (Config)this.config.get(), (Cache)this.cache.get(), (Client)this.client.get(), (Policy)this.policy.get());
   }
}
