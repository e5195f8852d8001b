/*
 * Builds and shows the main screen's overflow popup menu and carries out the action for each
 * entry. open() rebuilds the item list from license state, build and developer flags, remote
 * config, screen orientation and wallpaper support. It then sizes the list to its widest row and
 * shows a PopupWindow at the top corner of the main content. Taps go through onMenuItemClick,
 * which acts by item id and then closes the menu through dismiss(). menuWindow holds the open
 * state: open() returns early while it is set, and dismiss() clears it. start() must run before a
 * tap reaches the surprise or debug menu, because it creates those lateinit controllers; it also
 * hooks the app load task to track whether current weather counts as cloudy, and stop() removes
 * what start() subscribed.
 */
package yo.activity

import android.annotation.SuppressLint
import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Toast
import app.lib.host.config.SettingsHolder as HostModel
import app.lib.host.config.Store
import common.app.model.ui.promo.FullVersionPromo
import common.core.AnalyticsCategory
import lib.core.LibContext
import lib.android.DeviceInfo
import rs.lib.mp.Logger
import lib.android.intent.utils.IntentUtil
import lib.android.task.LoadTask
import lib.android.ui.PopupWindowUtil
import rs.lib.mp.Analytics
import rs.lib.mp.ErrorReporter
import rs.lib.mp.RsFlags as DebugFlags
import rs.lib.mp.Threads
import rs.lib.mp.event.BaseEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.locale.Translator
import rs.lib.mp.time.TimeUtil
import yo.app.R
import yo.app.view.ads.InterstitialOwner
import yo.app.view.ads.RewardedVideoOwner
import yo.host.AppHost
import yo.host.prefs.app.AppPrefs
import yo.host.prefs.app.DeveloperPrefs
import yo.host.prefs.app.RatePrefs
import yo.host.promo.AdUnlockDialog
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationInfoUtil
import yo.lib.mp.model.location.RadarSupport

/**
 * Acts as the click listener for the three header buttons of the popup layout; list rows go
 * through itemClickListener instead.
 */
