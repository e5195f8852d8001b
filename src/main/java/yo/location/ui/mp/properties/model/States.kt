package yo.location.ui.mp.properties.model

/** Which menu items the properties screen shows. */
data class MenuState(val isRenameVisible: Boolean, val isMakeHomeVisible: Boolean)

/** The season section: the season's name and whether the user overrides it. */
data class SeasonState(val seasonName: String, val isOverridden: Boolean)

/** The home section: shown for the home only, with its image, the current-location switch and the place's name. */
data class HomeState(val isVisible: Boolean, val imageResId: Int, val isUseCurrentLocation: Boolean, val locationName: String?)
