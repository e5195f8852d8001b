package lib.android.ui.view.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Small view helpers: visibility, inflaters, and work that waits for a view's layout. */
public final class ViewUtil {
    private ViewUtil() {
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Runs the action now if the view is laid out, else once after its next layout. */
    public static void doOnLayout(View view, Function0<Unit> action) {
        if (view.isLaidOut() && !view.isLayoutRequested()) {
            action.invoke();
            return;
        }
        afterNextLayout(view, action);
    }

    /** The inflater of the parent's context. */
    public static LayoutInflater inflater(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Shows the view or leaves its room empty. */
    public static void setShown(View view, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    /** Runs the action once after the view's next layout. */
    public static void onNextLayout(View view, Function0<Unit> action) {
        afterNextLayout(view, action);
        view.requestLayout();
    }

    private static void afterNextLayout(View view, Function0<Unit> action) {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                v.removeOnLayoutChangeListener(this);
                action.invoke();
            }
        });
    }

    public static LayoutInflater getInflater(View view) {
        return LayoutInflater.from(view.getContext());
    }
}
