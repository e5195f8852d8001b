package rs.lib.mp.pixi;

import java.io.IOException;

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
        try {
            spriteTree = SpriteTreeLoadTask.load(basePath);
        } catch (IOException e) {
            errorFinish(new RsError("error", "Sprite tree load error: " + e.getMessage()));
            return;
        }
        done();
    }
}
