package rs.lib.mp.event;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** An {@link EventListener} that calls a Kotlin function; equal when the functions are equal. */
final class FunctionListener<T> implements EventListener<T> {
    private final Function1<? super T, Unit> function;

    FunctionListener(Function1<? super T, Unit> function) {
        this.function = function;
    }

    @Override
    public void onEvent(T value) {
        function.invoke(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FunctionListener && function.equals(((FunctionListener<?>) other).function);
    }

    @Override
    public int hashCode() {
        return function.hashCode();
    }
}
