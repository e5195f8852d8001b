/*
 * Checks that a StagePartBox passes landscape context changes on only while its content is
 * visible. An anonymous subclass records each DeltaEvent that doStageChange receives. The
 * context's wind speed is changed and applied three times: before the box shows, while it shows
 * and after it is hidden. Only the change applied while the content shows is recorded, even though
 * visibility is turned on twice.
 */
package yo.lib.gl.stage;

import static org.junit.Assert.assertEquals;

import app.ui.context.LandscapeContext;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.sound.SoundManager;

/** A stage part box hears the landscape context only while its content shows. */
@RunWith(RobolectricTestRunner.class)
public class StagePartBoxTest {
    @Test
    public void boxHearsContextChangesOnlyWhileItsContentIsVisible() {
        LandscapeContext context = new LandscapeContext(new Renderer(), new SoundManager());
        List<DeltaEvent> heard = new ArrayList<>();
        StagePartBox box = new StagePartBox(context) {
            @Override
            protected void doStageChange(DeltaEvent e) {
                heard.add(e);
            }
        };
        // The first apply comes before the content is visible, so it is not heard.
        context.setWindSpeed(3);
        context.apply();
        box.setContentVisible(true);
        // Turning visibility on a second time must not register the box twice; the next apply
        // still adds one event.
        box.setContentVisible(true);
        context.setWindSpeed(5);
        context.apply();
        assertEquals(1, heard.size());
        // Once hidden, the box gets no further context changes.
        box.setContentVisible(false);
        context.setWindSpeed(7);
        context.apply();
        assertEquals(1, heard.size());
    }
}
