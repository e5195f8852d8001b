package rs.lib.mp.gl.render;

import rs.lib.mp.display.Renderer;

/** Stand-in for the GL ES renderer: a {@link Renderer} that also reports its GL ES major version. */
public class GlRenderer extends Renderer {
    private final int glVersion;

    public GlRenderer(int glVersion) {
        this.glVersion = glVersion;
    }

    public int getGlVersion() {
        return glVersion;
    }
}
