// Stand-in for androidx.lifecycle: ProcessLifecycleOwner (lifecycle-process) is served only as an
// Android library archive (AAR), which cannot go on this build's class path, and the lifecycle-common
// types it needs stand here too so that stubs/ builds against android-all alone. Only what
// com.weltevia.admob.AdsInitializer calls.
package androidx.lifecycle;

/**
 * Marks a class whose @OnLifecycleEvent methods watch a Lifecycle.
 */
public interface LifecycleObserver {
}
