package yo.host.ui.alarm;

import android.app.Activity;
import android.content.Intent;

/** The alarm clock's list of alarms; this build holds no alarms, so the list is empty. */
public class AlarmListActivity extends Activity {
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, AlarmListActivity.class));
    }
}
