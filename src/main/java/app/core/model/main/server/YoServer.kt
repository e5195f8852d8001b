package app.core.model.main.server

import rs.lib.mp.net.ServerSettings
import yo.host.model.options.GeneralOptions

/**
 * The app's server script: its URL under the server address setting, the app's client id and the
 * parameters that go with every request (a null value sends the bare key).
 */
object YoServer {
    val serverScriptUrl: String
        get() = ServerSettings.baseUrl + "/script"

    val clientId: String?
        get() = GeneralOptions.getString("client_id")

    val params = Params()

    class Params : LinkedHashMap<String, String?>() {
        fun getItem(key: String): String? = get(key)
    }
}
