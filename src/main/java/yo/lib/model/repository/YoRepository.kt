package yo.lib.model.repository

import yo.lib.model.appdata.AppdataRepository

/** The app's repositories. */
object YoRepository {
    val appDataRepository = AppdataRepository()
}
