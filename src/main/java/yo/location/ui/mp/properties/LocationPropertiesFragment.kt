/*
 * Shows and edits the properties of one location: home settings, landscape, season override, a
 * weather child fragment and the location id. The fragment holds no model state of its own. Every
 * section is redrawn from an observable of LocationPropertiesViewModel, and every user action is
 * passed back as a call on that view model. The view model is fetched in onCreate, observers are
 * attached in doCreateView, and start runs in onViewCreated, so all observers are in place before
 * the view model receives its arguments. The landscape picker answers through onActivityResult,
 * and the final answer leaves through finishWithResult.
 */
package yo.location.ui.mp.properties

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import core.android.event.EditorLaunchRequest
import core.android.event.PermissionRequest
import yo.lib.android.BaseFragment
import core.android.fragment.dialog.TextInputDialogBuilder
import core.android.landscape.picker.LandscapePicker
import core.base.host.ActivityHost
import core.android.permission.PermissionHelper
import core.app.res.main.R
import lib.android.ui.system.SystemSettings
import lib.android.ui.view.util.ViewUtil
import rs.lib.mp.AppFlags
import rs.lib.mp.Logger
import rs.lib.mp.locale.Translator
import yo.lib.android.view.YoSwitch
import yo.lib.mp.model.location.LocationUtil
import yo.lib.mp.model.location.season.SeasonMap
import yo.location.ui.mp.properties.model.LocationPropertiesViewModel
import yo.location.ui.mp.properties.model.LocationResult
import yo.location.ui.mp.properties.model.MenuState
import yo.location.ui.mp.properties.model.SeasonState

class LocationPropertiesFragment : BaseFragment() {
    private lateinit var rootView: ViewGroup
    /**
     * Holds only the rename dialog while it is open, so onStop can dismiss it; the dialog's own
     * dismiss callback resets it to null.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Assigned in onCreate; doCreateView and every handler below read it, so none of them may run
     * before onCreate.
     */
    private lateinit var viewModel: LocationPropertiesViewModel

    init {
        logTag = "LocationPropertiesFragment"
    }

    /**
     * Built when the fragment is constructed, so it exists before any permission request or result
     * reaches it.
     */
    private val permissionHelper = PermissionHelper(this)

    /**
     * Looked up on each access rather than cached, so it is valid only after doCreateView has set
     * rootView.
     */
    private val seasonSwitch: SwitchCompat
        get() = rootView.findViewById(R.id.override_season)

