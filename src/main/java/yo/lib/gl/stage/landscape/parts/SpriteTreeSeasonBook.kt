/*
 * Loads a season's sprite-tree atlas, from bundled assets or by server download, and shows the
 * atlas root inside this part's display object. reloadSeason, updateSeasonLoading and
 * doCreatePreloadTask each create a load task. That task's finish callback swaps in the new atlas
 * and attaches it when the book is attached. While nothing is loaded in the land role, a sky stub
 * covers the area below the horizon, and it is removed once the season has faded in.
 * seasonLoadTask and loadingSeasonId describe the single pending load. A GL context restore
 * triggers a reload, deferred to the next attach if the book is detached.
 */
package yo.lib.gl.stage.landscape.parts

import sprite.tree.download.SpriteTreeDownloadTask
import lib.app.task.TimeoutTask
import rs.lib.mp.RsFlags as DebugFlags
import rs.lib.mp.ErrorReporter
import rs.lib.mp.Logger as Station
import rs.lib.mp.thread.ThreadCheck as ThreadGuard
import rs.lib.mp.Threads
import rs.lib.mp.gl.render.GlRenderer
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.pixi.SpriteTreeAssetsLoadTask
import rs.lib.mp.pixi.SpriteTreeLoadTask
import rs.lib.mp.display.Renderer
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.time.Timer
import rs.lib.mp.net.ServerSettings
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeStubOfSky
import yo.lib.model.appdata.AppdataRepository
import yo.lib.model.repository.YoRepository
import yo.lib.model.server.AppdataServer
import yo.lib.mp.model.location.season.SeasonDataResolver

open class SpriteTreeSeasonBook : SeasonBook {
    /**
     * Folder under the server's landscape URL and the appdata landscape dir; only read when
     * fileResidence is RESIDENCE_SERVER.
     */
    private var serverPath: String? = null
    private var fileVersionIndex = 0
    /**
     * One of RESIDENCE_ASSETS or RESIDENCE_SERVER; any other value makes createSeasonLoadTask
     * throw.
     */
    private var fileResidence = RESIDENCE_ASSETS
    private var seasonLoadTask: SpriteTreeLoadTask? = null
    private var seasonSpriteTree: TextureAtlas? = null

    @JvmField
    protected var isLandRole = true
    @JvmField
    protected var seasonAttached = false
    /**
     * Opacity of the season container during fade-in, raised from 0 to 1 by onFadeTick.
     */
    private var seasonAlpha = 0f
    private var landscapeStub: LandscapeStubOfSky? = null
    private var seasonFadeInTimer: Timer? = null
    /**
     * Season id of the task held in seasonLoadTask; set when a load starts and cleared by the
     * finish callback.
     */
    private var loadingSeasonId: String? = null

    constructor(assetsPath: String?) : super(assetsPath) {}
    constructor(assetsRoot: String?, serverPath: String?) : super(assetsRoot, serverPath) {}

    /**
     * Throws if a stub already exists, so it is never added twice. The stub starts one
     * vector-scale unit above the horizon and runs down to the view bottom, e.g. horizon 300,
     * scale 2, view height 800 gives y 298 and height 500.
     */
    private fun attachLandscapeStub() {
        if (landscapeStub != null) throw RuntimeException("landscapeStub is not null")
        val skyStub = LandscapeStubOfSky(view)
        val skyHorizon = view.skyHorizonLevel
        val clip = dob as DisplayObjectContainer
        clip.addChild(skyStub)
        val k = getVectorScale().toFloat()
        skyStub.y = skyHorizon - k * 1
        skyStub.width = view.width.toFloat()
        skyStub.height = view.height - skyHorizon
        landscapeStub = skyStub
    }

    /**
     * Requires a loaded atlas with a root. The root becomes the container. It is faded in only
     * when a stub is covering the land; otherwise it keeps its current alpha.
     */
    private fun attachSeason() {
        seasonAttached = true
        val spriteTree = checkNotNull(seasonSpriteTree)
        val root = checkNotNull(spriteTree.getRoot())
        val parentClip = dob as DisplayObjectContainer
        parentClip.addChild(root)
        container = root
        if (landscapeStub != null) {
            fadeInSeason()
        }
        doAfterAttachSeason()
    }

