package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import global.taas.wez.driver.R

/** Fills the booking screens' views from a booking's parts. */
object BookDetailRenderer {

    /**
     * The passengers of the street-sharing trip being built, in [group]: one row each with its fare
     * in the booking's currency (a tap takes the passenger off, [onRemove]), a row that adds one
     * ([onAdd]) and a row that starts the trip ([onStart]).
     */
    fun bindPassengerInfo(group: LinearLayout?, booking: Booking, onStart: () -> Unit, onAdd: () -> Unit, onRemove: (Passenger) -> Unit) {
        group ?: return
        val context = group.context
        group.removeAllViews()
        booking.streetSharing?.passengers.orEmpty().forEachIndexed { index, passenger ->
            addRow(group, context.getString(R.string.bd_passenger_number, index + 1),
                passenger.totalFare?.let { CurrencyFormatter.format(booking.currencyISO, it) }) { onRemove(passenger) }
        }
        addRow(group, context.getString(R.string.bd_add_passenger), null) { onAdd() }
        addRow(group, context.getString(R.string.start_trip), null) { onStart() }
    }

    /**
     * Java form of bindPassengerInfo with omitted arguments, as BookDetailFragment2 calls it: the
     * two it omits (mask bits 2 and 4, given as false and null) are told by no line, and change
     * nothing.
     */
    @JvmStatic
    @JvmName("bindPassengerInfo\$default")
    @Suppress("UNUSED_PARAMETER")
    fun bindPassengerInfoDefault(
        renderer: BookDetailRenderer, group: LinearLayout?, booking: Booking, omitted1: Boolean, omitted2: Any?,
        onStart: () -> Unit, onAdd: () -> Unit, onRemove: (Passenger) -> Unit, mask: Int, unused: Any?
    ) = renderer.bindPassengerInfo(group, booking, onStart, onAdd, onRemove)

    /**
     * Java form of [bindCard] (BookDetailFragment2's bindFare) with omitted arguments: mask bit 128
     * drops expanded (false).
     */
    @JvmStatic
    @JvmName("bindFare\$default")
    fun bindFareDefault(
        renderer: BookDetailRenderer, group: ViewGroup?, gm: Booking, d4: Double?, s3: String?, s4: String, z3: Boolean,
        num: Int?, isCardClickable: Boolean, expanded: Boolean, mask: Int, unused: Any?
    ) = renderer.bindCard(group, gm, d4, s3, s4, z3, num, isCardClickable, if (mask and 128 != 0) false else expanded)

    /** Lists the travellers of a shuttle [point] (name and masked phone) under ll_travellers of [view]. */
    fun showTravellers(view: View?, point: BookStop?) {
        val travellers = view?.findViewById<LinearLayout>(ViewIds.ll_travellers) ?: return
        travellers.removeAllViews()
        point?.passengers?.forEach { ItemViewBuilders.addPassengerPhone(travellers, it) }
    }

