package yo.radar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.functions.Function1;

import rs.lib.mp.event.Signal;

/**
 * A transparent layer over the map. A touch that the interceptor claims on its way down stays
 * here, and its release is dispatched on onInterceptedTouchUp; any other touch passes to the map.
 */
public class MapTouchInterceptView extends View {
    public Function1<MotionEvent, Boolean> touchInterceptor;
    public final Signal<MotionEvent> onInterceptedTouchUp = new Signal<>();
    private boolean intercepting;

    public MapTouchInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            intercepting = touchInterceptor != null && touchInterceptor.invoke(event);
        } else if (intercepting && event.getActionMasked() == MotionEvent.ACTION_UP) {
            intercepting = false;
            onInterceptedTouchUp.dispatch(event);
            return true;
        }
        return intercepting;
    }
}
