package yo.app.view.screen

/** The time bar: the hour chosen on it (0 for now, up to 23 hours ahead), inside its side margin. */
class TimeBar : HudView("timeBar", 0f, 40f) {
    var sideMargin = 0f
    var hour = 0
        private set

    /** Moves to the next hour, back to now after the last. */
    fun next() {
        hour = (hour + 1) % 24
    }
}
