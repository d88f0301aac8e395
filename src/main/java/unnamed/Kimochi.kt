package unnamed

import android.content.Context

/** The app's usage events ("Android - Receive booking", ...), written to the app's log. */
class Kimochi private constructor() {

    fun logEvent(name: String) {
        AppLogger.logEvent("Kimochi", name, null)
    }

    companion object {
        private val instance = Kimochi()

        @JvmStatic
        fun get(context: Context): Kimochi = instance
    }
}
