package fragment;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A lifecycle that is its own owner (lifecycle-common has no LifecycleRegistry). JobKey keeps one
 * for the fragment and one for the fragment's view; the host moves them with handleLifecycleEvent.
 * Main thread only. An observer added later is first brought up to the current state.
 */
public final class ViewLifecycle extends Lifecycle implements LifecycleOwner {
    private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (state == State.DESTROYED || observers.containsKey(observer)) return;
        LifecycleEventObserver target = Lifecycling.lifecycleEventObserver(observer);
        observers.put(observer, target);
        for (State at = State.INITIALIZED; at.compareTo(state) < 0 && observers.get(observer) == target; ) {
            Event event = Event.upFrom(at);
            target.onStateChanged(this, event);
            at = event.getTargetState();
        }
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    public void handleLifecycleEvent(Event event) {
        state = event.getTargetState();
        for (Map.Entry<LifecycleObserver, LifecycleEventObserver> entry : new ArrayList<>(observers.entrySet())) {
            if (observers.get(entry.getKey()) == entry.getValue()) entry.getValue().onStateChanged(this, event);
        }
    }
}
