package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.note.NoteActivity
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.fragment_book_detail.*

class BookDetailFragment : BaseAppFragment<BooksViewModel>() {

    companion object {

        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            recipient: DeliveryInfo.Recipient?
        ): BookDetailFragment {
            // Arguments go in a Bundle so they survive the fragment being recreated by the system;
            // recipient must be Serializable to be stored.
            val fragment = BookDetailFragment()
            val bundle = Bundle()
            bundle.putString("bookId", bookId)
            bundle.putString("tripId", tripId)
            bundle.putInt("position", position)
            bundle.putSerializable("recipient", recipient)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var tripId: String = ""
    // -1 means no position was given.
    private var position: Int = -1
    private var hasLocation = false
    private var promoApplied = false
    private var fare: Double? = null

    private var currentIndex: Int = 0
    private var recipient: DeliveryInfo.Recipient? = null
    private var destinationClickable: Boolean = false
    private var recyclerView: RecyclerView? = null
    private var imageUri: Uri? = null

    fun bindBook(gm: Booking) {
        val listAdditionServices = gm.services
        val arrNames = ServiceModel.namesOf(gm.services)
        if (!arrNames.isNullOrEmpty()) {
            tvAdditionalNew?.setVisible()
            tvAdditional?.setVisible()
            tvAdditionalNew?.text = arrNames.joinWith(", ")
            tvAdditional?.text = arrNames.joinWith(", ")
        } else {
            tvAdditionalNew?.setInvisible()
            tvAdditional?.setInvisible()
        }
        // ==> Display Additional Services:
        tvAdditionalNew.setOnUserClickListener {
            showServicesInfo(listAdditionServices, gm.currencyISO)
        }
        tvAdditional.setOnUserClickListener {
            showServicesInfo(listAdditionServices, gm.currencyISO)
        }
        if (gm.isTransport) {
            tv_psg_name.setInvisible()
            tv_pax_number.setInvisible()
            tv_pax_luggage.setInvisible()
            if (gm.paxNumber != null && gm.luggageNumber != null) {
                tv_pax_luggage_bottom.setVisible()
                tv_pax_luggage_bottom.text = getString(R.string.pax_luggage_number, gm.paxNumber?.toString(), gm.luggageNumber?.toString())
            }
        }
        // The name is set even for transport bookings, where the field stays hidden.
        tv_psg_name.text = if (gm.psgName.isNullOrEmpty()) getString(R.string.no_name) else gm.psgName
        if (gm.paxNumber == null) {
            tv_pax_number.setInvisible()
        } else {
            tv_pax_number.text = gm.paxNumber.toString()
        }
        if (gm.luggageNumber == null) {
            tv_pax_luggage.setInvisible()
        } else {
            tv_pax_luggage.text = gm.luggageNumber.toString()
        }
        if (gm.superHelper) {
            val instructions = gm.instructions
            if (instructions != null) {
                tvNoteNew.setVisible()
                tvNoteNew.hint = getString(R.string.items_to_get)
                tvNoteNew.text = instructions.content
                tvNoteNew.setDrawables(0, 0, R.drawable.ic_detail, 0)
                // Open the note screen with the helper instructions:
                tvNoteNew.setOnUserClickListener {
                    startActivity(NoteActivity.newIntent(requireActivity(), instructions))
                }
            }
        } else {
            // Food or mart bookings never show the free-text note, even when one is present.
            if (!gm.note.isNullOrEmpty() && !gm.isFoodOrMart) {
                tvNoteNew.text = gm.note
                tvNoteNew.setVisible()
                tvNoteNew.setOnClick {
                    activity?.let { showStyledMessage(it, R.string.note, gm.note!!) }
                }
            } else tvNoteNew.setInvisible()
        }

        val hasDestinations = presenter!!.hasDestinations(gm.vehicleType)
        // Delivery and intercity bookings always show the plain fare; any other booking shows the
        // pre-promo total only while promoApplied is set.
        val fare = if (gm.isDelivery) gm.fare else if (gm.isIntercity) gm.fare
        else if (promoApplied) gm.totalWithoutPromo else gm.fare
        // A zero fare with no destination and typeRate 0 marks the booking as services-only, which
        // hides the top fare row unless the booking is intercity or founder fund.
        val showServices =
            fare == 0.0 && gm.destination == null && gm.typeRate == 0
        val founderFund = gm.isFounderFund
        val promoValue = gm.promoValue

        if (promoValue.isNullOrEmpty()) tv_promo_on_top.setInvisible() else {
            tv_promo_on_top.setVisible()

            if (founderFund) {
                imvDetailFounderFund.setVisible()
                tv_promo_on_top.text = getString(R.string.founder_fund)
                imvDetailFounderFund.setOnUserClickListener {
                    // The founder link opens only when a sponsor value is present; an empty or
                    // null sponsor leaves the tap doing nothing.
                    if (!getFounderSponsor().isNullOrEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("com.example.driver.founder:"))
                        startActivity(intent)
                    }
                }
            }
        }

        if (founderFund) {
            // Founder fund bookings show gm.fare directly, ignoring the promo choice made for the
            // local fare; a null fare shows as zero.
            tv_eta_fare_on_top.text = CurrencyFormatter.format(gm.currencyISO, gm.fare ?: 0.0)
            tv_eta_fare_on_top.setVisible()
        } else if ((hasDestinations && !showServices) || gm.isIntercity) {
            tv_eta_fare_on_top.text = CurrencyFormatter.format(gm.currencyISO, fare ?: 0.0)
            tv_eta_fare_on_top.setVisible()
        } else {
            tv_eta_fare_on_top.setInvisible()
        }

        // Missing fleet, vehicle or corporate ids are passed as empty strings rather than null.
        // The observer is tied to the view lifecycle, so repeated binds add observers that end
        // with the view.
        presenter?.getFleetSetting(gm.fleetId ?: "", gm.vehicleType ?: "", gm.corporateId ?: "")?.observe(viewLifecycleOwner) {
            bindFleetSetting(gm, it)
        }

        observeLocations()

        //Delivery type
        gm.deliveryInfo?.takeIf { it.cashOnPickUp == true }?.let { _ ->
            tv_delivery_type.setVisible()
            tv_delivery_type.text = tv_delivery_type.context.getString(R.string.cop)
            tv_delivery_type.background = tv_delivery_type.context.resolveDrawable(R.drawable.bg_tag_cop)
        }
        // This runs after the cash-on-pickup block, so when both flags are true the
        // cash-on-delivery text and background win.
        gm.deliveryInfo?.takeIf { it.cashOnDelivery == true }?.let { _ ->
            tv_delivery_type.setVisible()
            tv_delivery_type.text = tv_delivery_type.context.getString(R.string.cod)
            tv_delivery_type.background = tv_delivery_type.context.resolveDrawable(R.drawable.bg_tag_cod)
        }

        if (gm.isFoodOrMart) {
            vItemToGet.setInvisible()
            tvItemToGet.setInvisible()
        }
        else {
            gm.deliveryInfo?.takeIf { it.isShopForYou }?.let { _ ->
                vItemToGet.setVisible()
                tvItemToGet.setVisible()
            }
        }

        if (hasLocation) requestCurrentLocation()

        // The run block lets the early return skip the airline check: with calls and VoIP both off
        // the button is hidden anyway.
        run {
            if (!presenter!!.isCallEnabled() && !gm.isShowVoip(presenter!!.getVoipSetting())) {
                btn_call.setInvisible()
                return@run
            }
            if (gm.isAirline) {
                btn_call.setInvisible()
            }
        }

        bindBookDetails2(gm)

        if (gm.isChauffeur || gm.isIntercity) {
            bindBookContent(gm)
        }

        if (gm.showDigitalMeter(presenter!!.getDigitalMeterSetting(gm.vehicleType))) {
            cst_book_info.setInvisible()
            ll_book_bottom.setVisible()
            // This passes the fragment's fare field, not the local fare computed above, which only
            // feeds the top fare label.
            bindBookCard(ll_book_bottom, gm, this.fare)
        } else ll_book_bottom.setInvisible()

        updateArrivedButtons()
    }

