package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.note.NoteActivity
import com.qupworld.lib.ui.ImageView
import com.qupworld.lib.ui.TextView
import de.hdodenhof.circleimageview.CircleImageView
import global.taas.wez.driver.R

class BookDetailFragment : BaseAppFragment<BooksViewModel>() {

    companion object {
        /**
         * tripId and recipient may be null. recipient is stored with putSerializable, so
         * DeliveryInfo.Recipient must be Serializable for the bundle to survive process
         * recreation.
         */
        fun newInstance(bookId : String, tripId : String?, position: Int, recipient: DeliveryInfo.Recipient?): BookDetailFragment {
            val fragment = BookDetailFragment()
            val args = Bundle()
            args.putString("bookId", bookId)
            args.putString("tripId", tripId)
            args.putInt("position", position)
            args.putSerializable("recipient", recipient)
            fragment.arguments = args
            return fragment

        }
    }

    var imageUri: Uri? = null

    lateinit var bookId: String
    var bookIds: ArrayList<String>? = null
    /**
     * Starts as "" rather than null. hasTripId treats both the same.
     */
    var tripId: String? = ""
    /**
     * -1 means no position was supplied.
     */
    var position = -1
    var currentIndex = 0

    var routePoints :ArrayList<LatLng>? = null
    var promoApplied = false
    var adapter: MapMarker<Any>? = null
    var markers: ArrayList<MapMarker<Any>>? = null
    var destinationClickable = false
    var recyclerView: RecyclerView? = null


