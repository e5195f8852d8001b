package app.core.model.main.weather

/** A request for a location's weather of one kind ("current" or "forecast") from a provider, or from one station. */
class WeatherRequest(val locationId: String, val requestId: String, val provider: String?) {
    var requestSource: String? = null
    var forceUpdate = false
    var stationId: String? = null
}
