package yo.lib.mp.gl.landscape.model.ui

/** A control of a landscape's properties, by id. */
open class LandscapeUiControl {
    var id: String = ""
}

/** A property that is on or off. */
class LandscapeCheckBox : LandscapeUiControl() {
    var label: String = ""
    var default = false
}

/** The controls of a landscape's properties. */
class LandscapePropertiesUi {
    val children: MutableList<LandscapeUiControl> = ArrayList()
}
