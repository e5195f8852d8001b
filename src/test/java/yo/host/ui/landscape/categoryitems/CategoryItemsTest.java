/*
 * Drives the category items screen from end to end under Robolectric. The first test starts at the
 * landscape organizer's more button and opens the author category. It then taps rows to open the
 * landscape card and checks that only a RESULT_OK reply carrying the landscape id selects a row.
 * It follows a location change into the row highlight, opens the delete confirmation and hands the
 * screen's result back to the organizer. Last, it confirms the delete and saves an edit started
 * from action mode. The second test opens the screen through the open helper, which also fills the
 * shared model field, and checks what stopping selection mode and the selectionOnly flag do. Both
 * tests write empty .yla files into the author folder, and the author category lists one landscape
 * per file.
 */
package yo.host.ui.landscape.categoryitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.landscape.category.CategoryViewItem;
import app.landscape.category.ItemChange;
import app.landscape.category.LandscapeItem;
import showcase.viewitem.AuthorLandscapeRepository;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.landscape.LandscapeOrganizerActivity;
import yo.host.ui.landscape.LandscapeOrganizerTest;
import yo.host.ui.landscape.card.LandscapeCardActivity;
import yo.host.ui.landscape.organizer.LandscapeOrganizerViewModel;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.skyeraser.activity.SkyEraserActivity;

