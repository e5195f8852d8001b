/*
 * Tells whether some activity can take a speech-recognition intent; a null activity counts as no
 * voice input.
 */
package lib.app.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

/** Whether the device can take speech input. */
public final class VoiceInputUtils {
    private VoiceInputUtils() {
    }

    public static boolean isVoiceInputAvailable(Activity activity) {
        return activity != null && !activity.getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    }
}
