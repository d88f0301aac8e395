package unnamed

import android.content.DialogInterface
import android.location.Location
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.huawei.hms.maps.model.Polyline as HuaweiPolyline
import com.qupworld.lib.ui.TextView
import com.qupworld.mapprovider.map.QUpMap
import com.tencent.tencentmap.mapsdk.maps.model.Polyline as TencentPolyline
import global.taas.wez.driver.R

class BookDetailFragment : BaseAppFragment<BooksViewModel>() {

    var routePoints: ArrayList<LatLng>? = null
    var fare: Double? = null
    var driverIcon: MapMarker<Any>? = null
    var items: ArrayList<Any> = ArrayList()
    var markers: ArrayList<MapMarker<Any>>? = null
    var recipient: DeliveryInfo.Recipient? = null
    var lastLocation: Location? = null
    var currentIndex: Int = 0
    var recyclerView: RecyclerView? = null
    lateinit var bookId: String
    var selectedPosition: Int = -1

    companion object {

        /**
         * Accepts a throwable and does nothing with it.
         */
        fun ignoreError(err: Throwable) {}

        fun newInstance(
            bookId: String,
            tripId: String?,
            index: Int,
            rcp: DeliveryInfo.Recipient?
        ): BookDetailFragment {
            val fragment = BookDetailFragment()
            val args = Bundle()
            args.putString("bookId", bookId)
            args.putString("tripId", tripId)
            args.putInt("position", index)
            args.putSerializable("recipient", rcp)
            fragment.arguments = args
            return fragment
        }
    }

    fun updatePolylineFromLocation(position: LatLng, currentLocation: Location) {
        // Copies the list first so a reassignment or change to routePoints during the loop cannot
        // shift indexes under it.
        val passedRoute = routePoints?.toList() ?: emptyList()
        // A segment needs two points; a single point or an empty route draws nothing and keeps the
        // current polyline.
        if (passedRoute.isEmpty() || passedRoute.size < 2) return

        // project the position onto every segment and continue the route from the nearest one
        val projectedPoints = (0 until passedRoute.size - 1).map { i ->
            val start = passedRoute[i]
            val end = passedRoute[i + 1]
            PolylineDecoder.projectOntoSegment(position, start, end)
        }

        val distances = projectedPoints.map {
            PolylineDecoder.toLocation(it).distanceTo(currentLocation)
        }

        // Picks the segment whose projected point lies nearest the live location, not the one
        // nearest position, so the two arguments may differ. Returns when distances is empty,
        // which the size check above already rules out.
        val closest = distances.withIndex().minByOrNull { it.value }?.index ?: return
        // Keeps the start vertex of the closest segment onward; with 5 points and closest = 2 this
        // keeps points 2, 3 and 4.
        val remainingRoute = passedRoute.subList(closest, passedRoute.size).toMutableList()
        // Prepends the projection so the drawn line starts on the route where the driver stands
        // rather than at the segment's start vertex. With closest = 2 the drawn route is the
        // projection followed by points 2, 3 and 4.
        remainingRoute.add(0, projectedPoints[closest])
        drawPolyline(ArrayList(remainingRoute))
        fitMapBounds(remainingRoute, position)
    }

    fun zoomOutMap() {
        // getZoomLevel may return null, in which case nothing is changed; a failure from zoomTo is
        // swallowed.
        val defaultZoom = requireView().findViewById<QUpMap>(ViewIds.map)!!.getZoomLevel()
        if (defaultZoom != null) {
            try {
                requireView().findViewById<QUpMap>(ViewIds.map)!!.zoomTo(defaultZoom - 0.5f)
            } catch (err: Throwable) {
                //do nothing
            }
        }
    }

    fun animateMarker(point: LatLng) {
        val markerItem = driverIcon?.getMarker()
        markerItem?.let {
            MarkerAnimator(it).animate(point)
        }
    }

    fun handlePaymentResult(response: TripUpdate?, passenger: Passenger?) {
        // Only a return code of 1 counts as success; any other code, or a null response, is
        // ignored silently.
        if (response == null || response.returnCode != 1) return

        val book = getCurrentBook() ?: return
        val ticket = response.paymentResult?.response?.ticket
        // The ringtone id follows the result: 13 when there is no passenger, 16 when a ticket came
        // back, otherwise 15.
        val ringtoneId = when {
            passenger == null -> 13
            ticket != null -> 16
            else -> 15
        }
        RingtoneStore.playRingtone(requireContext(), ringtoneId)
        book.streetSharing?.fare?.let { fare = it }
        bindBookDetails(book)
        // The timer stops only when a ticket was returned; without one it keeps running.
        if (ticket != null) {
            cancelTimer()
        }
    }

    fun fetchBookDetail() {
        openBooksActivity(bookId)
    }

    fun bindCurrentBook() {
        val book = getCurrentBook() ?: return
        bindBook2(book)
    }

