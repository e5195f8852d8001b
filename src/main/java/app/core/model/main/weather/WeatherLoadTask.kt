/*
 * Builds the server script's weather query from a WeatherRequest and downloads its JSON. The URL
 * is built once, in the constructor call, so changing the request afterwards changes nothing that
 * is sent.
 */
package app.core.model.main.weather

import app.core.model.main.server.YoServer
import rs.lib.mp.json.JsonDownloadTask

/** Loads the weather that a request names from the server script; the answer's JSON holds a "weather" object. */
class WeatherLoadTask(val request: WeatherRequest) : JsonDownloadTask(buildUrl(request)) {
    companion object {
        fun buildUrl(request: WeatherRequest): String {
            val url = StringBuilder(YoServer.serverScriptUrl)
            url.append("?request=weather&location=").append(request.locationId)
            url.append("&type=").append(request.requestId)
            // Optional parts are added only when set: a request with only a location and a type,
            // not forced, gives "?request=weather&location=L&type=current&output=json&cid=C".
            request.provider?.let { url.append("&provider=").append(it) }
            request.stationId?.let { url.append("&station=").append(it) }
            request.requestSource?.let { url.append("&source=").append(it) }
            if (request.forceUpdate) url.append("&force=1")
            url.append("&output=json&cid=").append(YoServer.clientId)
            return url.toString()
        }
    }
}
