package lib.core.coroutines

import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/** The context of the app's coroutines: one failing child doesn't cancel the others. */
object AppCoroutines {
    val baseContext: CoroutineContext = SupervisorJob()
}