    fun handleLocationUpdate(location: Location) {
        val book = getCurrentBook() ?: return
        val pickup = book.puPoints?.let { PointParser.getFirstPickup(it) }
        if (pickup != null) {
            val presenter = getPresenter()!!
            // Stops the arrival flow while a transport booking without multiple points is active
            // and transport is enabled, and shows the not-complete error instead.
            if (presenter.isTransportEnabled() && book.isTransport && book.isMultiPoints != true) {
                activity?.let { showAlertRes(it, R.string.error_has_book_not_complete, false) }
                return
            }
            // A return order is offered when the first pending pickup has status 17 or is not the
            // first entry in puPoints. indexOf also gives -1 when the pickup is missing from the
            // list, which counts as "not first".
            val enableReturnOrder = pickup.statusInt == 17 || book.puPoints?.indexOf(pickup) != 0
            handlePickupPoint(book, location, pickup, enableReturnOrder)
        } else {
            val dropOff = book.doPoints?.let { PointParser.getFirstDropOff(it) }
            if (dropOff != null) {
                getPresenter()!!.processDropOff(book, location, dropOff)
            } else {
                confirmDropOff(book, location)
            }
        }
    }

    fun observeLocationChange(location: Location) {
        val book = getCurrentBook() ?: return
        if (book.isStreetSharing) {
            getPresenter()!!.updateStreetSharing(book, location).observe(viewLifecycleOwner) {
                onBookingResponse(it)
            }
        } else {
            getPresenter()!!.updateBook(book, location).observe(viewLifecycleOwner) {
                onBookUpdate(book, it)
            }
        }
    }

    fun showBookChangedDialog() {
        activity?.let {
            it.showSnackbarRes(R.string.book_detail_changed) {

                val book = currentBookOf() ?: return@showSnackbarRes

                if (book.isTransport) {
                    refreshTransportBook()
                } else {
                    refreshBookById(bookId)
                }
            }
        }
    }

    fun onDialogButton(buttonId: Int) {
        when (buttonId) {
            DialogInterface.BUTTON_POSITIVE -> {
                openBookDetails()
            }
            // 2 is treated as its own button id, next to the DialogInterface positive and negative
            // constants.
            2 -> {
                showNotAllowedArrived()
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                showBookChangedDialog()
            }
        }
    }

    fun startBookAction(
        book: Booking,
        location: Location,
        recipient: DeliveryInfo.Recipient?,
        type: String?
    ) {
        val policy = getPresenter()!!.getDistanceRule()
        val target = (recipient?.address ?: book.pickup)?.toLocation

        // The distance check applies only when a target exists and the rule is enabled; a null
        // target or a disabled rule lets the action go ahead at any distance. The limit is in the
        // same metres that Location.distanceTo returns.
        if (target != null && policy?.enable == true && location.distanceTo(target) > policy.value) {
            showNotAllowedArrived()
            return
        }
        getPresenter()!!.performBookAction(book, location, recipient, type)
    }

    fun showMessageDialog(message: String) {
        activity?.let {
            it.showSnackbarMessage(message) {
                currentBookOf()
            }
        }
    }

    fun handlePickupPoint(
        book: Booking,
        location: Location,
        pickup: PickupPoint,
        allowReturn: Boolean
    ) {
        // Arrival for a returnable order is confirmed without the distance rule; only a direct
        // pickup is limited by distance.
        if (allowReturn) {
            getPresenter()!!.confirmArrival(book, location, pickup)
        } else {
            val policy = getPresenter()!!.getDistanceRule()
            // Uses the pickup point's own address and falls back to the booking's main pickup.
            val target = (pickup.address ?: book.pickup)?.toLocation
            if (target != null && policy?.enable == true && location.distanceTo(target) > policy.value) {
                showNotAllowedArrived()
                return
            }
            getPresenter()!!.performPickup(book, location, pickup)
        }
    }

    fun requestCancelBook(
        noShow: Boolean,
        deniedCode: Int,
        dialog: AlertDialog?
    ) {
        dialog?.cancel()
        getPresenter()!!.requestCancel(noShow, deniedCode).observe(viewLifecycleOwner) {
            onDriverStatusChanged(noShow, it)
        }
    }

    fun clearMapOverlays() {
        // items holds polylines from any of the three map providers, so each type is removed
        // through its own API before the list is cleared.
        items.forEach {
            when (it) {
                is Polyline -> it.remove()
                is TencentPolyline -> it.remove()
                is HuaweiPolyline -> it.remove()
            }
        }
        items.clear()
    }

    fun handleDelivery(book: Booking, location: Location) {
        if (book.deliveryPhotos.isNullOrEmpty()) {
            // 1234 is set as selectedPosition just before the photo and signature dialog opens for
            // a delivery that has no photos yet.
            selectedPosition = 1234
            showPhotoSignatureDialog(getString(R.string.book_delivery), true)
        } else {
            getPresenter()!!.performDelivery(book, location, recipient)
        }
    }

