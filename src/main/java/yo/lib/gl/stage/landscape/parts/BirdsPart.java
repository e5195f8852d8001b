package yo.lib.gl.stage.landscape.parts;

import app.ui.landscape.LandscapePart;

/** The birds of a landscape: the container of its name inside its parent object, at a distance, in a sky this high. */
public class BirdsPart extends LandscapePart {
    public final float distance;
    private float vectorHeight;

    public BirdsPart(float distance, String name, String parentName) {
        super(name, parentName);
        this.distance = distance;
    }

    public void setVectorHeight(float vectorHeight) {
        this.vectorHeight = vectorHeight;
    }
}
