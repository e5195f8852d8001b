/*
 * Builds and shows a dialog of surprise actions for the current landscape and dispatches the
 * chosen one. showSurpriseMenu fills surpriseItems from the landscape manifest, with ids from 100
 * mapped to event names in itemIds, and adds fixed items with ids 1, 2, 3, 11 and 12. It then
 * shows a dialog that is created once and reused. A click goes through
 * SurpriseMenuItemClickListener to selectItem and handleMenuId, which either posts work to the GL
 * thread or opens an external link. Every scene or game call is posted through glThreadController
 * and skipped if the controller has been disposed by then.
 */
package yo.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.ListView
import android.widget.Toast

import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

import common.core.AnalyticsCategory
import rs.lib.mp.Logger
import rs.lib.mp.thread.ThreadController

import app.lib.host.config.SettingsHolder
import app.lib.host.config.Store

import rs.lib.mp.Analytics
import rs.lib.mp.Platform
import rs.lib.mp.locale.Translator

import yo.app.App
import yo.app.R
import yo.app.game.football.core.FootballGame
import yo.host.AppHost
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection

class SurpriseMenu (private val menuController: OverflowMenuController){
    /**
     * Shared with the adapter created in showSurpriseMenu, so it is cleared and refilled in place
     * rather than replaced.
     */
    private val surpriseItems = ArrayList<OverflowItem>()
    private lateinit var surpriseMenuAdapter: OverflowMenuAdapter
    /**
     * Maps manifest item ids (100 and up) to the special event name each one triggers; it is
     * rebuilt on every showSurpriseMenu call.
     */
    private val itemIds = LinkedHashMap<Int, String>()
    private var dialog: AlertDialog? = null
    val app: App
        get() = menuController.getFragment().app

    private fun triggerAmelie() {
        val controller: ThreadController = app.glThreadController
        // Runs on the GL thread; the disposed check covers a controller disposed between posting
        // and running.
        controller.post {
            if (controller.isDisposed()) return@post
            val landscape = app.getGlScene().getLandscapeHost().getLandscape()
            landscape.specialEvent("amelie")
        }
    }

    val glThreadController: ThreadController
        get() = app.glThreadController

    private fun triggerFiesta() {
        val controller = glThreadController
        controller.post {
            if (controller.isDisposed()) return@post
            app.getGlScene().getLandscapeHost().getLandscape().specialEvent("fiesta")
        }
    }

    /**
     * An ActivityNotFoundException shows a translated error toast; any other failure is only
     * logged. The analytics event is logged whatever the outcome.
     */
    private fun openFillWordsLink() {
        val activity = app.activity
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://redirect.appmetrica.yandex.com/serve/REDIRECT_ID"))
        var errorText: String? = null
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            errorText = Translator.translate("Error")
        } catch (e: Exception) {
            Logger.error(e)
        }

        if (errorText != null) {
            Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show()
        }

