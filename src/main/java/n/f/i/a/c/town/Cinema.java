package n.f.i.a.c.town;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The town's cinema: the display object of its name, at a distance. */
public class Cinema extends StaticObjectPart {
    public Cinema(String name, float distance) {
        super(name, distance);
    }
}
