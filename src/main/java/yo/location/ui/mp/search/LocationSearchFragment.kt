/*
 * Runs the location search screen by connecting a LocationSearchView to a SearchViewModel in both
 * directions. User actions such as typing, clearing, voice input, item taps, drags and swipes
 * become view model calls, and the view model's observable values push lists, item index changes,
 * states, messages and requests back into the view. Launch arguments pick the layout and the
 * home-search, picker and GDPR modes. onCreate gives the view model its host and modes, and
 * onViewCreated binds the view, observes, restores saved state and then calls the view model's
 * onViewCreated. Removed items get an undo snackbar, and touches below the search view can close
 * the screen.
 */
package yo.location.ui.mp.search

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.android.material.snackbar.Snackbar
import java.util.LinkedHashMap
import rs.lib.mp.AppFlags
import rs.lib.mp.Logger
import lib.app.android.utils.BundleHelper
import lib.app.android.utils.DeviceUtils
import lib.app.android.utils.VoiceInputUtils
import lib.android.ui.display.DisplayUtil
import yo.lib.android.BaseFragment
import core.base.host.ActivityHost
import core.base.main.model.LocationSource
import app.lib.host.config.SettingsHolder
import core.base.main.view.animation.ViewAnimator
import core.base.permission.PermissionResult
import core.location.ui.res.R
import rs.lib.mp.ErrorReporter
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListeners
import rs.lib.mp.event.EventListener
import rs.lib.mp.locale.Translator
import yo.lib.mp.model.location.LocationInfo
import yo.location.ui.mp.properties.model.LocationResult
import yo.location.ui.mp.search.view.ItemSelectionEvent
import yo.location.ui.mp.search.view.ItemTouchCallback
import yo.location.ui.mp.search.view.LocationListItem
import yo.location.ui.mp.search.view.LocationSearchView
import yo.location.ui.mp.search.view.SearchViewItem
import yo.location.ui.mp.search.viewmodel.SearchViewModel

/**
 * Its arguments are read from the Bundle keys "custom_layout", "gdpr_enabled",
 * "initial_home_search" and "is_picker_mode", which the companion factories fill in.
 */
class LocationSearchFragment() : BaseFragment() {

    private lateinit var rootView: View
    /**
     * Created in bindSearchView, it forwards drag moves to viewModel.moveItem and swipes to
     * viewModel.removeItem through the ItemTouchHelper attached to the search view.
     */
    private var touchCallback: ItemTouchCallback? = null
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first configuration change
     * always counts as a new orientation; both onConfigurationChanged and each ACTION_DOWN touch
     * refresh it.
     */
    private var lastOrientation = 0
    private var orientation = 0

    private var snackbar: Snackbar? = null

    /**
     * Taken from locationSource when the view is created, then changed by the search view's
     * adsVisible events and by showUndoSnackbar; the view model's onClose writes it back to
     * locationSource.
     */
    private var personalizedAdsEnabled: Boolean = false

    init {
        logTag = "LocationSearchFragment"
    }

    /**
     * A reusable buffer that onTouch fills with the search view's on-screen bounds and
     * isTouchOutside then reads.
     */
    private val visibleRect = Rect()
    /**
     * Stopped in onStop and released in onDestroyView.
     */
    private val tracker = SearchLifecycleTracker()

    /**
     * Readable from outside but only replaced here; ItemSelectionListener reaches the fragment's
     * view model through it.
     */
    var viewModel = SearchViewModel()
        private set

