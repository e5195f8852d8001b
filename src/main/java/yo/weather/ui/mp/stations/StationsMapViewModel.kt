/*
 * Backs a map screen of weather stations near a point. It downloads a station list for the
 * latitude and longitude in its arguments and parses it into Station objects, published through
 * stationsLiveData. It tracks the selected station and loads that station's current weather into
 * weatherLiveData. The UI sets the callback fields, observes both values and must call
 * setArguments before anything that reads the location or coordinates. A premium station opened
 * without an unlimited license is kept as pending until checkLicenseChange, and onCleared cancels
 * running tasks and drops the callbacks.
 */
package yo.weather.ui.mp.stations

import android.os.Bundle
import androidx.lifecycle.ViewModel
import app.core.data.Resource
import app.lib.host.config.LicenseManager as LicenseState
import app.lib.host.config.SettingsHolder
import app.core.model.main.server.YoServer
import app.core.model.main.weather.CurrentWeather
import app.core.model.main.weather.WeatherFormatter
import app.core.model.main.weather.WeatherLoadTask
import app.core.model.main.weather.WeatherRequest
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.Logger
import rs.lib.mp.astro.SunCalculator
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListeners
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.locale.Translator
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.time.TimeUtil
import rs.lib.mp.map.GeoPoint
import yo.host.AppHost
import yo.lib.gl.ui.weather.WeatherIcon
import yo.lib.gl.ui.weather.WeatherIconPicker
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.StationInfo

class StationsMapViewModel : ViewModel() {

    companion object {
        const val EXTRA_LATITUDE = "extra_lat"
        const val EXTRA_LONGITUDE = "extra_long"

        /**
         * Packs the three values the screen needs, under the keys that getLatitude, getLongitude
         * and getLocationId read back.
         */
        fun createArguments(latitude: Double, longitude: Double, locationId: String): Bundle {
            return Bundle().apply {
                putDouble(EXTRA_LATITUDE, latitude)
                putDouble(EXTRA_LONGITUDE, longitude)
                putString("location_id", locationId)
            }
        }

        /**
         * Builds the station_list request for the server script, adding the client id and then
         * every shared server parameter.
         */
        fun buildStationsUrl(latitude: Double, longitude: Double): String {
            val urlBuilder = StringBuilder(YoServer.serverScriptUrl)
            urlBuilder.append("?request=station_list")
            urlBuilder.append("&lat=" + LocationManager.formatEarthCoordinateOrNull(latitude))
            urlBuilder.append("&lon=" + LocationManager.formatEarthCoordinateOrNull(longitude))
            urlBuilder.append("&output=json&format=2")
            urlBuilder.append("&cid=")
            urlBuilder.append(YoServer.clientId)

            val serverParams = YoServer.params
            val keyList = serverParams.keys
            // A parameter with a null value is appended as a bare key with no "=", so "&a=1&b"
            // results for a=1 and b=null.
            for (key in keyList) {
                val value = serverParams.getItem(key)
                if (value != null) {
                    urlBuilder.append("&")
                    urlBuilder.append(key)
                    urlBuilder.append("=")
                    urlBuilder.append(value)
                } else {
                    urlBuilder.append("&")
                    urlBuilder.append(key)
                }
            }

            return urlBuilder.toString()
        }

        /**
         * Missing id, name or type become empty strings, and a missing provider falls back to
         * "metar".
         */
        fun parseStation(node: JsonObject): Station {
            val stationId = JsonUtil.getString(node, "id") ?: ""
            val stationName = JsonUtil.getString(node, "name") ?: ""
            val stationTypeStr = JsonUtil.getString(node, "type") ?: ""
            val distanceKm = JsonUtil.getFloat(node, "distance")
            val providerId = JsonUtil.getString(node, "provider")
            // Only the types "pws" and "madis" mark a station as non-official, so an empty or
            // unknown type counts as official.
            val isPws = stationTypeStr == "pws" || stationTypeStr == "madis"
            val latitude = JsonUtil.getDouble(node, "latitude")
            val longitude = JsonUtil.getDouble(node, "longitude")

            val stationTitle = StationInfo.formatName(stationName)

            val station = Station(
                stationId,
                stationTitle,
                providerId ?: "metar",
                null
            )
            val commentStationName = StationInfo.formatId(stationId)
            // The formatted id becomes a comment only when it differs from the title, so a station
            // titled by its own id shows it once.
            if (!stationTitle.contentEquals(commentStationName)) {
                station.comment = commentStationName
            }
            station.displayId = commentStationName
            station.isOfficial = !isPws
            station.distance = distanceKm
            station.latitude = latitude
            station.longitude = longitude
            return station
        }
    }

