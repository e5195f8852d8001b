package app.winter.trees;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The far trees of the winter landscape: the object "farTrees_mc". */
public class FarTreesPart extends StaticObjectPart {
    public FarTreesPart() {
        super("farTrees_mc", 400);
    }
}