    protected fun doAfterAttachSeason() {}
    private fun createAssetsLoadTask(stage: Renderer, seasonId: String): SpriteTreeLoadTask {
        val url = resolveAssetsUrlForSeasonId(seasonId)
        // The atlas is read from the assets URL built from the landscape or book assets dir plus
        // the season id.
        return SpriteTreeAssetsLoadTask(stage as GlRenderer, url, 4)
    }

    private fun createDownloadTask(stage: Renderer, seasonId: String): SpriteTreeLoadTask {
        // Must be called on the thread ThreadGuard expects.
        ThreadGuard.check()
        val url = ServerSettings.baseUrl + "/landscape/" + serverPath
        val localPath = AppdataServer.buildRelativePathForLandscapeResource("$serverPath/$seasonId")
        val dir = "appdata/landscape/" + serverPath
        val result = SpriteTreeDownloadTask(stage as GlRenderer, seasonId, fileVersionIndex, url, dir)
        result.filter = 12
        // After a successful download the local file is marked as used, so repository expiry keeps
        // it.
        result.loadedSignal.addOnce(object : EventListener<Any?> {
            override fun onEvent(event: Any?) {
                mainMarkUsedFiles(localPath)
            }
        })
        // The landscape is told about the download as soon as it starts.
        result.onStartSignal.addOnce(object : EventListener<Event?> {
            override fun onEvent(e: Event?) {
                landscape.contentLoadTaskStart(result)
            }
        })
        return result
    }

    private fun createSeasonLoadTask(stage: Renderer, seasonId: String): SpriteTreeLoadTask {
        val result = when (fileResidence) {
            RESIDENCE_ASSETS -> {
                createAssetsLoadTask(stage, seasonId)
            }
            RESIDENCE_SERVER -> {
                createDownloadTask(stage, seasonId)
            }
            else -> {
                throw IllegalStateException("Unexpected fileResidence=$fileResidence")
            }
        }
        // Hooking start and finish here means every load task, whichever source it uses, reports
        // through the same two listeners.
        result.onStartSignal.add(onSeasonLoadStart)
        result.onFinishCallback = onSeasonLoadFinish
        return result
    }

    /**
     * Requires a stub to exist, so callers check landscapeStub first; the stub is disposed, not
     * kept for reuse.
     */
    private fun detachLandscapeStub() {
        val clip = dob as DisplayObjectContainer
        val skyStub = checkNotNull(landscapeStub)
        clip.removeChild(skyStub)
        skyStub.dispose()
        landscapeStub = null
    }

    /**
     * The fade timer is stopped first so onFadeTick cannot touch a container that has been
     * removed. The old container is removed only if it is still a child of dob, and container is
     * then reset to a fresh empty one.
     */
    private fun detachSeason() {
        seasonAttached = false
        doBeforeDetachSeason()
        if (seasonFadeInTimer != null) {
            seasonFadeInTimer!!.stop()
            seasonFadeInTimer!!.onTick.remove(onFadeTick)
        }
        seasonFadeInTimer = null
        val oldContainer = customContainer
        if (oldContainer != null) {
            val parentClip = dob as DisplayObjectContainer
            if (oldContainer.parent === parentClip) {
                parentClip.removeChild(oldContainer)
            }
        }
        container = DisplayObjectContainer()
    }

    protected fun doBeforeDetachSeason() {
    }

    private fun mainMarkUsedFiles(localPath: String) {
        // The path must contain a slash; the part after the first slash is taken as the season id,
        // e.g. "p/q" gives "q".
        val seasonPos = localPath.indexOf("/")
        if (seasonPos == -1) error("slash missing in path")
        val seasonId = localPath.substring(seasonPos + 1)
        // A tail not listed in SEASON_IDS is reported with the season and path, then throws.
        if (!SeasonDataResolver.SEASON_IDS.contains(seasonId)) {
            ErrorReporter.putExtra("season", seasonId)
            ErrorReporter.putExtra("filePath", localPath)
            throw IllegalStateException("File name is not a season")
        }
        var maxAge = AppdataRepository.LANDSCAPE_EXPIRATION_AGE_MS
        // Debug builds let files expire after 12 hours instead of the repository default.
        if (DebugFlags.isDebug) {
            // expire in 12 hours
            maxAge = 12 * 60 * 60 * 1000L
        }
        YoRepository.appDataRepository.markFileUsage(localPath, maxAge)
    }

