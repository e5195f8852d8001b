package yo.radar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A strip of cells under the time line, one per time point, each in the colour of the weather at
 * the location then; a dry cell is a faint grey.
 */
public class WeatherCellsBar extends View {
    private final Paint paint = new Paint();
    private int[] cells = new int[0];

    public WeatherCellsBar(Context context) {
        super(context);
    }

    public void setCells(int[] colors) {
        cells = colors;
        update();
    }

    public int[] getCells() {
        return cells;
    }

    public void update() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = (float) getWidth() / Math.max(1, cells.length);
        for (int i = 0; i < cells.length; i++) {
            paint.setColor(cells[i] == 0 ? Color.argb(60, 255, 255, 255) : cells[i]);
            canvas.drawRect(i * width + 1, 0, (i + 1) * width - 1, getHeight(), paint);
        }
    }
}
