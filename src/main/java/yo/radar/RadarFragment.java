/*
 * Shows a radar map with a scrubbable timeline of radar frames, set up from intent extras that
 * give the API base URL, API version, location category and start coordinates. Views are bound and
 * the play button is disabled first. The map's ready event then chains RadarApi, RadarService and
 * TileProvider into a TileOverlayController and routes its loading, error, frame and zoom events
 * back into the fragment. The seek bar's progress value is used as an index into the controller's
 * time point list, so user drags select points and playback frames move the seek bar. The
 * isDestroyed flag, set in onDestroyView, stops the periodic debug stat refresh and progress
 * updates after teardown.
 */
package yo.radar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.common.io.StreamUtil;
import app.host.core.MapViewFactory;
import app.host.core.settings.SettingsContract;
import app.lib.host.config.SettingsHolder;
import app.host.core.ui.anim.ViewAnimations;
import app.host.core.ui.unlock.UnlockLauncher;
import yo.lib.android.BaseFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rs.lib.mp.ErrorReporter;
import lib.android.DeviceFlags;
import lib.android.collections.CollectionUtil;
import lib.android.ui.display.DisplayUtil;
import lib.android.ui.view.util.ViewTint;
import lib.android.ui.view.util.ViewUtil;
import lib.android.util.StringUtil;
import lib.radar.core.api.AuthProvider;
import lib.radar.core.api.RadarApi;
import lib.radar.core.api.RadarService;
import lib.radar.core.config.RadarConfig;
import lib.radar.core.log.RadarLog;
import lib.radar.core.map.util.TileGeometry;
import lib.radar.core.overlay.LocationCategories;
import lib.radar.core.overlay.LocationCategory;
import lib.radar.core.overlay.RadarType;
import lib.radar.core.overlay.TileOverlayController;
import lib.radar.core.overlay.Tile;
import lib.radar.core.overlay.TimePoint;
import lib.radar.core.overlay.tile.TileState;
import lib.radar.core.tile.TileProvider;

import rs.lib.mp.RsFlags;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.map.LatLng;
import rs.lib.mp.map.LatLngBounds;
import rs.lib.mp.map.MapProjection;
import rs.lib.mp.map.MapView;
import rs.lib.mp.map.MarkerOptions;
import rs.lib.mp.map.ScreenPoint;
import rs.lib.mp.time.TimeUtil;
import rs.weather.radar.foreca.model.AuthenticationData;
import rs.weather.radar.foreca.model.CapabilitiesData;

import yo.app.R;
import yo.lib.utils.GsonUtils;
import yo.radar.controller.RadarController;
import yo.radar.palette.RadarPalette;
import yo.radar.view.MapTouchInterceptView;
import yo.radar.view.RadarPlayButton;
import yo.radar.view.RadarTimeControlBar;
import yo.radar.view.TimeLineSeekBar;
import yo.radar.view.TimeLineValue;
import yo.radar.view.WeatherCellsBar;

/**
 * Hosts the map and the radar overlay. Setup runs in three stages. doCreateView binds the views.
 * onMapReady creates the TileOverlayController overlay. The timeline is built only once the overlay
 * reports its time points, through weatherListener.
 */
public class RadarFragment extends BaseFragment {
    private View touchInterceptorView;
    private View legendView;
    RadarController radarController;
    TileOverlayController tileOverlayController;
    private RadarPlayButton topPlayButton;
    RadarPlayButton playButton;
    RadarTimeControlBar timeControlBar;
    private MapProjection mapProjection;
    private boolean isMapReady;
    private MapView mapView;
    /**
     * Set from the intent in doCreateView and passed both to RadarConfig.init and to the RadarApi
     * built in onMapReady.
     */
    private String baseUrl = null;
    /**
     * Stays 1 when the intent carries no API extra.
     */
    private int apiVersion = 1;
    private TextView tileInfoView;
    private TextView memInfoView;
    private TextView timeBadgeView;
    /**
     * Posts the one-second debug stat refreshes on the thread that created the fragment.
     */
    private final Handler handler = new Handler();
    private boolean isLandscape;
    /**
     * Added to onTimePointsLoaded in onMapReady and removed in onDestroyView before the controller
     * is disposed.
     */
    private final EventListener<Object> weatherListener = new RadarFragmentWeatherListener(this);
    /**
     * Set at the start of onDestroyView; the stat loops, setProgress and onProgressChanged check
     * it and do nothing afterwards.
     */
    private boolean isDestroyed;
    /**
     * Replaced in doCreateView by the category named in the intent, or by the United States id
     * when that extra is missing.
     */
    private LocationCategory locationCat = LocationCategory.UNITED_STATES;
    String resolvedLocationId;
    /**
     * When true, onMapReady gives the RadarApi an AuthProvider that serves a generated token and
     * capabilities from assets.
     */
    private boolean useAuthentication = false;
    /**
     * Set by the map touch interceptor when a touch down lands on a tile in error state; read and
     * cleared by handleInterceptTouch on touch up.
     */
    private Tile interceptedTile;
    private MapTouchInterceptView mapTouchInterceptView;

