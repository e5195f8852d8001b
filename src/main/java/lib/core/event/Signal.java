package lib.core.event;

/** The library's signal, the same as {@link rs.lib.mp.event.Signal}. */
public class Signal<T> extends rs.lib.mp.event.Signal<T> {
}
