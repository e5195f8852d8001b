package yo.host.ui.landscape;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.d0;

import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;
import com.leinardi.android.speeddial.i_2;

import app.landscape.ui.organizer.model.category.CategoryLoadState;
import app.landscape.ui.organizer.model.category.SpeedDialState;

import app.core.ui.BaseFragment;

import rs.lib.mp.locale.Translator;

import yo.app.R;
import yo.host.ui.landscape.organizer.LandscapeOrganizerViewModel;

/**
 * Drives the speed dial and overlay from the activity layout, using the toolbar state of the
 * parent fragment's view model.
 */
public class SpeedDialFragment extends BaseFragment {
    private SpeedDialView speedDialView;

    private LandscapeOrganizerViewModel viewModel;

    private PendingMarker pendingAction;

    public SpeedDialFragment() {
        setLogTag("SpeedDialFragment");
    }

    private void onMainFabClicked(View view) {
        viewModel.onFabClick();
    }

    private void onStateChanged(SpeedDialState state) {
        applyState(state);
    }

    private void showOverlay() {
        this.speedDialView.s(true);
    }

    /**
     * A null state keeps the current visibility but still takes the inactive branch below.
     */
    private void applyState(SpeedDialState state) {
        if (state != null) {
            this.speedDialView.setVisibility(state.visible ? View.VISIBLE : View.GONE);
        }
        if (state == null || !state.active) {
            this.speedDialView.i();
            return;
        }
        this.speedDialView.h();
        if (state.browseEnabled) {
            // Action ids 2, 0 and 1 must match the cases in onActionSelected.
            this.speedDialView.d(new i_2.b_2(2, R.drawable.ic_folder_white)
                .o(Translator.translate("Browse"))
                .n(androidx.core.content.b_2.d(getActivity(), R.color.fab_color))
                .m()
            );
        }
        if (state.photosEnabled) {
            this.speedDialView.d(new i_2.b_2(0, R.drawable.ic_photo_library)
                .o(Translator.translate("Photos"))
                .n(state.photosColor)
                .m()
            );
        }
        if (state.cameraEnabled) {
            this.speedDialView.d(new i_2.b_2(1, R.drawable.ic_photo_camera)
                .o(Translator.translate("Camera"))
                .n(state.cameraColor)
                .m()
            );
        }
        CategoryLoadState status = (CategoryLoadState) viewModel.getCategoryLoadState().f();
        // A missing load state counts as not ready, so the overlay call below runs.
        boolean ready = (status != null && status.loaded && status.showcase);
        if (ready) {
            if (this.pendingAction != null) {
                runOrDefer(this::showOverlay);
            }
        } else {
            this.speedDialView.s(true);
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
     * Returning false lets the dial close after any action. Unknown ids only close it.
     */
    private boolean onActionSelected(i_2 action) {
        int actionId = action.r();
        switch (actionId) {
            case 0:
                viewModel.onPhotosClick();
                break;
            case 1:
                viewModel.onCameraClick();
                break;
            case 2:
                viewModel.onBrowseClick();
                break;
        }
        return false;
    }

    @Override
    public View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The overlay and the dial belong to the activity layout, not to the view inflated here,
        // so they must exist before this runs.
        SpeedDialOverlayLayout overlay = (SpeedDialOverlayLayout) this.getActivity().findViewById(R.id.speedDialOverlay);
        // The view model is taken from the parent fragment, so this fragment only works as a child
        // of the organizer fragment.
        viewModel = d0.c(getParentFragment()).a(LandscapeOrganizerViewModel.class);
        speedDialView = (SpeedDialView) this.getActivity().findViewById(R.id.speedDial);
        speedDialView.setMainFabOpenedBackgroundColor(androidx.core.content.b_2.d(getActivity(), R.color.fab_color));
        speedDialView.setMainFabClosedBackgroundColor(androidx.core.content.b_2.d(getActivity(), R.color.fab_color));
        speedDialView.setOverlayLayout(overlay);
        speedDialView.setOnActionSelectedListener(action -> onActionSelected(action));
        speedDialView.getMainFab().setOnClickListener(v -> onMainFabClicked(v));
        speedDialView.setOnChangeListener(new SpeedDialView.i_2() {
            @Override
            public void b(boolean open) {
                // Opening or closing the dial is mirrored into the panel visibility.
                viewModel.setPanelVisible(open);
            }
            @Override
            public boolean a() {
                return false;
            }
        });
        viewModel.getToolbarState().j(this, state -> onStateChanged(state));
        // Requests a state right after subscribing, so the dial is set up without waiting for a
        // change.
        viewModel.updateToolbarState();
        return inflater.inflate(R.layout.speed_dial_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hint is requested on every resume, not only the first.
        viewModel.onHintRequested();
    }
}