    public RadarFragment() {
        setRetainInstance(false);
        setLogTag("RadarFragment");
    }

    /**
     * Reads the bundled JSON asset in full and parses it with Gson, decoding bytes with the
     * platform default charset. An IOException is rethrown as an Error, so callers never receive
     * null from a read failure.
     */
    private CapabilitiesData loadCapabilitiesFromAssets() {
        try {
            InputStream is = getActivity().getAssets().open("radar/capabilities_response.json");
            byte[] buffer = StreamUtil.readBytes(is);
            return GsonUtils.fromJson(new String(buffer), CapabilitiesData.class);
        }
        catch (IOException e) {
            throw  new Error(e);
        }
    }

    /**
     * Called by the weather listener once time points exist and radarController.location has been
     * set; both this method and setupTimeline read that location's time zone. It marks the seek
     * bar loaded, builds the timeline, forwards play and pause events to the overlay and attaches
     * the weather cells bar.
     */
    final void setupMapUi() {
        TimeLineSeekBar timeLineSeekBar = timeControlBar.getTimeLineSeekBar();

        timeLineSeekBar.setState(TimeLineSeekBar.State.LOADED);
        timeLineSeekBar.setTimeZone(radarController.location.getInfo().getTimeZone());
        setupTimeline();

        playButton.onPlay.listen(it -> onPlayEvent(it));
        playButton.onPause.listen(it -> onPauseEvent(it));
        WeatherCellsBar weatherCellsBar = timeLineSeekBar.getWeatherCellsBar();
        radarController.attachWeatherCellsBar(weatherCellsBar);
        View controlWrapper = findView(R.id.control_wrapper);
        controlWrapper.requestLayout();
    }
    /**
     * Builds one TimeLineValue per time point. Progress runs from 0 to size minus 1, so a progress
     * value is the point's index, which onProgressChanged and updateTimeLabel rely on. Returns
     * early when there are no points, leaving the seek bar without values.
     */
    private void setupTimeline() {
        TimeLineSeekBar timeLineSeekBar = timeControlBar.getTimeLineSeekBar();
        List<TimePoint> points = tileOverlayController.getTimePoints();
        if (points.isEmpty()) {
            return;
        }

        String liveLabel = Translator.get("LIVE");

        // Find the index of the live point
        int liveNowIndex = CollectionUtil.indexOf(points, new CollectionUtil.Condition<TimePoint>() {
            @Override
            protected boolean test() {
                return getItem().isLive;
            }
        });

        // With 5 points the maximum is 4, giving progress values 0 through 4.
        timeLineSeekBar.setMax(points.size() - 1);

        ArrayList<TimeLineValue> values = new ArrayList<>();
        CollectionUtil.forEach(points, new CollectionUtil.Visitor<TimePoint>() {
            @Override
            public void run() {
                String label;
                if (item.isLive) {
                    label = liveLabel;
                } else {
                    // Non-live points are labelled with their time converted to the location's
                    // time zone; the live point gets the translated LIVE label.
                    label = TimeLineSeekBar.formatTime(TimeUtil.toLocalTime(item.getTimeMillis(), radarController.location.getInfo().getTimeZone()));
                }
                // The cast makes this floating-point division: with 5 points, index 2 gives 2 / 4
                // = 0.5, and the last point gives 1.0.
                float fraction = (float)index / (points.size() - 1);
                boolean isForecast = item.isLive;
                long millisFromPointData = item.getTimeMillis();
                values.add(new TimeLineValue(label, isForecast, millisFromPointData, fraction));
            }
        });
        timeLineSeekBar.setValues(values);
        // The timeline opens on the live point.
        timeLineSeekBar.setProgress(liveNowIndex);
        timeLineSeekBar.setProgressChangeListener(new TimeLineSeekBar.ProgressChangeListener() {
            // Starts at the live point's index, where the progress was just set.
            private int lastProgress = liveNowIndex;

            @Override
            public void onTrackingStarted(SeekBar seekBar) {
                RadarFragment.this.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A repeated value returns before reaching the fragment, so the overlay is not
                // asked to select the same point again.
                if (lastProgress == progress) {
                    // The same progress value may be reported more than once
                    return;
                }
                lastProgress = progress;
                RadarFragment.this.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                RadarFragment.this.onStopTrackingTouch(seekBar);
            }
        });
    }

