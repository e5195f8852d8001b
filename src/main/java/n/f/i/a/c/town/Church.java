package n.f.i.a.c.town;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The town's church: the display object of its name, at a distance. */
public class Church extends StaticObjectPart {
    public Church(String name, float distance) {
        super(name, distance);
    }
}
