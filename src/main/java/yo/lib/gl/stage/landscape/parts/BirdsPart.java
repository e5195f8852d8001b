package yo.lib.gl.stage.landscape.parts;

import app.ui.landscape.LandscapePart;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Point;
import rs.lib.mp.display.TextureRegion;
import yo.lib.gl.effects.birds.BirdHost;

/**
 * The birds of a landscape: the container of its name inside its parent object, at a distance, in a
 * sky this high. While attached, a bird host flies its birds in that sky, across the landscape.
 */
public class BirdsPart extends LandscapePart {
    public final float distance;
    private float vectorHeight;
    private BirdHost host;

    public BirdsPart(float distance, String name, String parentName) {
        super(name, parentName);
        this.distance = distance;
    }

    public void setVectorHeight(float vectorHeight) {
        this.vectorHeight = vectorHeight;
    }

    @Override
    protected void doAttach() {
        host = new BirdHost(new TextureRegion[]{new TextureRegion(12, 6)}, getContext().soundManager);
        ((DisplayObjectContainer) dob).addChild(host);
        float height = vectorHeight * getVectorScale();
        host.setX(dob.globalToLocal(new Point(), new Point()).x);
        host.setY(-height);
        host.init(getLandscape().getWidth(), height);
        host.setPlay(getLandscape().isPlay());
    }

    @Override
    protected void doDetach() {
        ((DisplayObjectContainer) dob).removeChild(host);
        host.dispose();
    }
}
