package unnamed

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.qupworld.lib.ui.TextView
import global.taas.wez.driver.R

class BookDetailFragment : BaseAppFragment<BooksViewModel>() {

    private lateinit var bookId: String
    /**
     * Printed as the drop number for intercity and multi-recipient bookings. It stays -1 until
     * set, and "-1" would then be shown.
     */
    private var position: Int = -1
    /**
     * Selects which delivery recipient this screen is about, matched by order. The final block
     * runs only when this is set.
     */
    private var recipient: DeliveryInfo.DeliveryAddress? = null
    private var passengerPhone: String? = null
    /**
     * One-shot flag. The helper guide is shown at most once per fragment instance, however often
     * the booking is rebound.
     */
    private var canRefresh = true
    private var adapter: MapMarker<Any>? = null
    private var destinationClickable = false
    private var promoApplied = false
    private var arrivalTimer: CountDownTimer? = null

    companion object

    /**
     * Binds a booking's pickup, destination and delivery contact details to the views and shows or
     * hides the action buttons for the booking's status.
     */
    private fun bindBooking(booking: Booking) {
        requireView().findViewById<View>(ViewIds.fl_street_hailing).gone()
        requireView().findViewById<CoordinatorLayout>(ViewIds.cst_book_detail).visible()
        requireView().findViewById<ConstraintLayout>(ViewIds.cst_top).visible()
        // Throws if the booking has no pickup, so every booking passed in must carry one.
        val pickup = booking.pickup!!
        val addressType = presenter!!.addressDisplayMode()
        val pickupAddr = pickup.shortAddress(addressType)
        requireView().findViewById<TextView>(ViewIds.tvPickUp).text = pickupAddr
        val destination = booking.destination
        if (destination != null) {
            showDestination(destination)
            if (destinationClickable) {
                requireView().findViewById<android.widget.ImageView>(ViewIds.imvEditDestination).visible()
                requireView().findViewById<android.widget.ImageView>(ViewIds.imvEditExDestination).visible()
            } else {
                requireView().findViewById<android.widget.ImageView>(ViewIds.imvEditDestination).gone()
                requireView().findViewById<android.widget.ImageView>(ViewIds.imvEditExDestination).gone()
            }
            requireView().findViewById<TextView>(ViewIds.tvDestination).visible()
            val extraDestination = booking.extraDestination
            if (!extraDestination.isNullOrEmpty()) {
                bindExDestination(extraDestination[0])
            }
        }
        val delivery = booking.deliveryInfo
        // Hidden up front so that only a delivery branch with non-empty location details shows it
        // again, and a stale value from an earlier bind never lingers.
        requireView().findViewById<TextView>(ViewIds.tv_address_detail).gone()
        if (delivery != null) {
            // Deliveries show their contact address in the pickup row, so the destination text
            // made visible above is hidden again here.
            requireView().findViewById<TextView>(ViewIds.tvDestination).gone()
            when (booking.status) {
                14 -> {
                    // Matched by order against the field. If the field is null, this matches the
                    // first recipient whose order is null.
                    val recipient = booking.deliveryInfo?.recipients?.find { it.order == this.recipient?.order }
                    this.passengerPhone = recipient?.phone
                    val address = recipient?.address
                    if (!address?.locationDetails.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).visible()
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).text =
                            address?.locationDetails
                    }
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).visible()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).text = recipient?.name
                    requireView().findViewById<TextView>(ViewIds.tvPickUp).text =
                        address?.shortAddress(addressType)
                }

                3, 17 -> {
                    val pickupInfo = when {
                        // Shop-for-you with cash on pickup uses the delivery pickup contact. Other
                        // shop-for-you bookings use the first merchant, and plain deliveries fall
                        // back to the pickup.
                        delivery.isShopForYou && delivery.cashOnPickUp -> delivery.pickup
                        delivery.isShopForYou -> delivery.merchants?.firstOrNull()
                        else -> delivery.pickup
                    }
                    this.passengerPhone = pickupInfo?.phone
                    val address = pickupInfo?.address
                    if (!address?.locationDetails.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).visible()
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).text =
                            address?.locationDetails
                    }
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).visible()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).text = pickupInfo?.name
                    requireView().findViewById<TextView>(ViewIds.tvPickUp).text =
                        address?.shortAddress(addressType)
                }

                15 -> {
                    val pickupInfo = delivery.merchants?.firstOrNull()
                    val dropoffInfo = booking.deliveryInfo?.recipients?.firstOrNull()
                    // For food or mart, the phone belongs to the first recipient. The name and
                    // address shown below always come from the first merchant.
                    this.passengerPhone = when {
                        booking.isFoodOrMart -> dropoffInfo?.phone
                        else -> pickupInfo?.phone
                    }
                    val address = pickupInfo?.address
                    if (!address?.locationDetails.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).visible()
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).text =
                            address?.locationDetails
                    }
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).visible()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).text = pickupInfo?.name
                    requireView().findViewById<TextView>(ViewIds.tvPickUp).text =
                        address?.shortAddress(addressType)
                }

                18 -> {
                    val merchant = delivery.merchants?.firstOrNull()
                    this.passengerPhone = merchant?.phone
                    val address = merchant?.address
                    if (!address?.locationDetails.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).visible()
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).text =
                            address?.locationDetails
                    }
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).visible()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).text = merchant?.name
                    requireView().findViewById<TextView>(ViewIds.tvPickUp).text =
                        address?.shortAddress(addressType)
                }
            }
        }
        if (booking.isTransport) {
            showBalanceNote(booking)
        }
        // Runs after the delivery contact block, so visibility set here overrides what was set
        // above for the same views.
        when (booking.status) {
            0, 3, 17 -> {
                requireView().findViewById<LinearLayout>(ViewIds.llDestination).gone()
                requireView().findViewById<LinearLayout>(ViewIds.llExDestination).gone()
                if (presenter!!.hidesPaymentMethodOnTop()) {
                    requireView().findViewById<TextView>(ViewIds.tvPaymentMethodOnTop).gone()
                } else {
                    showPaymentMethodOnTop(booking)
                }
                if (booking.isTransport) {
                    if (presenter!!.alwaysShowCall()) {
                        requireView().findViewById<TextView>(ViewIds.btn_call).visible()
                    } else if (booking.isShowVoip(presenter!!.allowsVoip() || !booking.isAirline)) {
                        requireView().findViewById<TextView>(ViewIds.btn_call).visible()
                    }
                } else {
                    requireView().findViewById<TextView>(ViewIds.btn_call).visible()
                }
                requireView().findViewById<TextView>(ViewIds.btn_message).visible()
                // Resets the arriving button first. The branches below may turn it back on.
                updateArrivingButton(false)
                if (booking.status == 17) {
                    updateSosVisibility()
                    updateArrivedButton(R.string.pick_up)
                    updateArrivingButton(false)
                    if (!booking.isDelivery) {
                        updateArrivalState(booking)
                    } else {
                        if (booking.isFoodOrMart) {
                            updateOrderTotals()
                        }
                        if (booking.deliveryInfo?.cashOnPickUp == true) {
                            updateArrivedButton(R.string.collect_cash)
                        } else {
                            updateArrivedButton(R.string.collect_goods)
                        }
                        updateArrivingButton(true, true)
                    }
                } else if (booking.isArriving) {
                    // A null timer counts as inactive, so the arriving button stays off.
                    val timeLeft = presenter!!.arrivingTimer()?.isActive
                    updateArrivingButton(timeLeft == true)
                    showNoShowButton()
                } else {
                    if (!booking.isReservation || booking.isDispatchImmediate) {
                        showFaceMaskWarning()
                    }
                    updateArrivedButton(if (booking.isDelivery) R.string.arrived_waiting else R.string.arrived)
                    requireView().findViewById<ConstraintLayout>(ViewIds.cst_sos).gone()
                    requireView().findViewById<TextView>(ViewIds.tvPickUp).visible()
                    requireView().findViewById<ImageButton>(ViewIds.imv_navigation).visible()
                    if (booking.isIntercity) {
                        updateArrivingButton(true)
                    }
                    // The empty string is passed when the vehicle type is missing.
                    if (booking.superHelper && canRefresh) {
                        canRefresh = false
                        showGuideHelper(booking.vehicleType ?: "")
                    }
                }

                // Runs after the arriving and arrived branches, so for intercity bookings it
                // replaces their arrived-button label with pick_up in every sub-state.
                if (booking.isIntercity) {
                    updateSosVisibility()
                    updateArrivedButton(R.string.pick_up)
                    requireView().findViewById<ImageButton>(ViewIds.imv_navigation).visible()
                    requireView().findViewById<LinearLayout>(ViewIds.llDestination).gone()
                    requireView().findViewById<LinearLayout>(ViewIds.llExDestination).gone()
                    requireView().findViewById<TextView>(ViewIds.tv_eta_fare_on_top).gone()
                    requireView().findViewById<TextView>(ViewIds.tvPaymentMethodOnTop).gone()
                    requireView().findViewById<AppCompatImageView>(ViewIds.imvDetailFounderFund).invisible()
                    requireView().findViewById<TextView>(ViewIds.tv_promo_on_top).gone()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).visible()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).text = position.toString()
                }
            }

            4 -> {
                requireView().findViewById<TextView>(ViewIds.tvNoteNew).gone()
                // The cash note is cleared first and only filled for intercity bookings with
                // paymentType 1. A missing total is formatted as 0.0.
                if (booking.paymentType == 1 && booking.isIntercity) {
                    requireView().findViewById<TextView>(ViewIds.tvNoteNew).visible()
                    val total = if (promoApplied && !booking.isDelivery && !booking.isIntercity) {
                        booking.totalWithoutPromo
                    } else {
                        booking.fare
                    }
                    requireView().findViewById<TextView>(ViewIds.tvNoteNew).text = getString(
                        R.string.collect_cash_money,
                        CurrencyFormatter.format(booking.currencyISO, total ?: 0.0)
                    )
                }
                requireView().findViewById<LinearLayout>(ViewIds.llDestination).visible()
                showPaymentMethodOnTop(booking)
                updateSosVisibility()
                updateArrivedButton(R.string.drop_off, R.color.drop_off)
                requireView().findViewById<TextView>(ViewIds.tvPickUp).gone()
                if (booking.superHelper) {
                    requireView().findViewById<TextView>(ViewIds.btn_call).visible()
                    // Case-sensitive match on the booking source. Only "CC" hides messaging for
                    // super-helper bookings.
                    if ("CC".equals(booking.bookFrom, false)) {
                        requireView().findViewById<TextView>(ViewIds.btn_message).gone()
                    } else {
                        requireView().findViewById<TextView>(ViewIds.btn_message).visible()
                    }
                } else {
                    requireView().findViewById<TextView>(ViewIds.btn_call).gone()
                    requireView().findViewById<TextView>(ViewIds.btn_message).gone()
                }
                updateArrivingButton(false)
                requireView().findViewById<TextView>(ViewIds.tvDestination).visible()
                requireView().findViewById<ImageButton>(ViewIds.imv_navigation).visible()
                val extraDestination = booking.extraDestination
                if (!booking.isChauffeur && !extraDestination.isNullOrEmpty()) {
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).visible()
                    // Once the first extra stop is dropped, the label switches to the second drop,
                    // and the extra destination text and marker are removed.
                    if (extraDestination[0].isDropped == true) {
                        requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).text = "2"
                        requireView().findViewById<TextView>(ViewIds.tvExDestination).gone()
                        adapter?.remove()
                    } else {
                        requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).text = "1"
                    }
                } else {
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).gone()
                }
                // The arrival countdown no longer applies once the booking is in the drop-off
                // state.
                arrivalTimer?.cancel()
                if (booking.isIntercity) {
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).visible()
                    // For intercity bookings this overrides the "1"/"2" label set above with the
                    // stored position, and keeps the pickup row hidden.
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).text = position.toString()
                    requireView().findViewById<TextView>(ViewIds.tvPickUp).gone()
                }
            }

            5, 6 -> {
                requireView().findViewById<LinearLayout>(ViewIds.llDestination).visible()
                // Statuses 5 and 6 hand off to the bookings list for this bookId instead of
                // configuring action buttons.
                openBooksActivity(bookId)
                updateSosVisibility()
            }

            14 -> {
                showPaymentMethodOnTop(booking)
                requireView().findViewById<ImageButton>(ViewIds.imv_navigation).visible()
                updateSosVisibility()
                // The drop number is shown only when there is more than one recipient. A missing
                // list counts as zero.
                if ((booking.deliveryInfo?.recipients?.size ?: 0) > 1) {
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).visible()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).text = position.toString()
                }
                val recipient = booking.deliveryInfo?.recipients?.find { it.order == this.recipient?.order }
                // Only recipient statuses 3 and 17 change the buttons. Any other status, or no
                // matching recipient, leaves them as set above.
                when (recipient?.statusInt) {
                    3 -> {
                        requireView().findViewById<ImageButton>(ViewIds.imv_navigation).visible()
                        updateArrivedButton(R.string.arrived_waiting)
                        if (booking.isFoodOrMart) {
                            updateArrivingButton(false, false)
                            requireView().findViewById<TextView>(ViewIds.btn_order).gone()
                            requireView().findViewById<TextView>(ViewIds.btn_message).visible()
                            requireView().findViewById<TextView>(ViewIds.btn_call).text = getString(R.string.call_customer)
                        }
                    }

                    17 -> {
                        updateArrivingButton(true, true)
                        updateArrivedButton(R.string.deliver, R.color.drop_off)
                        if (booking.isFoodOrMart) {
                            updateArrivingButton(true, true)
                            requireView().findViewById<TextView>(ViewIds.btn_order).gone()
                            requireView().findViewById<TextView>(ViewIds.btn_message).gone()
                            requireView().findViewById<TextView>(ViewIds.btn_call).text = getString(R.string.call_customer)
                        }
                    }
                }
            }

            15 -> {
                showPaymentMethodOnTop(booking)
                updateSosVisibility()
                updateArrivedButton(R.string.collect_goods)
                // The face-mask warning is shown only for non-reservation bookings whose
                // cashOnPickUp is explicitly false. A null value skips it.
                if (!booking.isReservation) {
                    if (booking.deliveryInfo?.cashOnPickUp == false) {
                        showFaceMaskWarning()
                    }
                }
                // Food and mart orders hide the arriving button and show order totals. Other
                // deliveries show it in its alternate form.
                if (booking.isFoodOrMart) {
                    requireView().findViewById<ImageButton>(ViewIds.imv_navigation).visible()
                    updateArrivingButton(false, false)
                    updateOrderTotals()
                    requireView().findViewById<TextView>(ViewIds.btn_call).text = getString(R.string.call_customer)
                } else {
                    updateArrivingButton(true, true)
                }
            }

            18 -> {
                showPaymentMethodOnTop(booking)
                updateSosVisibility()
                updateArrivingButton(false, false)
                updateArrivedButton(R.string.arrived_waiting)
                requireView().findViewById<TextView>(ViewIds.btn_call).text = getString(R.string.call_merchant)
                requireView().findViewById<TextView>(ViewIds.btn_message).gone()
                requireView().findViewById<TextView>(ViewIds.btn_order).visible()
                requireView().findViewById<ImageButton>(ViewIds.imv_navigation).visible()
                if (!booking.isReservation) {
                    if (booking.deliveryInfo?.cashOnPickUp == false) {
                        showFaceMaskWarning()
                    }
                }
            }
        }
        // Re-evaluated on every bind, so the cancel button always matches the booking's current
        // flag.
        if (booking.isShowCancel) {
            requireView().findViewById<TextView>(ViewIds.btn_cancel).visible()
        } else {
            requireView().findViewById<TextView>(ViewIds.btn_cancel).gone()
        }
        // Refers to the field, not the locals inside the when branches.
        if (recipient != null) {
            requireView().findViewById<ConstraintLayout>(ViewIds.cst_other).gone()

            requireView().findViewById<ConstraintLayout>(ViewIds.viewAddressInfo).gone()

            // Statuses 3 and 17 use the second ETA/fare format, and all others use the first.
            val bookInfo = if(booking.status == 3 || booking.status == 17){
                formatEtaFare2(booking)
            }else{
                formatEtaFare(booking)
            }
            requireView().findViewById<TextView>(ViewIds.tv_eta_fare_on_top).visible()
            requireView().findViewById<TextView>(ViewIds.tv_eta_fare_on_top).text = bookInfo
            showNote(booking, recipient)
            showDeliveryInfo(booking)
        }
        // Exact, case-sensitive match against these source names. Messaging stays hidden unless
        // the booking is an airline booking or uses the app.
        if (arrayOf("CC", "API", "dmc", "Kiosk", "Web booking", "mDispatcher").contains(booking.bookFrom) &&
            !booking.isAirline && !booking.isUsingApp
        ) {
            requireView().findViewById<TextView>(ViewIds.btn_message).gone()
        }
        // Checked last, so the gross-earning view hides the ETA/fare text even after the recipient
        // block made it visible.
        if (booking.isShowGrossEarning()) {
            requireView().findViewById<TextView>(ViewIds.tv_eta_fare_on_top).gone()
        }
    // The schedule label is shown with the details text only when all five views are displayed.
    // This method never hides it again.
    if (requireView().findViewById<TextView>(ViewIds.tv_pax_luggage_bottom).isDisplayed() &&
        requireView().findViewById<TextView>(ViewIds.tvAdditionalNew).isDisplayed() &&
        requireView().findViewById<TextView>(ViewIds.btn_call).isDisplayed() &&
        requireView().findViewById<TextView>(ViewIds.btn_message).isDisplayed() &&
        requireView().findViewById<TextView>(ViewIds.btn_arriving).isDisplayed()
    ) {
        requireView().findViewById<TextView>(ViewIds.tv_schedule_for).visible()
        requireView().findViewById<TextView>(ViewIds.tv_schedule_for).setText(R.string.details)
    }
    }

    }
