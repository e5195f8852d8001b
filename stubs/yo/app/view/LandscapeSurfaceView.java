/*
 * Stand-in for the main screen's GL surface: a plain view that owns the landscape's stage with
 * the renderer stand-in, passes its size (also as the landscape's size) and touches to them (a
 * tap that the stage leaves is the view's click) and shows a sky-coloured field, as the renderer
 * draws nothing.
 */
package yo.app.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import rs.lib.mp.display.Stage;
import rs.lib.mp.gl.render.GlRenderer;

public class LandscapeSurfaceView extends View {
    private final Stage stage = new Stage(new GlRenderer(2));

    public LandscapeSurfaceView(Context context) {
        super(context);
        setId(yo.app.R.id.landscape_surface);
        setBackgroundColor(0xff87b8e0);
    }

    public Stage getStage() {
        return stage;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        rs.lib.Landscape.width = w;
        rs.lib.Landscape.height = h;
        stage.getRenderer().setSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = stage.dispatchTouchEvent(event);
        if (!handled && isClickable() && event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return handled || isClickable();
    }

    /** The stage's display tree, then the context of the landscape on it: its location, time zone, season and weather. */
    public String dumpDisplayTree() {
        StringBuilder out = new StringBuilder(stage.dumpDisplayTree());
        for (rs.lib.mp.display.DisplayObject d : stage.getChildren()) {
            app.ui.context.LandscapeContext c = d instanceof yo.lib.gl.stage.landscape.Landscape ? ((yo.lib.gl.stage.landscape.Landscape) d).getContext() : null;
            yo.lib.mp.model.location.LocationInfo info = c == null || c.getLocation() == null ? null : c.getLocation().getInfo();
            if (info != null) {
                out.append("context: ").append(info.formatTitle()).append(" (").append(info.getId()).append("), time zone ").append(info.getTimeZone())
                        .append(", season ").append(c.getSeasonState().getSeasonId()).append(", temperature ").append(c.getTemperature()).append('\n');
            }
        }
        return out.toString();
    }
}
