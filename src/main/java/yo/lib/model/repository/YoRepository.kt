/*
 * Single app-wide instances of the app data and showcase repositories, created on first access.
 */
package yo.lib.model.repository

import yo.lib.model.appdata.AppdataRepository
import yo.lib.model.landscape.LandscapeShowcaseRepository

/** The app's repositories. */
object YoRepository {
    val appDataRepository = AppdataRepository()
    val showcaseRepository = LandscapeShowcaseRepository()
}
