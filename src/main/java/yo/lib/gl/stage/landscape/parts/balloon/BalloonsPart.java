package yo.lib.gl.stage.landscape.parts.balloon;

import app.ui.landscape.LandscapePart;

/** Balloons: the container of its name inside its parent object, rising from a ground level (view pixels). */
public class BalloonsPart extends LandscapePart {
    private float groundLevel;

    public BalloonsPart(String name, String parentName) {
        super(name, parentName);
    }

    public void setGroundLevel(float groundLevel) {
        this.groundLevel = groundLevel;
    }
}
