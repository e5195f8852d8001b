/*
 * Runs when a manifest load task finishes. If the task succeeded and has info, the info is stored
 * in the item, the item is published again through the view model's landscape state, and
 * onLandscapeSelected runs. A failed task or missing info changes nothing.
 */
package yo.host.ui.landscape.card;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.landscape.category.LandscapeItem;
import rs.lib.mp.event.Event;
import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;

/** Takes a loaded manifest into the card's landscape, publishes the landscape again and updates its actions. */
final class LoadListener implements Function1<Event, Unit> {
    private final LandscapeManifestLoadTask task;
    private final LandscapeItem item;
    private final LandscapeCardViewModel viewModel;

    LoadListener(LandscapeManifestLoadTask task, LandscapeItem item, LandscapeCardViewModel viewModel) {
        this.task = task;
        this.item = item;
        this.viewModel = viewModel;
    }

    @Override
    public Unit invoke(Event event) {
        LandscapeInfo info = task.getInfo();
        if (task.isSuccess() && info != null) {
            item.info = info;
            // The same item is set again so that observers of the state can pick up the info now
            // attached to it.
            viewModel.getLandscapeState().setValue(item);
            viewModel.onLandscapeSelected();
        }
        return Unit.INSTANCE;
    }
}