    /**
     * Every observer looks up the search view through rootView, so this must run after the view is
     * created; most handlers ignore null values.
     */
    private fun observeViewModel() {
        viewModel.onClose.observe {
            locationSource.setPersonalizedAdsEnabled(personalizedAdsEnabled)
        }
        viewModel.items.observe {
            val list = it ?: return@observe
            findSearchView().setItems(list)
        }
        // Index values arrive as numbers and are converted with toInt() before the
        // RecyclerView-style notify calls.
        viewModel.changedItemIndex.observe {
            val s = it ?: return@observe
            findSearchView().notifyItemChanged(s.toInt())
        }
        viewModel.insertedItemIndex.observe {
            val r = it ?: return@observe
            notifyItemInserted(r.toInt())
        }
        viewModel.removedItemIndex.observe {
            val s = it ?: return@observe
            findSearchView().notifyItemRemoved(s.toInt())
        }
        // The pair is passed as s[0] and s[1], in that order, to the matching notify call on the
        // search view.
        viewModel.movedItemRange.observe {
            val s = it ?: return@observe
            findSearchView().notifyItemMoved(s[0], s[1])
        }
        viewModel.changedItemRange.observe {
            val s = it ?: return@observe
            findSearchView().notifyItemRangeChanged(s[0], s[1])
        }
        viewModel.state.observe {
            val s = it ?: return@observe
            findSearchView().setState(s)
        }
        viewModel.message.observe {
            val s = it ?: return@observe
            findSearchView().showMessage(s)
        }
        // The state is reset to STATE_DEFAULT before the null check, so even a null result leaves
        // search mode; only a non-null result replaces the items with a copied list.
        viewModel.searchResults.observe {
            findSearchView().setState(SearchViewModel.SearchState.STATE_DEFAULT)
            val list = it?.toList() ?: return@observe
            findSearchView().setItems(list)
        }
        viewModel.error.observe {
            findSearchView().showError(it)
        }
        viewModel.info.observe {
            findSearchView().showInfo(it)
        }
        viewModel.hideKeyboardRequest.observe {
            findSearchView().hideKeyboard()
        }
        viewModel.showAdsRequest.observe {
            findSearchView().showAds()
        }
        viewModel.hideAdsRequest.observe {
            findSearchView().hideAds(true)
        }
        // Only non-null permission results reach openLocationSettings.
        viewModel.onPermissionResult.observe {
            if (it != null) {
                openLocationSettings(it)
            }
        }
        viewModel.locationDeniedRequest.observe {
            showLocationDeniedDialog()
        }
        viewModel.text.observe {
            val s = it ?: return@observe
            findSearchView().setText(s)
        }
        // Removal goes to showUndoSnackbar, which notifies the view of the removed row itself.
        viewModel.setOnItemRemovedListener { index: Int, item: LocationListItem ->
            showUndoSnackbar(index, item)
        }
    }

    /**
     * Gives 0 when there are no arguments or no such key, and doCreateView then falls back to the
     * default search layout.
     */
    private val customLayout: Int
        get() {
            return arguments?.getInt("custom_layout", 0) ?: 0
        }

    private val locationModel: LocationInfo
        get() {
            return SettingsHolder.locationInfo
        }

    private val locationSource: LocationSource
        get() {
            return SettingsHolder.locationSource
        }


    /**
     * Looked up again on every call rather than cached; calling it before doCreateView sets the
     * lateinit rootView throws.
     */
    private fun findSearchView(): LocationSearchView {
        return rootView.findViewById(R.id.search_view_root)
    }

    private fun findSuggestionsSection(): View {
        return rootView.findViewById(R.id.suggestions_section)
    }

