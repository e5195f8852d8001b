/*
 * Holds the location search's state and publishes each change through an ObservableValue or Signal
 * that the view observes. saved mirrors the manager's ids as list rows and is what items shows
 * when the query is blank. Search, selection, adding and the geolocation flow all go through load,
 * which keeps one current JsonDownloadTask and drops the answers of replaced or cancelled ones.
 * Each way out, close or finishWith, applies the location manager before finishing the activity.
 * setHost must be called before any method that uses the host, and dispose clears every listener.
 */
package yo.location.ui.mp.search.viewmodel

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import core.base.host.ActivityHost
import core.base.permission.PermissionResult
import lib.android.ui.system.SystemSettings
import rs.lib.mp.event.Event
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.locale.Translator
import yo.host.AppHost
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager
import yo.location.model.LocationServer
import yo.location.ui.mp.properties.LocationPropertiesActivity
import yo.location.ui.mp.properties.model.LocationResult
import yo.location.ui.mp.search.view.ItemSelectionEvent
import yo.location.ui.mp.search.view.LocationListItem
import yo.location.ui.mp.search.view.SearchViewItem

/**
 * The location search's logic: the saved locations (home first; moved, removed with undo, edited),
 * searches on the location server, selection (the app's location, the home, or the picker's
 * answer), the current location through the device's position, and closing, which keeps the
 * locations in the options.
 */
class SearchViewModel {
    /**
     * STATE_PROGRESS is set while a request runs; load turns it back to STATE_DEFAULT only if the
     * state is still STATE_PROGRESS when the answer comes.
     */
    enum class SearchState { STATE_DEFAULT, STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION, STATE_PROGRESS }

    val onClose = ObservableValue<Boolean?>(null)
    /**
     * Starts empty; rebuildSaved and a blank search both publish the saved list itself, not a
     * copy.
     */
    val items = ObservableValue<List<SearchViewItem>>(ArrayList())
    val changedItemIndex = ObservableValue<Int?>(null)
    val insertedItemIndex = ObservableValue<Int?>(null)
    val removedItemIndex = ObservableValue<Int?>(null)
    val movedItemRange = ObservableValue<IntArray?>(null)
    val changedItemRange = ObservableValue<IntArray?>(null)
    val state = ObservableValue(SearchState.STATE_DEFAULT)
    val message = ObservableValue<String?>(null)
    val searchResults = ObservableValue<List<SearchViewItem>?>(null)
    val error = ObservableValue<String?>(null)
    val info = ObservableValue<String?>(null)
    val hideKeyboardRequest = ObservableValue<Any?>(null)
    val showAdsRequest = ObservableValue<Any?>(null)
    val hideAdsRequest = ObservableValue<Any?>(null)
    val onPermissionResult = ObservableValue<PermissionResult?>(null)
    val locationDeniedRequest = ObservableValue<Any?>(null)
    val text = ObservableValue<String?>(null)
    val selectionFinished = Signal<Event>()

    private lateinit var host: ActivityHost
    private var isInitialHomeSearch = false
    private var isPickerMode = false
    private var personalizedAdsEnabled = false
    private var query = ""
    private var task: JsonDownloadTask? = null
    /**
     * The id that selectLocation loaded; once it is set, onItemSelected finishes with it.
     */
    private var selectedId: String? = null
    /**
     * Set when the user is sent to the app's settings, so that onResume can retry once the
     * permission is granted.
     */
    private var geoLocationPending = false
    private var onItemRemoved: ((Int, LocationListItem) -> Unit)? = null
    /**
     * One row for each location id that has info, in the manager's order.
     */
    private val saved = ArrayList<SearchViewItem>()

    private val locationManager: LocationManager
        get() = AppHost.getInstance().model.locationManager

    fun setHost(host: ActivityHost) {
        this.host = host
    }

    fun setInitialHomeSearch(value: Boolean) {
        isInitialHomeSearch = value
    }

    fun setPickerMode(value: Boolean) {
        isPickerMode = value
    }

    fun setPersonalizedAdsEnabled(value: Boolean) {
        personalizedAdsEnabled = value
        if (!value) hideAdsRequest.value = true
    }

    fun setOnItemRemovedListener(listener: (Int, LocationListItem) -> Unit) {
        onItemRemoved = listener
    }

