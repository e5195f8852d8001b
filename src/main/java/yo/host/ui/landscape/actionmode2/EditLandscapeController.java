/*
 * Turns landscape-organizer actions into launch requests for the camera, the gallery, photo
 * processing and editor screens, and turns their results into applied landscapes and signals.
 * Every launch goes out as an EditorLaunchRequest on requestSignal, told apart by requestCode: 1
 * camera, 2 gallery, 3 photo processing, 4 editor. Results are handed back through onCameraResult,
 * onPhotoSelected and onEditLandscapeResult, and only result code 10 proceeds in them. initialize
 * must run before the photo and result methods, because they read organizerParams and
 * initialLandscapeId without null checks. photoFileUri and editedLandscapeId link a launch to its
 * result, and they are kept across recreation through onSaveInstanceState and
 * onRestoreInstanceState.
 */
package yo.host.ui.landscape.actionmode2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;

import lib.core.LibContext;
import lib.android.util.PackageUtils;

import app.common.editor.LandscapeEditorType;
import app.common.io.FileUtil;
import app.host.core.Host;
import app.lib.host.config.SettingsHolder;
import app.host.permission.PermissionResultCallback;
import app.core.state.EditorLaunchRequest;
import app.core.state.ErrorMessage;
import app.ui.model.PermissionRequest;
import app.landscape.LandscapeOrganizerParams;
import app.landscape.category.EditedLandscape;
import app.landscape.category.LandscapeItem;
import app.landscape.category.util.LandscapeActions;

import rs.lib.mp.Analytics;
import rs.lib.mp.RsFlags;
import rs.lib.mp.Logger;
import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.Translator;

import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

/**
 * A stateful controller for landscape editing.
 */
public final class EditLandscapeController {
    public static final Companion Companion = new Companion(null);

    private static final String TAG = "EditLandscapeController";

    /**
     * Bundle keys under which onSaveInstanceState and onRestoreInstanceState keep the state that
     * must outlive recreation.
     */
    public static final String EXTRA_PHOTO_FILE_URI = "extra_photo_file_uri";
    public static final String EXTRA_EDITED_LANDSCAPE_ID = "extra_edited_landscape_id";
    public static final String EXTRA_GALLERY_AND_CAMERA_BUTTONS_DISCOVERY = "extra_gallery_and_camera_buttons_discovery";

    /**
     * Dispatched with null once the storage permission is granted, right after the gallery request
     * has gone out.
     */
    public Signal<Object> permissionGrantedSignal;
    /**
     * Dispatched with the landscape id when the editor reports changes and no landscape was selected initially.
     */
    public Signal<String> landscapeCreatedSignal;
    /**
     * Listeners read requestCode, uri and extras. The uri is the target file for the camera, null
     * for the gallery, the photo for processing, and the parsed landscape id for an editor.
     */
    public Signal<EditorLaunchRequest> requestSignal;
    private final Signal<ErrorMessage> errorSignal;
    private final Signal<PermissionRequest> permissionSignal;
    /**
     * Dispatched only by onLandscapeUpdated.
     */
    private final Signal<EditedLandscape> editedLandscapeSignal;
    private final Context context;
    /**
     * Target file of the pending camera shot. onOpenCamera sets it, and onCameraResult consumes
     * and clears it.
     */
    private Uri photoFileUri;
    /**
     * Id of the landscape selected when the controller was initialized, if any.
     */
    private String initialLandscapeId;

    /**
     * The id of the landscape last opened in the editor.
     */
    private String editedLandscapeId;

    /**
     * Whether the gallery and camera buttons are in discovery mode.
     */
    private boolean galleryAndCameraButtonsDiscovery;
    /**
     * Set only by initialize. processPhoto, onCameraResult and onPhotoSelected dereference it
     * unchecked.
     */
    private LandscapeOrganizerParams organizerParams;

    public EditLandscapeController() {
        permissionGrantedSignal = new Signal<>();
        landscapeCreatedSignal = new Signal<>();
        requestSignal = new Signal<>();
        errorSignal = new Signal<>();
        permissionSignal = new Signal<>();
        editedLandscapeSignal = new Signal<>();
        // The context from LibContext is used for the permission check, file creation and
        // FileProvider URIs.
        this.context = LibContext.getInstance().getContext();
    }


