/*
 * Stand-in for the session of the photo landscape editor (see SkyEraserActivity): the editor's state
 * of one activity. It keeps the activity.
 */
package yo.skyeraser.core;

import android.app.Activity;

public final class EditorSession {
    public final Activity activity;

    public EditorSession(Activity activity) {
        this.activity = activity;
    }
}
