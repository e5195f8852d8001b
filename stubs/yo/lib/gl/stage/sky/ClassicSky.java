/*
 * Stand-in for the sky's shader view: a display object as large as the stage that the renderer
 * would fill with the sky; it draws nothing.
 */
package yo.lib.gl.stage.sky;

import app.ui.landscape.LandscapeReflection;
import rs.lib.mp.display.DisplayObject;

public class ClassicSky extends DisplayObject {
    public ClassicSky() {
        name = "sky";
    }

    /** The sky as a mirror image in a landscape's reflection. */
    public static class Reflection extends LandscapeReflection.Reflection {
        public Reflection(ClassicSky skyView) {
            super(skyView);
        }
    }
}
