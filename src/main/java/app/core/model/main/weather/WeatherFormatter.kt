package app.core.model.main.weather

import rs.lib.mp.units.UnitManager
import kotlin.math.roundToInt

/** Weather values as text, in the unit system that is set ("us": Fahrenheit, else Celsius). */
object WeatherFormatter {
    /** Whole degrees with "°", and the unit's letter when asked; null when the temperature is unknown. */
    @JvmStatic
    fun formatTemperature(weather: CurrentWeather, withUnit: Boolean): String? {
        val celsius = weather.temperature ?: return null
        val us = UnitManager.getUnitSystem() == "us"
        val degrees = (if (us) celsius * 9 / 5 + 32 else celsius).roundToInt()
        return "$degrees°" + if (!withUnit) "" else if (us) "F" else "C"
    }
}