    private fun markUsedFiles() {
        // Does nothing until a season has been loaded.
        if (seasonId == null) return
        val path = AppdataServer.buildRelativePathForLandscapeResource("$serverPath/$seasonId")
        Threads.getMainController().post {
            // The book may be disposed before the posted block runs on the main thread, so that is
            // checked there.
            if (isDisposed) {
                return@post
            }
            mainMarkUsedFiles(path)
        }
    }

    private fun reflectSeasonAlpha() {
        // Requires a current container.
        checkNotNull(customContainer).alpha = seasonAlpha
    }

    /**
     * Unlike updateSeasonLoading, this always restarts the load, even for an unchanged season id.
     * That is needed after a GL context restore, because the old textures are no longer usable.
     * The current season is detached, the stub is shown in the land role, and any pending task is
     * cancelled.
     */
    private fun reloadSeason() {
        val stage = renderer
        if (customContainer != null) {
            detachSeason()
        }
        if (landscapeStub == null && isLandRole) {
            attachLandscapeStub()
        }
        if (seasonLoadTask != null) {
            seasonLoadTask!!.cancel()
        }
        loadingSeasonId = resolveSeasonId()
        val task = createSeasonLoadTask(stage, loadingSeasonId!!)
        task.start()
        seasonLoadTask = task
    }

    private fun resolveAssetsUrlForSeasonId(seasonId: String): String {
        val logicalLandscapeAssetsDir = landscape.assetsDir
        val landscapeAssetsDir = if (assetsDir != null) assetsDir else logicalLandscapeAssetsDir
        return "assets://$landscapeAssetsDir/$seasonId"
    }

    private val onSeasonLoadStart: EventListener<Event?> = object : EventListener<Event?> {
        override fun onEvent(e: Event?) {
            // The flag is set before the disposed check, so onFinish does not log a missing start
            // for a disposed book.
            isSeasonLoadStarted = true
            if (isDisposed) {
                ErrorReporter.report(IllegalStateException("SpriteTreeSeasonBook LoadTask.onStartSignal(), but part disposed"))
                return
            }
            landscape.notifyOnSeasonLoadStart()
        }
    }
    private val onSeasonLoadFinish: Task.Callback = object : Task.Callback {
        private fun onFinish2() {
            // The task must be finished and must have been started; otherwise the check throws.
            val task = checkNotNull(seasonLoadTask)
            check(!task.isRunning()) { "seasonLoadTask is running" }
            check(task.isStarted()) { "seasonLoadTask was not started" }
            val seasonId = loadingSeasonId
            if (seasonId == null) {
                throw IllegalStateException("SeasonBook, loadingSeasonId is null, skipped, this=$this")
            }
            // Listeners and pending state are cleared before the success check, so a failed load
            // leaves no pending task. seasonId stays unchanged, so a later updateSeasonLoading can
            // try again.
            task.onStartSignal.remove(onSeasonLoadStart)
            task.onFinishCallback = null
            seasonLoadTask = null
            loadingSeasonId = null
            if (!task.isSuccess) {
                return
            }
            if (isDisposed) {
                // A finished load on a disposed book frees its atlas at once, since nothing will
                // show it.
                val spriteTree = task.spriteTree ?: throw IllegalStateException("Required value was null.")
                spriteTree.dispose()
                return
            }
            this@SpriteTreeSeasonBook.seasonId = seasonId
            // The old season is detached and its atlas disposed before the new atlas is stored.
            // This keeps at most one atlas owned and displayed.
            if (isAttached) {
                detachSeason()
            }
            if (seasonSpriteTree != null) {
                (seasonSpriteTree ?: throw IllegalStateException("Required value was null.")).dispose()
            }
            seasonSpriteTree = task.spriteTree
            val landscapeInfo = (landscape.info ?: throw IllegalStateException("Required value was null."))
            if (seasonSpriteTree == null) {
                throw IllegalStateException("spriteTree is null, loadedSeasonId=$seasonId, landscape=${landscapeInfo.id}, task.error=${task.error}")
            }
            if (isAttached) {
                attachSeason()
            }
        }

        override fun onFinish(event: TaskEvent) {
            // Finish without a recorded start is only logged, then the flag is reset for the next
            // load.
            if (!isSeasonLoadStarted) {
                Station.warning("Season load start is not recorded, path=" + path)
            }
            isSeasonLoadStarted = false
            onFinish2()
            // Runs after onFinish2 for success and failure alike, unless onFinish2 throws.
            landscape.notifyOnSeasonLoadFinish()
        }
    }
    private val onFadeTick: EventListener<Event?> = object : EventListener<Event?> {
        override fun onEvent(event: Event?) {
            val t = checkNotNull(seasonFadeInTimer) { "Required value was null." }
            val dt = t.getDeltaMs() //msec
            // Alpha grows by elapsed ms divided by 600, so the fade lasts about 600 ms; a 16 ms
            // tick adds about 0.027.
            seasonAlpha += dt / 600f
            // On passing 1 the alpha is clamped, the timer is stopped and dropped, and the stub is
            // removed because the season now covers the land.
            if (seasonAlpha > 1) {
                seasonAlpha = 1f
                t.stop()
                t.onTick.remove(this)
                seasonFadeInTimer = null
                if (landscapeStub != null) {
                    detachLandscapeStub()
                }
            }
            reflectSeasonAlpha()
        }
    }

