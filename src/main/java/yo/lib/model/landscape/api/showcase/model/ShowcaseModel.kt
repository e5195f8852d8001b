package yo.lib.model.landscape.api.showcase.model

/** The landscape showcase: its groups, once loaded. */
class ShowcaseModel {
    @JvmField
    var loaded = false
    val groups: MutableList<GroupModel> = ArrayList()

    fun isLoaded() = loaded
}

/** A group of the showcase: as the server sends it and what the app keeps of it. */
class GroupModel(val groupId: Int, val serverModel: ServerGroupModel, val localModel: LocalGroupModel)

/** A group as the server sends it. */
class ServerGroupModel(@JvmField val name: String, val isPremium: Boolean) {
    @JvmField
    val landscapes: MutableList<ShowcaseLandscapeModel> = ArrayList()
}

/** What the app keeps of a group: when it first saw it, whether it is new and was shown as new. */
class LocalGroupModel(val timestamp: Long) {
    @JvmField
    var isNew = false
    @JvmField
    var isNotified = false
}

/** A landscape of the showcase; premium is null when its group decides. */
class ShowcaseLandscapeModel(@JvmField val id: String, val name: String, private val premium: Boolean?, val downloads: Int, private val views: Set<String>) {
    fun isPremium(): Boolean? = premium

    fun hasView(id: String) = views.contains(id)
}
