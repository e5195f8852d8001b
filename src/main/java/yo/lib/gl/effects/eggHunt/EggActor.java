package yo.lib.gl.effects.eggHunt;

import app.ui.landscape.LandscapeView;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.display.TextureRegion;

/** An egg hidden in a landscape, named "egg", at a distance from the viewer. */
public class EggActor extends Sprite {
    public float distance;
    private final LandscapeView view;

    public EggActor(TextureRegion item, LandscapeView view) {
        super(item);
        this.view = view;
        name = "egg";
    }

    /** Places the egg, a child of container, at the landscape's vector point (x, y). */
    public void setLandscapeVectorCoordinates(DisplayObject container, float x, float y) {
        view.placeAtVectorPoint(this, container, x, y);
    }
}
