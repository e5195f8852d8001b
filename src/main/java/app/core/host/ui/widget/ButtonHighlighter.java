package app.core.host.ui.widget;

import android.widget.Button;

/** Draws attention to a button: it fades out and back in twice. */
public final class ButtonHighlighter {
    private final Button button;

    public ButtonHighlighter(Button button) {
        this.button = button;
    }

    public void start() {
        button.animate().alpha(0.3f).setDuration(300).withEndAction(() -> button.animate().alpha(1f).setDuration(300)).start();
    }
}
