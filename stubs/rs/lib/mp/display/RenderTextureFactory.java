package rs.lib.mp.display;

/**
 * Stand-in for the factory of GPU render textures. The format, filter and wrap codes configure
 * GPU storage, which the stand-in has none of, so it ignores them.
 */
public final class RenderTextureFactory {
    public static final RenderTextureFactory INSTANCE = new RenderTextureFactory();

    private RenderTextureFactory() {
    }

    public RenderTexture create(TextureManager manager, int width, int height, int format, int filter, int wrap) {
        return new RenderTexture(manager, width, height);
    }
}
