package yo.lib.mp.model.location;

import rs.lib.mp.locale.LanguageInfo;

/** The location infos the app knows, named in the language that was set. */
public class LocationInfoRepository {
    private LanguageInfo language;

    public void setLanguage(LanguageInfo language) {
        this.language = language;
    }

    public LanguageInfo getLanguage() {
        return language;
    }
}
