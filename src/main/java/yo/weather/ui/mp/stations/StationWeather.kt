package yo.weather.ui.mp.stations

import yo.lib.gl.ui.weather.WeatherIcon

/** A station's current weather as the sheet shows it: the temperature text and the weather icon. */
class StationWeather {
    var temperature: String? = null
    var icon: Int = WeatherIcon.UNSUPPORTED
}
