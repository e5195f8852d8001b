package yo.app.view.screen

/** The screen's progress indicator; it runs once started. */
class ProgressIndicator : HudView("progress", 32f, 32f) {
    var isRunning = false
        private set

    fun start() {
        isRunning = true
    }
}
