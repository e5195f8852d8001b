package app.gl.landscapes.builtin.city.hall;

import app.ui.landscape.LandscapePart;

/** The town hall of a town: the display object of its name. */
public class TownHall extends LandscapePart {
    public TownHall(String name) {
        super(name);
    }
}
