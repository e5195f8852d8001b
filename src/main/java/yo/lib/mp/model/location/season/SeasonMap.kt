package yo.lib.mp.model.location.season

/** The seasons a location can be set to: their ids in order, and their names. */
object SeasonMap {
    val ids = arrayOf("spring", "summer", "autumn", "winter", "naked")
    val names = mapOf("spring" to "Spring", "summer" to "Summer", "autumn" to "Autumn", "winter" to "Winter", "naked" to "Late autumn")
}
