package rs.lib.mp.event;

/** An event with a type name. */
public class Event extends BaseEvent {
    public String type;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + type + ")";
    }
}
