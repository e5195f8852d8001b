package rs.lib.mp.pixi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import lib.core.LibContext;
import rs.lib.mp.RsError;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.task.Task;

/** Loads the sprite tree of basePath.bin and basePath.png (from the app's assets for an "assets://" path) on the renderer's thread. */
public class SpriteTreeDiskLoadTask extends Task {
    private final Renderer renderer;
    private final String basePath;
    private TextureAtlas spriteTree;

    public SpriteTreeDiskLoadTask(Renderer renderer, String basePath, int filter) {
        this.renderer = renderer;
        this.basePath = basePath;
    }

    public TextureAtlas getSpriteTree() {
        return spriteTree;
    }

    @Override
    protected void doStart() {
        renderer.getThreadController().checkThread();
        try (InputStream bin = open(basePath + ".bin"); InputStream png = open(basePath + ".png")) {
            spriteTree = SpriteTreeLoadTask.read(bin, png);
        } catch (IOException e) {
            errorFinish(new RsError("error", "Sprite tree load error: " + e.getMessage()));
            return;
        }
        done();
    }

    private static InputStream open(String path) throws IOException {
        return path.startsWith("assets://") ? LibContext.getInstance().getContext().getAssets().open(path.substring(9)) : new FileInputStream(path);
    }
}
