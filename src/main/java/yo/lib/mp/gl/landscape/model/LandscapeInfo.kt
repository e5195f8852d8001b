package yo.lib.mp.gl.landscape.model

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.Signal

/**
 * What the app knows of one landscape, by id: its custom settings (JSON), which take effect when
 * [apply] dispatches [onChange], and the local folder of its files (a native landscape's ship in
 * the app's assets).
 */
class LandscapeInfo(val id: String) {
    var customJson = JsonObject(emptyMap())
    @JvmField
    val onChange = Signal<LandscapeInfoDelta>()
    val localPath: String
        get() = "assets://landscape/$id"

    fun apply() {
        onChange.dispatch(LandscapeInfoDelta())
    }
}
