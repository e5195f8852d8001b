package app.landscape.category;

import yo.lib.mp.gl.landscape.model.LandscapeInfo;

/** A landscape that the editor created or changed. */
public final class EditedLandscape {
    public String id;
    public String title;
    public LandscapeInfo info;
}
