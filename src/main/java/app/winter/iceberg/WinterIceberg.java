package app.winter.iceberg;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The iceberg in the frozen lake of the winter landscape: the object "iceberg_mc". */
public class WinterIceberg extends StaticObjectPart {
    public WinterIceberg() {
        super("iceberg_mc", 400);
    }
}