@RunWith(RobolectricTestRunner.class)
public class CategoryItemsTest {
    @Test
    public void moreOpensTheCategoryWhoseTapOpensTheCardAndWhoseCardResultSelects() throws InterruptedException, IOException {
        // The model has to be loaded first, because the location manager used later is reached
        // through AppHost.getInstance().getModel().
        AppHost.getInstance().loadModel(null);
        File folder = AuthorLandscapeRepository.companion.getFolder();
        folder.mkdirs();
        // Two empty files give the author category exactly two landscapes, and the wait for a size
        // of 2 below depends on that count.
        for (String name : new String[]{"a.yla", "b.yla"}) {
            new FileOutputStream(new File(folder, name)).close();
        }
        LandscapeOrganizerActivity organizer = Robolectric.buildActivity(LandscapeOrganizerActivity.class).setup().get();
        // Drains the main looper so work queued during activity setup runs before the view model
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        LandscapeOrganizerViewModel organizerModel = ViewModelProviders.of(organizer.getCurrentFragment()).get(LandscapeOrganizerViewModel.class);
        // waitFor polls until the categories load; the category at index 0 is expected to be
        // "native", as the next assertion checks.
        LandscapeOrganizerTest.waitFor(() -> organizerModel.getCategories().getValue() != null);
        organizerModel.onMoreClick(organizerModel.getCategories().getValue().get(0));
        Intent more = shadowOf(organizer).getNextStartedActivity();
        assertEquals(CategoryItemsActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("native", ((CategoryViewItem) more.getParcelableExtra("categoryItem")).id);

        // Reuses the started intent but swaps its category for the author one, so the screen lists
        // the two files written above.
        more.putExtra("categoryItem", (Parcelable) new CategoryViewItem("author", "My landscapes"));
        CategoryItemsActivity activity = Robolectric.buildActivity(CategoryItemsActivity.class, more).setup().get();
        CategoryItemsViewModel model = ViewModelProviders.of(activity.getCurrentFragment()).get(CategoryItemsViewModel.class);
        LandscapeOrganizerTest.waitFor(() -> model.getItems().getValue() != null && model.getItems().getValue().size() == 2);
        List<LandscapeItem> items = model.getItems().getValue();
        // The cast relies on the fragment's root view being the RecyclerView itself.
        RecyclerView list = (RecyclerView) activity.getCurrentFragment().getView();
        assertEquals(2, list.getAdapter().getItemCount());

        // Tapping a row starts the landscape card for a result instead of selecting the row
        // directly.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult card = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LandscapeCardActivity.class.getName(), card.intent.getComponent().getClassName());
        assertEquals(items.get(1).landscapeId, ((LandscapeItem) card.intent.getParcelableExtra("item")).landscapeId);
        // Result code 12 is not Activity.RESULT_OK, so the row must stay unselected even though
        // the reply carries the card's own extras.
        shadowOf(activity).receiveResult(card.intent, 12, new Intent().putExtras(card.intent));
        assertFalse(items.get(1).selected);
        List<LandscapeItem> selected = new ArrayList<>();
        // The listener is added only after the non-OK reply, so the first entry in selected can
        // come only from the RESULT_OK reply below.
        model.selectedItemEvents.add(selected::add);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        card = shadowOf(activity).getNextStartedActivityForResult();
        // A RESULT_OK reply whose data URI is the landscape id marks the row selected and fires
        // selectedItemEvents.
        shadowOf(activity).receiveResult(card.intent, Activity.RESULT_OK, new Intent().putExtras(card.intent).setData(Uri.parse(items.get(1).landscapeId)));
        assertTrue(items.get(1).selected);
        assertEquals(items.get(1).landscapeId, selected.get(0).landscapeId);

        List<ItemChange> changes = new ArrayList<>();
        model.itemChangeEvents.add(changes::add);
        // Binds a new location to the first landscape and selects it; the screen is expected to
        // move its selection from row 1 to row 0 and report an ItemChange at position 0.
        LocationInfo paris = new LocationInfo("paris", null);
        paris.setLandscapeId(items.get(0).landscapeId);
        LocationInfoCollection.put(paris);
        AppHost.getInstance().getModel().getLocationManager().selectLocation("paris", true);
        // Idling lets the location change reach the view model and the adapter before the
        // highlight is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, changes.get(changes.size() - 1).position);
        assertTrue(items.get(0).selected);
        assertFalse(items.get(1).selected);
        // isShown needs the frame and every ancestor to be visible, so this checks the bound row
        // view and not only the model flag.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selection_frame).isShown());

        // performLongClick returns true only when a listener consumes it, and here that listener
        // turns on action mode; in the selectionOnly case below it returns false.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        assertTrue(model.getSelectionController().getActionModeState().getValue().active);
        activity.findViewById(R.id.action_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation counts one checked landscape, and the dialog stays open until its
        // positive button is clicked further down.
        assertEquals("Delete 1 landscapes?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The pick comes back to the organizer as a pick in its rows does.
        shadowOf(organizer).receiveResult(more, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // The organizer finishes with the picked landscape id as its result data, and its author
        // category marks that landscape as selected.
        assertTrue(organizer.isFinishing());
        assertEquals(items.get(1).landscapeId, String.valueOf(shadowOf(organizer).getResultIntent().getData()));
        assertTrue(organizerModel.getCategories().getValue().stream().anyMatch(category -> category.id.equals("author")
                && category.items.stream().anyMatch(item -> item.selected && item.landscapeId.equals(items.get(1).landscapeId))));

        // The delete leaves the grid; an edit saved from the action mode reloads it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog deletes the checked row, which leaves one landscape in the
        // adapter.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Keeps the current object so the wait below can detect the reload by identity, because
        // the count stays at 1.
        LandscapeItem before = items.get(0);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        activity.findViewById(R.id.action_edit).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        // Runs the editor with the exact intent the action mode started, then feeds the editor's
        // own result code and intent back to the category screen.
        SkyEraserActivity eraser = Robolectric.buildActivity(SkyEraserActivity.class, editor.intent).setup().get();
        eraser.findViewById(R.id.save).performClick();
        shadowOf(activity).receiveResult(editor.intent, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
        // The wait relies on the view model updating the very list captured earlier, with a new
        // object at index 0.
        LandscapeOrganizerTest.waitFor(() -> items.size() == 1 && items.get(0) != before);
    }

    /** Opens the author category's screen with these arguments and gives its list once its one landscape shows. */
    private RecyclerView open(Bundle args) throws InterruptedException {
        CategoryItemsActivity activity = Robolectric.buildActivity(CategoryItemsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoryItemsActivity.class).putExtras(args)).setup().get();
        // Stores the view model in the shared field so the test can call stopSelectionMode on it;
        // each call replaces the previous screen's model.
        model = ViewModelProviders.of(activity.getCurrentFragment()).get(CategoryItemsViewModel.class);
        // open waits for exactly one landscape, so callers must write a single file first.
        LandscapeOrganizerTest.waitFor(() -> model.getItems().getValue() != null && model.getItems().getValue().size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) activity.getCurrentFragment().getView();
    }

    /**
     * Set only by open, and null until the first call.
     */
    private CategoryItemsViewModel model;

    @Test
    public void stoppingTheSelectionDeletesNothingAndTheCallersParamsReachTheRows() throws InterruptedException, IOException {
        AppHost.getInstance().loadModel(null);
        File file = new File(AuthorLandscapeRepository.companion.getFolder(), "a.yla");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // The same bundle is reused below with selectionOnly added, so both screens open the
        // author category.
        Bundle args = CategoryItemsFragment.Companion.createArguments("Paris", false, new CategoryViewItem("author", "My landscapes"));
        RecyclerView list = open(args);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        // Ending selection mode must not delete anything, so the file written above still exists
        // afterwards.
        model.stopSelectionMode();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(model.getSelectionController().getActionModeState().getValue().active);
        assertTrue(file.exists());

        // With selectionOnly set, a long press is not consumed and returns false, so no action
        // mode starts.
        args.putBoolean("selectionOnly", true);
        assertFalse(open(args).findViewHolderForAdapterPosition(0).itemView.performLongClick());
    }
}
