/*
 * Builds a bare landscape with a LandscapeView, a layer and a "town" display tree of nine empty
 * containers, then attaches a TownLandscape named "town" to that tree. The test checks the town's
 * distance of 300 and the distance of 310 on each StaticObjectPart. It also checks the part order
 * and types, the hidden first flag, and the second flag's position and height.
 */
package n.f.i.a.c.town;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.gl.landscapes.builtin.city.hall.TownHall;
import app.ui.context.LandscapeContext;
import app.ui.landscape.LandscapeLayer;
import app.ui.landscape.LandscapePart;
import app.ui.landscape.LandscapeView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.sound.SoundManager;
import yo.lib.gl.effects.flag.FlagPart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The town's parts, attached in a landscape whose tree holds the town's objects. */
@RunWith(RobolectricTestRunner.class)
public class TownLandscapeTest {
    private static final List<String> NAMES = Arrays.asList("second_line_house_1", "church", "cinema", "town_hall",
            "flag", "flag2", "school", "second_line_house_2", "second_line_house_3");

    @Test
    public void townHoldsItsPartsInOrderWithTheFlagHiddenAndTheSecondFlagAtItsVectorPoint() {
        Renderer renderer = new Renderer();
        renderer.setSize(480, 800);
        // The anonymous subclass gives the landscape a plain LandscapeView in doInit and nothing
        // more.
        Landscape landscape = new Landscape() {
            @Override
            protected void doInit() {
                setView(new LandscapeView(this));
            }
        };
        landscape.init(new LandscapeContext(renderer, new SoundManager()));
        LandscapeLayer layer = new LandscapeLayer(landscape);
        DisplayObjectContainer tree = new DisplayObjectContainer();
        tree.name = "town";
        for (String name : NAMES) {
            DisplayObject object = new DisplayObjectContainer();
            // The second flag's object gets no name, yet the expected part names still include
            // "flag2", so that part's name must come from the part itself rather than from its
            // object.
            object.name = name.equals("flag2") ? null : name;
            tree.addChild(object);
        }
        ((DisplayObjectContainer) layer.dob).addChild(tree);
        // The tree goes into the layer's display object first; the town is then added and the
        // layer attached last.
        TownLandscape town = new TownLandscape("town");
        layer.add(town);
        layer.attach();

        assertEquals(300, town.getDistance(), 0);
        List<String> names = new ArrayList<>();
        for (LandscapePart part : town.children) {
            names.add(part.getName());
            if (part instanceof StaticObjectPart) {
                assertEquals(310, ((StaticObjectPart) part).distance, 0);
            }
        }
        assertEquals(NAMES, names);
        assertTrue(town.children.get(3) instanceof TownHall);
        assertTrue(town.church.dob.isVisible() && town.church.dob.isInteractive());
        DisplayObject flag = town.children.get(4).dob;
        // The first flag's object must be both hidden and non-interactive, while the church stays
        // visible and interactive.
        assertFalse(flag.isVisible() || flag.isInteractive());
        FlagPart flag2 = (FlagPart) town.children.get(5);
        // The second flag's x, y and height are expected at half of the given values.
        assertEquals(650 * 0.5f, flag2.dob.getX(), 1e-3);
        assertEquals(1030 * 0.5f, flag2.dob.getY(), 1e-3);
        assertEquals((1030 - 860) * 0.5f, flag2.dob.getHeight(), 1e-3);
    }
}
