package rs.lib.mp;

import java.util.Map;

/** Where {@link Analytics} sends events and user properties; the host's platform provides it. */
public interface AnalyticsDispatcher {
    void logEvent(String name, Map<String, String> params);

    void setUserProperty(String name, String value);
}
