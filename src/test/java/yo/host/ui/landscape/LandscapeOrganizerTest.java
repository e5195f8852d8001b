/*
 * Robolectric tests that open LandscapeOrganizerActivity through intents and read its view model
 * to check the row order, the cover card, the selection, result intents, back and toolbar
 * handling, the row diff callback and the main screen's handoff to the organizer. Most tests go
 * through start(), which builds the activity from extra pairs and waits until the showcase rows
 * have arrived; ids() and item() then read the categories LiveData. The Paris location set up
 * before each test is bound to native.winter, and several assertions depend on it. waitFor and
 * clearFileProviderCache are public static so OrganizerActionsTest can share them.
 */
package yo.host.ui.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import com.leinardi.android.speeddial.SpeedDialView;

import app.landscape.category.CategoryViewItem;
import app.titanic.OceanLandscape;
import app.landscape.category.LandscapeItem;
import app.lib.host.config.SettingsHolder;
import rs.lib.mp.BuildFlags;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.landscape.card.FooterViewAdapter;
import yo.host.ui.landscape.helper.ResultCodeMapper;
import yo.host.ui.landscape.organizer.LandscapeOrganizerViewModel;
import yo.host.ui.landscape.view.LandscapeCardAdapter;
import yo.lib.gl.stage.landscape.NativeLandscapeRegistry;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.model.repository.YoRepository;

@RunWith(RobolectricTestRunner.class)
public class LandscapeOrganizerTest {
    /**
     * Showcase landscape id that the tests expect in row "1" under the title "Alps".
     */
    private static final String ALPS = "landscape://showcase/alps";
    private LandscapeOrganizerActivity activity;
    private LandscapeOrganizerViewModel viewModel;

    @Before
    public void loadModel() {
        // The model is reloaded before every test, and Paris is registered so that a "locationId"
        // extra of "paris" can resolve to a location bound to native.winter.
        AppHost.getInstance().loadModel(null);
        LocationInfo paris = new LocationInfo("paris", null);
        paris.setName("Paris");
        paris.setLandscapeId("native.winter");
        LocationInfoCollection.put(paris);
    }

