/*
 * Click listener that runs the back-press handling of an activity it holds only through a weak
 * reference, so the listener does not keep that activity alive; once the activity is collected,
 * clicks do nothing.
 */
package yo.host.ui.landscape;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityBackClickListener implements View.OnClickListener {
    private final WeakReference<Activity> activityRef;

    public ActivityBackClickListener(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        if (this.activityRef.get() == null) return;
        Activity activity = this.activityRef.get();
        Intrinsics.checkNotNull(activity);
        activity.onBackPressed();
    }
}
