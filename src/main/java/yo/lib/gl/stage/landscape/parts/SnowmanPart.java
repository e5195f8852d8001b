package yo.lib.gl.stage.landscape.parts;

import app.ui.landscape.LandscapePart;
import rs.lib.mp.display.Point;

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
            float scale = getVectorScale();
            Point p = getView().localToGlobal(new Point(vectorX * scale, vectorY * scale), new Point());
            dob.getParent().globalToLocal(p, p);
            dob.setX(p.x);
            dob.setY(p.y);
        }
    }
}
