package yo.location.ui.mp.search.view

import rs.lib.mp.event.Event

/** A location of the list was tapped. */
class ItemSelectionEvent(val id: String) : Event("select")
