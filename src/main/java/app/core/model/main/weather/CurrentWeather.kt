package app.core.model.main.weather

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.json.JsonUtil

/**
 * The weather observed now: temperature (°C), wind speed (m/s), clouds ("clear", "partlyCloudy", "mostlyCloudy",
 * "overcast"), precipitation ("none", "rain", "snow") and when it was observed (0 when unknown).
 */
class CurrentWeather {
    val updateTime = ObservableValue(0L)
    var temperature: Float? = null
    var windSpeed: Float? = null
    var clouds: String? = null
    var precipitation: String? = null

    fun readJson(json: JsonObject) {
        temperature = JsonUtil.getFloat(json, "temperature")
        windSpeed = JsonUtil.getFloat(json, "windSpeed")
        clouds = JsonUtil.getString(json, "clouds")
        precipitation = JsonUtil.getString(json, "precipitation")
        updateTime.value = JsonUtil.getLong(json, "updateTime", 0L)
    }
}
