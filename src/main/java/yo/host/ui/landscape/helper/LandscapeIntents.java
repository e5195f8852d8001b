package yo.host.ui.landscape.helper;

import android.content.Intent;
import android.os.Bundle;

/** The intents of the organizer's own requests: picking an image, and a request given by its extras. */
public final class LandscapeIntents {
    private LandscapeIntents() {
    }

    /** Picks an image. */
    public static Intent createDefaultIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    /** The intent that the extras' "action" names, with the extras. */
    public static Intent createIntent(Bundle extras) {
        return new Intent(extras == null ? null : extras.getString("action")).putExtras(extras == null ? new Bundle() : extras);
    }
}
