package yo.lib.gl.stage.landscape.parts;

/** A still object seen through air, from its distance to the far distance where the air covers it. */
public class AirCoveredPart extends StaticObjectPart {
    public final float farDistance;

    public AirCoveredPart(String name, float distance, float farDistance) {
        super(name, distance);
        this.farDistance = farDistance;
    }
}
