package rs.lib.mp.pixi;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import lib.core.LibContext;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.display.TextureRegion;
import rs.lib.mp.task.CompositeTask;

/**
 * Loads a sprite tree for a renderer; subclasses say from where. A sprite tree is a pair of files:
 * a .png texture page and a .bin layout, read by {@link #read}: big-endian, the int
 * {@link #MAGIC}, the regions (an int count, then each region's UTF name and int x, y, width and
 * height on the page), then the root node. A node is its UTF name, float x and y, the int index
 * of its region (-1 for a container) and, for a container, an int child count and the children.
 */
public class SpriteTreeLoadTask extends CompositeTask {
    public static final int MAGIC = 0x53545231;
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private final Renderer renderer;
    private TextureAtlas spriteTree;

    public SpriteTreeLoadTask(Renderer renderer) {
        this.renderer = renderer;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public TextureAtlas getSpriteTree() {
        return spriteTree;
    }

    public void setSpriteTree(TextureAtlas spriteTree) {
        this.spriteTree = spriteTree;
    }

    /** Reads the sprite tree of basePath.bin and basePath.png, from the app's assets for an "assets://" path. */
    public static TextureAtlas load(String basePath) throws IOException {
        try (InputStream bin = open(basePath + ".bin"); InputStream png = open(basePath + ".png")) {
            return read(bin, png);
        }
    }

    private static InputStream open(String path) throws IOException {
        return path.startsWith("assets://") ? LibContext.getInstance().getContext().getAssets().open(path.substring(9)) : new FileInputStream(path);
    }

    /** Reads a sprite tree from its layout and its texture page. */
    public static TextureAtlas read(InputStream bin, InputStream png) throws IOException {
        byte[] signature = png.readNBytes(PNG_SIGNATURE.length);
        if (!java.util.Arrays.equals(signature, PNG_SIGNATURE)) {
            throw new IOException("Not a PNG texture page");
        }
        DataInputStream in = new DataInputStream(bin);
        if (in.readInt() != MAGIC) {
            throw new IOException("Not a sprite tree layout");
        }
        TextureRegion[] regions = new TextureRegion[in.readInt()];
        Map<String, TextureRegion> byName = new HashMap<>();
        for (int i = 0; i < regions.length; i++) {
            String name = in.readUTF();
            in.readInt();
            in.readInt();
            regions[i] = new TextureRegion(in.readInt(), in.readInt());
            byName.put(name, regions[i]);
        }
        DisplayObject root = readNode(in, regions);
        if (!(root instanceof DisplayObjectContainer)) {
            throw new IOException("The root is not a container");
        }
        return new TextureAtlas((DisplayObjectContainer) root, byName);
    }

    private static DisplayObject readNode(DataInputStream in, TextureRegion[] regions) throws IOException {
        String name = in.readUTF();
        float x = in.readFloat();
        float y = in.readFloat();
        int region = in.readInt();
        DisplayObject node;
        if (region >= 0) {
            node = new Sprite(regions[region]);
        } else {
            DisplayObjectContainer container = new DisplayObjectContainer();
            for (int n = in.readInt(); n > 0; n--) {
                container.addChild(readNode(in, regions));
            }
            node = container;
        }
        node.name = name;
        node.setX(x);
        node.setY(y);
        return node;
    }
}
