/*
 * Builds a Worker from nine providers, one per constructor argument. The constructor and create
 * only store the providers. Each get call asks every provider for a value at that moment, casts it
 * to the matching Worker parameter type and passes it to newWorker, so each call builds a new
 * Worker. newWorker can also be called directly with ready values.
 */
package app.worker;

import android.content.Context;

import app.binding.BindingFactory;
import app.callbacks.Callbacks;
import app.factory.WorkerSettings;
import app.inject.Provider;
import app.output.Sink;
import app.state.CountingSource;
import app.state.GameState;

import java.util.concurrent.Executor;

public final class ServiceFactory implements BindingFactory {
  private final Provider contextProvider;
  
  private final Provider settingsProvider;
  
  private final Provider gameStateProvider;
  
  private final Provider storageProvider;
  
  private final Provider executorProvider;
  
  private final Provider callbacksProvider;
  
  private final Provider sinkProvider;
  
  /**
   * Separate from sinkProvider; it feeds the Worker's second Sink argument.
   */
  private final Provider secondSinkProvider;
  
  private final Provider countingSourceProvider;
  
  public ServiceFactory(Provider contextProvider, Provider settingsProvider, Provider gameStateProvider, Provider storageProvider, Provider executorProvider, Provider callbacksProvider, Provider sinkProvider, Provider secondSinkProvider, Provider countingSourceProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.gameStateProvider = gameStateProvider;
    this.storageProvider = storageProvider;
    this.executorProvider = executorProvider;
    this.callbacksProvider = callbacksProvider;
    this.sinkProvider = sinkProvider;
    this.secondSinkProvider = secondSinkProvider;
    this.countingSourceProvider = countingSourceProvider;
  }
  
  /**
   * Static shortcut for the constructor, with the same argument order.
   */
  public static ServiceFactory create(Provider contextProvider, Provider settingsProvider, Provider gameStateProvider, Provider storageProvider, Provider executorProvider, Provider callbacksProvider, Provider sinkProvider, Provider secondSinkProvider, Provider countingSourceProvider) {
    return new ServiceFactory(contextProvider, settingsProvider, gameStateProvider, storageProvider, executorProvider, callbacksProvider, sinkProvider, secondSinkProvider, countingSourceProvider);
  }
  
  /**
   * The arguments are passed to the Worker constructor in the same order.
   */
  public static Worker newWorker(Context context, WorkerSettings settings, GameState gameState, Storage storage, Executor executor, Callbacks callbacks, Sink sink, Sink secondSink, CountingSource countingSource) {
    return new Worker(context, settings, gameState, storage, executor, callbacks, sink, secondSink, countingSource);
  }
  
  @Override
  public Worker get() {
    // Providers are read in argument order; a provider whose value is not of the cast type fails
    // here with ClassCastException rather than at construction.
    return newWorker((Context)this.contextProvider.get(), (WorkerSettings)this.settingsProvider.get(), (GameState)this.gameStateProvider.get(), (Storage)this.storageProvider.get(), (Executor)this.executorProvider.get(), (Callbacks)this.callbacksProvider.get(), (Sink)this.sinkProvider.get(), (Sink)this.secondSinkProvider.get(), (CountingSource)this.countingSourceProvider.get());
  }
}