    fun handleOrderResult(om: Passenger?) {
        loadPassengerLocation(om)
    }

    fun confirmDropOff(book: Booking, location: Location) {
        // In read-only mode the drop-off is reported at once with no confirmation dialog.
        if (getPresenter()!!.isReadOnly()) {
            getPresenter()?.reportDropOff(bookId, location)
            return
        }

        // The name carries a leading space so the confirmation string reads well with or without a
        // name.
        val passengerName = book.psgName.let { if (it.isNullOrEmpty()) "" else " ${book.psgName}" }

        activity?.let {
            it.showConfirmationDialog(
                getString(R.string.confirm_drop_off, passengerName), customOkListener = {
                    getPresenter()?.reportDropOff(bookId, location)
                })
        }
    }

    fun showNoShowButton() {
        view?.findViewById<TextView>(ViewIds.btn_arriving)?.setText(R.string.noshow)
        view?.findViewById<TextView>(ViewIds.btn_arriving)
            ?.setCompoundDrawables(0, R.drawable.ic_no_show_2, 0, 0)
    }

    fun showToast(message: String) {
        showToastMessage(message)
    }

    fun handleDropOffLocation(location: Location) {
        val book = getCurrentBook() ?: return
        val pickup = book.puPoints?.let { PointParser.getFirstPickup(it) }

        if (pickup != null) {
            handlePickupPoint(book, location, pickup, true)
        } else {
            val dropOff = book.doPoints?.let { PointParser.getFirstDropOff(it) }
            if (dropOff != null) {
                getPresenter()!!.processDropOff(book, location, dropOff)
            }
        }
    }

    fun addRecipientMarkers(book: Booking, builder: LatLngBounds.Builder) {
        // Extra markers are drawn only for multi-recipient deliveries. The recipient this screen
        // shows is skipped, and each marker is tinted with its order number.
        if ((book.deliveryInfo?.size ?: 0) > 1) {
            // Replaces the earlier list without removing its markers from the map.
            markers = ArrayList()
            book.deliveryInfo?.recipients?.forEach { rcp ->
                if (rcp.order != recipient?.order) {
                    rcp.address?.latLng?.let {
                        markers?.add(
                            addBitmapMarker(
                                loadTintedBitmap(
                                    R.drawable.ic_marker_blue,
                                    rcp.order
                                ), it
                            )
                        )
                        // Each marker position is added to the bounds so that fitting the camera
                        // keeps every recipient in view.
                        builder.include(it)
                    }
                }
            }
        }
    }

    fun confirmPickUp(book: Booking, location: Location) {
        if (getPresenter()!!.isReadOnly()) {
            getPresenter()?.reportPickUp(book, location)
            return
        }

        val passengerName = book.psgName.let { if (it.isNullOrEmpty()) "" else " ${book.psgName}" }

        activity?.let {
            it.showConfirmationDialog(
                getString(R.string.confirm_pick_up, passengerName), customOkListener = {
                    getPresenter()?.reportPickUp(book, location)
                })
        }
    }

    fun onStatusChanged(tripUpdate: Int?) {
        when (tripUpdate) {
            3 -> {
                bindCurrentBook()
            }
            4 -> {
                fetchBookDetail()
            }
            5 -> {
                refreshBook()
            }
            9 -> {
                openCurrentBook()
            }
            -2 -> {
                val book = getCurrentBook() ?: return
                bindBook2(book)
            }
            else -> {
                showBookDetail()
            }
        }
    }

    fun showDestination(address: Address?) {
        val destination = address?.shortAddress(getPresenter()!!.locale)

        requireView().findViewById<TextView>(ViewIds.tvDestination)!!.text = destination
        requireView().findViewById<TextView>(ViewIds.tv_st_destination)!!.text = destination

        val layoutParams =
            requireView().findViewById<TextView>(ViewIds.tvDestination)!!.layoutParams as LinearLayout.LayoutParams

        // With no address the destination line collapses to zero weight and zero top margin; with
        // one it takes the remaining space under an 8-unit pad.
        if (address == null) {
            layoutParams.topMargin = 0
            layoutParams.weight = 0f
        } else {
            layoutParams.topMargin =
                resources.getDimension(R.dimen.pad_8).toInt()
            layoutParams.weight = 1f
        }

        requireView().findViewById<TextView>(ViewIds.tvDestination)!!.layoutParams = layoutParams
        // The street-sharing header is hidden only when the address has text; it is never made
        // visible again here.
        if (address != null && !address.address.isNullOrEmpty()) {
            val cstStHeader = requireView().findViewById<ConstraintLayout>(ViewIds.cst_st_header)!!
            setInvisible(cstStHeader)
        }
    }

    override fun getLayoutId(): Int = R.layout.book_detail_frag
}
