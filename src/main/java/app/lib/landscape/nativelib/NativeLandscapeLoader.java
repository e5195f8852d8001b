package app.lib.landscape.nativelib;

import yo.lib.gl.stage.landscape.NativeLandscapeRegistry;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

/** Loads the infos of the landscapes built into the app: one for each id of the native landscape registry. */
public class NativeLandscapeLoader {
    public static final NativeLandscapeLoader instance = new NativeLandscapeLoader();

    public void load() {
        for (String id : NativeLandscapeRegistry.getIds()) {
            LandscapeInfoCollection.getOrCreate(id);
        }
    }
}