    /**
     * Only hands the request to permissionSignal listeners. The gallery opens later, from the
     * request's callback.
     */
    private void showPermissionDialog() {
        Logger.info(TAG, "showPermissionDialog");
        PermissionRequest permissionRequest = createPermissionRequest();
        this.permissionSignal.dispatch(permissionRequest);
    }

    /**
     * Copies the extra_params bundle returned by the editor into the Host extra params. Absent
     * extras or an absent key leave the current params untouched. A key that holds null resets
     * them to an empty Bundle.
     */
    private void applyExtraParams(Intent data) {
        Bundle params;
        if (data.getExtras() == null) return;
        if (!data.hasExtra("extra_params")) return;
        params = data.getBundleExtra("extra_params");

        if (params == null) {
            params = new Bundle();
        }
        Host.getExtraParams().setBundle(params);
    }

    /**
     * Request code 2 with no uri or extras. It is reached either directly or from the permission
     * callback.
     */
    private void openGallery() {
        EditorLaunchRequest requestEvent = new EditorLaunchRequest();
        requestEvent.requestCode = 2;
        this.requestSignal.dispatch(requestEvent);
    }

    /**
     * Naming comes from createPhotoFileName and creation from FileUtil. onOpenCamera treats a null
     * return as failure.
     */
    private File createImageFile() {
        return FileUtil.createFile(this.context, createPhotoFileName(), ".jpg");
    }

    /**
     * Does nothing without an initial landscape; otherwise it always opens the sky editor screen.
     */
    private void editCurrentLandscape() {
        String initialLandscapeId = this.initialLandscapeId;
        if (initialLandscapeId != null) {
            openEditor(initialLandscapeId, LandscapeEditorType.SKY_EDITOR);
        }
    }

    private String createPhotoFileName() {
        // Locale.US keeps the stamp in ASCII digits whatever the device locale is. The result is
        // camera_landscape_ followed by eight date digits, an underscore and six time digits, so
        // names have one-second resolution.
        String photoId = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "camera_landscape_" + photoId;
    }

    /**
     * Records the id before dispatch, so that onEditLandscapeResult can compare the returned id
     * with it and onSaveInstanceState can keep it. The id travels as the request uri via
     * Uri.parse, and EXTRA_SCREEN selects the editor screen.
     */
    private void openEditor(String landscapeId2, LandscapeEditorType editorType) {
        this.editedLandscapeId = landscapeId2;

        EditorLaunchRequest request = new EditorLaunchRequest();
        request.requestCode = 4;
        request.uri = Uri.parse(landscapeId2);
        Bundle extras = new Bundle();
        extras.putString("EXTRA_SCREEN", editorType.getScreenId());
        request.extras = extras;
        this.requestSignal.dispatch(request);
    }

    /**
     * Sends a photo for processing with request code 3. delete becomes param_remove_source: true
     * for camera shots and false for gallery picks. The current Host extra params ride along only
     * when they are present.
     */
    public final void processPhoto(Uri data, boolean delete, boolean fromCamera) {
        LandscapeOrganizerParams organizerParams2 = this.organizerParams;
        if (organizerParams2.discovery) {
            Analytics.instance.logEvent("lo_discovery_open_photo_in_se", null);
        }
        Bundle request = new Bundle();

        Bundle landscapeProps = Host.getExtraParams().getBundle();
        if (landscapeProps != null) request.putBundle("extra_params", landscapeProps);
        request.putBoolean("param_remove_source", delete);
        request.putBoolean("discovery", organizerParams2.discovery);
        request.putBoolean("extra_is_camera_photo", fromCamera);

        EditorLaunchRequest requestEvent = new EditorLaunchRequest();
        requestEvent.requestCode = 3;
        requestEvent.extras = request;
        requestEvent.uri = data;

        this.requestSignal.dispatch(requestEvent);
    }

    /**
     * Discovery mode starts from params.discovery. It is switched off after a photo is taken or
     * picked.
     */
    public final void initialize(LandscapeOrganizerParams params) {
        this.organizerParams = params;
        galleryAndCameraButtonsDiscovery = params.discovery;
        initialLandscapeId = params.getLandscapeId();
    }

