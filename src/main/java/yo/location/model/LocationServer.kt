package yo.location.model

import java.net.URLEncoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.astro.EarthPosition
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.net.ServerSettings
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.StationInfo
import yo.location.ui.mp.search.view.LocationListItem

/** The location server: places by name or nearest to a point, and a location's info, read into the app's objects. */
object LocationServer {
    private fun task(path: String, query: String) = JsonDownloadTask(ServerSettings.baseUrl + "/location/" + path + "?" + query)

    fun search(query: String) = task("search", "q=" + URLEncoder.encode(query, "UTF-8"))

    fun searchNearest(latitude: Double, longitude: Double) = task("search", "lat=$latitude&lon=$longitude")

    fun loadInfo(id: String) = task("info", "id=" + URLEncoder.encode(id, "UTF-8"))

    /** The place where the device is, by its network address; read with [readInfo]. */
    fun detectIpLocation() = task("ip", "")

    /** The places of a finished search. */
    fun readItems(task: JsonDownloadTask): List<LocationListItem> {
        val items = JsonUtil.getElement(task.json!!.jsonObject, "items") as JsonArray
        return items.map {
            val o = it.jsonObject
            LocationListItem(JsonUtil.getString(o, "id")!!, JsonUtil.getString(o, "name")!!, JsonUtil.getString(o, "description"))
        }
    }

    /** The info of a finished info load, kept in the collection; a known location keeps its name and station. */
    fun readInfo(task: JsonDownloadTask): LocationInfo {
        val o = JsonUtil.getJsonObject(task.json!!.jsonObject, "location")
        val id = JsonUtil.getString(o, "id")!!
        val info = LocationInfoCollection.get(id) ?: LocationInfo(id, EarthPosition(JsonUtil.getDouble(o, "lat")!!, JsonUtil.getDouble(o, "lon")!!))
        if (info.name == null) info.name = JsonUtil.getString(o, "name")
        info.country = JsonUtil.getString(o, "country")
        JsonUtil.getFloat(o, "timeZone")?.let { info.timeZone = it }
        for (kind in arrayOf("current", "forecast")) {
            JsonUtil.getString(o, kind)?.let { info.providerIds[kind] = it }
        }
        if (info.stationInfo == null) (JsonUtil.getElement(o, "station") as? JsonObject)?.let { info.stationInfo = StationInfo.fromJson(it) }
        LocationInfoCollection.put(info)
        return info
    }
}
