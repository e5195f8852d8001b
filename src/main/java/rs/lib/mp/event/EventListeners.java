package rs.lib.mp.event;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Makes an {@link EventListener} of a Kotlin function, so Java and Kotlin lambdas can listen to signals. */
public final class EventListeners {
    private EventListeners() {
    }

    public static <T> EventListener<T> create(Function1<? super T, Unit> function) {
        return new FunctionListener<>(function);
    }

    public static <T> EventListener<T> fromFunction(Function1<? super T, Unit> function) {
        return create(function);
    }
}