    fun observeLocations() {
        // Bookings opened with a recipient do not follow the presenter's location list.
        if (recipient != null) return
        presenter!!.getLocations().observe(viewLifecycleOwner) {
            onLocationsChanged(it)
        }
    }

    fun bindDestination(gm: Booking) {
        tvDestination.isClickable = destinationClickable
        if (gm.isChauffeur) {
            val addressFormat = presenter!!.getAddressFormat()
            showLocationList(
                gm.listLocationItems(hasDestination = true).first(),
                addressFormat
            )
        }
    }

    fun bindExDestination(ld: Address?) {
        llExDestination.setVisible()
        tvExDestination.text = ld?.shortAddress(presenter!!.getAddressFormat())

        // The cast assumes tvExDestination sits inside a LinearLayout; other parents throw
        // ClassCastException.
        val layoutParams = tvExDestination.layoutParams as LinearLayout.LayoutParams
        // With no address the row takes no extra weight or top gap; with one it gets a pad_8 top
        // margin and weight 1.
        if (ld == null) {
            layoutParams.topMargin = 0
            layoutParams.weight = 0f
        } else {
            layoutParams.topMargin = resources.getDimension(R.dimen.pad_8).toInt()
            layoutParams.weight = 1f
        }
        tvExDestination.layoutParams = layoutParams
    }

    fun bindPackageInfo(gm: Booking, yq: MenuDetailResponse?) {
        // A null menu response keeps the views already shown; only a non-null one clears and
        // rebuilds the list.
        if (yq == null || gm.isFoodOrMart) return

        viewPackageInfo.removeAllViews()

        yq.data?.forEach {
            // Items failing validData are skipped, so the list can end up empty after
            // removeAllViews.
            if (it.validData) {
                val viewFactory = MenuItemViewFactory.createView(it, requireActivity())
                viewPackageInfo.addView(viewFactory.view)
            }
        }
    }

    fun setMapPadding(integer: Int? = null) {
        try {
            // Without an argument the bottom padding falls back to currentIndex, and the top
            // padding follows cst_top's current height, which is 0 before layout.
            map.applyPadding(8, cst_top.height, 8, integer ?: currentIndex)
        } catch (_: Throwable) { }
    }

    fun requestLocation() {
        getCurrentLocation { location ->
            if (location != null && isAdded) {
                onLocationReceived(location)
            }
        }
    }
}
