package yo.app;

import yo.lib.gl.stage.landscape.LandscapeHost;

/** The main screen's GL scene: the landscape host on its stage. */
public class GlScene {
    private final LandscapeHost landscapeHost;

    public GlScene(LandscapeHost landscapeHost) {
        this.landscapeHost = landscapeHost;
    }

    public LandscapeHost getLandscapeHost() {
        return landscapeHost;
    }
}
