package yo.location.ui.mp.search

import rs.lib.mp.Logger

/** Logs how a search screen ends: stopped (left) and released (its view gone). */
class SearchLifecycleTracker {
    fun stop() = Logger.d("SearchLifecycleTracker", "stop")

    fun release() = Logger.d("SearchLifecycleTracker", "release")
}
