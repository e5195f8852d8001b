/*
 * Drives the organizer screen's floating speed-dial button from the toolbar state held in the
 * parent fragment's view model. View creation wires up the speed-dial and overlay views found in
 * the activity. It then forwards action picks, main-button clicks and menu open or close changes
 * to the view model, starts observing toolbar state and asks the view model to show the toolbar.
 * Each state update rebuilds the action items and opens or closes the menu.
 */
package yo.host.ui.landscape;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;
import com.leinardi.android.speeddial.SpeedDialActionItem;

import app.landscape.ui.organizer.model.category.CategoryLoadState;
import app.landscape.category.ToolbarState;

import yo.lib.android.BaseFragment;

import rs.lib.mp.locale.Translator;

import yo.app.R;
import yo.host.ui.landscape.organizer.LandscapeOrganizerViewModel;

public class SpeedDialFragment extends BaseFragment {
    private SpeedDialView speedDialView;

    private LandscapeOrganizerViewModel viewModel;

    /**
     * Read only as a guard: applyState opens the menu through runOrDefer only while this is null,
     * and runOrDefer throws when it is set.
     */
    private PendingMarker pendingAction;

    public SpeedDialFragment() {
        setLogTag("SpeedDialFragment");
    }

    private void onMainFabClicked(View view) {
        viewModel.onFabClick();
    }

    private void onStateChanged(ToolbarState state) {
        applyState(state);
    }

    private void showOverlay() {
        this.speedDialView.open(true);
    }

    /**
     * A null state only closes the menu and leaves visibility as it was; a collapsed state first
     * applies its visibility and then closes the menu.
     */
    private void applyState(ToolbarState state) {
        if (state != null) {
            this.speedDialView.setVisibility(state.visible ? View.VISIBLE : View.GONE);
        }
        if (state == null || !state.expanded) {
            this.speedDialView.close();
            return;
        }
        // Items are cleared first so repeated expanded states do not stack duplicates. The ids
        // given below, 2 for browse, 0 for photos and 1 for camera, are the ones onActionSelected
        // switches on.
        this.speedDialView.clearActionItems();
        if (state.browseVisible) {
            this.speedDialView.addActionItem(new SpeedDialActionItem.Builder(2, R.drawable.ic_folder_white)
                .setLabel(Translator.translate("Browse"))
                .setFabBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.fab_color))
                .create()
            );
        }
        if (state.photoVisible) {
            this.speedDialView.addActionItem(new SpeedDialActionItem.Builder(0, R.drawable.ic_photo_library)
                .setLabel(Translator.translate("Photos"))
                .setFabBackgroundColor(state.photoColor)
                .create()
            );
        }
        if (state.cameraVisible) {
            this.speedDialView.addActionItem(new SpeedDialActionItem.Builder(1, R.drawable.ic_photo_camera)
                .setLabel(Translator.translate("Camera"))
                .setFabBackgroundColor(state.cameraColor)
                .create()
            );
        }
        // Both branches open the menu: with a loaded showcase category it goes through runOrDefer
        // and is skipped while pendingAction is set, otherwise it opens at once. Example: a null
        // status gives ready false, so open(true) runs directly.
        CategoryLoadState status = viewModel.getCategoryLoadState().getValue();
        boolean ready = (status != null && status.loaded && status.showcase);
        if (ready) {
            if (this.pendingAction == null) {
                runOrDefer(this::showOverlay);
            }
        } else {
            this.speedDialView.open(true);
        }
    }

    private static class PendingMarker {
    }

    private void runOrDefer(Runnable action) {
        if (this.pendingAction != null) {
            throw null;
        }
        if (action != null) {
            action.run();
        }
    }

    /**
     * Ids other than 0, 1 and 2 do nothing, and false is returned for every id.
     */
    private boolean onActionSelected(SpeedDialActionItem action) {
        int actionId = action.getId();
        switch (actionId) {
            case 0:
                viewModel.onBrowsePhotoClick();
                break;
            case 1:
                viewModel.onOpenCameraClick();
                break;
            case 2:
                viewModel.onBrowseClick();
                break;
        }
        return false;
    }

    @Override
    public View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The overlay and speed-dial views are looked up in the activity, not in the layout
        // inflated below, so the activity layout must contain both ids or the calls that follow
        // throw.
        SpeedDialOverlayLayout overlay = (SpeedDialOverlayLayout) this.getActivity().findViewById(R.id.speedDialOverlay);
        // The model is scoped to the parent fragment, so this fragment shares the instance its
        // parent uses.
        viewModel = ViewModelProviders.of(getParentFragment()).get(LandscapeOrganizerViewModel.class);
        speedDialView = (SpeedDialView) this.getActivity().findViewById(R.id.speedDial);
        speedDialView.setMainFabOpenedBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.fab_color));
        speedDialView.setMainFabClosedBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.fab_color));
        speedDialView.setOverlayLayout(overlay);
        speedDialView.setOnActionSelectedListener(action -> onActionSelected(action));
        speedDialView.getMainFab().setOnClickListener(v -> onMainFabClicked(v));
        speedDialView.setOnChangeListener(new SpeedDialView.OnChangeListener() {
            @Override
            public void onToggleChanged(boolean open) {
                viewModel.onFabMenuVisibilityChanged(open);
            }
            @Override
            public boolean onMainActionSelected() {
                return false;
            }
        });
        // Observation is registered before showToolbar is called, so state changes from then on
        // reach applyState.
        viewModel.getToolbarState().observe(this, state -> onStateChanged(state));
        viewModel.showToolbar();
        return inflater.inflate(R.layout.speed_dial_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.onViewResumed();
    }
}
