package yo.lib.mp.gl.landscape.model

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.Signal

/**
 * What the app knows of one landscape, by id: its manifest, its custom settings (JSON), which take
 * effect when [apply] dispatches [onChange], and the local folder of its files (a native
 * landscape's ship in the app's assets).
 */
class LandscapeInfo(val id: String) {
    /** The landscape's manifest has been read. */
    @JvmField
    var hasManifest = false
    var manifest = LandscapeManifest()
    var isNew = false
    /** When the app got the landscape, in ms. */
    var timestamp = 0L
    /** The user's choices of the landscape's properties. */
    var customJson = JsonObject(emptyMap())
    @JvmField
    val onChange = Signal<LandscapeInfoDelta>()
    private val defaultView = LandscapeViewInfo("default")
    val localPath: String
        get() = "assets://landscape/$id"

    fun getDefaultView(): LandscapeViewInfo = defaultView

    fun apply() {
        onChange.dispatch(LandscapeInfoDelta())
    }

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
