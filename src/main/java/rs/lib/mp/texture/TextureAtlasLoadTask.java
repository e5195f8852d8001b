package rs.lib.mp.texture;

import rs.lib.mp.display.Renderer;
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask;
import rs.lib.mp.pixi.TextureAtlas;
import rs.lib.mp.task.TaskEvent;

/** Loads the texture atlas of path.bin and path.png into {@link #atlas}. */
public class TextureAtlasLoadTask extends SpriteTreeDiskLoadTask {
    public TextureAtlas atlas;

    public TextureAtlasLoadTask(Renderer renderer, String path, int filter) {
        super(renderer, path, filter);
    }

    @Override
    protected void doFinish(TaskEvent event) {
        atlas = getSpriteTree();
    }
}
