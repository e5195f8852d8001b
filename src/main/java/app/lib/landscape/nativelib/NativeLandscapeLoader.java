package app.lib.landscape.nativelib;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import lib.core.LibContext;
import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask;
import yo.lib.gl.stage.landscape.NativeLandscapeRegistry;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

/**
 * Loads the infos of the landscapes built into the app: one for each id of the native landscape
 * registry, with the manifest of its assets folder (landscape/&lt;id&gt;/manifest.json) where it has one.
 */
public class NativeLandscapeLoader {
    public static final NativeLandscapeLoader instance = new NativeLandscapeLoader();

    public void load() {
        for (String id : NativeLandscapeRegistry.getIds()) {
            LandscapeInfo info = LandscapeInfoCollection.getOrCreate(id);
            try (InputStream in = LibContext.getInstance().getContext().getAssets().open("landscape/" + id + "/manifest.json")) {
                LandscapeManifestLoadTask.read(info, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (FileNotFoundException e) {
                // no manifest: the default one
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
