package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.ncorti.slidetoact.SlideToActView
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.location.LocationActivity
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.fragment_book_detail.*

class BookDetailFragment : BaseAppFragment<BooksViewModel>() {

    private lateinit var bookId: String
    private var tripId: String? = null
    private var currentTripId: String? = ""
    private var bookRowId: Long = 0
    private var position: Int = -1
    private var paymentType: String? = null
    private var recipient: Recipient? = null

    private var recyclerView: RecyclerView? = null

    private var fare: Double? = null
    private var distance = 0.0
    private var latitude = 0.0
    private var lastLocation: Location? = null
    private var driverIcon: MapMarker<Any>? = null
    private var destinationMarker: MapMarker<Any>? = null
    private var items = arrayListOf<Any>()

    private var selectedPosition = -1
    private var promoApplied = false
    private var bookIds: ArrayList<String>? = null
    private var uri: Uri? = null
    private var passengerPhone: String? = null
    private var destinationClickable = false


    companion object {
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: Recipient?): BookDetailFragment {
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


    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get params from arguments or savedInstanceState
        if (savedInstanceState != null) {
            // After a process restart the arguments are ignored and the saved state is the only
            // source; a missing "bookId" throws here rather than leaving the lateinit field unset.
            bookId = savedInstanceState.getString("bookId")!!
            tripId = savedInstanceState.getString("tripId")
            // Only the saved state carries the passenger phone; a fresh start leaves it null.
            passengerPhone = savedInstanceState.getString("psgPhone")
            position = savedInstanceState.getInt("position")
            recipient = savedInstanceState.getSerializable("recipient") as Recipient?
        } else {
            // The book id is required, so a fragment built without newInstance fails here with a
            // null-pointer error.
            bookId = arguments?.getString("bookId")!!
            tripId = arguments?.getString("tripId")
            // Falls back to 0 only when there are no arguments at all; newInstance always sets
            // "position".
            position = arguments?.getInt("position") ?: 0
            recipient = arguments?.getSerializable("recipient") as Recipient?
        }
        promoApplied = getPresenter()!!.promoApplied()
        currentTripId = getPresenter()?.getTripId()
        // An empty trip id falls back to the one from the trip list
        if (currentTripId != null && currentTripId!!.isEmpty()) {
            currentTripId = getPresenter()?.getTripIdFromTripListBook()
        }
        bookRowId = getPresenter()!!.getBookRowId(bookId)
        paymentType = getPresenter()!!.getPaymentType()

        // Observe ViewModel data
        with(getPresenter()!!) {
            // Observers are tied to the view lifecycle so they stop when the view is destroyed and
            // are not duplicated when the view is recreated.
            distanceData.observe(viewLifecycleOwner) { onDistanceChanged(it) }
            routeData.observe(viewLifecycleOwner) { onRouteChanged(it) }
            fareData.observe(viewLifecycleOwner) { onFareChanged(it) }
            itemsData.observe(viewLifecycleOwner) { onItemsChanged(it) }
        }

        // Setup button click listeners
        btn_call.setOnUserClickListener {
            val book = currentBookOrNull() ?: return@setOnUserClickListener
            // The call button is enabled only for food or mart bookings with status 18; any other
            // booking disables it on tap.
            val enable = book.isFoodOrMart() && book.getStatus() == 18
            setCallButtonEnabled(enable)
        }

        btn_message.setOnUserClickListener {
            onMessageClick()
        }

        btn_order.setOnUserClickListener {
            val book = currentBookOrNull() ?: return@setOnUserClickListener
            startActivity(PackageInfoActivity.createIntent(requireContext(), book, 0, true))
        }

        btn_arrived2.setOnUserClickListener {
            confirmArrived()
        }

        btn_arrived.onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
            override fun onSlideComplete(view: SlideToActView) {
                confirmArrived()
                // Called right after the arrival is confirmed so the slider can be used again.
                btn_arrived.s()
            }
        }
        // The slide direction is reversed when the rtl_ltr resource is 0, so the gesture follows
        // the layout direction.
        if (requireContext().resources.getInteger(R.integer.rtl_ltr) == 0) {
            btn_arrived.isReversed = true
        }

