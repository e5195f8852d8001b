package n.f.i.a.c.town;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The town's school: the display object of its name, at a distance. */
public class School extends StaticObjectPart {
    public School(String name, float distance) {
        super(name, distance);
    }
}