        val map: MutableMap<String, String> = HashMap()
        map["name"] = "fillwords_menu_item_tap"
        Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
    }

    private fun startFootball() {
        val controller = glThreadController
        controller.post {
            if (controller.isDisposed()) return@post
            val gameRunner = app.getGameRunner()
            // Starts a match only when no game is already running, so repeated taps do not stack
            // games.
            if (gameRunner.getCurrentGame() == null) {
                gameRunner.startGame(FootballGame(app))
            }
        }
    }

    /**
     * Items 2, 3, 11 and 12 return early. Item 1 falls through to the itemIds lookup, which finds
     * nothing because manifest ids start at 100, so only the football start happens. Any other id
     * with no manifest entry does nothing.
     */
    private fun handleMenuId(menuId: Int) {
        when (menuId) {
            1 -> startFootball()
            2 -> {
                triggerFiesta()
                return
            }
            3 -> {
                triggerAmelie()
                return
            }
            12 -> {
                openFillWordsLink()
                return
            }
            11 -> {
                openStoreLink()
                return
            }
        }
        val eventName = itemIds[menuId]
        if (eventName != null) {
            val controller = glThreadController
            controller.post {
                if (controller.isDisposed()) return@post
                val landscape = app.getGlScene().getLandscapeHost().getLandscape()
                landscape.specialEvent(eventName)
            }
        }
    }

    /**
     * Same error handling as openFillWordsLink, but this method logs no analytics event.
     */
    private fun openStoreLink() {
        val activity = app.activity
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=APP_PACKAGE_ID"))
        var errorText: String? = null
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            errorText = Translator.translate("Error")
        } catch (e: Exception) {
            Logger.error(e)
        }

        if (errorText != null) {
            Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show()
        }
    }

    fun showSurpriseMenu() {
        val context = app.activity
        val remoteConfig = AppHost.getInstance().getRemoteConfig()
        surpriseItems.clear()
        // Both checkNotNull calls throw IllegalStateException if there is no selected location or
        // no landscape info for the resolved id, and then the menu is not shown.
        val id: String = checkNotNull(app.getModel().getLocationManager().getSelectedId())
        val info = checkNotNull(LandscapeInfoCollection.get(SettingsHolder.getLandscapeResolver().resolveLandscapeId(id)))
        val surpriseMenuUi = info.manifest.surpriseMenuUi
        itemIds.clear()
        // Starts at 100 to stay clear of the fixed item ids, which are all below it.
        var idCounter = 100
        if (surpriseMenuUi != null) {
            // A manifest with surprise UI but no children adds no items here.
            for (child in surpriseMenuUi.children ?: emptyList()) {
                itemIds[idCounter] = child.id
                val item = OverflowItem(idCounter, -1, Translator.translate(child.label))
                item.iconText = child.emoji
                surpriseItems.add(item)
                idCounter++
            }
        }

        val football = OverflowItem(1, -1, Translator.translate("Football"))
        football.iconText = "⚽"
        surpriseItems.add(football)

        val fiesta = OverflowItem(2, -1, Translator.translate("Fiesta"))
        fiesta.iconText = "🎈"
        surpriseItems.add(fiesta)

        // This item is offered only while the menu controller reports cloudy.
        if (menuController.isCloudy()) {
            val amelie = OverflowItem(3, -1, Translator.translate("Amelie"))
            amelie.iconText = "☁"
            surpriseItems.add(amelie)

        }

        val config = SettingsHolder.instance.licenseManager
        // The ad items appear only when ads are enabled, the licence is not unlimited, the store
        // is not the one excluded here, and neither the build nor the device is restricted.
        if (config.isAdsEnabled() && !config.isUnlimited() && Store.HUAWEI != SettingsHolder.store && !Platform.isRestrictedBuild && !Platform.isRestrictedDevice) {
            val language = Translator.getLanguage(Translator.getLocale())
            // The title is chosen from the locale's language: the Russian title when it is "ru",
            // compared case-insensitively, otherwise the other title.
            val title = if (language != null && "ru" == language.lowercase(Locale.getDefault())) "Сноу Глобус" else "Snow Globus"
            val snowGlobus = OverflowItem(11, -1, "$title - ${Translator.translate("Ad")}")
            snowGlobus.iconText = "🎄"
            surpriseItems.add(snowGlobus)

            // The word game item also depends on a remote config flag and is shown highlighted.
            if (remoteConfig.getBoolean("fillwords_show_menu_item")) {
                val fillWordsItem = OverflowItem(12, -1, "Игра в слова - ${Translator.translate("Ad")}")
                fillWordsItem.iconRes = R.drawable.fillwords_72x72
                fillWordsItem.hilite = true
                surpriseItems.add(fillWordsItem)
            }
        }

        // The dialog, view and adapter are built once; later calls only notify the adapter,
        // because surpriseItems was refilled in place.
        if (dialog == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.surprise_list_layout, null)
            val listView = view.findViewById<ListView>(R.id.list)
            val adapter = OverflowMenuAdapter(app.activity, surpriseItems)
            surpriseMenuAdapter = adapter
            listView.adapter = adapter

            val builder = AlertDialog.Builder(context)
            builder.setTitle(Translator.translate("Surprises"))
            builder.setView(view)

            val surpriseDialog = builder.create()
            // The listener receives the dialog so it can dismiss it after a choice.
            listView.setOnItemClickListener(SurpriseMenuItemClickListener(listView, this, surpriseDialog))

            dialog = surpriseDialog
        }
        else {
            surpriseMenuAdapter.notifyDataSetChanged()
        }

        dialog?.show()
    }

    companion object {
        @JvmName("selectItem")
        fun selectItem(parent: SurpriseMenu, menuId: Int) {
            parent.handleMenuId(menuId)
        }
    }
}
