package app.winter;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The frozen lake of the winter landscape: the object "frozenLake_mc". */
public class FrozenLakePart extends StaticObjectPart {
    public FrozenLakePart() {
        super("frozenLake_mc", 400);
    }
}
