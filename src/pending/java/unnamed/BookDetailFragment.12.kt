package unnamed

import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.PolyUtil
import com.squareup.otto.Subscribe
import global.taas.wez.driver.R
import java.io.File

class BookDetailFragment : BaseAppFragment<BooksViewModel>() {

    private var bookRowId: Long = 0
    private lateinit var bookId: String
    private var tripId: String? = null
    private var position: Int = -1
    private var driverIcon: MapMarker<Any>? = null
    private var destinationMarker: MapMarker<Any>? = null
    private var adapter: MapMarker<Any>? = null
    private var fareLiveData: MapMarker<Any>? = null
    private var markers: ArrayList<MapMarker<Any>>? = null
    private var lastLocation: Location? = null
    private var routePoints: ArrayList<LatLng>? = null
    // Distance travelled since the last refresh, in meters
    private var latitude: Double = 0.0
    private var distance: Double = 0.0
    private var selectedPosition: Int = -1
    private var recipient: DeliveryInfo.Recipient? = null
    private var items: ArrayList<Any> = ArrayList()
    private var passengerPhone: String? = null
    private var hasLocation: Boolean = false
    private var fare: Double? = null
    private var imageUri: Uri? = null

    companion object {
        /**
         * These argument keys match the ones written in onSaveInstanceState, so both paths can be
         * read the same way.
         */
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: DeliveryInfo.Recipient?): BookDetailFragment {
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

    private fun formatEtaFare2(gm: Booking): String {
        val currencyISO = gm.currencyISO
        val fare = gm.etaFare?.etaFare ?: 0.0
        return CurrencyFormatter.formatCurrency(currencyISO, fare)
    }

    private fun updateArrivedButtons() {
        if (presenter!!.useArrivedButton()) {
            btn_arrived.invisible()
            btn_arrived2.visible()
        } else {
            btn_arrived.visible()
            btn_arrived2.invisible()
        }
    }

    @Subscribe
    fun onLocationReceived(location: Location) {
        // Location events are ignored until hasLocation is set.
        if (!hasLocation) return
        val gm = getCurrentBook() ?: return
        val latLng = LatLng(location.latitude, location.longitude)
        if (driverIcon == null) {
            val type = if (presenter!!.getDriverStatus() == 1) R.drawable.ic_driver else R.drawable.ic_driver_un
            driverIcon = addMarker(1, type, latLng)
        }
        if (gm.isStreetSharing) {
            val center = map?.getCenter()
            if (center != null) {
                // The camera follows the driver only while the map centre is within 0.002 degrees
                // of the fix on both axes. Once the user pans further away, the camera stays where
                // it is.
                if (Math.abs(center.latitude - latLng.latitude) < 0.002 && Math.abs(center.longitude - latLng.longitude) < 0.002) {
                    map?.moveCamera(latLng, true)
                    btn_location.visible()
                } else {
                    btn_location.invisible()
                }
            }
        }
        val previousLocation = lastLocation
        lastLocation = location
        if (previousLocation != null) {
            latitude += previousLocation.distanceTo(location)
        }
        // The travel threshold before re-polling is 1000 m once distance exceeds 1000, and 100 m
        // otherwise.
        val pollInterval = if (distance > 1000) 1000 else 100
        if (gm.isCarHailing || (gm.isStreetSharing && gm.status != 5) ||
            gm.showDigitalMeter(presenter!!.findVehicleSetting(gm.vehicleType))) {
            // Polling starts on the first fix, or once the travel accumulated in latitude passes
            // the threshold. The accumulator is then zeroed, so the next poll waits for another
            // full threshold of movement.
            if (previousLocation == null || latitude > pollInterval) {
                latitude = 0.0
                if (gm.isStreetSharing) {
                    startPolling()
                } else {
                    // For digital-meter bookings a poll starts only when neither the hailing meter
                    // nor the vehicle meter is running. Street sharing always polls.
                    if (!presenter!!.isHailingMeterRunning() && !presenter!!.isMeterRunning(gm.vehicleType)) {
                        startPolling()
                    }
                }
            }
            if (!gm.isCarHailing && !gm.isStreetSharing) {
                bindBookCard(ll_book_bottom, gm, fare)
            } else {
                bindBookCard(cst_st_fare, gm, fare)
            }
        }
        updatePolylineFromLocation(latLng, location)
        animateMarker(latLng)
        val streetPollAllowed = !routePoints.isNullOrEmpty() && PolyUtil.isLocationOnPath(latLng, routePoints, true, 100.0)
        // The route redraw is skipped when there is a previous fix, accumulated travel is still
        // within the threshold, and either no route is drawn or the driver is within 100 m of it.
        // The first fix and an off-route driver always fall through to a redraw.
        if (previousLocation != null && latitude <= pollInterval &&
            (routePoints.isNullOrEmpty() || streetPollAllowed)) {
            return
        }
        // Zeroing here restarts the accumulation after each redraw, so polling and redraws share
        // one counter.
        if (presenter!!.isRouteUpdateEnabled()) {
            latitude = 0.0
            drawRoute(gm, latLng)
        }
    }

    private fun notifyBookingChanged(gm: Booking) {
        presenter!!.updateBook(gm.bookId)
    }

    @Subscribe
    fun onDriverLocationResponse(driverLocation: DriverLocationEvent) {
        // Events for other bookings are ignored.
        if (driverLocation.bookId != bookId) return
        val gm = getCurrentBook() ?: return
        // When location sharing stops, the passenger marker is removed and its reference cleared,
        // so a later event recreates it through showPickupDot.
        if (!gm.isShareLocation) {
            fareLiveData?.remove()
            fareLiveData = null
        } else if (fareLiveData == null) {
            if (!hasLocation) return
            showPickupDot(gm)
        } else {
            val geo = gm.geo ?: return
            val drawable = if (!gm.isShareTimeout) R.drawable.ic_bluedot else R.drawable.ic_greydot
            fareLiveData!!.setIcon(drawable)
            val marker = fareLiveData!!.getMarker()!!
            val animator = MarkerAnimator(marker)
            // geo holds longitude at index 0 and latitude at index 1, so it is swapped when
            // building the LatLng.
            animator.animate(LatLng(geo[1], geo[0]))
        }
    }

    @Subscribe
    fun onBookingEvent(bookingEvent: BookingEvent) {
        // An event without a bookId leaves the current bookId unchanged. Otherwise this fragment
        // switches to the event's booking.
        bookId = bookingEvent.bookId ?: return
        val gm = getCurrentBook() ?: return
        showBalanceNote(gm)
    }

    private fun resetMapMarkers(latLng: LatLng) {
        val it = getCurrentBook() ?: return
        // All marker references are dropped before map.clear(). Because driverIcon is null by
        // then, the branch below always adds a fresh driver marker.
        markers?.clear()
        destinationMarker = null
        driverIcon = null
        adapter = null
        fareLiveData = null
        map.clear()
        map.moveCamera(latLng, false)
        driverIcon?.let { marker: MapMarker<Any> ->
            marker.setPosition(latLng.latitude, latLng.longitude)
        } ?: run { driverIcon = addMarker(1, if (presenter!!.getDriverStatus() == 1) R.drawable.ic_driver else R.drawable.ic_driver_un, latLng) }
        val bounds = LatLngBounds.Builder()
        val puPoint = it.puPoints?.let { points -> PointParser.currentPoint(points) }
        val items = if (it.isShuttle) {
            it.listShuttleLocationItems(requireContext(), false, false, true, false, false, puPoint != null)
        } else {
            it.listLocationItems(false, false, true, false, false, false)
        }
        val item = M(items)
        // The pickup dot is not shown when status is 4.
        if (it.status != 4) {
            showPickupDot(it)
        }
        if (it.isIntercity) {
            addRouteMarkers(bounds)
        }
        if (it.isShuttle) {
            addShuttlePoints(it, bounds, item)
        }
        val bitmapPair = buildDestinationMarker(it, builder = bounds)
        val dropoffLatLng = bitmapPair.second
        val bitmap = bitmapPair.first
        if (dropoffLatLng != null && bitmap != null) {
            destinationMarker = addTypedBitmapMarker(bitmap, dropoffLatLng)
            bounds.include(latLng)
            bounds.include(dropoffLatLng)
            fareLiveData?.let { l: MapMarker<Any> ->
                val lat = l.getLatitude()
                val lng = l.getLongitude()
                bounds.include(LatLng(lat, lng))
            }
            val distanceMeters = FloatArray(1)
            Location.distanceBetween(latLng.latitude, latLng.longitude, dropoffLatLng.latitude, dropoffLatLng.longitude, distanceMeters)
            // The camera fits the driver and the drop-off only when they are more than 200 m
            // apart. Closer than that, it stays centred on the driver.
            if (distanceMeters[0] > 200f) {
                map.fitBounds(bounds.build())
                zoomOutMap()
            }
        }
    }

    private fun updatePassengerPhone(phones: ArrayList<String>) {
        val gm = getCurrentBook() ?: return
        passengerPhone = gm.psgPhone
        // The first non-empty phone in the list replaces the booking's psgPhone. An empty list or
        // an empty first entry keeps psgPhone.
        if (phones.isNotEmpty()) {
            val phone = phones[0]
            if (phone.isNotEmpty()) {
                passengerPhone = phone
            }
        }
    }

    private fun uploadFile(file: File, bookId: String, position: Int, recipient: DeliveryInfo.Recipient?) {
        val livePhoto = presenter!!.uploadPhoto(file, bookId, position, recipient)
        livePhoto.observe(viewLifecycleOwner) { onPhotoUploaded(recipient, it) }
    }

    private fun loadPassengerLocation(passenger: Passenger) {
        onViewShown()
        requestLocation { location ->
            if (location != null && isAdded) {
                val gm = getCurrentBook()
                if (gm != null) {
                    val livePosition = presenter!!.requestPassengerLocation(gm, location, passenger)
                    livePosition.observe(viewLifecycleOwner) { onPassengerLocationResult(it, passenger) }
                }
            }
        }
    }

    private fun loadCurrentLocation() {
        requestLocation { location ->
            if (location != null && isAdded) {
                presenter?.sendDriverLocation(location.latitude, location.longitude)?.observe(
                    viewLifecycleOwner
                ) { onDriverLocationSent() }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are dropped for every request code.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            1331 -> {
                val it = data ?: return
                val location = it.getSerializableExtra("key_destination") as BookingLocation
                presenter?.updateDestination(location, bookId)?.observe(viewLifecycleOwner) { onDestinationUpdated(it) }
            }
            3 -> {
                // The camera result carries no data, so the cropper reads the uri stored in
                // imageUri before the capture was launched.
                val uri = imageUri
                if (uri != null) {
                    openCropper(uri)
                }
            }
            4 -> {
                // Request codes 4 and 1236 both upload the returned file path against the
                // currently selected position and recipient.
                if (data != null && data.hasExtra("file")) {
                    val filename = data.getStringExtra("file")!!
                    val file = File(filename)
                    uploadFile(file, bookId, selectedPosition, recipient)
                }
            }
            1236 -> {
                if (data != null && data.hasExtra("file")) {
                    val filename = data.getStringExtra("file")!!
                    val file = File(filename)
                    uploadFile(file, bookId, selectedPosition, recipient)
                }
            }
        }
    }

    override fun onDestroyView() {
        // The booking state is saved before super.onDestroyView().
        presenter?.saveBookState(bookId, bookRowId)
        super.onDestroyView()
    }

    override fun onPause() {
        // The timer is cancelled before the map is paused, so no tick runs against a paused map.
        cancelTimer()
        map.onPause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first grant result is checked. Denied requests, and an empty permissions array,
        // do nothing, and the super call is reached only for granted unknown codes.
        if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                103 -> launchPhotoCapture()
                1221 -> loadCurrentLocation()
                else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        map.onResume()
        openBook(bookId)
        val gm = getCurrentBook() ?: return
        // Each branch returns after starting a poll, so onResume calls startPolling at most once.
        // Car hailing is checked first, then the digital meter, then street sharing.
        if (gm.isCarHailing && !presenter!!.isHailingMeterRunning()) {
            startPolling()
            return
        }
        if (gm.showDigitalMeter(presenter!!.findVehicleSetting(gm.vehicleType)) && !presenter!!.isMeterRunning(gm.vehicleType)) {
            startPolling()
            return
        }
        // Street sharing with status 5 does not poll on resume.
        if (gm.isStreetSharing && gm.status != 5) {
            startPolling()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("bookId", bookId)
        outState.putString("tripId", tripId)
        // psgPhone is saved so an override taken from the phone list survives recreation.
        outState.putString("psgPhone", passengerPhone)
        outState.putInt("position", position)
        outState.putSerializable("recipient", recipient)
        super.onSaveInstanceState(outState)
    }
}
