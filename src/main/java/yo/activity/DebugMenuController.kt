package yo.activity

import android.app.AlertDialog
import rs.lib.mp.RsFlags
import yo.app.App

/** The developer's debug menu of the main screen: the build's flags. */
class DebugMenuController(private val app: App) {
    fun open() {
        AlertDialog.Builder(app.activity)
            .setTitle("Debug")
            .setMessage("debug: ${RsFlags.isDebug}\nbeta: ${RsFlags.isBeta}\ninternal: ${RsFlags.isInternalBuild}")
            .show()
    }
}
