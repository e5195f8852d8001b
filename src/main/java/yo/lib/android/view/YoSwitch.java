package yo.lib.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/** The app's switch. */
public class YoSwitch extends SwitchCompat {
    public YoSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
