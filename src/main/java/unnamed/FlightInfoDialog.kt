package unnamed

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import global.taas.wez.driver.R
import java.util.Date

/**
 * The flight of a reservation ([book]): its airline and number, and when it departs and arrives
 * (seconds since 1970, in 24-hour form with [is24Hour]), once the server has answered for it
 * ([flightInfo]).
 */
class FlightInfoDialog(
    private val activity: Activity,
    @Suppress("unused") private val flightInfo: FlightInfo?,
    private val is24Hour: Boolean,
    private val book: Booking
) {
    fun show() {
        val lines = listOfNotNull(
            book.departureTime?.takeIf { it > 0 }?.let { activity.getString(R.string.flight_departs, time(it)) },
            book.arrivalTime?.takeIf { it > 0 }?.let { activity.getString(R.string.flight_arrives, time(it)) }
        )
        AlertDialog.Builder(activity)
            .setTitle(book.airlineAndFlight ?: book.ident)
            .setMessage(lines.joinToString("\n"))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun time(seconds: Long): String = DateUtils.formatDate(Date(seconds * 1000), is24Hour, if (is24Hour) "MMM d, HH:mm" else "MMM d, h:mm a")
}
