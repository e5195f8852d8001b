/*
 * Turns a landscape's thumbnail into a share chooser. share starts an asynchronous load, writes
 * the bitmap as a PNG into the app cache and exposes it through the app's FileProvider authority.
 * Results leave only through the three public callbacks, which must be set before share is called:
 * flagCallback turns busy on and off, textCallback receives null on any failure, and
 * intentCallback receives the chooser. After release, late load results are ignored.
 */
package yo.host.ui.landscape.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.host.core.Host;
import app.landscape.category.LandscapeItem;
import rs.lib.mp.locale.Translator;
import yo.host.ui.landscape.helper.ThumbnailLoader;

/**
 * Shares a landscape's cover picture: shows progress while it loads, then hands over a send intent
 * with the picture, or an error.
 */
public final class LandscapeCoverShareController {
    public Function1<? super Boolean, Unit> flagCallback;
    public Function1<? super String, Unit> textCallback;
    public Function1<? super Intent, Unit> intentCallback;
    private final Activity activity;
    private boolean released;

    public LandscapeCoverShareController(Activity activity) {
        this.activity = activity;
    }

    public void share(LandscapeItem item) {
        if (item.thumbnailUrl == null) {
            // With no thumbnail address, failure is reported at once and the busy flag is never
            // raised.
            textCallback.invoke(null);
            return;
        }
        flagCallback.invoke(true);
        ThumbnailLoader.loadAsync(item.thumbnailUrl, bitmap -> {
            if (released) {
                return;
            }
            // Busy is cleared before the save, so it goes off on both success and failure.
            flagCallback.invoke(false);
            Uri uri = bitmap == null ? null : save(bitmap);
            if (uri == null) {
                textCallback.invoke(null);
                return;
            }
            // The read-grant flag lets the receiving app open the content URI. The text is the
            // title when there is one, otherwise the translated word.
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                    .putExtra(Intent.EXTRA_TEXT, item.hasTitle ? item.title : Translator.translate("Landscape"))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentCallback.invoke(Intent.createChooser(intent, null));
        });
    }

    private Uri save(Bitmap bitmap) {
        // Every share overwrites the same cache file, so only the latest picture is kept.
        File file = new File(activity.getCacheDir(), "share/cover.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure returns null, which share reports through textCallback.
            return null;
        }
        return FileProvider.getUriForFile(activity, Host.getFileProviderAuthority(), file);
    }

    public void release() {
        released = true;
    }
}