    /** Adds a row ([title], [value]) to [parent]; [onClick], when given, runs on a tap of it. */
    private fun addRow(parent: ViewGroup, title: CharSequence, value: CharSequence?, onClick: (() -> Unit)? = null): View {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.item_fare, parent, false)
        row.findViewById<TextView>(R.id.tv_title)?.text = title
        row.findViewById<TextView>(R.id.tv_value)?.text = value
        if (onClick != null) row.setOnUserClickListener { onClick() }
        parent.addView(row)
        return row
    }

    /**
     * The fare card of a street-hailing or street-sharing trip in [group]: the fare [d4] in the
     * booking's currency (or [s3]), the distance text [s4], the passengers on board [num] when
     * given, and a warning when the vehicle can't take the trip ([z3] false). [expanded] adds the
     * pick-up and destination; [isCardClickable] lets the card take taps.
     */
    fun bindCard(
        group: ViewGroup?,
        gm: Booking,
        d4: Double?,
        s3: String?,
        s4: String,
        z3: Boolean,
        num: Int?,
        isCardClickable: Boolean,
        expanded: Boolean
    ) {
        group ?: return
        val context = group.context
        group.removeAllViews()
        group.isClickable = isCardClickable
        addRow(group, context.getString(R.string.bd_fare), d4?.let { CurrencyFormatter.format(gm.currencyISO ?: s3, it) })
        addRow(group, context.getString(R.string.bd_distance), s4)
        if (num != null) addRow(group, context.getString(R.string.bd_on_board), num.toString())
        if (!z3) addRow(group, context.getString(R.string.bd_vehicle_unavailable), null)
        if (expanded) {
            addRow(group, context.getString(R.string.pick_up), gm.pickup?.address)
            addRow(group, context.getString(R.string.bd_destination), gm.destination?.address)
        }
    }

    /**
     * The booking panel of a shuttle trip in [view]: the booking, the passenger (a tap calls with
     * the number hidden, [onCancelCall]), each traveller of its stops (a tap selects it, [callAction]), the way to the next stop
     * ([onNavigateClick]) and, when given, the driver's card text [nextCardText]. [fromShuttle]
     * lists the stops' travellers count too.
     */
    fun bind(
        view: LinearLayout?,
        book: Booking,
        fromShuttle: Boolean,
        nextCardText: String?,
        onNavigateClick: () -> Unit,
        onCancelCall: () -> Unit,
        callAction: (Passenger?) -> Unit
    ) {
        view ?: return
        val context = view.context
        view.removeAllViews()
        addRow(view, context.getString(R.string.bd_booking, book.bookId), book.vehicleTypeAppDisplayName)
        addRow(view, context.getString(R.string.bd_passenger), book.psgName) { onCancelCall() }
        addRow(view, context.getString(R.string.bd_navigate), null) { onNavigateClick() }
        if (fromShuttle) {
            val travellers = book.puPoints.orEmpty().sumOf { it.passengers?.size ?: 0 }
            addRow(view, context.getString(R.string.bd_travellers), travellers.toString())
            book.puPoints.orEmpty().flatMap { it.passengers.orEmpty() }.forEach { p ->
                addRow(view, p.fullName ?: "", p.phone) { callAction(p) }
            }
        }
        if (!nextCardText.isNullOrEmpty()) addRow(view, nextCardText, null)
    }

    /**
     * The booking's content on the trip card, in [content]: the addresses (in [preferScheme]
     * parts; the destination when [showDestination], a tap on it runs [onDestinationClicked] when
     * the driver may change it, [support]), the services [itemList] ([onServiceGroupExpanded]),
     * the fare when [isShowFare] (before the promo when [promoApplied], in [currencyFormatter]'s
     * currency when given; [isShowCurrency] lets the driver pick the currency), the package
     * ([isShowTarifTrip]), the MICE link ([isShowMyce]), the transport details
     * ([isShowTransportInfo]), the cash, contact and details rows, the promo code the driver enters
     * ([onPromoCodeApplied]; [onPromoCodeClosed] leaves) and the switch to go off after the trip
     * ([onSwitchChanged]; on as stored, [isBookOn]). [isNewDesign] shows the vehicle's display name;
     * [isMotorBike] and [isSora] are taken as the caller gives them, no line tells what they change on the card.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bind(
        content: LinearLayout?,
        booking: Booking,
        preferScheme: Int,
        currencyFormatter: Currency?,
        promoApplied: Boolean,
        itemList: List<String>,
        isMotorBike: Boolean,
        isNewDesign: Boolean,
        support: Boolean,
        showDestination: Boolean,
        isShowCurrency: Boolean,
        isShowTarifTrip: Boolean,
        isShowMyce: Boolean,
        isSora: Boolean,
        isShowFare: Boolean,
        isShowTransportInfo: Boolean,
        isBookOn: Boolean,
        onShowCurrencySelection: () -> Unit,
        onPromoCodeApplied: (String) -> Unit,
        onInfoClicked: () -> Unit,
        onCashClicked: () -> Unit,
        onContactClicked: () -> Unit,
        onDestinationClicked: () -> Unit,
        onServiceGroupExpanded: () -> Unit,
        onMyceClicked: () -> Unit,
        onPromoCodeClosed: () -> Unit,
        onSwitchChanged: (Boolean) -> Unit
    ) {
        content ?: return
        val context = content.context
        val vehicle = if (isNewDesign) booking.vehicleTypeAppDisplayName ?: booking.vehicleType else booking.vehicleType
        addRow(content, context.getString(R.string.bd_booking, booking.bookId), vehicle) { onInfoClicked() }
        addRow(content, context.getString(R.string.pick_up), booking.pickup?.shortAddress(preferScheme))
        if (showDestination) {
            addRow(content, context.getString(R.string.bd_destination), booking.destination?.shortAddress(preferScheme),
                if (support) onDestinationClicked else null)
        }
        if (itemList.isNotEmpty()) {
            addRow(content, context.getString(R.string.bd_services), itemList.joinToString(", ")) { onServiceGroupExpanded() }
        }
        if (isShowFare) {
            val fare = (if (promoApplied) booking.totalWithoutPromo else booking.fare) ?: booking.etaFare?.etaFare
            val text = fare?.let {
                CurrencyFormatter.format(currencyFormatter?.iso ?: booking.currencyISO, it)
            }
            addRow(content, context.getString(R.string.bd_fare), text, if (isShowCurrency) onShowCurrencySelection else null)
        }
        if (isShowTarifTrip && !booking.packageRateName.isNullOrEmpty()) {
            addRow(content, context.getString(R.string.bd_package), booking.packageRateName)
        }
        if (isShowMyce) addRow(content, context.getString(R.string.bd_myce), null) { onMyceClicked() }
        if (isShowTransportInfo) {
            addRow(content, context.getString(R.string.bd_transport), booking.vehicleTypeAppDisplayName ?: booking.vehicleType)
        }
        if (booking.paymentType == Booking.CASH) addRow(content, context.getString(R.string.cash), null) { onCashClicked() }
        addRow(content, context.getString(R.string.bd_contact), booking.psgName) { onContactClicked() }

        val promo = android.widget.EditText(context)
        promo.hint = context.getString(R.string.bd_promo_code)
        promo.setSingleLine()
        promo.setOnEditorActionListener { v, _, _ ->
            val code = v.text.toString().trim()
            if (code.isEmpty()) onPromoCodeClosed() else onPromoCodeApplied(code)
            true
        }
        content.addView(promo)

        // the page's book-off switch: it looks it up as swt_book_off in the content; on, the driver takes jobs after
        // this trip (turning it off offers the book-off times, as the page's listener does)
        val switch = SwitchCompat(context)
        switch.id = R.id.swt_book_off
        switch.text = context.getString(R.string.bd_take_jobs_after_trip)
        switch.isChecked = isBookOn
        switch.setOnCheckedChangeListener { _, checked -> onSwitchChanged(checked) }
        content.addView(switch)
    }
}
