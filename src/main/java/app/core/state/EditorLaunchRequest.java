package app.core.state;

import android.net.Uri;
import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** A screen to start for a result: its request code, data uri and extras. */
public class EditorLaunchRequest {
    public int requestCode;
    public Uri uri;
    public Bundle extras;

    public EditorLaunchRequest() {
    }

    /** Kotlin's default-argument form: the arguments whose bit is set in the mask keep their defaults. */
    public EditorLaunchRequest(int requestCode, Uri uri, Bundle extras, int defaultsMask, DefaultConstructorMarker marker) {
        if ((defaultsMask & 1) == 0) {
            this.requestCode = requestCode;
        }
        if ((defaultsMask & 2) == 0) {
            this.uri = uri;
        }
        if ((defaultsMask & 4) == 0) {
            this.extras = extras;
        }
    }

    public EditorLaunchRequest copy() {
        return new EditorLaunchRequest(requestCode, uri, extras, 0, null);
    }

    @Override
    public String toString() {
        return "request " + requestCode + " " + uri;
    }
}
