package yo.location.ui.mp.search.view

/** A row of the location search's list. */
abstract class SearchViewItem(val id: String)
