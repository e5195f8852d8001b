package core.app.weather.ui;

import android.content.Intent;

import rs.lib.mp.astro.EarthPosition;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.location.ui.mp.properties.ProviderChoiceActivity;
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

    /** The choice of the location's forecast provider. */
    public static Intent createForecastIntent(String locationId) {
        return new Intent().setClassName("yo.app", ProviderChoiceActivity.class.getName()).putExtra("extra_location_id", locationId);
    }
}
