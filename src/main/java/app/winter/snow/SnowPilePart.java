package app.winter.snow;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The snow piles of the winter landscape: the object "snowPile_mc". */
public class SnowPilePart extends StaticObjectPart {
    public SnowPilePart() {
        super("snowPile_mc", 400);
    }
}
