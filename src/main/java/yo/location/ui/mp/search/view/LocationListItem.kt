package yo.location.ui.mp.search.view

/** A location in the search's list: a saved one (editable, home marked) or a search result. */
class LocationListItem(id: String, val name: String, val description: String?) : SearchViewItem(id) {
    var isSaved = false
    var isHome = false
}
