/*
 * Shows one incoming job offer, found by `bookId`, and lets the driver accept or decline it before
 * a countdown runs out. `onViewCreated` loads the booking from the presenter and hooks up LiveData
 * observers. It then picks the delivery or transport layout and calls `setBookInfoFromBook`, which
 * fills the views, starts the countdown and acts on the "accept" and "deny" intent extras.
 * Accepting goes through `acceptBook` to a location request and then to the presenter, either
 * directly or through `observeAcceptResult` and `handleAcceptResponse` for group offers. Declining
 * goes through `isHandlingBack`. The `accepted` flag keeps the timer's timeout from firing after
 * acceptance, and `handleAssignedBook` routes assigned jobs past the normal accept and decline
 * flow.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import android.graphics.drawable.Drawable
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.note.NoteActivity
import com.qupworld.lib.ui.TextView as QUpTextView
import com.qupworld.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import de.hdodenhof.circleimageview.CircleImageView
import global.taas.wez.driver.R
import java.util.Locale
import javax.inject.Inject

class DispatchBookFragment @Inject constructor() : BaseAppFragment<DispatchViewModel>() {

    /**
     * Set to true only by the map-ready callback in `initMapAtDriver`; until then, locations from
     * `requestLocationUpdates` do not move any markers.
     */
    private var trackingLocation: Boolean = false
    /**
     * Created from the first location by `createDriverMarker`; after that it is only moved, never
     * rebuilt.
     */
    private var driverMarker: MapMarker<Any>? = null
    /**
     * Rebuilt on every marker update, and the previous marker is removed first so only one pickup
     * pin stays on the map.
     */
    private var pickupMarker: MapMarker<Any>? = null
    /**
     * Assigned only in the transport branch, so it stays null for deliveries and the peek-height
     * listener changes nothing there.
     */
    private var bottomSheet: BottomSheetBehavior<*>? = null
    /**
     * Holds the running offer timer so `onDestroyView` can cancel it.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * Once true, the timer's `onFinish` returns at once, so an accepted offer is never reported as
     * timed out or closed by the countdown.
     */
    private var accepted = false
    /**
     * Chooses between the total without promo and the plain fare in `setBookInfoFromBook`, so it
     * must be set before that call.
     */
    private var showTotalWithoutPromo = false
    /**
     * Copied from the booking in `onViewCreated` before `setBookInfoFromBook` and
     * `showMoreBookInfo` read it. When true, it overrides both the promo label and the fare rules.
     */
    private var founderFund = false
    /**
     * Read from the "isGroup" intent extra. It picks the group accept path in `acceptBook` and is
     * passed on to `declineBook`.
     */
    private var isGroup = false

    /**
     * Key used for every booking lookup in `getCurrentBook`, and shown as the visible booking
     * number.
     */
    @Inject
    @JvmField
    var bookId: String = ""

    override val layoutId: Int = R.layout.dispatch_main_frag

    /**
     * Returns the presenter's booking for `bookId`. When no booking exists, or there is no
     * presenter, it finishes the activity as a side effect and returns null. Callers that write
     * `?: return` therefore leave the screen closing.
     */
    fun getCurrentBook(): Booking? {
        val book = presenter?.getBook(bookId)
        if (book == null) {
            activity?.finish()
        }
        return book
    }

    /**
     * Order matters here: `founderFund` and `showTotalWithoutPromo` are set before
     * `setBookInfoFromBook` reads them, and the layout branch registers its listeners before the
     * countdown starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Called before the booking is read, so it runs even when the screen closes at once for
        // lack of a booking.
        BookNotifier.dismiss()

        // A missing booking has already finished the activity in `getCurrentBook`, so no observers
        // or views are set up.
        val booking = getCurrentBook() ?: return
        isGroup = activity?.intent?.getBooleanExtra("isGroup", false) ?: false

        // Any failure while logging the event is swallowed, so it cannot stop the screen from
        // being set up.
        try {
            Kimochi.get(requireContext()).logEvent("Android - Receive booking")
        } catch (e: Throwable) {
        }

        // Set showTotalWithoutPromo
        showTotalWithoutPromo = presenter!!.isShowTotalWithoutPromo()

        // Reports that the offer was received, with whatever location `requestLocation` returns,
        // which may be null.
        updateBookOrigin(booking)

        // Observe LiveData
        presenter!!.reservationAccepted.observe(viewLifecycleOwner) { notifyId ->
            if (notifyId != null) {
                // Null notification ids are skipped; only a real id triggers the
                // reservation-accepted handling.
                acceptReservation(notifyId)
            }
        }

        presenter!!.booksRedirect.observe(viewLifecycleOwner) { redirectBookId ->
            if (!redirectBookId.isNullOrEmpty()) {
                // Null or empty ids are ignored, so only a real booking id leads to the bookings
                // list.
                openBooksList(redirectBookId)
            }
        }

        // Maps the status: 2 shows "detail changed", 3 or 4 shows "canceled or timed out", and
        // every other value, null included, shows "accepted by another driver". For example, a
        // status of 5 gives the "accepted by other" message.
        presenter!!.bookStatus.observe(viewLifecycleOwner) { driverStatus ->
            when (driverStatus) {
                2 -> showBookDetailChanged()
                3, 4 -> showBookCanceled()
                else -> showBookAcceptedByOther()
            }
        }

        // Read here rather than inside the fill methods, so both layouts use the same flag value.
        founderFund = booking.isFounderFund

        // Delivery layout: both "no thanks" controls decline and close, and `btn_accept` is the
        // only accept control.
        if (booking.isDelivery) {
            view.findViewById<View>(R.id.viewDispatchDelivery).setVisible()
            view.findViewById<View>(R.id.viewDispatchTransport).setInvisible()
            view.findViewById<QUpTextView>(R.id.tvNoThanks).setOnUserClickListener {
                // Called for its decline side effect, and its return value is ignored. For an
                // assigned start-trip booking it also opens the bookings list before `finish`
                // runs.
                isHandlingBack()
                activity?.finish()
            }
            view.findViewById<ImageButton>(R.id.imvNoThanks).setOnUserClickListener {
                isHandlingBack()
                activity?.finish()
            }
            view.findViewById<AppCompatButton>(R.id.btn_accept).setOnUserClickListener {
                acceptBook()
            }
        } else {
            // Transport layout: the close icon and "no thanks" decline, and tapping the passenger
            // avatar accepts.
            view.findViewById<View>(R.id.viewDispatchDelivery).setInvisible()
            view.findViewById<View>(R.id.viewDispatchTransport).setVisible()
            view.findViewById<ImageButton>(R.id.imv_close).setOnUserClickListener {
                isHandlingBack()
                activity?.finish()
            }
            view.findViewById<QUpTextView>(R.id.tv_no_thanks).setOnUserClickListener {
                isHandlingBack()
                activity?.finish()
            }

            view.findViewById<CircleImageView>(R.id.imv_avatar).setOnUserClickListener {
                acceptBook()
            }

            //bottom sheet
            val behavior = BottomSheetBehavior.from(view.findViewById<View>(R.id.cst_slide))
            // Kept in a field so the layout-change listener below can keep the peek height in step
            // with the main content.
            bottomSheet = behavior
            // Starts open, so the full offer is visible at once.
            bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
            // Rotates the arrow `v1` to 180° when expanded and back to 0° when collapsed; other
            // states leave it alone. The view is looked up again each time because the callback
            // may run after the view is gone.
            behavior.setBottomSheetListener(onStateChanged = { newState ->
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        this@DispatchBookFragment.view?.findViewById<ImageView>(R.id.v1)?.let {
                            ViewUtils.rotateView(it, 180f)
                        }

                    }

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        this@DispatchBookFragment.view?.findViewById<ImageView>(R.id.v1)?.let {
                            ViewUtils.rotateView(it, 0f)
                        }
                    }

                }
            })
            // Only the transport layout sets up the map and location tracking; deliveries never
            // start them.
            initMapAtDriver()

            // Anchored to the countdown bar, since tapping the avatar is what accepts the offer.
            if (presenter!!.isShowAcceptTooltip()) {
                val builder = Tooltip.Builder(requireContext())
                builder.anchorView(view.findViewById<ProgressBar>(R.id.countTime))
                builder.text(getString(R.string.tap_to_accept))
                builder.contentView(R.layout.tooltip)
                builder.gravity(Gravity.TOP)
                builder.backgroundColor(Color.parseColor("#5891D8"))
                builder.cancelable(true)
                // A visible alpha with touchable false makes the tooltip a hint that does not take
                // the tap meant for the countdown.
                builder.alpha(1f)
                builder.touchable(false)
                val tooltip = builder.build()
                tooltip.show()
            }
        }

        // Besides filling the views, this starts the countdown and handles the accept and deny
        // extras, so it must come after all the listeners above.
        setBookInfoFromBook(booking)

        // Keep the bottom sheet peek height equal to the main content height
        view.findViewById<View>(R.id.cst_slide).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            bottomSheet?.peekHeight = requireView().findViewById<ConstraintLayout>(R.id.cst_main).height
        }

    }

    /**
     * `max` is the full offer interval and `progress` the time left, both in milliseconds. The bar
     * starts partly filled and drains as the timer runs for the time left, ticking every 100 ms.
     * For example, max 30000 with progress 12000 starts the bar at 40% and runs the timer for 12
     * seconds.
     */
    fun startCountdown(max: Int, progress: Int) {
        view?.findViewById<ProgressBar>(R.id.countTime)?.max = max
        view?.findViewById<ProgressBar>(R.id.countTime)?.progress = progress
        // The secondary progress stays at the starting remaining time while the primary one
        // drains, so the bar shows how much time was left on arrival.
        view?.findViewById<ProgressBar>(R.id.countTime)?.secondaryProgress = progress
        // A remaining time of zero or less means the offer had already outlasted its interval, so
        // the timer ends right away.
        countDownTimer = object : CountDownTimer(progress.toLong(), 100L) {
            override fun onTick(millisUntilFinished: Long) {
                // The bar's max is in milliseconds as well, so the raw remaining time can be used
                // as progress directly.
                view?.findViewById<ProgressBar>(R.id.countTime)?.progress =
                    millisUntilFinished.toInt()
                // Whole seconds by integer division: 11950 ms shows "11".
                view?.findViewById<TextView>(R.id.tvInterval)?.text =
                    (millisUntilFinished / 1000).toString()
            }

            // After the offer runs out unaccepted, only non-assigned jobs are reported to the
            // server as timed out. `handleAssignedBook` then either takes over, for an assigned
            // start-trip booking or reservation, or the screen closes.
            override fun onFinish() {
                if (accepted)
                    return
                // A missing booking has already finished the activity in `getCurrentBook`.
                val book: Booking = getCurrentBook() ?: return
                if (!book.isAssignedJob) {
                    presenter?.onOfferTimeout(bookId)
                }
                if (!handleAssignedBook(book))
                    activity?.finish()
            }
        }
        countDownTimer!!.start()
    }

    /**
     * Assigned jobs are passed to `handleAssignedBook` and only marked as accepted here, with no
     * accept request. Every other job is flagged as accepted before the location request, so a
     * timer that runs out while waiting does not time the offer out.
     */
    fun acceptBook() {
        val book: Booking = getCurrentBook() ?: return

        if (handleAssignedBook(book)) {
            accepted = true
            return
        }
        onViewShown()
        accepted = true
        requestLocation { location ->
            if (!isAdded) return@requestLocation

            // When there is no location fix, a `Location` with provider "offered" is built from
            // the booking's own lat/lng, so the accept request always has a position.
            val loc = location ?: Location("offered").apply {
                latitude = book.lat
                longitude = book.lng
            }

            if (!isGroup) {
                // Sends the bar's remaining milliseconds along with the accept. This value is null
                // if the view is already gone.
                presenter?.acceptBook(book, loc, view?.findViewById<ProgressBar>(R.id.countTime)?.progress)
            } else {
                // Group offers wait for the server's answer code, which `handleAcceptResponse`
                // then turns into a screen change or a message.
                observeAcceptResult(book, loc)
            }
        }
    }

    /**
     * Stops and releases the ringtone, and cancels the timer, so `onFinish` cannot report a
     * timeout or finish the activity after the view is gone.
     */
    override fun onDestroyView() {
        RingtoneStore.stop()
        RingtoneStore.release()
        countDownTimer?.cancel()
        super.onDestroyView()
    }

    override fun onPause() {
        // Forwards the lifecycle to the map view. `requireView` means this assumes the view still
        // exists at pause.
        requireView().findViewById<QUpMap>(R.id.map).onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<QUpMap>(R.id.map).onResume()
        // Looks up the `NotificationManager` by the standard "notification" service name, then
        // cancels the notification posted under this tag and id, if there is one.
        val nm = context?.getSystemService("notification") as? NotificationManager
        nm?.cancel("direct_tag", 108722430)
    }

    /**
     * Declines any non-assigned job, sending the remaining milliseconds and the group flag. It
     * returns `handleAssignedBook`'s result, which is true only for an assigned start-trip booking
     * or reservation, after redirecting or showing a dialog. When there is no booking it returns
     * false, and the activity is already finishing.
     */
    override fun isHandlingBack(): Boolean {
        val book = getCurrentBook() ?: return false

        if (!book.isAssignedJob) {
            presenter?.declineBook(book, view?.findViewById<ProgressBar>(R.id.countTime)?.progress, isGroup)
        }

        return handleAssignedBook(book)
    }

    @Subscribe
    fun onBookUpdate(event: BookUpdateEvent) {
        val updatedBook = event.book
        when (updatedBook.updateStatus) {
            -2, -1, 4 -> {
                activity?.let {
                    it.showSnackbar(updatedBook.msg) {
                        if (updatedBook.bookId == bookId) {
                            activity?.finish()
                        }
                    }
                }
            }

        }
    }

    @Subscribe
    fun onReconnect(event: ReconnectEvent) {
        // Check if the user selected the accept button
        if (event.action == "reconnect" && requireActivity().intent.getBooleanExtra("accept", false)) {
            acceptBook()
        }
    }

    // More info view (Only show in transport)
    @SuppressLint("DefaultLocale")
    private fun showMoreBookInfo(book: Booking) {
        // A null or empty `pickUpTime` counts as a "now" booking, which uses the now rule;
        // otherwise the reservation rule for the vehicle type applies.
        val isShowDestination = if (book.pickUpTime.isNullOrEmpty()) {
            presenter!!.isShowDestination(book.vehicleType)
        } else {
            presenter!!.isShowDestinationReservation(book.vehicleType)
        }
        // Only DESTINATION items can be hidden. For example, when `isShowDestination` is false
        // every destination item gets `hideDestination = true`, while the pickup items stay
        // unchanged.
        val locationItems = book.listLocationItems().onEach { it.hideDestination = !isShowDestination && it.type == LocationType.DESTINATION }
        locationItems.addLocationViews(
            requireView().findViewById<LinearLayout>(R.id.ll_location),
            showIcon = true
        )

        // Founder fund replaces the promo line with its own label and color; otherwise the promo
        // tag is visible only when `promoValue` is non-empty.
        if (founderFund) {
            requireView().findViewById<QUpTextView>(R.id.tvPromo).setVisible()
            requireView().findViewById<QUpTextView>(R.id.tvPromo).text = getText(R.string.founder_fund)
            requireView().findViewById<QUpTextView>(R.id.tvPromo)
                .setTextColor(resolveColor(requireActivity(), R.color.booking_type))
        } else {
            if (book.promoValue.isNullOrEmpty()) {
                requireView().findViewById<QUpTextView>(R.id.tvPromo).setInvisible()
            } else {
                requireView().findViewById<QUpTextView>(R.id.tvPromo).setVisible()
            }
        }

        if (book.shortTrip) {
            requireView().findViewById<QUpTextView>(R.id.tvShortTrip).setVisible()
        } else {
            requireView().findViewById<QUpTextView>(R.id.tvShortTrip).setInvisible()
        }

        // Both counts must be present; if either is null, the whole pax and luggage line is
        // hidden.
        if (book.paxNumber != null && book.luggageNumber != null) {
            requireView().findViewById<QUpTextView>(R.id.tv_pax_luggage).text = getString(
                R.string.pax_luggage_number,
                book.paxNumber.toString(),
                book.luggageNumber.toString()
            )
        } else {
            requireView().findViewById<QUpTextView>(R.id.tv_pax_luggage).setInvisible()
        }

        // For super-helper jobs, instructions show over up to five lines and a tap opens the full
        // `NoteActivity`. Without instructions, the field goes back to one line, but its text and
        // visibility are not set here.
        if (book.superHelper) {
            val instructions = book.instructions
            if (instructions != null) {
                requireView().findViewById<QUpTextView>(R.id.tvNote).setVisible()
                requireView().findViewById<QUpTextView>(R.id.tvNote).setSingleLine(false)
                requireView().findViewById<QUpTextView>(R.id.tvNote).maxLines = 5
                requireView().findViewById<QUpTextView>(R.id.tvNote).hint = getString(R.string.items_to_get)
                requireView().findViewById<QUpTextView>(R.id.tvNote).text = instructions.content
                DialogBuilderFactory.setCompoundDrawables(
                    requireView().findViewById<QUpTextView>(R.id.tvNote),
                    R.drawable.ic_note,
                    0,
                    R.drawable.ic_detail,
                    0
                )
                requireView().findViewById<QUpTextView>(R.id.tvNote).setOnUserClickListener {
                    startActivity(NoteActivity.createIntent(requireActivity(), instructions))
                }
            } else {
                requireView().findViewById<QUpTextView>(R.id.tvNote).setSingleLine(true)
                requireView().findViewById<QUpTextView>(R.id.tvNote).maxLines = 1
                requireView().findViewById<QUpTextView>(R.id.tvNote).setLines(1)
            }
            requireView().findViewById<QUpTextView>(R.id.tvNote).invalidate()
        } else {
            requireView().findViewById<QUpTextView>(R.id.tvNote).setSingleLine(true)
            requireView().findViewById<QUpTextView>(R.id.tvNote).maxLines = 1
            requireView().findViewById<QUpTextView>(R.id.tvNote).setLines(1)
            requireView().findViewById<QUpTextView>(R.id.tvNote).text = book.note
            if (book.note.isNullOrEmpty()) {
                requireView().findViewById<QUpTextView>(R.id.tvNote).setInvisible()
            } else {
                requireView().findViewById<QUpTextView>(R.id.tvNote).setVisible()
                DialogBuilderFactory.setDrawableWithClick(
                    requireView().findViewById<QUpTextView>(R.id.tvNote),
                    R.drawable.ic_note
                ) {
                    activity?.let {
                        showStyledMessage(it, R.string.note, book.note!!)
                    }
                }
            }
        }

        // Flight info
        val airlineAndFlight = if (book.hasFlightInfo()) book.airlineAndFlight else null
        // Booking type 1 gives the meet-and-greet label, 0 gives on-curb, and anything else gives
        // 0, meaning no label.
        val typeRes = when (book.type) {
            1 -> R.string.meet_greet
            0 -> R.string.on_curb
            else -> 0
        }
        // Four results: the label alone; "label - flight" when both exist; the flight alone; or
        // hidden when there is neither. For example, type 0 with flight info shows "on-curb label
        // - airlineAndFlight".
        if (typeRes != 0) {
            if (airlineAndFlight.isNullOrEmpty()) {
                requireView().findViewById<QUpTextView>(R.id.tv_flight_info).text = getString(typeRes)
            } else {
                requireView().findViewById<QUpTextView>(R.id.tv_flight_info).text =
                    String.format("%s - %s", getString(typeRes), airlineAndFlight)
            }
        } else if (airlineAndFlight.isNullOrEmpty()) {
            requireView().findViewById<QUpTextView>(R.id.tv_flight_info).setInvisible()
        } else {
            requireView().findViewById<QUpTextView>(R.id.tv_flight_info).text = airlineAndFlight
        }

        val paymentText = book.paymentText
        // `paymentText` is a string resource id, and 0 means there is none. The line is also
        // hidden when the presenter says to hide payment methods.
        if (!presenter!!.isHidePaymentMethod() && paymentText != 0) {
            requireView().findViewById<QUpTextView>(R.id.tvPaymentMethod).setText(paymentText)
        } else {
            requireView().findViewById<QUpTextView>(R.id.tvPaymentMethod).setInvisible()
        }

        showServices(book)
    }

    /**
     * Each result the group-accept LiveData emits goes to `handleAcceptResponse`, for as long as
     * the view lifecycle is active.
     */
    private fun observeAcceptResult(book: Booking, location: Location) {
        presenter!!.acceptGroupBook(book, location).observe(viewLifecycleOwner, {
            handleAcceptResponse(book, it)
        })
    }

    /**
     * Does nothing without an activity. 200 stops the ringtone, posts completion, opens the
     * bookings list for this booking and closes the screen. 304–310 show messages, all but 308
     * including the booking id. 312 shows the server's own dialog. Any other code, including 307,
     * 311 or a null response, shows the "another driver accepted" alert.
     */
    private fun handleAcceptResponse(book: Booking, response: AcceptBookResponse?) {
        val currentActivity = activity ?: return
        when (response?.returnCode) {
            200 -> {
                RingtoneStore.stop()
                bus.post(BookingCompletedEvent())
                currentActivity.startActivity(BooksActivity.newIntent(currentActivity, book.bookId!!))
                currentActivity.finish()
            }

            304 -> currentActivity.showSnackbar(
                getString(R.string.error_another_driver_accept, book.bookId)
            )

            305 -> currentActivity.showSnackbar(
                getString(R.string.market_error_cancel_pax, book.bookId)
            )

            306 -> currentActivity.showSnackbar(
                getString(R.string.market_error_cancel_cc, book.bookId)
            )

            308 -> currentActivity.showSnackbarRes(R.string.market_error_balance)

            309 -> currentActivity.showSnackbar(
                getString(R.string.market_error_cancel_web_booking, book.bookId)
            )

            310 -> currentActivity.showSnackbar(
                getString(R.string.market_error_cancel_timeout, book.bookId)
            )

            // `response` cannot be null here: a null response gives a null code, which falls
            // through to the else branch.
            312 -> showResponseDialog(response!!)

            else -> currentActivity.showAlert(
                getString(R.string.error_another_driver_accept, book.bookId),
                true
            )
        }
    }

    /**
     * Fills whichever layout matches the booking, then starts the countdown and acts on the accept
     * and deny extras. It relies on `founderFund` and `showTotalWithoutPromo` having been set
     * first.
     */
    private fun setBookInfoFromBook(
        booking: Booking
    ) {
        val isDelivery = booking.isDelivery
        // Used only by the transport branch, to decide whether the estimated fare is shown.
        val configOfAcceptByVehicleType = presenter!!.isShowEtaFare(booking.vehicleType)
        // A missing fare is formatted as 0.0 instead of hiding the amount.
        val fare = booking.fare ?: 0.0
        if (isDelivery) {
            val distanceUnit = presenter!!.getDistanceUnit()
            val distance = booking.distance
            val distanceString = DialogBuilderFactory.formatDistance(
                requireActivity(),
                distance,
                distanceUnit
            )
            requireView().findViewById<TextView>(R.id.tvDistance).apply {
                text = getString(R.string.x_away, distanceString)
            }
            requireView().findViewById<QUpTextView>(R.id.tvBookId).apply {
                // `Locale.US` keeps the "#id" format the same in every locale.
                text = String.format(Locale.US, "#%s", bookId)
            }
            // Assigned jobs cannot be declined, so both "no thanks" controls are hidden.
            if (booking.isAssignedJob) {
                requireView().findViewById<QUpTextView>(R.id.tvNoThanks)
                    .setInvisible()
                requireView().findViewById<ImageButton>(R.id.imvNoThanks)
                    .setInvisible()
            }
            // Founder fund always shows the plain fare. Otherwise the setting chooses between the
            // total without promo and the fare; a null total without promo shows 0.0.
            if (founderFund) {
                requireView().findViewById<TextView>(R.id.tvAmount).apply {
                    setVisible()
                }
                requireView().findViewById<TextView>(R.id.tvAmount).apply {
                    text = CurrencyFormatter.format(
                        booking.currencyISO,
                        fare
                    )
                }
            } else {
                if (showTotalWithoutPromo) {
                    requireView().findViewById<TextView>(R.id.tvAmount).apply {
                        text = CurrencyFormatter.format(
                            booking.currencyISO,
                            booking.totalWithoutPromo ?: 0.0
                        )
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tvAmount).apply {
                        text = CurrencyFormatter.format(
                            booking.currencyISO,
                            fare
                        )
                    }
                }
                requireView().findViewById<TextView>(R.id.tvAmount).apply {
                    setVisible()
                }
            }
            // Food and mart show their label and icon, then use `showFoodMartPrice` for the amount
            // to pay. Any other delivery is a parcel, handled by the cash-on-delivery and
            // cash-on-pickup checks below.
            if (booking.isFood) {
                requireView().findViewById<QUpTextView>(R.id.tvServiceType).apply {
                    // Takes the presenter's configured service name when there is one, and falls
                    // back to the built-in label.
                    text = presenter!!.getServiceName("food") ?: getString(R.string.book_food)
                    DialogBuilderFactory.setCompoundDrawables(
                        this,
                        R.drawable.ic_food_mini,
                        0,
                        0,
                        0
                    )
                }
                showFoodMartPrice(booking)
            } else if (booking.isMart) {
                requireView().findViewById<QUpTextView>(R.id.tvServiceType).apply {
                    text = presenter!!.getServiceName("mart") ?: getString(R.string.book_mart)
                    DialogBuilderFactory.setCompoundDrawables(
                        this,
                        R.drawable.ic_mart_mini,
                        0,
                        0,
                        0
                    )
                }
                showFoodMartPrice(booking)
            } else {
                // Hides the mode tag and item value first, so they reappear only if a COD or COP
                // flag below turns them on.
                requireView().findViewById<TextView>(R.id.tvDeliveryMode).apply {
                    setInvisible()
                }
                requireView().findViewById<ConstraintLayout>(R.id.viewItemValue).apply {
                    setInvisible()
                }
                requireView().findViewById<QUpTextView>(R.id.tvServiceType).apply {
                    text = presenter!!.getServiceName("delivery") ?: getString(R.string.book_parcel)
                    DialogBuilderFactory.setCompoundDrawables(
                        this,
                        R.drawable.ic_parcel_mini,
                        0,
                        0,
                        0
                    )
                }
                // If both COD and COP are true, the COP block runs second and replaces the tag,
                // background, color and amount set here.
                if (booking.deliveryInfo?.cashOnDelivery == true) {

                    requireView().findViewById<TextView>(R.id.tvDeliveryMode).apply {
                        setVisible()
                    }
                    requireView().findViewById<TextView>(R.id.tvDeliveryMode).apply {
                        text = getString(R.string.cod)
                        background = resolveDrawable(requireActivity(), R.drawable.bg_tag_cod)
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.viewItemValue).apply {
                        setVisible()
                    }
                    // A null COD total sets the text to null, so the value shows empty rather than
                    // zero.
                    requireView().findViewById<QUpTextView>(R.id.tvItemValue).text =
                        booking.deliveryInfo?.totalAmountCOD?.let { CurrencyFormatter.format(booking.currencyISO, it) }
                    requireView().findViewById<QUpTextView>(R.id.tvItemValue)
                        .setTextColor(Color.parseColor("#CAEDC9"))
                    requireView().findViewById<QUpTextView>(R.id.tvItemValueTitle).text =
                        getString(R.string.item_values)
                }
                if (booking.deliveryInfo?.cashOnPickUp == true) {
                    requireView().findViewById<TextView>(R.id.tvDeliveryMode).apply {
                        setVisible()
                    }
                    requireView().findViewById<TextView>(R.id.tvDeliveryMode).apply {
                        text = getString(R.string.cop)
                        background = resolveDrawable(requireActivity(), R.drawable.bg_tag_cop)
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.viewItemValue).apply {
                        setVisible()
                    }
                    requireView().findViewById<QUpTextView>(R.id.tvItemValue).text =
                        booking.deliveryInfo?.totalAmountCOP?.let { CurrencyFormatter.format(booking.currencyISO, it) }
                    requireView().findViewById<QUpTextView>(R.id.tvItemValue)
                        .setTextColor(Color.parseColor("#5AC8FA"))
                    requireView().findViewById<QUpTextView>(R.id.tvItemValueTitle).text =
                        getString(R.string.item_values)
                }
            }
            // With a note, a tap on its icon shows the full text; without one, both the note text
            // and its container are hidden.
            if (!booking.note.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvNoteDelivery).text = booking.note
                requireView().findViewById<TextView>(R.id.tvNoteDelivery).apply {
                    DialogBuilderFactory.setDrawableWithClick(
                        this,
                        R.drawable.ic_note
                    ) {
                        activity?.let {
                            showStyledMessage(it, R.string.note, booking.note!!)
                        }
                    }
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvNoteDelivery).apply {
                    setInvisible()
                }
                requireView().findViewById<View>(R.id.viewNote).apply {
                    setInvisible()
                }
            }
            // Founder fund replaces the promo tag. With no promo, the tag is hidden with
            // `hideKeepingSpace` rather than `setInvisible`.
            if (founderFund) {
                requireView().findViewById<TextView>(R.id.tvPromoDelivery).apply {
                    setVisible()
                }
                requireView().findViewById<TextView>(R.id.tvPromoDelivery).text =
                    getText(R.string.founder_fund)
            } else {
                if (booking.promoValue.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tvPromoDelivery).apply {
                        hideKeepingSpace()
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tvPromoDelivery).apply {
                        setVisible()
                    }
                }
            }

            val payment = booking.paymentText
            // Offline and online payments get different tag backgrounds. The tag is hidden when
            // the presenter hides payment methods or there is no payment text.
            if (!presenter!!.isHidePaymentMethod() && payment != 0) {
                if (booking.isOfflinePayment()) {
                    requireView().findViewById<TextView>(R.id.tvMethod).apply {
                        background = resolveDrawable(requireActivity(), R.drawable.bg_tag_offline)
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tvMethod).apply {
                        background = resolveDrawable(requireActivity(), R.drawable.bg_tag_online)
                    }
                }
                requireView().findViewById<TextView>(R.id.tvMethod).setText(payment)
            } else {
                requireView().findViewById<TextView>(R.id.tvMethod).apply {
                    setInvisible()
                }
            }
            // The zero-commission tag follows `shortTrip` directly.
            if (booking.shortTrip) {
                requireView().findViewById<TextView>(R.id.tvZeroCommission).apply {
                    setVisible()
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvZeroCommission).apply {
                    setInvisible()
                }
            }
            // Adds the pickup, merchant and recipient cards to the delivery layout.
            addPersonalInfoViews(booking)
        } else {
            // The transport layout shows the raw id, without the "#" the delivery layout adds.
            requireView().findViewById<QUpTextView>(R.id.tv_book_id).text = bookId

            // Hide no thanks
            if (booking.isAssignedJob) {
                requireView().findViewById<QUpTextView>(R.id.tv_no_thanks).setInvisible()
            }

            requireView().findViewById<QUpTextView>(R.id.tv_vehicle_type).text =
                booking.vehicleType
            // Founder fund always shows the fare. Otherwise the fare shows only when the
            // vehicle-type setting allows it and the booking does not hide its ETA, and it uses
            // the total without promo when that setting is on.
            if (founderFund) {
                requireView().findViewById<QUpTextView>(R.id.tv_eta_fare).apply {
                    setVisible()
                }
                requireView().findViewById<QUpTextView>(R.id.tv_eta_fare).text =
                    CurrencyFormatter.format(booking.currencyISO, fare)
            } else if (configOfAcceptByVehicleType && !booking.isHideEta) {
                // Show eta fare
                if (showTotalWithoutPromo) {
                    requireView().findViewById<QUpTextView>(R.id.tv_eta_fare).text =
                        CurrencyFormatter.format(
                            booking.currencyISO,
                            booking.totalWithoutPromo ?: 0.0
                        )
                } else {
                    requireView().findViewById<QUpTextView>(R.id.tv_eta_fare).text =
                        CurrencyFormatter.format(booking.currencyISO, fare)
                }
                requireView().findViewById<QUpTextView>(R.id.tv_eta_fare).apply {
                    setVisible()
                }
            } else {
                requireView().findViewById<QUpTextView>(R.id.tv_eta_fare).apply {
                    setInvisible()
                }
            }

            //show gross earning price
            val grossEarning = booking.grossEarning
            // Gross earning replaces the text but leaves visibility alone, so if the fare was
            // hidden above it stays hidden.
            if (booking.isShowGrossEarning() && grossEarning != null) {
                requireView().findViewById<QUpTextView>(R.id.tv_eta_fare).text =
                    CurrencyFormatter.format(booking.currencyISO, grossEarning)
            }

            // Check add-on price
            val addOnPriceValue: Double = booking.etaFare?.addOnPrice ?: 0.0
            // Either extra being greater than zero adds the add-on icon; missing values count as
            // 0.0.
            val rushHourFeeValue: Double = booking.etaFare?.rushHourFee ?: 0.0
            if (addOnPriceValue > 0 || rushHourFeeValue > 0) {
                requireView().findViewById<QUpTextView>(R.id.tv_eta_fare)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_add_on_price, 0, 0, 0
                    )
            }

            // Rate type
            val RateType: String? = if (booking.typeRate == 2) {
                // `typeRate` is checked before `typeMode`. For example, a package booking
                // (`typeRate` 2) that is also from the airport (`typeMode` 1) shows the package
                // name. When nothing matches, the view is hidden and given empty text.
                booking.packageRateName
            } else if (booking.typeRate == 3) {
                getString(R.string.round_trip)
            } else if (booking.typeMode == 1) {
                getString(R.string.from_airport)
            } else if (booking.typeMode == 2) {
                getString(R.string.to_airport)
            } else {
                requireView().findViewById<QUpTextView>(R.id.tv_type_rate).setInvisible()
                ""

            }
            requireView().findViewById<QUpTextView>(R.id.tv_type_rate).text = RateType
            // A null `pickUpTime` is shown as "now". Otherwise the time is formatted in the
            // pickup's timezone, which requires `pickup` to be present.
            if (booking.pickUpTime == null) {
                requireView().findViewById<QUpTextView>(R.id.tv_pick_time)
                    .setText(R.string.now)
            } else {
                val pickUpText = DateUtils.formatDateTime(
                    booking.pickUpTime!!,
                    booking.pickup!!.timezone,
                    presenter!!.getTimeFormat()
                )
                requireView().findViewById<QUpTextView>(R.id.tv_pick_time).text =
                    pickUpText
            }
            // A null or empty passenger name is shown with a fallback label.
            val psgName = if (booking.psgName.isNullOrEmpty()) {
                getString(R.string.no_name)
            } else {
                booking.psgName
            }
            // When passenger info is hidden, the name, VIP badge and avatar are all skipped.
            val isHidePsg = presenter!!.isHidePassengerInfo()
            if (!isHidePsg) {
                requireView().findViewById<QUpTextView>(R.id.tv_psg_name).text = psgName
            }
            if (booking.isVIP && !isHidePsg) {
                requireView().findViewById<QUpTextView>(R.id.tv_psg_name).compoundDrawablePadding = 8
                DialogBuilderFactory.setCompoundDrawables(
                    requireView().findViewById<QUpTextView>(R.id.tv_psg_name),
                    0, 0, R.drawable.ic_my_trips_vip, 0
                )
            }
            // Pricing type 1 shows the affiliate icon; every other value hides it.
            if (booking.pricingType == 1) {
                requireView().findViewById<ImageView>(R.id.imgAffiliateRide)
                    .setVisible()
            } else {
                requireView().findViewById<ImageView>(R.id.imgAffiliateRide)
                    .setInvisible()
            }
            if (booking.isDispatchRideSharing) {
                requireView().findViewById<ImageView>(R.id.imgSharingRate).apply {
                    setVisible()
                }
            } else {
                requireView().findViewById<ImageView>(R.id.imgSharingRate).apply {
                    setInvisible()
                }

            }
            // Load passenger's avatar
            if (!booking.psgAvatar.isNullOrEmpty() && !isHidePsg) {
                // The avatar URL is the image server base followed by the booking's avatar path.
                // The bitmap is applied only if the view still exists when loading finishes.
                Glide.with(requireActivity())
                    .asBitmap().load(presenter!!.getImageServerUrl() + booking.psgAvatar)
                    .into(object : CustomTarget<Bitmap>() {
                        // Nothing is kept from the loaded bitmap, so there is nothing to clear.
                        override fun onLoadCleared(placeholder: Drawable?) {}

                        override fun onResourceReady(response: Bitmap, transition: Transition<in Bitmap>?) {
                            this@DispatchBookFragment.view?.findViewById<CircleImageView>(R.id.imv_avatar)?.let {
                                it.setImageBitmap(response)
                            }
                        }
                    })
            }

            showMoreBookInfo(booking)
        }

        // Start the offer countdown with the remaining time
        val offerInterval: String = booking.offerInterval!!
        // Time left = interval − time since the offer was received. A `receivedTime` of 0 gives
        // the full interval. For example, an interval of "30000" received 8000 ms ago gives
        // `startCountdown(30000, 22000)`. `offerInterval` must be present and numeric.
        val remainTime = offerInterval.toLong() -
                if (booking.receivedTime != 0L) System.currentTimeMillis() - booking.receivedTime else 0L
        startCountdown(booking.offerInterval!!.toInt(), remainTime.toInt())

        // Check if the user selected the accept button
        if (requireActivity().intent.getBooleanExtra("accept", false)) {
            // Being launched with the "accept" extra marks the offer as accepted at once. It is
            // sent immediately only when auto-accept is on; otherwise `onReconnect` sends it on a
            // "reconnect" event.
            onViewShown()
            accepted = true
            if (presenter!!.isAutoAccept()) {
                acceptBook()
            }
        }

        // Reject the book when opened with the deny extra
        if (requireActivity().intent.getBooleanExtra("deny", false)) {
            // The "deny" extra declines and closes. It is checked after "accept", so an intent
            // carrying both runs both.
            isHandlingBack()
            activity?.finish()
        }
    }

    /**
     * Only the first merchant counts. A preferred merchant on a non-offline payment hides the
     * amount and shows "no need to pay"; otherwise the item value, with null as 0.0, is shown with
     * "need to pay".
     */
    private fun showFoodMartPrice(booking: Booking) {
        val eta = booking.etaFare
        val merchantBill = CurrencyFormatter.format(
            booking.currencyISO,
            eta?.itemValue ?: 0.0
        )
        val foodMartMerchant =
            booking.deliveryInfo?.merchants?.firstOrNull()

        if (foodMartMerchant?.isPreferred == true && !booking.isOfflinePayment()) {
            requireView().findViewById<QUpTextView>(R.id.tvItemValue).apply {
                setInvisible()
            }
            requireView().findViewById<QUpTextView>(R.id.tvItemValueTitle).text =
                getString(R.string.no_need_to_pay)
        } else {
            requireView().findViewById<QUpTextView>(R.id.tvItemValue).text =
                merchantBill
            requireView().findViewById<QUpTextView>(R.id.tvItemValueTitle).text =
                getString(R.string.need_to_pay)
        }
    }

    /**
     * Without delivery info or a recipient list, no cards are added. The cards are added in order:
     * the pickup with index 0 if it has an address, each merchant with index 1, then each
     * recipient with its position + 2. Every card also gets the recipient count. For example, with
     * two recipients, they get indexes 2 and 3.
     */
    private fun addPersonalInfoViews(book: Booking?) {
        val deliveryInfo = book?.deliveryInfo ?: return
        val list = deliveryInfo.recipients ?: return
        val infoMode = presenter!!.getInfoMode()
        if (deliveryInfo.pickup?.address != null) {
            val infoView =
                PersonalInfoView(
                    requireContext(),
                    deliveryInfo.pickup,
                    0,
                    infoMode,
                    list.size
                )
            // Cards are appended to the container without clearing it first.
            requireView().findViewById<LinearLayout>(R.id.viewPersonalInfo)
                .addView(infoView)
        }
        val mList = deliveryInfo.merchants
        if (mList != null) {
            mList.forEach { mer ->
                val infoView =
                    PersonalInfoView(
                        requireContext(),
                        mer,
                        1,
                        infoMode,
                        list.size,
                        isFoodOrMart = book.isFoodOrMart
                    )
                requireView().findViewById<LinearLayout>(R.id.viewPersonalInfo)
                    .addView(infoView)
            }
        }
        deliveryInfo.recipients?.forEachIndexed { index, recipient ->
            val infoView =
                PersonalInfoView(
                    requireContext(),
                    recipient,
                    index + 2,
                    infoMode,
                    list.size
                )
            requireView().findViewById<LinearLayout>(R.id.viewPersonalInfo)
                .addView(infoView)
        }
    }

    /**
     * Joins the service names with ", ", and hides the line when there are none.
     */
    private fun showServices(book: Booking) {
        val services = book.services
        val serviceString = ServiceItem.names(book.services)
        if (serviceString.isNotEmpty()) {
            view?.findViewById<QUpTextView>(R.id.tvAddServices)?.setVisible()
            view?.findViewById<QUpTextView>(R.id.tvAddServices)?.text =
                TextUtils.join(", ", serviceString)
        } else {
            view?.findViewById<QUpTextView>(R.id.tvAddServices)?.setInvisible()
        }

        requireView().findViewById<QUpTextView>(R.id.tvAddServices).apply {
            // The click handler is set even when the line is hidden; the dialog itself returns
            // early for null or empty services.
            setOnUserClickListener {
                showAddServicesDialog(services, book.currencyISO)
            }

        }
    }

    /**
     * The first server button gives the OK label, colors and deeplink. A second button, if there
     * is one, gives the cancel label and color; a missing index is caught and treated as no second
     * button. With no buttons, a default config is used and there is no link to open.
     */
    private fun showResponseDialog(response: AcceptBookResponse) {
        val currentActivity = activity ?: return
        var link: String? = null
        val config = if (response.buttons.isNullOrEmpty()) {
            DialogConfig()
        } else {
            val firstButton = response.buttons!![0]
            link = firstButton.deeplink
            val secondButton = try {
                response.buttons!![1]
            } catch (e: Throwable) {
                null
            }
            DialogConfig(
                okLabel = firstButton.text,
                okColor = firstButton.backgroundColor,
                textColor = firstButton.textColor,
                cancelLabel = secondButton?.text,
                cancelColor = secondButton?.backgroundColor
            )
        }

        // A null message is shown as an empty string; the callback opens the first button's
        // deeplink only when one exists.
        currentActivity.showBottomOptions(response.message ?: "", config) {
            link?.let { deeplink ->
                startActivity(deeplink.toLinkIntent(currentActivity))
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showAddServicesDialog(services: ArrayList<ServiceItem>?, currency: String?) {
        if (services == null || services.isEmpty()) {
            return
        }
        val list = ServiceItem.selected(services)
        val barBuilder = requireActivity().getMessageBarBuilder()
        val view = layoutInflater.inflate(R.layout.add_services_dialog, null, false)
        val rvAddService = view.findViewById<RecyclerView>(R.id.rvAddService)
        val btnOk = view.findViewById<Button>(R.id.btnOk)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        btnCancel.setInvisible()
        barBuilder.setView(view)
        if (rvAddService != null) {
            rvAddService.layoutManager = LinearLayoutManager(rvAddService.context)
            rvAddService.adapter = ServiceListAdapter(list, currency, true)
        }
        val dialog = barBuilder.create()
        btnOk.setOnUserClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Each wrapper passes a local fallback string and the key of a server-configured dialog to
     * `showBookMessage`.
     */
    private fun showBookAcceptedByOther() {
        showBookMessage(
            R.string.book_accepted_by_other_driver,
            "book_accepted_by_other_driver"
        )
    }

    private fun showBookDetailChanged() {
        showBookMessage(R.string.book_detail_changed, "book_detail_changed")
    }

    private fun showBookCanceled() {
        showBookMessage(R.string.book_canceled_or_time_out, "book_canceled_or_time_out")
    }

    /**
     * Driver status 1 gets one icon and every other status the other. The marker is centered on
     * the position, with z-index 1 so the pickup pin, at z-index 2, draws above it.
     */
    private fun createDriverMarker(lng: LatLng) {
        val resId = if (presenter!!.getDriverStatus() == 1) {
            R.drawable.ic_driver
        } else {
            R.drawable.ic_driver_un
        }
        driverMarker = MapMarker.Builder<Any>().apply {
            iconRes(resId)
            anchorX(0.5f)
            anchorY(0.5f)
            zIndex(1)
            latitude(lng.latitude)
            longitude(lng.longitude)
        }.build()
        // The map's own marker handle is stored back on the `MapMarker`, so later `setPosition`
        // calls can move it.
        val marker = requireView().findViewById<QUpMap>(R.id.map).addMarker(driverMarker!!)
        driverMarker!!.setMarker(marker)
    }

    /**
     * A single location centers the map, or passes a null position when there is no fix. When the
     * map is ready, tracking is turned on and marker updates begin. The `isAdded` check skips
     * setup if the fragment has already left.
     */
    private fun initMapAtDriver() {
        requestLocation { location ->
            val lng = location?.run { LatLng(latitude, longitude) }
            val isAdded = isAdded

            if (isAdded) {
                requireView().findViewById<QUpMap>(R.id.map).init(
                    childFragmentManager, presenter!!.isMyLocationEnabled(),
                    lng,
                    {
                        trackingLocation = true
                        requestLocationUpdates()
                    },
                    presenter!!.getMapProvider()
                )
            }
        }
    }

    /**
     * Moves the driver marker if it exists, or creates it; then rebuilds the pickup pin from the
     * current booking and moves the camera to the pickup rather than the driver.
     */
    private fun updateMapMarkers(lng: LatLng) {
        if (driverMarker != null) {
            driverMarker?.setPosition(lng.latitude, lng.longitude)
        } else {
            createDriverMarker(lng)
        }

        // Show the pickup marker with distance and time
        val book: Booking = getCurrentBook() ?: return

        val pickup = book.pickup!!
        // `geo` is read with index 1 as latitude and index 0 as longitude.
        val pickupMapMarker = LatLng(pickup.geo[1], pickup.geo[0])
        pickupMarker?.remove()
        // The reservation's pre-mode is passed only for reservations; other bookings pass null, so
        // the time and distance line keeps its layout default.
        pickupMarker = addMarker(
            createMarkerIcon(
                R.drawable.ic_marker_primary, book.distance, book.estimate.toFloat(),
                pickup.address,
                if (book.isReservation) book.preMode else null
            ), pickupMapMarker
        )

        requireView().findViewById<QUpMap>(R.id.map).moveCamera(pickupMapMarker, false)

    }

    /**
     * Builds a bitmap marker at z-index 2, adds it to the map and stores the map's handle on it
     * before returning.
     */
    private fun addMarker(bitmap: Bitmap, lng: LatLng): MapMarker<Any> {
        return MapMarker.Builder<Any>().apply {
            icon(bitmap)
            latitude(lng.latitude)
            longitude(lng.longitude)
            zIndex(2)
        }.build()
            .apply {
                setMarker(requireView().findViewById<QUpMap>(R.id.map).addMarker(this))
            }
    }

    /**
     * When the server has a dialog for `text`, it is shown with its placeholders filled: booking
     * id as "#id", zip code and driver name. Its link action opens the link and its close action
     * finishes the screen. Otherwise the local string is shown and the screen finishes at once.
     */
    private fun showBookMessage(info: Int, text: String) {
        val messageInfo = presenter!!.getDialogMessage(text)
        if (messageInfo != null) {

            DynamicDialogPresenter(
                requireActivity(),
                messageInfo,
                DialogBuilderFactory.formatMessage(
                    messageInfo.message,
                    bookId = "#" + bookId,
                    zipCode = presenter!!.getZipCode(),
                    driverName = presenter!!.getDriverName()
                ),
                { link -> startActivity(link.toLinkIntent(requireActivity())) },
                { activity?.finish() }
            ).showDialog()
        } else {
            activity?.let {
                it.showInfoRes(info, true)
            }
            activity?.finish()
        }
    }

    /**
     * Null locations, and any that arrive after the fragment is detached, are ignored. Markers
     * move only once `trackingLocation` is set.
     */
    private fun requestLocationUpdates() {
        requestLocation { location ->
            if (location != null && isAdded) {
                val lng = LatLng(location.latitude, location.longitude)

                if (trackingLocation) {
                    updateMapMarkers(lng)
                }
            }
        }
    }

    /**
     * Inflates the marker layout off-screen, fills in the address and "distance - eta", measures
     * it at its natural size, lays it out and draws it into a transparent ARGB_8888 bitmap for use
     * as a map icon.
     */
    @SuppressLint("InflateParams")
    private fun createMarkerIcon(
        iconRes: Int,
        distance: Double,
        eta: Float,
        address: String?,
        typeReservation: String?
    ): Bitmap {
        val v = layoutInflater.inflate(R.layout.qup_marker_direct, null, false)
        val pinView = v.findViewById<ImageView>(R.id.pinView)
        val tvTimeDistance = v.findViewById<TextView>(R.id.tv_time_distance)
        val tvType: TextView = v.findViewById(R.id.tv_type)

        tvType.text = address
        val distanceText = DialogBuilderFactory.formatDistance(
            requireActivity(),
            distance,
            presenter!!.getDistanceUnit()
        )
        // `eta` is divided by 60 and truncated; for example, 150 becomes 2.
        val etaTxt = DurationFormatter.formatDuration(
            (eta / 60).toInt(),
            requireContext()
        )
        tvTimeDistance.text = String.format("%s - %s", distanceText, etaTxt)

        // A reservation mode of "2" or "0" hides the time and distance line, and any other
        // non-empty value shows it. Null or empty leaves the layout default.
        if (!typeReservation.isNullOrEmpty()) {
            if (typeReservation == "2" || typeReservation == "0") {
                tvTimeDistance.setInvisible()
            } else {
                tvTimeDistance.setVisible()
            }
        }

        pinView.setImageResource(iconRes)
        // An UNSPECIFIED spec lets the view take its own wrap size, which then sets the bitmap's
        // dimensions.
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        v.measure(measureSpec, measureSpec)
        val width = v.measuredWidth
        val height = v.measuredHeight
        v.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
        bitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        v.draw(canvas)

        return bitmap
    }

    /**
     * Reports receipt of the offer with its `bookFrom` and the current location, which may be
     * null.
     */
    fun updateBookOrigin(book: Booking) {
        requestLocation { location ->
            presenter?.sendBookReceived(book, book.bookFrom, location)
        }
    }

    /**
     * Marks the booking's update status as 2 and posts it on the bus; this fragment's own
     * `onBookUpdate` ignores 2. It then shows the reservation-accepted notification under
     * `notifyId`, followed by the server dialog or a snackbar, both of which finish the screen.
     */
    private fun acceptReservation(notifyId: Int) {
        val book = getCurrentBook() ?: return

        book.updateStatus = 2
        bus.post(BookUpdateEvent(book))
        BookNotifierBus.showReservationAccepted(requireActivity(), notifyId, book)

        // Show dialog
        val info = presenter!!.getDialogMessage("driver_accept_reservation")
        if (info != null) {

            DynamicDialogPresenter(
                requireActivity(),
                info,
                DialogBuilderFactory.formatMessage(
                    info.message,
                    bookId = "#" + book.bookId,
                    zipCode = presenter!!.getZipCode(),
                    driverName = presenter!!.getDriverName()
                ),
                { link -> startActivity(link.toLinkIntent(requireActivity())) },
                { activity?.finish() }
            ).showDialog()
        } else {
            activity?.let {
                showSnackbarRes(it, R.string.driver_accept_reservation) { activity?.finish() }
            }
        }
    }

    /**
     * Posts completion, opens the bookings list at `bid` and closes the current activity. Without
     * an activity it does nothing.
     */
    private fun openBooksList(bid: String) {
        val currentActivity = activity ?: return
        bus.post(BookingCompletedEvent())
        startActivity(BooksActivity.newIntent(currentActivity, bid))
        currentActivity.finish()
    }

    /**
     * Returns true when it has taken over an assigned job: start-trip bookings go to the bookings
     * list, and reservations get the accepted dialog or snackbar. Start trip is checked first.
     * Non-assigned jobs, and assigned jobs that are neither, return false so the caller continues
     * its normal path.
     */
    private fun handleAssignedBook(book: Booking): Boolean {
        // Sets an OK result with the launching intent on every call, before any branch, including
        // calls that return false.
        activity?.setResult(Activity.RESULT_OK, activity?.intent)

        if (book.isAssignedJob) {
            if (book.isStartTrip) {
                openBooksList(bookId)
            } else if (book.isReservation) {
                // Show dialog
                val info = presenter!!.getDialogMessage("driver_accept_reservation")
                if (info != null) {

                    DynamicDialogPresenter(
                        requireActivity(),
                        info,
                        DialogBuilderFactory.formatMessage(
                            info.message,
                            bookId = "#" + book.bookId,
                            zipCode = presenter!!.getZipCode(),
                            driverName = presenter!!.getDriverName()
                        ),
                        { link -> startActivity(link.toLinkIntent(requireActivity())) },
                        { activity?.finish() }
                    ).showDialog()
                } else {
                    activity?.let {
                        showSnackbarRes(it, R.string.driver_accept_reservation) { activity?.finish() }
                    }
                }
            } else {
                return false
            }
        } else {
            return false
        }
        return true
    }
}
