package yo.lib.mp.model.location

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil
import java.util.Locale

/** A weather station as the server describes it: id ("provider:code" or a bare code), name and country. */
class StationInfo(val id: String, val name: String?, val country: String?) {
    companion object {
        /** A name given in capitals, as official station lists write them, in title case. */
        fun formatName(name: String): String {
            if (name != name.uppercase(Locale.US)) return name
            return name.lowercase(Locale.US).split(' ').joinToString(" ") { it.replaceFirstChar(Char::uppercaseChar) }
        }

        /** The station's code, without the provider prefix. */
        fun formatId(id: String): String = id.substringAfter(':')

        /** Null when the node has no id. */
        fun fromJson(json: JsonObject): StationInfo? {
            val id = JsonUtil.getString(json, "id") ?: return null
            return StationInfo(id, JsonUtil.getString(json, "name"), JsonUtil.getString(json, "country"))
        }
    }
}
