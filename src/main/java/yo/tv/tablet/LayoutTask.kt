package yo.tv.tablet

/** Lays the tablet screen out again after an options change. */
internal class LayoutTask(private val controller: TabletScreenController) : () -> Unit {
    override fun invoke() {
        controller.layout()
    }
}
