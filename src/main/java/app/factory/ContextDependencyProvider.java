/*
 * Builds ContextDependency objects from a context source and a second source whose value must be a
 * PuzzleType. get() reads both sources on each call and passes them to createInstance, which
 * creates a new object every time.
 */
package app.factory;

import android.content.Context;
import app.inject.InstanceSource;
import app.inject.internal.InstanceFactory;

public final class ContextDependencyProvider implements InstanceFactory {
  private final InstanceSource contextProvider;
  private final InstanceSource dependencyProvider;

  public ContextDependencyProvider(InstanceSource contextProvider, InstanceSource dependencyProvider) {
    this.contextProvider = contextProvider;
    this.dependencyProvider = dependencyProvider;
  }

  public static ContextDependencyProvider of(InstanceSource contextProvider, InstanceSource dependencyProvider) {
    return new ContextDependencyProvider(contextProvider, dependencyProvider);
  }

  /**
   * The dependency arrives untyped and is cast to PuzzleType here, so a value of any other type
   * throws ClassCastException at this point.
   */
  public static ContextDependency createInstance(Context context, Object dependency) {
    return new ContextDependency(context, (PuzzleType) dependency);
  }

  @Override
  public ContextDependency get() {
    return createInstance((Context) contextProvider.get(), dependencyProvider.get());
  }
}
