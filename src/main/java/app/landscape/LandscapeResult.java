package app.landscape;

import android.content.Intent;
import android.net.Uri;

/** What the organizer returns: its result code and the picked landscape with what changed. */
public final class LandscapeResult {
    public int resultCode;
    public String landscapeId;
    public String title;
    public boolean globalBinding;
    public boolean modified;
    public boolean unlocked;
    public boolean discovery;
    public boolean reload;

    /** The picked landscape is the intent's data and, for the location properties, its "selectedLandscapeId". */
    public void fillIntent(Intent intent) {
        if (landscapeId != null) {
            intent.setData(Uri.parse(landscapeId));
        }
        intent.putExtra("selectedLandscapeId", landscapeId);
        intent.putExtra("title", title);
        intent.putExtra("globalBinding", globalBinding);
        intent.putExtra("modified", modified);
        intent.putExtra("unlocked", unlocked);
        intent.putExtra("discovery", discovery);
        intent.putExtra("reload", reload);
    }
}
