package core.app.weather.ui;

import android.content.Intent;

import rs.lib.mp.astro.EarthPosition;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.weather.ui.mp.map.StationsMapActivity;

/** The intents of the weather screens of a location. */
public final class WeatherIntents {
    private WeatherIntents() {
    }

    /** The stations map of a loaded location, to pick the station of its current weather. */
    public static Intent createCurrentIntent(String locationId) {
        EarthPosition position = LocationInfoCollection.get(locationId).getEarthPosition();
        return new Intent().setClassName("yo.app", StationsMapActivity.class.getName())
                .putExtra("location_id", locationId)
                .putExtra("extra_lat", position.latitude)
                .putExtra("extra_long", position.longitude);
    }
}
