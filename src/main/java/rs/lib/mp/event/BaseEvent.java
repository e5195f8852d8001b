package rs.lib.mp.event;

/** The root of the app's events; a listener of BaseEvent receives any of them. */
public class BaseEvent {
}
