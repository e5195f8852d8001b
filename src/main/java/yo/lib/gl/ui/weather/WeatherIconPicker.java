/*
 * Maps a current weather to one of the WeatherIcon codes. Precipitation is checked before clouds,
 * so rain under a clear sky still gives RAIN, and the caller's night flag picks the night variant.
 */
package yo.lib.gl.ui.weather;

import app.core.model.main.weather.CurrentWeather;

/** Picks the icon of a weather: precipitation first, then clouds; clear and partly cloudy skies have night icons. */
public class WeatherIconPicker {
    public int pickForDayTime(CurrentWeather weather, boolean isNight) {
        if ("rain".equals(weather.getPrecipitation())) {
            return WeatherIcon.RAIN;
        }
        if ("snow".equals(weather.getPrecipitation())) {
            return WeatherIcon.SNOW;
        }
        String clouds = weather.getClouds();
        if ("clear".equals(clouds)) {
            return isNight ? WeatherIcon.CLEAR_NIGHT : WeatherIcon.CLEAR;
        }
        if ("partlyCloudy".equals(clouds)) {
            return isNight ? WeatherIcon.PARTLY_CLOUDY_NIGHT : WeatherIcon.PARTLY_CLOUDY;
        }
        if ("mostlyCloudy".equals(clouds)) {
            return WeatherIcon.MOSTLY_CLOUDY;
        }
        // Any other cloud value, including null, falls through to UNSUPPORTED. Mostly cloudy and
        // overcast have no night icon, so isNight does not change them.
        return "overcast".equals(clouds) ? WeatherIcon.OVERCAST : WeatherIcon.UNSUPPORTED;
    }
}
