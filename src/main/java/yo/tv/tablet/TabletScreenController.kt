/*
 * Lays out the tablet screen as a vertical stack: forecast panel and time bar on top, then
 * inspector, info bar, time indicator, a row of buttons and a side bar, plus an optional extra
 * bar, header, promo and progress indicator. createChildren builds the controllers and buttons
 * once and subscribes to option changes. doLayout then places views top to bottom, carrying a
 * running y (topY, later hudBottom) that sets the hud container's inset and size. The inspector
 * folder and info bar are created, and the side bar attached, on the first layout. Option changes
 * queue a LayoutTask, and onSlideChanged moves the button row between its hidden and shown x.
 */
package yo.tv.tablet

import core.app.weather.gl.res.ResourceManager
import kotlin.math.floor
import kotlin.math.max
import rs.lib.AppUiLiteController
import rs.lib.Landscape
import rs.lib.mp.Logger
import rs.lib.gl.ui.Button
import rs.lib.gl.ui.FlowContainer
import rs.lib.gl.ui.layout.BoxLayout
import rs.lib.mp.BuildFlags
import rs.lib.mp.ErrorReporter
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.display.DisplayUtil
import rs.lib.mp.display.Point
import rs.lib.mp.display.Sprite
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.locale.Translator
import yo.activity.ActivityController
import yo.app.App
import yo.app.view.LandscapeViewController
import yo.app.view.screen.ForecastPanelController
import yo.app.view.screen.GestureController
import yo.app.view.screen.HudContainer
import yo.app.view.screen.InfoBar
import yo.app.view.screen.MenuController
import yo.app.view.screen.OverlayController
import yo.app.view.screen.PanelController
import yo.app.view.screen.ScreenController
import yo.app.view.screen.StateController
import yo.host.AppHost
import yo.host.config.GeneralConfig
import yo.host.config.ui.HudOptions
import yo.host.config.ui.InspectorOptions
import yo.host.config.ui.PromoOptions
import yo.lib.gl.ui.TemperatureIndicator
import yo.lib.gl.ui.inspector.classic.ClassicInspector
import yo.lib.model.repository.Options
import yo.tv.TvFragment
import yo.tv.TvRootFragment

class TabletScreenController(app: App) : ScreenController(app) {
    /**
     * margin and gap are both 8 scaled pixels; marginX2 and marginY raise that to at least 2.5% of
     * the landscape size, e.g. dpiScale 2 and buttonPadding.x 25 give marginX2 = max(16, 25) = 25.
     */
    private var margin = 0f
    private var gap = 0f
    private var marginX2 = 0
    private var marginY = 0
    private val buttonPadding: Point = Point(0f, 0f)
    private lateinit var tvButtons: DisplayObjectContainer
    /**
     * defaultButtonX is the button row's shown x and buttonsX its hidden x (minus its own width,
     * just off the left edge); doLayout sets both and onSlideChanged reads them.
     */
    private var defaultButtonX = 0f
    private var buttonsX = 0f
    /**
     * HudFactory builds the HUD controller only on the first read of hud, such as the first
     * OpenMenuAction run.
     */
    private val hudLazy: Lazy<ActivityController> = lazy(HudFactory(app))
    /**
     * Relayout is deferred to the thread controller rather than done inside the options event.
     */
    private val optionsChangeListener: EventListener<Event> = EventListener { e: Event ->
        threadController.runLater(LayoutTask(this@TabletScreenController))
    }
    private val reloadListener: EventListener<Event> = ReloadListener(app)
    private val settingsListener: EventListener<Event> = SettingsListener(app)
    /**
     * The menu is opened through the main thread's executor rather than directly in the click
     * handler.
     */
    private val moreListener: EventListener<Event> = EventListener {
        AppUiLiteController.instance.mainThread.execute(OpenMenuAction(this))
    }

    private val landscapeListener = LandscapeListener(app)

    internal val hud: ActivityController
        get() = hudLazy.value

