package core.app.weather.model.provider

/** The names of the weather providers, by provider id. */
object ProviderNames {
    private val names = mapOf("metar" to "METAR", "nws" to "US National Weather Service", "yrno" to "Yr.no",
        "foreca" to "Foreca", "owm" to "OpenWeatherMap")

    /** The provider's name; its id when the name is unknown. */
    fun getName(id: String?): String? = if (id == null) null else names[id] ?: id
}
