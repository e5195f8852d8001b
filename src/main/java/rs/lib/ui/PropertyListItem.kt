package rs.lib.ui

/** A row of a property list: its id, title and summary. */
class PropertyListItem(val id: String, val title: String) {
    var summary: String? = null
}
