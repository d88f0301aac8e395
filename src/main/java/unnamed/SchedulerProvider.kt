package unnamed

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/** The schedulers screens observe their timers on. */
object SchedulerProvider {
    fun ui(): Scheduler = AndroidSchedulers.mainThread()
}
