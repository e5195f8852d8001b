package yo.lib.mp.gl.landscape.model

/** What the app knows of one landscape, by id. */
class LandscapeInfo(val id: String)
