// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (lifecycle-process), which is served only as an
// Android library archive (AAR) that cannot go on this build's class path. Only what
// com.weltevia.admob.AdsInitializer calls.
package androidx.lifecycle;

/**
 * The lifecycle of the whole app process. Here it never sends events: its only observer would ask
 * for an app open ad each time the app comes to the foreground, and no ads are loaded in this build.
 */
public class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
        }

        @Override
        public State getCurrentState() {
            return State.CREATED;
        }
    };

    public static ProcessLifecycleOwner get() {
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
