package yo.app.view.screen

import rs.lib.mp.Threads
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.thread.ThreadController
import rs.lib.mp.ui.layout.LayoutContainer
import yo.app.App
import yo.app.view.LandscapeViewController

/**
 * The app's screen: the HUD over the landscape on the landscape's stage. Once on the stage it
 * takes the renderer's size; on the first size it builds its children ([createChildren]), and on
 * each size it lays them out ([doLayout]). [slide] (0 hidden, 1 shown) moves the HUD's sliding
 * parts through [onSlideChanged]; [onAppearanceChanged] runs as the screen appears.
 */
open class ScreenController(@JvmField val app: App) : LayoutContainer() {
    /** The thread of the screen's GL work, which is the main thread in this build. */
    val threadController: ThreadController = Threads.getMainThread()
    val hudReadConflict = Any()
    val timeNextListener = EventListener<Event> { timeBarController.view.next() }
    var infoBar: InfoBar? = null
    lateinit var hudContainer: HudContainer
    lateinit var hudLayer: DisplayObjectContainer
    var hudOffsetY = 0f
    lateinit var forecastPanelController: ForecastPanelController
    lateinit var stateController: StateController
    lateinit var gestureController: GestureController
    lateinit var landscapeViewController: LandscapeViewController
    lateinit var panelController: PanelController
    lateinit var menuController: MenuController
    lateinit var overlayController: OverlayController
    val timeBarController = HudViewController { TimeBar() }
    val timeIndicatorController = HudViewController { HudView("timeIndicator", 120f, 40f) }
    val extraBarController = HudViewController { HudView("extraBar", 200f, 48f).apply { isVisible = false } }
    val inspectorController = InspectorController()
    val sideBarController = SideBarController()
    val headerController = HeaderController()
    val messageController = MessageController()
    val promoView = HudView("promo", 300f, 48f)
    val progressIndicator = ProgressIndicator()
    val landscapeController: LandscapeViewController
        get() = landscapeViewController
    var slide = 0f
        set(value) {
            field = value
            onSlideChanged(value)
        }
    private var created = false
    private val onResize = EventListener<Any> { resize() }

    open fun onSlideChanged(f: Float) {
        sideBarController.setSlide(f)
    }

    open fun onAppearanceChanged() {
    }

    protected open fun createChildren() {
    }

    /** Lays the children out again, at the current slide. */
    fun layout() {
        invalidate()
        validate()
        onSlideChanged(slide)
    }

    override fun doStageAdded() {
        stage!!.renderer.onResize.add(onResize)
        resize()
    }

    override fun doStageRemoved() {
        stage!!.renderer.onResize.remove(onResize)
    }

    private fun resize() {
        val renderer = stage!!.renderer
        if (renderer.width == 0 || renderer.height == 0) {
            return
        }
        if (!created) {
            created = true
            createChildren()
        }
        setSize(renderer.width.toFloat(), renderer.height.toFloat())
        layout()
    }
}
