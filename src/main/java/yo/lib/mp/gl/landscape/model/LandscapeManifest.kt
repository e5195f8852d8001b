package yo.lib.mp.gl.landscape.model

import yo.lib.mp.gl.landscape.model.ui.LandscapePropertiesUi
import yo.lib.mp.gl.landscape.model.ui.LandscapeSurpriseMenuUi

/** What a landscape's manifest says: the properties that the user can switch, its surprises and its horizon. */
class LandscapeManifest {
    /** The y of the horizon as a share of the view's height, from its top; NaN when the manifest gives none. */
    var horizonLevel = Float.NaN
    var propertiesUi: LandscapePropertiesUi? = null
    var surpriseMenuUi: LandscapeSurpriseMenuUi? = null
}

/** One view of a landscape (such as its night view), with its manifest. */
class LandscapeViewInfo(val id: String) {
    val manifest = LandscapeViewManifest()

    companion object {
        const val ID_NIGHT = "night"
    }
}

/** What a view's manifest says of its sky: the view wants one, and it was masked automatically. */
class LandscapeViewManifest {
    var wantSky = false
    var wasSkyAutoMasked = false
}
