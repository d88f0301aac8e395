package unnamed

import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.qupworld.lib.ui.ImageView
import com.qupworld.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import global.taas.wez.driver.R

class BookDetailFragment : BaseAppFragment<BooksViewModel>() {

    private var recipient: DeliveryInfo.Recipient? = null
    private var destinationMarker: MapMarkerWrapper<Any>? = null
    private var marker: MapMarkerWrapper<Any>? = null
    private var mapMarkerWrappers: ArrayList<MapMarkerWrapper<Any>>? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var bookId: String
    private var currentIndex = -1
    private var mDataSet = ArrayList<Any>()

    companion object {

        // The recipient is stored as a Serializable, so DeliveryInfo.Recipient must stay
        // serializable for the argument bundle to hold it.
        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            recipient: DeliveryInfo.Recipient?
        ): BookDetailFragment {
            val bundle = Bundle()
            bundle.putString("bookId", bookId)
            bundle.putString("tripId", tripId)
            bundle.putInt("position", position)
            bundle.putSerializable("recipient", recipient)
            val fragment = BookDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Returns the bitmap and position of the main marker for the booking's status; both stay null
     * for any status not handled here, and callers must cope with either being null.
     */
    fun buildBookMarker(
        book: Booking,
        asyncMainMarker: Boolean,
        builder: LatLngBounds.Builder
    ): Pair<Bitmap?, LatLng?> {
        var markerPos: LatLng? = null
        var markerBitmap: Bitmap? = null

        // First pickup point, if any
        val firstPickup = book.puPoints?.let { PointParser.firstPoint(it) }

        // Get location items
        val currentItems = if (book.isShuttle) {
            book.listShuttleLocationItems(requireContext(), false, false, true, false, false, firstPickup != null)
        } else {
            book.listLocationItems(false, false, true, false, false, false)
        }

        // Get the first location item
        val mainItem = currentItems.firstOrNull()

        // Get delivery info (used in multiple branches)
        val deliveryInfo = book.deliveryInfo

        when (book.status) {
            3, 17 -> {
                markerBitmap = when {
                    book.isIntercity -> loadBitmap(R.drawable.ic_marker_green, currentIndex)
                    book.showMarkerIndex() -> {
                        // A missing location item falls back to index 0, so the marker label is
                        // item index + 1, e.g. index 0 shows as 1.
                        val index = mainItem?.index ?: 0
                        loadBitmap(R.drawable.ic_marker_green, index + 1)
                    }
                    else -> loadBitmap(R.drawable.ic_marker_primary)
                }

                markerPos = when {
                    book.showMarkerIndex() -> mainItem?.location?.latLng
                    deliveryInfo != null -> {
                        // For shop-for-you deliveries paid on pickup the marker sits at the pickup
                        // address, otherwise at the first merchant's address.
                        if (deliveryInfo.isShopForYou) {
                            if (deliveryInfo.cashOnPickUp) {
                                deliveryInfo.pickup?.address?.latLng
                            } else {
                                deliveryInfo.merchants?.firstOrNull()?.address?.latLng
                            }
                        } else {
                            deliveryInfo.pickup?.address?.latLng
                        }
                    }
                    else -> book.pickup?.latLng
                }
            }

            14 -> {
                // The recipient is matched by order against the one passed in through newInstance;
                // if none matches, the returned position is null.
                val recipientFromList = deliveryInfo?.recipients?.find { it.order == recipient?.order }
                val recipientCount = deliveryInfo?.recipients?.size ?: 0

                // A numbered red marker is used only when there is more than one recipient; a
                // single recipient gets the plain red marker.
                markerBitmap = if (recipientCount > 1) {
                    if (asyncMainMarker) {
                        addRecipientMarkers(book, builder)
                    }
                    loadBitmap(R.drawable.ic_marker_red_number, currentIndex)
                } else {
                    loadBitmap(R.drawable.ic_marker_red)
                }

                markerPos = recipientFromList?.address?.latLng
            }

            4 -> {
                val extraDestinations = book.extraDestination

                if (book.isChauffeur || extraDestinations.isNullOrEmpty()) {
                    if (book.isIntercity) {
                        markerBitmap = loadBitmap(R.drawable.ic_marker_red_number, currentIndex)
                    } else if (book.isCarHailing) {
                        markerBitmap = loadBitmap(R.drawable.ic_marker_red_number, 1)
                    } else if (book.showMarkerIndex()) {
                        val index = mainItem?.index ?: 0
                        markerBitmap = if (firstPickup != null) {
                            loadBitmap(R.drawable.ic_marker_green, index + 1)
                        } else {
                            loadBitmap(R.drawable.ic_marker_red_number, index + 1)
                        }
                    } else {
                        markerBitmap = if (firstPickup != null) {
                            loadBitmap(R.drawable.ic_marker_primary)
                        } else {
                            loadBitmap(R.drawable.ic_marker_red)
                        }
                    }
                } else {
                    // With extra destinations on a non-chauffeur booking, the main destination is
                    // numbered 2 and the first stop gets its own marker numbered 1, unless that
                    // stop is already dropped.
                    markerBitmap = loadBitmap(R.drawable.ic_marker_red_number, 2)

                    val isDropped = extraDestinations[0].isDropped == true
                    // The stop marker and its bounds entry are added only when asyncMainMarker is
                    // set, so a call without it returns the main marker alone.
                    if (!isDropped && asyncMainMarker) {
                        val latLng = extraDestinations[0].latLng
                        val bitmap = loadBitmap(R.drawable.ic_marker_red_number, 1)
                        marker = addTypedBitmapMarker(bitmap, latLng)
                        builder.include(latLng)
                    }
                }

                markerPos = book.destination?.latLng

                // For chauffeur and shuttle bookings the first location item replaces the booking
                // destination as the marker position, even when that item or its location is null.
                if (book.isChauffeur || book.isShuttle) {
                    markerPos = mainItem?.location?.latLng
                }
            }

            18 -> {
                markerBitmap = if (book.isFood) {
                    loadBitmap(R.drawable.ic_marker_food)
                } else if (book.isMart) {
                    loadBitmap(R.drawable.ic_marker_mart)
                } else {
                    loadBitmap(R.drawable.ic_marker_merchant)
                }

                markerPos = deliveryInfo?.merchants?.firstOrNull()?.address?.latLng
            }

            15 -> {
                markerBitmap = loadBitmap(R.drawable.ic_marker_merchant)
                markerPos = deliveryInfo?.merchants?.firstOrNull()?.address?.latLng
            }
        }

        return Pair(markerBitmap, markerPos)
    }

    @Subscribe
    fun onSwitchStateEvent(event: SwitchStateEvent) {
        event.run {
            // An unchecked event turns the book-off switch back on, so that switch is never left
            // off by this event.
            if (!isChecked) {
                val layoutBookContent = requireView().findViewById<LinearLayout>(ViewIds.ll_book_content)
                val switchBookOff = layoutBookContent.findViewById<SwitchCompat>(ViewIds.swt_book_off)
                switchBookOff?.isChecked = true
            }
        }
    }

    /**
     * Toggles the travellers list and rotates its arrow to match: 180 degrees when shown, 0 when
     * hidden.
     */
    fun toggleTravellers() {
        val linearTravellers = requireView().findViewById<LinearLayout>(ViewIds.ll_travellers)

        if (linearTravellers.visibility == View.VISIBLE) {
            val imvTravellers = requireView().findViewById<ImageView>(ViewIds.imv_travellers)
            imvTravellers.rotateView(0f)

            linearTravellers.setGone()
        } else {
            val imvTravellers = requireView().findViewById<ImageView>(ViewIds.imv_travellers)
            imvTravellers.rotateView(180f)

            linearTravellers.setVisible()
        }
    }

    /**
     * notification for this booking update
     */
    @Subscribe
    fun onBookUpdateEvent(event: BookUpdateEvent) {
        val book = event.book
        // Events for other bookings are ignored, and so are events that arrive while activityState
        // is not 3.
        if (book.bookId != bookId || activityState != 3) return

        cleanupPresenter()

        val updateStatus = book.updateStatus
        // Negative update statuses show the message first and rebind the booking only after it is
        // dismissed; -2 also hands the booking to the unavailable handler straight away.
        if (updateStatus != -2 && updateStatus != -1) {
            if (updateStatus == 1) {
                bindBookDetail(book)
                if (book.msg.isNotEmpty()) {
                    activity?.showMessage(book.msg)
                }
            } else if (updateStatus == 3) {
                cleanupPresenter()
                activity?.showConfirmDialog(
                    book.msg,
                    DialogOptions(positiveText = R.string.continue_ride, negativeText = R.string.call),
                    { continueRide() },
                    { makeCall(bookId) }
                )
            }
        } else {
            activity?.showMessage(book.msg, onDismiss = { bindBookDetail(book) })
            if (book.updateStatus == -2) {
                handleBookUnavailable(book)
            }
        }
    }

    fun onLocationUpdated(address: Address) {
        showDestination(address)
        val geo = address.geo ?: return
        val book = desCurrentBook ?: return

        if (book.isCarHailing) {
            bindStreetHailing(book)
        }

        if (book.isChauffeur || book.isIntercity) {
            bindBookContent(book)

            val index = (presenter!! as BooksViewModel).getCurrentIndex()
            showLocationList(
                book.listLocationItems(
                    false,
                    false,
                    true,
                    false,
                    false,
                    false
                ).firstOrNull(),
                index
            )
        }

        var bitmap: Bitmap? = null
        when (book.status) {
            4 -> {
                val extraDestination = book.extraDestination
                bitmap = if (!extraDestination.isNullOrEmpty()) {
                    loadBitmap(R.drawable.ic_marker_red_number, 2)
                } else {
                    loadBitmap(R.drawable.ic_marker_red)
                }
            }
            3 -> {
                bitmap = loadBitmap(R.drawable.ic_marker_primary)
            }
            else -> {}
        }

        // The geo array holds longitude at index 0 and latitude at index 1, so the two are swapped
        // when building a LatLng; reading them in order would put the marker at the wrong place.
        val latLng = LatLng(geo[1], geo[0])
        if (destinationMarker != null) {
            destinationMarker?.setPosition(
                geo[1],
                geo[0]
            )
        } else if (bitmap != null) {
            destinationMarker = addTypedBitmapMarker(bitmap, latLng)
        }

        requestLocation {
            // The callback may arrive after the fragment is detached, so it returns early before
            // touching the view or requireView.
            if (it == null || !isAdded) return@requestLocation

            val current = LatLng(it.latitude, it.longitude)
            val builder = LatLngBounds.Builder()

            // including stop point if exists
            val extraDestination = book.extraDestination
            if (!extraDestination.isNullOrEmpty()) {
                // The first extra destination is included so the camera bounds also frame the next
                // stop, not only the driver and the final destination.
                builder.include(extraDestination.first().latLng)
            }

            builder.include(current)
            builder.include(latLng)

            // showing driver - destination markers when their distances were farther
            val distance = FloatArray(1)
            Location.distanceBetween(
                current.latitude,
                current.longitude,
                latLng.latitude,
                latLng.longitude,
                distance
            )
            // The camera is moved only when the driver is more than 200 metres from the
            // destination, so it is not refitted on every small location update near the point.
            if (distance[0] > 200f) {
                val mapView = requireView().findViewById<QUpMap>(ViewIds.map)
                mapView.moveCameraToBounds(builder.build())
            }

            // Booking markers are rebuilt around the driver's current position only when the view
            // model asks for it.
            if ((presenter!! as BooksViewModel).shouldRefreshDestination()) {
                refreshBookMarkers(book, current)
            }
        }
    }


    fun observeFare(tripId: String?, fare: String?) {
        (presenter!! as BooksViewModel).getFare(tripId, fare ?: "USD").observe(viewLifecycleOwner) {
            showFare(it)
        }
    }

}
