package yo.lib.gl.stage.sky;

/** The sky of a landscape, behind its land: holds the sky's view. */
public class SkyPart {
    private final ClassicSky skyView = new ClassicSky();

    public ClassicSky getSkyView() {
        return skyView;
    }
}
