/*
 * Checks LandscapeLayer on a bare Landscape whose doInit does nothing. Creating the layer adds its
 * root object, named "root", to the landscape. Attach and detach reach each child part and move
 * its display object in and out of the root. Dispose disposes the children and empties the list.
 */
package app.ui.landscape;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rs.lib.mp.display.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.Landscape;

/** The root layer of a landscape and its child parts. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeLayerTest {
    @Test
    public void layerAddsItsRootAndAttachDetachAndDisposeReachItsChildren() {
        Landscape landscape = new Landscape() {
            @Override
            protected void doInit() {
            }
        };
        LandscapeLayer layer = new LandscapeLayer(landscape);
        // The root is found on the landscape by the name "root".
        assertSame(layer.dob, landscape.getChildByNameOrNull("root"));
        LandscapePart child = new LandscapePart();
        child.dob = new DisplayObjectContainer();
        layer.add(child);
        layer.attach();
        assertTrue(child.isAttached);
        // After attach, the child's display object is parented to the layer's root.
        assertSame(layer.dob, child.dob.getParent());
        layer.detach();
        assertFalse(child.isAttached);
        // Detach takes it out of the root again.
        assertNull(child.dob.getParent());
        layer.dispose();
        assertTrue(child.isDisposed);
        // Dispose also clears the children list.
        assertTrue(layer.children.isEmpty());
    }
}
