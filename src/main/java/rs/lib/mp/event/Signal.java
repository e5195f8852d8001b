package rs.lib.mp.event;

import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A list of listeners that each dispatch calls in the order they were added. Listeners added with
 * {@link #once} are removed before they are called. A listener removed during a dispatch is not
 * called by it; one added during a dispatch is called from the next dispatch on. Listeners are
 * matched with equals, so a function is removed by an equal function.
 */
public class Signal<T> {
    private final List<EventListener<? super T>> listeners = new ArrayList<>();
    private final List<EventListener<? super T>> onceListeners = new ArrayList<>();

    public Signal() {
    }

    /** Kotlin's default-argument form, as decompiled callers write it; every argument takes its default. */
    public Signal(boolean unused, int defaultsMask, DefaultConstructorMarker marker) {
    }

    public void add(EventListener<? super T> listener) {
        add(listener, false);
    }

    public void add(Function1<? super T, Unit> function) {
        add(listenerOf(function), false);
    }

    public void add(EventListener<? super T> listener, boolean once) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (once) {
            onceListeners.add(listener);
        }
    }

    public void addListener(EventListener<? super T> listener) {
        add(listener, false);
    }

    public void addListener(Function1<? super T, Unit> function) {
        add(function);
    }

    public void addFunction(Function1<? super T, Unit> function) {
        add(function);
    }

    public void subscribe(EventListener<? super T> listener) {
        add(listener, false);
    }

    public void listen(EventListener<? super T> listener) {
        add(listener, false);
    }

    public void once(EventListener<? super T> listener) {
        add(listener, true);
    }

    public void once(Function1<? super T, Unit> function) {
        add(listenerOf(function), true);
    }

    public void addOnce(EventListener<? super T> listener) {
        add(listener, true);
    }

    public void remove(EventListener<? super T> listener) {
        listeners.remove(listener);
        onceListeners.remove(listener);
    }

    public void remove(Function1<? super T, Unit> function) {
        remove(listenerOf(function));
    }

    public void removeListener(EventListener<? super T> listener) {
        remove(listener);
    }

    public void removeListener(Function1<? super T, Unit> function) {
        remove(function);
    }

    public void removeFunction(Function1<? super T, Unit> function) {
        remove(function);
    }

    public void unsubscribe(EventListener<? super T> listener) {
        remove(listener);
    }

    public void removeAll() {
        listeners.clear();
        onceListeners.clear();
    }

    public void clear() {
        removeAll();
    }

    public void dispose() {
        removeAll();
    }

    public boolean has(EventListener<? super T> listener) {
        return listeners.contains(listener);
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static <T> EventListener<? super T> listenerOf(Function1<? super T, Unit> function) {
        return function instanceof EventListener ? (EventListener<? super T>) function : new FunctionListener<>(function);
    }

    public void dispatch() {
        dispatch(null);
    }

    public void dispatch(T value) {
        if (listeners.isEmpty()) {
            return;
        }
        List<EventListener<? super T>> copy = new ArrayList<>(listeners);
        for (EventListener<? super T> listener : copy) {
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
