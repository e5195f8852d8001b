package app.titanic;

/** A speedboat of the ocean life. */
public class SpeedboatVessel extends Iceberg {
    public SpeedboatVessel(OceanLife life, String symbolName, Config.Spec spec) {
        super(life, symbolName, spec);
    }
}
