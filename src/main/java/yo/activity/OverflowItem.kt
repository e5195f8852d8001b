package yo.activity

/**
 * A row of the main screen's menus: its id, type (0 plain, 1 inert such as a separator, 2 an ad,
 * 3 an offer), icon (a drawable, or a text such as an emoji, or none: -1), title and subtitle; a
 * highlighted row stands out.
 */
class OverflowItem(val id: Int, val type: Int, var iconRes: Int, val title: String?) {
    var subtitle: String? = null
    var iconText: String? = null
    var hilite = false

    constructor(id: Int, iconRes: Int, title: String?) : this(id, 0, iconRes, title)

    companion object {
        @JvmStatic
        fun createSeparator(): OverflowItem = OverflowItem(-1, 1, -1, null)
    }
}
