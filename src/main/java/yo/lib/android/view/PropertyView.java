/*
 * Builds a vertical row in code from two TextViews: the title, added first, sits above the
 * summary. The setters write their texts. Padding changes touch only the top and bottom and keep
 * the current left and right.
 */
package yo.lib.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A setting row: its title and, below, its value. */
public class PropertyView extends LinearLayout {
    private final TextView title;
    private final TextView summary;

    public PropertyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        summary = new TextView(context);
        addView(title);
        addView(summary);
    }

    public void setTopBottomPadding(int padding) {
        setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setSummary(String text) {
        summary.setText(text);
    }
}
