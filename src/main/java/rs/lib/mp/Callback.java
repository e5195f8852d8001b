package rs.lib.mp;

/** Called once when something is ready. */
public interface Callback {
    void run();
}
