package unnamed

import android.util.Log
import org.json.JSONObject

/**
 * The app's log. Level 0 logs nothing, 1 (the default) logs events ([logEvent] and the
 * [log] calls that carry data), 2 and above also the plain messages (screen lifecycle and the
 * like). The server's configuration sets the level through [applyLevel].
 */
object AppLogger {

    @Volatile
    var level: Int = 1
        private set

    @Volatile
    var verbose: Boolean = false
        private set

    /**
     * Sets the level (a null level keeps the current one); [verbose] logs the plain messages
     * whatever the level.
     */
    @JvmStatic
    fun applyLevel(level: Int?, verbose: Boolean) {
        if (level != null) this.level = level
        this.verbose = verbose
    }

    /** A plain message. */
    @JvmStatic
    fun log(tag: String, message: String) {
        if (level >= 2 || (verbose && level > 0)) Log.d(tag, message)
    }

    /** A message with its data. */
    @JvmStatic
    fun log(tag: String, event: String, data: JSONObject?) {
        if (level >= 1) Log.i(tag, "$event ${data ?: ""}")
    }

    /** An event worth keeping (offers received, tracking), with its data. */
    @JvmStatic
    fun logEvent(tag: String, event: String, data: JSONObject?) {
        if (level >= 1) Log.i(tag, "[event] $event ${data ?: ""}")
    }
}
