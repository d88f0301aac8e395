package unnamed

import android.os.Handler
import android.os.Looper
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's Otto event bus, one per injector. Subscribers are always called on the main thread:
 * an event posted from another thread is handed to the main looper and delivered there.
 */
@Singleton
open class EventBus @Inject constructor() : Bus(ThreadEnforcer.ANY) {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun post(event: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event)
        } else {
            mainHandler.post { super.post(event) }
        }
    }
}

/** The name some classes inject the bus under. */
typealias AppEventBus = EventBus
