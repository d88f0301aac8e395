package unnamed

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import global.taas.wez.driver.R

/**
 * The flight of a booking ([book]'s airline and flight number) with its status as the flight
 * service answered it ([flightInfo]). When the driver may change the flight ([isEdit]) its number
 * is in a field, and OK keeps what was typed as the booking's flight number.
 */
class BookDialog(
    private val activity: Activity,
    private val flightInfo: FlightInfo,
    private val isEdit: Boolean,
    private val book: Booking
) {
    fun show(): AlertDialog {
        val builder = activity.createDialogBuilder()
            .setTitle(book.airlineAndFlight)
            .setMessage(flightInfo.status)
        if (isEdit) {
            val field = EditText(activity)
            field.setText(book.flightNumber)
            builder.setView(field)
                .setPositiveButton(R.string.ok) { _, _ -> book.flightNumber = field.text.toString().trim() }
                .setNegativeButton(R.string.cancel, null)
        } else {
            builder.setPositiveButton(R.string.ok, null)
        }
        return builder.show()
    }
}
