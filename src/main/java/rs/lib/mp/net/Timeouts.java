package rs.lib.mp.net;

/** Timeouts of the shared HTTP client, in milliseconds. */
public final class Timeouts {
    public static long connectTimeoutMs = 15000L;
    public static long readTimeoutMs = 30000L;
    public static long writeTimeoutMs = 30000L;

    private Timeouts() {
    }
}
