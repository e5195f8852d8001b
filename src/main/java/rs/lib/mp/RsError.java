package rs.lib.mp;

/** An error a task finishes with: an id for code and a message for the user. */
public class RsError {
    private final String id;
    private final String message;

    public RsError(String id, String message) {
        this.id = id;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RsError(" + id + ", " + message + ")";
    }
}
