package n.f.i.a.c.town;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The third house of the town's second line: the display object of its name, at a distance. */
public class ThirdHouse extends StaticObjectPart {
    public ThirdHouse(String name, float distance) {
        super(name, distance);
    }
}
