/*
 * Carries the new configuration to listeners of the activity's configuration signal, under the
 * event type "configurationChange".
 */
package yo.activity;

import android.content.res.Configuration;

import rs.lib.mp.event.Event;

/** The main activity's configuration has changed. */
public class ConfigurationChangeEvent extends Event {
    public final Configuration configuration;

    public ConfigurationChangeEvent(Configuration configuration) {
        super("configurationChange");
        this.configuration = configuration;
    }
}
