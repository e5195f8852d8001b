package rs.lib.mp;

import java.util.Map;

/** Where {@link ErrorReporter} sends reports, with the keys set so far; the host's platform provides it. */
public interface ErrorDispatcher {
    void report(Throwable throwable, Map<String, String> keys);
}
