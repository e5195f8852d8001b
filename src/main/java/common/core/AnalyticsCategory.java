package common.core;

/** The categories of the app's analytics events. */
public final class AnalyticsCategory {
    /** A user's action on a screen; the event's "name" tells which. */
    public static final String CATEGORY_ACTION = "action";

    private AnalyticsCategory() {
    }
}
