/*
 * Builds a chooser for sending a landscape's file: the landscape's id is parsed as the URI to
 * stream, and the receiving app gets read access to it. createEditorIntent returns this same send
 * chooser.
 */
package yo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import yo.lib.mp.gl.landscape.model.LandscapeInfo;

/** Intents about a landscape of the device: sending its file. */
public final class LandscapeIntentFactory {
    public static final LandscapeIntentFactory instance = new LandscapeIntentFactory();

    private LandscapeIntentFactory() {
    }

    public static Intent create(Activity activity, LandscapeInfo info) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(info.getId())).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title leaves the chooser's title to the system.
        return Intent.createChooser(intent, null);
    }

    public Intent createEditorIntent(FragmentActivity activity, LandscapeInfo info) {
        return create(activity, info);
    }
}
