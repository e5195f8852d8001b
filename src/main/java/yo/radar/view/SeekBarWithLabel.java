/*
 * Draws a seek bar with text labels under its track, each placed at its fraction of the width
 * between the paddings. setValues swaps the list and redraws. The room for the labels comes from
 * extra bottom padding added once in the constructor.
 */
package yo.radar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;
import java.util.List;

/** The time line's seek bar, with each value's label drawn under its place; marked values in bold. */
public class SeekBarWithLabel extends AppCompatSeekBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<TimeLineValue> values = new ArrayList<>();

    public SeekBarWithLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 11 sp in pixels, so the labels follow the user's font scale.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        // Extra bottom padding of 1.4 text heights: text 33 px high adds 46 px (46.2 rounded).
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + Math.round(paint.getTextSize() * 1.4f));
    }

    public void setValues(List<TimeLineValue> values) {
        this.values = values;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (TimeLineValue value : values) {
            paint.setTypeface(value.isForecast ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // The baseline sits one descent above the bottom, so descenders end at the view's
            // edge. Centred alignment puts each label's middle on its place: fraction 0.5 on a 400
            // px track with 20 px left padding gives x 220.
            canvas.drawText(value.label, getPaddingLeft() + value.fraction * width, getHeight() - paint.descent(), paint);
        }
    }
}
