/*
 * Keeps one location's editable state for a properties screen and publishes it through
 * ObservableValue fields that the view observes. start resolves the id and takes the info from
 * LocationInfoCollection, or loads it from LocationServer. show then fills every field from that
 * info. The click handlers change that same LocationInfo or the location manager and set the
 * changed or renamed flags, which onBackPressed posts as a LocationResult after applying the
 * manager. setActivityHost must come before the current-location switch is used, and onCleared
 * removes the change listener that start adds.
 */
package yo.location.ui.mp.properties.model

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import app.lib.host.config.SettingsHolder
import core.android.event.EditorLaunchRequest
import core.android.event.PermissionRequest
import core.base.host.ActivityHost
import java.util.Calendar
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.locale.Translator
import yo.app.R
import yo.host.AppHost
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.season.SeasonMap
import yo.location.model.LocationServer
import yo.location.ui.mp.properties.LocationArguments

/**
 * The properties of one location: its name (rename), the home (set as home, follow the current
 * location), its landscape, the season override and its weather providers. Back keeps the
 * locations in the options and answers with whether it was changed or renamed.
 */
class LocationPropertiesViewModel : ViewModel() {
    val title = ObservableValue<String?>(null)
    val homeState = ObservableValue<HomeState?>(null)
    val actionRequest = ObservableValue<EditorLaunchRequest?>(null)
    val toast = ObservableValue<String?>(null)
    val permissionRequest = ObservableValue<PermissionRequest?>(null)
    val locationRestricted = ObservableValue<Any?>(null)
    val result = ObservableValue<LocationResult?>(null)
    val menuState = ObservableValue(MenuState(false, false))
    val renameRequest = ObservableValue<String?>(null)
    val landscapeName = ObservableValue<String?>(null)
    val seasonState = ObservableValue<SeasonState?>(null)
    val seasonPicker = ObservableValue<Int?>(null)
    val seasonOverrideWarning = ObservableValue<String?>(null)
    val weatherVisible = ObservableValue(false)
    val locationId = ObservableValue<String?>(null)
    /**
     * Written only inside this class, by show and by onLandscapeSelected; the view reads them
     * afterwards.
     */
    var landscapeId: String? = null
        private set
    var weatherLocationId: String? = null
        private set

    private lateinit var host: ActivityHost
    /**
     * The raw id from the arguments; onBackPressed falls back to it when no info was ever shown,
     * for example after a failed load.
     */
    private var id = ""
    private var info: LocationInfo? = null
    /**
     * Reported by onBackPressed: changed is set by the home, landscape, season and geolocation
     * edits, renamed only by onRename.
     */
    private var changed = false
    private var renamed = false

    private val locationManager
        get() = AppHost.getInstance().model.locationManager

    private val isHome
        get() = info?.id == locationManager.homeId

    fun setActivityHost(host: ActivityHost) {
        this.host = host
    }

    /** The home that follows the device became another place: the home's properties show it. */
    private val onLocationChange = EventListener<Event> {
        val home = LocationInfoCollection.get(locationManager.homeId)
        // Reacts only while the home follows the device, and compares by identity, so the
        // LocationInfo object already shown is not shown again.
        if (homeState.value?.isUseCurrentLocation == true && home != null && home !== info) show(home)
    }

    override fun onCleared() {
        locationManager.onChange.remove(onLocationChange)
    }

    /** Shows the location, loading its info from the server first when the app has none. */
    fun start(args: LocationArguments) {
        id = args.locationId
        // The listener is added before the id is resolved, so it is in place even when the method
        // returns early, and onCleared removes it either way.
        locationManager.onChange.add(onLocationChange)
        // An id that resolves to null ends here: nothing is shown and no request is made.
        val resolved = locationManager.resolveId(id) ?: return
        val known = LocationInfoCollection.get(resolved)
        if (known != null) {
            show(known)
            return
        }
        val task = LocationServer.loadInfo(resolved)
        task.onFinishSignal.once {
            // The answer arrives through the task's finish signal; on failure only a toast is
            // posted and no field is filled.
            if (task.isSuccess) show(LocationServer.readInfo(task)) else toast.value = Translator.translate("Network error")
        }
        task.start()
    }

    private fun show(info: LocationInfo) {
        this.info = info
        landscapeId = info.landscapeId
        weatherLocationId = info.id
        title.value = info.name
        updateHome()
        // A location without its own landscape shows the translated word Default; after
        // onLandscapeSelected the raw id is shown instead.
        landscapeName.value = info.landscapeId ?: Translator.translate("Default")
        updateSeason()
        locationId.value = info.id
        weatherVisible.value = true
    }

    private fun updateHome() {
        val info = info ?: return
        // The switch is on only for the home, and only while geolocation is enabled in the
        // settings.
        val geo = isHome && SettingsHolder.locationInfo.isGeoLocationEnabled
        homeState.value = HomeState(isHome, R.drawable.ic_home, geo, info.name)
        // Rename is hidden while the home follows the device, and Make home is hidden for the home
        // itself. The home with geolocation on gives MenuState(false, false); any location that is
        // not the home gives MenuState(true, true).
        menuState.value = MenuState(!geo, !isHome)
    }

    private fun updateSeason() {
        val seasonId = info?.seasonId
        // With no stored seasonId the name comes from the calendar and the state is not
        // overridden; a stored id is shown as the user's override.
        seasonState.value = SeasonState(Translator.translate(SeasonMap.names[seasonId ?: naturalSeasonId()]), seasonId != null)
    }

