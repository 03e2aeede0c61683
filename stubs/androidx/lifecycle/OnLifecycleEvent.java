// Stand-in for androidx.lifecycle: ProcessLifecycleOwner (lifecycle-process) is served only as an
// Android library archive (AAR), which cannot go on this build's class path, and the lifecycle-common
// types it needs stand here too so that stubs/ builds against android-all alone. Only what
// com.weltevia.admob.AdsInitializer calls.
package androidx.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a LifecycleObserver method to be called on the given event.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnLifecycleEvent {
    Lifecycle.Event value();
}