    override fun onSlideChanged(f: Float) {
        super.onSlideChanged(f)
        // Linear slide: f=0 gives buttonsX and f=1 gives defaultButtonX, e.g. buttonsX -200,
        // defaultButtonX 25 and f 0.5 give -87.5.
        tvButtons.setX(buttonsX + (defaultButtonX - buttonsX) * f)
    }

    override fun doBeforeChildrenDispose() {
        val infoBar = infoBar
        if (infoBar != null) {
            // The listener is removed before dispose, pairing with its add when doLayout created
            // the bar.
            infoBar.onAction.remove(timeNextListener)
            infoBar.dispose()
            this.infoBar = null
        }
        forecastPanelController.dispose()
        timeBarController.dispose()
        timeIndicatorController.dispose()
        inspectorController.dispose()
        sideBarController.dispose()
        extraBarController.dispose()
        // Removal is posted to the main thread in the same way as the add in createChildren.
        AppUiLiteController.instance.mainThread.post {
            Options.read.onChange.remove(
                optionsChangeListener
            )
        }
        super.doBeforeChildrenDispose()
    }

    override fun doLayout() {
        val stage = checkNotNull(stage)
        val isRtl = Translator.isRtl
        val scale: Float = stage.uiManager.dpiScale
        val landscapeHost = app.landscapeHost
        val isHudOpen: Boolean = HudOptions.isOpen()
        val stageWidth = this.width
        val stageHeight = this.height
        // Nothing is placed until both dimensions are non-zero.
        if (stageWidth == 0f || stageHeight == 0f) {
            Logger.log("AppTabletScreenController.afterPreload(), stage.width=" + stageWidth + ", stage.height=" + stageHeight)
            return
        }
        // topY accumulates the heights of the visible top bars; it becomes the hud's top inset and
        // the base for everything below.
        var topY = marginY.toFloat()
        val forecastBar = forecastPanelController.requestView()
        val isForecastPanelVisible = HudOptions.isVisible("forecastPanel")
        forecastBar.isVisible = isForecastPanelVisible
        if (isForecastPanelVisible) {
            forecastBar.isRoundTop = false
            // e.g. dpiScale 2 gives a height of 160 and minCellWidth floor(228 + 20) = 248.
            forecastBar.height = floor(80.0 * scale).toInt().toFloat()
            forecastBar.setWidth(stageWidth - marginX2 * 2)
            forecastBar.minCellWidth = floor(114 * scale + 10 * scale)
            forecastBar.validate()
            forecastBar.setX(marginX2.toFloat())
            forecastBar.setY(floor(topY))
            topY += forecastBar.height
        }
        val timeBar = timeBarController.view
        val isTimeBarVisible = HudOptions.isVisible("timeBar")
        timeBar.isVisible = isTimeBarVisible
        // The side margin is set even when the bar is hidden.
        val timeBarMargin = 20 * scale
        // e.g. marginX2 25 and scale 2 give a side margin of 25 + 40 = 65.
        timeBar.sideMargin = marginX2 + timeBarMargin
        if (isTimeBarVisible) {
            timeBar.setWidth(stageWidth - marginX2 * 2)
            timeBar.validate()
            timeBar.setX(marginX2.toFloat())
            timeBar.setY(floor(topY))
            topY += timeBar.height
        }
        hudContainer.setTopInset(topY)
        var y = 0f
        if (!isHudOpen) {
            // A closed HUD is shifted up past the top bars plus half a scaled pixel, e.g. topY 200
            // and scale 2 give floor(-201) = -201; shiftHudUp takes off another 800 at that scale.
            y = floor(-topY.toDouble() - 0.5 * scale).toFloat()
            if (BuildFlags.shiftHudUp) {
                y -= 400 * scale
            }
        }
        hudOffsetY = y
        var main = inspectorController.folder
        // The inspector folder is made on the first layout and inserted at hudLayer's index, so it
        // comes just before hudLayer in the child order.
        if (main == null) {
            val inspector = ClassicInspector(landscapeHost.context)
            inspector.allowClip = GeneralConfig.allowInspectorClip
            inspector.setInteractive(true)
            val indicator = TemperatureIndicator(landscapeHost.context)
            main = inspectorController.createFolder(inspector, indicator)
            val index = hudContainer.children.indexOf(hudLayer)
            hudContainer.addChildAt(main, index)
        }
        checkNotNull(main)
        main.setVisible(true)

        // The inspector menu can expand only while the HUD is open and the inspector is not fixed.
        val inspectorExpandable = isHudOpen && !InspectorOptions.isFixed()
        val inspectorMenu = inspectorController.menu
        inspectorMenu.setExpandable(inspectorExpandable)

        main.setWidth(stageWidth)
        main.setStageHorizontalMargin(marginX2.toFloat())
        main.validate()
        main.setX(0f)
        main.y = topY + gap
        val infoBarX = marginX2.toFloat()
        val infoBarY = floor(topY.toDouble() + gap).toFloat()
        // The info bar is created once, on the first layout; doBeforeChildrenDispose removes its
        // timeNextListener.
        if (infoBar == null) {
            val bar = InfoBar(app)
            bar.setHeight(53 * scale)
            bar.setMinWidth(225 * scale)
            bar.onAction.add(timeNextListener)
            hudContainer.addChild(bar)
            infoBar = bar
        }
        val infoBar = checkNotNull(infoBar)
        infoBar.setVisible(true)
        infoBar.validate()
        infoBar.setX(floor(infoBarX))
        infoBar.layoutAt(infoBarY)
        // Each element starts one gap below the previous one: the time indicator below the info
        // bar, then the buttons below the indicator.
        val timeIndicatorY = infoBarY + (infoBar.height + gap)

        val cloudTimeButtonStartX = marginX2.toFloat()
        val button = timeIndicatorController.requestView()
        if (button != null) button.isVisible = true
        button!!.validate()
        button.setX(floor(cloudTimeButtonStartX))
        button.setY(floor(timeIndicatorY))
        val buttonBottom = timeIndicatorY + button.height
        defaultButtonX = marginX2.toFloat()
        (tvButtons as FlowContainer).validate()
        buttonsX = -DisplayUtil.measureWidth(tvButtons)
        var buttonX = buttonsX
        // An open HUD puts the row at the margin; a closed one leaves it at buttonsX, fully off
        // the left edge.
        if (isHudOpen) {
            buttonX = defaultButtonX
        }
        val buttonsY = floor(gap.toDouble() + buttonBottom).toFloat()
        tvButtons.setX(floor(buttonX))
        tvButtons.setY(floor(buttonsY))
        var hudBottom = buttonsY + DisplayUtil.measureHeight(tvButtons)
        val y0 = (hudBottom + gap).toInt()
        val collapsedSideBar = sideBarController.collapsedView
        val sideBar = sideBarController.view
        if (sideBar.parent == null) {
            hudContainer.addChild(sideBar)
        }
        sideBar.validate()
        // In RTL the side bar shows at the right edge inset by margin and hides 4 scaled pixels
        // past the right edge; otherwise it shows at marginX2 and hides at minus its collapsed
        // width minus 4 scaled pixels, e.g. width 60 and scale 2 give -68.
        sideBarController.setVisibleX(if (isRtl) (this.width - sideBar.width - margin).toInt() else marginX2)
        sideBarController.setHiddenX((if (isRtl) this.width + 4 * scale else -collapsedSideBar.width - 4 * scale).toInt())
        sideBarController.update()
        sideBar.setY(y0.toFloat())
        // bottomY tracks the lowest placed bottom plus gap, and hudBottom keeps the largest of the
        // button, side bar and extra bar bottoms.
        var bottomY = y0 + floor(sideBar.height + gap).toInt()
        val barsY = bottomY.toFloat()
        val barsBottom = barsY
        if (barsBottom > hudBottom) {
            hudBottom = barsBottom
        }
        val extraBar = extraBarController.view

        // A hidden extra bar is neither attached nor placed and does not extend hudBottom.
        if (extraBar.isVisible) {
            if (extraBar.parent == null) {
                hudContainer.addChild(extraBar)
            }
            extraBar.validate()
            extraBar.setX(floor(if (isRtl) this.width - extraBar.width - margin else marginX2.toFloat()))
            extraBar.setY(barsY)
            bottomY = (barsY + extraBar.height + gap).toInt()
            if (bottomY.toFloat() > hudBottom) {
                hudBottom = bottomY.toFloat()
            }
        }
        // The header starts below the top bars by the same scaled 20 pixels used for the time bar
        // side margin, and a visible scheduler view is placed at that y.
        var headerY = topY + timeBarMargin
        val headerHud = headerController.view
        if (headerHud != null) {
            if (headerHud.parent == null) hudContainer.addChild(headerHud)
            headerController.placeAt(headerY)
        }
        val schedulerHud = messageController.view
        if (schedulerHud != null && schedulerHud.isVisible) {
            schedulerHud.setX(0f)
            schedulerHud.setY(headerY)
            headerY += schedulerHud.height
        }
        // The height is hudBottom, the lowest bottom reached by the buttons or the extra bar.
        hudContainer.setSize(stageWidth, hudBottom)
        val showHint = PromoOptions.isEnabled()
        val promoView = promoView
        if (showHint && promoView.parent == null) {
            addChild(promoView)
        }
        promoView.setVisible(showHint)
        if (showHint) {
            promoView.validate()
            // The promo goes below the HUD but never above mid-screen, e.g. bottomY 300, gap 16
            // and stage height 1000 give max(316, 500) = 500.
            promoView.setY(max(bottomY + gap, stageHeight / 2f))
        }
        val progressIndicator = this.progressIndicator
        // start runs only when the indicator is first attached, so repeated layouts do not restart
        // it.
        if (progressIndicator.parent == null) {
            addChild(progressIndicator)
            this.progressIndicator.start()
        }
        progressIndicator.setVisible(true)
        progressIndicator.validate()
        progressIndicator.setX(marginX2.toFloat())
        // Pinned to the bottom-left and lifted by buttonPadding.y, which is 2.5% of the landscape
        // height.
        progressIndicator.setY(0 + this.height - 0f - progressIndicator.height - buttonPadding.y)
        val lands = landscapeController.landscapeHost
        lands.context.setTopOffset(100 * scale)
        // The landscape fills the stage width and the height less one pixel, truncated to a whole
        // number.
        lands.setBounds(0f, 0f, stageWidth, (this.height - 1).toInt().toFloat())
    }

