package yo.radar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import lib.android.ui.display.DisplayUtil;
import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.Translator;

/**
 * The radar's time line: a seek bar over the time points with their labels, the weather cells
 * under it and a status line. The end of a drag asks for the tiles of the point reached
 * ({@link #onLoadTilesRequest}); a tap on the status line after an error asks again for the tiles
 * or for the weather. Drags that start beside the bar come in through beginTouch, handleTouch and
 * endTouch and count as the user's.
 */
public class TimeLineSeekBar extends LinearLayout {
    public enum State {
        LOADED,
        ERROR,
        LOADING_WEATHER,
        ERROR_LOADING_WEATHER
    }

    /** Hears the user's moves on the time line. */
    public interface ProgressChangeListener {
        void onTrackingStarted(SeekBar seekBar);

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public final Signal<Object> onLoadTilesRequest = new Signal<>();
    public final Signal<Object> onLoadWeatherRequest = new Signal<>();
    private final SeekBarWithLabel seekBar;
    private final WeatherCellsBar cellsBar;
    private final TextView statusView;
    private ProgressChangeListener listener;
    private State state = State.LOADED;
    private float timeZone;
    private boolean isHandlingTouch;

    public TimeLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        seekBar = new SeekBarWithLabel(context, null);
        addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cellsBar = new WeatherCellsBar(context);
        int cellsHeight = DisplayUtil.dpToPx(context, 6);
        addView(cellsBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellsHeight));
        statusView = new TextView(context);
        statusView.setTextColor(Color.WHITE);
        statusView.setVisibility(GONE);
        statusView.setOnClickListener(v -> onStatusClick());
        addView(statusView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(bar, progress, fromUser || isHandlingTouch);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                beginTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                endTouch();
            }
        });
    }

    /** A local time (ms, read as UTC) as hours and minutes. */
    public static String formatTime(long localTime) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(localTime));
    }

    public void setState(State state) {
        this.state = state;
        String text = null;
        if (state == State.ERROR) {
            text = Translator.get("Network error") + ". " + Translator.get("Retry");
        } else if (state == State.LOADING_WEATHER) {
            text = Translator.get("Loading weather...");
        } else if (state == State.ERROR_LOADING_WEATHER) {
            text = Translator.get("Weather not loaded") + ". " + Translator.get("Retry");
        }
        statusView.setText(text);
        statusView.setVisibility(text == null ? GONE : VISIBLE);
    }

    public State getState() {
        return state;
    }

    /** The location's time zone (hours from GMT) that the time line's times are shown in. */
    public void setTimeZone(float timeZone) {
        this.timeZone = timeZone;
    }

    public WeatherCellsBar getWeatherCellsBar() {
        return cellsBar;
    }

    public SeekBarWithLabel getSeekBarWithLabel() {
        return seekBar;
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setValues(ArrayList<TimeLineValue> values) {
        seekBar.setValues(values);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    /** Whether a touch lands on the seek bar itself, which handles it. */
    public boolean containsTouch(MotionEvent event) {
        Rect frame = new Rect();
        return seekBar.getGlobalVisibleRect(frame) && frame.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public void beginTouch() {
        if (listener != null) {
            listener.onTrackingStarted(seekBar);
        }
    }

    /** Moves the seek bar to the point under the touch, as the user's move. */
    public void handleTouch(MotionEvent event) {
        int[] at = new int[2];
        seekBar.getLocationOnScreen(at);
        float track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        float fraction = track <= 0 ? 0 : (event.getRawX() - at[0] - seekBar.getPaddingLeft()) / track;
        int progress = Math.round(Math.max(0, Math.min(1, fraction)) * seekBar.getMax());
        isHandlingTouch = true;
        seekBar.setProgress(progress);
        isHandlingTouch = false;
    }

    public void endTouch() {
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
        onLoadTilesRequest.dispatch(null);
    }

    private void onStatusClick() {
        if (state == State.ERROR) {
            onLoadTilesRequest.dispatch(null);
        } else if (state == State.ERROR_LOADING_WEATHER) {
            onLoadWeatherRequest.dispatch(null);
        }
    }
}
