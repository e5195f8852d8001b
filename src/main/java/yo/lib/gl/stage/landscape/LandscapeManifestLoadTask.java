/*
 * On a worker, doRun takes the info for the id from the collection. For a local id, it opens the
 * id's URI path as a zip and passes the parsed manifest.json to read, then marks the info as
 * having a manifest and keeps it for getInfo. The static read can fill any info from a JSON
 * object.
 */
package yo.lib.gl.stage.landscape;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.mp.task.WorkerTask;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;
import yo.lib.mp.gl.landscape.model.LandscapeViewManifest;
import yo.lib.mp.gl.landscape.model.ui.LandscapeCheckBox;
import yo.lib.mp.gl.landscape.model.ui.LandscapePropertiesUi;
import yo.lib.mp.gl.landscape.model.ui.LandscapeSurpriseItem;
import yo.lib.mp.gl.landscape.model.ui.LandscapeSurpriseMenuUi;

/**
 * Reads a landscape's manifest into its info: for a landscape file, its manifest.json entry (sky
 * flags, the switchable properties, the surprises and the horizon); the native landscapes' own are
 * read by the native loader; other landscapes have the default manifest.
 */
public final class LandscapeManifestLoadTask extends WorkerTask {
    private final String landscapeId;
    private LandscapeInfo info;

    public LandscapeManifestLoadTask(String landscapeId) {
        this.landscapeId = landscapeId;
    }

    public LandscapeInfo getInfo() {
        return info;
    }

    @Override
    public void doRun() {
        LandscapeInfo info = LandscapeInfoCollection.getOrCreate(landscapeId);
        if (LandscapeInfo.isLocal(landscapeId)) {
            // try-with-resources closes the zip on both success and failure.
            try (ZipFile zip = new ZipFile(new File(String.valueOf(Uri.parse(landscapeId).getPath())))) {
                ZipEntry entry = zip.getEntry("manifest.json");
                // A zip with no manifest.json leaves the info as it was, apart from hasManifest.
                if (entry != null) {
                    read(info, new JSONObject(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8)));
                }
            } catch (IOException | JSONException e) {
                // I/O and JSON errors become an unchecked exception, so hasManifest is not set and
                // getInfo stays null.
                throw new IllegalStateException(e);
            }
        }
        info.hasManifest = true;
        this.info = info;
    }

    public static void read(LandscapeInfo info, JSONObject json) throws JSONException {
        // A missing horizonLevel is stored as NaN, which keeps it apart from any real level.
        info.getManifest().setHorizonLevel((float) json.optDouble("horizonLevel", Double.NaN));
        JSONArray surprises = json.optJSONArray("surpriseMenu");
        if (surprises != null) {
            LandscapeSurpriseMenuUi menu = new LandscapeSurpriseMenuUi();
            for (int i = 0; i < surprises.length(); i++) {
                JSONObject s = surprises.getJSONObject(i);
                LandscapeSurpriseItem item = new LandscapeSurpriseItem();
                // getString throws when an item has no id, which stops the whole read; a missing
                // label becomes an empty string and a missing emoji null.
                item.setId(s.getString("id"));
                item.setLabel(s.optString("label"));
                item.setEmoji(s.optString("emoji", null));
                menu.getChildren().add(item);
            }
            // Without a surpriseMenu array, the info's existing menu is kept.
            info.getManifest().setSurpriseMenuUi(menu);
        }
        LandscapeViewManifest view = info.getDefaultView().getManifest();
        // These flags are always written: missing keys give false.
        view.setWantSky(json.optBoolean("wantSky"));
        view.setWasSkyAutoMasked(json.optBoolean("wasSkyAutoMasked"));
        JSONArray properties = json.optJSONArray("properties");
        if (properties == null) {
            // The sky flags are already set at this point, so a manifest without properties still
            // updates them and keeps any earlier properties UI.
            return;
        }
        LandscapePropertiesUi ui = new LandscapePropertiesUi();
        for (int i = 0; i < properties.length(); i++) {
            JSONObject p = properties.getJSONObject(i);
            LandscapeCheckBox box = new LandscapeCheckBox();
            box.setId(p.getString("id"));
            box.setLabel(p.optString("label"));
            box.setDefault(p.optBoolean("default"));
            ui.getChildren().add(box);
        }
        info.getManifest().setPropertiesUi(ui);
    }
}
