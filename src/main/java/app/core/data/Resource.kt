package app.core.data

/**
 * A value that loads: its state (idle, loading, success or error), the data of a success and
 * what an error carries (a message or null).
 */
data class Resource<T>(val state: State, val data: T?, val error: Any?) {
    enum class State { IDLE, LOADING, SUCCESS, ERROR }

    fun isIdle(): Boolean = state == State.IDLE

    fun isLoading(): Boolean = state == State.LOADING

    fun isSuccess(): Boolean = state == State.SUCCESS

    fun isError(): Boolean = state == State.ERROR

    companion object {
        @JvmStatic
        fun <T> idle(): Resource<T> = Resource(State.IDLE, null, null)

        @JvmStatic
        fun <T> loading(): Resource<T> = Resource(State.LOADING, null, null)

        @JvmStatic
        fun <T> success(data: T): Resource<T> = Resource(State.SUCCESS, data, null)

        @JvmStatic
        fun <T> error(error: Any?): Resource<T> = Resource(State.ERROR, null, error)
    }
}