    /**
     * Builds a WRITE_EXTERNAL_STORAGE request with a rationale and request code 1. Its callback is
     * what opens the gallery once access is granted.
     */
    public final PermissionRequest createPermissionRequest() {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";

        PermissionRequest result = new PermissionRequest(new String[]{permission});
        result.callback = new PermissionResultCallback() {
            @Override
            public void onPermissionResult(int[] grantResults) {
                // An empty result array, which Android delivers when the request is interrupted,
                // is treated as no decision.
                if (grantResults.length == 0) {
                    return;
                }
                // Only the first result is read, matching the single permission asked for.
                boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!permissionGranted) return;
                openGallery();
                EditLandscapeController.this.permissionGrantedSignal.dispatch(null);
            }

        };
        result.showRationale = true;
        result.requestCode = 1;
        result.message = Translator.translate("A permission required to open files");
        return result;
    }


    /**
     * Drops the listeners of all six signals. The controller can still dispatch afterwards, but
     * nobody hears it.
     */
    public final void disposeSignals() {
        landscapeCreatedSignal.removeAll();
        requestSignal.removeAll();
        editedLandscapeSignal.removeAll();
        errorSignal.removeAll();
        permissionSignal.removeAll();
        permissionGrantedSignal.removeAll();
    }

    public final Signal<EditedLandscape> getEditedLandscapeSignal() {
        return this.editedLandscapeSignal;
    }

    public final Signal<PermissionRequest> getPermissionSignal() {
        return this.permissionSignal;
    }

    public final Signal<ErrorMessage> getErrorSignal() {
        return this.errorSignal;
    }

    public final boolean isGalleryAndCameraButtonsDiscovery() {
        return this.galleryAndCameraButtonsDiscovery;
    }

    public final void onOutlineRequested(LandscapeItem landscapeItem) {
        openEditor(landscapeItem.landscapeId, LandscapeEditorType.OUTLINE);
    }

    public final void onBrowseForPhoto() {
        Logger.info(TAG, "onBrowseForPhoto");
        // Permission is asked only outside scoped storage when READ_EXTERNAL_STORAGE is missing;
        // otherwise the gallery opens at once.
        boolean requestExternalStoragePermission = !Host.scopedStorage && !PackageUtils.hasPermission(this.context, "android.permission.READ_EXTERNAL_STORAGE");
        if (requestExternalStoragePermission) {
            showPermissionDialog();
        } else {
            openGallery();
        }
    }

    public final void onCameraResult(int resultCode) {
        LandscapeOrganizerParams organizerParams2 = this.organizerParams;
        // Logged for every result code, cancellations included.
        if (organizerParams2.discovery) Analytics.instance.logEvent("lo_discovery_camera_result", null);

        if (resultCode == 10) {
            Uri photoUri = this.photoFileUri;

            if (photoUri == null) {
                return;
            }
            processPhoto(photoUri, true, true);
            // Cleared after processing, so a repeated result cannot send the same photo twice and
            // the saved state no longer carries it.
            this.photoFileUri = null;
            galleryAndCameraButtonsDiscovery = false;
        }
    }

    public final void onCropRequested(LandscapeItem landscapeViewItem) {
        openEditor(landscapeViewItem.landscapeId, LandscapeEditorType.CROP);
    }

    public final void onEditClick() {
        editCurrentLandscape();
    }

    /** Tells how to cut the sky of an auto-masked landscape by hand, as a message. */
    public final void showCutSkyHint() {
        this.errorSignal.dispatch(new ErrorMessage(Translator.translate("Open the landscape in the editor to cut the sky yourself"), true));
    }

    public final void onSkyEditorRequested(LandscapeItem viewItem) {
        String str = this.initialLandscapeId;
        // Both branches end in openEditor with the sky editor; the initial landscape simply goes
        // through editCurrentLandscape.
        boolean isInitialLandscape = str != null && str.equals(viewItem.landscapeId);
        if (isInitialLandscape) {
            editCurrentLandscape();
            return;
        }
        openEditor(viewItem.landscapeId, LandscapeEditorType.SKY_EDITOR);
    }


    /**
     * The mode depends on initialLandscapeId. Without one, a changed landscape is treated as newly
     * created. With one, only a result for that same id is forwarded to onLandscapeUpdated, and
     * any other id is dropped.
     */
    public final void onEditLandscapeResult(int resultCode, Intent data) {
        if (resultCode != 10) return;

        if (data == null) {
            return;
        }
        Uri landscapeUri = data.getData();
        if (landscapeUri == null) {
            return;
        }

        if (this.initialLandscapeId == null) {
            // Unless extra_has_changes is true, nothing is applied or dispatched.
            boolean landscapeUpdated = data.getBooleanExtra("extra_has_changes", false);
            if (!landscapeUpdated) return;

            Uri landscapeUri1 = data.getData();
            String landscapeId = String.valueOf(landscapeUri1);
            String editedLandscapeId = this.editedLandscapeId;
            // A landscape is applied only when an editor was opened from here. A returned id that
            // differs from the edited one is logged, and the returned landscape is applied.
            if (editedLandscapeId != null) {
                if (!landscapeId.equals(editedLandscapeId)) {
                    Logger.info(TAG, "onEditLandscapeResult: renamed to " + landscapeId);
                } else {
                    editedLandscapeId = landscapeId;
                }
                LandscapeInfo landscapeInfo = LandscapeInfoCollection.get(landscapeId);
                if (landscapeInfo != null) LandscapeActions.applyLandscape(landscapeInfo);

            }
            // Dispatched even when no editor was opened from here, so in this mode listeners hear
            // of every changed landscape.
            this.landscapeCreatedSignal.dispatch(landscapeId);
            return;
        }

        String initialLandscapeUri = this.initialLandscapeId;
        String str = landscapeUri.toString();
        // Compared as strings. Example: with initial id a, a returned a goes on to
        // onLandscapeUpdated, while a returned b is ignored.
        if (initialLandscapeUri.equals(str)) {
            onLandscapeUpdated(resultCode, data);
            return;
        }
    }

    public final void onHorizonLevelRequested(LandscapeItem landscapeItem) {
        openEditor(landscapeItem.landscapeId, LandscapeEditorType.HORIZON_LEVEL);
    }

    public final void onOpenCamera() {
        Logger.info(TAG, "onOpenCamera");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File photoFile = createImageFile();

            if (photoFile == null) {
                this.errorSignal.dispatch(new ErrorMessage(Translator.translate("Error"), false));
                return;
            }

            this.photoFileUri = FileProvider.getUriForFile(this.context, Host.getFileProviderAuthority(), photoFile);
        } else {
            File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            this.photoFileUri = Uri.fromFile(new File(fileDir, createPhotoFileName() + ".jpg"));
        }

        // Guards both branches before the camera request goes out.
        if (this.photoFileUri == null) {
            this.errorSignal.dispatch(new ErrorMessage(Translator.translate("Error"), false));
            return;
        }

        // Request code 1 with the target URI. onCameraResult later takes the photo from the stored
        // photoFileUri, not from a result intent.
        EditorLaunchRequest requestEvent = new EditorLaunchRequest();
        requestEvent.requestCode = 1;
        requestEvent.uri = this.photoFileUri;
        this.requestSignal.dispatch(requestEvent);
    }

    /**
     * The discovery event is logged before the result code is checked, so cancelled picks are
     * counted too. The picked URI is passed on unchanged, and gallery sources are never marked for
     * removal.
     */
    public final void onPhotoSelected(int resultCode, Intent data) {
        if (this.organizerParams.discovery) {
            Analytics.instance.logEvent("lo_discovery_photo_selected", null);
        }

        if (resultCode != 10) return;
        if (data == null) {
            return;
        }

        processPhoto(data.getData(), false, false);
        this.galleryAndCameraButtonsDiscovery = false;
    }

    public final void onPropertiesRequested(LandscapeItem landscapeViewItem) {
        openEditor(landscapeViewItem.landscapeId, LandscapeEditorType.PROPERTIES);
    }

    /**
     * Keys missing from the bundle leave the current values, except discovery, which falls back to
     * false. initialLandscapeId and organizerParams are not restored here; only initialize sets
     * them.
     */
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.info(TAG, "onRestoreInstanceState");
        if (savedInstanceState.containsKey(EXTRA_PHOTO_FILE_URI))
            this.photoFileUri = (Uri) savedInstanceState.getParcelable(EXTRA_PHOTO_FILE_URI);
        if (savedInstanceState.containsKey(EXTRA_EDITED_LANDSCAPE_ID))
            this.editedLandscapeId = savedInstanceState.getString(EXTRA_EDITED_LANDSCAPE_ID, null);
        this.galleryAndCameraButtonsDiscovery = savedInstanceState.getBoolean(EXTRA_GALLERY_AND_CAMERA_BUTTONS_DISCOVERY, false);
    }

    /**
     * The nullable values are written only when set, so restore can leave a field alone when its
     * key is absent.
     */
    public final void onSaveInstanceState(Bundle outState) {
        Logger.info(TAG, "onSaveInstanceState");
        Uri photoFileUri = this.photoFileUri;
        if (photoFileUri != null) {
            outState.putParcelable(EXTRA_PHOTO_FILE_URI, photoFileUri);
        }

        String editedLandscapeId = this.editedLandscapeId;
        if (editedLandscapeId != null) {
            outState.putString(EXTRA_EDITED_LANDSCAPE_ID, editedLandscapeId);
        }
        outState.putBoolean(EXTRA_GALLERY_AND_CAMERA_BUTTONS_DISCOVERY, this.galleryAndCameraButtonsDiscovery);
    }

    /**
     * Runs only for result 10 with param_landscape_updated set, and then marks a photo landscape
     * as made. If the returned id is unknown but differs from the initial landscape, this is edit
     * mode and the initial landscape is applied instead. An unknown id with no initial landscape,
     * or equal to it, throws when RsFlags.isDebug and is only logged otherwise.
     */
    public final void onLandscapeUpdated(int resultCode, Intent data) {
        if (resultCode != 10) return;

        if (data == null) {
            // A null intent throws here, unlike the silent return in onEditLandscapeResult.
            throw new IllegalStateException("Required value was null.".toString());
        }
        boolean landscapeUpdated = data.getBooleanExtra("param_landscape_updated", false);
        if (!landscapeUpdated) return;

        // The made flag, the analytics property and the extra params are recorded before the id is
        // checked, so they stick even if the id turns out unknown.
        SettingsHolder.Companion.getPhotoLandscapeMade().setValue(true);
        Analytics.instance.setProperty("photo_landscape_made", "true");
        applyExtraParams(data);

        boolean isEditMode = false;
        Uri updatedLandscapeUri = data.getData();
        // String.valueOf turns a missing data URI into the text "null", which then takes the
        // unknown-id path.
        String landscapeId = String.valueOf(updatedLandscapeUri);
        LandscapeInfo landscapeInfo = LandscapeInfoCollection.get(landscapeId);
        if (landscapeInfo == null) {
            String str = this.initialLandscapeId;
            isEditMode = str != null && !str.equals(landscapeId);
        }

        if ((!isEditMode) && (landscapeInfo == null)) {

            StringBuilder builder = new StringBuilder();
            builder.append("editedLandscapeId=" + landscapeId);

            String message = builder.toString();
            if (RsFlags.isDebug) {
                throw new RuntimeException("landscapeInfo null: " + message);
            }
            Logger.error("landscapeInfo null", message);
            return;
        }
        // Example: initial a and returned x, where x is unknown. Edit mode applies a, yet the
        // event below still carries x.
        String appliedLandscapeId;
        if (isEditMode) {
            appliedLandscapeId = this.initialLandscapeId;
            if (appliedLandscapeId == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
        } else {
            appliedLandscapeId = landscapeId;
        }
        LandscapeInfo info = LandscapeInfoCollection.get(appliedLandscapeId);
        if (info != null) LandscapeActions.applyLandscape(info);

        // The event carries the returned id, not the applied one, and its info is left null.
        EditedLandscape event = new EditedLandscape();
        event.id = landscapeId;
        event.info = null;
        this.editedLandscapeSignal.dispatch(event);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
