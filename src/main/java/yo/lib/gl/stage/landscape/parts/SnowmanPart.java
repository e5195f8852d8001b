package yo.lib.gl.stage.landscape.parts;

import app.ui.landscape.LandscapePart;

/** A snowman: the object of its name, placed at a point given in vector units. */
public class SnowmanPart extends LandscapePart {
    public float vectorX;
    public float vectorY;

    public SnowmanPart(String name) {
        super(name);
    }

    @Override
    protected void doAttach() {
        if (dob != null) {
            getView().placeAtVectorPoint(dob, dob.getParent(), vectorX, vectorY);
        }
    }
}
