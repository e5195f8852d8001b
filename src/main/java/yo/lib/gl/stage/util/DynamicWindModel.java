package yo.lib.gl.stage.util;

import app.ui.context.LandscapeContext;

/** The wind that a landscape's animations and sounds follow: the context's wind speed, while playing. */
public class DynamicWindModel {
    private LandscapeContext context;
    private boolean play;

    public void setContext(LandscapeContext context) {
        this.context = context;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    /** The wind speed in m/s. */
    public float getSpeed() {
        return context.getWindSpeed();
    }

    public void dispose() {
        context = null;
    }
}
