package rs.lib.mp.event;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A value with a signal: every {@link #setValue} stores the value and dispatches it, also when it
 * is the same value set again, so a list that was changed in place can be published again.
 */
public class ObservableValue<T> extends Signal<T> {
    private T value;

    public ObservableValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        dispatch(value);
    }

    public void onChange(Function1<? super T, Unit> function) {
        add(function);
    }

    public void removeOnChange(Function1<? super T, Unit> function) {
        remove(function);
    }

    public void observe(Function1<? super T, Unit> function) {
        add(function);
    }

    public void removeObserver(Function1<? super T, Unit> function) {
        remove(function);
    }

    /** Calls the function on the next change only. */
    public void observeNext(Function1<? super T, Unit> function) {
        once(function);
    }
}
