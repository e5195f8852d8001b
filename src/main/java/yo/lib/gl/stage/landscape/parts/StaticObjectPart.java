package yo.lib.gl.stage.landscape.parts;

import app.ui.landscape.LandscapePart;

/**
 * A still object of the landscape: the display object of its name, at a distance from the viewer;
 * it takes touches while it is interactive.
 */
public class StaticObjectPart extends LandscapePart {
    public boolean snowInWinter;
    public final float distance;
    public boolean interactive = true;

    public StaticObjectPart(String name, float distance) {
        super(name);
        this.distance = distance;
    }

    @Override
    protected void doAttach() {
        if (dob != null) {
            dob.setInteractive(interactive);
        }
    }
}