    fun onViewCreated() {
        rebuildSaved()
    }

    private fun rebuildSaved() {
        saved.clear()
        // Ids without info in LocationInfoCollection are skipped.
        for (id in locationManager.ids) {
            val info = LocationInfoCollection.get(id) ?: continue
            saved.add(savedItem(info))
        }
        items.value = saved
    }

    private fun savedItem(info: LocationInfo): LocationListItem {
        // A location without a name is shown by its id.
        val item = LocationListItem(info.id, info.name ?: info.id, null)
        item.isSaved = true
        item.isHome = info.id == locationManager.homeId
        return item
    }

    fun saveState(map: MutableMap<String, Any?>) {
        // Only the query is kept in the saved state.
        map["query"] = query
    }

    fun restoreState(map: Map<String, Any?>) {
        val q = map["query"] as? String ?: return
        // An empty query is not restored; a non-empty one goes through text like any other text
        // push.
        if (q.isNotEmpty()) text.value = q
    }

    fun onResume() {
        // Back from the app's settings with the permission granted, the geolocation flow runs
        // again; without the permission the flag stays set.
        if (geoLocationPending && host.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) requestGeoLocation()
    }

    fun search(q: String) {
        query = q
        // The running request is cancelled and forgotten, so load ignores a late answer for the
        // previous query.
        task?.cancel()
        task = null
        error.value = null
        // A blank query, such as "  ", shows the saved locations again without any request.
        if (q.isBlank()) {
            state.value = SearchState.STATE_DEFAULT
            items.value = saved
            return
        }
        state.value = SearchState.STATE_PROGRESS
        load(LocationServer.search(q)) {
            val found = LocationServer.readItems(it)
            // An empty answer posts a note that names the query; any result clears the note.
            info.value = if (found.isEmpty()) Translator.format("Nothing found for \"{0}\"", q) else null
            searchResults.value = found
        }
    }

    /** Starts a server request; [onSuccess] runs unless it fails or another request replaced it. */
    private fun load(request: JsonDownloadTask, onSuccess: (JsonDownloadTask) -> Unit) {
        task = request
        request.onFinishSignal.once {
            // Only the current, uncancelled request may finish. One replaced by a newer search, or
            // cancelled by onDestroyView, ends here without effect.
            if (task !== request || request.isCancelled) return@once
            // task is cleared and the state reset before onSuccess runs, so a load started inside
            // onSuccess, as in requestGeoLocation, becomes the current task and is not wiped.
            task = null
            if (state.value == SearchState.STATE_PROGRESS) state.value = SearchState.STATE_DEFAULT
            if (request.isSuccess) onSuccess(request) else error.value = Translator.translate("Network error")
        }
        request.start()
    }

    fun clearQuery() {
        text.value = ""
    }

    fun onSearchFocused() {
        if (state.value == SearchState.STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION) state.value = SearchState.STATE_DEFAULT
    }

