package app.ui.context;

/** One frame's state of a landscape: loading, paused, and the context change that sounds follow (or null). */
public class LandscapeState {
    public boolean isLoading;
    public boolean isPaused;
    public LandscapeContextDelta soundChange;
}
