package rs.lib.mp.event;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receives what a {@link Signal} dispatches. It is also a Kotlin function, so where a signal takes
 * both, a Java lambda that calls a method resolves to this type and one that returns Unit to the
 * function.
 */
public interface EventListener<T> extends Function1<T, Unit> {
    void onEvent(T value);

    @Override
    default Unit invoke(T value) {
        onEvent(value);
        return Unit.INSTANCE;
    }
}
