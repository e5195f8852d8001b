/*
 * Robolectric tests of the organizer's actions: the speed dial's camera, gallery and browse
 * actions, import of picked files, the author row's action mode and card screens, menu sharing,
 * the storage permission and restore flow, migration of legacy files and the random row. start()
 * opens the organizer on native.winter and waits for the rows, and each step then follows the same
 * cycle: click, next() to idle and take the started request, then result() to deliver an answer
 * and idle again. Static state is shared across tests: the FileProvider cache is cleared before
 * each one, and Host.scopedStorage, DeviceInfo.isTablet and the showcase group list are changed
 * and then restored in finally blocks or right after use.
 */
package yo.host.ui.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.MatrixCursor;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.core.permission.PermissionRequester;
import app.host.core.Host;
import app.landscape.category.CategoryViewItem;
import app.landscape.category.LandscapeCategoryManager;
import app.landscape.storage.StorageMigration;
import app.landscape.category.LandscapeItem;
import lib.android.DeviceInfo;
import showcase.viewitem.AuthorLandscapeRepository;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.landscape.card.LandscapeCardActivity;
import yo.host.ui.landscape.categoryitems.CategoryItemsActivity;
import yo.host.ui.landscape.helper.ThumbnailLoader;
import yo.host.ui.landscape.card.LandscapeCardDialogActivity;
import yo.host.ui.landscape.organizer.LandscapeOrganizerViewModel;
import yo.lib.model.landscape.api.showcase.model.GroupModel;
import yo.lib.model.landscape.api.showcase.model.ServerGroupModel;
import yo.lib.model.repository.YoRepository;
import yo.skyeraser.activity.SkyEraserActivity;

@RunWith(RobolectricTestRunner.class)
public class OrganizerActionsTest {
    private LandscapeOrganizerActivity activity;
    private LandscapeOrganizerViewModel viewModel;

    @Before
    public void loadModel() {
        AppHost.getInstance().loadModel(null);
        // Without this clear, FileProvider would keep roots for an earlier test's folders and the
        // camera's output Uri would point to the wrong place.
        LandscapeOrganizerTest.clearFileProviderCache();
    }

