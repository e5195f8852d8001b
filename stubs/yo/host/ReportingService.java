/*
 * Stand-in for the analytics and crash-report services: keeps the events, user properties and
 * error reports it is sent.
 */
package yo.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rs.lib.mp.AnalyticsDispatcher;
import rs.lib.mp.ErrorDispatcher;

public class ReportingService implements AnalyticsDispatcher, ErrorDispatcher {
    public final List<String> events = new ArrayList<>();
    public final Map<String, String> userProperties = new LinkedHashMap<>();
    public final List<Throwable> reports = new ArrayList<>();

    @Override
    public void logEvent(String name, Map<String, String> params) {
        events.add(params == null || params.isEmpty() ? name : name + params);
    }

    @Override
    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    @Override
    public void report(Throwable throwable, Map<String, String> keys) {
        reports.add(throwable);
    }
}
