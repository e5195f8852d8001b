/*
 * Tests ShowcaseViewItemRepository against a stored showcase database and the local server. Before
 * each test, the app model is loaded and the showcase model emptied. The server's showcase JSON is
 * then written to the database file with only the second group marked new and every timestamp
 * three days back. load subscribes to the result data and waits for two successful results, the
 * stored rows and then the server's. After each test the purchases are cleared and the licence
 * manager restarted, so the next test starts unpaid.
 */
package showcase.viewitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.landscape.category.CategoryViewItem;
import app.landscape.category.LandscapeCategoryManager;
import app.lib.host.config.SettingsHolder;
import server.LocalServer;
import yo.host.AppHost;
import yo.lib.model.landscape.LandscapeShowcaseRepository;
import yo.lib.model.landscape.api.showcase.model.ShowcaseModel;
import yo.lib.model.repository.YoRepository;

import static yo.host.ui.landscape.LandscapeOrganizerTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseViewItemRepositoryTest {
    private ShowcaseViewItemRepository repository;

    /** The stored showcase is the server's, with group 2 new since three days. */
    @Before
    public void storeShowcase() throws Exception {
        AppHost.getInstance().loadModel(null);
        // A server load that an earlier test left running lost its finish with that test's looper.
        ReflectionHelpers.setField(YoRepository.INSTANCE.getShowcaseRepository(), "loadTask", null);
        ShowcaseModel model = YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel();
        model.getGroups().clear();
        // loaded is reset along with the groups, so the model reads as empty and not yet loaded.
        model.loaded = false;
        JSONObject showcase = new JSONObject(new String(LocalServer.data("showcase/showcase.json"), StandardCharsets.UTF_8));
        JSONArray groups = showcase.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            // Index 1 is the only group marked new; 3 * 86400000 ms is three days.
            groups.getJSONObject(i).put("isNew", i == 1).put("timestamp", System.currentTimeMillis() - 3 * 86400000L);
        }
        Files.write(LandscapeShowcaseRepository.getDatabaseFile().toPath(), showcase.toString().getBytes(StandardCharsets.UTF_8));
        repository = new ShowcaseViewItemRepository();
    }

    @After
    public void unpaid() {
        SettingsHolder.instance.getLicenseManager().billingService.purchases.clear();
        SettingsHolder.instance.getLicenseManager().start();
    }

    /** Loads the stored rows, then the server's. */
    private List<CategoryViewItem> load() throws InterruptedException {
        // A one-element array holds the count so the lambda can change it, and only successful
        // results add to it.
        int[] successes = {0};
        repository.getResultData().add(result -> {
            successes[0] += result.isSuccess() ? 1 : 0;
            return null;
        });
        repository.loadMore();
        // Two successes mean the stored rows and the server's have both arrived; the latest
        // value's data is returned.
        waitFor(() -> successes[0] >= 2);
        return repository.getResultData().getValue().getData();
    }

    private static List<String> ids(List<CategoryViewItem> rows) {
        List<String> ids = new ArrayList<>();
        for (CategoryViewItem row : rows) {
            ids.add(row.id);
        }
        return ids;
    }

    @Test
    public void newGroupsComeFirstWithBannersAndPremiumFollowsTheLicence() throws Exception {
        List<CategoryViewItem> rows = load();
        // The new group "2" comes first, then "1" and "3". While unpaid, a banner follows each
        // group except the last.
        assertEquals(List.of("2", "banner", "1", "banner", "3"), ids(rows));
        CategoryViewItem seaside = rows.get(0);
        assertTrue(seaside.isNew && seaside.isPremium);
        assertEquals(List.of(false, true, false), List.of(seaside.items.get(0).isPremium, seaside.items.get(1).isPremium, seaside.items.get(2).isPremium));
        CategoryViewItem mountains = rows.get(2);
        assertFalse(mountains.isNew);
        assertEquals(List.of(false, false, true), List.of(mountains.items.get(0).isPremium, mountains.items.get(1).isPremium, mountains.items.get(2).isPremium));
        assertEquals("landscape://showcase/tatra", mountains.items.get(2).landscapeId);

        // Adding the "unlimited" purchase and restarting the licence manager must drop the banners
        // and the premium mark on the second item. The wait also requires the showcase load to be
        // over, so no later result replaces the one being checked.
        SettingsHolder.instance.getLicenseManager().billingService.purchases.add("unlimited");
        SettingsHolder.instance.getLicenseManager().start();
        waitFor(() -> repository.getResultData().getValue().isSuccess() && !repository.getResultData().getValue().getData().get(1).id.equals("banner")
                && !repository.getResultData().getValue().getData().get(0).items.get(1).isPremium
                && !YoRepository.INSTANCE.getShowcaseRepository().isShowcaseLoading());
        assertEquals(List.of("2", "1", "3"), ids(repository.getResultData().getValue().getData()));
    }

    @Test
    public void theManagersShowcaseIsReadyOnceLoadedAndItsRowsJoinTheListWithTheirOwnBanners() throws Exception {
        LandscapeCategoryManager manager = new LandscapeCategoryManager("test");
        repository = manager.getShowcaseRepository();
        repository.loadMore();
        // Right after loadMore the manager is not ready; it becomes ready only once load has seen
        // two successes.
        assertFalse(manager.isShowcaseReady());
        load();
        assertTrue(manager.isShowcaseReady());
        List<CategoryViewItem> list = new ArrayList<>(List.of(new CategoryViewItem("native", "Landscapes")));
        // composeItemList keeps the given rows first and appends the showcase rows with their
        // banners.
        assertEquals(List.of("native", "2", "banner", "1", "banner", "3"), ids(repository.composeItemList(list)));
    }

    @Test
    public void aGroupsNewFlagIsSaved() throws Exception {
        CategoryViewItem seaside = load().get(0);
        seaside.isNew = false;
        // In the database this group is entry 1, because the file keeps the server's order while
        // the list puts the new group first.
        repository.saveItemNewFlag(seaside);
        // Saving must set isNotified as well as the new flag, so the wait watches isNotified and
        // the check then reads isNew.
        waitFor(() -> stored(1).contains("\"isNotified\":true"));
        assertTrue(stored(1).contains("\"isNew\":false"));
    }

    /**
     * Returns an empty string when the file cannot be read or parsed, so a poll that lands during
     * a write sees no match and polls again.
     */
    private static String stored(int index) {
        try {
            JSONObject db = new JSONObject(new String(Files.readAllBytes(LandscapeShowcaseRepository.getDatabaseFile().toPath()), StandardCharsets.UTF_8));
            return db.getJSONArray("groups").getJSONObject(index).toString();
        } catch (IOException | org.json.JSONException e) {
            return "";
        }
    }
}