    fun startVoiceInput() {
        host.startActivityForResult(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), REQUEST_VOICE)
    }

    /** The text that the voice input heard becomes the query. */
    fun onVoiceInput(spoken: String) {
        text.value = spoken
    }

    fun onOrientationChanged(orientation: Int) {
        hideKeyboardRequest.value = orientation
    }

    fun onBackPressed(): Boolean {
        close()
        // Back is always consumed here.
        return true
    }

    fun close() {
        locationManager.apply()
        onClose.value = true
        // Closing without a choice answers RESULT_CANCELED with no data.
        host.finish(Activity.RESULT_CANCELED, null)
    }

    /** Adds a search result to the saved locations. */
    fun onItemAction(item: LocationListItem) {
        // Saved rows are ignored. The id is added only if the manager lacks it, and the list is
        // rebuilt from the manager so the new row appears in its order.
        if (item.isSaved) return
        load(LocationServer.loadInfo(item.id)) {
            val info = LocationServer.readInfo(it)
            if (!locationManager.ids.contains(info.id)) locationManager.ids.add(info.id)
            rebuildSaved()
            message.value = Translator.format("{0} added", info.name)
        }
    }

    /**
     * Loads the location's info, then makes it the picker's answer, the home (initial home search)
     * or the app's location, and reports [selectionFinished].
     */
    fun selectLocation(id: String) {
        state.value = SearchState.STATE_PROGRESS
        load(LocationServer.loadInfo(id)) {
            val info = LocationServer.readInfo(it)
            // In picker mode the manager is left unchanged and only the answer is recorded.
            if (!isPickerMode) {
                if (!locationManager.ids.contains(info.id)) locationManager.ids.add(info.id)
                // The home is set before the selection so the check below sees it: in the initial
                // home search, the chosen id becomes homeId and HOME_ID is selected.
                if (isInitialHomeSearch) setHome(info.id, false)
                locationManager.selectLocation(if (info.id == locationManager.homeId) LocationManager.HOME_ID else info.id, true)
            }
            selectedId = info.id
            selectionFinished.dispatch(Event("selectionFinished"))
        }
    }

    fun onItemSelected(event: ItemSelectionEvent) {
        // The id loaded by selectLocation wins over the tapped row's id; without one, the row's id
        // is the answer.
        finishWith(selectedId ?: event.id)
    }

    private fun finishWith(locationId: String) {
        locationManager.apply()
        onClose.value = true
        // The chosen id goes back under the extra extra_location_id with RESULT_OK.
        host.finish(Activity.RESULT_OK, Intent().putExtra("extra_location_id", locationId))
    }

    private fun setHome(id: String, geoLocation: Boolean) {
        locationManager.setHomeId(id)
        // geoLocation true makes the home follow the device; every caller but requestGeoLocation
        // passes false.
        locationManager.setGeoLocationEnabled(geoLocation)
    }

    fun editItem(item: LocationListItem) {
        val intent = Intent(host.activity, LocationPropertiesActivity::class.java).putExtra("extra_location_id", item.id)
        // The answer comes back to LocationSearchActivity.onActivityResult under REQUEST_EDIT,
        // which hands it to onLocationEdited.
        host.startActivityForResult(intent, REQUEST_EDIT)
    }

    /** The properties screen's answer: a renamed or changed location is shown anew. */
    fun onLocationEdited(result: LocationResult) {
        // A result with neither flag set changes nothing.
        if (!result.isLocationChanged && !result.isLocationRenamed) return
        val index = saved.indexOfFirst { it.id == result.locationId }
        if (result.isLocationRenamed && index >= 0) {
            // A rename rebuilds just that row from the updated info and redraws it.
            saved[index] = savedItem(LocationInfoCollection.get(saved[index].id))
            changedItemIndex.value = index
        }
        if (result.isLocationChanged) {
            // A change may move the home mark, so all rows are rebuilt and the range from 0 over
            // the full size is redrawn.
            rebuildSaved()
            changedItemRange.value = intArrayOf(0, saved.size)
        }
    }

    fun showItemMenu(item: LocationListItem) {
        // The position is taken when the menu opens; an item no longer in the saved list gives -1,
        // which removeItem ignores.
        val index = saved.indexOf(item)
        val actions = ArrayList<Pair<String, () -> Unit>>()
        actions.add(Translator.translate("Edit") to { editItem(item) })
        // The home gets only Edit; any other row can also become the home or be deleted.
        if (!item.isHome) {
            actions.add(Translator.translate("Set as Home") to {
                setHome(item.id, false)
                // Rebuilding moves the home mark to the new row.
                rebuildSaved()
            })
            actions.add(Translator.translate("Delete") to { removeItem(index) })
        }
        AlertDialog.Builder(host.activity)
            .setTitle(item.name)
            .setItems(actions.map { it.first }.toTypedArray()) { _, which -> actions[which].second() }
            .show()
    }

    /** Moves a saved location; the home stays first. */
    fun moveItem(from: Int, to: Int) {
        // Position 0 and out-of-range positions are refused. Moving from 3 to 1 takes row 3 out
        // and puts it at 1, so rows 1 and 2 become 2 and 3; the manager's ids move by the same
        // positions.
        if (from == to || from < 1 || to < 1 || from >= saved.size || to >= saved.size) return
        saved.add(to, saved.removeAt(from))
        locationManager.ids.add(to, locationManager.ids.removeAt(from))
        movedItemRange.value = intArrayOf(from, to)
    }

    /** Removes a saved location, which may be undone; the home swiped away comes back. */
    fun removeItem(position: Int) {
        if (position < 0 || position >= saved.size) return
        val item = saved[position] as LocationListItem
        if (item.isHome) {
            // The home row is not removed; posting its index redraws the row that the swipe took
            // away.
            changedItemIndex.value = position
            return
        }
        saved.removeAt(position)
        locationManager.ids.remove(item.id)
        // The listener gets both the position and the item, so undoRemove can put them back where
        // they were.
        onItemRemoved?.invoke(position, item)
    }

    fun undoRemove(index: Int, item: LocationListItem) {
        saved.add(index, item)
        // The item goes back at its old index in both lists, mirroring removeItem.
        locationManager.ids.add(index, item.id)
        insertedItemIndex.value = index
        // With personalized ads on, undoing a removal also asks the view to show the ad box.
        if (personalizedAdsEnabled) showAdsRequest.value = true
    }

    fun openAppSettings() {
        geoLocationPending = true
        host.startActivity(SystemSettings.createAppSettingsIntent(host.activity))
    }

    /**
     * Finds the place at the device's position and makes it the home that follows the device. Asks
     * for the permission first; with the location service off it asks to open its settings (11).
     */
    fun requestGeoLocation() {
        // Cleared first, so onResume retries only once for each visit to the settings.
        geoLocationPending = false
        if (!host.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The answer comes through onRequestPermissionsResult, which calls this method again
            // when the permission is granted.
            host.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION_PERMISSION)
            return
        }
        val service = host.activity.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        val providers = service.getProviders(true)
        if (providers.isEmpty()) {
            // With no enabled provider, nothing is looked up and the view receives
            // PermissionResult(11) instead.
            onPermissionResult.value = PermissionResult(11)
            return
        }
        // The last known fix of the first enabled provider that has one is used; no new fix is
        // requested.
        val position = providers.asSequence().mapNotNull { service.getLastKnownLocation(it) }.firstOrNull()
        if (position == null) {
            error.value = Translator.translate("Current location unknown")
            return
        }
        state.value = SearchState.STATE_PROGRESS
        // Two requests chain: first the nearest place by coordinates, then that place's info, with
        // the second load started inside the first one's onSuccess.
        load(LocationServer.searchNearest(position.latitude, position.longitude)) { found ->
            val place = LocationServer.readItems(found).firstOrNull()
            // Only the first item of the answer is used; when there is none, the flow ends with an
            // error.
            if (place == null) {
                error.value = Translator.translate("No place found at the current location")
                return@load
            }
            load(LocationServer.loadInfo(place.id)) {
                val info = LocationServer.readInfo(it)
                // The place found becomes the home that follows the device; the home is selected
                // and the screen finishes with the place's id.
                setHome(info.id, true)
                locationManager.selectLocation(LocationManager.HOME_ID, true)
                finishWith(info.id)
            }
        }
    }

    /** Granted: the current location is found. Denied: a note; denied for good: the way to the app's settings. */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_LOCATION_PERMISSION) return
        // Only REQUEST_LOCATION_PERMISSION is handled; an empty grant array counts as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestGeoLocation()
        } else if (host.shouldShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            info.value = Translator.translate("Location access denied")
        } else {
            locationDeniedRequest.value = true
        }
    }

    fun onDestroyView() {
        // Cancelling here makes load drop the answer, so no success callback runs for a destroyed
        // view.
        task?.cancel()
        task = null
    }

    fun dispose() {
        // Besides the observers, the removal listener set by setOnItemRemovedListener is dropped.
        for (s in listOf(onClose, items, changedItemIndex, insertedItemIndex, removedItemIndex, movedItemRange, changedItemRange,
                state, message, searchResults, error, info, hideKeyboardRequest, showAdsRequest, hideAdsRequest,
                onPermissionResult, locationDeniedRequest, text, selectionFinished)) s.removeAll()
        onItemRemoved = null
    }

    companion object {
        /**
         * REQUEST_EDIT and REQUEST_VOICE are the codes that LocationSearchActivity matches in
         * onActivityResult; REQUEST_LOCATION_PERMISSION is the only code that
         * onRequestPermissionsResult accepts.
         */
        const val REQUEST_EDIT = 1
        const val REQUEST_VOICE = 2
        const val REQUEST_LOCATION_PERMISSION = 3
    }
}
