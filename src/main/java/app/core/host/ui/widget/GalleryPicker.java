package app.core.host.ui.widget;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

/** Opens a page (a tutorial) in the browser. */
public final class GalleryPicker {
    private GalleryPicker() {
    }

    public static void open(FragmentActivity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
