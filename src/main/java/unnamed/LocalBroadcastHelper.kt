/*
 * getInstance builds a new wrapper on every call, but each one wraps the same application-wide
 * LocalBroadcastManager.
 */
package unnamed

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** Sends an intent as a broadcast inside the app only. */
class LocalBroadcastHelper private constructor(private val manager: LocalBroadcastManager) {

    fun send(intent: Intent) {
        manager.sendBroadcast(intent)
    }

    companion object {
        /**
         * Using the application context keeps the manager from holding on to an activity.
         */
        @JvmStatic
        fun getInstance(context: Context) =
            LocalBroadcastHelper(LocalBroadcastManager.getInstance(context.applicationContext))
    }
}
