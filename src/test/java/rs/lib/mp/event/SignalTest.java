/*
 * Checks Signal dispatch order when listeners are added or removed during a dispatch, removal of
 * Kotlin function listeners by equality, and ObservableValue notifications. Listeners log into the
 * shared list as name:value.
 */
package rs.lib.mp.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;

public class SignalTest {
    private final List<String> log = new ArrayList<>();

    private EventListener<String> logger(String name) {
        return value -> log.add(name + ":" + value);
    }

    @Test
    public void onceRunsOnceAndRemovalDuringDispatchSkipsTheRemoved() {
        Signal<String> signal = new Signal<>();
        EventListener<String> second = logger("second");
        // The once listener is added first, so it logs before the others on "a" and is gone by
        // "b".
        signal.once(logger("once"));
        signal.add(value -> {
            log.add("first:" + value);
            // Removing second in the middle of a dispatch keeps it from running even for "a". The
            // late listener, added in the same pass, runs only from "b" on.
            signal.remove(second);
            signal.add(logger("late"));
        });
        signal.add(second);
        signal.dispatch("a");
        signal.dispatch("b");
        assertEquals(List.of("once:a", "first:a", "first:b", "late:b"), log);
    }

    @Test
    public void functionListenersAreRemovedByAnEqualFunction() {
        Signal<String> signal = new Signal<>();
        // The two Named instances are distinct objects that are equal by name, so the removal must
        // match by equals.
        signal.add(new Named("f"));
        signal.remove(new Named("f"));
        signal.dispatch("a");
        assertEquals(List.of(), log);
    }

    @Test
    public void observableValueDispatchesEverySetAndObserveNextOnlyTheNext() {
        List<String> list = new ArrayList<>();
        ObservableValue<List<String>> value = new ObservableValue<>(list);
        value.add((List<String> v) -> {
            log.add("all:" + v);
            return Unit.INSTANCE;
        });
        value.observeNext((List<String> v) -> {
            log.add("next:" + v);
            return Unit.INSTANCE;
        });
        list.add("x");
        // Setting the same list again still notifies, which is why the earlier in-place add shows
        // as [x]. observeNext fires on that set only and not on the following one.
        value.setValue(value.getValue());
        value.setValue(List.of());
        assertEquals(List.of("all:[x]", "next:[x]", "all:[]"), log);
    }

    private final class Named implements Function1<String, Unit> {
        private final String name;

        Named(String name) {
            this.name = name;
        }

        @Override
        public Unit invoke(String value) {
            log.add(name + ":" + value);
            return Unit.INSTANCE;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Named && ((Named) other).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }
}
