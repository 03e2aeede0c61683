/*
 * Builds PuzzleType objects from three injected sources: a context and two service handles. get()
 * asks each source for its current value and passes the values to createInstance, which constructs
 * a new PuzzleType on every call. The static of and createInstance methods let callers build the
 * factory, or the object itself, without going through get().
 */
package app.factory;

import android.content.Context;
import app.inject.InstanceSource;
import app.inject.internal.InstanceFactory;
import app.service.ServiceHandle;

public final class CacheFactoryProvider implements InstanceFactory {
  private final InstanceSource contextProvider;
  private final InstanceSource firstProvider;
  private final InstanceSource secondProvider;

  public CacheFactoryProvider(InstanceSource contextProvider, InstanceSource firstProvider, InstanceSource secondProvider) {
    this.contextProvider = contextProvider;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  public static CacheFactoryProvider of(InstanceSource contextProvider, InstanceSource firstProvider, InstanceSource secondProvider) {
    return new CacheFactoryProvider(contextProvider, firstProvider, secondProvider);
  }

  public static PuzzleType createInstance(Context context, ServiceHandle first, ServiceHandle second) {
    return new PuzzleType(context, first, second);
  }

  @Override
  public PuzzleType get() {
    // The sources are read in argument order: context, then first, then second. A source that
    // yields a value of the wrong type fails here with a ClassCastException.
    return createInstance((Context) contextProvider.get(), (ServiceHandle) firstProvider.get(), (ServiceHandle) secondProvider.get());
  }
}
