/*
 * Loads a sprite tree for a renderer in three steps: it switches to the main thread, where a
 * nested LoadTask downloads and unzips a versioned zip (first waiting on any pending download
 * found through DownloadLock), and then it switches back to the renderer's thread to read the bin
 * and png from disk. The outer task keeps the main-thread ThreadSwitchTask in mainThreadTask, so
 * that cancelling the outer task stops it and doRetry refuses to start while it still runs. The
 * result is copied into spriteTree when the nested task succeeds. In beta builds a shared map
 * keyed by zip url records live tasks, so a second start for the same url on the same renderer is
 * reported.
 */
package sprite.tree.download

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import app.core.io.storage.StorageUtils
import app.core.net.DownloadLock

import lib.core.LibContext
import rs.lib.mp.RsFlags as BuildInfo
import rs.lib.mp.ErrorReporter as CrashReporter
import rs.lib.mp.Logger as MpLogger
import rs.lib.mp.RsError
import rs.lib.mp.Threads
import rs.lib.mp.event.Signal
import rs.lib.mp.locale.Translator
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask
import rs.lib.mp.pixi.SpriteTreeLoadTask
import rs.lib.mp.display.Renderer as BaseRenderer
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.ThreadSwitchTask

/**
 * Downloads the zipped bin and png files of a sprite tree, unzips them and loads the sprite tree from disk.
 *
 * Pending tasks hunt:
 *
 * In beta builds, a task launched for the same file FROM THE SAME renderer while
 * another one is still pending is reported.
 */
