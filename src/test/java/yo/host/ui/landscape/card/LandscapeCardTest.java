/*
 * Robolectric tests for the landscape card activity. Each test builds the card either from a bare
 * landscape id extra or from fragment arguments, then waits for its fragment. It then drives the
 * card through the toolbar, buttons, dialogs and the comments list, and checks titles, menus,
 * result codes, result intents and events fired on shared model objects. The `activity` field
 * always points at the most recently started card, so the helpers read whichever card the test
 * started last. Static state such as the model, the sign-in flag and the server base URL is shared
 * between tests, so it is reset before each test or restored afterwards.
 */
package yo.host.ui.landscape.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.landscape.category.LandscapeItem;
import app.lib.host.config.LicenseManager;
import app.lib.host.config.SettingsHolder;
import showcase.viewitem.AuthorLandscapeRepository;
import yo.app.R;
import yo.comments.CommentItem;
import yo.comments.CommentsAdapter;
import yo.comments.model.CommentsViewModel;
import yo.comments.model.SignInViewModel;
import yo.host.AppHost;
import yo.host.ui.landscape.LandscapeOrganizerTest;
import yo.lib.android.view.YoSwitch;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.NativeLandscapeRegistry;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.skyeraser.activity.SkyEraserActivity;

@RunWith(RobolectricTestRunner.class)
public class LandscapeCardTest {
    /**
     * Replaced by every call to start, so a test can open several cards in turn while the helpers
     * below follow the latest one.
     */
    private LandscapeCardActivity activity;

    @Before
    public void loadModel() {
        // Shared singletons outlive a single test, so the model and the file provider cache are
        // reset here to keep earlier tests from leaking landscapes or locations into this one.
        AppHost.getInstance().loadModel(null);
        LandscapeOrganizerTest.clearFileProviderCache();
        // The flag is static, so a sign-in from one test would otherwise hide the login button in
        // the next.
        SignInViewModel.signedIn.setValue(false);
    }

