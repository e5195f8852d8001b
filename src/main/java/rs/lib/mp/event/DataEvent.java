package rs.lib.mp.event;

/** An event that carries a value. */
public class DataEvent extends Event {
    public Object data;

    public DataEvent(String type, Object data) {
        super(type);
        this.data = data;
    }
}
