package yo.location.ui.mp.properties

import android.os.Bundle

/** The properties screen's arguments: the location's id ("#home" for the home). */
class LocationArguments(val locationId: String) {
    companion object {
        fun fromBundle(bundle: Bundle) = LocationArguments(bundle.getString("extra_location_id")!!)
    }
}
