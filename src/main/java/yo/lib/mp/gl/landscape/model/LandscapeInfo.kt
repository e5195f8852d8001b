package yo.lib.mp.gl.landscape.model

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.Signal

/** What the app knows of one landscape, by id. */
class LandscapeInfo(val id: String) {
    /** The landscape's manifest has been read. */
    @JvmField
    var hasManifest = false
    var manifest = LandscapeManifest()
    var isNew = false
    /** When the app got the landscape, in ms. */
    var timestamp = 0L
    /** The user's choices of the landscape's properties. */
    var customJson: JsonObject? = null
    /** Dispatched when changes are applied. */
    val onChange = Signal<LandscapeInfo>()
    private val defaultView = LandscapeViewInfo("default")

    fun getDefaultView(): LandscapeViewInfo = defaultView

    /** Applies the changes made to the info. */
    fun apply() = onChange.dispatch(this)

    companion object {
        /** A landscape file of this device. */
        @JvmStatic
        fun isLocal(id: String?): Boolean = id != null && (id.startsWith("file:") || id.startsWith("/"))

        @JvmStatic
        fun isContentUrl(id: String?): Boolean = id != null && id.startsWith("content:")

        /** A landscape of the showcase server. */
        @JvmStatic
        fun isRemote(id: String?): Boolean = id != null && id.startsWith("landscape://")

        /** A landscape built into the app. */
        @JvmStatic
        fun isNative(id: String?): Boolean = id != null && id.startsWith("native.")
    }
}