    fun bindBookDetails2(book: Booking) {

        // Every view is looked up through requireView(), so this must run only while the
        // fragment's view exists, or it throws IllegalStateException.
        val iCstSlide = requireView().findViewById<View>(R.id.cst_slide) as View
        iCstSlide.setInvisible()
        val iCstSlideCard = requireView().findViewById<View>(R.id.cst_slide_card_info) as View
        iCstSlideCard.setVisible()

        // tvBookId
        (requireView().findViewById<View>(R.id.tvBookId) as android.widget.TextView).text = String.format(("#%s"), bookId)

        // tvVehicleType
        (requireView().findViewById<View>(R.id.tv_vehicle_type) as com.qupworld.lib.ui.TextView).setText(book.getVehicleType())

        (requireView().findViewById<View>(R.id.tvPaxName) as com.qupworld.lib.ui.TextView).setText(if (book.getPsgName() != null && book.getPsgName() !!.isNotEmpty()) book.getPsgName() else getString(
            R.string.no_name
        )
        )




        if (book.isVIP()) {
            // VIP icon
            (requireView().findViewById<View>(R.id.tvPaxName) as com.qupworld.lib.ui.TextView).setCompoundDrawablePadding(8)
            (requireView().findViewById<View>(R.id.tvPaxName) as com.qupworld.lib.ui.TextView).setCompoundDrawables(
                0,
                0,
                R.drawable.ic_my_trips_vip,
                0
            )
        }
        // check vehicle is owned or affiliate
        if (book.getPricingType() == 1) {
            // affiliate vehicle
            (requireView().findViewById<View>(R.id.imgAffiliateRide) as android.widget.ImageView).setInvisible()
        } else {
            (requireView().findViewById<View>(R.id.imgAffiliateRide) as android.widget.ImageView).setVisible()
        }
        if (book.isDispatchRideSharing()) {
            // ride sharing
            (requireView().findViewById<View>(R.id.imgSharingRate) as android.widget.ImageView).setInvisible()
        } else {
            (requireView().findViewById<View>(R.id.imgSharingRate) as android.widget.ImageView).setVisible()
        }

        // get Flight info
        val flightInfo = if (book.hasFlightInfo()) book.getAirlineAndFlight() else null

        // meet and greet
        val type = book.getType()
        // Type 1 and 0 map to labels, and any other value becomes 0, which means "no type label"
        // below. 0 is safe as a sentinel because it is never a valid resource id.
        val type1 = when (type) {
            1 -> R.string.meet_greet
            0 -> R.string.on_curb
            else -> 0
        }
        // This if/else has no braces, so its body is the single if-expression that follows. With a
        // known type, the label is the type name alone, or "type - flight" when flight info
        // exists, e.g. "Meet & Greet - XY123". With no known type, flight info alone is shown.
        if (type1 != 0) // have type return this type only

            if (flightInfo == null || flightInfo.isEmpty()) (requireView().findViewById<View>(R.id.tv_flight_info) as TextView).text =
                getString(type1) else (requireView().findViewById<View>(R.id.tv_flight_info) as TextView).text =
            String.format("%s - %s", getString(type1), flightInfo)
        else if (flightInfo == null || flightInfo.isEmpty()) (requireView()
            .findViewById<View>(R.id.tv_flight_info) as TextView)
            .setVisible() else (requireView().findViewById<View>(R.id.tv_flight_info) as TextView).text =
            flightInfo

        // The detail chevron is added only when an ident exists. The click listener below is
        // attached either way.
        val iFlightInfo = book.getIdent()
        val indentSrc =
            if (iFlightInfo == null || iFlightInfo.isEmpty()) 0 else R.drawable.ic_detail
        (requireView().findViewById<View>(R.id.tv_flight_info) as TextView)
            .setCompoundDrawables(R.drawable.ic_flight_info, 0, indentSrc, 0)

        // flight info
        (requireView().findViewById<View>(R.id.tv_flight_info) as TextView).setOnUserClickListener {
            showBookInfo(
                book
            )
        }


        // tvTime
        (requireView().findViewById<View>(R.id.tvTime) as android.widget.TextView).text = book.getPickUpDateTime(
            requireContext(),
            presenter!!.getDateFormat()
        )

        // type of rate
        val typeOfRate = book.getTypeRate()
        var page = ""
        // Type rate 2 shows the package name and 3 shows the round-trip label. Any other rate
        // falls back to the airport direction from getTypeMode; when there is no airport mode, the
        // label is blank and the view is toggled.
        when (typeOfRate) {
            2 -> page = book.getPackageRateName()
            3 -> page = getString(R.string.round_trip)
            else -> {
                page = when (book.getTypeMode()) {
                    1 -> getString(R.string.from_airport)
                    2 -> getString(R.string.to_airport)
                    else -> {
                        (requireView().findViewById<View>(R.id.tv_type_rate) as TextView).setVisible()
                        ""
                    }
                }
            }
        }
        (requireView().findViewById<View>(R.id.tv_type_rate) as TextView).text = page
        // Notes
        if (book.getSuperHelper()) {
            // For super-helper bookings with no instructions, the note view is left untouched,
            // including any text or click handler from an earlier bind.
            val shInstructions = book.getInstructions()
            if (shInstructions != null) {
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).setInvisible()
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).hint =
                    getString(R.string.items_to_get)
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).text =
                    shInstructions.getContent()
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).setCompoundDrawables(
                    R.drawable.ic_note,
                    0,
                    R.drawable.ic_detail,
                    0
                )
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).setOnUserClickListener {
                    startActivity(
                        NoteActivity.createIntent(
                            requireActivity(), shInstructions
                        )
                    )
                }
            }
        } else {
            // A null note and an empty note are treated alike. The click handler re-reads the note
            // with !!, which relies on the note not changing after this check.
            if (book.getNote() == null || book.getNote()!!
                    .isEmpty()
            ) (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).setVisible() else {
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).text = book.getNote()
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).setInvisible()
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).setDrawableClick(
                    R.drawable.ic_note) {
                        this.activity?.let { activity ->
                            showStyledMessage(activity, R.string.note, book.getNote()!!)
                        }
                    }
            }
        }
        // Person and Luggage Number
        if (book.getPaxNumber() == null && book.getLuggageNumber() == null) (requireView().findViewById<View>(R.id.viewPersonLuggage) as View).setVisible()
        // The person and luggage counts are each toggled separately. The shared container is
        // toggled only when both are null.
        if (book.getPaxNumber() == null) (requireView().findViewById<View>(R.id.tvPerson) as TextView).setVisible() else (requireView().findViewById<View>(R.id.tvPerson) as TextView).text =
            book.getPaxNumber().toString()
        if (book.getLuggageNumber() == null) (requireView().findViewById<View>(R.id.tvLuggage) as TextView).setVisible() else (requireView().findViewById<View>(R.id.tvLuggage) as TextView).text =
            book.getLuggageNumber().toString()

        // pickup, destination
        val pickup = book.getPickup()!!
        // The same address type is reused for the pickup, destination, extra-destination and
        // chauffeur location renderings.
        val addressType = presenter!!.getAddressType()
        if (pickup.getAddressDetails() != null) {
            (requireView().findViewById<View>(R.id.tvPickup) as TextView).text = pickup.shortAddress(addressType)
            (requireView().findViewById<View>(R.id.tvPickupSub) as TextView).text =
                (pickup.subAddress(addressType))
        } else {
            (requireView().findViewById<View>(R.id.tvPickupSub) as TextView).setVisible()
            (requireView().findViewById<View>(R.id.tvPickup) as TextView).text = pickup.getAddress()
        }

        //for intercity
        if (book.isIntercity()) {
            (requireView().findViewById<View>(R.id.imvPick) as TextView).background = activity?.let {
                resolveDrawable(
                    it,
                    R.drawable.circle_pickup
                )
            }
            (requireView().findViewById<View>(R.id.imvPick) as TextView).text = (book.getPickUpOrder()!! + 1).toString()

            (requireView().findViewById<View>(R.id.imvDes) as TextView).background = activity?.let {
                resolveDrawable(
                    it,
                    R.drawable.circle_destination
                )
            }
            (requireView().findViewById<View>(R.id.imvDes) as TextView).text = (book.getDropOffOrder()!! + 1).toString()
        }

        val destination = book.getDestination()
        if (destination != null && destination.getAddress() != null && !destination.getAddress()!!
                .isEmpty()
        ) {
            (requireView().findViewById<View>(R.id.tvDestinationInfo) as TextView).setInvisible()
            if (destination.getAddressDetails() != null) {
                (requireView().findViewById<View>(R.id.tvDestinationInfo) as TextView).text =
                    destination.shortAddress(addressType)
                val subAddress = (destination.subAddress(addressType))
                if (subAddress != null && !subAddress.isEmpty()) {
                    (requireView().findViewById<View>(R.id.tvDestinationSub) as TextView).setInvisible()
                    (requireView().findViewById<View>(R.id.tvDestinationSub) as TextView).text =
                        subAddress
                }
            } else {
                (requireView().findViewById<View>(R.id.tvDestinationSub) as TextView).setVisible()
                (requireView().findViewById<View>(R.id.tvDestinationInfo) as TextView).text =
                    destination.getAddress()
            }

            // first extra destination
            val extraDestinations = book.getExtraDestination()
            // Only the first extra destination is rendered, and the destination badge is then
            // forced to "2". This runs after the intercity badge above, so it overrides the
            // intercity drop-off number. It is reached only when the main destination has a
            // non-empty address.
            if (extraDestinations != null && !extraDestinations.isEmpty()) {
                (requireView().findViewById<View>(R.id.tvExDestinationInfo) as TextView).setInvisible()
                (requireView().findViewById<View>(R.id.imvExDes) as TextView).setInvisible()
                val exDestination = extraDestinations[0]
                // This throws if the list holds a null first element.
                if (exDestination!!.getAddressDetails() != null) {
                    (requireView().findViewById<View>(R.id.tvExDestinationInfo) as TextView).text =
                        exDestination.shortAddress(addressType)
                    (requireView().findViewById<View>(R.id.tvExDestinationSub) as TextView).text =
                        exDestination.subAddress(addressType)
                } else {
                    (requireView().findViewById<View>(R.id.tvExDestinationSub) as TextView).setVisible()
                    (requireView().findViewById<View>(R.id.tvExDestinationInfo) as TextView).text =
                        exDestination.getAddress()
                }
                (requireView().findViewById<View>(R.id.imvDes) as TextView).background = activity?.let {
                    resolveDrawable(
                        it,
                        R.drawable.circle_destination
                    )
                }
                (requireView().findViewById<View>(R.id.imvDes) as TextView).text = 2.toString()
            }
        }

        //calculate fare
        var fare: Double?
        if (promoApplied && !book.isDelivery() && !book.isIntercity()) {
            fare = book.getTotalWithoutPromo()
        } else {
            fare = book.getFare()
        }
        val isFounderFund = book.isFounderFund()
        val etaFareEnable = presenter!!.isEtaEnabled(book.getVehicleType())
        val isHideEta = book.isHideEta()
        // Founder-fund bookings always show getFare, never the promo-free total computed above.
        // The other branch needs either ETA fare enabled for this vehicle type with ETA not
        // hidden, or an intercity booking. && binds tighter than ||, so an intercity booking
        // passes even when ETA is disabled.
        if (isFounderFund) {
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).text =
                CurrencyFormatter.format(
                    book.getCurrencyISO(),
                    book.getFare() ?: 0.0
                )
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).setInvisible()
        } else if (etaFareEnable && !isHideEta
            || book.isIntercity()
        ) {
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).text =
                CurrencyFormatter.format(
                    book.getCurrencyISO(),
                    fare ?: 0.0
                )
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).setInvisible()
        } else {
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).setVisible()
        }

        //set payment method and promo
        val status = book.getStatus()
        // Only statuses 0, 3 and 17 let the presenter suppress the payment method; every other
        // status always goes through showPaymentMethod.
        if (status == 0 || status == 3 || status == 17) {
            // hidden payment method
            if (presenter!!.isPaymentHidden()) {
                (requireView().findViewById<View>(R.id.tvPaymentMethod) as android.widget.TextView).setVisible()
            } else {
                showPaymentMethod(book)
            }
        } else {
            showPaymentMethod(book)
        }

        // promo
        if (book.getPromoValue() == null || book.getPromoValue()!!.isEmpty()) {
            (requireView().findViewById<View>(R.id.tvPromo) as TextView).setVisible()
        } else {
            (requireView().findViewById<View>(R.id.tvPromo) as TextView).setInvisible()
            // For founder-fund bookings, the promo text is replaced with a fixed label. Otherwise
            // the view keeps its existing text.
            if (isFounderFund) (requireView().findViewById<View>(R.id.tvPromo) as TextView).text =
                getString(
                    R.string.founder_fund
                )
        }
        // hide the payment info block when fare, payment method and promo are all gone
        if ((requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).isGone()) {
            if ((requireView().findViewById<View>(R.id.tvPaymentMethod) as android.widget.TextView).isGone()) {
                if ((requireView().findViewById<View>(R.id.tvPromo) as TextView).isGone()) {
                    val iLayRelable =
                        requireView().findViewById<View>(R.id.viewPaymentInfo) as ConstraintLayout
                    iLayRelable.setVisible()
                }
            }
        }

        // passenger avatar
        if (book.getPsgAvatar() != null && !book.getPsgAvatar()!!.isEmpty()) {
            // The avatar URL is a plain concatenation of the presenter base URL and the stored
            // path, with no separator added.
            ImageLoader.with(activity)
                .load(presenter!!.getAvatarBaseUrl() + book.getPsgAvatar())
                .asBitmap()
                .into(object : ImageTarget<Bitmap?>() {
                    // This callback can fire after the view is destroyed. Both a null bitmap and a
                    // missing view are therefore treated as "nothing to draw" instead of failing.
                    override fun onImageReady(bitmap: Bitmap?, transition: ImageTransition<in Bitmap?>?) {
                        if (bitmap == null) {
                            return
                        }
                        val imvAvatar = this@BookDetailFragment.view?.findViewById<CircleImageView>(R.id.imvAvatar)
                        if (imvAvatar == null) {
                            return
                        }
                        imvAvatar.setImageBitmap(bitmap)
                    }
                })
        }

        // DeliveryInfo
        val delInfo = book.getDeliveryInfo()
        if (delInfo != null) {
            requireView().findViewById<LinearLayout>(R.id.ll_info_personal).setInvisible()
            if (book.isFoodOrMart()) {
                //food and mart book
                if (delInfo.getMerchants()?.firstOrNull() != null) {
                    hideOrderViews()
                    requireView().findViewById<android.widget.TextView>(R.id.tvOrderItem).text = getString(R.string.order_items, delInfo.getItemsCount().toString())
                    requireView().findViewById<android.widget.TextView>(R.id.tvViewOrder).setOnUserClickListener {
                        startActivity(
                            PackageInfoActivity.createIntent(
                                requireContext(),
                                book,
                                0,
                                true
                            )
                        )
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.viewItemValue).setInvisible()
                    val iValue =
                        if (book.getEtaFare() != null) book.getEtaFare()!!
                            .getItemValue() else 0.0
                    // A preferred first merchant on a non-offline payment shows "no need to pay"
                    // instead of an amount. When the booking has no ETA fare, the item value falls
                    // back to 0.0.
                    if (delInfo.getMerchants()?.firstOrNull()?.isPreferred == true
                        && !book.isOfflinePayment()
                    ) {
                        requireView().findViewById<TextView>(R.id.tvItemValue).setVisible()
                        requireView().findViewById<TextView>(R.id.tvItemValueTitle).text = getString(R.string.no_need_to_pay)
                    } else {
                        requireView().findViewById<TextView>(R.id.tvItemValue).text = CurrencyFormatter.format(
                            book.getCurrencyISO(),
                            iValue
                        )
                        requireView().findViewById<TextView>(R.id.tvItemValueTitle).text = getString(R.string.need_to_pay)
                    }
                    // This fixed colour is applied whichever pay/no-pay branch ran.
                    requireView().findViewById<TextView>(R.id.tvItemValue).setTextColor(Color.parseColor("#CAEDC9"))
                    requireView().findViewById<ImageView>(R.id.imvDetailItemValue).setVisible()
                }
            } else {
                hideOrderViews2()
                if (delInfo.getCashOnDelivery() == true) {
                    requireView().findViewById<ConstraintLayout>(R.id.viewItemValue).setInvisible()
                    requireView().findViewById<TextView>(R.id.tvItemValue).text = delInfo.getTotalAmountCOD()
                    requireView().findViewById<TextView>(R.id.tvItemValue).setTextColor(Color.parseColor("#CAEDC9"))
                    val tvDeliveryType = requireView().findViewById<android.widget.TextView>(R.id.tvDeliveryType)
                    tvDeliveryType.setInvisible()
                    tvDeliveryType.text = tvDeliveryType.context.getString(R.string.cod)
                    tvDeliveryType.background =
                        resolveDrawable(tvDeliveryType.context, R.drawable.bg_tag_cod)

                    // For cash on delivery, the menu id comes from the first recipient; for cash
                    // on pick-up, it comes from the first merchant. Either may be null, and it is
                    // passed through to observeFare as is.
                    val tmpMenuId: String? =
                        delInfo.recipients?.firstOrNull()?.menuData?.menuId
                    observeFare(tmpMenuId, book.getCurrencyISO())
                }
                // This is not an else of the COD check. A booking flagged both ways runs both
                // blocks, and the pick-up values and colour overwrite the COD ones because they
                // run second.
                if (delInfo.getCashOnPickUp()) {
                    requireView().findViewById<ConstraintLayout>(R.id.viewItemValue).setInvisible()
                    requireView().findViewById<TextView>(R.id.tvItemValue).text = delInfo.getTotalAmountCOP()
                    requireView().findViewById<TextView>(R.id.tvItemValue).setTextColor(Color.parseColor("#5AC8FA"))
                    val tvDeliveryType = requireView().findViewById<android.widget.TextView>(R.id.tvDeliveryType)
                    tvDeliveryType.setInvisible()
                    tvDeliveryType.text = tvDeliveryType.context.getString(R.string.cop)
                    tvDeliveryType.background =
                        resolveDrawable(tvDeliveryType.context, R.drawable.bg_tag_cop)

                    val tmpMenuId: String? =
                        delInfo.merchants?.firstOrNull()?.menuData?.menuId
                    observeFare(tmpMenuId, book.getCurrencyISO())
                }
            }
            // Every delivery booking toggles the passenger info view, whether or not it is
            // food/mart.
            requireView().findViewById<ConstraintLayout>(R.id.viewPaxInfo).setVisible()
            // Statuses 3 and 17 use the second ETA formatter and all others the first. This text
            // replaces the fare written earlier for every delivery booking.
            val approxFareTxt =
                if (book.getStatus() == 3 || book.getStatus() == 17) formatEtaFare2(
                    book
                ) else formatEtaFare(book)
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).setInvisible()
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).text = approxFareTxt
        } else {
            // Non-delivery bookings still run the non-food reset, so views from an earlier
            // delivery bind are cleared.
            hideOrderViews2()
        }

        //for driver gross earning
        if (book.isShowGrossEarning()) {
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).setVisible()
        }

        // for chauffeur book
        if (book.isChauffeur()) {
            // render location view
            requireView().findViewById<LinearLayout>(R.id.ll_location)
                .removeAllViews() // remove addView() if any
            requireView().findViewById<ConstraintLayout>(R.id.cst_location).setVisible()
            var listLocation = book.listLocationItems(true)
            val btnOpenLocation = requireView().findViewById<LinearLayout>(R.id.ll_location)
            listLocation.addLocationItems(
                btnOpenLocation, addressType = addressType
            ) {
                requireContext().let {
                    startActivity(
                        BookLocationActivity.createIntent(it, book)
                    )
                }

            }

        }

        // home button
        if (presenter!!.isHomeButtonVisible()) {
            (requireView().findViewById<View>(R.id.btn_to_home) as TextView).setInvisible()
            (requireView().findViewById<View>(R.id.btn_to_home) as TextView).setOnUserClickListener {
                this.activity?.onBackPressed()
            }
        } else {
            (requireView().findViewById<View>(R.id.btn_to_home) as TextView).setVisible()
        }
    }

    fun hasTripId(): Boolean {
        // This overwrites the tripId passed in through arguments on every call, so the field ends
        // up holding whatever the presenter reports, including null.
        tripId = presenter?.getTripIdValue()
        if (tripId.isNullOrEmpty()) {
            // The secondary id is consulted only when the primary is null or empty, so a non-empty
            // primary always wins.
            tripId = presenter?.getSecondaryTripId()
        }
        // True only when one of the two lookups produced a non-empty id; an empty string counts
        // the same as null, so a blank primary id falls through to the secondary one.
        return !(tripId.isNullOrEmpty())
    }

}
