package app.gl.stage.scene.landscape.view;

import app.ui.landscape.LandscapePart;

/** A named group of landscape parts: the container of its name, at a distance from the viewer. */
public class PartContainer extends LandscapePart {
    private float distance;

    public PartContainer(String name) {
        super(name);
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
