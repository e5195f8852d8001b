package rs.lib.mp

/**
 * Reports unexpected errors to the dispatcher the host hands it, with the keys set so far (values
 * kept as text). Without a dispatcher a report is only logged.
 */
class ErrorReporter private constructor() {
    companion object {
        /** For callers that reach the statics through an instance. */
        @JvmField
        val instance = this

        private var dispatcher: ErrorDispatcher? = null
        private val keys = LinkedHashMap<String, String>()

        @JvmStatic
        fun setDispatcher(dispatcher: ErrorDispatcher?) {
            this.dispatcher = dispatcher
        }

        @JvmStatic
        fun report(throwable: Throwable) {
            Logger.error("ErrorReporter", Logger.formatThrowable(throwable))
            dispatcher?.report(throwable, LinkedHashMap(keys))
        }

        @JvmStatic
        fun reportException(throwable: Throwable) = report(throwable)

        @JvmStatic
        fun logException(throwable: Throwable) = report(throwable)

        @JvmStatic
        fun putExtra(key: String, value: String?) {
            keys[key] = value.toString()
        }

        @JvmStatic
        fun putString(key: String, value: String?) = putExtra(key, value)

        @JvmStatic
        fun putBoolean(key: String, value: Boolean) = putExtra(key, value.toString())

        @JvmStatic
        fun putInt(key: String, value: Int) = putExtra(key, value.toString())

        @JvmStatic
        fun setInt(key: String, value: Int) = putExtra(key, value.toString())

        @JvmStatic
        fun setValue(key: String, value: Int) = putExtra(key, value.toString())

        @JvmStatic
        fun set(key: String, value: Boolean) = putExtra(key, value.toString())

        /** A line for the log that goes with the next report. */
        @JvmStatic
        fun log(message: String) = Logger.info("ErrorReporter", message)
    }
}
