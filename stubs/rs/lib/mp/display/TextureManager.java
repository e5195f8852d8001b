package rs.lib.mp.display;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a renderer's GPU texture manager: keeps the live textures that it made. */
public class TextureManager {
    final List<RenderTexture> textures = new ArrayList<>();

    public List<RenderTexture> getTextures() {
        return textures;
    }
}
