/*
 * Predicate over landscape items that accepts every item. The location listener passes the shared
 * Instance to the category manager, so that lookup adds no condition beyond the landscape id.
 */
package yo.host.ui.landscape.organizer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.landscape.category.LandscapeItem;

final class AlwaysTrueFilter extends Lambda implements Function1 {
    public static final AlwaysTrueFilter Instance = new AlwaysTrueFilter();

    AlwaysTrueFilter() {
        super(1);
    }

    public final boolean accept(LandscapeItem it) {
        return true;
    }

    @Override
    public Object invoke(Object p1) {
        return Boolean.valueOf(this.accept((LandscapeItem) p1));
    }
}
