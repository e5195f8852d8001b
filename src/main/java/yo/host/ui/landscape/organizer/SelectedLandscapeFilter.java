/*
 * Predicate over landscape items that accepts only items whose selected flag is set.
 * updateSelection passes the shared Instance to the category manager to find the previously
 * selected landscape.
 */
package yo.host.ui.landscape.organizer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.landscape.category.LandscapeItem;

final class SelectedLandscapeFilter extends Lambda implements Function1 {
    public static final SelectedLandscapeFilter Instance = new SelectedLandscapeFilter();

    SelectedLandscapeFilter() {
        super(1);
    }

    public final boolean isSelected(LandscapeItem landscape) {
        return landscape.selected;
    }

    @Override
    public Object invoke(Object p1) {
        return Boolean.valueOf(this.isSelected((LandscapeItem) p1));
    }
}
