/*
 * Dims what lies behind it with a translucent black panel and stacks a spinner over a line of text
 * in its centre. A tap on the panel dispatches onCancel with this view only while
 * setCancelable(true) holds.
 */
package yo.skyeraser.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import rs.lib.mp.event.Signal;

/** A progress with its text over a screen; when cancelable, a tap cancels it. */
public class ProgressView extends LinearLayout {
    public final Signal<Object> onCancel = new Signal<>();
    private final TextView text;
    private boolean cancelable;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x99000000);
        addView(new ProgressBar(context));
        text = new TextView(context);
        text.setTextColor(0xFFFFFFFF);
        addView(text);
        // Setting a click listener makes the panel clickable, so taps do not reach the views
        // behind it even when it is not cancelable.
        setOnClickListener(v -> {
            if (cancelable) {
                onCancel.dispatch(this);
            }
        });
    }

    public void setText(String value) {
        text.setText(value);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