    /**
     * UI callbacks; each one is invoked with a null-safe call, so one left unset is skipped, and
     * onCleared clears them all.
     */
    var onMoveRequested: ((GeoPoint) -> Unit)? = null
    var onSheetVisibilityChanged: ((Boolean) -> Unit)? = null
    var onStationOpen: ((Bundle) -> Unit)? = null
    var onUnlockRequested: (() -> Unit)? = null
    var onSelectListener: ((Station, Boolean) -> Unit)? = null

    /**
     * Reading it before setArguments throws, which affects loadStations, loadWeather and the
     * location lookups.
     */
    private lateinit var args: Bundle
    /**
     * Kept as an id and resolved against the current list on each read, so it survives a new list
     * only if that id is still in it.
     */
    var selectedStationId: String? = null
    private var stationsTask: JsonDownloadTask? = null
    private var weatherTask: WeatherLoadTask? = null
    /**
     * License state recorded by checkLicenseChange when no change is acted on; it starts as false.
     */
    private var unlimited: Boolean = false
    /**
     * The premium station awaiting unlock; every call to checkLicenseChange clears it.
     */
    private var pendingStationId: String? = null

    /**
     * A single instance that createWeatherItem overwrites through readJson on each use.
     */
    private val weatherInfo = CurrentWeather()
    private val iconPicker = WeatherIconPicker()
    private val sunTimes = SunCalculator()

    /**
     * Keyed by station id; a hit in requestWeather publishes at once without a download.
     */
    private val weatherCache = HashMap<String, StationWeather>()

    private val weatherLiveData = ObservableValue<Resource<StationWeather>>(null)
    fun getWeatherLiveData(): ObservableValue<Resource<StationWeather>> = weatherLiveData

    private val stationsLiveData = ObservableValue<Resource<List<Station>>>(null)
    fun getStationsLiveData(): ObservableValue<Resource<List<Station>>> = stationsLiveData

    /**
     * One listener is shared by every weather task, and the cast holds because loadWeather adds it
     * only to WeatherLoadTask signals.
     */
    private val onWeatherTaskFinished = EventListeners.create<Event> { event ->
        val task = (event as TaskEvent).task as WeatherLoadTask
        handleWeatherTaskFinish(task)
    }

    fun onStationSelected(station: Station) {
        val licenseState = licenseState
        // Non-premium stations, and all stations under an unlimited license, open at once;
        // otherwise the id is remembered and an unlock is requested.
        if (station.isPremium && !licenseState.isUnlimited) {
            pendingStationId = station.id
            onUnlockRequested?.invoke()
        } else {
            val bundle = createStationBundle(station)
            onStationOpen?.invoke(bundle)
        }
    }

    fun checkLicenseChange() {
        val licenseState = licenseState
        val isUnlimited = licenseState.isUnlimited
        // Acts only when a station is pending and the license differs from the last recorded
        // state; for example, with unlimited false, pending "x" and a license now unlimited,
        // station "x" is opened.
        if (pendingStationId != null && isUnlimited != unlimited) {
            onLicenseUpdated(isUnlimited)
        } else {
            unlimited = licenseState.isUnlimited
        }
        // Cleared only after onLicenseUpdated, which looks the station up by this id; a pending
        // station therefore gets one chance.
        pendingStationId = null
    }

    private fun onLicenseUpdated(isUnlimited: Boolean) {
        Logger.info("StationsMapViewModel", "onLicenseUpdated: nowUnlimited=$isUnlimited")
        // Returns quietly when the license became limited, the list isn't loaded, the station is
        // gone or no open callback is set.
        if (!isUnlimited) return
        val stations = stationsLiveData.value?.data ?: return
        val item = stations.find { it.id == pendingStationId } ?: return
        val onOpen = onStationOpen ?: return
        val bundle = createStationBundle(item)
        onOpen(bundle)
    }

    /** The answer of an opened station; the station becomes the location's first. */
    private fun createStationBundle(station: Station): Bundle {
        // The station info is stored for the screen's location before the bundle is returned.
        station.stationInfo?.let { AppHost.getInstance().model.locationManager.setStationInfo(getLocationId(), it) }
        return Bundle().apply {
            putString("station_id", station.id)
        }
    }