    override fun buildDobForKey(key: String?): DisplayObject? {
        // Requires the book to be attached and an atlas loaded; a null key returns null without
        // touching the atlas.
        check(isAttached) { "SeasonBook is not attached" }
        if (key == null) return null
        val spriteTree = seasonSpriteTree ?: throw IllegalStateException("Required value was null.")
        val dob = spriteTree.buildDob(key)
        return dob
    }

    override fun doAttach() {
        // A context restore that happened while detached is handled here by a full reload.
        if (isGlContextRestorePending) {
            isGlContextRestorePending = false
            reloadSeason()
            return
        }
        // With no atlas yet, only the stub is shown; the running load attaches the season when it
        // finishes.
        if (seasonSpriteTree == null) {
            if (isLandRole) {
                attachLandscapeStub()
            }
            return
        }
        val container = checkNotNull(seasonSpriteTree).getRoot()
        if (container == null) {
            throw IllegalStateException("SeasonBook.doAttach(), spriteTree.getRoot() is null, skipped, seasonId=" + seasonId + ", path=" + path)
        }
        attachSeason()
        // After showing the cached atlas, a load starts if the current season id differs from the
        // loaded one.
        updateSeasonLoading()
    }

    /**
     * Set when the GL context is restored while detached; consumed by the next doAttach.
     */
    private var isGlContextRestorePending = false
    private val onGlContextRestored = object : EventListener<Any?> {
        override fun onEvent(data: Any?) {
            if (isAttached) {
                reloadSeason()
            } else {
                isGlContextRestorePending = true
            }
        }
    }

    override fun doInit() {
        // Registered at init and removed in doDispose.
        renderer.onContextRestored.add(onGlContextRestored)
    }

    override fun doDetach() {
        // The stub is removed before the season is detached.
        if (landscapeStub != null) {
            detachLandscapeStub()
        }
        detachSeason()
    }

    override fun doDispose() {
        renderer.onContextRestored.remove(onGlContextRestored)
        // A running task is cancelled. A finished one only has its listeners detached, so it
        // cannot call back into a disposed book.
        if (seasonLoadTask != null) {
            Station.log("seasonLoadTask.isRunning()=" + seasonLoadTask!!.isRunning())
            if (seasonLoadTask!!.isRunning()) {
                seasonLoadTask!!.cancel()
            } else {
                seasonLoadTask!!.onStartSignal.remove(onSeasonLoadStart)
                seasonLoadTask!!.onFinishCallback = null
            }
            seasonLoadTask = null
        }
        seasonSpriteTree?.dispose()
        seasonSpriteTree = null
        seasonFadeInTimer?.stop()
        seasonFadeInTimer?.onTick?.remove(onFadeTick)
        seasonFadeInTimer = null
        super.doDispose()
    }

    override fun doPossibleSeasonChange() {
        updateSeasonLoading()
    }

    /**
     * Re-marks the loaded season file as used every half day, so it does not expire while in use.
     */
    override fun doHalfDayTick() {
        markUsedFiles()
    }

