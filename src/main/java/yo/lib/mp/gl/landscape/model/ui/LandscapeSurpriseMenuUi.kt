package yo.lib.mp.gl.landscape.model.ui

/** A surprise of a landscape: the special event of its id, with a label and an emoji. */
class LandscapeSurpriseItem : LandscapeUiControl() {
    var label: String = ""
    var emoji: String? = null
}

/** The surprises that a landscape offers in the main screen's surprise menu. */
class LandscapeSurpriseMenuUi {
    val children: MutableList<LandscapeSurpriseItem> = ArrayList()
}
