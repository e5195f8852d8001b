package yo.lib.mp.gl.landscape.model;

/** A change of a landscape info, dispatched by its apply. */
public class LandscapeInfoDelta {
}
