/*
 * A SwitchCompat whose setSummary only sets the content description, so the summary reaches
 * accessibility services but is not drawn as text.
 */
package yo.lib.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/** The app's switch; its summary is its description. */
public class YoSwitch extends SwitchCompat {
    public YoSwitch(Context context) {
        super(context);
    }

    public YoSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSummary(String summary) {
        setContentDescription(summary);
    }
}