    /**
     * The debug button handlers that follow are wired at the end of onMapReady and act directly on
     * the overlay controller.
     */
    private void onTest1Click(View v) {
        tileOverlayController.debugOptions.isTestEnabled = false;
    }

    private void onDumpStateClick(View v) {
        tileOverlayController.dumpState();
    }

    private void onZoomOutClick(View v) {
        tileOverlayController.zoomOut();
    }

    private void onZoomInClick(View v) {
        tileOverlayController.zoomIn();
    }

    private void onDebugTilesClick(View v) {
        tileOverlayController.toggleDebugTiles();
    }

    private void onResetTilesClick(View v) {
        tileOverlayController.resetTiles();
    }

    /**
     * Play and pause come from the play button listeners registered in setupMapUi.
     */
    private void onPauseEvent(Object event) {
        tileOverlayController.pause();
    }

    private void onPlayEvent(Object event) {
        tileOverlayController.play();
    }

    /**
     * Triggered by the seek bar's onLoadWeatherRequest event, registered in bindViews.
     */
    private void onRefreshRequest(Object e) {
        radarController.loadWeather();
    }

    private void showNetworkError() {
        Context context = getActivity();
        Toast toast = Toast.makeText(context, Translator.get("Network error"), Toast.LENGTH_SHORT);
        // Centres the toast on screen both horizontally and vertically with no offset.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
        toast.show();
    }

    /**
     * Reposted callback for the tile stats loop; once isDestroyed is set it returns without
     * reposting, which ends the loop.
     */
    private void scheduleTileStats() {
        if (isDestroyed) {
            return;
        }
        showTileStats();
    }

    /**
     * Same stop rule as scheduleTileStats, for the memory stats loop.
     */
    private void scheduleMemStats() {
        if (isDestroyed) {
            return;
        }
        showMemStats();
    }

    /**
     * Shows zero counts while the controller is null, that is, before the map is ready or after
     * teardown. Each call posts the next one a second later through scheduleTileStats.
     */
    private void showTileStats() {
        int allCount = tileOverlayController == null ? 0 : tileOverlayController.getTileCount();
        int requestCount = tileOverlayController == null ? 0 : tileOverlayController.getRequestCount();
        String text = "Tiles stats.\n" + "total count: " + allCount + "\nrequest count: " + requestCount;
        tileInfoView.setText(text);
        handler.postDelayed(() -> scheduleTileStats(), 1000);
    }

    private void showMemStats() {
        // Both values are converted from bytes to whole megabytes by integer division: 536870912
        // bytes gives 512, and any remainder is dropped.
        long max = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        long consumed = Runtime.getRuntime().totalMemory() / 1024 / 1024;
        String text = "Memmory stats.\n" + "Total: " + max + "MB" + "\nConsumed: " + consumed + "MB" + "\nYoWindow support team.";
        memInfoView.setText(text);
        handler.postDelayed(() -> scheduleMemStats(), 1000);
    }

    /**
     * A playback frame index moves the seek bar. The change then reaches onProgressChanged with
     * fromUser false, so no point is selected again.
     */
    private void onFrameChanged(Integer value) {
        setProgress(value);
    }

    private void hideTimeBadge() {
        // Fades only a visible badge, so a hidden badge is not animated again.
        if (timeBadgeView.getVisibility() == View.VISIBLE) {
            ViewAnimations.fadeOut(timeBadgeView);
        }
    }

    private void onTilesChanged(Object event) {
        hideTimeBadge();

        // Resets the play button to action state 0 whenever the overlay's tiles change, once the
        // control bar has been bound.
        if (timeControlBar != null) {
            playButton.setActionState(0);
        }
    }

    private void onLoadingStarted(String e) {
        RadarLog.log("YoRadar::RadarFragment", "onLoadingStarted: %s", e);
        setProgressVisible(true);
    }

    /**
     * Returns null as the Unit result that the zoom callback set in onMapReady expects.
     */
    public Unit onZoomChanged(Integer value) {
        showZoomToast(value);
        return null;
    }

    private Unit showZoomToast(Integer value) {
        // The zoom toast appears only when verbose logging is on.
        if (RsFlags.isVerbose) {
            Context context = getActivity();
            String message = "Zoom changed to " + value.toString();
            int duration = Toast.LENGTH_SHORT;
            Toast.makeText(context, message, duration).show();
        }
        return null;
    }