@SuppressLint("RtlHardcoded")
class OverflowMenuController(
    private val fragment: MainFragment
) : View.OnClickListener {

    /**
     * The app load task captured in start() and cleared in stop(). updateCloudyState() and the
     * video capture item do nothing while it is null or cancelled.
     */
    private var loadTask: LoadTask? = null

    private lateinit var surpriseMenu: SurpriseMenu
    /**
     * Non-null only between a successful showAtLocation in open() and the next dismiss().
     */
    private var menuWindow: PopupWindow? = null
    /**
     * Rebuilt by buildMenuItems() on every open(). onMenuItemClick indexes it by list position, so
     * its order must stay the same as the adapter's.
     */
    private val items = ArrayList<OverflowItem>()
    private var cloudy = false
    /**
     * Last orientation seen by configListener. It starts at 0, so the first configuration event
     * always stores the real value.
     */
    private var orientation: Int = 0
    /**
     * True only after the load task callback has added updateListener, so stop() removes the
     * listener only if it was actually added.
     */
    private var registered = false

    private lateinit var debugMenuController: DebugMenuController

    /**
     * Closes an open menu when the orientation changes, for example portrait to landscape. The
     * list width and position were computed for the old layout, and buildMenuItems() chooses the
     * Locations item by orientation.
     */
    private val configListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            val event = e as ConfigurationChangeEvent
            if (orientation != event.configuration.orientation) {
                orientation = event.configuration.orientation
                if (menuWindow != null) {
                    dismiss()
                }
            }
        }
    }

    private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> onMenuItemClick(parent, view, position, id) }

    init {
        // Registered at construction rather than in start(), and removed in stop().
        fragment.mainActivity.configChange.add(configListener)
    }

    /**
     * Fires on each info load of the current location and re-evaluates cloudiness.
     */
    private val updateListener = object : EventListener<BaseEvent> {
        override fun onEvent(e: BaseEvent?) {
            updateCloudyState()
        }
    }

    /**
     * Creates the debug and surprise menu controllers, then defers the cloudiness check and the
     * location subscription until the app load task finishes. The callback skips everything if the
     * task stored in loadTask has been cancelled.
     */
    fun start() {
        val yoApp = fragment.app
        debugMenuController = DebugMenuController(yoApp)
        surpriseMenu = SurpriseMenu(this)
        val task = yoApp.loadTask
        task.onFinish {
            val current = loadTask
            if (current != null && current.isCancelled) return@onFinish
            updateCloudyState()
            registered = true
            // Subscribes to the location that is current when loading finishes; stop()
            // unsubscribes from whatever getCurrent() returns at that later time.
            yoApp.locationManager.getCurrent().infoLoad.add(updateListener)
        }
        loadTask = task
    }

    /**
     * Detaches the configuration listener and the location listener. Clearing loadTask makes any
     * later updateCloudyState() return at once.
     */
    fun stop() {
        fragment.mainActivity.configChange.unsubscribe(configListener)
        if (registered) {
            registered = false
            fragment.app.locationManager.getCurrent().infoLoad.remove(updateListener)
        }
        loadTask = null
    }

    /**
     * Reads the current cloud value from the weather model and treats exactly "partlyCloudy",
     * "fair" and "mostlyCloudy" as cloudy; any other value, including null, gives false.
     */
    private fun updateCloudyState() {
        val task = loadTask ?: return
        if (task.isCancelled) return
        val condition = fragment.app.mainController.context.model.momentModel.weather.current.clouds.value
        val cloudy = condition == "partlyCloudy" || condition == "fair" || condition == "mostlyCloudy"

        // The flag is computed on the calling thread, but it is stored through a post to the main
        // thread.
        Threads.getMainThread().post {
            setCloudy(cloudy)
        }
    }

    fun setCloudy(cloudy: Boolean) {
        this.cloudy = cloudy
    }

    fun isCloudy(): Boolean {
        return cloudy
    }

    fun getMainActivity(): MainActivity {
        return fragment.mainActivity
    }

    fun getFragment(): MainFragment {
        return fragment
    }

    /**
     * Rebuilds items from scratch, and the order of additions is the order shown in the menu.
     * Separators are added as their own entries, so list positions count them too.
     */
    private fun buildMenuItems() {
        val orientation = fragment.requireActivity().resources.configuration.orientation

        val variables = AppHost.getInstance().remoteConfig

        items.clear()
        val d = HostModel.instance.licenseManager.isFreeVersion
        if (d) {
            val offValue = variables.discountPercent
            // A discount of 0 hides the sale entry. For example, 30 gives the title "Sale! 30%
            // off" with a "Get Full Version" subtitle, and only free-version users see it.
            if (offValue != 0L) {
                val text = Translator.format("Sale! {0}% off", "" + offValue)
                val item = OverflowItem(19, 3, R.drawable.ic_yowindow_24, Translator.get(text))
                item.subtitle = Translator.get("Get Full Version")
                items.add(item)
            }
        }

        // The Test and Debug entries show in debug builds or in developer mode. They have no
        // drawable and use an emoji as iconText instead.
        if (DebugFlags.isDebug || DeveloperPrefs.isDeveloperMode()) {
            val text = "Test"
            val item = OverflowItem(101, -1, text)
            item.iconText = "\uD83D\uDE80"
            items.add(item)
        }

        if (DeveloperPrefs.isDeveloperMode() || DebugFlags.isDebug) {
            val text = "Debug"
            val item = OverflowItem(102, -1, text)
            item.iconText = "\uD83C\uDF5E"
            items.add(item)
        }

        // These capture-mode entries exist only in internal builds and only while their own mode
        // flag is on.
        if (DebugFlags.isInternalBuild) {
            if (DebugFlags.isStoreShotsMode) {
                items.add(OverflowItem(14, -1, Translator.get("Store shots")))
            }

            if (DebugFlags.isVideoCaptureMode) {
                items.add(OverflowItem(15, -1, Translator.get("Video capture")))
            }
        }

        // The Locations entry is added only on large screens in landscape.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && DeviceInfo.isLargeScreen) {
            val item = OverflowItem(21, R.drawable.ic_location_city_grey_24dp, Translator.get("Locations"))
            items.add(item)
        }

        if (variables.getBoolean("show_landscape_menu_item")) {
            val item = OverflowItem(17, R.drawable.ic_landscape_gray600_24dp, Translator.get("Landscape"))
            items.add(item)
        }

        val item = OverflowItem(20, R.drawable.ic_cloud_queue_grey_24dp, Translator.get("Weather"))
        items.add(item)
        val place = fragment.location

        // A missing location counts as having no meaningful coordinates.
        val hasLatLon = place?.isLatLonMeaningful() ?: false
        // The remote flag turns radar on regardless of coordinates; without it, radar needs
        // meaningful lat/lon. The store check below then turns it off for one store, whatever the
        // flag says.
        var enableRadar = if (variables.getBoolean("foreca_radar_enabled")) true else hasLatLon
        if (HostModel.store == Store.AMAZON) {
            enableRadar = false
        }

        var iconRes = R.drawable.ic_map_grey600_24dp
        var title = Translator.get("Map")
        // The entry is named and iconed Radar when the place has coordinates or its id is
        // radar-supported, and Map otherwise. It is added only if enableRadar is true.
        if (hasLatLon || place != null && RadarSupport.isSupported(place.id)) {
            iconRes = R.drawable.ic_radar_grey600_24dp
            title = Translator.get("Radar")
        }

        if (enableRadar) {
            items.add(OverflowItem(12, iconRes, title))
        }

        var optionsTitle = Translator.get("Options")
        // If "Options" has no different translation, the English label "Settings" is shown
        // instead.
        if (optionsTitle == "Options") {
            optionsTitle = "Settings"
        }
        items.add(OverflowItem(1, R.drawable.ic_settings_vector_grey600_24dp, optionsTitle))

        items.add(OverflowItem.createSeparator())

        items.add(OverflowItem(2, R.drawable.ic_share_grey600_24dp, Translator.get("Share")))

        // The wallpaper entry is shown only when all of these hold: the store is not the excluded
        // one, our live wallpaper is not already running, the change-live-wallpaper intent
        // resolves, and on newer SDKs setting the wallpaper is allowed and supported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            if (HostModel.store != Store.AMAZON) {
                val wallpaperManager = WallpaperManager.getInstance(fragment.getActivity())

                if (wallpaperManager != null) {
                    var live: WallpaperInfo? = null
                    try {
                        // If reading the current wallpaper info throws, the catch leaves live as
                        // null, so the code continues as if no live wallpaper were set.
                        live = wallpaperManager.wallpaperInfo
                    } catch (e: Exception) {
                        // treated as no live wallpaper
                    }
                    // Counts as ours only when the live wallpaper's service name matches and the
                    // host also reports the wallpaper as running.
                    val usingOurWallpaper = live != null && "yo.wallpaper.Wallpaper" == live.serviceName && AppHost.getInstance().isWallpaperRunning()

                    val componentName = ComponentName(
                        fragment.requireActivity().packageName,
                        "yo.wallpaper.Wallpaper"
                    )

                    val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName)

                    var show = !usingOurWallpaper && IntentUtil.isIntentResolvable(fragment.requireActivity(), intent)

                    // Any exception from these capability queries hides the entry.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed) {
                            show = false
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported) {
                            show = false
                        }
                    } catch (e: Exception) {
                        show = false
                    }


                    if (show) {
                        val menuItem = OverflowItem(5, R.drawable.ic_now_wallpaper_grey600_24dp, Translator.get("Wallpaper"))
                        items.add(menuItem)
                    }
                }
            }
        }

        // The rate entry shows unless the host hides it. If it is allowed, it shows while the app
        // is unrated or while a preference keeps it always visible.
        if (!HostModel.isRateHidden && (RatePrefs.isRateAlwaysVisible() || !AppPrefs.isRated())) {
            val item = OverflowItem(10, R.drawable.ic_heart_outline_grey600_24dp, Translator.get("Rate YoWindow"))
            items.add(item)
        }

        items.add(OverflowItem(11, R.drawable.ic_ambulance, Translator.get("Problem?")))

        val isFbReaderInstalled = IntentUtil.isPackageInstalled(getMainActivity(), "org.geometerplus.zlibrary.ui.android") || IntentUtil.isPackageInstalled(getMainActivity(), "com.fbreader")

        val c = HostModel.instance.licenseManager

        // The promo entry, with its own separator, is shown only in the free, non-unlocked version
        // and never in capture modes. Internal builds always show it; other builds show it when
        // the package is not installed and the remote flag is on.
        if (c.isFreeVersion && !c.isUnlocked && (DebugFlags.isInternalBuild || !isFbReaderInstalled && variables.getBoolean("fb_reader_show_menu_item")) && !DebugFlags.isStoreShotsMode && !DebugFlags.isVideoCaptureMode) {

            // The title comes straight from remote config, untranslated.
            val text = variables.getString("fb_reader_menu_item_text")
            items.add(OverflowItem.createSeparator())
            items.add(OverflowItem(18, 2, R.drawable.ic_fb_reader, text))
        }

        val notificationText = variables.getString("overflow_notification_text")
        // A null or empty notification text means no notification entry.
        if ("" != notificationText && notificationText != null) {
            // When overflow_notification_not_ad is true, the entry is shown to everyone with type
            // 0. Otherwise it is shown only to free users with type 2.
            val monForPaid = !variables.getBoolean("overflow_notification_not_ad")
            if (!monForPaid || c.isFreeVersion) {
                val type = if (monForPaid) 2 else 0
                items.add(OverflowItem(16, type, R.drawable.ic_yowindow_24, Translator.get(notificationText)))
            }
        }
    }

    /**
     * Each header button closes the menu before starting its action.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.alarm -> {
                dismiss()
                openAlarmSettings()
            }
            R.id.refresh -> {
                dismiss()
                updateWeather()
            }

            R.id.surprise -> {
                dismiss()
                surpriseMenu.showSurpriseMenu()
            }
        }
    }


    fun openAlarmSettings() {
        Logger.info("OverflowMenuController.onAlarmSettings()")
        AlarmListActivity.open(getMainActivity())
    }

    /**
     * Each call logs, and it does nothing beyond logging a warning while a menu is already shown.
     */
    fun open() {
        Logger.info("OverflowMenuController.open()")

        if (menuWindow != null) {
            Logger.warning("Popup menu is already open")
            return
        }

        // Items are rebuilt after the already-open check, so each opening reflects current flags
        // and remote config while the shown list is left as it is.
        buildMenuItems()

        // The popup is built fresh each time, with a new adapter over the rebuilt items list.
        LibContext.getInstance().soundManager.playClick()
        val popupView = this.fragment.layoutInflater.inflate(R.layout.overflow_menu_layout, null)
        popupView.findViewById<View>(R.id.refresh).setOnClickListener(this)
        popupView.findViewById<View>(R.id.alarm).setOnClickListener(this)
        popupView.findViewById<View>(R.id.surprise).setOnClickListener(this)
        val listView = popupView.findViewById<ListView>(R.id.overflow_menu_list)
        val adapter = OverflowMenuAdapter(getMainActivity(), items)
        listView.adapter = adapter
        listView.onItemClickListener = itemClickListener

        // The list is made 5% wider than its widest row. For example, a widest row of 200 px gives
        // a list width of 210 px.
        val maxItemWidth = measureMaxItemWidth(fragment.requireActivity(), adapter)

        listView.layoutParams.width = (maxItemWidth * 1.05f).toInt()

        val popupWindow = PopupWindow(fragment.getActivity())
        popupWindow.contentView = popupView
        // These fixed sizes are followed by setWindowLayoutMode, which requests wrap-content
        // sizing for the window.
        popupWindow.width = 500
        popupWindow.height = 500
        // Focusable plus outside-touchable lets a tap outside or a back press close the popup.
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(fragment.requireActivity().resources.getDrawable(R.drawable.overflow_rect))
        popupWindow.isOutsideTouchable = true
        PopupWindowUtil.setElevation(popupWindow, 8f)

        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Routes every close path, including outside taps, through dismiss(), so menuWindow is
        // cleared and the fragment is told the menu closed.
        popupWindow.setOnDismissListener { dismiss() }

        // Set the position.
        val parentView = fragment.requireActivity().findViewById<View>(R.id.main_content)
        val uiScale = fragment.app.mainController.stage.uiManager.dpiScale
        // The popup sits 4 dp from the top and the side edge. For example, a scale of 2.5 gives a
        // 10 px offset.
        val spaceOffset = (4 * uiScale).toInt()
        popupWindow.animationStyle = R.style.PopupAnimation
        try {
            // The popup is anchored to the top-left corner in right-to-left locales and to the
            // top-right corner otherwise.
            popupWindow.showAtLocation(parentView, Gravity.TOP or (if (Translator.isRtl) Gravity.LEFT else Gravity.RIGHT), spaceOffset, spaceOffset)
            // Stored only once shown, so later open() calls return early until dismiss() runs.
            menuWindow = popupWindow
        } catch (e: Exception) {
            // If showing fails, the error is logged and menuWindow stays null, so a later open()
            // can try again.
            Logger.error(e)
        }

        // For free users, except on one SDK level and one store, this starts loading the rewarded
        // and interstitial ads if neither is loading or loaded already. The radar unlock dialog in
        // onMenuItemClick is later given these same owners.
        if (HostModel.instance.licenseManager.isFreeVersion && Build.VERSION.SDK_INT != 0x1A && HostModel.store != Store.HUAWEI) {
            val rewardedVideoOwner: RewardedVideoOwner = fragment.app.rewardedVideoOwner
            if (!rewardedVideoOwner.isLoading && !rewardedVideoOwner.isLoaded) rewardedVideoOwner.load()

            val interstitialOwner: InterstitialOwner = fragment.app.interstitialOwner
            if (!interstitialOwner.isLoading && !interstitialOwner.isLoaded) interstitialOwner.load()
        }
    }

    /**
     * Maps the geoname id of the selected location's resolved info to a chat link. Only three ids
     * have a link; every other place gives null.
     */
    private fun getChatUrl(): String? {
        val locationManager = fragment.app.locationManager
        val place = locationManager.selectedLocation.resolvedId
        val infoOfResult = LocationInfoCollection.get(place)
        val geoId = LocationInfoUtil.getGeonameId(infoOfResult)

        if ("498817" == geoId) {
            return "https://t.me/joinchat/INVITE_CODE_1"
        }

        if ("524901" == geoId) {
            return "https://t.me/joinchat/INVITE_CODE_2"
        }

        if ("703448" == geoId) {
            return "https://t.me/joinchat/INVITE_CODE_3"
        }

        return null
    }

    /**
     * With no link for the place, an IllegalStateException is reported and nothing is opened.
     */
    private fun openChat() {
        val chatUrl = getChatUrl()
        if (chatUrl == null) {
            val exception = IllegalStateException("chat url is null")
            ErrorReporter.logException(exception)
            return
        }

        IntentUtil.openUrl(chatUrl)
    }

    // parent is the ListView
    // view is the selected item
    // id is the table row id
    private fun onMenuItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val variables = AppHost.getInstance().remoteConfig
        val item = this.items[position]
        val itemId = item.id
        // Type 1 entries do nothing when tapped and leave the menu open.
        if (item.type == 1) {
            return
        }

        val c = HostModel.instance.licenseManager

        val app = fragment.app
        if (itemId == 11) {
            fragment.openProblemReport()
        }

        // Radar opens at once if radar or the whole app is unlocked. Otherwise the ad-unlock
        // dialog is shown, and its unlock callback records the time and opens radar.
        if (itemId == 12) {
            if (c.isRadarUnlocked || c.isUnlocked) {
                fragment.openRadar()
            } else {
                val now = TimeUtil.now()
                var firstAdDate = AppPrefs.getRadarAdTime()
                if (DebugFlags.isDebug) {
                    // Debug builds always reset the free-day counter to 0.
                    AppPrefs.setRadarDaysLeft(0)
                }

                var daysLeft = AppPrefs.getRadarDaysLeft()

                // Each tap decrements the stored counter while it is non-zero, a first-ad time is
                // stored, and getDaysBetween reports a non-zero gap between that time and now. For
                // example, 3 becomes 2 and is saved.
                if (daysLeft != 0 && TimeUtil.getDaysBetween(firstAdDate, now) != 0L && firstAdDate != 0L) {
                    daysLeft--
                    AppPrefs.setRadarDaysLeft(daysLeft)
                }

                val adFragment = AdUnlockDialog(fragment.getActivity(), Translator.get("Radar") + "/" + Translator.get("Map"), Translator.get("See where rain and clouds are moving."), 3)
                adFragment.setPreviewImage(R.drawable.radar_preview)
                adFragment.setPreviewUrl("http://app-maker.example/img/forever/radar_preview", "ru")
                adFragment.isCloseable = false
                adFragment.setDaysLeft(daysLeft)
                // A negative counter is reported with its value, but the dialog is still shown.
                if (daysLeft < 0) {
                    ErrorReporter.setInt("daysLeft", daysLeft)
                    val exception = Exception("daysLeft < 0")
                    ErrorReporter.logException(exception)
                }

                val isDebug = DebugFlags.isDebug
                if (isDebug) {
                    firstAdDate = 0
                }

                // ads are attached once the free days are used up and half an hour has passed since the first ad
                if ((daysLeft <= 0 || isDebug) && firstAdDate != 0L && now - firstAdDate > 30 * 60 * 1000) {
                    adFragment.setAdOwners(app.rewardedVideoOwner, app.interstitialOwner)
                }
                // The unlock callback gets the tap-time value of now, not the unlock time.
                adFragment.setOnUnlock { fetchAfterRadar(now) }
                adFragment.show()
            }
        }

        if (itemId == 14) {
            val storeShotsController = app.storeShotsController
            storeShotsController.start()
        }

        if (itemId == 15) {
            // Video capture starts only after the load task finishes. After stop() has cleared
            // loadTask, this tap does nothing.
            loadTask?.onFinish { app.videoCaptureController.start() }
        }

        if (itemId == 1) {
            fragment.openSettings()
        }

        if (itemId == 2) {
            share()
        }

        if (itemId == 4) {
            updateWeather()
        }

        if (itemId == 5) {
            val map = HashMap<String, String?>()
            map["name"] = "menu_open_wallpaper"
            Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
            fragment.openWallpaper()
        }

        if (itemId == 10) {
            val map = HashMap<String, String?>()
            map["name"] = "menu_rate"
            Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
            // The app is marked as rated as soon as the entry is tapped, so the entry disappears
            // on the next open unless it is kept always visible.
            AppPrefs.markRated()
            // With five_star_trick off, the rate page opens directly and the method returns here.
            // With it on, the fragment's rate controller dialog is shown instead.
            if (!variables.getBoolean("five_star_trick")) {
                fragment.openRateApp()
                return
            } else {
                fragment.rateController.show()
            }
        }

        if (itemId == 20) {
            fragment.openWeather()
        }

        if (itemId == 21) {
            fragment.openLocations()
        }

        if (itemId == 22) {
            openChat()
        }

        if (itemId == 17) {
            val map = HashMap<String, String?>()
            map["name"] = "menu_open_landscape"
            Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
            fragment.landscapeOrganizer.open(null, null)
        }

        if (itemId == 18) {
            var fbReaderMenuItemUrl = variables.getString("fb_reader_menu_item_url")
            // One store replaces the remote-config URL with a fixed store link. Otherwise a null
            // URL means nothing happens.
            if (HostModel.store == Store.HUAWEI) {
                fbReaderMenuItemUrl = "https://appgallery.huawei.com/#/app/APP_ID?subsource=APP_ID"
            }

            if (fbReaderMenuItemUrl != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(fbReaderMenuItemUrl)
                // This startActivity has no catch, unlike the notification entry below.
                getMainActivity().startActivity(intent)

                val map = HashMap<String, String?>()
                map["name"] = "fb_reader_menu_item_tap"
                Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
            }
        }

        if (itemId == 19) {
            FullVersionPromo.open(fragment.requireActivity(), false)
        }

        if (itemId == 16) {
            val url = variables.getString("overflow_notification_url")
            // If no activity can handle the URL, a translated "Error" toast is shown instead.
            if (url != null) {
                val intent =  Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                try {
                    getMainActivity().startActivity(intent)
                }
                catch (e: ActivityNotFoundException)
                {
                    Toast.makeText(getMainActivity(), Translator.get("Error"), Toast.LENGTH_SHORT).show()
                }
            }
        }

        if (itemId == 101) {
            fragment.testController.open()
        }

        if (itemId == 102) {
            debugMenuController.open()
        }
        // Most taps end here, after the action has started.
        dismiss()
    }

    /**
     * Stores the unlock time as the first-ad time. The next radar tap measures both the day gap
     * and the half-hour gap from this moment.
     */
    private fun fetchAfterRadar(now: Long) {
        AppPrefs.setRadarAdTime(now)
        getFragment().openRadar()
    }


    private fun share() {
        val map = HashMap<String, String?>()
        map["name"] = "menu_share"
        Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)

        fragment.openShare()
    }

    /**
     * Logs the tap as an analytics action, then asks the app to update the weather.
     */
    private fun updateWeather() {
        Logger.info("OverflowMenuController.onUpdateWeather()")

        val map = HashMap<String, String?>()
        map["name"] = "menu_update_weather"
        Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)

        val app = fragment.app
        app.updateWeather()
    }

    /**
     * Safe to call when no menu is shown. It always clears the open state and notifies the
     * fragment.
     */
    private fun dismiss() {
        menuWindow?.dismiss()
        menuWindow = null
        fragment.onOverflowMenuClosed()
    }

    companion object {
        /**
         * Inflates each row through the adapter into a throwaway FrameLayout parent and measures
         * it unconstrained; measure(0, 0) passes UNSPECIFIED specs. It returns the largest
         * measured width, or 0 for an empty adapter.
         */
        fun measureMaxItemWidth(context: Context, adapter: Adapter): Int {
            val frameLayout = FrameLayout(context)
            val count = adapter.count
            var maxWidth = 0
            var itemView: View? = null
            for (position in 0 until count) {
                // The previous row view is passed back as the convert view, so rows may reuse one
                // view while being measured.
                itemView = adapter.getView(position, itemView, frameLayout)
                itemView.measure(0, 0)
                val itemWidth = itemView.measuredWidth
                if (itemWidth > maxWidth) {
                    maxWidth = itemWidth
                }
            }
            return maxWidth
        }
    }
}
