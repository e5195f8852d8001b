package rs.lib.mp.event;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of listeners that each dispatch calls in the order they were added. Listeners added with
 * {@link #once} are removed before they are called. Adding or removing during a dispatch affects
 * the next dispatch only.
 */
public class Signal<T> {
    private final List<EventListener<T>> listeners = new ArrayList<>();
    private final List<EventListener<T>> onceListeners = new ArrayList<>();

    public void add(EventListener<T> listener) {
        add(listener, false);
    }

    public void add(EventListener<T> listener, boolean once) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (once) {
            onceListeners.add(listener);
        }
    }

    public void once(EventListener<T> listener) {
        add(listener, true);
    }

    public void addOnce(EventListener<T> listener) {
        add(listener, true);
    }

    public void subscribe(EventListener<T> listener) {
        add(listener, false);
    }

    public void remove(EventListener<T> listener) {
        listeners.remove(listener);
        onceListeners.remove(listener);
    }

    public void unsubscribe(EventListener<T> listener) {
        remove(listener);
    }

    public void removeAll() {
        listeners.clear();
        onceListeners.clear();
    }

    public boolean has(EventListener<T> listener) {
        return listeners.contains(listener);
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    public void dispatch(T value) {
        if (listeners.isEmpty()) {
            return;
        }
        List<EventListener<T>> copy = new ArrayList<>(listeners);
        for (EventListener<T> listener : copy) {
            if (!listeners.contains(listener)) {
                continue;
            }
            if (onceListeners.remove(listener)) {
                listeners.remove(listener);
            }
            listener.onEvent(value);
        }
    }
}
