package unnamed

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import global.taas.wez.driver.R

/** Tells the driver, under the screen's title, when the reservation they just accepted is picked up. */
object ReservationNotifier {
    fun show(activity: Activity, toolbar: Toolbar?, book: Booking) {
        toolbar?.subtitle = activity.getString(R.string.reservation_accepted_for, book.getPickUpDateTime(activity, false))
    }
}
