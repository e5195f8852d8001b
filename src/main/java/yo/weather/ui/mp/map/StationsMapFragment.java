/*
 * Shows weather stations as markers on a map, with a bottom sheet that describes the selected
 * station. doCreateView inflates the layout and sets up the sheet. It takes a view model scoped to
 * the host activity, registers this fragment's callbacks on it and creates the map controller.
 * When the map reports ready, setupMap positions the camera, adds the user marker and click
 * listeners, and asks the model to load stations. Loaded lists come back through stationsObserver
 * and showStations, which adds markers and records the marker/station id links. Marker clicks go
 * to the model, and its callbacks swap marker visibility, fill the sheet or finish the activity
 * with a result.
 */
package yo.weather.ui.mp.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.Logger;
import base.android.ui.graphics.BitmapUtils;
import lib.android.ui.view.util.ViewUtil;

import app.core.data.Resource;
import app.host.core.MapViewFactory;
import app.lib.host.config.Settings;
import app.lib.host.config.SettingsHolder;
import yo.lib.android.BaseFragment;

import rs.lib.mp.event.EventListeners;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.map.GeoPoint;
import rs.lib.mp.map.Marker;
import rs.lib.mp.map.MapController;
import rs.lib.mp.map.MarkerOptions;

import yo.host.ui.station.details.StationDetailsFragment;
import yo.weather.ui.mp.R;
import yo.weather.ui.mp.stations.Station;
import yo.weather.ui.mp.stations.StationsMapViewModel;

public final class StationsMapFragment extends BaseFragment {
    /**
     * Kept in a field so that onDestroyView can remove the same instance it registered; a null
     * Resource throws instead of being ignored.
     */
    private final Function1<Resource<List<Station>>, Unit> stationsObserver;
    private View rootView;
    private MapController mapController;
    private StationsMapViewModel viewModel;
    /**
     * Maps a map marker id to a station id, so a marker click can be turned back into a station
     * selection; filled only by showStations.
     */
    private final Map<String, String> stationIdsByMarker = new LinkedHashMap();
    /**
     * Maps a station id to its normal marker, so selection can hide that marker while the
     * highlighted overlay is shown in its place.
     */
    private final Map<String, Marker> markersByStation = new LinkedHashMap();
    private BottomSheetBehavior<ViewGroup> bottomSheetBehavior;
    /**
     * Overlay marker drawn for the current selection; on deselection it is only hidden, and each
     * new selection adds a fresh marker.
     */
    private Marker selectedMarker;
    /**
     * Set once the map reports ready; it stops onStart from starting another asynchronous map
     * load.
     */
    private boolean mapLoaded;
    
    public StationsMapFragment() {
        this.stationsObserver = result -> {
            if (result == null) {
                throw new IllegalStateException("Required value was null.");
            }
            handleStationsUpdate(result);
            return Unit.INSTANCE;
        };
    }
    
    /**
     * Returns false silently when the controller does not exist yet, and shows the controller's
     * error dialog only when the map service itself is unavailable.
     */
    private final boolean checkMapService() {
        MapController map = this.mapController;
        if (map == null) {
            return false;
        }
        if (map.isMapServiceAvailable()) {
            return true;
        }
        map.showErrorDialog();
        return false;
    }
    
