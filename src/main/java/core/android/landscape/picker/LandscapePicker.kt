package core.android.landscape.picker

import android.content.Intent

/** Opens the landscape organizer to pick a landscape; its result carries "selectedLandscapeId". */
object LandscapePicker {
    fun createIntent(landscapeId: String?): Intent {
        return Intent().setClassName("yo.app", "yo.host.ui.landscape.LandscapeOrganizerActivity")
            .putExtra("selectionOnly", true)
            .putExtra("landscapeId", landscapeId)
    }
}
