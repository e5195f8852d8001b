/*
 * Posts the load to the renderer's thread and returns at once; load then reads the tree through
 * the shared static loader and finishes with done or an error.
 */
package rs.lib.mp.pixi;

import java.io.IOException;

import kotlin.Unit;
import rs.lib.mp.RsError;
import rs.lib.mp.gl.render.GlRenderer;

/** Loads the sprite tree of "assets://&lt;path&gt;" from the app's assets (&lt;path&gt;.bin and .png) on the renderer's thread. */
public class SpriteTreeAssetsLoadTask extends SpriteTreeLoadTask {
    private final String url;

    public SpriteTreeAssetsLoadTask(GlRenderer renderer, String url, int filter) {
        super(renderer);
        this.url = url;
    }

    @Override
    protected void doStart() {
        getRenderer().getThreadController().post(() -> {
            // The task may already be finished when the block runs; it then loads nothing.
            if (!isFinished()) {
                load();
            }
            return Unit.INSTANCE;
        });
    }

    private void load() {
        try {
            setSpriteTree(SpriteTreeLoadTask.load(url));
        } catch (IOException e) {
            errorFinish(new RsError("error", "Sprite tree load error: " + e.getMessage()));
            // Returning here keeps done from running after errorFinish.
            return;
        }
        done();
    }
}