    private void onLoadingFinished(Object e) {
        RadarLog.log("YoRadar::RadarFragment", "onLoadingFinished");
        setProgressVisible(false);
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise it hides the spinner, puts the
     * seek bar in its error state and posts the toast to the control bar's queue.
     */
    private void onLoadError(Object e) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        setProgressVisible(false);
        timeControlBar.getTimeLineSeekBar().setState(TimeLineSeekBar.State.ERROR);
        timeControlBar.post(() -> {
            showNetworkError();
        });
    }

    /**
     * Must run after doCreateView assigns topPlayButton, because it sets that button's visibility.
     * It also chooses timeBadgeView and, in landscape, playButton according to orientation.
     */
    private void bindViews() {
        timeControlBar = (RadarTimeControlBar)findView(R.id.control_bar);

        View bottomSection = findView(R.id.bottom_section);
        bottomSection.setVisibility((View.VISIBLE));

        timeBadgeView = (TextView)findView(R.id.portrait_time_badge);
        // Landscape uses its own badge view in place of the portrait one.
        if (isLandscape) {
            timeBadgeView = (TextView)findView(R.id.landscape_time_badge);
        }

        TimeLineSeekBar timeLineSeekBar = timeControlBar.getTimeLineSeekBar();
        radarController.weatherCellsBar = timeLineSeekBar.getWeatherCellsBar();

        SettingsContract settings = SettingsHolder.instance.get();
        // The play control is shown in debug builds or in the full version.
        boolean isPlayVisible = RsFlags.isDebug || settings.isFullVersion();
        boolean isPlayLandscape = isLandscape && isPlayVisible;
        timeControlBar.setPlayVisible(isPlayLandscape);
        // In landscape with play visible, the control bar's button replaces the top button as
        // playButton; otherwise playButton stays the top button set in doCreateView.
        if (isPlayLandscape) {
            playButton = timeControlBar.getPlayButton();
        }

        // The top button is shown only in portrait and only when play is visible.
        topPlayButton.setVisibility(!isLandscape && isPlayVisible ? View.VISIBLE : View.GONE);

        // Attaches the weather cells bar only after the bottom section has been laid out.
        ViewUtil.doOnLayout(bottomSection, () -> onWeatherCellsBarReady(timeLineSeekBar));
        RadarLog.log("YoRadar::RadarFragment", "onRetry");

        // When the seek bar asks for tiles, the overlay reloads them for the selected time.
        timeLineSeekBar.onLoadTilesRequest.add(it -> onSeekEnd(it));
        timeLineSeekBar.onLoadWeatherRequest.add(it -> onRefreshRequest(it));
    }

    private void onSeekEnd(Object event) {
        tileOverlayController.loadTiles();
    }

    /**
     * Attaches the seek bar's weather cells bar to the radar controller and refreshes it.
     */
    private Unit onCellsBarReady(TimeLineSeekBar timeLineSeekBar) {
        WeatherCellsBar weatherCellsBar = timeLineSeekBar.getWeatherCellsBar();
        radarController.attachWeatherCellsBar(weatherCellsBar);
        weatherCellsBar.update();
        return null;
    }

    /**
     * Looks up and tints the spinner on every call. The horizontal progress section gets a
     * translucent grey background in the full version and a transparent one otherwise.
     */
    final void setProgressVisible(boolean value) {
        ProgressBar progressBar = (ProgressBar)findView(R.id.progress_bar);
        ViewTint.tintProgressBar(progressBar, R.color.radar_progress_color);
        ViewUtil.setVisible(progressBar, value);

        Activity activity = getActivity();
        View horizontalProgressSection = findView(R.id.horizontal_progress_section);
        horizontalProgressSection.setBackgroundColor(SettingsHolder.instance.get().isFullVersion() ? ContextCompat.getColor(activity, R.color.radar_grey_transparent) : Color.TRANSPARENT);
    }

    private void onBuyClick(View e) {
        UnlockLauncher.launch(getActivity(), 3);
    }

    /**
     * Copies and mutates the drawable before recolouring it, so other users of the same drawable
     * resource keep their colour. A drawable that is not a GradientDrawable is ignored and the
     * view's background is left unchanged.
     */
    private static void tintBackground(View view, Drawable drawable, int color) {
        Drawable bg = drawable.getConstantState().newDrawable().mutate();
        if (bg instanceof GradientDrawable) {
            GradientDrawable gradient = (GradientDrawable)bg;
            gradient.setColor(color);
            view.setBackground(gradient);
        }
    }

