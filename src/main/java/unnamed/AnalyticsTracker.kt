package unnamed

import android.util.Log
import org.json.JSONObject

/** Records app events for later reading (to the log). */
object AnalyticsTracker {

    /** Records [event] with its [params] under [tag]. */
    @JvmStatic
    fun log(tag: String, event: String, params: JSONObject) {
        Log.i(tag, "$event $params")
    }
}
