package yo.host.config.ui;

import org.json.JSONObject;

import yo.lib.model.repository.Options;

/**
 * The HUD's options, in the app's options under "hud": whether the HUD is kept open ("open",
 * false by default) and whether a named part of it is shown (true by default).
 */
public final class HudOptions {
    private HudOptions() {
    }

    public static boolean isOpen() {
        return section("hud").optBoolean("open", false);
    }

    public static boolean isVisible(String name) {
        return section("hud").optBoolean(name, true);
    }

    /** The options' object of this name, or an empty one. */
    static JSONObject section(String name) {
        Options options = Options.getRead();
        JSONObject json = options == null ? null : options.getJson().optJSONObject(name);
        return json == null ? new JSONObject() : json;
    }
}
