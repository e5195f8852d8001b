package yo.host.ui.landscape.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import yo.activity.LandscapeIntentFactory;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

/** The intents of the organizer's own requests: picking an image, and a request given by its extras. */
public final class LandscapeIntents {
    private LandscapeIntents() {
    }

    /** Picks an image. */
    public static Intent createDefaultIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    /** The intent that the extras' "action" names, with the extras; a landscape's file is sent as its card sends it. */
    public static Intent createIntent(Bundle extras) {
        if (extras != null && Intent.ACTION_SEND.equals(extras.getString("action"))) {
            Uri stream = extras.getParcelable(Intent.EXTRA_STREAM);
            return LandscapeIntentFactory.create(null, LandscapeInfoCollection.getOrCreate(stream.toString()));
        }
        return new Intent(extras == null ? null : extras.getString("action")).putExtras(extras == null ? new Bundle() : extras);
    }
}