    override fun createChildren() {
        val stage = checkNotNull(stage)
        hudContainer = HudContainer(this)
        hudContainer.name = "hud"
        hudContainer.setHudEnabled(true)
        this.addChild(hudContainer)
        val scale: Float = stage.uiManager.dpiScale
        buttonPadding.x = Landscape.width * 0.025f
        buttonPadding.y = Landscape.height * 0.025f
        val spaceX = 8 * scale
        margin = spaceX
        gap = spaceX
        marginX2 = spaceX.coerceAtLeast(buttonPadding.x).toInt()
        marginY = gap.coerceAtLeast(buttonPadding.y).toInt()
        stateController = StateController(app)
        gestureController = GestureController(this)
        landscapeViewController = LandscapeViewController(this)
        panelController = PanelController(this)
        menuController = MenuController(this)
        overlayController = OverlayController(this)
        // hudLayer is added before the other hud children so that doLayout can insert the
        // inspector folder at its index.
        hudLayer = DisplayObjectContainer()
        hudContainer.addChild(hudLayer)
        hudContainer.addChild(timeBarController.requestView())
        forecastPanelController = ForecastPanelController(app)
        hudContainer.addChild(forecastPanelController.requestView())
        val forecastPanel = forecastPanelController.view
        forecastPanel.setTimeBar(timeBarController.view)
        forecastPanel.isFixedWidth = true
        forecastPanel.topMargin = (10 * scale).toInt()
        forecastPanel.sideMargin = 0
        forecastPanel.showSideFields = (false)
        val buttonsLayout = BoxLayout()
        buttonsLayout.setGap(spaceX)
        // Buttons are spaced by the same 8 scaled pixels as margin and gap.
        tvButtons = FlowContainer(buttonsLayout)
        hudContainer.addChild(tvButtons)
        val uiAtlas = ResourceManager.instance.uiAtlas

        val landscapeTvButton = Button()
        landscapeTvButton.name = "tv-button"
        landscapeTvButton.init()
        val landscapeButton = Sprite(uiAtlas.getTexture("landscape"))
        landscapeButton.setColor(0xFFFFFF)
        landscapeTvButton.setIcon(landscapeButton)
        landscapeTvButton.setHudReadConflict(hudReadConflict)
        tvButtons.addChild(landscapeTvButton)
        // In app mode 2 each button is hidden but stays in the container and keeps its click
        // subscription.
        if (app.mode == 2) {
            landscapeTvButton.setVisible(false)
        }
        landscapeTvButton.onClick.subscribe(landscapeListener)

        val reload = Button()
        reload.name = "tv-button"
        reload.init()
        reload.setIcon(Sprite(uiAtlas.getTexture("reload")))
        reload.setHudReadConflict(hudReadConflict)
        tvButtons.addChild(reload)
        if (app.mode == 2) {
            reload.setVisible(false)
        }
        reload.onClick.subscribe(reloadListener)

        val settings = Button()
        settings.name = "tv-button"
        settings.init()
        settings.setIcon(Sprite(uiAtlas.getTexture("tv-settings")))
        settings.setHudReadConflict(hudReadConflict)
        tvButtons.addChild(settings)
        if (app.mode == 2) {
            settings.setVisible(false)
        }

        settings.onClick.subscribe(settingsListener)
        // The overflow button exists only when BuildFlags.showMoreButton is set; clicks reach
        // moreListener.
        if (BuildFlags.showMoreButton) {
            val more = Button()
            more.name = "tv-button"
            more.init()
            more.setIcon(Sprite(uiAtlas.getTexture("ic_more_vert_white_24dp")))
            more.setHudReadConflict(hudReadConflict)
            tvButtons.addChild(more)
            if (app.mode == 2) {
                more.setVisible(false)
            }
            more.onClick.subscribe(moreListener)
        }
        val timeIndicator = timeIndicatorController.requestView()
        hudContainer.addChild(timeIndicator)
        val inspectGesture = !HudOptions.isOpen()
        // Swipe mode is 1 when the HUD starts closed and 0 when it starts open; it is read once
        // here, not in doLayout.
        hudContainer.swipeController.setMode(if (inspectGesture) 1 else 0)
        // The subscription is posted to the main thread; doBeforeChildrenDispose posts its removal
        // the same way.
        AppUiLiteController.instance.mainThread.post {
            Options.read.onChange.add(
                optionsChangeListener
            )
        }
    }

    override fun onAppearanceChanged() {
        // A missing fragment is reported and the call returns, rather than throwing.
        val fragment: TvFragment? = app.fragment as TvFragment?
        if (fragment == null) {
            ErrorReporter.report(IllegalStateException("fragment is null on TV unexpectedly"))
            return
        }
        val controller: TvRootFragment? = fragment.rootFragment
        if (controller == null) return
        // Tells the root fragment whether a location is selected; a null selectedId counts as
        // missing.
        if (AppHost.getInstance().model.locationManager.selectedId == null) {
            controller.onLocationMissing()
        } else {
            controller.onLocationReady()
        }
    }
}
