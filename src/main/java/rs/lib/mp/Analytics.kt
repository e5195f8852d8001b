package rs.lib.mp

/** Passes analytics events and user properties to the dispatcher the host hands it. */
class Analytics private constructor() {
    companion object {
        /** For callers that reach the statics through an instance. */
        @JvmField
        val instance = this

        private var dispatcher: AnalyticsDispatcher? = null

        @JvmStatic
        fun setDispatcher(dispatcher: AnalyticsDispatcher?) {
            this.dispatcher = dispatcher
        }

        @JvmStatic
        fun logEvent(name: String, params: Map<String, String?>?) {
            dispatcher?.logEvent(name, params?.mapValues { it.value.toString() } ?: emptyMap())
        }

        @JvmStatic
        fun setUserProperty(name: String, value: String?) {
            dispatcher?.setUserProperty(name, value)
        }

        @JvmStatic
        fun setProperty(name: String, value: String?) {
            setUserProperty(name, value)
        }
    }
}