class SpriteTreeDownloadTask(
        renderer: BaseRenderer,
        // file name without version and extension
        val fileName: String, private val version: Int,
        // server folder
        dirUrl: String,
        // local disk folder
        dirPath: String) : SpriteTreeLoadTask(renderer) {

    /**
     * Dispatched with null each time a LoadTask starts, so once per attempt (retries included),
     * before the download or disk load has run.
     */
    @JvmField
    var loadedSignal = Signal<Any>()

    /**
     * Passed unchanged to SpriteTreeDiskLoadTask and read only when that task is built, so it must
     * be set before then.
     */
    var filter = 2

    /**
     * Built in init as dirUrl/fileName_version.zip; for example fileName "forest" and version 3
     * give dirUrl + "/forest_3.zip". It is also the key in pendingTasks.
     */
    private val zipUrl: String

    /**
     * dirPath under the app's internal files dir; it is both the download target and the first
     * place searched for the unzipped bin.
     */
    private val localDir: File
    /**
     * dirPath under the external storage dir, used as a fallback location when the bin is not
     * found in localDir.
     */
    private var externalDir: File?

    /**
     * Task that runs the loading on the main thread
     */
    private var mainThreadTask: ThreadSwitchTask? = null

    // for debug
    private var creationStack: RuntimeException? = null
    /**
     * Beta only: reported together with the url when a duplicate task for the same renderer is
     * detected.
     */
    private var stageName: String? = null

    /**
     * Must run on the renderer's thread because checkThread comes first; in beta builds the
     * renderer must already have a stage or construction throws.
     */
    init {
        MpLogger.log("SpriteTreeDownloadTask(), serverDir=$dirUrl, fileName=$fileName")
        renderer.getThreadController().checkThread()
        localDir = File(LibContext.getInstance().context.filesDir, dirPath)
        externalDir = File(StorageUtils.getExternalDir(LibContext.getInstance().context), dirPath)
        val zipName = fileName + "_" + version + ".zip"
        zipUrl = "$dirUrl/$zipName"
        name = "SpriteTreeDownloadTask(), zipName=$zipName"
        if (BuildInfo.isBeta) {
            creationStack = RuntimeException()
            val stage = renderer.stage
            if (stage == null) throw IllegalStateException("Required value was null.")
            stageName = stage.name
        }
        // An error leaves the task retryable, and the retry goes through doRetry.
        setUserCanRetryAfterError(true)
    }

    override fun toString(): String {
        return super.toString() + ", zipUrl=" + zipUrl
    }

    /**
     * Runs on the main thread and is built anew for each attempt by MainTaskFactory. It waits on a
     * pending download if there is one, downloads and unzips the files, and finally adds a disk
     * load that switches to the renderer's thread.
     */
    private inner class LoadTask(private val retry: Boolean) : CompositeTask() {

        private var diskLoadTask: ThreadSwitchTask? = null

        /**
         * Called from a pending task's finish callback, so this download is only created after the
         * earlier one has finished.
         */
        private fun invokeDownload() {
            createDownloadTask()
        }

        private fun createDownloadTask() {
            // Registers this LoadTask with DownloadLock before its download child is added.
            DownloadLock.register(this)
            val downloadTask = SpriteTreeFileDownloadTask(this@SpriteTreeDownloadTask.fileName, this@SpriteTreeDownloadTask.version,
                    this@SpriteTreeDownloadTask.zipUrl, this@SpriteTreeDownloadTask.localDir)
            // Gives the download the external dir as a second place where the files may already
            // exist.
            downloadTask.downloadTask.externalDir = this@SpriteTreeDownloadTask.externalDir
            downloadTask.downloadTask.retry = retry

            downloadTask.onFinishCallback = finishCallback
            add(downloadTask)
        }

        /**
         * Runs when the file download finishes. On failure it returns at once. Otherwise it uses
         * localDir if fileName_version.bin is there, or else the external dir; if neither has the
         * bin, it reports the problem and fails. Then it queues the disk load on the renderer's
         * thread.
         */
        private val finishCallback: Task.Callback = object : Task.Callback {
            override fun onFinish(event: TaskEvent) {
                val downloadTask = event.getTask() as SpriteTreeFileDownloadTask
                MpLogger.log("downloadTask.isSuccess()=" + downloadTask.isSuccess)
                if (!downloadTask.isSuccess) {

                    return
                }
                // With fileName "forest" and version 3 this gives "/forest_3", so the disk load
                // receives a path without an extension, such as localDir/forest_3.
                val versionFileName = "/" + this@SpriteTreeDownloadTask.fileName + "_" + this@SpriteTreeDownloadTask.version
                var filePath = this@SpriteTreeDownloadTask.localDir.path + versionFileName
                val file = File(filePath + ".bin")
                val externalDir = this@SpriteTreeDownloadTask.externalDir
                if (externalDir != null && !file.exists()) {
                    // probably we have file in the cache
                    filePath = externalDir.path + versionFileName
                    val cachedFile = File(externalDir.path + versionFileName + ".bin")
                    if (!cachedFile.exists()) {
                        val reporter = CrashReporter.Companion
                        reporter.putString("filePath", filePath)
                        reporter.reportException(IllegalStateException("SpriteTree bin file missing even in cache"))
                        errorFinish(RsError("error", Translator.translate("Error")))
                        return
                    }
                }
                val main = this@SpriteTreeDownloadTask.renderer
                // The disk load must run through this renderer's thread controller, so a disposed
                // renderer ends the attempt with an error instead.
                if (main.isDisposed()) {
                    errorFinish(RsError("error", "Error"))
                    return
                }

                val threadController = main.getThreadController()
                MpLogger.log("before diskLoadTask = new ThreadSwitchTask()")
                val diskLoadTask = ThreadSwitchTask(threadController,
                        object : TaskBuilder {
                            override fun build(): Task {
                                return SpriteTreeDiskLoadTask(this@SpriteTreeDownloadTask.renderer, filePath, this@SpriteTreeDownloadTask.filter)
                            }
                        })
                add(diskLoadTask)
                // Kept so that doFinish can take the loaded tree from its target task.
                this@LoadTask.diskLoadTask = diskLoadTask

            }
        }

        /**
         * If a pending download task is found, waits for it to finish before downloading
         */
        private fun findCachedTask(): Task? {
            val task = DownloadLock.findPendingTask()
            if (task == null) return null

            // Replaces any callback already set on the pending task; when that task finishes, this
            // LoadTask creates its own download.
            task.onFinishCallback = object : Task.Callback {
                override fun onFinish(event: TaskEvent) {
                    invokeDownload()
                }
            }
            return task
        }

        /**
         * On success, diskLoadTask must already have been set by finishCallback, or this throws.
         * The tree is then copied into the outer task's spriteTree, and the reference is cleared
         * in every case.
         */
        override fun doFinish(event: TaskEvent) {
            super.doFinish(event)
            if (this.isSuccess) {
                val mlp = this.diskLoadTask
                if (mlp == null) throw IllegalStateException("Required value was null.")
                val diskTask = mlp.getTargetTask() as SpriteTreeDiskLoadTask
                this@SpriteTreeDownloadTask.spriteTree = diskTask.spriteTree
            }
            this.diskLoadTask = null
        }

        override fun doInit() {

            name = "LoadTask(), fileName=" + fileName
            // If a download is pending, only that task is added here; the own download is added
            // later by its finish callback.
            var task: Task? = findCachedTask()
            if (task != null) {
                add(task)
                return
            }

            createDownloadTask()
        }

        override fun doStart() {
            MpLogger.log("SpriteTreeDownloadTask.doStart()")
            super.doStart()
            loadedSignal.dispatch(null)
        }
    }

    /**
     * Builds a fresh LoadTask on each request and hands it the retry flag: false for the first run
     * from doInit, and isRepeatedlyClicked when called from doRetry.
     */
    private inner class MainTaskFactory : TaskBuilder {

        private var retry: Boolean = false

        fun setRetry(value: Boolean) {
            retry = value
        }

        override fun build(): Task {
            val task = LoadTask(retry)
            return task
        }
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        MpLogger.log("SpriteTreeDownloadTask.doFinish(), zipUrl=$zipUrl")
        if (BuildInfo.isBeta) {
            // Removes the entry for this zip url only while it is this task's.
            pendingTasks.remove(zipUrl, this)
        }
        // A cancelled outer task stops the main-thread task only while it is running. The field is
        // cleared in every case, so a later doRetry does not see a stale running task.
        if (isCancelled) {
            val pixiTask = mainThreadTask
            if (pixiTask != null && pixiTask.isRunning) {
                MpLogger.log("Before mainThreadTask.cancel()")
                pixiTask.cancel()
            }
        }
        mainThreadTask = null
    }

    override fun doInit() {
        // A renderer without a stage makes init throw IllegalStateException.
        val stage = renderer.findStage()
        if (stage == null) throw IllegalStateException("Required value was null.")
        MpLogger.log("SpriteTreeDownloadTask.doInit(), zipUrl=$zipUrl, stage.name=" + stage.name)
        if (BuildInfo.isBeta) {
            creationStack = RuntimeException()
            stageName = stage.name
            val pending = pendingTasks[zipUrl]
            // Only a pending task whose renderer has the same hashCode is reported. A pending task
            // from another renderer is simply overwritten in the map on the next step.
            if (pending != null && pending.renderer.hashCode() == renderer.hashCode()) {
                val reporter = CrashReporter.Companion
                reporter.putString("stageName", stageName)
                reporter.putString("zipUrl", zipUrl)
                reporter.putBoolean("pending.finished", pending.isFinished)
                reporter.putBoolean("pending.cancelled()", pending.isCancelled)
                reporter.putString("pending.error", "" + pending.error)
                reporter.putInt("renderer.hash", renderer.hashCode())
                reporter.putInt("pending.renderer.hash", pending.renderer.hashCode())
                val stack = pending.creationStack
                if (stack != null) reporter.putString("pending.stack", MpLogger.formatStackTrace(stack, true))
                reporter.reportException(IllegalStateException("BETA SpriteTreeDownloadTask launched for the same file in parallel"))
            }
            // This task holds the url key until its own doFinish removes it.
            pendingTasks[zipUrl] = this
        }
        // The download part runs on the main thread; the disk load inside it later switches back
        // to the renderer's thread.
        val pixiTask = ThreadSwitchTask(Threads.getMainThreadController(), MainTaskFactory())
        pixiTask.name = "SpriteTreeDownloadTask.mainThreadTask, zipUrl=$zipUrl"
        pixiTask.onFinishCallback = object : Task.Callback {
            override fun onFinish(event: TaskEvent) {
                // cancel this task when the main thread task was cancelled
                if (!isCancelled && pixiTask.isCancelled) {
                    cancel()
                }
            }
        }

        add(pixiTask)
        mainThreadTask = pixiTask
    }

    /**
     * Clears the error and starts a new main-thread LoadTask, with the same cancel propagation as
     * doInit. It throws if the previous main-thread task is still running, and it forwards
     * isRepeatedlyClicked to the download as its retry flag.
     */
    override fun doRetry(isRepeatedlyClicked: Boolean) {
        setError(null)
        val pixiTask = mainThreadTask

        if (pixiTask != null && pixiTask.isRunning) throw IllegalStateException("mainThreadTask is running.")

        val factory = MainTaskFactory()
        factory.setRetry(isRepeatedlyClicked)
        val retryTask = ThreadSwitchTask(Threads.getMainThreadController(), factory)
        retryTask.name = "SpriteTreeDownloadTask.doRetry().mainThreadTask, zipUrl=$zipUrl"
        retryTask.onFinishCallback = object : Task.Callback {
            override fun onFinish(event: TaskEvent) {
                if (!isCancelled && retryTask.isCancelled) cancel()
            }
        }
        add(retryTask)
        mainThreadTask = retryTask
    }

    companion object {

        /**
         * Pending tasks by zip url, to hunt for tasks loading the same file at the same time
         */
        private val pendingTasks = ConcurrentHashMap<String, SpriteTreeDownloadTask>()
    }


}
