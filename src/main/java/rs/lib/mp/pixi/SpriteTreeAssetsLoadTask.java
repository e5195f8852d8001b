package rs.lib.mp.pixi;

import java.io.IOException;
import java.io.InputStream;

import android.content.res.AssetManager;
import kotlin.Unit;
import lib.core.LibContext;
import rs.lib.mp.RsError;
import rs.lib.mp.gl.render.GlRenderer;

/** Loads the sprite tree of "assets://&lt;path&gt;" from the app's assets (&lt;path&gt;.bin and .png) on the renderer's thread. */
public class SpriteTreeAssetsLoadTask extends SpriteTreeLoadTask {
    private final String path;

    public SpriteTreeAssetsLoadTask(GlRenderer renderer, String url, int filter) {
        super(renderer);
        path = url.substring("assets://".length());
    }

    @Override
    protected void doStart() {
        getRenderer().getThreadController().post(() -> {
            if (!isFinished()) {
                load();
            }
            return Unit.INSTANCE;
        });
    }

    private void load() {
        AssetManager assets = LibContext.getInstance().getContext().getAssets();
        try (InputStream bin = assets.open(path + ".bin"); InputStream png = assets.open(path + ".png")) {
            setSpriteTree(read(bin, png));
        } catch (IOException e) {
            errorFinish(new RsError("error", "Sprite tree load error: " + e.getMessage()));
            return;
        }
        done();
    }
}
