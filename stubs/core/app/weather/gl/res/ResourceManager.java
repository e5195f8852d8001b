/*
 * Stand-in for the renderer's resource manager, which uploads the UI texture atlas to the GPU.
 * Here the atlas file raw/xhdpi_ui_bin is text: a "UIATLAS" line, then one "name width height"
 * line per texture; each texture is a region of that size with no pixels.
 */
package core.app.weather.gl.res;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import lib.core.LibContext;
import rs.lib.mp.display.TextureRegion;
import rs.lib.mp.pixi.TextureAtlas;

public final class ResourceManager {
    public static final ResourceManager instance = new ResourceManager();
    private TextureAtlas uiAtlas;

    private ResourceManager() {
    }

    /** The UI atlas, read from the app's raw/xhdpi_ui_bin on first use. */
    public TextureAtlas getUiAtlas() {
        if (uiAtlas == null) {
            uiAtlas = new TextureAtlas(null, readAtlas(LibContext.getInstance().getContext()));
        }
        return uiAtlas;
    }

    private static Map<String, TextureRegion> readAtlas(Context context) {
        int id = context.getResources().getIdentifier("xhdpi_ui_bin", "raw", context.getPackageName());
        Map<String, TextureRegion> textures = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(id), StandardCharsets.UTF_8))) {
            if (!"UIATLAS".equals(in.readLine())) {
                throw new IllegalStateException("Not a UI atlas");
            }
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 3) {
                    textures.put(f[0], new TextureRegion(Float.parseFloat(f[1]), Float.parseFloat(f[2])));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return textures;
    }
}
