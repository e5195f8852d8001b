package app.ui.context;

/** What changed in a landscape context: its season, its weather. */
public class LandscapeContextDelta {
    public boolean season;
    public boolean weather;
}
