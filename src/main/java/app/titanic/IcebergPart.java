package app.titanic;

/** A vessel of the ocean life that is just its symbol crossing the water (boats, ships, the iceberg). */
public class IcebergPart extends Iceberg {
    public IcebergPart(OceanLife life, String symbolName, Config.Spec spec) {
        super(life, symbolName, spec);
    }
}
