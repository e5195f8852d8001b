package app.titanic;

/** The yellow submarine of the ocean life. */
public class Submarine extends Iceberg {
    public Submarine(OceanLife life, String symbolName, Config.Spec spec) {
        super(life, symbolName, spec);
    }
}
