package yo.radar.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.Translator;

/**
 * The play button: action state 0 offers "Play", 1 offers "Pause". A click switches the state and
 * dispatches onPlay or onPause. A disabled button is dimmed and takes no clicks.
 */
public class RadarPlayButton extends AppCompatButton {
    public final Signal<Object> onPlay = new Signal<>();
    public final Signal<Object> onPause = new Signal<>();
    private int actionState;

    public RadarPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setActionState(0);
        setOnClickListener(v -> onClick());
    }

    public void setActionState(int state) {
        actionState = state;
        setText(Translator.get(state == 0 ? "Play" : "Pause"));
    }

    public void enable() {
        setEnabled(true);
        setAlpha(1f);
    }

    public void disable() {
        setEnabled(false);
        setAlpha(0.4f);
    }

    private void onClick() {
        if (actionState == 0) {
            setActionState(1);
            onPlay.dispatch(null);
        } else {
            setActionState(0);
            onPause.dispatch(null);
        }
    }
}
