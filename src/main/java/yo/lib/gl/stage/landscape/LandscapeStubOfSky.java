package yo.lib.gl.stage.landscape;

import app.ui.landscape.LandscapeView;
import rs.lib.mp.display.DisplayObject;

/** Covers the land of a view with sky, named "landscapeStub", until the land's content shows. */
public class LandscapeStubOfSky extends DisplayObject {
    public LandscapeStubOfSky(LandscapeView view) {
        name = "landscapeStub";
    }
}