    private fun updateSeasonLoading() {
        // A pending load for the same season is left running. A pending load for another season is
        // cancelled before anything new is considered.
        val seasonId = resolveSeasonId()
        if (loadingSeasonId != null) {
            if (loadingSeasonId == seasonId) {
                return
            }
            checkNotNull(seasonLoadTask)
            seasonLoadTask!!.cancel()
            seasonLoadTask = null
        }
        // Nothing is loaded when the displayed season already matches.
        if (this.seasonId == seasonId) {
            return
        }
        val stage = renderer
        if (seasonLoadTask != null) {
            // Reaching here with a task still set means the pending state is inconsistent, so it
            // throws.
            throw  IllegalStateException("seasonLoadTask is not null, seasonId=" + seasonId)
        }
        loadingSeasonId = seasonId
        val task = createSeasonLoadTask(stage, seasonId)
        task.start()
        seasonLoadTask = task
    }

    private var isSeasonLoadStarted = false

    /**
     * The task is created but not started here; it is wrapped in a 2000 ms TimeoutTask. This
     * throws if another load is already pending.
     */
    override fun doCreatePreloadTask(): Task {
        val stage = renderer
        val seasonId = resolveSeasonId()
        if (seasonLoadTask != null) {
            throw IllegalStateException("seasonLoadTask is not null, seasonId=" + seasonId)
        }
        loadingSeasonId = seasonId
        seasonLoadTask = createSeasonLoadTask(stage, seasonId)
        val timeoutTask = TimeoutTask(2000L, seasonLoadTask!!)
        timeoutTask.setName("SpriteTreeSeasonBook.doCreatePreloadTask, timeoutTask")
        return timeoutTask
    }

    fun fadeInSeason() {
        // Requires the landscape to be on a stage.
        val stage = landscape.stage
        checkNotNull(stage)
        // With animation disabled, the season is shown at full opacity at once and the stub is
        // removed.
        if (stage.renderer.isAnimationDisabled()) {
            if (landscapeStub != null) {
                detachLandscapeStub()
            }
            seasonAlpha = 1f
            reflectSeasonAlpha()
            return
        }
        seasonAlpha = 0f
        reflectSeasonAlpha()
        if (seasonFadeInTimer != null) {
            // An existing timer is only reported, then replaced by the new one.
            ErrorReporter.report(IllegalStateException("seasonFadeInTimer != null"))
        }
        // Ticks about every 16 ms and drives onFadeTick until the alpha reaches 1.
        val tfade = Timer(16L)
        tfade.onTick.add(onFadeTick)
        tfade.start()
        seasonFadeInTimer = tfade
    }

    fun getFileResidence(): Int {
        return fileResidence
    }

    fun setFileResidence(residence: Int) {
        // Takes effect for load tasks created after the call.
        fileResidence = residence
    }

    fun getFileVersionIndex(): Int {
        return fileVersionIndex
    }

    fun setFileVersionIndex(index: Int) {
        // Passed to download tasks created after the call.
        fileVersionIndex = index
    }

    /**
     * Switches to server downloads for a native landscape, with the path derived from the
     * landscape id; requires landscape.info.
     */
    fun setServerResidenceForNativeLandscape(landscape: Landscape, nativeLandscapeVersionIndex: Int) {
        fileResidence = RESIDENCE_SERVER

        val landscapeInfo = landscape.info ?: throw IllegalStateException("Required value was null.")
        serverPath = AppdataServer.resolveNativeLandscapePath(landscapeInfo.id)
        fileVersionIndex = nativeLandscapeVersionIndex
    }

    fun getServerPath(): String? {
        return serverPath
    }

    fun setServerPath(value: String?) {
        serverPath = value
    }

    override val hasCustomContainer: Boolean
        get() {
            return customContainer != null
        }

    protected fun getSeasonSpriteTree(): TextureAtlas? {
        return seasonSpriteTree
    }

    /**
     * Replaces the reference without disposing the previous atlas; the caller owns that cleanup.
     */
    protected fun setSeasonSpriteTree(seasonSpriteTree: TextureAtlas?) {
        this.seasonSpriteTree = seasonSpriteTree
    }

    companion object {
        /**
         * Values for fileResidence; createSeasonLoadTask chooses the assets or download task by
         * them.
         */
        const val RESIDENCE_ASSETS = 1
        const val RESIDENCE_SERVER = 2
    }
}