    override fun onBackPressed(): Boolean {
        return viewModel.onBackPressed()
    }

    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Logger.d(logTag, "doCreateView")
        val view = inflater.inflate(if (customLayout > 0) customLayout else R.layout.fragment_location_search, container, false)
        rootView = view
        return rootView
    }

    /**
     * Only on screens that are not large and only when the orientation differs from
     * lastOrientation: landscape widens the search view to 420 dp, and the view model is told the
     * new orientation in either direction.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val sw600 = resources.getBoolean(R.bool.large_screen)
        val orientation = resources.configuration.orientation
        if (!sw600 && lastOrientation != orientation) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val p = findSearchView().layoutParams
                p.width = DisplayUtil.dpToPx(context, 420)
                findSearchView().layoutParams = p
            }
            viewModel.onOrientationChanged(orientation)
        }
        lastOrientation = orientation
    }

    private val isGdprEnabled: Boolean
        get() {
            val args = arguments ?: return false
            return args.getBoolean("gdpr_enabled")
        }

    private val isInitialHomeSearch: Boolean
        get() {
            val args = arguments ?: return false
            return args.getBoolean("initial_home_search")
        }

    private val isPickerMode: Boolean
        get() {
            val args = arguments ?: return false
            return args.getBoolean("is_picker_mode")
        }

    /**
     * The host and both modes are set here so they are in place before onViewCreated calls into
     * the view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.setHost(ActivityHost(requireActivity()))
        Logger.d(logTag, "onCreate: isInitialHomeSearch=$isInitialHomeSearch")
        viewModel.setInitialHomeSearch(isInitialHomeSearch)
        viewModel.setPickerMode(isPickerMode)
    }

    private fun notifyItemInserted(itemIndex: Int) {
        findSearchView().notifyItemInserted(itemIndex)
    }

    /**
     * The view model is notified and disposed, the tracker released and the touch listener
     * removed, and the search view is disposed before super tears the view down.
     */
    override fun onDestroyView() {
        Logger.d(logTag, "onDestroyView")
        viewModel.onDestroyView()
        viewModel.dispose()
        tracker.release()
        rootView.setOnTouchListener(null)
        findSearchView().dispose()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    /**
     * The view model writes its state into an ordered map, which is flattened into the bundle;
     * onViewCreated reads it back with BundleHelper.readState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val map = LinkedHashMap<String, Any?>()
        viewModel.saveState(map)
        BundleHelper.putMap(map, outState)
    }

    /**
     * Dismisses any pending undo snackbar so it does not outlive the visible screen.
     */
    override fun onStop() {
        snackbar?.dismiss()
        snackbar = null
        tracker.stop()
        super.onStop()
    }

    private val touchListener = object : View.OnTouchListener {
        // True when the touch is below the search view and away from the screen's side edges
        private fun isTouchOutside(event: MotionEvent): Boolean {
            // On API levels below 29 any touch below the search view counts as outside; from 29
            // on, a 48 dp strip at each side edge is also excluded, for example with a 1080 px
            // screen and 144 px edges a touch at rawX 100 is not outside.
            if (event.rawY > visibleRect.bottom) {
                if (Build.VERSION.SDK_INT < 29) return true
            }
            val edgeSpan = DisplayUtil.dpToPx(activity, 48)
            val screen = DeviceUtils.screenSize(checkNotNull(activity))
            val leftRightOutside = event.rawX < edgeSpan || event.rawX > screen.x - edgeSpan
            return event.rawY > visibleRect.bottom && !leftRightOutside
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Acts only on ACTION_DOWN and only while the search view has a visible area on
            // screen.
            if (findSearchView().getGlobalVisibleRect(visibleRect)) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    lastOrientation = resources.configuration.orientation
                    val landscape = lastOrientation == Configuration.ORIENTATION_LANDSCAPE
                    // Without a touch outside, a landscape touch with closeOnTouchInLandscape set,
                    // or closeOnAnyTouch set, the event is left unconsumed; otherwise the screen
                    // closes and the touch is consumed.
                    if (!isTouchOutside(event) && (!AppFlags.closeOnTouchInLandscape || !landscape) && !AppFlags.closeOnAnyTouch) return false
                    viewModel.close()
                    return true
                }
            }
            return false
        }
    }

    /**
     * Steps run in order: size the view, set the touch listener, bind view events, observe the
     * view model, load the ads flag, restore state, then start the view model.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d(logTag, "onViewCreated")

        val sw600 = resources.getBoolean(R.bool.large_screen)
        orientation = resources.configuration.orientation
        val landscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        // Large screens and landscape both get the fixed 420 dp search width.
        if (sw600 || landscape) {
            val p = findSearchView().layoutParams
            p.width = DisplayUtil.dpToPx(context, 420)
            findSearchView().layoutParams = p
        }

        rootView.setOnTouchListener(touchListener)

        bindSearchView()
        observeViewModel()

        // Read after bindSearchView, so this value from locationSource overrides anything the
        // adsVisible listener stored first.
        personalizedAdsEnabled = locationSource.isPersonalizedAdsEnabled
        viewModel.setPersonalizedAdsEnabled(personalizedAdsEnabled)

        // Saved state is restored before viewModel.onViewCreated so the view model starts from it.
        if (savedInstanceState != null) {
            viewModel.restoreState(BundleHelper.readState(savedInstanceState))
        }
        viewModel.onViewCreated()

        findSearchView().setActive(true)
        if (personalizedAdsEnabled) {
            findSearchView().showAds()
        }

        // Set after viewModel.onViewCreated, so on initial home search with geolocation off this
        // state is applied later than any state set during that call.
        if (isInitialHomeSearch && !locationModel.isGeoLocationEnabled) {
            findSearchView().setState(SearchViewModel.SearchState.STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION)
        }
        rootView.visibility = View.VISIBLE
        // Animates the suggestions section in over 300 ms after the root view is made visible.
        val animation = ViewAnimator(findSuggestionsSection())
        animation.setDuration(300)
        animation.start()
    }

    /**
     * Has only a positive button, which opens the app's settings through the view model.
     */
    private fun showLocationDeniedDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(Translator.get("YoWindow was denied location access.") + " " + Translator.get("Enable location access in YoWindow system settings."))
        builder.setPositiveButton(Translator.format("Open {0}", Translator.getSettingsName())) { dialog, which ->
            viewModel.openAppSettings()
        }
        builder.create().show()
    }

    /**
     * Only resultCode 11 opens the device location settings; every other code is ignored.
     */
    private fun openLocationSettings(event: PermissionResult) {
        when (event.resultCode) {
            11 -> DeviceUtils.openLocationSettings(requireActivity())
            else -> {
                // skip for other response types
            }
        }
    }

    /**
     * Dismisses any previous snackbar, removes the row from the view, hides ads and keeps the
     * earlier ads visibility as personalizedAdsEnabled before showing a new undo snackbar.
     */
    private fun showUndoSnackbar(index: Int, item: LocationListItem) {
        val showing = snackbar?.run {
            dismiss()
            true
        } ?: false
        snackbar = null
        Logger.d(logTag, "showSnackbar: ${item.id}, previous visible $showing")
        findSearchView().notifyItemRemoved(index)
        // adsVisible must hold a Boolean here, since the unchecked cast throws otherwise.
        val moPubOptOut = findSearchView().adsVisible.value as Boolean
        findSearchView().hideAds(true)
        personalizedAdsEnabled = moPubOptOut
        // On dismissal the fragment's snackbar reference is cleared; an undo-action dismissal
        // returns early, and dismissHandled makes any later dismissal a no-op.
        val snackbarCallback: Snackbar.Callback = object : Snackbar.Callback() {
            private var dismissHandled = false
            override fun onDismissed(snackbar: Snackbar?, event: Int) {
                val cancelled = event == DISMISS_EVENT_ACTION

                Logger.d(logTag, "showSnackbar: dismiss for ${item.id}, cancelled $cancelled, event=$event")
                this@LocationSearchFragment.snackbar = null
                if (cancelled) {
                    return
                }
                if (dismissHandled) return
                dismissHandled = true
            }

            override fun onShown(snackbar: Snackbar?) {
                Logger.d(logTag, "showSnackbar: shown ${item.id}")

                this@LocationSearchFragment.snackbar = snackbar
            }
        }
        // The Undo action hands the same index and item back to viewModel.undoRemove so the entry
        // is put back where it was.
        val snackbar = Snackbar.make(findSearchView(), Translator.get("Delete"), Snackbar.LENGTH_SHORT)
        snackbar.setAction(Translator.get("Undo")) { v ->
            viewModel.undoRemove(index, item)
        }
        snackbar.addCallback(snackbarCallback)
        snackbar.show()
        // Stored right away, not only in onShown, so onStop or the next removal can dismiss it
        // before it appears.
        this.snackbar = snackbar
    }

    private fun bindSearchView() {
        val searchView = findSearchView()
        // The GDPR launch flag is what the search view receives as its personalized-ads setting,
        // and this happens before initialization.
        searchView.setPersonalizedAdsEnabled(isGdprEnabled)
        if (!searchView.isInitialized) {
            searchView.initialize()
        }
        searchView.adsVisible.add {
            it?.let {
                personalizedAdsEnabled = it
            }
        }
        searchView.onFocus.subscribe(EventListeners.create<Event> {
            viewModel.onSearchFocused()
        })
        searchView.onBack.add {
            viewModel.onBackPressed()
        }
        // Null query values are dropped, and each non-null one starts a search.
        searchView.onQueryChange.add { value ->
            if (value != null) {
                viewModel.search(value)
            }
        }
        searchView.onClear.add {
            viewModel.clearQuery()
        }
        searchView.onVoice.add {
            viewModel.startVoiceInput()
        }
        val isSpeechRecognitionEnabled = VoiceInputUtils.isVoiceInputAvailable(activity)
        searchView.getSearchViewItemCallback().onAction.add {
            viewModel.onItemAction(it as LocationListItem)
        }
        // The one-time selectionFinished listener is registered before selectLocation, so a
        // completion raised during that call still reaches onItemSelected with this event.
        searchView.getSearchViewItemCallback().onSelect.add {
            checkNotNull(it)
            viewModel.selectionFinished.once(ItemSelectionListener(this, it))
            viewModel.selectLocation(it.id)
        }
        searchView.getSearchViewItemCallback().onEdit.add {
            it?.let {
                viewModel.editItem(it)
            }
        }
        searchView.getSearchViewItemCallback().onMenu.add {
            it?.let {
                viewModel.showItemMenu(it)
            }
        }
        searchView.onGeoLocation.add {
            viewModel.requestGeoLocation()
        }
        searchView.setVoiceEnabled(isSpeechRecognitionEnabled)

        // A new callback and helper are made on every bind and attached to the search view at the
        // end of this method.
        touchCallback = ItemTouchCallback()
        // touchCallback was just assigned, so it is non-null here.
        itemTouchHelper = ItemTouchHelper(touchCallback!!)
        touchCallback?.setOnMoveListener { fromPosition: Int, toPosition: Int ->
            viewModel.moveItem(fromPosition, toPosition)
        }
        touchCallback?.setOnSwipeListener { position: Int ->
            val list: List<SearchViewItem> = viewModel.items.value
            Logger.d(logTag, "onItemSwipe: list items=${viewModel.items.value}")
            // A position past the end of the items is recorded to ErrorReporter along with the
            // state and both item counts, for example position 3 with 3 items, but removeItem is
            // still called.
            if (position > list.size - 1) {
                ErrorReporter.setValue("searchState", viewModel.state.value.ordinal)
                ErrorReporter.setValue("searchViewItemsCount", findSearchView().itemCount)
                ErrorReporter.setValue("listItemCount", viewModel.items.value.size)
            }
            viewModel.removeItem(position)
        }
        searchView.attachItemTouchHelper(itemTouchHelper!!)
    }

    /**
     * Holds the fragment and the chosen item's event; when selectionFinished fires it passes that
     * captured event to the view model, and a null fragment throws.
     */
    private class ItemSelectionListener(
        val fragment: LocationSearchFragment?,
        val event: ItemSelectionEvent
    ) : EventListener<Event> {
        override fun onEvent(e: Event) {
            fragment!!.viewModel.onItemSelected(event)
        }
    }

    companion object {

        /**
         * flag becomes the "initial_home_search" argument, which onCreate passes to
         * setInitialHomeSearch.
         */
        fun createHomeSearch(flag: Boolean, gdprEnabled: Boolean): LocationSearchFragment {
            val args = Bundle()
            args.putBoolean("initial_home_search", flag)
            args.putBoolean("gdpr_enabled", gdprEnabled)
            val result = LocationSearchFragment()
            result.arguments = args
            return result
        }

        /**
         * Picker mode also swaps in the picker layout through "custom_layout".
         */
        fun createPickerMode(): LocationSearchFragment {
            val args = Bundle()
            args.putBoolean("is_picker_mode", true)
            args.putInt("custom_layout", R.layout.fragment_location_picker)
            val result = LocationSearchFragment()
            result.arguments = args
            return result
        }

        /**
         * Creates LocationResult from the location extras of [data].
         */
        @JvmStatic
        fun createLocationResult(data: Bundle): LocationResult {
            // The changed and renamed flags default to false when their keys are absent, and the
            // keys are read exactly as spelled here.
            val editor = LocationResult()
            editor.setLocationId(BundleHelper.getString(data, "extra_location_id"))
            editor.setLocationChanged(data.getBoolean("exta_location_changed", false))
            editor.setLocationRenamed(data.getBoolean("extra_location_renamed", false))
            return editor
        }
    }
}