    /**
     * Looks the view up on every call; it throws if rootView has not yet been inflated by
     * doCreateView.
     */
    private final ProgressBar getProgressBar() {
        View root = this.rootView;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
            throw null;
        }
        View view = root.findViewById(R.id.progress);
        Intrinsics.checkNotNullExpressionValue(view, "rootView.findViewById(R.id.progress)");
        return (android.widget.ProgressBar) view;
    }
    
    private final ViewGroup getDescriptionContainer() {
        View root = this.rootView;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
            throw null;
        }
        View view = root.findViewById(R.id.station_description_container);
        Intrinsics.checkNotNullExpressionValue(view, "rootView.findViewById(R.id.station_description_container)");
        return (android.view.ViewGroup) view;
    }
    
    /**
     * Returns null when no details fragment is attached; both callers rely on that to skip work.
     */
    private final StationDetailsFragment getDetailsFragment() {
        return (StationDetailsFragment) getChildFragmentManager().findFragmentById(R.id.station_details_container);
    }
    
    /**
     * The progress bar is visible only while the resource is loading; an error shows a translated
     * toast, and a success with null data changes nothing.
     */
    private final void handleStationsUpdate(Resource<List<Station>> result) {
        Logger.debug("StationsMapFragment", Intrinsics.stringPlus("handleStationsUpdate: ", result));
        ViewUtil.setVisible(getProgressBar(), result.isLoading());
        if (result.isError()) {
            Toast.makeText(getActivity(), Translator.get("Error"), Toast.LENGTH_LONG).show();
        } else if (result.isSuccess()) {
            List<Station> stations = result.getData();
            if (stations != null) {
                showStations(stations);
            }
        }
    }
    
    private final void collapseBottomSheet() {
        BottomSheetBehavior<ViewGroup> behavior = this.bottomSheetBehavior;
        if (behavior == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bottomSheetBehavior");
            throw null;
        }
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
    
    /**
     * The behavior is stored before collapseBottomSheet runs, because that method reads the field
     * and throws if it is unset; the sheet therefore always starts collapsed.
     */
    private final void setupBottomSheet() {
        getDescriptionContainer().setOnClickListener(view -> onDescriptionClick(view));
        BottomSheetBehavior<ViewGroup> behavior = BottomSheetBehavior.from(getDescriptionContainer());
        Intrinsics.checkNotNullExpressionValue(behavior, "from(stationDescription)");
        behavior.addBottomSheetCallback(new SheetStateCallback());
        this.bottomSheetBehavior = behavior;
        collapseBottomSheet();
    }
    
    /**
     * Keeps the map's current zoom and only moves the centre; does nothing if the map controller
     * has not been created.
     */
    private final void moveToPosition(GeoPoint pos) {
        final MapController map = this.mapController;
        if (map == null) {
            return;
        }
        map.moveCamera(pos, map.getCameraPosition().getZoom(), false);
    }
    
    /**
     * When shown, the sheet is filled from the model's current selection, and nothing happens
     * without one; when hidden, the sheet collapses and the details child fragment is removed.
     */
    private final void updateSheetVisibility(boolean visible) {
        if (visible) {
            StationsMapViewModel model;
            model = this.viewModel;
            if (model == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
            final Station station = model.getSelectedStation();
            if (station == null) {
                return;
            }
            showStationDetails(station);
        } else {
            collapseBottomSheet();
            removeDetailsFragment();
        }
    }
    
    private final void setupMap() {
        // Coordinates come from the launching intent, and the given defaults are used only when an
        // extra is absent.
        final GeoPoint initialPos = new GeoPoint(getIntent().getDoubleExtra("extra_lat", 40.705311), getIntent().getDoubleExtra("extra_long", -74.2581954));
        final MapController map = this.mapController;
        if (map == null) {
            return;
        }
        // The custom style resource is applied only when the boolean resource enables it, so
        // configurations can differ.
        if (getResources().getBoolean(R.bool.load_style)) {
            map.loadStyle(R.raw.map_style);
        }
        // A tap on the map outside a marker clears the selection through the model, which then
        // drives the deselect and hide-sheet callbacks.
        map.setOnMapClickListener(it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            StationsMapViewModel model = this.viewModel;
            if (model == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
            model.dismissSelection();
            return Unit.INSTANCE;
        });
        // The camera starts at the intent position, and the user marker is placed at that same
        // point.
        map.moveCamera(initialPos, 10.57F, false);
        final GeoPoint lookPos = new GeoPoint(initialPos.getLatitude(), initialPos.getLongitude());
        map.addMarkerFromResource(new MarkerOptions(R.drawable.user_marker, lookPos, 0.9F));
        map.getUISettings().setZoomControlsEnabled(true);
        // Only ids found in stationIdsByMarker select a station and report true; the user marker
        // and the selected overlay are not in that map, so clicks on them report false.
        map.setOnMarkerClickListener(marker -> {
            Intrinsics.checkNotNullParameter(marker, "marker");
            String stationId = this.stationIdsByMarker.get(marker.getId());
            boolean found = false;
            if (stationId != null) {
                StationsMapViewModel model = this.viewModel;
                if (model == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
                model.selectStation(stationId);
                found = true;
            }
            return found;
        });
        StationsMapViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        // Stations are requested only after the map is ready, so markers created by showStations
        // have a controller to attach to.
        model.loadStations();
    }
    
    /**
     * On selection a new overlay marker is added at the station's position; if there is no context
     * or the bitmap fails to load, it returns before the normal marker is hidden. On deselection
     * the overlay is hidden.
     */
    private final void onStationSelectionChange(Station station, boolean selected) {
        Bitmap bm = null;
        Logger.debug("StationsMapFragment", "onStationSelectionChange: " + station.getId() + ", selected=" + selected);
        if (selected) {
            MapController map = this.mapController;
            if (map == null) {
                return;
            }
            final GeoPoint pos = new GeoPoint(station.getLatitude(), station.getLongitude());
            final android.content.Context context = getContext();
            if (context == null) {
                bm = null;
            } else {
                bm = BitmapUtils.load(context, R.drawable.selected_marker);
            }
            if (bm == null) {
                return;
            }
            this.selectedMarker = map.addMarkerFromBitmap(new MarkerOptions(bm, pos, 1.0F));
        } else {
            final Marker mark = this.selectedMarker;
            if (mark != null) {
                mark.setVisible(false);
            }
        }
        // The normal marker's visibility is the inverse of the selection: it is hidden while
        // selected and shown again when deselected.
        final Marker marker = this.markersByStation.get(station.getId());
        if (marker != null) {
            marker.setVisible(!selected);
        }
    }
    
    /**
     * Does nothing when no details fragment is attached; otherwise removal is committed as an
     * ordinary, non-immediate transaction.
     */
    private final void removeDetailsFragment() {
        final StationDetailsFragment fragment = getDetailsFragment();
        if (fragment == null) {
            return;
        }
        getChildFragmentManager().beginTransaction().remove(fragment).commit();
    }
    
    /**
     * Expands the sheet only if it is not already expanded, then fills the name, description and
     * button.
     */
    private final void showStationDetails(Station station) {
        BottomSheetBehavior<ViewGroup> behavior = this.bottomSheetBehavior;
        if (behavior == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bottomSheetBehavior");
            throw null;
        }
        // The state is only set when the sheet is not already expanded.
        if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            BottomSheetBehavior<ViewGroup> currentBehavior = this.bottomSheetBehavior;
            if (currentBehavior == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bottomSheetBehavior");
                throw null;
            }
            currentBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        final StationsMapFragment self = this;
        final FragmentActivity activity = self.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        final TextView stationName = (TextView) getDescriptionContainer().findViewById(R.id.station_name);
        // Name and country are combined, e.g. name "Alpha" and country "XX" give "Alpha (XX)".
        stationName.setText(String.valueOf(station.getName()) + " (" + station.getCountry() + ")");
        stationName.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.drawable.station_name_icon), null, null, null);
        stationName.setCompoundDrawablePadding(activity.getResources().getDimensionPixelSize(R.dimen.drawable_padding));
        ((TextView) getDescriptionContainer().findViewById(R.id.station_info)).setText(station.getDescription());
        final Button selectButton = (Button) getDescriptionContainer().findViewById(R.id.select_button);
        selectButton.setText(Translator.get("Select"));
        // The listener captures this station, so the button reports the station that was shown
        // when the sheet was filled.
        selectButton.setOnClickListener((android.view.View view) -> StationsMapFragment.onSelectButtonClick(self, station, view));
        // A new details fragment replaces any existing one in the container and receives this
        // fragment's own arguments bundle.
        final StationDetailsFragment fragment = new StationDetailsFragment();
        fragment.setArguments(getArguments());
        getChildFragmentManager().beginTransaction().replace(R.id.station_details_container, fragment).commit();
    }
    
    /**
     * Both marker bitmaps are loaded once per call; if either cannot be loaded, or there is no
     * context, no station markers are added.
     */
    private final void showStations(List<Station> stations) {
        Logger.debug("StationsMapFragment", Intrinsics.stringPlus("showStations: count=", stations.size()));
        Bitmap normalBitmap = null;
        final Context context = getContext();
        if (context == null) {
            normalBitmap = null;
        } else {
            normalBitmap = BitmapUtils.load(context, R.drawable.station_marker);
        }
        if (normalBitmap == null) {
            return;
        }
        Bitmap nightBitmap = null;
        final Context context2 = getContext();
        if (context2 == null) {
            nightBitmap = null;
        } else {
            nightBitmap = BitmapUtils.load(context2, R.drawable.night_station_marker);
        }
        if (nightBitmap == null) {
            return;
        }
        for (final Station station : stations) {
            final Settings settings = SettingsHolder.Companion.getSettings();
            // Night marker only when night style is on, the station is at night and dark map is allowed
            final boolean night = SettingsHolder.nightStyleEnabled && station.isNight() && !settings.isDarkMapDisabled();
            // For example, with night style enabled, a station reporting night and the dark map
            // not disabled, the night bitmap is used; if any of the three fails, the normal bitmap
            // is used.
            final Bitmap bitmap = night ? nightBitmap : normalBitmap;
            final GeoPoint point = new GeoPoint(station.getLatitude(), station.getLongitude());
            final MarkerOptions options = new MarkerOptions(bitmap, point, 1.0F);
            final MapController map = this.mapController;
            // Stations are skipped rather than queued when no controller exists or the controller
            // returns no marker.
            if (map == null) {
                continue;
            }
            final Marker marker = map.addMarkerFromBitmap(options);
            if (marker == null) {
                continue;
            }
            // Both lookups are written together so marker clicks and selection changes see the
            // same pairing; a repeated station id overwrites its marker entry.
            this.markersByStation.put(station.getId(), marker);
            this.stationIdsByMarker.put(marker.getId(), station.getId());
        }
    }
    
    /**
     * Runs on the sheet's select button and forwards the captured station to the model, which
     * decides whether to open it.
     */
    private static final void onSelectButtonClick(final StationsMapFragment fragment, final Station station, final View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(station, "$station");
        StationsMapViewModel model = fragment.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        model.onStationSelected(station);
    }
    
    private static final void onDescriptionClick(View view) {
    }
    
    /**
     * Back handling is left entirely to the model; true means the model consumed the press, for
     * example to clear a selection.
     */
    @Override
    public boolean onBackPressed() {
        StationsMapViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        if (model.handleBackPressed()) {
            return true;
        }
        return false;
    }
    
    @Override
    public View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        if (container == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.rootView = ViewUtil.inflater(container).inflate(R.layout.stations_map_fragment, container, false);
        this.setupBottomSheet();
        final FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // The view model is scoped to the activity, so it outlives this view and is shared with
        // anything else using the same activity.
        StationsMapViewModel model = ViewModelProviders.of(activity).get(StationsMapViewModel.class);
        Intrinsics.checkNotNullExpressionValue(model, "of(activity).get(StationsMapViewModel::class.java)");
        this.viewModel = model;
        StationsMapViewModel stationsModel = this.viewModel;
        if (stationsModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        // The observer registered here is removed again in onDestroyView.
        stationsModel.getStationsLiveData().observe(this.stationsObserver);
        StationsMapViewModel resultModel = this.viewModel;
        if (resultModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        // The model can ask for a camera move; moveToPosition ignores the request until the map
        // controller exists.
        resultModel.setOnMoveRequested(pos -> {
            Intrinsics.checkNotNullParameter(pos, "pos");
            this.moveToPosition(pos);
            return Unit.INSTANCE;
        });
        StationsMapViewModel loadingModel = this.viewModel;
        if (loadingModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        loadingModel.setOnSheetVisibilityChanged(visible -> {
            this.updateSheetVisibility(visible);
            return Unit.INSTANCE;
        });
        StationsMapViewModel selectModel = this.viewModel;
        if (selectModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        selectModel.setOnSelectListener((station, selected) -> {
            Intrinsics.checkNotNullParameter(station, "station");
            this.onStationSelectionChange(station, selected);
            return Unit.INSTANCE;
        });
        StationsMapViewModel unlockModel = this.viewModel;
        if (unlockModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        // Unlock requests from the model are handled by a callback bound to the host activity.
        unlockModel.setOnUnlockRequested(new StationsNavigationCallback(activity));
        StationsMapViewModel openModel = this.viewModel;
        if (openModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        // When the model opens a station, its bundle is passed back to the caller; a null bundle
        // throws.
        openModel.setOnStationOpen(result -> {
            if (result == null) {
                throw new IllegalStateException("Required value was null.");
            }
            this.returnResult(result);
            return Unit.INSTANCE;
        });
        // The map fragment goes into its container at once, but setupMap waits for the ready
        // event, and a false or null readiness value is ignored.
        MapController map = MapViewFactory.getInstance().create(activity);
        this.mapController = map;
        map.createMapFragment(R.id.map_fragment_container);
        map.getOnMapReady().add(EventListeners.create((Boolean ready) -> {
            if (ready != null && ready) {
                this.mapLoaded = true;
                setupMap();
            }
            return Unit.INSTANCE;
        }));
        StationsMapViewModel argumentsModel = this.viewModel;
        if (argumentsModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        // Arguments are mandatory: requireArguments throws if the fragment was created without
        // them. The model receives them after all callbacks are registered.
        Bundle arguments = this.requireArguments();
        Intrinsics.checkNotNullExpressionValue(arguments, "requireArguments()");
        argumentsModel.setArguments(arguments);
        View root = this.rootView;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
            throw null;
        }
        return root;
    }
    
    @Override
    public void onDestroyView() {
        // Removing the observer here stops later list updates from reaching views that no longer
        // exist.
        StationsMapViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        model.getStationsLiveData().removeObserver(this.stationsObserver);
        super.onDestroyView();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // checkMapService may show an error dialog. The asynchronous load starts only when the
        // service is available and the map has not yet reported ready.
        final boolean available = this.checkMapService();
        if (!this.mapLoaded && available) {
            MapController map = this.mapController;
            if (map != null) {
                map.loadMapAsync();
            }
        }
        final MapController startMap = this.mapController;
        if (startMap != null) {
            // The controller receives the lifecycle start even when the map is already loaded.
            startMap.onStart();
        }
        StationsMapViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        // The model checks for a license change on every start, so a change made while the
        // fragment was stopped is noticed.
        model.checkLicenseChange();
    }
    
    /**
     * The result intent carries the model's bundle as extras and finishes with RESULT_OK; there is
     * no cancelled path here.
     */
    private final void returnResult(final Bundle result) {
        final Intent intent = new Intent();
        intent.putExtras(result);
        // The view model's bundle becomes the result intent's extras.
        this.finishWithResult(Activity.RESULT_OK, intent);
    }
}
