package rs.lib.mp.pixi;

import java.util.Map;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.display.TextureRegion;

/**
 * A loaded sprite tree: its root container and the named texture regions that its symbols show.
 * A symbol builds as a new sprite of the region with its name.
 */
public class TextureAtlas {
    private DisplayObjectContainer root;
    private final Map<String, TextureRegion> textures;

    public TextureAtlas(DisplayObjectContainer root, Map<String, TextureRegion> textures) {
        this.root = root;
        this.textures = textures;
    }

    public DisplayObjectContainer getRoot() {
        return root;
    }

    public TextureRegion getTexture(String name) {
        return textures.get(name);
    }

    /** A new sprite for the symbol, or null if the atlas has no such symbol. */
    public DisplayObject buildDob(String key) {
        TextureRegion region = textures.get(key);
        if (region == null) {
            return null;
        }
        Sprite sprite = new Sprite(region);
        sprite.name = key;
        return sprite;
    }

    public DisplayObject create(String symbol) {
        return buildDob(symbol);
    }

    /** Disposes the tree and forgets the regions. */
    public void dispose() {
        if (root != null) {
            root.dispose();
            root = null;
        }
        textures.clear();
    }
}
