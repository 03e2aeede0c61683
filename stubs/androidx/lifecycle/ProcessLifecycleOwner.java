// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (lifecycle-process), which is served only as an
// Android library archive (AAR) that cannot go on this build's class path. Only what
// com.weltevia.admob.AdsInitializer calls. The library starts it at app start from a content provider;
// here it starts on first use, which comes from the activity's onCreate, before any activity starts.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.lifecycle.Lifecycle.Event;
import androidx.lifecycle.Lifecycle.State;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The lifecycle of the whole app process, led by its activities: ON_START when the first activity
 * starts, ON_STOP 700 ms after the last one stops (so a restart in between sends nothing). An
 * observer added later is first brought up to the current state.
 */
public class ProcessLifecycleOwner implements LifecycleOwner {
    static final long TIMEOUT_MS = 700;
    private static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();

    private final Map<LifecycleObserver, Entry> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;
    private int startedCounter;
    private Handler handler;
    private final Runnable delayedStop = () -> moveTo(State.CREATED);

    private static final class Entry {
        State state = State.INITIALIZED;
        LifecycleEventObserver observer;
    }

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            if (observers.containsKey(observer)) {
                return;
            }
            Entry entry = new Entry();
            entry.observer = Lifecycling.lifecycleEventObserver(observer);
            observers.put(observer, entry);
            sync(entry);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }
    };

    public static ProcessLifecycleOwner get() {
        if (instance.handler == null) {
            instance.attach(ActivityThread.currentApplication());
        }
        return instance;
    }

    void attach(Context context) {
        handler = new Handler(Looper.getMainLooper());
        moveTo(State.CREATED);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (++startedCounter == 1) {
                    handler.removeCallbacks(delayedStop);
                    moveTo(State.STARTED);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedCounter == 0) {
                    handler.postDelayed(delayedStop, TIMEOUT_MS);
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    private void moveTo(State next) {
        state = next;
        for (Entry entry : new ArrayList<>(observers.values())) {
            sync(entry);
        }
    }

    /** Sends the entry the events, one step at a time, that bring it to the owner's state. */
    private void sync(Entry entry) {
        while (entry.state != state) {
            Event event = entry.state.compareTo(state) < 0 ? Event.upFrom(entry.state) : Event.downFrom(entry.state);
            entry.state = event.getTargetState();
            entry.observer.onStateChanged(this, event);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