    /** The device's document picker and camera. */
    private static void installDeviceApps() throws IntentFilter.MalformedMimeTypeException {
        // The shadow package manager starts with no activities, so a document picker and a camera
        // are registered to let these implicit intents resolve.
        IntentFilter documents = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT, "*/*");
        documents.addCategory(Intent.CATEGORY_OPENABLE);
        install("docs", documents);
        install("camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    private static void install(String app, IntentFilter filter) {
        // The app name builds the component, for example "docs" becomes
        // com.android.docs/com.android.docs.Main; CATEGORY_DEFAULT is added because implicit
        // activity intents only match filters that carry it.
        ComponentName component = new ComponentName("com.android." + app, "com.android." + app + ".Main");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private void start() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandscapeOrganizerActivity.class);
        intent.putExtra("landscapeId", "native.winter");
        activity = Robolectric.buildActivity(LandscapeOrganizerActivity.class, intent).setup().get();
        idle();
        viewModel = ViewModelProviders.of(activity.getCurrentFragment()).get(LandscapeOrganizerViewModel.class);
        // More than 8 rows and an idle showcase repository mean the showcase rows are in place;
        // these tests do not wait for a particular row id.
        LandscapeOrganizerTest.waitFor(() -> viewModel.getCategories().getValue() != null
                && viewModel.getCategories().getValue().size() > 8 && !YoRepository.INSTANCE.getShowcaseRepository().isShowcaseLoading());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling first lets posted clicks start their activity before the next request is taken; null
     * comes back if nothing was started.
     */
    private IntentForResult next() {
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void result(IntentForResult request, int code, Intent data) {
        shadowOf(activity).receiveResult(request.intent, code, data);
        idle();
    }

    /**
     * The main fab is clicked only when the dial is closed, because clicking it on an open dial
     * would close it; ids 0, 1 and 2 are the action items, and the tests show 1 as camera, 2 as
     * browse and 0 as the gallery.
     */
    private void clickAction(SpeedDialView dial, int id) {
        if (!dial.isOpen()) {
            dial.getMainFab().performClick();
            idle();
        }
        ((FabWithLabelView) dial.findViewById(id)).getFab().performClick();
    }

    /**
     * Browse has to start ACTION_OPEN_DOCUMENT, and the chosen file comes back as the data of a
     * RESULT_OK.
     */
    private void browse(SpeedDialView dial, String uri) {
        clickAction(dial, 2);
        IntentForResult browse = next();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, browse.intent.getAction());
        result(browse, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    /** Save in the editor stand-in that the request started; its result goes back. */
    private void save(IntentForResult editor) {
        // The editor is built from the exact intent the organizer sent, so it gets that request's
        // action and data, and its save result is then delivered as that request's answer.
        SkyEraserActivity eraser = Robolectric.buildActivity(SkyEraserActivity.class, editor.intent).setup().get();
        eraser.findViewById(R.id.save).performClick();
        result(editor, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
    }

    private View row(String categoryId) {
        List<CategoryViewItem> categories = viewModel.getCategories().getValue();
        int index = 0;
        // Finds the row's index in the model; an id that is not present runs off the end with
        // IndexOutOfBoundsException.
        while (!categories.get(index).id.equals(categoryId)) {
            index++;
        }
        RecyclerView list = activity.findViewById(R.id.categories_list);
        // Adapter positions are one higher than the model's row indexes because of the cover card,
        // and scrolling there makes the holder bound so findViewHolderForAdapterPosition does not
        // return null.
        list.scrollToPosition(index + 1);
        idle();
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    private static File file(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileWriter writer = new FileWriter(file)) {
            // The file holds only the text "landscape"; the tests that use it check paths and
            // counts, not what is inside.
            writer.write("landscape");
        }
        return file;
    }

    @Test
    public void theFabOpensThreeActionsAndTheCameraPhotoGoesToTheEditor() throws Exception {
        installDeviceApps();
        start();
        SpeedDialView dial = activity.findViewById(R.id.speedDial);
        dial.getMainFab().performClick();
        idle();
        assertTrue(dial.isOpen());
        assertEquals(3, dial.getActionItems().size());
        clickAction(dial, 1);
        IntentForResult camera = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's output extra is a content Uri from the app's FileProvider authority, and
        // the same Uri is later handed to the editor.
        Uri photo = camera.intent.getParcelableExtra("output");
        assertEquals("yo.app.fileprovider", photo.getAuthority());
        // RESULT_OK with no data is enough, since the photo was written to the output Uri given in
        // the request.
        result(camera, Activity.RESULT_OK, null);
        IntentForResult editor = next();
        assertEquals("yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO", editor.intent.getAction());
        assertEquals(photo, editor.intent.getData());
        assertTrue(editor.intent.getBooleanExtra("param_remove_source", false));
        assertFalse(editor.intent.getBooleanExtra("discovery", true));
        result(editor, Activity.RESULT_CANCELED, null);

        // With scoped storage switched off, action 0 asks for a storage permission before it opens
        // the gallery; finally sets the flag back for other tests.
        Host.scopedStorage = false;
        try {
            clickAction(dial, 0);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
            answerPermission(PackageManager.PERMISSION_GRANTED);
        } finally {
            Host.scopedStorage = true;
        }
        IntentForResult gallery = next();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        result(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/p.jpg")));
        // The gallery's content Uri goes straight to the editor as its data.
        assertEquals(Uri.parse("content://media/p.jpg"), next().intent.getData());
        // The author row's add button reopens the same speed dial.
        row("author").findViewById(R.id.add_button).performClick();
        idle();
        assertTrue(dial.isOpen());
    }

    @Test
    public void aBrowsedFileOpensAsALandscapeAPhotoOrGivesAToast() throws Exception {
        installDeviceApps();
        start();
        SpeedDialView dial = activity.findViewById(R.id.speedDial);
        // A .txt file only raises a toast; a .png opens the photo editor; a .yla is imported, and
        // the activity finishes with OK and a Uri ending in imported/hills.yla.
        browse(dial, "content://docs/notes.txt");
        assertEquals("Landscape file must have an .yla or image extension?", ShadowToast.getTextOfLatestToast());
        browse(dial, "content://docs/photo.png");
        IntentForResult editor = next();
        assertEquals("yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO", editor.intent.getAction());
        result(editor, Activity.RESULT_CANCELED, null);
        browse(dial, Uri.fromFile(file(RuntimeEnvironment.getApplication().getCacheDir(), "hills.yla")).toString());
        LandscapeOrganizerTest.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getData().toString().endsWith("imported/hills.yla"));
    }

    @Test
    public void aNewPhotosSaveMakesALandscapeFileOfTheUsersAndReturnsIt() throws Exception {
        installDeviceApps();
        start();
        // A real 4×4 PNG is written, and its byte length is later compared with the photo entry
        // inside the saved landscape.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hills.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        browse(activity.findViewById(R.id.speedDial), Uri.fromFile(png).toString());
        save(next());
        LandscapeOrganizerTest.waitFor(activity::isFinishing);
        File made = new File(AuthorLandscapeRepository.companion.getFolder(), "hills.yla");
        assertEquals(Uri.fromFile(made), shadowOf(activity).getResultIntent().getData());
        // The saved .yla is a zip holding manifest.json and photo.png, with photo.png the same
        // size as the source file.
        try (ZipFile zip = new ZipFile(made)) {
            assertNotNull(zip.getEntry("manifest.json"));
            assertEquals(png.length(), zip.getEntry("photo.png").getSize());
        }
        assertNotNull(ThumbnailLoader.load(Uri.fromFile(made).toString()));
        // The new file is the first item the author repository loads.
        assertEquals(Uri.fromFile(made).toString(), AuthorLandscapeRepository.companion.loadItems().get(0).landscapeId);
    }

    @Test
    public void aLongPressStartsTheActionModeAndEachActionReachesItsHandler() throws Exception {
        File own = file(AuthorLandscapeRepository.companion.getFolder(), "mine.yla");
        start();
        View item = ((RecyclerView) row("author").findViewById(R.id.list)).getChildAt(0);
        // A long press on the author row's first item starts action mode, shows the selection
        // frame and adds the edit, properties, share and delete actions.
        assertTrue(item.performLongClick());
        idle();
        assertEquals(View.VISIBLE, item.findViewById(R.id.selection_frame).getVisibility());
        for (int id : new int[]{R.id.action_edit, R.id.action_props, R.id.action_share, R.id.action_delete}) {
            assertNotNull(activity.findViewById(id));
        }
        activity.findViewById(R.id.action_edit).performClick();
        IntentForResult editor = next();
        // Edit sends the file's Uri to the editor and ends action mode right away.
        assertEquals("ACTION_OPEN_LANDSCAPE.yo.skyeraser.activity", editor.intent.getAction());
        assertEquals(Uri.fromFile(own), editor.intent.getData());
        assertFalse(viewModel.getActionModeState().getValue().active);
        LandscapeItem before = category("author").items.get(0);
        save(editor);
        // Compared by reference: reloading after the save puts a new item object at position 0.
        LandscapeOrganizerTest.waitFor(() -> category("author").items.get(0) != before);

        item.performLongClick();
        idle();
        activity.findViewById(R.id.action_props).performClick();
        IntentForResult properties = next();
        // Each action below starts with a fresh long press because every action ends action mode.
        assertEquals("properties", properties.intent.getStringExtra("EXTRA_SCREEN"));
        result(properties, Activity.RESULT_CANCELED, null);

        item.performLongClick();
        idle();
        activity.findViewById(R.id.action_share).performClick();
        IntentForResult share = next();
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        Intent sent = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share wraps an application/octet-stream send in a chooser, with read permission granted
        // on the Uri.
        assertEquals("application/octet-stream", sent.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        result(share, Activity.RESULT_OK, null);
        assertFalse(viewModel.getActionModeState().getValue().active);

        item.performLongClick();
        idle();
        activity.findViewById(R.id.action_delete).performClick();
        idle();
        // Delete asks for confirmation, and the positive button removes the file, empties the row
        // and ends action mode.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(own.exists());
        assertTrue(category("author").items.isEmpty());
        assertFalse(viewModel.getActionModeState().getValue().active);
    }

    @Test
    public void anEditSavedFromTheCardReloadsTheRowAndADeleteTakesItOut() throws Exception {
        file(AuthorLandscapeRepository.companion.getFolder(), "mine.yla");
        start();
        RecyclerView row = row("author").findViewById(R.id.list);
        row.getChildAt(0).performClick();
        IntentForResult card = next();
        LandscapeCardActivity cardActivity = Robolectric.buildActivity(LandscapeCardActivity.class, card.intent).setup().get();
        idle();
        ((Toolbar) cardActivity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(268435456, 0);
        IntentForResult editor = shadowOf(cardActivity).getNextStartedActivityForResult();
        yo.skyeraser.activity.SkyEraserActivity eraser = Robolectric.buildActivity(yo.skyeraser.activity.SkyEraserActivity.class, editor.intent).setup().get();
        eraser.findViewById(R.id.save).performClick();
        shadowOf(cardActivity).receiveResult(editor.intent, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
        cardActivity.onBackPressed();
        // more.yla is written after the edit but before the card's result is delivered, so the
        // author row only shows 2 items if that result reloads the folder.
        file(AuthorLandscapeRepository.companion.getFolder(), "more.yla");
        result(card, shadowOf(cardActivity).getResultCode(), shadowOf(cardActivity).getResultIntent());
        LandscapeOrganizerTest.waitFor(() -> category("author").items.size() == 2);

        row.getChildAt(0).performClick();
        card = next();
        cardActivity = Robolectric.buildActivity(LandscapeCardActivity.class, card.intent).setup().get();
        idle();
        ((Toolbar) cardActivity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(4096, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        result(card, shadowOf(cardActivity).getResultCode(), shadowOf(cardActivity).getResultIntent());
        assertEquals(12, shadowOf(cardActivity).getResultCode());
        assertEquals(1, category("author").items.size());
        assertEquals(1, row.getAdapter().getItemCount());
    }

    @Test
    public void aSecondPickHidesTheActionsOfOneLandscapeAndARowsRemoveRequestDeletesTheFile() throws Exception {
        File folder = AuthorLandscapeRepository.companion.getFolder();
        file(folder, "a.yla");
        file(folder, "b.yla");
        start();
        RecyclerView list = row("author").findViewById(R.id.list);
        list.getChildAt(0).performLongClick();
        idle();
        assertNotNull(activity.findViewById(R.id.action_edit));
        // A tap on a second item during action mode adds it to the selection; with two picked,
        // edit and share go away and delete stays.
        list.getChildAt(1).performClick();
        idle();
        assertNull(activity.findViewById(R.id.action_edit));
        assertNull(activity.findViewById(R.id.action_share));
        assertNotNull(activity.findViewById(R.id.action_delete));
        viewModel.getActionModeController().finishActionMode();
        idle();

        LandscapeItem item = category("author").items.get(0);
        // The holder's private listener field is read by reflection and asked to remove the first
        // item, which deletes its file and reloads the row to 1 item.
        ReflectionHelpers.<yo.host.ui.landscape.view.LandscapeItemListener>getField(list.getChildViewHolder(list.getChildAt(0)), "listener")
                .onItemRemoveRequest(item);
        idle();
        assertFalse(new File(Uri.parse(item.landscapeId).getPath()).exists());
        assertEquals(1, category("author").items.size());
    }

    /**
     * Returns null for an absent id, so callers that dereference it fail with
     * NullPointerException.
     */
    private CategoryViewItem category(String id) {
        for (CategoryViewItem category : viewModel.getCategories().getValue()) {
            if (category.id.equals(id)) {
                return category;
            }
        }
        return null;
    }

    @Test
    public void aTapTheCoverAndTheOpenItemStartTheCardWhoseResultsArePicksOrReloads() throws Exception {
        start();
        View showcaseItem = ((RecyclerView) row("1").findViewById(R.id.list)).getChildAt(0);
        showcaseItem.performClick();
        IntentForResult card = next();
        assertEquals(LandscapeCardActivity.class.getName(), card.intent.getComponent().getClassName());
        LandscapeItem item = card.intent.getParcelableExtra("item");
        assertEquals("1", item.categoryId);
        File made = file(AuthorLandscapeRepository.companion.getFolder(), "made.yla");
        // Result code 13 with the "edited" extra makes the organizer reload the author row, which
        // picks up made.yla, and the screen stays open.
        result(card, 13, new Intent().putExtra("edited", true));
        LandscapeOrganizerTest.waitFor(() -> category("author").items.size() == 1);
        assertFalse(activity.isFinishing());

        // The static tablet flag makes menu item 256 open the dialog form of the card for the
        // cover item; finally resets it.
        DeviceInfo.isTablet = true;
        try {
            shadowOf(activity).clickMenuItem(256);
            card = next();
        } finally {
            DeviceInfo.isTablet = false;
        }
        assertEquals(LandscapeCardDialogActivity.class.getName(), card.intent.getComponent().getClassName());
        assertEquals("native.winter", ((LandscapeItem) card.intent.getParcelableExtra("item")).landscapeId);
        // A RESULT_OK carrying a landscape Uri finishes the organizer with that Uri as its own
        // result.
        result(card, Activity.RESULT_OK, new Intent().setData(Uri.parse(item.landscapeId)).putExtra("item", (android.os.Parcelable) item));
        assertTrue(activity.isFinishing());
        assertEquals(Uri.parse(item.landscapeId), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void theMenuSharesTheCoverOrSendsALocalLandscapesFile() throws Exception {
        start();
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        // Items 16, 256 and 1 are in the options menu with 16 enabled, and 65536 is absent.
        assertTrue(menu.findItem(16).isEnabled() && menu.findItem(256) != null && menu.findItem(1) != null);
        assertNull(menu.findItem(65536));
        shadowOf(activity).clickMenuItem(16);
        // Sharing the cover shows the progress view until the chooser starts, and the chooser
        // wraps an image/png send; the progress view is gone afterwards.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_view).getVisibility());
        LandscapeOrganizerTest.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent shared = next().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", shared.getType());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());

        File local = file(showcase.viewitem.ImportedLandscapeRepository.companion.getFolder(), "lake.yla");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandscapeOrganizerActivity.class);
        intent.putExtra("landscapeId", Uri.fromFile(local).toString());
        // A second organizer opens on a file in the imported folder, and it is ready once its
        // current item sits in the "recent" row.
        activity = Robolectric.buildActivity(LandscapeOrganizerActivity.class, intent).setup().get();
        viewModel = ViewModelProviders.of(activity.getCurrentFragment()).get(LandscapeOrganizerViewModel.class);
        LandscapeOrganizerTest.waitFor(() -> viewModel.currentItem.getValue() != null && "recent".equals(viewModel.currentItem.getValue().categoryId));
        shadowOf(activity).clickMenuItem(16);
        shared = next().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // For a local landscape, share sends the file's own Uri as EXTRA_STREAM.
        assertEquals(Uri.fromFile(local), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void answerPermission(int grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Passes only if the last request was exactly one permission ending in
        // "_EXTERNAL_STORAGE"; otherwise READ is compared with null and the assertion fails.
        assertEquals(READ, request.requestedPermissions.length == 1 && request.requestedPermissions[0].endsWith("_EXTERNAL_STORAGE") ? READ : null);
        // The system's permission screen returns: the activity may ask again.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // The single permission is answered with the given grant, and idle runs what the activity
        // does in response.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
        idle();
    }

    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";

    @Test
    public void restoreAsksForStorageThenRetriesOffersSettingsOrRestoresAFolder() throws Exception {
        start();
        // The find button asks for storage; a denial while a rationale should be shown brings up
        // the rationale dialog, and its positive button asks again.
        row("author").findViewById(R.id.find_button).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        answerPermission(PackageManager.PERMISSION_DENIED);
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("A permission required to open files", shadowOf(rationale).getMessage());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With no rationale left, a second denial brings up a dialog whose positive button opens
        // the app's system settings page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(READ, false);
        answerPermission(PackageManager.PERMISSION_DENIED);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);

        // file() returns the file, so its parent is the "kept" folder; dir must be set before the
        // provider answers queries.
        Folder.dir = file(new File(RuntimeEnvironment.getApplication().getCacheDir(), "kept"), "a.yla").getParentFile();
        file(Folder.dir, "b.yla");
        Robolectric.setupContentProvider(Folder.class, "folder");
        row("author").findViewById(R.id.find_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ, "android.permission.WRITE_EXTERNAL_STORAGE");
        answerPermission(PackageManager.PERMISSION_GRANTED);
        Intent tree = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
        // The tree Uri uses the "folder" authority registered above with document id "kept", and
        // restoring it copies both files into the author row.
        shadowOf(activity).receiveResult(tree, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildTreeDocumentUri("folder", "kept")));
        LandscapeOrganizerTest.waitFor(() -> category("author").items.size() == 2);
    }

    /** The documents of a folder on the device, as a document tree whose documents' ids are their names. */
    public static class Folder extends ContentProvider {
        /**
         * Static so the test can point the provider at a folder before Robolectric creates the
         * provider instance.
         */
        static File dir;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A path ending in "/children" lists every file name in dir; any other path gives one
            // row for its last segment.
            for (String id : uri.getPath().endsWith("/children") ? dir.list() : new String[]{uri.getLastPathSegment()}) {
                Object[] row = new Object[projection.length];
                // Every requested column gets the same name, so the document id, display name and
                // any other column read the file name.
                java.util.Arrays.fill(row, id);
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The last path segment names the file in dir, opened read-only; a missing file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given, and insert, delete and update change nothing; the tests only
            // read through this provider.
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aStorageGrantFromTheSettingsMigratesTheOldLandscapes() throws Exception {
        // The file is placed in the legacy folder before the screen opens, so migration has
        // something to move.
        File old = file(StorageMigration.getLegacyFolder(RuntimeEnvironment.getApplication()), "old.yla");
        start();
        // Invoking the permission request directly with READ opens the app's settings screen for a
        // result, with no dialog first.
        viewModel.onPermissionRequest.invoke(new PermissionRequester.Request(READ));
        IntentForResult settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // Granting READ and then returning OK starts the migration under the progress view; the
        // file moves into the author row and leaves the legacy folder.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_view).getVisibility());
        LandscapeOrganizerTest.waitFor(() -> category("author").items.size() == 1);
        assertFalse(old.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void aFreeUsersCardOfAPremiumRandomPickOffersNoOpen() throws Exception {
        start();
        // The pick is fixed to Tatra, premium in its row, by a showcase that holds only it.
        List<GroupModel> groups = YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel().getGroups();
        List<GroupModel> loaded = new java.util.ArrayList<>(groups);
        ServerGroupModel mountains = new ServerGroupModel("Mountains", false);
        mountains.landscapes.add(loaded.get(0).getServerModel().landscapes.get(2));
        groups.clear();
        groups.add(new GroupModel(1, mountains, loaded.get(0).getLocalModel()));
        // The groups are restored right after the click, once the random pick has been made.
        row("random").performClick();
        groups.clear();
        groups.addAll(loaded);
        LandscapeCardActivity card = Robolectric.buildActivity(LandscapeCardActivity.class, next().intent).setup().get();
        idle();
        // A free user sees "Unlock landscape" on the card instead of an open button.
        assertEquals("Unlock landscape", ((TextView) card.findViewById(R.id.button)).getText().toString());
    }

    @Test
    public void theRandomRowShowsItsCardAndATapOpensARandomLandscape() throws Exception {
        start();
        // The random row is marked new, and notifyDataSetChanged rebinds it so the badge shows.
        category("random").isNew = true;
        ((RecyclerView) activity.findViewById(R.id.categories_list)).getAdapter().notifyDataSetChanged();
        View row = row("random");
        assertEquals("Random landscape", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("New landscape every day", ((TextView) row.findViewById(R.id.summary)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_new).getVisibility());
        android.graphics.drawable.Drawable placeholder = ((ImageView) row.findViewById(R.id.icon)).getDrawable();
        // The placeholder icon must be square, with equal intrinsic width and height.
        assertEquals(placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight());
        row.performClick();
        LandscapeItem item = next().intent.getParcelableExtra("item");
        assertEquals("random", item.categoryId);

        // Before the showcase has come, the pick is among the landscapes that the rows hold.
        List<GroupModel> groups = YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel().getGroups();
        List<GroupModel> loaded = new java.util.ArrayList<>(groups);
        groups.clear();
        row.performClick();
        groups.addAll(loaded);
        item = next().intent.getParcelableExtra("item");
        assertEquals("random", item.categoryId);
    }

    @Test
    public void mountainsMoreListsItsLandscapesWhoseCardResultsReachTheOrganizer() throws Exception {
        start();
        View mountains = row("1");
        // Row "1" shows its "more" control, and a tap on its header opens CategoryItemsActivity
        // for a result, listing three landscapes with andes at position 1.
        assertTrue(mountains.findViewById(R.id.more).isShown());
        mountains.findViewById(R.id.header_section).performClick();
        IntentForResult more = next();
        CategoryItemsActivity items = Robolectric.buildActivity(CategoryItemsActivity.class, more.intent).setup().get();
        idle();
        RecyclerView grid = (RecyclerView) items.getCurrentFragment().getView();
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        IntentForResult card = shadowOf(items).getNextStartedActivityForResult();
        assertEquals("landscape://showcase/andes", ((LandscapeItem) card.intent.getParcelableExtra("item")).landscapeId);
        // Edited, then back: the screen stays, and its result reloads the organizer's author row.
        shadowOf(items).receiveResult(card.intent, 13, new Intent().putExtras(card.intent));
        // Result code 13 keeps the items screen open, and the items screen's own result then makes
        // the organizer reload its author row.
        assertFalse(items.isFinishing());
        file(AuthorLandscapeRepository.companion.getFolder(), "made.yla");
        result(more, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
        LandscapeOrganizerTest.waitFor(() -> category("author").items.size() == 1);
        assertFalse(activity.isFinishing());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        card = shadowOf(items).getNextStartedActivityForResult();
        Intent open = new Intent().putExtras(card.intent).putExtra("edited", true).setData(Uri.parse("landscape://showcase/andes"));
        shadowOf(items).receiveResult(card.intent, Activity.RESULT_OK, open);
        // An OK result with "edited" closes the items screen and carries "edited" on in its
        // result.
        assertTrue(items.isFinishing());
        assertTrue(shadowOf(items).getResultIntent().getBooleanExtra("edited", false));
        // The header is tapped again to get a fresh request, through which the finished items
        // screen's stored result is delivered; the organizer then returns andes.
        row("1").findViewById(R.id.header_section).performClick();
        result(next(), shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
        assertEquals(Uri.parse("landscape://showcase/andes"), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void aNewRandomPickRedrawsTheRandomRow() throws Exception {
        start();
        // The random row starts without the new badge.
        assertEquals(View.GONE, row("random").findViewById(R.id.iv_new).getVisibility());
        category("random").isNew = true;
        List<GroupModel> groups = YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel().getGroups();
        List<GroupModel> loaded = new java.util.ArrayList<>(groups);
        // The groups are emptied during the reload, and finally puts them back even if the reload
        // throws.
        groups.clear();
        try {
            ((LandscapeCategoryManager) ReflectionHelpers.getField(viewModel, "categoryController")).reloadCategoryItems("random");
        } finally {
            groups.addAll(loaded);
        }
        assertEquals(View.VISIBLE, row("random").findViewById(R.id.iv_new).getVisibility());
    }
}
