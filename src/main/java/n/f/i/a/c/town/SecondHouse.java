package n.f.i.a.c.town;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The second house of the town's second line: the display object of its name, at a distance. */
public class SecondHouse extends StaticObjectPart {
    public SecondHouse(String name, float distance) {
        super(name, distance);
    }
}
