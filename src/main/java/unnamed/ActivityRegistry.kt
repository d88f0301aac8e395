package unnamed

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The screens that registered themselves, one per key (a screen class registers under its own
 * name, so a newer instance takes the place of an older one). Entries are weak: a registry entry
 * never keeps a finished screen alive.
 */
class ActivityRegistry private constructor() {

    private val activities = LinkedHashMap<String, WeakReference<Activity>>()

    @Synchronized
    fun register(activity: Activity, key: String) {
        activities[key] = WeakReference(activity)
    }

    /** Removes the entry of [key] if it still is [activity]. */
    @Synchronized
    fun unregister(activity: Activity, key: String) {
        if (activities[key]?.get() === activity) activities.remove(key)
    }

    companion object {
        @JvmStatic
        val instance = ActivityRegistry()
    }
}