    fun selectStation(stationId: String) {
        Logger.info("StationsMapViewModel", "onStationClick: $stationId")
        // Does nothing before a list is loaded, but an id missing from a loaded list throws
        // IllegalStateException.
        val items = stationsLiveData.value?.data ?: return
        val station = checkNotNull(items.find { it.id == stationId })
        // The previous station is reported as deselected before the new one is reported, so
        // selecting the same station again reports false, then true.
        selectedStationId?.let {
            val previousStation = items.find { item -> item.id == it }
            if (previousStation != null) {
                onSelectListener?.invoke(previousStation, false)
            }
        }
        selectedStationId = stationId
        onSelectListener?.invoke(station, true)
        onSheetVisibilityChanged?.invoke(true)
    }

    fun dismissSelection() {
        deselectStation()
    }

    private fun deselectStation() {
        // A no-op when nothing is selected or the id is no longer in the list; the id is then left
        // as it is.
        val station = getSelectedStation() ?: return
        onSelectListener?.invoke(station, false)
        onSheetVisibilityChanged?.invoke(false)
        selectedStationId = null
    }

    /**
     * Returns true when the press closed a selection and false when the caller should handle it.
     */
    fun handleBackPressed(): Boolean {
        if (getSelectedStation() == null) {
            return false
        }
        deselectStation()
        return true
    }

    fun setArguments(args: Bundle) {
        this.args = args
    }

    private fun getLocationId(): String {
        // Throws Error, not an Exception, when the arguments lack a location id.
        return args.getString("location_id") ?: throw Error("Location id null")
    }

    /**
     * Bundle.getDouble returns 0.0 when the key is absent, so missing coordinates query the point
     * 0,0.
     */
    private fun getLatitude(): Double = args.getDouble(EXTRA_LATITUDE)

    private fun getLongitude(): Double = args.getDouble(EXTRA_LONGITUDE)

    /**
     * Publishes loading before starting; parseStations reads the task back from stationsTask, not
     * from the event.
     */
    fun loadStations() {
        val url = buildStationsUrl(getLatitude(), getLongitude())
        val task = JsonDownloadTask(url)
        task.manual = true
        task.onFinishSignal.add(EventListeners.create<Event> {
            parseStations()
        })
        stationsLiveData.value = Resource.loading()
        task.start()
        stationsTask = task
    }

    fun requestWeather() {
        val station = getSelectedStation() ?: return
        val cachedWeather = weatherCache[station.id]
        if (cachedWeather == null) {
            // While a request for this station is in flight, only the loading state is shown. The
            // running task's finish publishes the result instead of a second request starting. A
            // request for another station is dropped, so its weather is never shown for this one.
            if (weatherTask?.request?.stationId != station.id) {
                cancelWeatherTask()
                loadWeather(station)
            } else {
                weatherLiveData.value = Resource.loading()
            }
        } else {
            weatherLiveData.value = Resource.success(cachedWeather)
        }
    }

    fun cancelWeatherTask() {
        val task = weatherTask ?: return
        // Listeners are removed before cancelling so a cancelled task never reaches
        // handleWeatherTaskFinish; clearing the field lets the next request start anew.
        task.onFinishSignal.removeAll()
        task.cancel()
        weatherTask = null
    }

    /**
     * Returns null when no list is loaded, nothing is selected or the id is not in the list.
     */
    fun getSelectedStation(): Station? {
        val stations = stationsLiveData.value?.data ?: return null
        val id = selectedStationId ?: return null
        return stations.find { it.id == id }
    }

    /**
     * Uses the position of the screen's location, not of the selected station.
     */
    fun isNightNow(): Boolean {
        val locationInfo = getLocationInfo()
        val timeMillis = TimeUtil.getCurrentTime()
        return isNightAt(timeMillis, locationInfo)
    }

    fun isNightAt(time: Long, locationInfo: LocationInfo): Boolean {
        // The shared calculator is set to the given time before each read.
        sunTimes.setTime(time)
        val sunPosition = sunTimes.getSunPosition(locationInfo.earthPosition)
        // The sun below the horizon means night
        return sunPosition.elevation < 0.0
    }

