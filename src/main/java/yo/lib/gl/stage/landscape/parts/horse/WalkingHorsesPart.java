package yo.lib.gl.stage.landscape.parts.horse;

import java.util.ArrayList;

import app.ui.landscape.LandscapePart;

/** Walking horses: the container of its name inside its parent object, the areas they walk in, their distance. */
public class WalkingHorsesPart extends LandscapePart {
    public ArrayList<HorseWalkingArea> areas = new ArrayList<>();
    public float distanceScale = 1;
    private float distance;

    public WalkingHorsesPart(String name, String parentName) {
        super(name, parentName);
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
