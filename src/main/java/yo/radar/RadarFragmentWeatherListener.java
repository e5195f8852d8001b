/*
 * Runs when the overlay reports its time points and finishes the radar setup: it gives the
 * controller a location, builds the timeline UI, starts the weather load and enables playback. The
 * seek bar state then follows weather loading, failure and completion.
 */
package yo.radar;

import kotlin.Unit;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.thread.ThreadController;
import lib.android.util.Assertions;

import rs.lib.mp.event.EventListener;

import yo.host.AppHost;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationInfo;
import yo.radar.view.TimeLineSeekBar;

class RadarFragmentWeatherListener implements EventListener<Object> {
    final RadarFragment radarFragment;

    RadarFragmentWeatherListener(RadarFragment radarFragment)
    {
        this.radarFragment = radarFragment;
    }

    private static Unit setLoadingWeatherState(TimeLineSeekBar timeLineSeekBar) {
        timeLineSeekBar.setState(TimeLineSeekBar.State.LOADING_WEATHER);
        return null;
    }

    @Override
    public void onEvent(final Object event) {
        // The assertion flags a missing controller. The following branch reports the same case
        // together with whether it occurred on the main thread, and then stops.
        Assertions.checkNotNull(radarFragment.tileOverlayController, "myTileOverlayController is null already");
        if (radarFragment.tileOverlayController == null) {
            String message = String.format("%s, isMain=%b", "myTileOverlayController is null already", ThreadController.getInstance().isMainThread());
            ErrorReporter.report(new IllegalStateException(message));
            return;
        }
        // A timeline needs at least two points, so zero or one point leaves the UI untouched.
        if (radarFragment.tileOverlayController.getTimePoints().size() <= 1) {
            return;
        }
        LocationInfo locationInfo = AppHost.getInstance().getModel().getLocationInfo();
        Location location = new Location(locationInfo, "radar");
        location.setResolvedId(radarFragment.resolvedLocationId);
        // The location is set before setupMapUi, which reads its time zone.
        radarFragment.radarController.location = location;

        radarFragment.setupMapUi();

        radarFragment.updateControlSize();

        TimeLineSeekBar timeLineSeekBar = radarFragment.timeControlBar.getTimeLineSeekBar();
        // The loading callback is registered before loadWeather, so the seek bar can show the
        // loading state for this load.
        radarFragment.radarController.setOnWeatherLoading(() -> setLoadingWeatherState(timeLineSeekBar));

        radarFragment.radarController.loadWeather();
        radarFragment.playButton.enable();
        radarFragment.radarController.setOnWeatherError(() -> onWeatherError());
        // If weather has not loaded yet, this waits for the loaded event; otherwise it hides the
        // spinner at once.
        if (!radarFragment.radarController.getWeatherLoaded().getValue()) {
            radarFragment.radarController.getWeatherLoaded().listen(it -> onWeatherLoaded(timeLineSeekBar, it));
            return;
        }
        radarFragment.setProgressVisible(false);
    }

    public Unit onWeatherError() {
        setErrorState();
        return null;
    }

    private Unit setErrorState() {
        radarFragment.timeControlBar.getTimeLineSeekBar().setState(TimeLineSeekBar.State.ERROR_LOADING_WEATHER);
        return null;
    }


    private void onWeatherLoaded(TimeLineSeekBar timeLineSeekBar, Boolean e) {
        // Removing every listener makes this handler run only once.
        radarFragment.radarController.getWeatherLoaded().removeAll();
        timeLineSeekBar.setState(TimeLineSeekBar.State.LOADED);
        radarFragment.setProgressVisible(false);
    }


}
