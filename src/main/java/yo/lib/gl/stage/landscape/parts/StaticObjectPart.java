package yo.lib.gl.stage.landscape.parts;

import app.ui.landscape.LandscapePart;

/** A still object of the landscape: the display object of its name, at a distance from the viewer. */
public class StaticObjectPart extends LandscapePart {
    public boolean snowInWinter;
    public final float distance;

    public StaticObjectPart(String name, float distance) {
        super(name);
        this.distance = distance;
    }
}
