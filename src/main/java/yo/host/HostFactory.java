package yo.host;

import android.content.Context;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

import lib.core.LibContext;
import rs.lib.mp.AnalyticsDispatcher;
import rs.lib.mp.ErrorDispatcher;
import rs.lib.mp.locale.LanguageInfo;

/** Creates the platform parts of the host: reporting services, storage, remote config defaults, language. */
public class HostFactory {
    public AnalyticsDispatcher createAnalyticsDispatcher() {
        return new ReportingService();
    }

    public ErrorDispatcher createErrorDispatcher() {
        return new ReportingService();
    }

    public File createStorage() {
        return LibContext.getInstance().getContext().getFilesDir();
    }

    /** The remote config's defaults, used until the server's values arrive. */
    public JSONObject createRemoteConfigSource() {
        JSONObject defaults = new JSONObject();
        try {
            defaults.put("transient_weather_radius_meters", 10000L);
            defaults.put("first_home_weather_provider_is_default", false);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return defaults;
    }

    /** The given language, or the device's when none is set. */
    public LanguageInfo createLanguageInfo(Context context, String language) {
        return new LanguageInfo(language != null ? language : Locale.getDefault().getLanguage());
    }
}
