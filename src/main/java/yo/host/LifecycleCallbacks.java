/*
 * Feeds the activity lifecycle into the host: every activity start adds one to the host's visible
 * count and every stop takes one away, so the count follows how many activities are started at any
 * moment.
 */
package yo.host;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Counts the app's started activities into the host's visible count. */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityStarted(Activity activity) {
        AppHost.getInstance().incrementVisible();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppHost.getInstance().decrementVisible(true);
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
