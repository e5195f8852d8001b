package shared.lib.app.gl.texture

import rs.lib.mp.gl.render.GlRenderer
import rs.lib.mp.pixi.SpriteTreeAssetsLoadTask
import rs.lib.mp.pixi.TextureAtlas

/** The texture atlases that the app's GL scenes share. */
class GlTextureAtlasRepo private constructor() {
    val coreTexturesRepo = CoreTexturesRepo()

    companion object {
        private val instance = GlTextureAtlasRepo()

        @JvmStatic
        fun getInstance(): GlTextureAtlasRepo = instance
    }
}

/** The core textures' atlas (assets core/core: the spark and other small shared symbols), loaded once. */
class CoreTexturesRepo {
    private var task: AtlasLoadTask? = null

    /** The atlas's load task, made on the first request; the caller starts it. */
    fun requestLoad(renderer: GlRenderer): AtlasLoadTask = task ?: AtlasLoadTask(renderer).also { task = it }

    /** Throws until a scene has requested the load. */
    fun getAtlasTask(): AtlasLoadTask = checkNotNull(task) { "core textures not requested" }
}

/** Loads the core textures' atlas from the app's assets. */
class AtlasLoadTask(renderer: GlRenderer) : SpriteTreeAssetsLoadTask(renderer, "assets://core/core", 0) {
    val atlas: TextureAtlas?
        get() = spriteTree
}
