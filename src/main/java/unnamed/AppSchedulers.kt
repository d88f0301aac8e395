package unnamed

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The RxJava schedulers the app uses, in one place: io() for timers and background work,
 * mainThread() for work that touches views.
 */
object AppSchedulers {

    @JvmStatic
    fun io(): Scheduler = Schedulers.io()

    @JvmStatic
    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()
}
