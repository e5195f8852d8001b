/*
 * Binds the row that starts a landscape from the user's own picture. Both buttons are relabelled
 * and rewired to the view model on each bind. The camera button shows only when a live activity
 * reports some camera, and that activity is held weakly and may be set at any time.
 */
package yo.host.ui.landscape.view;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.landscape.category.CategoryViewItem;
import lib.android.ui.view.util.ViewUtil;
import rs.lib.mp.locale.Translator;
import yo.app.R;
import yo.host.ui.landscape.organizer.LandscapeOrganizerViewModel;

/** The "create a landscape from your photo" row: a photo and, with a camera, a camera button. */
public final class CreateLandscapeCategoryViewHolder extends LandscapeViewHolder {
    private final LandscapeOrganizerViewModel viewModel;
    /**
     * Held weakly so the holder does not keep the activity reachable; it is null until setActivity
     * runs.
     */
    private WeakReference<FragmentActivity> activity;

    public CreateLandscapeCategoryViewHolder(View itemView, LandscapeOrganizerViewModel viewModel) {
        super(itemView);
        this.viewModel = viewModel;
    }

    public void setActivity(WeakReference<FragmentActivity> activity) {
        this.activity = activity;
    }

    @Override
    public int viewType() {
        return 7;
    }

    @Override
    public void bind(int position, CategoryViewItem category) {
        ((TextView) itemView.findViewById(R.id.title)).setText(Translator.translate(category.title));
        TextView photo = itemView.findViewById(R.id.photo_button);
        photo.setText(Translator.translate("Photos"));
        photo.setOnClickListener(v -> viewModel.onBrowsePhotoClick());
        TextView camera = itemView.findViewById(R.id.camera_button);
        camera.setText(Translator.translate("Camera"));
        camera.setOnClickListener(v -> viewModel.onOpenCameraClick());
        // With no activity set, or one already collected, the camera button is hidden.
        FragmentActivity a = activity == null ? null : activity.get();
        ViewUtil.setVisible(camera, a != null && a.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
    }
}
