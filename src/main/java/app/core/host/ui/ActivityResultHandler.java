package app.core.host.ui;

import android.content.Intent;

/** Takes the activity results of one request code. */
public final class ActivityResultHandler {
    public final int requestCode;
    public Runnable onResult;

    public ActivityResultHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    /** True when the result was this handler's. */
    public boolean handleResult(int requestCode, int resultCode, Intent data, Object unused) {
        if (requestCode != this.requestCode) {
            return false;
        }
        if (onResult != null) {
            onResult.run();
        }
        return true;
    }
}