    /** The file provider keeps the first test's data folder in a static cache. */
    public static void clearFileProviderCache() {
        // clear() empties the map in place, so the next FileProvider lookup has to build its roots
        // again; the reflection depends on the library's private field name.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Lets the main looper run in real time until the condition holds (answers from the local server); other screens' tests wait with it too. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, each giving the looper 20 ms of virtual time and background threads
        // 4 ms of real time, so the wait is bounded at about 10 s of looper time; the final
        // assertion fails without a message if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(4);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Extras come as name/value pairs, and the value "true" becomes a boolean extra while any
     * other value stays a string; for example ("selectionOnly", "true") puts a boolean
     * selectionOnly=true, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private void start(String... extras) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandscapeOrganizerActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1].equals("true")) {
                intent.putExtra(extras[i], true);
            } else {
                intent.putExtra(extras[i], extras[i + 1]);
            }
        }
        // With no extras a null intent is passed, so Robolectric builds its own launch intent and
        // the activity opens with no arguments.
        activity = Robolectric.buildActivity(LandscapeOrganizerActivity.class, extras.length == 0 ? null : intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Scoping to the current fragment returns the same view model instance the screen uses, so
        // the LiveData read here is what the rows show.
        viewModel = ViewModelProviders.of(activity.getCurrentFragment()).get(LandscapeOrganizerViewModel.class);
        // Ready means the last showcase row "3" is listed, no "recent" row is present, and the
        // showcase repository has stopped loading, so later assertions see the complete row list.
        waitFor(() -> ids().contains("3") && !ids().contains("recent") && !YoRepository.INSTANCE.getShowcaseRepository().isShowcaseLoading());
    }

    /**
     * A null LiveData value, before the first emission, yields an empty list, so waitFor
     * predicates can poll from the start without a NullPointerException.
     */
    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        List<CategoryViewItem> categories = viewModel.getCategories().getValue();
        for (CategoryViewItem category : categories == null ? new ArrayList<CategoryViewItem>() : categories) {
            ids.add(category.id);
        }
        return ids;
    }

    /**
     * The same landscape can sit in several rows, such as "native" and "location", so both ids are
     * matched; a miss throws an AssertionError naming the landscape.
     */
    private LandscapeItem item(String categoryId, String landscapeId) {
        for (CategoryViewItem category : viewModel.getCategories().getValue()) {
            for (LandscapeItem item : category.items) {
                if (category.id.equals(categoryId) && item.landscapeId.equals(landscapeId)) {
                    return item;
                }
            }
        }
        throw new AssertionError(landscapeId);
    }

    @Test
    public void opensWithTheCoverTheCategoriesInOrderAndTheFooter() throws InterruptedException {
        start("locationId", "paris", "landscapeId", "native.winter", "isLocationBinding", "true");
        // Showcase rows "1", "2" and "3" have a "banner" row between them; index 2 is the location
        // row, which takes the location's name.
        assertEquals(Arrays.asList("native", "create_landscape", "location", "random", "author", "1", "banner", "2", "banner", "3"), ids());
        assertEquals("Paris", viewModel.getCategories().getValue().get(2).title);
        assertEquals("the location row titles a landscape as its own row", "Winter", item("location", "native.winter").title);
        RecyclerView list = activity.findViewById(R.id.categories_list);
        // In the ConcatAdapter, adapter 0 is the single-item cover card and adapter 2 is the
        // footer, so category rows sit one position lower, and child 1 of the list is the native
        // row.
        List<? extends RecyclerView.Adapter<?>> adapters = ((ConcatAdapter) list.getAdapter()).getAdapters();
        assertEquals(1, adapters.get(0).getItemCount());
        assertTrue(adapters.get(0) instanceof LandscapeCardAdapter);
        assertTrue(adapters.get(2) instanceof FooterViewAdapter);
        assertEquals("native.winter", viewModel.currentItem.getValue().landscapeId);
        RecyclerView nativeRow = list.getChildAt(1).findViewById(R.id.list);
        assertEquals(2, nativeRow.getAdapter().getItemCount());
        assertTrue(item("native", "native.winter").selected);
        // Index 5 is showcase row "1" in the order asserted above, and it holds three landscapes.
        assertEquals(3, viewModel.getCategories().getValue().get(5).items.size());
    }

    @Test
    public void theShowcaseThumbnailsShowOnEveryOpening() throws InterruptedException {
        // The second opening reuses the process-wide repositories left by the first, and
        // thumbnails must still switch on for row "1".
        for (int opening = 0; opening < 2; opening++) {
            start();
            waitFor(() -> viewModel.getCategories().getValue().get(ids().indexOf("1")).showThumbnails);
        }
    }

    @Test
    public void limitedModeHidesTheUsersCategoriesAndNoExtrasAreNeeded() throws InterruptedException {
        // The flag is static, so the finally block restores it for later tests; in limited mode
        // the create, location, random and author rows are dropped.
        BuildFlags.limitedMode = true;
        try {
            start();
            assertEquals(Arrays.asList("native", "1", "banner", "2", "banner", "3"), ids());
        } finally {
            BuildFlags.limitedMode = false;
        }
    }

    @Test
    public void aTapInSelectionModeReturnsThePickedLandscape() throws InterruptedException {
        start("selectionOnly", "true");
        RecyclerView list = activity.findViewById(R.id.categories_list);
        // Here child 0 of the list holds the native row, unlike the location-bound opening where
        // child 0 is the cover card.
        RecyclerView nativeRow = list.getChildAt(0).findViewById(R.id.list);
        nativeRow.getChildAt(0).performClick();
        // Idling runs the posted result and finish, and the picked landscape id comes back as the
        // result intent's data Uri.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Uri.parse("native.winter"), shadow.getResultIntent().getData());
    }

    @Test
    public void resultCodesMapBothWays() throws InterruptedException {
        // RESULT_OK maps to 10 and RESULT_CANCELED to 11, while any other code such as 5 passes
        // through unchanged.
        assertEquals(10, ResultCodeMapper.mapResultCode(Activity.RESULT_OK));
        assertEquals(11, ResultCodeMapper.mapResultCode(Activity.RESULT_CANCELED));
        assertEquals(5, ResultCodeMapper.mapResultCode(5));
        start();
        viewModel.onInstallFullVersionClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, shadowOf(activity).getResultCode());
    }

    @Test
    public void theLocationRowTitlesAShowcaseLandscapeAsItsShowcaseRow() throws InterruptedException {
        // Rebinding Paris before start puts ALPS in the location row, and that row takes its title
        // from the showcase row "1" entry, "Alps" in both.
        LocationInfoCollection.get("paris").setLandscapeId(ALPS);
        start("locationId", "paris", "landscapeId", ALPS, "isLocationBinding", "true");
        assertEquals("Alps", item("1", ALPS).title);
        assertEquals("Alps", item("location", ALPS).title);
    }

    @Test
    public void aLocationChangeMovesTheSelectionAndTheCover() throws InterruptedException {
        start("locationId", "paris", "landscapeId", "native.winter", "isLocationBinding", "true");
        // The binding changes after the screen is open, and selectLocation followed by idle
        // delivers the model event, so the cover and the selected flag move from native.winter to
        // ALPS.
        LocationInfoCollection.get("paris").setLandscapeId(ALPS);
        AppHost.getInstance().getModel().getLocationManager().selectLocation("paris", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ALPS, viewModel.currentItem.getValue().landscapeId);
        assertTrue(item("1", ALPS).selected);
        assertFalse(item("native", "native.winter").selected);
    }

    @Test
    public void backClosesTheSpeedDialFirstThenTheArrowCancels() throws InterruptedException {
        start();
        // The first back press only closes the open speed dial and leaves the activity running;
        // the toolbar's ImageButton children (its navigation button) then finish the screen with
        // RESULT_CANCELED.
        viewModel.onFabClick();
        SpeedDialView dial = activity.findViewById(R.id.speedDial);
        assertTrue(dial.isOpen());
        activity.onBackPressed();
        assertFalse(dial.isOpen());
        assertFalse(activity.isFinishing());
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRecreatedViewGetsEachItemChangeOnceAndAPickItsRowDoesntListIsReturned() throws InterruptedException {
        // The view model is fetched again after recreate because the activity and fragment are new
        // instances.
        org.robolectric.android.controller.ActivityController<LandscapeOrganizerActivity> controller =
                Robolectric.buildActivity(LandscapeOrganizerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        viewModel = ViewModelProviders.of(activity.getCurrentFragment()).get(LandscapeOrganizerViewModel.class);
        waitFor(() -> ids().contains("author"));
        List<Object> changes = new ArrayList<>();
        viewModel.itemEvents.add(changes::add);
        LandscapeItem mine = new LandscapeItem("author", "file:///gone.yla");
        // Exactly one event must reach the listener for a single dispatched update after
        // recreation.
        viewModel.getActionModeController().onItemChange.dispatch(app.landscape.category.ItemChange.Companion.update(0, mine));
        assertEquals(1, changes.size());

        mine.changed = true;
        viewModel.onLandscapeSelected(mine);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("file:///gone.yla"), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void rowsDiffByIdAndCategoryAndRebindChangedItems() {
        // Two rows with the same id: the old row holds a and b, and the new row adds a "recent"
        // item with the same landscape id as a.
        CategoryViewItem before = new CategoryViewItem("author", "");
        CategoryViewItem after = new CategoryViewItem("author", "");
        LandscapeItem a = new LandscapeItem("author", "a");
        before.items.addAll(Arrays.asList(a, new LandscapeItem("author", "b")));
        after.items.addAll(Arrays.asList(a, new LandscapeItem("author", "b"), new LandscapeItem("recent", "a")));
        LandscapeDiffCallback diff = new LandscapeDiffCallback(before, after);
        assertEquals(2, diff.getOldListSize());
        assertEquals(3, diff.getNewListSize());
        // Separately built items with equal ids count as the same item but not as the same
        // contents, while the shared instance a has the same contents.
        assertTrue(diff.areItemsTheSame(1, 1) && diff.areContentsTheSame(0, 0));
        assertFalse(diff.areContentsTheSame(1, 1));
        // Equal landscape ids in different categories ("author" against "recent") are different
        // items.
        assertFalse(diff.areItemsTheSame(0, 2));
        // Once the new row is not ready, even the same instance at 0/0 no longer counts as the
        // same item.
        after.ready = false;
        assertFalse(diff.areItemsTheSame(0, 0));
    }

    @Test
    public void theMainScreensLandscapeActionOpensTheOrganizerAndAppliesItsPick() {
        shadowOf(Looper.getMainLooper()).idle();
        // Paris is made home and selected, so the organizer opens with Paris's native.winter, and
        // a RESULT_OK carrying OCEAN rebinds Paris and loads an OceanLandscape.
        AppHost.getInstance().getModel().getLocationManager().setHomeId("paris");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment fragment = (MainFragment) main.getCurrentFragment();
        AppHost.getInstance().getModel().getLocationManager().selectLocation("paris", true);
        fragment.landscapeOrganizer.open(null, null);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LandscapeOrganizerActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("native.winter", opened.intent.getStringExtra("landscapeId"));
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(NativeLandscapeRegistry.OCEAN)));
        assertEquals(NativeLandscapeRegistry.OCEAN, SettingsHolder.Companion.getLandscapeResolver().resolveLandscapeId("paris"));
        assertTrue(fragment.app.landscapeHost.getLandscape() instanceof OceanLandscape);
    }
}
