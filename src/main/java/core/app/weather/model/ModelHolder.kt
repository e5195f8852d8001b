package core.app.weather.model

import yo.host.AppHost
import yo.lib.mp.model.location.LocationManager

/** The app's model as the weather screens reach it. */
object ModelHolder {
    val locationManager: LocationManager
        get() = AppHost.getInstance().model.locationManager
}
