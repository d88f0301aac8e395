package unnamed

import android.app.Activity
import android.app.NotificationManager
import android.content.Context

/** What the offer screen tells the notifier's side when the driver took a reservation. */
object BookNotifierBus {

    /** The reservation [book] is the driver's: its offer notification [notifyId] and its ringing stop. */
    @JvmStatic
    fun showReservationAccepted(activity: Activity, notifyId: Int, book: Booking) {
        book.bookId?.let { BookNotifier.disposeOfferTimer(it) }
        RingtoneStore.stop()
        val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        nm?.cancel("direct_tag", notifyId)
    }
}