    /** The calendar's season at the location: spring from March in the north, from September in the south. */
    private fun naturalSeasonId(): String {
        val month = Calendar.getInstance().get(Calendar.MONTH)
        val south = (info?.earthPosition?.latitude ?: 0.0) < 0
        // The month is zero-based and three months map to each index. June in the north gives (5 +
        // 10) / 3 = 5 and 5 % 4 = 1; in the south it gives (5 + 16) / 3 = 7 and 7 % 4 = 3. A
        // location without a position counts as northern.
        return SeasonMap.ids[((month + 10 + if (south) 6 else 0) / 3) % 4]
    }

    fun onBackPressed() {
        // apply runs before the result is posted, so its effect comes before anything the result's
        // observers do.
        locationManager.apply()
        val r = LocationResult()
        r.locationId = info?.id ?: id
        r.isLocationChanged = changed
        r.isLocationRenamed = renamed
        result.value = r
    }

    /** The view's observers go with it; the next view adds its own. */
    fun onViewDestroyed() {
        for (s in listOf(title, homeState, actionRequest, toast, permissionRequest, locationRestricted, result, menuState,
                renameRequest, landscapeName, seasonState, seasonPicker, seasonOverrideWarning, weatherVisible, locationId)) s.removeAll()
    }

    fun onMakeHomeClick() {
        val info = info ?: return
        locationManager.setHomeId(info.id)
        // A home picked by hand no longer follows the device.
        locationManager.setGeoLocationEnabled(false)
        changed = true
        updateHome()
        toast.value = Translator.format("{0} is Home now", info.name)
    }

    fun onRenameClick() {
        renameRequest.value = info?.name
    }

    fun onRename(name: String) {
        val info = info ?: return
        // Blank input and an unchanged name are ignored; otherwise the trimmed name is stored in
        // the shared info, and the title and the home section follow it.
        if (name.isBlank() || name == info.name) return
        info.name = name.trim()
        renamed = true
        title.value = info.name
        updateHome()
    }

    fun onLandscapeClick() {
        actionRequest.value = EditorLaunchRequest(12)
    }

    fun onLandscapeSelected(landscapeId: String) {
        info?.landscapeId = landscapeId
        this.landscapeId = landscapeId
        changed = true
        // Unlike show, this label is the landscape id itself, not a translated word.
        landscapeName.value = landscapeId
    }

    fun onOverrideSeasonClick() {
        // Works as a toggle: with no stored season the override turns on, and with a stored one it
        // turns off.
        onOverrideSeasonChanged(info?.seasonId == null)
    }

    fun onSeasonClick() {
        // The picker opens only while a season is overridden, preselected at the stored season's
        // index.
        if (info?.seasonId != null) seasonPicker.value = SeasonMap.ids.indexOf(info?.seasonId)
    }

    /** Turning the override on asks for confirmation first; turning it off follows the calendar again. */
    fun onOverrideSeasonChanged(on: Boolean) {
        val info = info ?: return
        if (on) {
            // Nothing is stored yet: the warning carries the location's name, and seasonId is set
            // only once a season is picked through onSeasonSelected.
            seasonOverrideWarning.value = info.name
            return
        }
        info.seasonId = null
        changed = true
        updateSeason()
    }

    fun onSeasonOverrideConfirmed() {
        // The picker opens preselected on the calendar's season, which is the one the section
        // shows until then.
        seasonPicker.value = SeasonMap.ids.indexOf(naturalSeasonId())
    }

    fun onSeasonSelected(index: Int) {
        // index is a position in SeasonMap.ids, the same list the picker was preselected from;
        // storing any season turns the override on.
        info?.seasonId = SeasonMap.ids[index]
        changed = true
        updateSeason()
    }

    /**
     * The home follows the device's position: with the permission (asked for first; denied for
     * good, the way to the app's settings) and the location service on (else its settings, 11).
     */
    fun onUseCurrentLocationChanged(on: Boolean) {
        if (!on) {
            setGeoLocation(false)
            return
        }
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        if (!host.isPermissionGranted(permission)) {
            // Once the permission is granted, the callback runs this method again, so the service
            // check below still follows.
            permissionRequest.value = PermissionRequest(REQUEST_LOCATION_PERMISSION, arrayOf(permission)) { results ->
                if (results.isNotEmpty() && results[0] == PackageManager.PERMISSION_GRANTED) {
                    onUseCurrentLocationChanged(true)
                } else {
                    // No rationale after a denial is taken as a denial for good, which posts
                    // locationRestricted. In both denied cases updateHome redraws the switch from
                    // the settings.
                    if (!host.shouldShowRationale(permission)) locationRestricted.value = true
                    updateHome()
                }
            }
            return
        }
        val service = host.activity.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        // The switch is redrawn from the settings and nothing is stored.
        if (service.getProviders(true).isEmpty()) {
            actionRequest.value = EditorLaunchRequest(11)
            updateHome()
            return
        }
        setGeoLocation(true)
    }

    /**
     * Both directions mark the location changed and redraw the home section and the menu.
     */
    private fun setGeoLocation(on: Boolean) {
        locationManager.setGeoLocationEnabled(on)
        changed = true
        updateHome()
    }

    companion object {
        /**
         * The request code that the PermissionRequest carries for the location permission.
         */
        const val REQUEST_LOCATION_PERMISSION = 4
    }
}