    private void start(Intent intent) throws InterruptedException {
        // setup() runs the activity through create, start and resume before its posted work is
        // drained on the main looper.
        activity = Robolectric.buildActivity(LandscapeCardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The card fragment may not exist right after setup, and every helper reads views inside
        // it, so this waits until the activity reports a current fragment.
        LandscapeOrganizerTest.waitFor(() -> activity.getCurrentFragment() != null);
    }

    private void start(LandscapeItem item, boolean geoLocation) throws InterruptedException {
        // "Paris" becomes the location name that later shows up in the Open result and as the
        // first row of the binding dialog.
        Bundle args = LandscapeCardFragment.Companion.createArguments("Paris", geoLocation, item, false, 1, null);
        start(new Intent(RuntimeEnvironment.getApplication(), LandscapeCardActivity.class).putExtras(args));
    }

    /** A landscape file of the user's own as the organizer's row reads it, with a manifest that wants the sky, was auto-masked and has a "snow" switch. */
    private LandscapeItem authorLandscape() throws Exception {
        File folder = AuthorLandscapeRepository.companion.getFolder();
        folder.mkdirs();
        // The archive holds only the manifest, enough for the card to read its sky flags and
        // property list.
        File file = new File(folder, "hill.yla");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write("{\"wantSky\": true, \"wasSkyAutoMasked\": true, \"properties\": [{\"id\": \"snow\", \"label\": \"Snow\"}]}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Takes the first item the repository loads from its folder, so this relies on hill.yla
        // being the item it returns first.
        return AuthorLandscapeRepository.companion.loadItems().get(0);
    }

    private String title() {
        // String.valueOf turns a null title into "null" instead of throwing, so a missing title
        // fails the assertion instead of crashing the test.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    /**
     * Item ids come back in toolbar order, and the tests compare whole lists, so the order is
     * checked as well as the contents.
     */
    private List<Integer> menu() {
        List<Integer> ids = new ArrayList<>();
        android.view.Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    private void clickMenu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Menu actions may post dialogs or activity starts, so the looper is drained before the
        // caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first EditText found under the group, or null if there
     * is none. The name dialog's field is found this way, by walking its decor view rather than by
     * an id.
     */
    private static EditText editText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            EditText found = child instanceof EditText ? (EditText) child : child instanceof ViewGroup ? editText((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theCardOfALandscapeIdShowsItsHeaderAndFooterAndTheRandomOneItsOwnTitle() throws InterruptedException {
        // A bare landscape id extra, with no fragment arguments, is enough to build the card.
        start(new Intent(RuntimeEnvironment.getApplication(), LandscapeCardActivity.class).putExtra("landscapeId", "native.winter"));
        assertEquals("Winter", title());
        assertEquals("Open", ((Button) activity.findViewById(R.id.button)).getText().toString());
        assertTrue(activity.findViewById(R.id.card_fragment).isShown());
        // The server info text puts the landscape id on one line and the download count on the
        // next.
        assertEquals("native.winter\nDownloads: 0", ((TextView) activity.findViewById(R.id.server_info_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.login).isShown());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<? extends RecyclerView.Adapter<?>> adapters = ((ConcatAdapter) list.getAdapter()).getAdapters();
        // The list concatenates four adapters. The comments adapter sits at index 1 and the footer
        // at index 2, indexes the other tests also depend on.
        assertEquals(4, adapters.size());
        assertTrue(adapters.get(2) instanceof FooterViewAdapter);
        // A native landscape offers only the item with id 16 in its menu.
        assertEquals(List.of(16), menu());

        start(new Intent(RuntimeEnvironment.getApplication(), LandscapeCardActivity.class)
                .putExtra("landscapeId", "#random").putExtra("categoryId", "random"));
        assertEquals("Random landscape", title());
        // A showcase URL item without a showcaseId falls back to the generic "Landscape" title.
        start(new LandscapeItem("1", "landscape://showcase/andes"), false);
        assertEquals("Landscape", title());
    }

    @Test
    public void openFinishesWithTheLandscapeAndALockedOneStartsTheUnlockFlow() throws InterruptedException {
        LandscapeItem item = new LandscapeItem("native", "native.ocean");
        start(item, false);
        // Open finishes the card. The result carries the landscape id as the data URI, the
        // location name from the arguments and the item as a parcelable, with no "edited" extra.
        activity.findViewById(R.id.button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Uri.parse("native.ocean"), shadow.getResultIntent().getData());
        assertEquals("Paris", shadow.getResultIntent().getStringExtra("locationName"));
        assertEquals("native.ocean", ((LandscapeItem) shadow.getResultIntent().getParcelableExtra("item")).landscapeId);
        assertFalse(shadow.getResultIntent().hasExtra("edited"));

        // The same item is reused and only marked premium, so the change in button text and
        // behaviour comes from that flag alone.
        item.isPremium = true;
        start(item, false);
        List<Object> licenceChecks = new ArrayList<>();
        // Counts LicenseManager change events, so the test can check that a click on a locked
        // landscape fires exactly one and leaves the card open.
        LicenseManager.getInstance().onChange.add(licenceChecks::add);
        Button button = activity.findViewById(R.id.button);
        assertEquals("Unlock landscape", button.getText().toString());
        button.performClick();
        assertEquals(1, licenceChecks.size());
        assertTrue(LicenseManager.getInstance().isLimited());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDeletedLandscapeIsNoLongerTheLocationsOrTheDefault() throws Exception {
        LandscapeItem item = authorLandscape();
        // The author landscape is made the default and also bound to the Paris location, so
        // deleting it has to clear both references.
        SettingsHolder.Companion.getLandscapeResolver().select(item.landscapeId, true);
        LocationInfo paris = new LocationInfo("paris", null);
        paris.setLandscapeId(item.landscapeId);
        LocationInfoCollection.put(paris);
        start(item, false);
        // The author menu entries appear only after the card has loaded the file, so the test
        // waits for the item with id 4096 before clicking it.
        LandscapeOrganizerTest.waitFor(() -> menu().contains(4096));
        clickMenu(4096);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the delete, resolving Paris falls back to NativeLandscapeRegistry.WINTER instead
        // of the removed file's id.
        assertEquals(NativeLandscapeRegistry.WINTER, SettingsHolder.Companion.getLandscapeResolver().resolveLandscapeId("paris"));
    }

    @Test
    public void authorAndRecentMenusShareAndDeleteAndANativeLandscapeSharesItsCover() throws Exception {
        LandscapeItem item = authorLandscape();
        start(item, false);
        LandscapeOrganizerTest.waitFor(() -> menu().contains(1048576));
        // The full author menu in toolbar order. Only the item with id 268435456 has its title
        // checked here.
        assertEquals(List.of(16, 4096, 16777216, 268435456, 1048576, 65536, 1), menu());
        assertEquals("Cut the sky yourself", ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(268435456).getTitle());
        clickMenu(16);
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        // A share that comes back with RESULT_OK leaves the card open, unlike a delete.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());

        clickMenu(4096);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the landscape by its file name without the .yla suffix.
        assertEquals("Delete landscape \"hill\"?", shadowOf(confirm).getMessage().toString());
        List<LandscapeItem> deleted = new ArrayList<>();
        yo.core.app.landscape.organizer.model.events.LandscapeEvents.deleted.add(deleted::add);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For an author landscape the landscape id is a URI whose path points at the archive, so
        // this checks that the file itself is gone.
        assertFalse(new File(Uri.parse(item.landscapeId).getPath()).exists());
        assertEquals(item.landscapeId, deleted.get(0).landscapeId);
        // After a delete the card's result code is 12.
        assertEquals(12, shadowOf(activity).getResultCode());

        start(new LandscapeItem("recent", "content://downloads/sea.yla"), false);
        // A "recent" item with a content URI offers only the items with ids 16 and 4096.
        assertEquals(List.of(16, 4096), menu());
        start(new Intent(RuntimeEnvironment.getApplication(), LandscapeCardActivity.class).putExtra("landscapeId", "native.winter"));
        clickMenu(16);
        // For a native landscape the share starts only after the cover image is ready, so the test
        // waits for the chooser to be started.
        LandscapeOrganizerTest.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The chooser wraps the real share intent in EXTRA_INTENT, and that inner intent has the
        // image/png type.
        Intent cover = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", cover.getType());
        // A second tap while a share waits for the cover does nothing.
        ViewModelProviders.of(activity.getCurrentFragment()).get(CoverViewModel.class).getLoading().setValue(true);
        clickMenu(16);
        clickMenu(16);
        assertTrue(activity.findViewById(R.id.main_progress).isShown());
    }

    @Test
    public void editorActionsStartTheEditorAndItsResultsComeBack() throws Exception {
        LandscapeItem item = authorLandscape();
        start(item, false);
        clickMenu(1048576);
        // The item with id 1048576 starts SkyEraserActivity for a result, with the landscape's URI
        // as data and an EXTRA_SCREEN extra.
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SkyEraserActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals("ACTION_OPEN_LANDSCAPE.yo.skyeraser.activity", editor.intent.getAction());
        assertEquals(Uri.parse(item.landscapeId), editor.intent.getData());
        assertTrue(editor.intent.hasExtra("EXTRA_SCREEN"));
        List<Object> applied = new ArrayList<>();
        // The listener is added to the LandscapeInfo of this landscape, so it counts only changes
        // applied to the landscape that was edited.
        LandscapeInfoCollection.get(item.landscapeId).onChange.add(applied::add);
        SkyEraserActivity eraser = Robolectric.buildActivity(SkyEraserActivity.class, editor.intent).setup().get();
        eraser.findViewById(R.id.save).performClick();
        // The eraser's own result is fed back to the card unchanged, as the system would deliver
        // it. The card then applies the saved landscape, and its info fires one change.
        shadowOf(activity).receiveResult(editor.intent, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
        assertEquals(1, applied.size());

        List<Object> renamedApplied = new ArrayList<>();
        // getOrCreate registers info for a URI the card has not seen yet, so the test can check
        // that a result naming a different file is applied to that file.
        LandscapeInfoCollection.getOrCreate("file:///dale.yla").onChange.add(renamedApplied::add);
        clickMenu(1048576);
        editor = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///dale.yla")).putExtra("extra_has_changes", true));
        assertEquals(1, renamedApplied.size());
        assertEquals(13, shadowOf(activity).getResultCode());
    }

    @Test
    public void aSecondLandscapeThatNeedsItsManifestLoadsItAfterTheFirstsLoad() throws Exception {
        start(new LandscapeItem("recent", "content://downloads/brook.yla"), false);
        LandscapeCardViewModel model = ViewModelProviders.of(activity.getCurrentFragment()).get(LandscapeCardViewModel.class);
        // Waits until the first landscape's info has loaded before switching. The second load must
        // then begin after the first one completes.
        LandscapeOrganizerTest.waitFor(() -> model.getLandscapeState().getValue().info != null);
        // The state is replaced before onLandscapeSelected is called, so the selection reads the
        // new item.
        model.getLandscapeState().setValue(new LandscapeItem("recent", "content://downloads/lake.yla"));
        model.onLandscapeSelected();
        LandscapeOrganizerTest.waitFor(() -> model.getLandscapeState().getValue().info != null);
    }

    @Test
    public void propertySwitchesWriteCustomJsonAndTheBindingOffersTheLocationAndEverywhere() throws Exception {
        LandscapeItem item = authorLandscape();
        // geoLocation is true here, which is what makes the binding row offer the named location.
        start(item, true);
        ViewGroup properties = activity.findViewById(R.id.landscape_properties);
        // The manifest declares one property, "snow", so the properties container ends up with
        // exactly one switch once it is built.
        LandscapeOrganizerTest.waitFor(() -> properties.getChildCount() == 1);
        YoSwitch snow = (YoSwitch) properties.getChildAt(0);
        LandscapeInfo info = LandscapeInfoCollection.get(item.landscapeId);
        List<Object> applied = new ArrayList<>();
        info.onChange.add(applied::add);
        snow.setChecked(true);
        // Checking the switch writes {"snow":true} into the info's custom JSON and fires one
        // change event.
        assertEquals("{\"snow\":true}", info.getCustomJson().toString());
        assertEquals(1, applied.size());

        activity.findViewById(R.id.landscape_binding).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Paris", dialog.getListView().getAdapter().getItem(0).toString());
        assertEquals("Everywhere I go", dialog.getListView().getAdapter().getItem(1).toString());
    }

    @Test
    public void commentsLoadAndAnswerRepliesAndSignInAsksForAName() throws InterruptedException {
        LandscapeItem item = new LandscapeItem("1", "landscape://showcase/alps");
        item.showcaseId = "alps";
        start(item, false);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        RecyclerView.Adapter<?> comments = ((ConcatAdapter) list.getAdapter()).getAdapters().get(1);
        // The alps showcase card waits until its comments adapter holds two items.
        LandscapeOrganizerTest.waitFor(() -> comments.getItemCount() == 2);
        assertTrue(activity.findViewById(R.id.new_comment_edit_container).isShown());
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the row at position 1 makes its comment the reply target, and the hint names
        // that comment's author.
        assertEquals("Reply to Anna", ((EditText) activity.findViewById(R.id.reply_text)).getHint().toString());

        activity.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog name = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The name dialog has no field id the test can use, so its EditText is found by walking
        // the dialog's view tree.
        editText((ViewGroup) name.getWindow().getDecorView()).setText("Kim");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentsViewModel model = ViewModelProviders.of(activity.getCurrentFragment()).get(CommentsViewModel.class);
        assertEquals("Kim", model.getUserName());

        // The second card is started while still signed in, because the sign-in flag is static.
        start(item, false);
        LandscapeOrganizerTest.waitFor(() -> ((ConcatAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter())
                .getAdapters().get(1).getItemCount() == 2);
        // The server info container holds exactly one child after the restart, so the card does
        // not add a second one.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.server_info_fragment)).getChildCount());
        android.view.View login = activity.findViewById(R.id.login);
        android.view.View logout = activity.findViewById(R.id.logout);
        assertEquals(android.view.View.VISIBLE, logout.getVisibility());
        logout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, login.getVisibility());
        // Logout hides itself and shows the login button again.
        assertEquals(android.view.View.GONE, logout.getVisibility());
    }

    @Test
    public void aRecreatedCardShowsTheRetryOfCommentsThatFailToLoad() throws InterruptedException {
        LandscapeItem item = new LandscapeItem("1", "landscape://showcase/alps");
        item.showcaseId = "alps";
        Bundle args = LandscapeCardFragment.Companion.createArguments("Paris", false, item, false, 1, null);
        org.robolectric.android.controller.ActivityController<LandscapeCardActivity> controller = Robolectric.buildActivity(LandscapeCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LandscapeCardActivity.class).putExtras(args)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The base URL is static and shared, so it is saved here and restored in the finally
        // block, even if the wait fails.
        String baseUrl = rs.lib.mp.net.ServerSettings.baseUrl;
        // Points requests at a local address where the comments load fails, so the recreated card
        // has to reach the footer's error state.
        rs.lib.mp.net.ServerSettings.baseUrl = "http://127.0.0.1:9";
        try {
            // Only the recreated activity loads comments under the failing URL, so the check is
            // about the recreated card's footer and not the first one.
            controller.recreate();
            activity = controller.get();
            FooterViewAdapter footer = (FooterViewAdapter) ((ConcatAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter()).getAdapters().get(2);
            // The footer exposes no getter, so its private state field is read by reflection and
            // compared with FooterState.ERROR.
            LandscapeOrganizerTest.waitFor(() -> ReflectionHelpers.getField(footer, "state") == yo.weather.ui.mp.stations.FooterState.ERROR);
        } finally {
            rs.lib.mp.net.ServerSettings.baseUrl = baseUrl;
        }
    }

    /** Types the text into the field of this id and clicks the Send button of that id. */
    private void send(int textId, int sendId, String text) {
        ((EditText) activity.findViewById(textId)).setText(text);
        activity.findViewById(sendId).performClick();
        // Sending may post a dialog or a request, so the looper is drained before the caller
        // checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the card of the showcase landscape with this id and gives its comments' adapter. */
    private CommentsAdapter startShowcaseCard(String showcaseId) throws InterruptedException {
        LandscapeItem item = new LandscapeItem("1", "landscape://showcase/" + showcaseId);
        item.showcaseId = showcaseId;
        start(item, false);
        // Index 1 of the concatenated adapters is the comments adapter.
        return (CommentsAdapter) ((ConcatAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter()).getAdapters().get(1);
    }

    @Test
    public void aCommentAndAReplyUnderItArePostedAfterTheSignInAndTheName() throws InterruptedException {
        CommentsAdapter comments = startShowcaseCard("andes");
        // Sending while signed out sets the sign-in flag and opens the name dialog before anything
        // is posted.
        send(R.id.comment_text, R.id.comment_send, "Windy");
        assertTrue(SignInViewModel.signedIn.getValue());
        androidx.appcompat.app.AlertDialog name = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        editText((ViewGroup) name.getWindow().getDecorView()).setText("Kim");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LandscapeOrganizerTest.waitFor(() -> comments.getItemCount() == 1);
        // The comment field is cleared once the comment has been posted.
        assertEquals("", ((EditText) activity.findViewById(R.id.comment_text)).getText().toString());
        send(R.id.comment_text, R.id.comment_send, "Snow at last");
        LandscapeOrganizerTest.waitFor(() -> comments.getItemCount() == 2);

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        send(R.id.reply_text, R.id.reply_send, "Same here");
        LandscapeOrganizerTest.waitFor(() -> comments.getItemCount() == 3);
        // After the reply is posted, it sits at index 1 and the comment "Snow at last" has moved
        // to index 2.
        assertEquals("Same here", ((CommentItem) comments.getItem(1)).data.text);
        assertEquals("Snow at last", ((CommentItem) comments.getItem(2)).data.text);
        // No child views remain in the send container once the reply has been sent.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.send_fragment)).getChildCount());
    }

    @Test
    public void anEmptyCommentOrOneWhoseNameRequestIsCancelledIsNotPosted() throws InterruptedException {
        startShowcaseCard("harbour");
        CommentsViewModel model = ViewModelProviders.of(activity.getCurrentFragment()).get(CommentsViewModel.class);
        LandscapeOrganizerTest.waitFor(() -> model.getComments().getValue() != null);
        // A blank comment is dropped before sign-in, so neither the sign-in flag nor the progress
        // flag changes.
        send(R.id.comment_text, R.id.comment_send, " ");
        assertFalse(SignInViewModel.signedIn.getValue() || model.getProgress().getValue());
        send(R.id.comment_text, R.id.comment_send, "Foggy");
        // Cancelling the name dialog abandons the pending comment. A name that arrives later
        // therefore posts nothing and shows no progress, and the typed text stays in the field.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        model.onNameEntered("Kim");
        assertFalse(model.getProgress().getValue());
        assertEquals("Foggy", ((EditText) activity.findViewById(R.id.comment_text)).getText().toString());
    }

    @Test
    public void backGivesOkWithTheNewBindingAfterAPick() throws Exception {
        LandscapeItem current = new LandscapeItem("native", "native.ocean");
        current.selected = true;
        start(current, true);
        activity.findViewById(R.id.landscape_binding).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the first row of the binding dialog closes the dialog.
        shadowOf(dialog.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Going back, unlike Open, returns RESULT_OK with the picked binding index in
        // bindingPropItem and no data URI.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("bindingPropItem", -1));
        assertNull(shadowOf(activity).getResultIntent().getData());
    }
}
