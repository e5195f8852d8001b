package core.base.main.model;

import org.json.JSONException;

import yo.lib.model.repository.Options;

/** The user's choices that the location screens keep in the options: personalized ads. */
public class LocationSource {
    private static final String KEY = "personalized_ads";

    public boolean isPersonalizedAdsEnabled() {
        return Options.getRead().getJson().optBoolean(KEY, true);
    }

    public void setPersonalizedAdsEnabled(boolean value) {
        try {
            Options.getWrite().getJson().put(KEY, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Options.getWrite().invalidate();
    }
}
