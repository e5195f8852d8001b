/*
 * Builds a horizontal row in code: a play button that starts hidden, and a time line that takes
 * the rest of the width. Callers reach both through the getters and show the button with
 * setPlayVisible.
 */
package yo.radar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** The control bar: a play button (shown in landscape only) beside the time line. */
public class RadarTimeControlBar extends LinearLayout {
    private final RadarPlayButton playButton;
    private final TimeLineSeekBar timeLineSeekBar;

    public RadarTimeControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playButton = new RadarPlayButton(context, null);
        // GONE rather than INVISIBLE, so the hidden button takes no room and the time line spans
        // the whole row.
        playButton.setVisibility(GONE);
        addView(playButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        timeLineSeekBar = new TimeLineSeekBar(context, null);
        // Width 0 with weight 1 lets the time line fill whatever width the button leaves.
        addView(timeLineSeekBar, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public TimeLineSeekBar getTimeLineSeekBar() {
        return timeLineSeekBar;
    }

    public RadarPlayButton getPlayButton() {
        return playButton;
    }

    public void setPlayVisible(boolean visible) {
        playButton.setVisibility(visible ? VISIBLE : GONE);
    }
}