    /**
     * Reverses the array in place when the layout is right-to-left. With 3 colours only indices 0
     * and 2 swap and the middle one stays; with 2 colours the pair swaps.
     */
    private void reverseIfRtl(int[] colors) {
        if (getResources().getBoolean(R.bool.is_rtl)) {
            for (int i = 0; i < colors.length / 2; i = i + 1) {
                int opposite = colors[colors.length - 1 - i];
                colors[colors.length - 1 - i] = colors[i];
                colors[i] = opposite;
            }
        }
    }

    /**
     * Fills the three legend sections, pairing view ids, palettes and titles by index. The palette
     * arrays are created anew on each call, so the in-place RTL reversal never builds up across
     * calls.
     */
    private void setupLegend(View rootView) {
        int[] viewIds = {R.id.section_1, R.id.section_2, R.id.section_3};
        int[][] palettes = {
                {-16719486,-16725931,-16734911,-16742601,-16749006,-16752856,-5376,-695296,-1376116,-8650628},
                {-14114,-7599511},
                {-12783366,-16449451}};
        String[] titles = {Translator.get("Rain"),Translator.get("Sleet"),Translator.get("Snow")};
        int n = viewIds.length;
        for (int i = 0; i < n; i++) {
            View sectionView = rootView.findViewById(viewIds[i]);
            View image = sectionView.findViewById(R.id.image);
            int[] colors = palettes[i];
            reverseIfRtl(colors);
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            gradient.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.radar_legend_corner_radius));
            image.setBackground(gradient);
            String title = titles[i];
            TextView view = (TextView)sectionView.findViewById(R.id.title);
            view.setText(title);
            // On compact layouts the second section's gradient width follows its title: a 200 px
            // title with a 16 px margin gives 168 px, raised to 60 dp when that is larger.
            if (i == 1 && DeviceFlags.isCompactLayout) {
                // Size the Sleet gradient from the measured title width
                view.measure(0, 0);
                int textWidth = view.getMeasuredWidth();
                ViewGroup.LayoutParams layout = image.getLayoutParams();
                int margin = getResources().getDimensionPixelSize(R.dimen.base_content_margin);
                layout.width = Math.max(DisplayUtil.dpToPx(getActivity(), 60), textWidth - margin * 2);
                image.setLayoutParams(layout);
            }
        }
    }

    /**
     * Raw event coordinates and the global visible rect are both in screen coordinates, so they
     * can be compared directly.
     */
    private boolean isOutsidePlayButton(MotionEvent motionEvent) {
        Rect frame = new Rect();
        playButton.getGlobalVisibleRect(frame);
        return !frame.contains((int)motionEvent.getRawX(), (int)motionEvent.getRawY());
    }

    /**
     * Makes the touch interceptor as tall as the control wrapper so it covers the whole control
     * area, and shows the legend in landscape.
     */
    final void updateControlSize() {
        View wrapView = findView(R.id.control_wrapper);
        ViewGroup.LayoutParams layout = touchInterceptorView.getLayoutParams();
        layout.height = wrapView.getHeight();
        touchInterceptorView.setLayoutParams(layout);
        if (isLandscape) {
            legendView.setVisibility(View.VISIBLE);
        }
    }

    public Unit onWeatherCellsBarReady(TimeLineSeekBar timeLineSeekBar) {
        onCellsBarReady(timeLineSeekBar);
        return null;
    }

    /**
     * Reads the intent extras and configures RadarConfig before any radar object is created, then
     * binds the views. The map itself loads later, from onStart, and onMapReadyEvent continues the
     * setup.
     */
    @Override
    public View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        apiVersion = this.getIntent().getIntExtra("extra_api", 1);
        resolvedLocationId = getIntent().getStringExtra("extra_resolved_location_id");
        baseUrl = getIntent().getStringExtra("extra_base_url");
        String networkId = getIntent().getStringExtra("extra_network_id");
        String contentProviderId = getIntent().getStringExtra("extra_content_provider_id");
        RadarConfig.init(baseUrl, networkId, contentProviderId);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        radarController = new RadarController();
        radarController.setLandscape(isLandscape);

        // Falls back to the United States category when the intent has no category extra.
        String locCat = getIntent().hasExtra("extra_loc_cat") ? getIntent().getStringExtra("extra_loc_cat") : LocationCategory.UNITED_STATES.getId();
        locationCat = LocationCategories.fromId(locCat);
        ErrorReporter.log(StringUtil.join("radarApi=", Integer.toString(apiVersion), "locationCat=", locCat, "locationId=", resolvedLocationId));

        final Button button = (Button) findView(R.id.buy_button);
        // The buy button is shown and wired only when the app is not the full version.
        if (!SettingsHolder.instance.get().isFullVersion()) {
            button.setText(Translator.get("Get Full Version"));
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this::onBuyClick);
        }

        Activity activity = getActivity();
        // Creates the map view and registers for its ready event; loadMapAsync is called in
        // onStart.
        mapView = MapViewFactory.getInstance().create(requireActivity());
        mapView.createMapFragment(R.id.map);
        mapView.getOnMapReady().addListener((it) -> onMapReadyEvent(it));
        mapTouchInterceptView = (MapTouchInterceptView)findView(R.id.map_toch_intercept_view);

        RadarLog.isEnabled = true;
        RadarLog.isDebugEnabled = RsFlags.isDebug;
        RadarLog.log("YoRadar::RadarFragment", "onCreate: api url: %s", baseUrl);

        boolean addDebugStuff = RsFlags.isDebug;
        // In debug builds the debug panel is shown and the two self-repeating stat loops start.
        if (addDebugStuff) {
            View debugInfo = findView(R.id.debug_info);
            debugInfo.setVisibility(View.VISIBLE);
            memInfoView = (TextView)findView(R.id.tv_meminfo);
            showMemStats();

            tileInfoView = (TextView)findView(R.id.tv_tile_info);
            showTileStats();
        }

        setProgressVisible(false);

        // playButton defaults to the top button; bindViews may replace it in landscape.
        playButton = topPlayButton = (RadarPlayButton)findView(R.id.top_button);
        legendView = findView(R.id.control_bar_legend);
        // Landscape uses the bottom legend and always hides the top play button here.
        if (isLandscape) {
            legendView = findView(R.id.landscape_mode_bottom_legend);
            topPlayButton.setVisibility(View.GONE);
        }

        legendView.setVisibility((View.VISIBLE));
        setupLegend(legendView);
        // bindViews runs after topPlayButton and legendView are set, because it uses
        // topPlayButton.
        bindViews();
        Drawable timeBadgeDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_round_rect);
        // Runs after bindViews, which is where timeBadgeView is assigned.
        tintBackground(timeBadgeView, timeBadgeDrawable, ContextCompat.getColor(getActivity(), R.color.radar_grey_transparent));
        TimeLineSeekBar timeLineSeekBar = timeControlBar.getTimeLineSeekBar();
        View touchInterceptor = findView(R.id.touch_interceptor);
        // Passes drags made anywhere over the control area to the seek bar, so the timeline can be
        // scrubbed without touching the bar itself.
        touchInterceptor.setOnTouchListener(new View.OnTouchListener() {
            private boolean touching;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a touch down can start a gesture; any later event is ignored unless a
                // gesture is in progress.
                if (event.getAction() != MotionEvent.ACTION_DOWN && ! touching)
                    return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch down on the play button or on the seek bar is left for those
                        // views to handle.
                        if (!isOutsidePlayButton(event))
                            return false;
                        if (timeControlBar.getTimeLineSeekBar().containsTouch(event))
                            return false;
                        touching = true;
                        timeLineSeekBar.beginTouch();
                        timeLineSeekBar.handleTouch(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        timeLineSeekBar.handleTouch(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        touching = false;
                        timeLineSeekBar.endTouch();
                }
                // Every event of a gesture started here is consumed.
                return true;
            }
        });
        touchInterceptorView = touchInterceptor;
        // Stays disabled until the weather listener enables it after time points arrive.
        playButton.disable();
        return null;
    }

    private void onMapReadyEvent(Boolean e) {
        onMapReady(mapView);
    }

    /**
     * Configures the map, centres it on the intent's coordinates, then builds the overlay,
     * registers all its listeners and starts the first tile load. With no intent it returns after
     * styling, leaving isMapReady false and no overlay created.
     */
    public void onMapReady(MapView googleMap) {
        mapView = googleMap;
        mapView.getUISettings().setZoomControlsEnabled(false);
        mapProjection = mapView.getMapProjection();
        if (getResources().getBoolean(R.bool.isNightMode)) {
            mapView.loadStyle(R.raw.mapstyle_night);
        }
        if (getIntent() == null) {
            return;
        }
        // These fallback coordinates are used when the intent lacks the latitude or longitude
        // extra.
        double lat = getIntent().getDoubleExtra("extra_lat", 40.705311);
        double lon = getIntent().getDoubleExtra("extra_long", -74.2581954);
        LatLng location = new LatLng(lat, lon);
        // Moves the camera to the location at zoom level 6.
        mapView.moveCamera(location, 6);
        RadarLog.log("YoRadar::RadarFragment", "onMapReady: locationCat=%s", locationCat);
        isMapReady = true;
        LatLng pivotPoint = new LatLng(location.getLatitude(), location.getLongitude());
        mapView.addMarkerFromResource(new MarkerOptions(R.drawable.ic_map_marker_blue, pivotPoint, 0.9f));

        RadarApi api = new RadarApi(baseUrl);
        if (useAuthentication) {
            // Each request for auth data returns a new random UUID token, valid for 86400 seconds
            // (one day) and stamped with the current time.
            api.setAuthProvider(new AuthProvider(){
                @Override
                public AuthenticationData getAuthenticationData() {
                    AuthenticationData authData = new AuthenticationData();
                    authData.accessToken = UUID.randomUUID().toString();
                    authData.expiresIn = 86400;
                    authData.timestamp = System.currentTimeMillis();
                    return authData;
                }

                @Override
                public CapabilitiesData getCapabilitiesData() {
                    return loadCapabilitiesFromAssets();
                }
            });
        }

        RadarService service = new RadarService(api);
        TileProvider tileProvider = new TileProvider(service, mapView.getApplyTransparencyToTiles());
        tileOverlayController = new TileOverlayController(mapView, locationCat, apiVersion, tileProvider);
        tileOverlayController.setPalette(RadarPalette.create(getActivity(), false));
        tileOverlayController.setAltPalette(RadarPalette.create(getActivity(), true));
        tileOverlayController.onFrameChanged.add(frame -> onFrameChanged(frame));
        tileOverlayController.onTilesChanged.add(it -> onTilesChanged(it));
        tileOverlayController.onPlaybackProgress.add(it -> onPlaybackProgressChanged(it));
        tileOverlayController.setOnZoomChanged(zoom -> onZoomChanged(zoom));

        // Decides, for each map touch, whether the fragment takes it instead of the map. It takes
        // a touch only when it lands on a tile in error state, and it records that tile for
        // handleInterceptTouch.
        mapTouchInterceptView.touchInterceptor = new Function1<MotionEvent, Boolean>() {
            private final Point screenPoint = new Point();

            @Override
            public Boolean invoke(MotionEvent motionEvent) {
                screenPoint.set(Math.round(motionEvent.getX()), Math.round(motionEvent.getY()));
                LatLng location = mapProjection.fromScreenLocation(new ScreenPoint(screenPoint.x, screenPoint.y));
                LatLngBounds map = mapView.getVisibleRegion().getBounds();
                Tile tile = tileOverlayController.findTile(location, map);
                // Touches on missing or healthy tiles go to the map as usual.
                if (tile == null || tile.getState() != TileState.STATE_ERROR) {
                    return false;
                }
                RadarLog.debug("YoRadar::RadarFragment", "hasInterceptingTile: tile=${params}");
                // Intercepts only when the touch lies within the tile's bounds projected to a
                // screen rectangle.
                if (TileGeometry.toScreenRect(mapProjection, tile.getBounds()).contains(motionEvent.getX(), motionEvent.getY())) {
                    interceptedTile = tile;
                    RadarLog.debug("YoRadar::RadarFragment", "intercepting tile touch");
                    return true;
                }
                return false;
            }
        };
        mapTouchInterceptView.onInterceptedTouchUp.listen(event -> handleInterceptTouch(event));

        tileOverlayController.onLoadError.add(it -> onLoadError(it));
        tileOverlayController.onLoadingStarted.add(it -> onLoadingStarted(it));
        tileOverlayController.onLoadingFinished.add(it -> onLoadingFinished(it));
        tileOverlayController.onTimePointsLoaded.addListener(weatherListener);
        // Empty listeners: tile added and removed events are received and ignored.
        tileOverlayController.getOnTileAdded().addListener(new EventListener<Object>() {
            @Override
            public void onEvent(Object event) {

            }
        });
        tileOverlayController.getOnTileRemoved().addListener(new EventListener<Object>() {
            @Override
            public void onEvent(Object event) {

            }
        });
        // Every overlay listener above is registered before loadTiles starts the first load.
        tileOverlayController.loadTiles();
        // Shares the overlay with the radar controller once it is fully wired.
        radarController.tileOverlayController = tileOverlayController;
        findView(R.id.reset_tiles).setOnClickListener((View it) -> this.onResetTilesClick(it));
        findView(R.id.show_debug_tiles).setOnClickListener((View it) -> this.onDebugTilesClick(it));
        findView(R.id.zoom_in).setOnClickListener((View it) -> this.onZoomInClick(it));
        findView(R.id.zoom_out).setOnClickListener((View it) -> this.onZoomOutClick(it));
        findView(R.id.test1).setOnClickListener((View it) -> this.onTest1Click(it));
        findView(R.id.dump_state).setOnClickListener((View it) -> this.onDumpStateClick(it));
    }

    /**
     * Shows the badge for the seek bar's current progress as playback moves on.
     */
    private void onPlaybackProgressChanged(Object event) {
        updateTimeLabel(timeControlBar.getTimeLineSeekBar().getSeekBarWithLabel().getProgress());
    }

    /**
     * Retries the intercepted tile only when the touch up is still inside its projected screen
     * rectangle. Lifting elsewhere cancels the retry, and the tile is cleared in both cases.
     */
    private void handleInterceptTouch(MotionEvent motionEvent) {
        if (TileGeometry.toScreenRect(mapProjection, interceptedTile.getBounds()).contains(motionEvent.getX(), motionEvent.getY())) {
            // Touch up is inside the tile that intercepted the touch down
            tileOverlayController.retryTile(interceptedTile);
        }
        interceptedTile = null;
    }

    /**
     * Moves the seek bar to a point index. It does nothing after teardown or before the control
     * bar is bound.
     */
    public void setProgress(int progress) {
        if (isDestroyed) {
            return;
        }
        if (timeControlBar != null) {
            timeControlBar.getTimeLineSeekBar().setProgress(progress);
        }
    }

    /**
     * The index is a time point index. User changes select that point on the overlay and reset the
     * play button. The badge is updated while playback runs or when the user moved the bar, and
     * the controller is checked for null before that step.
     */
    public void onProgressChanged(SeekBar seekBar, int index, boolean isByUser) {
        if (isDestroyed) {
            return;
        }
        if (isByUser) {
            List<TimePoint> points = tileOverlayController.getTimePoints();
            TimePoint pointData = points.get(index);
            tileOverlayController.selectTimePoint(pointData);

            playButton.setActionState(0);
        }
        TileOverlayController controller = tileOverlayController;
        if (controller == null) {
            return;
        }
        if (controller.isPlaying() ? true : isByUser) {
            updateTimeLabel(index);
        }
    }

    /**
     * The NWS radar type always shows the local clock time; other types show LIVE for the live
     * point and the local time for the rest.
     */
    private void updateTimeLabel(int progress) {
        TimePoint point = tileOverlayController.getTimePoints().get(progress);
        long millisFromPointData = point.getTimeMillis();
        String timeString = TimeLineSeekBar.formatTime(TimeUtil.toLocalTime(millisFromPointData, radarController.location.getInfo().getTimeZone()));

        String label = tileOverlayController.getRadarType() == RadarType.NWS_RADAR ? timeString : (point.isLive ? Translator.get("LIVE") : timeString);
        timeBadgeView.setText(label);
        timeBadgeView.setVisibility(View.VISIBLE);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        RadarLog.log("YoRadar::RadarFragment", "onStartTackingTouch");
        // Puts the overlay into seeking mode while the user drags.
        tileOverlayController.startSeeking();
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
        RadarLog.log("YoRadar::RadarFragment", "onStopTrackingTouch");
        // Hides the badge and ends seeking when the drag ends.
        hideTimeBadge();
        tileOverlayController.stopSeeking();
    }

    @Override
    public void onDestroyView() {
        RadarLog.log("YoRadar::RadarFragment", "onDestroyView");
        // The flag is set first so that pending stat callbacks and progress events do nothing
        // during and after teardown.
        isDestroyed = true;
        ErrorReporter.set("myIsDestroyed", true);
        if (tileOverlayController != null) {
            // The weather listener is removed before dispose, and the field is then nulled so
            // later null checks skip the overlay.
            tileOverlayController.onTimePointsLoaded.removeListener(weatherListener);
            tileOverlayController.dispose();
            tileOverlayController = null;
        }
        mapTouchInterceptView.onInterceptedTouchUp.removeAll();
        mapTouchInterceptView.touchInterceptor = null;
        if (mapView != null) {
            mapView.dispose();
        }
        mapView = null;
        isMapReady = false;
        if (radarController != null) {
            radarController.dispose();
            radarController = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean mapServiceAvailable = checkMapService();
        // The map is loaded only once, and only when the map service is available; checkMapService
        // shows its error dialog when it is not.
        if (!isMapReady && mapServiceAvailable) {
            mapView.loadMapAsync();
        }
        mapView.onStart();
    }

    @Override
    public void onStop() {
        if (tileOverlayController != null) {
            // Stops the overlay and resets the play button when the fragment leaves the screen.
            tileOverlayController.stop();
        }
        if (timeControlBar != null) {
            playButton.setActionState(0);
        }
        mapView.onStop();
        super.onStop();
    }

    /**
     * Shows the map service error dialog when the service is unavailable, and then returns false.
     */
    private boolean checkMapService() {
        if (mapView.isMapServiceAvailable()) {
            return true;
        }
        mapView.showErrorDialog();
        return false;
    }
}
