package yo.app

import app.core.model.main.weather.CurrentWeather
import app.core.model.main.weather.WeatherLoadTask
import app.core.model.main.weather.WeatherRequest
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.display.Stage
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.json.JsonUtil

/** The main screen's GL controller: the stage it shows and the context of the moment on show. */
class MainController(val stage: Stage) {
    val context = MainContext()
}

/** What the main screen shows: its model. */
class MainContext {
    val model = MainModel()
}

/** The main screen's model: the moment on show. */
class MainModel {
    val momentModel = MomentModel()
}

/** The moment on show: its weather. */
class MomentModel {
    val weather = MomentWeather()
}

/** The weather of the moment on show: the current weather of the selected location. */
class MomentWeather {
    val current = MomentCurrentWeather()
    private var locationId: String? = null

    /**
     * Loads the location's current weather again (its station's when known); on success the
     * current weather and clouds take the answer's. Another location's weather is dropped first.
     */
    fun reload(locationId: String, stationId: String?): WeatherLoadTask {
        if (locationId != this.locationId) {
            this.locationId = locationId
            current.weather = CurrentWeather()
            current.clouds.value = null
        }
        val request = WeatherRequest(locationId, "current", null)
        request.stationId = stationId
        request.forceUpdate = true
        val task = WeatherLoadTask(request)
        task.onFinishCallback = rs.lib.mp.task.Task.Callback {
            val json = task.json
            if (task.isSuccess && json != null && locationId == this.locationId) {
                val weather = CurrentWeather()
                JsonUtil.getJsonObject(json.jsonObject, "weather")?.let { weather.readJson(it) }
                current.weather = weather
                current.clouds.value = weather.clouds
            }
        }
        task.start()
        return task
    }
}

/** The current weather as the main screen shows it (none until loaded) and its clouds ("clear", "partlyCloudy", ...). */
class MomentCurrentWeather {
    var weather = CurrentWeather()
    val clouds = ObservableValue<String?>(null)
}
