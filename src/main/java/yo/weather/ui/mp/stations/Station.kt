package yo.weather.ui.mp.stations

import rs.lib.mp.astro.EarthPosition
import rs.lib.mp.astro.SunCalculator
import rs.lib.mp.locale.Translator
import rs.lib.mp.time.TimeUtil
import yo.lib.mp.model.location.StationInfo

/**
 * A weather station on the stations map. Personal stations (not official) are premium; a station
 * is at night while the sun is below its horizon.
 */
class Station(val id: String, val name: String, val provider: String, var stationInfo: StationInfo?) {
    var comment: String? = null
    var displayId: String? = null
    var isOfficial = true
    var distance: Float? = null
    var latitude: Double? = null
    var longitude: Double? = null

    val isPremium: Boolean
        get() = !isOfficial

    val isNight: Boolean
        get() {
            val calculator = SunCalculator()
            calculator.setTime(TimeUtil.getCurrentTime())
            return calculator.getSunPosition(EarthPosition(latitude ?: 0.0, longitude ?: 0.0)).elevation < 0
        }

    val country: String?
        get() = stationInfo?.country

    /** The comment (the station's code), its kind and its distance, joined by commas. */
    val description: String
        get() = listOfNotNull(
            comment,
            Translator.translate(if (isOfficial) "Official station" else "Personal weather station"),
            distance?.let { Translator.format("{0} km", String.format("%.1f", it)) }
        ).joinToString(", ")

    override fun toString(): String = "Station($id, $name)"
}
