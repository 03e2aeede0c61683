// Stand-in for androidx.lifecycle: ProcessLifecycleOwner (lifecycle-process) is served only as an
// Android library archive (AAR), which cannot go on this build's class path, and the lifecycle-common
// types it needs stand here too so that stubs/ builds against android-all alone. Only what
// com.weltevia.admob.AdsInitializer calls.
package androidx.lifecycle;

/**
 * The lifecycle of the whole app process. Here it never sends events: its only observer would ask
 * for an app open ad each time the app comes to the foreground, and no ads are loaded in this build.
 */
public class ProcessLifecycleOwner {
    private static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
        }
    };

    public static ProcessLifecycleOwner get() {
        return instance;
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