    private fun handleWeatherTaskFinish(task: WeatherLoadTask) {
        Logger.info("StationsMapViewModel", "handleLoadTaskFinish: ${task.request.locationId}")
        // A finish that arrives after cancelWeatherTask cleared the field is ignored.
        if (weatherTask == null) return
        weatherTask = null
        if (!task.isSuccess()) {
            // Failure publishes an error with no message.
            weatherLiveData.value = Resource.error(null)
            return
        }

        // A successful task without json throws, but a missing "weather" object gives a
        // placeholder item from createWeatherItem.
        val weatherJson = checkNotNull(task.json).jsonObject
            .let { JsonUtil.getJsonObject(it, "weather") }

        val weatherItem = createWeatherItem(weatherJson)
        weatherLiveData.value = Resource.success(weatherItem)
    }

    private fun createWeatherItem(weatherJson: JsonObject?): StationWeather {
        // Without weather data the item keeps a null temperature and the UNSUPPORTED icon.
        val item = StationWeather()
        item.temperature = null
        item.icon = WeatherIcon.UNSUPPORTED
        if (weatherJson != null) {
            weatherInfo.readJson(weatherJson)
            item.temperature = WeatherFormatter.formatTemperature(weatherInfo, false)
            item.icon = iconPicker.pickForDayTime(weatherInfo, isNightNow())
            // An update time of zero is only logged, and the item is still returned.
            if (weatherInfo.updateTime.value == 0L) {
                Logger.error("StationsListActivity, updateTime is null")
            }
        }
        return item
    }

    private fun parseStations() {
        // On failure stationsTask is not cleared; it is cleared only after a successful parse.
        val task = stationsTask ?: return
        if (!task.isSuccess()) {
            stationsLiveData.value = Resource.error(Translator.translate("Error"))
            return
        }

        val root = checkNotNull(task.json).jsonObject
        val existingIds = HashSet<String>()
        val stationNodes = JsonUtil.getElement(root, "station")
        // The "station" element may be an array, a single object wrapped into a one-element array,
        // or absent, which is treated as an error.
        val stationsArray = when (stationNodes) {
            is JsonArray -> stationNodes
            null -> null
            else -> JsonArray(listOf(stationNodes.jsonObject))
        }
        if (stationsArray == null) {
            stationsLiveData.value = Resource.error(Translator.translate("Error"))
            return
        }

        val stations = ArrayList<Station>()
        for (element in stationsArray) {
            // An element that is not a JSON object throws ClassCastException.
            val stationObj = element as JsonObject
            val stationId = JsonUtil.getString(stationObj, "id") ?: ""
            // Duplicate ids keep the first entry, and stations without an id all share "", so only
            // the first of them is kept.
            if (!existingIds.add(stationId)) {
                continue
            }
            val station = parseStation(stationObj)
            val stationInfo = StationInfo.fromJson(stationObj)
            // Stations whose station info cannot be read are dropped from the list.
            if (stationInfo != null) {
                station.stationInfo = stationInfo
                stations.add(station)
            }
        }

        stationsLiveData.value = Resource.success(stations)
        stationsTask = null
    }

    private fun loadWeather(station: Station) {
        Logger.debug("StationsMapViewModel", "loadWeather: item=$station")
        val stationId = station.id
        val provider = station.provider

        // Requests "current" weather for the screen's location with the station's provider,
        // forcing an update.
        val request = WeatherRequest(getLocationId(), "current", provider)
        request.requestSource = "stationsList"
        request.forceUpdate = true
        // Stored on the request so requestWeather can tell which station the in-flight task is
        // for.
        request.stationId = stationId

        val weatherTask = WeatherLoadTask(request)
        weatherTask.onFinishSignal.add(onWeatherTaskFinished)
        // Assigned before start so handleWeatherTaskFinish finds it set even if the task finishes
        // during start.
        this.weatherTask = weatherTask
        weatherTask.start()
    }

    /**
     * Read afresh on each access, so every check sees the current license.
     */
    private val licenseState: LicenseState
        get() = SettingsHolder.instance.licenseManager

    /**
     * Drops the UI callbacks so this ViewModel no longer holds references to them, and cancels the
     * downloads still running, without their finish reaching it.
     */
    override fun onCleared() {
        // Removes the weather listeners first, then the station-list finish listener, so neither
        // finish reaches this ViewModel after it is cleared.
        cancelWeatherTask()
        stationsTask?.onFinishSignal?.removeAll()
        stationsTask?.cancel()
        onMoveRequested = null
        onSheetVisibilityChanged = null
        onSelectListener = null
        onUnlockRequested = null
        onStationOpen = null
    }

    private fun getLocationInfo(): LocationInfo {
        // Looks up the info for the location id from the arguments.
        return LocationInfoCollection.get(getLocationId())
    }
}
