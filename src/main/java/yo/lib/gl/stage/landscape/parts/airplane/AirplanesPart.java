package yo.lib.gl.stage.landscape.parts.airplane;

import app.ui.landscape.LandscapePart;
import rs.lib.mp.Range;

/** Airplanes of a landscape: the heights (vector y) and distances they fly at. */
public class AirplanesPart extends LandscapePart {
    public Range yRange;
    public Range distanceRange;
}
