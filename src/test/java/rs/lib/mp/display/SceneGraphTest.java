/*
 * Exercises the display tree in four ways: transform composition and its inverse, stage
 * notifications for whole subtrees, bounds measured over visible children and flowed by a
 * FlowContainer, and touch dispatch to buttons. Node writes each stage callback into the shared
 * log together with whether getStage() is non-null at that moment. The button helper writes its
 * clicks into the same log.
 */
package rs.lib.mp.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.FlowContainer;
import rs.lib.gl.ui.layout.BoxLayout;

@RunWith(RobolectricTestRunner.class)
public class SceneGraphTest {
    private final List<String> log = new ArrayList<>();

    /**
     * Each record is the node's name followed by "true" or "false", telling whether the node still
     * has a stage when the callback runs.
     */
    private class Node extends DisplayObjectContainer {
        Node(String name) {
            this.name = name;
        }

        @Override
        protected void doStageAdded() {
            log.add("added " + name + (getStage() != null));
        }

        @Override
        protected void doStageRemoved() {
            log.add("removed " + name + (getStage() != null));
        }
    }

    @Test
    public void transformsComposeAndInvert() {
        DisplayObjectContainer parent = new DisplayObjectContainer();
        parent.setX(100);
        parent.setY(50);
        parent.setScale(2);
        DisplayObject child = new DisplayObject();
        child.setX(10);
        child.setPivotX(5);
        child.setRotation((float) (Math.PI / 2));
        parent.addChild(child);

        // Trace for (5, 3): taking off the pivot gives (0, 3) and the quarter turn gives (-3, 0).
        // The child's x moves it to (7, 0), the parent's scale 2 makes it (14, 0), and the
        // parent's offset gives (114, 50). globalToLocal must undo every step.
        Point p = child.localToGlobal(new Point(5, 3), new Point());
        assertEquals(114, p.x, 1e-4);
        assertEquals(50, p.y, 1e-4);
        child.globalToLocal(p, p);
        assertEquals(5, p.x, 1e-4);
        assertEquals(3, p.y, 1e-4);
    }

    @Test
    public void subtreeJoinsAndLeavesTheStage() {
        Stage stage = new Stage(new Renderer());
        Node a = new Node("a");
        Node b = new Node("b");
        a.addChild(b);
        // Adding b to a while a is off stage sends no callbacks.
        assertTrue(log.isEmpty());
        stage.addChild(a);
        assertSame(stage, b.getStage());
        Node c = new Node("c");
        stage.addChildAt(c, 0);
        // addChildAt with index 0 puts c before a.
        assertEquals(Arrays.asList(c, a), stage.getChildren());

        // Moving b from a to c while both are on stage logs b's removal and then its addition,
        // with the stage set both times. Removing c afterwards notifies b before c, and both still
        // see the stage.
        c.addChild(b);
        assertSame(c, b.getParent());
        assertTrue(a.getChildren().isEmpty());
        stage.removeChild(c);
        assertNull(b.getStage());
        assertNull(c.getParent());
        assertEquals(Arrays.asList("added atrue", "added btrue", "added ctrue", "removed btrue", "added btrue",
                "removed btrue", "removed ctrue"), log);
        a.setVisible(false);
        // The dump has one line per object with two spaces of indent per depth. A hidden object
        // still appears, marked hidden.
        assertEquals("- (Stage) x=0.0 y=0.0 visible\n  a (Node) x=0.0 y=0.0 hidden\n", stage.dumpDisplayTree());
    }

    @Test
    public void measuresVisibleContentAndFlowsIt() {
        DisplayObjectContainer box = new DisplayObjectContainer();
        Sprite tall = new Sprite(new TextureRegion(10, 20));
        tall.setY(5);
        Sprite scaled = new Sprite(new TextureRegion(10, 10));
        scaled.setX(20);
        scaled.setScale(2);
        Sprite hidden = new Sprite(new TextureRegion(10, 10));
        hidden.setX(500);
        hidden.setVisible(false);
        box.addChild(tall);
        box.addChild(scaled);
        box.addChild(hidden);
        // The hidden sprite at x 500 is skipped. Tall covers x 0 to 10 and y 5 to 25, and the
        // scaled sprite covers x 20 to 40 and y 0 to 20, so the bounds are 40 wide and 25 high.
        assertEquals(40, DisplayUtil.measureWidth(box), 1e-4);
        assertEquals(25, DisplayUtil.measureHeight(box), 1e-4);

        BoxLayout layout = new BoxLayout();
        layout.setGap(4);
        FlowContainer flow = new FlowContainer(layout);
        flow.addChild(box);
        // Adding hidden to flow moves it out of box, and it stays hidden. The flow therefore
        // counts box (40), one gap (4) and the last sprite (10), for 54.
        flow.addChild(hidden);
        flow.addChild(new Sprite(new TextureRegion(10, 10)));
        flow.validate();
        assertEquals(54, DisplayUtil.measureWidth(flow), 1e-4);
    }

    @Test
    public void tapClicksTheButtonUnderIt() {
        Stage stage = new Stage(new Renderer());
        DisplayObjectContainer hud = new DisplayObjectContainer();
        hud.setX(100);
        hud.setScale(2);
        BoxLayout layout = new BoxLayout();
        layout.setGap(5);
        FlowContainer buttons = new FlowContainer(layout);
        Button first = button("first");
        Button second = button("second");
        buttons.addChild(first);
        buttons.addChild(second);
        buttons.validate();
        hud.addChild(buttons);
        stage.addChild(hud);

        // The results imply each button is as wide as its 10-pixel icon. Scaled by 2 from x 100,
        // the first covers 100 to 120 and the second 130 to 150, so 140 hits the second, 125 falls
        // in the gap, and 105 at y 19 hits the first.
        assertTrue(tap(stage, 140, 10));
        assertFalse(tap(stage, 125, 10));
        second.setVisible(false);
        // A hidden button takes no tap, and the dispatch then returns false.
        assertFalse(tap(stage, 140, 10));
        assertTrue(tap(stage, 105, 19));
        assertEquals(Arrays.asList("second", "first"), log);
    }

    private Button button(String name) {
        Button button = new Button();
        button.init();
        button.setIcon(new Sprite(new TextureRegion(10, 10)));
        button.onClick.subscribe(e -> log.add(name));
        return button;
    }

    /**
     * Sends down then up at the same point and returns what the up dispatch returned, which the
     * tests treat as whether a button was clicked.
     */
    private static boolean tap(Stage stage, float x, float y) {
        stage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        return stage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