        btn_location.setOnUserClickListener {
            onLocationClick()
        }

        btn_cancel.setOnUserClickListener {
            onCancelClick()
        }

        imv_navigation.setOnUserClickListener {
            onNavigateClick()
        }

        btn_arriving.setOnUserClickListener {
            onArrivingClick()
        }

        cst_sos.setOnUserClickListener {
            onSosClick()
        }
        tv_sos.setOnUserClickListener {
            onSosClick()
        }
        imv_sos.setOnUserClickListener {
            onSosClick()
        }

        tvDestination.setOnUserClickListener {
            onDestinationClick()
        }
        imvEditDestination.setOnUserClickListener {
            val address = tvDestination.text.toString()
            // The result comes back to onActivityResult with request code 1331, and the caller
            // should match on the same code.
            startActivityForResult(LocationActivity.newIntent(requireContext(), address), 1331)
        }
        // Brings the slide panel to the front of its parent so sibling views drawn later do not
        // cover it.
        cst_slide.bringToFront()

        observeViewModel()

        // The retry is scheduled before the early returns below, so it runs on every path through
        // this method.
        schedule {
            retryLoad()
        }
        //from FCM
        if (requireActivity().intent.getBooleanExtra("isFCM", false)) {
            getPresenter()!!.loadBook(bookId, true)
            return
        }
        // With no cached book nothing is bound and the document buttons keep their layout
        // visibility.
        val b = getCurrentBook() ?: return
        if (b.showToolTip()) {
            if (getPresenter()!!.shouldShowTooltip()) {
                val toolTip = ToolTip.Builder(requireContext())
                toolTip.setOn(imvUp)
                toolTip.setTitle(getString(R.string.show_more))
                toolTip.setLayoutId(R.layout.tooltip)
                // The tooltip is shown only when the book asks for it and the presenter allows it.
                toolTip.setDirection(48)
                toolTip.setBgColor(Color.parseColor("#5891D8"))
                toolTip.setPointerShow(true)
                toolTip.setRadius(0f)
                toolTip.setTextCenter(true)
                toolTip.build().show()
            }
        }


        bindBook2(b)
        if (getPresenter()!!.hasDocuments()) {
            btn_document.setVisible()
            btn_st_document.setVisible()
            btn_document.setOnUserClickListener {
                startActivity(Intent(context, DocumentsActivity::class.java))
            }
            btn_st_document.setOnUserClickListener {
                startActivity(Intent(context, DocumentsActivity::class.java))
            }
        } else {
            btn_document.setGone()
            btn_st_document.setGone()
        }

    }


    private fun refreshDestination() {
        showOrder()

    }

    private fun hideOrderViews(){
        viewOrder.setGone()
        tvOrderItem.setGone()
        tvViewOrder.setGone()
    }


    private fun fitMapBounds(latLngs: MutableList<LatLng>, driverLatLng: LatLng) {
        val builder = LatLngBounds.Builder()
        // The destination is included only when a marker exists; its position is read as a
        // latitude and longitude pair.
        val destLatLng = destinationMarker?.latLng()
        builder.include(driverLatLng)
        if (destLatLng != null) {
            builder.include(LatLng(destLatLng[0], destLatLng[1]))

        }
        for (latLng in latLngs) builder.include(latLng)
        // The bounds always contain the driver position, so they are never empty even when the
        // list and destination are missing.
        map.moveCameraToBounds(builder.build(), 100, true)
    }


    private fun showLocationList(locationItem: LocationItem?, index: Int) {
        // Old rows are cleared first so that repeated calls do not stack location items.
        ll_location_top.removeAllViews()
        if (locationItem != null) {
            locationItem.isEditDestination = destinationClickable
            cst_location_top.setGone()
            ll_location_top.setVisible()
            ll_location_top.addLocationItem(locationItem, true, index, isLast = false) {
                onDestinationClick()
            }
        } else if (destinationClickable) {
            ll_location_top.setGone()
            cst_location_top.setVisible()
        }
    }


    private fun openPackageInfo(book: Booking?, tabIndex: Int?) {
        startActivity(PackageInfoActivity.createIntent(requireContext(), book, tabIndex))
    }


}
