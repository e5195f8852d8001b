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

    /**
     * A new sprite for the symbol, or a copy of the root's child of that name (a symbol made of
     * parts), or null if the atlas has no such symbol.
     */
    public DisplayObject buildDob(String key) {
        TextureRegion region = textures.get(key);
        if (region == null) {
            DisplayObject symbol = root == null ? null : root.getChildByNameOrNull(key);
            return symbol == null ? null : copy(symbol);
        }
        Sprite sprite = new Sprite(region);
        sprite.name = key;
        return sprite;
    }

    private static DisplayObject copy(DisplayObject d) {
        DisplayObject c;
        if (d instanceof DisplayObjectContainer) {
            DisplayObjectContainer container = new DisplayObjectContainer();
            for (DisplayObject child : ((DisplayObjectContainer) d).getChildren()) {
                container.addChild(copy(child));
            }
            c = container;
        } else {
            c = new Sprite(((Sprite) d).getFrames());
        }
        c.name = d.name;
        c.setX(d.getX());
        c.setY(d.getY());
        return c;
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
