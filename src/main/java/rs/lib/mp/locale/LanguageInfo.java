package rs.lib.mp.locale;

/** The language the location names are asked in. */
public class LanguageInfo {
    private final String language;

    public LanguageInfo(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
