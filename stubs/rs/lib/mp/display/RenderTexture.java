package rs.lib.mp.display;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a GPU texture that is drawn into: keeps its size, the colour it was last cleared
 * to and the objects drawn into it since; holds no pixels.
 */
public class RenderTexture {
    public final List<DisplayObject> drawn = new ArrayList<>();
    public float[] clearColor;
    private final TextureManager manager;
    private int width;
    private int height;
    private boolean disposed;

    RenderTexture(TextureManager manager, int width, int height) {
        this.manager = manager;
        this.width = width;
        this.height = height;
        manager.textures.add(this);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
        manager.textures.remove(this);
    }
}
