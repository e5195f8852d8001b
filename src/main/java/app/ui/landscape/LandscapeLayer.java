/*
 * Root of a landscape part tree. It makes a container named "root", adds it to the landscape as
 * its display object, and cascades attach, detach and dispose to its children.
 */
package app.ui.landscape;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.Landscape;

public final class LandscapeLayer extends LandscapePart {
public LandscapeLayer(Landscape landscape) {
super(null, null, 3, null);
Intrinsics.checkNotNullParameter(landscape, "landscape");

setLandscape(landscape);
DisplayObject root = new DisplayObjectContainer();

landscape.addChild(root);
root.name = "root";
dob = root;

}

@Override
public void attach() {
isStarted = true;
isAttached = true;

attachChildren();
}

@Override
public void detach() {
isStarted = false;
isAttached = false;

detachChildren();
}

@Override
public void dispose() {
// Always disposes the first child, so the loop ends only if each child's dispose takes it out of
// children.
while (children.size() != 0) {
LandscapePart child = children.get(0);
Intrinsics.checkNotNullExpressionValue(child, "children[0]");
child.dispose();
}
children = new ArrayList<>();
}
}
