package app.core.state;

/** A message for a toast, short or long. */
public class ErrorMessage {
    public final String text;
    public final boolean isLong;

    public ErrorMessage(String text, boolean isLong) {
        this.text = text;
        this.isLong = isLong;
    }
}