    /**
     * Always reports the back press as consumed and leaves the outcome to the view model; the
     * toolbar's navigation arrow takes the same path.
     */
    override fun onBackPressed(): Boolean {
        viewModel.onBackPressed()
        return true
    }

    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_location_properties, container, false) as ViewGroup
        val activity = activity as AppCompatActivity
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        activity.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Some observers skip null values, while homeState, menuState and weatherVisible ignore
        // the value and read the current state back from the view model; locationId passes null
        // on, so the id block can be hidden.
        viewModel.title.observe { value -> setTitle(value) }
        viewModel.homeState.observe { updateHomeSection() }
        viewModel.actionRequest.observe { value -> if (value != null) handleActionCode(value) }
        viewModel.toast.observe { value -> if (value != null) Toast.makeText(activity, value, Toast.LENGTH_SHORT).show() }
        viewModel.permissionRequest.observe { value -> if (value != null) requestPermissions(value) }
        viewModel.locationRestricted.observe { showLocationRestrictedDialog() }
        viewModel.result.observe { value -> if (value != null) returnResult(value) }
        viewModel.menuState.observe { updateMenu() }
        viewModel.renameRequest.observe { value -> if (value != null) showRenameDialog(value) }
        viewModel.landscapeName.observe { value -> if (value != null) updateLandscapeSection(value) }
        viewModel.seasonState.observe { value -> if (value != null) updateSeasonSection(value) }
        viewModel.seasonPicker.observe { value -> if (value != null) showSeasonPicker(value) }
        viewModel.seasonOverrideWarning.observe { value -> if (value != null) showOverrideWarning(value) }
        viewModel.weatherVisible.observe { updateWeatherFragment() }
        viewModel.locationId.observe { value -> updateLocationId(value) }

        return rootView
    }

    /**
     * Code 11 opens the system settings and code 12 opens the landscape picker; any other code is
     * ignored.
     */
    private fun handleActionCode(value: EditorLaunchRequest) {
        when (value.actionCode) {
            11 -> SystemSettings.openSettings(requireActivity())
            12 -> startLandscapePicker()
        }
    }

    private fun requestPermissions(value: PermissionRequest) {
        // A request without a callback throws IllegalStateException instead of being sent without
        // one.
        permissionHelper.requestPermissions(value.requestCode, value.permissions, value.callback ?: error("Required value was null."))
    }

    /**
     * The extra keys must stay exactly as written here, because whoever started this screen reads
     * the result under these strings.
     */
    private fun returnResult(value: LocationResult) {
        val intent = Intent()
        intent.putExtra("extra_location_id", value.locationId)
        intent.putExtra("exta_location_changed", value.isLocationChanged)
        intent.putExtra("extra_location_renamed", value.isLocationRenamed)
        Logger.log(logTag, "onResult: $value")
        finishWithResult(Activity.RESULT_OK, intent)
    }

    private fun startLandscapePicker() {
        // The request code 12 must match the check in onActivityResult, or the chosen landscape is
        // never delivered.
        val intent = LandscapePicker.createIntent(viewModel.landscapeId)
        startActivityForResult(intent, 12)
    }

    /**
     * Called with the override flag, so the caption and season name look enabled only while the
     * season is overridden.
     */
    private fun setOverrideEnabled(value: Boolean) {
        rootView.findViewById<View>(R.id.override_season_title).isEnabled = value
        rootView.findViewById<View>(R.id.season_name).isEnabled = value
    }

    private fun showLocationRestrictedDialog() {
        val activity = getActivity()
        val d = AlertDialog.Builder(activity)
        // The message joins two separately translated sentences with a single space.
        d.setMessage(Translator.translate("Location access restricted for YoWindow.") + " " + Translator.translate("Enable location access in YoWindow system settings."))
        val actionText: String = Translator.format("Open {0}", Translator.getAppName())
        // Only a positive button is set; closing the dialog in any other way does nothing further.
        d.setPositiveButton(actionText) { dialog: DialogInterface, _: Int ->
            startActivity(SystemSettings.createAppSettingsIntent(requireContext()))
        }
        d.create().show()
    }

    private fun showRenameDialog(value: String) {
        val activity = requireActivity()
        val b = TextInputDialogBuilder(activity)
        // Clearing the reference stops onStop from dismissing a dialog that is already gone.
        b.onDismissed = {
            alertDialog = null
        }

        // This lambda's value is the submitted text and shadows the current name passed into the
        // method.
        b.onTextSubmitted = { value ->
            this.viewModel.onRename(value)
        }

        // The dialog opens with the current name filled in as plain single-line text.
        alertDialog = b.create(Translator.translate("Rename"), Translator.translate("Name"), value, InputType.TYPE_CLASS_TEXT)
        alertDialog?.show()
    }

    private fun showOverrideWarning(value: String) {
        val title = Translator.translate("Warning").uppercase()
        val text = Translator.format("Do you really want to override the season for {0}?", value)
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(text)
        builder.setTitle(title)
        // OK confirms the override. Cancel calls dialog.cancel(), which reaches the cancel
        // listener below, so the switch goes back to off whenever the user does not confirm,
        // including on a back press.
        builder.setPositiveButton("OK") { _, _ -> viewModel.onSeasonOverrideConfirmed() }
        builder.setNegativeButton(Translator.translate("Cancel")) { dialog: DialogInterface, _: Int -> dialog.cancel() }
        builder.setOnCancelListener { seasonSwitch.isChecked = false }
        builder.create().show()
    }

    private fun showSeasonPicker(selectedSeason: Int) {
        // The list follows the order of SeasonMap.ids, so position i stands for ids[i]. Both
        // selectedSeason and the index sent to onSeasonSelected are positions in this list, not
        // season ids.
        val count = SeasonMap.names.size
        val seasonList = Array(count) { "" }
        for (i in 0 until count) {
            // A season with no name gets an empty key, which is still passed to the translator.
            val key = SeasonMap.names[SeasonMap.ids[i]] ?: ""
            val nameLoc = Translator.translate(key)
            seasonList[i] = nameLoc
        }

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(Translator.translate("Override current season"))
        // Picking an item dismisses the dialog rather than cancelling it, so the cancel listener
        // does not run and the switch stays on.
        builder.setSingleChoiceItems(seasonList, selectedSeason) { dialog, index ->
            dialog.dismiss()
            viewModel.onSeasonSelected(index)
        }
        // Leaving the picker without a choice turns the override switch back off.
        builder.setOnCancelListener { seasonSwitch.isChecked = false }
        builder.create().show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared before inflating, so repeated calls do not add the items twice.
        menu.clear()
        // The cast throws if menuState has no value yet.
        val menuState = viewModel.menuState.value as MenuState
        inflater.inflate(R.menu.location_properties, menu)

        val renameItem = menu.findItem(R.id.action_rename)
        renameItem.title = Translator.translate("Rename")
        renameItem.isVisible = menuState.isRenameVisible
        val makeHomeItem = menu.findItem(R.id.action_make_home)
        makeHomeItem.title = Translator.translate("Set as Home")
        makeHomeItem.isVisible = menuState.isMakeHomeVisible
    }

    override fun onDestroyView() {
        // The view model is notified before super tears down the view.
        viewModel.onViewDestroyed()

        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_make_home) {
            viewModel.onMakeHomeClick()
            return true
        } else if (item.itemId == R.id.action_rename) {
            viewModel.onRenameClick()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val advancedSectionRoot = rootView.findViewById<View>(R.id.advanced_section)
        // The advanced section appears only when the global showAdvanced flag is set.
        advancedSectionRoot.visibility = if (AppFlags.showAdvanced) View.VISIBLE else View.GONE
        rootView.findViewById<TextView>(R.id.advanced_title).text = Translator.translate("Advanced")
        val args = arguments
        // Without arguments the view model is never started, and the sections stay as the layout
        // inflated them.
        if (args != null) {
            viewModel.start(LocationArguments.fromBundle(args))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.info(logTag, "onActivityResult: request=$requestCode, result=$resultCode")
        // Only a successful result from the landscape picker is handled. A result without the
        // extra returns early, so super is skipped in that case.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            val landscapeId = data?.getStringExtra("selectedLandscapeId") ?: return
            viewModel.onLandscapeSelected(landscapeId)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment through ViewModelProviders and survives
        // configuration changes, but it gets a new activity host each time onCreate runs.
        viewModel = ViewModelProviders.of(this).get(LocationPropertiesViewModel::class.java)
        viewModel.setActivityHost(ActivityHost(requireActivity()))
        setHasMenu(true)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // Request codes owned by the helper stop here; all others go on to super.
        if (permissionHelper.handlesRequestCode(requestCode)) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun updateLandscapeSection(value: String) {
        rootView.findViewById<TextView>(R.id.landscape_title).text = Translator.translate("Landscape")
        rootView.findViewById<TextView>(R.id.landscape_name).text = value
        // Each update sets a new click listener in place of the previous one.
        rootView.findViewById<View>(R.id.landscape_section).setOnClickListener { viewModel.onLandscapeClick() }
    }

    private fun updateWeatherFragment() {
        // The cast throws if weatherVisible has no value.
        val visible = viewModel.weatherVisible.value as Boolean
        val titleTextView = rootView.findViewById<TextView>(R.id.weather_caption)
        ViewUtil.setVisible(titleTextView, visible)
        if (!visible) {
            // When weather is hidden, any weather child fragment already shown is removed.
            val fragment = childFragmentManager.findFragmentById(R.id.weather_container)
            if (fragment != null) {
                childFragmentManager.beginTransaction().remove(fragment).commit()
            }
            return
        }

        titleTextView.text = Translator.translate("Weather")
        // Each visible update puts a fresh instance for the current weatherLocationId in place of
        // the previous one.
        val fragment = WeatherPropertiesFragment.newInstance(viewModel.weatherLocationId)
        childFragmentManager.beginTransaction().replace(R.id.weather_container, fragment).commit()
    }

    override fun onStop() {
        // The rename dialog is dismissed when the fragment stops, so it is not left showing.
        val dialog = alertDialog
        dialog?.dismiss()

        super.onStop()
    }

    private fun updateSeasonSection(value: SeasonState) {
        // Section visibility depends only on the global showSeasons flag; the contents are updated
        // even while the section is hidden.
        rootView.findViewById<View>(R.id.season_section).visibility = if (AppFlags.showSeasons) View.VISIBLE else View.GONE
        val overrideCaption: TextView = rootView.findViewById(R.id.override_season_title)
        overrideCaption.text = Translator.translate("Override current season")
        overrideCaption.setOnClickListener { viewModel.onOverrideSeasonClick() }

        val seasonName: TextView = rootView.findViewById(R.id.season_name)
        seasonName.setOnClickListener { viewModel.onSeasonClick() }
        seasonName.text = value.seasonName

        val seasonSwitch: SwitchCompat = seasonSwitch
        // The listener is detached while the checked state is set from the model, so this update
        // is not sent back to onOverrideSeasonChanged, and it is attached again afterwards.
        seasonSwitch.setOnCheckedChangeListener(null)
        seasonSwitch.isChecked = value.isOverridden
        seasonSwitch.setOnCheckedChangeListener { _, isChecked -> viewModel.onOverrideSeasonChanged(isChecked) }

        setOverrideEnabled(value.isOverridden)
    }

    private fun updateLocationId(value: String?) {
        // A null id hides the whole id block; only a non-null id fills the title and formatted
        // text.
        val visible = value != null
        val viewContainer: View = rootView.findViewById(R.id.locationIdBlock)
        ViewUtil.setVisible(viewContainer, visible)
        if (visible) {
            val titleTextView = rootView.findViewById<TextView>(R.id.location_id_title)
            titleTextView.text = Translator.translate("Location ID")

            val value = value ?: error("Required value was null.")
            val textView = rootView.findViewById<TextView>(R.id.location_id)
            textView.text = LocationUtil.formatId(value)
            ViewUtil.setVisible(textView, visible)
        }
    }

    private fun updateHomeSection() {
        // Throws if homeState has no value when this runs.
        val homeState = viewModel.homeState.value ?: error("Required value was null.")
        Logger.log(logTag, "updateHomeSection: $homeState")
        val container = rootView.findViewById<View>(R.id.home_properties)
        ViewUtil.setVisible(container, homeState.isVisible)
        // When hidden, the inner views are not updated and keep their earlier contents until the
        // section is shown again.
        if (!homeState.isVisible) return

        val photo = container.findViewById<View>(R.id.image_home) as ImageView
        photo.setImageResource(homeState.imageResId)

        val useCurrentLocation = container.findViewById<View>(R.id.use_current) as YoSwitch
        val text: String = Translator.translate("Use current location")
        useCurrentLocation.text = text
        // Same detach, set and reattach order as the season switch, so setting the state from the
        // model does not call onUseCurrentLocationChanged.
        useCurrentLocation.setOnCheckedChangeListener(null)
        useCurrentLocation.isChecked = homeState.isUseCurrentLocation
        useCurrentLocation.setOnCheckedChangeListener { _, value -> viewModel.onUseCurrentLocationChanged(value) }

        val locationDetail = container.findViewById<TextView>(R.id.location_name)
        locationDetail.text = homeState.locationName
    }
}
