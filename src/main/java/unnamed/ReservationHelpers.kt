package unnamed

import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import global.taas.wez.driver.R

// What the reservation page (BookReservationDetailFragment) calls and no other file holds.

/**
 * A server message ([message]) with its placeholders filled: {driverName}, {bookId}, {companyName},
 * {pickupTime} and {reason}; a missing value leaves its placeholder empty.
 */
fun formatServerMessage(message: String?, driverName: String? = null, bookId: String? = null, companyName: String? = null,
                        pickupTime: String? = null, reason: String? = null): String =
    (message ?: "").replace("{driverName}", driverName ?: "").replace("{bookId}", bookId ?: "")
        .replace("{companyName}", companyName ?: "").replace("{pickupTime}", pickupTime ?: "").replace("{reason}", reason ?: "")

/**
 * A chauffeur booking's card in this layout, one row each: the passenger (a tap calls, when the
 * driver may call: [callEnabled], [isOnCall], or through the app with [voipEnabled]), the pick-up
 * time, the stops (the destination left out with [hideDestination]; a tap opens them), the way
 * there, the services [serviceNames], the fare when [showFare] and not [hideTotal] (before the
 * promo with [showPriceWithoutPromo]), the flight, the note, and the cancel choice while the
 * driver has not arrived and it is not a past trip ([isArrived], [isHistory]).
 * [imageBaseUrl], [isDetail] and [onLinkClick] are taken as the caller gives them; no line tells
 * what they change on the card.
 */
@Suppress("UNUSED_PARAMETER")
fun LinearLayout.render(
    book: Booking,
    imageBaseUrl: String,
    serviceNames: List<String>,
    showPriceWithoutPromo: Boolean,
    showFare: Boolean,
    hideDestination: Boolean,
    isHistory: Boolean,
    callEnabled: Boolean,
    voipEnabled: Boolean,
    useLocalTime: Boolean,
    isDetail: Boolean,
    isOnCall: Boolean,
    isArrived: Boolean,
    hideTotal: Boolean,
    onServicesClick: () -> Unit,
    onLinkClick: (String?) -> Unit,
    onLocationClick: () -> Unit,
    onNavigationClick: () -> Unit,
    onCancelClick: () -> Unit,
    onCallClick: () -> Unit,
    onFlightInfoClick: () -> Unit,
) {
    fun row(text: CharSequence?, bold: Boolean = false, onClick: (() -> Unit)? = null) {
        if (text.isNullOrEmpty()) return
        val view = TextView(context)
        view.text = text
        view.setPadding(16, 8, 16, 8)
        if (bold) view.setTypeface(view.typeface, Typeface.BOLD)
        if (onClick != null) view.setOnUserClickListener { onClick() }
        addView(view)
    }
    val canCall = callEnabled || isOnCall || book.isShowVoip(voipEnabled)
    row(book.psgName ?: context.getString(R.string.no_name), bold = true, onClick = if (canCall) onCallClick else null)
    row(book.getPickUpDateTime(context, useLocalTime))
    book.listLocationItems()
        .filter { !(hideDestination && it.type == LocationType.DESTINATION) }
        .forEach { row(it.location?.let(AddressFormatter::format), onClick = onLocationClick) }
    if (!isHistory) row(context.getString(R.string.navigate), onClick = onNavigationClick)
    if (serviceNames.isNotEmpty()) row(serviceNames.joinToString(", "), onClick = onServicesClick)
    if (showFare && !hideTotal) {
        val fare = if (showPriceWithoutPromo) book.totalWithoutPromo else book.fare
        row(CurrencyFormatter.format(book.currencyISO, fare ?: 0.0), bold = true)
    }
    if (book.hasFlightInfo()) row(book.airlineAndFlight, onClick = onFlightInfoClick)
    row(book.note)
    if (!isArrived && !isHistory) row(context.getString(R.string.cancel), onClick = onCancelClick)
}
