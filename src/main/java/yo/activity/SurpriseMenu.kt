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
import rs.lib.mp.Logger as Log
import rs.lib.mp.thread.ThreadController

import app.lib.host.config.SettingsHolder
import app.lib.host.config.Store

import rs.lib.mp.Analytics
import rs.lib.mp.Platform
import rs.lib.mp.locale.Translator as Localization

import yo.app.App as YoApp
import yo.app.R
import yo.app.game.football.core.FootballGame
import yo.host.AppHost
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection

class SurpriseMenu (private val host: OverflowMenuController){
    private val surpriseItems = ArrayList<YoMenuItem>()
    private lateinit var surpriseMenuAdapter: SurpriseMenuAdapter
    private val itemIds = LinkedHashMap<Int, String>()
    private var dialog: AlertDialog? = null
    val app: YoApp
        get() = host.getFragment().app

    private fun triggerAmelie() {
        val controller: ThreadController = app.glThreadController
        controller.post {
            // Skips the work if the controller was disposed before the posted block ran.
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

    private fun openRedirectLink() {
        val activity = app.activity
        // Only a missing handler gets a toast. Other failures are just logged. The analytics event
        // is sent either way.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://redirect.appmetrica.yandex.com/serve/REDIRECT_ID"))
        var errorText: String? = null
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            errorText = Localization.translate("Error")
        } catch (e: Exception) {
            Log.error(e)
        }

        if (errorText != null) {
            Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show()
        }

        val map: MutableMap<String, String> = HashMap()
        map["name"] = "fillwords_menu_item_tap"
        Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
    }

    private fun launchFillWords() {
        val controller = glThreadController
        controller.post {
            if (controller.isDisposed()) return@post
            val gameRunner = app.getGameRunner()
            if (gameRunner.getCurrentGame() == null) {
                // Starts only when no game is already running.
                gameRunner.startGame(FootballGame(app))
            }
        }
    }

    private fun handleMenuId(menuId: Int) {
        when (menuId) {
            // No return here, so it falls through to the itemIds lookup. That finds nothing,
            // because manifest ids start at 100.
            1 -> launchFillWords()
            2 -> {
                triggerFiesta()
                return
            }
            3 -> {
                triggerAmelie()
                return
            }
            12 -> {
                openRedirectLink()
                return
            }
            11 -> {
                openStoreLink()
                return
            }
        }
        // Ids from the landscape manifest map to a special event name, which runs on the GL
        // thread.
        val navigateTo = itemIds[menuId]
        if (navigateTo != null) {
            val controller = glThreadController
            controller.post {
                if (controller.isDisposed()) return@post
                val landscape = app.getGlScene().getLandscapeHost().getLandscape()
                landscape.specialEvent(navigateTo)
            }
        }
    }

    private fun openStoreLink() {
        val activity = app.activity
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=APP_PACKAGE_ID"))
        var errorText: String? = null
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            errorText = Localization.translate("Error")
        } catch (e: Exception) {
            Log.error(e)
        }

        if (errorText != null) {
            Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show()
        }
    }

    fun showSurpriseMenu() {
        val context = app.activity
        val prefs = AppHost.getInstance().getRemoteConfig()
        surpriseItems.clear()
        // Throws if no location is selected or no landscape info is found for it.
        val id: String = checkNotNull(app.getModel().getLocationManager().getSelectedId())
        val info = checkNotNull(LandscapeInfoCollection.get(SettingsHolder.getLandscapeResolver().resolveLandscapeId(id)))
        val surpriseMenuUi = info.manifest.surpriseMenuUi
        itemIds.clear()
        // Manifest items are numbered from 100 so they never collide with the fixed ids 1, 2, 3,
        // 11 and 12.
        var idCounter = 100
        if (surpriseMenuUi != null) {
            for (child in surpriseMenuUi.children ?: emptyList()) {
                itemIds[idCounter] = child.id
                val item = YoMenuItem(idCounter, -1, Localization.translate(child.label))
                item.emoji = child.emoji
                surpriseItems.add(item)
                idCounter++
            }
        }

        val football = YoMenuItem(1, -1, Localization.translate("Football"))
        football.emoji = "⚽"
        surpriseItems.add(football)

        val f = YoMenuItem(2, -1, Localization.translate("Fiesta"))
        f.emoji = "🎈"
        surpriseItems.add(f)

        // This item is offered only while host reports cloudy.
        if (host.isCloudy()) {
            val amelie = YoMenuItem(3, -1, Localization.translate("Amelie"))
            amelie.emoji = "☁"
            surpriseItems.add(amelie)

        }

        val config = SettingsHolder.instance.licenseManager
        // Ad items show only with ads enabled and no unlimited license, outside the Huawei store,
        // and on unrestricted builds and devices.
        if (config.isAdsEnabled() && !config.isUnlimited() && Store.HUAWEI != SettingsHolder.store && !Platform.isRestrictedBuild && !Platform.isRestrictedDevice) {
            val language = Localization.getLanguage(Localization.getLocale())
            // Russian title when the language is ru, otherwise the Latin one.
            val title = if (language != null && "ru" == language.lowercase(Locale.getDefault())) "Сноу Глобус" else "Snow Globus"
            val snowGlobus = YoMenuItem(11, -1, "$title - ${Localization.translate("Ad")}")
            snowGlobus.emoji = "🎄"
            surpriseItems.add(snowGlobus)

            // Item 12 also needs this preference to be set.
            if (prefs.getBoolean("fillwords_show_menu_item")) {
                val fillWordsItem = YoMenuItem(12, -1, "Игра в слова - ${Localization.translate("Ad")}")
                fillWordsItem.iconRes = R.drawable.fillwords_72x72
                fillWordsItem.hilite = true
                surpriseItems.add(fillWordsItem)
            }
        }

        // The dialog and adapter are built once. Later calls refill surpriseItems and only notify
        // the adapter.
        if (dialog == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.surprise_list_layout, null)
            val listView = view.findViewById<ListView>(R.id.list)
            val adapter = SurpriseMenuAdapter(app.activity, surpriseItems)
            surpriseMenuAdapter = adapter
            listView.adapter = adapter

            val builder = AlertDialog.Builder(context)
            builder.setTitle(Localization.translate("Surprises"))
            builder.setView(view)

            val surpriseDialog = builder.create()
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
