package n.f.i.a.c.town;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The first house of the town's second line: the display object of its name, at a distance. */
public class FirstHouse extends StaticObjectPart {
    public FirstHouse(String name, float distance) {
        super(name, distance);
    }
}
