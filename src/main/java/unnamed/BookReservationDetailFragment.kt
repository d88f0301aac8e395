/*
 * Shows one reserved booking before its trip starts: a map with the route or stops, a bottom sheet
 * with the booking's details, and a start-trip control. The booking is never cached. Each use
 * looks it up again through presenter.findBook(bookId), and on every onResume bindBookActions
 * rebinds the whole page; for shuttle and chauffeur bookings it then lays its own views over the
 * top. Starting a trip goes from the button or slider to startTripConfirm, then an optional
 * face-mask check, a confirm dialog and a location fix, and ends in presenter.startTrip. The
 * outcome comes back on bookStatusLiveData. Otto events can switch the booking id or close the
 * screen, and map drawing waits until the map has loaded.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ncorti.slidetoact.SlideToActView
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.facemask.FaceMaskActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.qupworld.lib.ui.ImageView
import com.qupworld.lib.ui.TextView
import com.qupworld.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import de.hdodenhof.circleimageview.CircleImageView
import global.taas.wez.driver.R
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Every presenter access past view creation goes through !!, so this code expects the base class
 * to have set presenter by onViewCreated.
 */
class BookReservationDetailFragment @Inject constructor() : BaseAppFragment<TripDetailViewModel>() {
    /**
     * Read once in onViewCreated. It picks totalWithoutPromo over fare in the top fare, the sheet
     * fare and the slide card.
     */
    private var showPriceWithoutPromo = false
    /**
     * Holds the measured height of ll_book_info, which also becomes the sheet's peek height.
     */
    private var sheetPeekHeight = 0
    /**
     * The sheet's peek height plus the arrived bar's height. setMapPadding falls back to it when
     * called without an argument.
     */
    private var mapBottomPadding = 0
    /**
     * Stays false until the map reports it has loaded in showDriverOnMap. From then on, every
     * bindBookActions also redraws the route.
     */
    private var fitRouteOnLoad = false
    /**
     * These marker handles are kept so that redraws move or remove the existing markers instead of
     * stacking new ones. pickupMarker also carries the driver's position in the shuttle view.
     */
    private var pickupMarker: MapMarker<Any>? = null
    private var destinationMarker: MapMarker<Any>? = null
    private var extraDestinationMarker: MapMarker<Any>? = null
    /**
     * Height of the viewArrived bar. It is 0 until that view's first layout callback arrives.
     */
    private var arrivedViewHeight = 0
    /**
     * Empty until injected. onViewCreated overwrites it from saved state, onBookingEvent replaces
     * it, and onSaveInstanceState stores it under "bookId".
     */
    @Inject
    @JvmField
    var bookId: String = ""
    /**
     * Set to the support phone when not on a call. updatePassengerPhone replaces it with the
     * booking's or the services result's phone. It can still be null.
     */
    private var passengerPhone: String? = null

    override val layoutId = R.layout.book_reservation_detail_frag

    /**
     * If the booking is gone, this starts the main screen before deferring to the base class. It
     * calls findBook directly, so the redirect happens once here.
     */
    override fun isHandlingBack(): Boolean { if (presenter?.findBook(bookId) == null) redirectIfNoBook(); return super.isHandlingBack() }

    /**
     * Lists the booking's chosen extra services in a message dialog that has only an OK button. It
     * returns before building anything when the list is null or empty.
     */
    @SuppressLint("InflateParams")
    private fun showAddServicesDialog(services: ArrayList<ServiceItem>?, currency: String) {
        if (services.isNullOrEmpty()) return
        // Only the items that ServiceItem.selected returns are shown, even though the emptiness
        // check above tested the full list.
        val visibleServices = ServiceItem.selected(services)
        val dialogBuilder = requireActivity().getMessageBarBuilder()
        val view = layoutInflater.inflate(R.layout.add_services_dialog, null, false)
        val rvAddService = view.findViewById<RecyclerView>(R.id.rvAddService)
        val btnOk = view.findViewById<Button>(R.id.btnOk)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        // The dialog layout carries a cancel button, but it is hidden here, so OK is the only
        // button.
        btnCancel.gone()
        dialogBuilder.setView(view)
        if (rvAddService != null) {
            rvAddService.layoutManager = LinearLayoutManager(rvAddService.context)
            rvAddService.adapter = ServiceListAdapter(visibleServices, currency, true)
        }
        // The dialog is built before the OK listener so the lambda can capture it and dismiss it.
        val dialog = dialogBuilder.create()
        btnOk.setOnUserClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Picks the cancel warning and, once the user confirms, asks the presenter to cancel with the
     * booking's pricingType.
     */
    private fun showCancelConfirm() {
        val book = getBook() ?: return
        // The lighter message needs all three of these: no pickUpTime, pricingType other than 1,
        // and canCancelWithoutPenalty true. Example: pickUpTime set means the standard message
        // whatever the pricing, and pricingType 1 also gives the standard message.
        val confirmMessage = when {
            book.pickUpTime != null -> getString(R.string.confirm_cancel_booking)
            book.pricingType != 1 -> {
                if (presenter!!.canCancelWithoutPenalty()) getString(R.string.confirm_cancel_booking_wod)
                else getString(R.string.confirm_cancel_booking)
            }
            else -> getString(R.string.confirm_cancel_booking)
        }
        // cancelBook runs only from the dialog's confirm action, and only while an activity is
        // attached.
        activity?.let { ViewUtils.showConfirm(it, confirmMessage) { presenter!!.cancelBook(bookId, book.pricingType) } }
    }

    /**
     * Gate in front of presenter.startTrip. It can hand off to the face-mask screen, then shows a
     * wait or confirm message, or skips the dialog entirely.
     */
    private fun startTripConfirm() {
        val book = getBook() ?: return
        // Request code 105 ties this launch to onActivityResult, which calls this method again
        // after the face-mask screen returns RESULT_OK.
        if (presenter!!.requiresFaceMask()) {
            startActivityForResult(Intent(context, FaceMaskActivity::class.java), 105)
            return
        }
        // Builds the dialog text from the time left until pickup. Example: pickup 10 minutes ahead
        // gives waitMillis 600000, so formatRemaining(600, 0, ctx) is passed into
        // confirm_till_start_trip. Once pickup time has passed, the plain confirm text is used
        // unless the slider is in use, in which case the text is empty.
        val msgDialog: String = book.pickUpTime!!.let { pickUpTime ->
            val waitMillis = DateUtils.parseDate(pickUpTime).time - Date().time
            if (waitMillis > 0) {
                val duration = DateUtils.formatRemaining(waitMillis / 1000, 0, requireContext())
                getString(R.string.confirm_till_start_trip, duration)
            } else if (!presenter!!.useSlideToAct()) getString(R.string.confirm_start_trip)
            else ""
        }
        // An empty message means the slide gesture already served as the confirmation, so no
        // dialog is shown.
        if (msgDialog.isEmpty()) { sendStartTrip(book); return }
        activity?.let { ViewUtils.showConfirm(it, msgDialog) { sendStartTrip(book) } }
    }

    /**
     * The location arrives asynchronously. If no fix is obtained, or the fragment has been
     * detached by then, nothing is sent and no message is shown.
     */
    private fun sendStartTrip(book: Booking) {
        requestLocation { location ->
            if (location != null && isAdded) {
                presenter!!.startTrip(book.bookId!!, location)
            }
        }
    }

    /**
     * Fresh lookup on every call, with the redirect as a side effect when the booking is gone.
     * Callers return early on null.
     */
    fun getBook(): Booking? {
        val book = presenter?.findBook(bookId)
        if (book == null) redirectIfNoBook()
        return book
    }

    /**
     * Starts the main screen only when the host activity was not started for a result; in that
     * case callingActivity is null. The host activity itself is not finished here.
     */
    private fun redirectIfNoBook() {
        activity?.let {
            if (it.callingActivity == null) {
                val intent = MainActivity.createIntent(it)
                it.startActivity(intent)
            }
        }
    }

    /**
     * Builds the marker data first, then stores on it the handle the map returns from addMarker.
     * The caller keeps the returned object so it can later move or remove that marker.
     */
    private fun addMapMarker(icon: Bitmap, position: LatLng): MapMarker<Any> {
        val markerBuilder = MapMarker.Builder<Any>()
        markerBuilder.icon(icon)
        markerBuilder.latitude(position.latitude)
        markerBuilder.longitude(position.longitude)
        val mapMarker = markerBuilder.build()
        mapMarker.setMarker(view!!.findViewById<QUpMap>(R.id.map).addMarker(mapMarker))
        return mapMarker
    }

    /**
     * Offers the navigation apps that can handle the pickup coordinates, in a bottom sheet. Each
     * button starts its app and closes the sheet.
     */
    @SuppressLint("InflateParams")
    private fun showNavigationDialog() {
        val book = getBook() ?: return
        // Only the pickup point is passed to the navigation apps, never the destination.
        val latlng = book.pickup!!.latLngString
        val dialogView = layoutInflater.inflate(R.layout.navigation_dialog, null)
        val bottomSheetDialog = createBottomSheetDialog(requireContext())
        val btnGoogle = dialogView.findViewById<Button>(R.id.btnGoogle)
        val btnWaze = dialogView.findViewById<Button>(R.id.btnWaze)
        val btnHereMap = dialogView.findViewById<Button>(R.id.btnHereMap)
        val btnTencentMap = dialogView.findViewById<Button>(R.id.btnTencent)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val btnPetalMap = dialogView.findViewById<Button>(R.id.btnPetalMap)

        // The Tencent intent takes the map API key (its referer); the other apps only need the
        // coordinates.
        val key = presenter!!.mapApiKey()
        // Each helper returns a pair: first tells whether the intent can be handled, second is the
        // intent to launch.
        val googleMapIntent = ViewUtils.googleMapsIntent(requireContext(), latlng, null)
        val wazeIntent = ViewUtils.wazeIntent(requireContext(), latlng)
        val hereMapIntent = ViewUtils.hereMapsIntent(requireContext(), latlng)
        val tencentMapIntent = ViewUtils.tencentMapsIntent(requireContext(), latlng, null, key)
        val petalMapIntent = ViewUtils.petalMapsIntent(requireContext(), latlng)

        // first tells that no app on the phone can handle the intent; buttons for such apps
        // are hidden, so second is only launched when it can be handled.
        if (!googleMapIntent.first) btnGoogle.visible()
        if (!wazeIntent.first) btnWaze.visible()
        if (!hereMapIntent.first) btnHereMap.visible()
        if (!tencentMapIntent.first) btnTencentMap.visible()
        if (!petalMapIntent.first) btnPetalMap.visible()

        btnGoogle.setOnUserClickListener { startActivity(googleMapIntent.second); bottomSheetDialog.cancel() }
        btnWaze.setOnUserClickListener { startActivity(wazeIntent.second); bottomSheetDialog.cancel() }
        btnHereMap.setOnUserClickListener { startActivity(hereMapIntent.second); bottomSheetDialog.cancel() }
        btnTencentMap.setOnUserClickListener { startActivity(tencentMapIntent.second); bottomSheetDialog.cancel() }
        btnPetalMap.setOnUserClickListener { if (!isAdded) return@setOnUserClickListener; startActivity(petalMapIntent.second); bottomSheetDialog.cancel() }
        btnCancel.setOnUserClickListener { bottomSheetDialog.cancel() }

        // Listeners are attached before the content is set and the sheet is shown, so no button is
        // ever live without its handler.
        bottomSheetDialog.setContentView(dialogView)
        bottomSheetDialog.show()
    }

    /**
     * Draws the booking on the map in one of three ways: chauffeur bookings use the full stop
     * list, shuttle bookings use the driver's position plus pickup points, and all other bookings
     * get pickup, optional extra stop and destination markers.
     */
    private fun showRouteOnMap() {
        val book = getBook() ?: return
        val pickup = book.pickup ?: return
        // The location button hides itself each time the route is drawn.
        view!!.findViewById<FloatingActionButton>(R.id.btn_location).gone()
        val bounds = LatLngBounds.Builder()
        // Chauffeur branch: all stop markers come from listLocationItems, the camera fits them,
        // and then it zooms out half a level.
        if (book.isChauffeur) {
            // The on-demand setting applies when there is no pickUpTime, the schedule setting
            // otherwise. The same rule recurs in bindBookActions and showSlideCard.
            val showFull = if (book.pickUpTime.isNullOrEmpty())
                presenter!!.showEtaForNow(book.vehicleType) else presenter!!.showEtaForSchedule(book.vehicleType)
            // onEach changes the items in place. Only DESTINATION items of transport bookings are
            // hidden, and only when showFull is true and the status is neither 4 nor 5.
            val listLocation = book.listLocationItems().onEach { it.hideDestination = it.type == LocationType.DESTINATION &&
                book.isTransport && showFull &&
                        !listOf(4, 5).contains(book.status) }
            ItemViewBuilders.createItemMarkers(listLocation, bounds, requireView().findViewById<QUpMap>(R.id.map), 0, 0)
            requireView().findViewById<QUpMap>(R.id.map).fitBounds(bounds.build())
            // Zooms out right after fitBounds so the outer markers are not left on the screen
            // edge.
            zoomOutMapOnce()
        } else if (book.isShuttle) {
            showShuttleRoute(book)
        } else {
            // Plain booking: the camera first centres on pickup. The pickup marker is moved if it
            // already exists and created otherwise.
            val pickupLatLng = pickup.latLng
            requireView().findViewById<QUpMap>(R.id.map).moveTo(pickupLatLng, false)
            bounds.include(pickupLatLng)
            if (pickupMarker != null) {
                pickupMarker?.setPosition(pickupLatLng.latitude, pickupLatLng.longitude)
            } else {
                pickupMarker = addMapMarker(loadMarkerBitmap(R.drawable.ic_marker_primary), pickupLatLng)
            }
            // With no destination, the map stays centred on pickup and the distance check below is
            // skipped.
            val destination = book.destination ?: return
            val destinationLatLng = destination.latLng
            bounds.include(destinationLatLng)
            // The destination marker is always recreated, because its icon changes between the
            // plain and the numbered version.
            destinationMarker?.remove()
            val extraDestination = book.extraDestination
            if (extraDestination.isNullOrEmpty()) {
                destinationMarker = addMapMarker(loadMarkerBitmap(R.drawable.ic_marker_red), destinationLatLng)
            } else {
                // Only the first extra destination is drawn. It gets number 1 and the final
                // destination gets number 2.
                val extraDestinationLatLng = extraDestination[0].latLng
                bounds.include(extraDestinationLatLng)
                extraDestinationMarker?.remove()
                extraDestinationMarker = addMapMarker(loadMarkerBitmap(R.drawable.ic_marker_red_number, 1), extraDestinationLatLng)
                destinationMarker = addMapMarker(loadMarkerBitmap(R.drawable.ic_marker_red_number, 2), destinationLatLng)
            }
            // Straight-line distance in metres from pickup to destination. Example: 150 m is not
            // over 200, so the camera stays on pickup; 5 km fits both ends.
            val results = FloatArray(1)
            Location.distanceBetween(pickupLatLng.latitude, pickupLatLng.longitude,
                destinationLatLng.latitude, destinationLatLng.longitude, results)
            if (results[0] > 200f) {
                requireView().findViewById<QUpMap>(R.id.map).fitBounds(bounds.build())
            }
        }
    }

    /**
     * Each call zooms out by 0.5 more, for example from 14 to 13.5. It is not limited to a single
     * call. Nothing happens when the map reports no zoom level.
     */
    private fun zoomOutMapOnce() {
        val zoomLevel = view!!.findViewById<QUpMap>(R.id.map).zoomLevel
        if (zoomLevel != null) {
            try {
                view!!.findViewById<QUpMap>(R.id.map).setZoom(zoomLevel - 0.5f)
            } catch (e: Throwable) {
                // errors while zooming are ignored
            }
        }
    }

    /**
     * Once a location fix arrives, this places the driver marker, numbers the pickup points from 1
     * and fits all of them. With no fix or a detached fragment, nothing is drawn.
     */
    private fun showShuttleRoute(book: Booking) {
        requestLocation { location ->
            if (location == null || !isAdded) return@requestLocation
            // The driver position goes into pickupMarker. An existing marker is only moved, so it
            // keeps whatever icon it was created with.
            val latLng = LatLng(location.latitude, location.longitude)
            if (pickupMarker != null) {
                pickupMarker?.setPosition(latLng.latitude, latLng.longitude)
            } else {
                pickupMarker = addMapMarker(loadMarkerBitmap(R.drawable.ic_driver), latLng)
            }
            val bounds = LatLngBounds.Builder()
            bounds.include(latLng)
            val puPoints = book.listShuttleLocationItems(
                requireContext(), shouldDesc = presenter!!.useLocalTime())
            // index + 1 makes the first point number 1. Each call adds that point to bounds for
            // the fit below.
            puPoints.forEachIndexed { index, stop ->
                ItemViewBuilders.createItemMarker(requireView().findViewById<QUpMap>(R.id.map),
                    bounds, stop, index + 1,
                        R.drawable.ic_marker_green, R.drawable.ic_marker_red_number)
            }
            requireView().findViewById<QUpMap>(R.id.map).fitBounds(bounds.build())
            zoomOutMapOnce()
        }
    }

    /**
     * Switches the page to the shuttle layout: the top card and detail sheet are hidden, the
     * shuttle panel is filled from the first offered location and the first pickup point, and both
     * start buttons are relabelled to start the trip.
     */
    @SuppressLint("SetTextI18n")
    private fun setupShuttleLayout(book: Booking) {
        view!!.findViewById<ConstraintLayout>(R.id.cst_top).gone()
        view!!.findViewById<CoordinatorLayout>(R.id.cst_book_detail).gone()
        view!!.findViewById<View>(R.id.slide_shuttle).visible()
        view!!.findViewById<View>(R.id.slide_street).gone()
        view!!.findViewById<View>(R.id.fl_street_hailing).visible()
        view!!.findViewById<android.widget.TextView>(R.id.tv_st_book_id).text = "#${book.bookId}"
        view!!.findViewById<android.widget.TextView>(R.id.shuttle_tv_notes).text = book.note
        view!!.findViewById<FloatingActionButton>(R.id.btn_st_location).setOnUserClickListener { showRouteOnMap() }
        view!!.findViewById<FloatingActionButton>(R.id.btn_st_sos).gone()
        view!!.findViewById<ImageButton>(R.id.imv_st_navigation).setOnUserClickListener { showNavigationDialog() }
        // Containers are cleared before refilling, because this runs again on every onResume.
        view!!.findViewById<LinearLayout>(R.id.ll_travellers).removeAllViews()
        val travellersTextView = view!!.findViewById<TextView>(R.id.tv_travellers)
        travellersTextView.setOnUserClickListener { toggleTravellers() }
        val travellersImageView = view!!.findViewById<ImageView>(R.id.imv_travellers)
        // The arrow starts rotated 180 with the list visible, which is the expanded state
        // toggleTravellers expects.
        ViewUtils.rotateView(travellersImageView, 180f)
        view!!.findViewById<LinearLayout>(R.id.ll_travellers).visible()

        val behavior = BottomSheetBehavior.from(view!!.findViewById<NestedScrollView>(R.id.ll_slide))
        view!!.findViewById<NestedScrollView>(R.id.ll_slide).isNestedScrollingEnabled = true
        val useLocalTime = presenter!!.useLocalTime()
        val location = book.listShuttleLocationItems(
            requireContext(), shouldDesc = useLocalTime, isOffer = true)
            .firstOrNull()
        view!!.findViewById<LinearLayout>(R.id.ll_sl_location).removeAllViews()
        location?.let {
            ItemViewBuilders.addShuttleLocation(view!!.findViewById<LinearLayout>(R.id.ll_sl_location),
                it, 0, 0, false, true, false, true, true, true, behavior, -1) {}
        }
        // Travellers and the destination line both come from the first pickup point only. A
        // booking without points leaves the destination text null.
        val stop = book.puPoints?.firstOrNull()
        BookDetailRenderer.showTravellers(view, stop)
        view!!.findViewById<TextView>(R.id.tv_st_destination).text =
            stop?.address?.shortAddress(presenter!!.timeFormat())
        val colorGreen = R.color.green_3
        view!!.findViewById<android.widget.TextView>(R.id.tv_st_position).setBackgroundTint(colorGreen)
        view!!.findViewById<AppCompatButton>(R.id.btn_arrived2).text = getString(R.string.start_trip)
        view!!.findViewById<SlideToActView>(R.id.btn_arrived).text = getString(R.string.start_trip)
        view!!.findViewById<android.widget.ImageView>(R.id.tv_shuttle_more).setOnUserClickListener { openBookingFromLocation(book) }
        view!!.findViewById<ImageButton>(R.id.sl_imv_back).visible()
        // isHandlingBack is called only for its redirect-if-missing side effect; the activity is
        // finished either way.
        view!!.findViewById<ImageButton>(R.id.sl_imv_back).setOnUserClickListener { isHandlingBack(); activity?.finish() }
        // Hides the normal booking sheet, which would otherwise cover the shuttle panel.
        setSheetVisibility(View.GONE)
    }

    /**
     * Asks the map to show the current position, even when no fix is available (latLng null). When
     * the map has loaded, the route is drawn and padding is applied, and the flag makes later
     * binds redraw the route too.
     */
    private fun showDriverOnMap() {
        requestLocation { location ->
            val latLng = location?.let { LatLng(it.latitude, it.longitude) }
            // The fragment may have been removed while the location request was pending.
            if (!isAdded) return@requestLocation
            view!!.findViewById<QUpMap>(R.id.map).showCurrentLocation(
                childFragmentManager,
                presenter!!.isPickupShown(),
                latLng,
                { fitRouteOnLoad = true; showRouteOnMap(); setMapPadding() },
                presenter!!.mapStyle(),
            )
        }
    }

    /**
     * A non-null time means the trip was refused for being too early; the formatted wait fills the
     * message. A configured server message takes priority, and the snackbar is only the fallback.
     */
    private fun showStartTripError(time: Long?) {
        if (time != null) {
            val timeStr = DurationFormatter.formatDuration(time.toInt(), requireContext())
            val msg = getString(R.string.error_not_allow_start_trip_early, timeStr)
            val handled = showServerMessage("error_not_allow_start_trip_early", pickupTime = timeStr)
            if (!handled) activity?.let { it.showSnackbar(msg) }
        } else {
            if (!showServerMessage("error_not_allow_start_trip")) {
                activity?.let { it.showSnackbar(getString(R.string.error_not_allow_start_trip)) }
            }
        }
    }

    /**
     * Shows the cancel-job error and then closes the host activity in all cases. This is also the
     * handler for every unlisted return code.
     */
    private fun showCancelJobError() {
        if (!showServerMessage("error_cancel_job")) {
            activity?.let { it.showAlertRes(R.string.error_cancel_job, false) }
        }
        activity?.finish()
    }

    /**
     * Asks for flight details only when the booking has a flight ident, which is the same
     * condition that shows the detail icon in bindBookDetails.
     */
    private fun submitFlightInfoIfPresent(book: Booking) {
        if (!book.ident.isNullOrEmpty()) {
            presenter!!.submitFlightInfo(book.ident, book.departureTime, book.faFlightID)
        }
    }

    /**
     * Link taps resolve the URL against this activity and start the intent that comes back.
     */
    private fun createMessageListener(): (String?) -> Unit {
        return { url -> startActivity(url.resolveDeepLink(requireActivity())) }
    }

    /**
     * value is drawn into numbered markers, such as 1 and 2 for the stops. A null bitmap from the
     * conversion throws at the !!.
     */
    private fun loadMarkerBitmap(resId: Int, value: Int? = null): Bitmap {
        return requireContext().drawableToBitmap(resId, value)!!
    }

    /**
     * Chauffeur bookings replace the slide area with a rendered card. Its callbacks reuse this
     * fragment's actions: services dialog, links, stops, navigation, cancel, call and flight info.
     */
    private fun showSlideCard(book: Booking) {
        view!!.findViewById<View>(R.id.cst_slide).gone()
        view!!.findViewById<View>(R.id.cst_slide_card_info).visible()
        val services = book.services
        val serviceNames = ServiceItem.names(book.services)
        // Cleared first so that repeated onResume binds do not stack cards.
        view!!.findViewById<LinearLayout>(R.id.ll_book_content).removeAllViews()
        val bookContent = view!!.findViewById<LinearLayout>(R.id.ll_book_content)
        with(BookDetailRenderer) {
            // showFare receives isNightRate, the same check that controls the top fare in
            // bindBookActions. hideDestination follows the on-demand or schedule setting.
            bookContent.render(
                book,
                imageBaseUrl = presenter!!.imageBaseUrl(),
                serviceNames = serviceNames,
                showPriceWithoutPromo = showPriceWithoutPromo,
                showFare = presenter!!.isNightRate(book.vehicleType),
                hideDestination = if (book.pickUpTime.isNullOrEmpty()) presenter!!.showEtaForNow(book.vehicleType)
                else presenter!!.showEtaForSchedule(book.vehicleType),
                isHistory = false,
                callEnabled = presenter!!.isCallEnabled(),
                voipEnabled = presenter!!.isVoipEnabled(),
                useLocalTime = presenter!!.useLocalTime(),
                isDetail = true,
                isOnCall = presenter!!.isOnCall(),
                isArrived = false,
                hideTotal = presenter!!.isHideTotal(),
                onServicesClick = { showAddServicesDialog(services, book.currencyISO!!) },
                onLinkClick = createMessageListener(),
                onLocationClick = { openBookingFromLocation(book) },
                onNavigationClick = { showNavigationDialog() },
                onCancelClick = { showCancelConfirm() },
                onCallClick = { callPassenger() },
                onFlightInfoClick = { submitFlightInfoIfPresent(book) },
            )
        }
    }

    /**
     * Example: phones ["", "123"] keeps book.psgPhone, because only the first entry is checked. If
     * the booking is missing, passengerPhone is left as it was.
     */
    private fun updatePassengerPhone(phones: ArrayList<String>) {
        val book = getBook() ?: return
        passengerPhone = book.psgPhone
        // A non-empty first phone from the services result replaces the passenger's phone;
        // otherwise the booking's own phone is kept.
        if (phones.isNotEmpty() && phones[0].isNotEmpty()) {
            passengerPhone = phones[0]
        }
    }

    /**
     * A server message takes priority and the built-in alert is the fallback. The screen stays
     * open.
     */
    private fun showHasOtherJobError() {
        if (!showServerMessage("error_has_other_job")) {
            activity?.let { it.showAlertRes(R.string.error_has_other_job, false) }
        }
    }

    /**
     * Main binder, run on every onResume. It fills the top card, then the sheet through
     * bindBookDetails, and last applies the chauffeur and shuttle overrides, so those win over the
     * earlier settings.
     */
    private fun bindBookActions(book: Booking) {
        // Off a call, passengerPhone starts as the support phone. A later servicesLiveData result
        // can replace it.
        if (presenter!!.isOnCall()) {
            presenter!!.clearCallState()
        } else {
            passengerPhone = presenter!!.supportPhone()
        }
        view!!.findViewById<TextView>(R.id.tv_sos).gone()
        view!!.findViewById<ImageButton>(R.id.imv_sos).gone()
        view?.findViewById<ConstraintLayout>(R.id.cst_book)?.gone()
        view?.findViewById<TextView>(R.id.btn_call)?.gone()
        view?.findViewById<LinearLayout>(R.id.ll_book_bottom)?.gone()
        view?.findViewById<TextView>(R.id.btn_message)?.gone()
        view!!.findViewById<TextView>(R.id.tvPickUp).visible()
        view?.findViewById<TextView>(R.id.tvDestination)?.visible()
        view?.findViewById<ImageButton>(R.id.imv_navigation)?.visible()
        view!!.findViewById<AppCompatButton>(R.id.btn_arrived2).text = getString(R.string.on_my_way)
        view!!.findViewById<SlideToActView>(R.id.btn_arrived).text = getString(R.string.on_my_way)
        // Chooses between the slider and the plain button every time, so a settings change takes
        // effect on resume.
        updateArrivedButtonsState()

        val services = book.services
        val serviceNames = ServiceItem.names(book.services)
        // Both labels get the same text. Example: names ["A", "B"] show as "A, B". An empty list
        // hides both.
        if (serviceNames.isNotEmpty()) {
            view?.findViewById<TextView>(R.id.tvAdditionalNew)?.visible()
            view?.findViewById<TextView>(R.id.tvAdditional)?.visible()
            view?.findViewById<TextView>(R.id.tvAdditionalNew)?.text = serviceNames.joinToString(", ")
            view?.findViewById<TextView>(R.id.tvAdditional)?.text = serviceNames.joinToString(", ")
        } else {
            view?.findViewById<TextView>(R.id.tvAdditionalNew)?.gone()
            view?.findViewById<TextView>(R.id.tvAdditional)?.gone()
        }
        // The listeners are set even when the labels are hidden. currencyISO must be non-null when
        // one is tapped.
        view!!.findViewById<TextView>(R.id.tvAdditionalNew).setOnUserClickListener {
            showAddServicesDialog(services, book.currencyISO!!)
        }
        view!!.findViewById<TextView>(R.id.tvAdditional).setOnUserClickListener {
            showAddServicesDialog(services, book.currencyISO!!)
        }

        // The combined line needs both numbers and is not hidden in this method when one is
        // missing. Example: 3 and 2 are passed as "3" and "2".
        if (book.paxNumber != null && book.luggageNumber != null) {
            view!!.findViewById<TextView>(R.id.tv_pax_luggage_bottom).visible()
            view!!.findViewById<TextView>(R.id.tv_pax_luggage_bottom).text =
                getString(R.string.pax_luggage_number, book.paxNumber?.toString(), book.luggageNumber?.toString())
        }
        view!!.findViewById<android.widget.TextView>(R.id.tv_psg_name).gone()
        view!!.findViewById<TextView>(R.id.tv_pax_luggage).gone()
        view!!.findViewById<TextView>(R.id.tv_pax_number).gone()

        // Pickup and destination icons are set only when the booking has no tripId.
        if (book.tripId.isNullOrEmpty()) {
            DialogBuilderFactory.setCompoundDrawables(view!!.findViewById<TextView>(R.id.tvPickUp), R.drawable.ic_pick, 0, 0, 0)
            DialogBuilderFactory.setCompoundDrawables(view!!.findViewById<TextView>(R.id.tvDestination), R.drawable.ic_des, 0, 0, 0)
            DialogBuilderFactory.setCompoundDrawables(view!!.findViewById<TextView>(R.id.tvExDestination), R.drawable.ic_des_1, 0, 0, 0)
        }
        // A booking without a pickup throws here.
        val pickup = book.pickup!!
        val timeFormat = presenter!!.timeFormat()
        // Structured address details select shortAddress; otherwise AddressFormatter builds the
        // text.
        if (pickup.addressDetails != null) {
            view!!.findViewById<TextView>(R.id.tvPickUp).text = pickup.shortAddress(timeFormat)
        } else {
            view!!.findViewById<TextView>(R.id.tvPickUp).text = AddressFormatter.format(pickup)
        }
        val destination = book.destination
        val extraDestination = book.extraDestination

        // With showFull, both destination rows are hidden. Texts set inside them below stay
        // invisible until the extra row is shown again.
        val showFull = if (book.pickUpTime.isNullOrEmpty()) presenter!!.showEtaForNow(book.vehicleType)
        else presenter!!.showEtaForSchedule(book.vehicleType)
        if (showFull) {
            view!!.findViewById<LinearLayout>(R.id.llExDestination).gone()
            view!!.findViewById<LinearLayout>(R.id.llDestination).gone()
        } else {
            view!!.findViewById<LinearLayout>(R.id.llDestination).visible()
        }
        if (destination != null) {
            if (destination.addressDetails != null) {
                view!!.findViewById<TextView>(R.id.tvDestination).text = destination.shortAddress(timeFormat)
            } else {
                view!!.findViewById<TextView>(R.id.tvDestination).text = AddressFormatter.format(destination)
            }
            view!!.findViewById<TextView>(R.id.tvDestination).visible()
            // With an extra stop, the final destination switches to the ic_des_2 icon and the
            // first extra stop fills its own row.
            if (!extraDestination.isNullOrEmpty()) {
                view!!.findViewById<LinearLayout>(R.id.llExDestination).visible()
                DialogBuilderFactory.setCompoundDrawables(view!!.findViewById<TextView>(R.id.tvDestination), R.drawable.ic_des_2, 0, 0, 0)
                if (extraDestination[0].addressDetails != null) {
                    view!!.findViewById<TextView>(R.id.tvExDestination).text = extraDestination[0].shortAddress(timeFormat)
                } else {
                    view!!.findViewById<TextView>(R.id.tvExDestination).text = AddressFormatter.format(extraDestination[0])
                }
            }
        } else {
            view!!.findViewById<TextView>(R.id.tvDestination).gone()
        }

        // paymentText is a string resource id, and 0 means there is no label. The tag is green for
        // offline payment and blue otherwise, and isHideTotal removes it.
        val paymentText = book.paymentText
        val paymentState = presenter!!.isHideTotal()
        if (!paymentState && paymentText != 0) {
            view!!.findViewById<TextView>(R.id.tvPaymentMethodOnTop)
                .setBackgroundTint(if (book.isOfflinePayment()) R.color.green_30 else R.color.blue_30)
            view!!.findViewById<TextView>(R.id.tvPaymentMethodOnTop)
                .setTextColor(resolveColor(requireContext(), if (book.isOfflinePayment()) R.color.green_2 else R.color.text_blue))
            view!!.findViewById<TextView>(R.id.tvPaymentMethodOnTop).setText(paymentText)
        } else {
            view!!.findViewById<TextView>(R.id.tvPaymentMethodOnTop).gone()
        }
        val founderFund = book.isFounderFund
        val promoValue = book.promoValue
        if (promoValue.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.tv_promo_on_top).gone()
        } else {
            view!!.findViewById<TextView>(R.id.tv_promo_on_top).visible()
            // Founder-fund bookings show the founder_fund label instead of a promo. The icon opens
            // its link only when the presenter has a non-empty founderFundLink.
            if (founderFund) {
                view!!.findViewById<AppCompatImageView>(R.id.imvDetailFounderFund).visible()
                view!!.findViewById<TextView>(R.id.tv_promo_on_top).text = getString(R.string.founder_fund)
                view!!.findViewById<AppCompatImageView>(R.id.imvDetailFounderFund).setOnUserClickListener {
                    if (!presenter!!.founderFundLink().isNullOrEmpty()) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("global.taas.wez.driver.founder:")))
                    }
                }
            }
        }
        // Whitespace-only notes are treated as empty here because of trim(). Example: "  " hides
        // tvNoteNew.
        view!!.findViewById<TextView>(R.id.tvNoteNew).text = book.note
        if (book.note?.trim().isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.tvNoteNew).gone()
        } else {
            view!!.findViewById<TextView>(R.id.tvNoteNew).visible()
            view!!.findViewById<TextView>(R.id.tvNoteNew).setOnUserClickListener { activity?.let { showStyledMessage(it, R.string.note, book.note!!) } }
        }
        bindBalanceNote(book)
        // The top fare, with founder-fund bookings checked first.
        val nightRate = presenter!!.isNightRate(book.vehicleType)
        val itemFare = if (showPriceWithoutPromo) book.totalWithoutPromo else book.fare
        // A fare counts as empty only when the amount is exactly 0.0, there is no destination and
        // typeRate is 0. A null itemFare is not equal to 0.0, so it shows as a formatted 0.0.
        val isEmptyFare = itemFare == 0.0 && book.destination == null && book.typeRate == 0
        // Founder-fund bookings always show book.fare, ignoring both the night-rate setting and
        // showPriceWithoutPromo.
        if (founderFund) {
            view!!.findViewById<TextView>(R.id.tv_eta_fare_on_top).text = CurrencyFormatter.format(book.currencyISO, book.fare ?: 0.0)
            view!!.findViewById<TextView>(R.id.tv_eta_fare_on_top).visible()
        } else {
            if (nightRate && !isEmptyFare) {
                view!!.findViewById<TextView>(R.id.tv_eta_fare_on_top).text = CurrencyFormatter.format(book.currencyISO, itemFare ?: 0.0)
                view!!.findViewById<TextView>(R.id.tv_eta_fare_on_top).visible()
            } else {
                view!!.findViewById<TextView>(R.id.tv_eta_fare_on_top).gone()
            }
        }

        // Route redraws on bind happen only once the map has loaded, because the flag is set in
        // showDriverOnMap.
        if (fitRouteOnLoad) {
            showRouteOnMap()
        }
        bindBookDetails(book)
        // Gross-earning bookings hide the top fare after everything else has set it.
        if (book.isShowGrossEarning()) view!!.findViewById<TextView>(R.id.tv_eta_fare_on_top).gone()
        // Chauffeur bookings swap the top location block for their first location item.
        if (book.isChauffeur) {
            view!!.findViewById<ConstraintLayout>(R.id.cst_location_top).gone()
            view!!.findViewById<LinearLayout>(R.id.ll_location_top).removeAllViews()
            book.listLocationItems(shouldDesc = true)
                .firstOrNull()?.let {
                    ItemViewBuilders.addLocationItem(view!!.findViewById<LinearLayout>(R.id.ll_location_top),
                        it, false, 0, 0, true
                    ) {}
                }
        }
        // Shuttle and chauffeur overrides run last so their visibility choices stand.
        if (book.isShuttle) {
            setupShuttleLayout(book)
        }
        if (book.isChauffeur)
            showSlideCard(book)
    }

    /**
     * Shows the reminder to collect the remaining balance. It runs from bindBookActions and again
     * on every BookingEvent.
     */
    private fun bindBalanceNote(book: Booking) {
        // payment types whose remaining amount is collected by the driver
        val isPrepaid = book.paymentType == 13 || book.paymentType == 20
        // Needs the balance setting on, a payment type of 13 or 20, and a remaining amount above
        // zero. Example: 12.5 is formatted in the booking currency into remind_collect_money.
        if (presenter!!.isBalanceVisible() && isPrepaid && book.remainingAmount > 0) {
            // When collection is set for the end of the trip, no amount is shown at all.
            if (!presenter!!.isCollectAtEnd(book.vehicleType)) {
                val amount = CurrencyFormatter.format(book.currencyISO, book.remainingAmount)
                view!!.findViewById<TextView>(R.id.tvNoteBalance).text = getString(R.string.remind_collect_money, amount)
            } else {
                view!!.findViewById<TextView>(R.id.tvNoteBalance).text = getString(R.string.remind_collect_money_at_the_end)
            }
            view!!.findViewById<TextView>(R.id.tvNoteBalance).visible()
        } else {
            view!!.findViewById<TextView>(R.id.tvNoteBalance).gone()
        }
    }

    /**
     * Fills the bottom sheet: contact buttons, passenger, flight, rate, time, note, counts,
     * addresses, fare, payment, promo, avatar and booking id.
     */
    private fun bindBookDetails(book: Booking) {
        view!!.findViewById<View>(R.id.viewOrder).gone()
        view!!.findViewById<android.widget.TextView>(R.id.tvOrderItem).gone()
        view!!.findViewById<android.widget.TextView>(R.id.tvViewOrder).gone()

        // Airline bookings get the chat button and never the call button.
        if (book.isAirline) view!!.findViewById<TextView>(R.id.btn_chat_operator).visible()
        else view!!.findViewById<TextView>(R.id.btn_chat_operator).gone()
        val callState = presenter!!.isCallEnabled()
        // The call button shows when the driver is on a call, calling is enabled, or VoIP applies
        // to this booking.
        if ((presenter!!.isOnCall() || callState || book.isShowVoip(presenter!!.isVoipEnabled())) && !book.isAirline) {
            view?.findViewById<TextView>(R.id.btn_call_operator)?.visible()
        } else {
            view?.findViewById<TextView>(R.id.btn_call_operator)?.gone()
        }
        view!!.findViewById<TextView>(R.id.tv_vehicle_type).text = book.vehicleType
        view!!.findViewById<TextView>(R.id.tvPaxName).text = if (book.psgName.isNullOrEmpty())
            getString(R.string.no_name) else book.psgName
        if (book.isVIP) {
            // The padding is in raw pixels, as compoundDrawablePadding always is.
            view!!.findViewById<TextView>(R.id.tvPaxName).compoundDrawablePadding = 8
            DialogBuilderFactory.setCompoundDrawables(view!!.findViewById<TextView>(R.id.tvPaxName),
                0, 0, R.drawable.ic_my_trips_vip, 0)
        }
        if (book.pricingType == 1) {
            view!!.findViewById<android.widget.ImageView>(R.id.imgAffiliateRide).visible()
        } else {
            view!!.findViewById<android.widget.ImageView>(R.id.imgAffiliateRide).gone()
        }
        if (book.isDispatchRideSharing) {
            view!!.findViewById<android.widget.ImageView>(R.id.imgSharingRate).visible()
        } else {
            view!!.findViewById<android.widget.ImageView>(R.id.imgSharingRate).gone()
        }

        // The flight label combines a pickup style with the flight. Example: type 1 with a flight
        // gives meet_greet plus " - " plus the flight. Type 2 without a flight hides the view.
        val externalId = if (book.hasFlightInfo()) book.airlineAndFlight else null
        val msg =
            when (book.type) {
                1 -> {
                    R.string.meet_greet
                }
                0 -> {
                    R.string.on_curb
                }
                else -> 0
            }
        if (msg != 0) {
            if (externalId.isNullOrEmpty())
                view!!.findViewById<TextView>(R.id.tv_flight_info).text = getString(msg)
            else
                view!!.findViewById<TextView>(R.id.tv_flight_info).text = String.format("%s - %s", getString(msg), externalId)

        } else if (externalId.isNullOrEmpty())
            view!!.findViewById<TextView>(R.id.tv_flight_info).gone()
        else
            view!!.findViewById<TextView>(R.id.tv_flight_info).text = externalId

        // The detail arrow appears only when an ident exists, because submitFlightInfoIfPresent
        // does nothing otherwise.
        val iconEnd = if (book.ident.isNullOrEmpty()) 0 else R.drawable.ic_detail

        DialogBuilderFactory.setCompoundDrawables(view!!.findViewById<TextView>(R.id.tv_flight_info),
            R.drawable.ic_flight_info, 0, iconEnd, 0)
        view!!.findViewById<TextView>(R.id.tv_flight_info).setOnUserClickListener { submitFlightInfoIfPresent(book) }

        // Rate label: type 2 shows the package name and type 3 shows round_trip. Other types fall
        // back to the airport direction from typeMode, and if that has no match the view is
        // hidden.
        val typeRate = when (book.typeRate) {
            2 -> {
                book.packageRateName
            }
            3 -> {
                getString(R.string.round_trip)
            }
            else -> {
                when (book.typeMode) {
                    1 -> {
                        getString(R.string.from_airport)
                    }
                    2 -> {
                        getString(R.string.to_airport)
                    }
                    else -> {
                        // This is the only path that hides tv_type_rate; the view is not shown
                        // again in this method.
                        view!!.findViewById<TextView>(R.id.tv_type_rate).gone()
                        ""
                    }
                }
            }
        }
        view!!.findViewById<TextView>(R.id.tv_type_rate).text = typeRate
        view!!.findViewById<android.widget.TextView>(R.id.tvTime).text = book.getPickUpDateTime(requireContext(), presenter!!.useLocalTime())

        // The scheduled line appears only for bookings with a pickUpTime, in the pickup's timezone
        // when local time is used.
        if (book.pickUpTime.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.tv_schedule_for).gone()
        } else {
            view!!.findViewById<TextView>(R.id.tv_schedule_for).visible()
            view!!.findViewById<TextView>(R.id.tv_schedule_for).text = String.format(
                Locale.getDefault(), "%s %s", getString(R.string.scheduled_for),
                DateUtils.formatDateTime(book.pickUpTime!!, book.pickup?.timezone, presenter!!.useLocalTime())
            )
        }

        view!!.findViewById<android.widget.TextView>(R.id.tvNote).text = book.note
        // Unlike tvNoteNew, there is no trim here, so a whitespace-only note is still shown in
        // this view.
        if (book.note.isNullOrEmpty()) {
            view!!.findViewById<android.widget.TextView>(R.id.tvNote).gone()
        } else {
            view!!.findViewById<android.widget.TextView>(R.id.tvNote).visible()
            DialogBuilderFactory.setDrawableWithClick(view!!.findViewById<android.widget.TextView>(R.id.tvNote), R.drawable.ic_note) {
                activity?.let { showStyledMessage(it, R.string.note, book.note!!) }
            }
        }

        // The divider is hidden only when both counts are missing. Each count hides its own view
        // independently.
        if (book.paxNumber == null && book.luggageNumber == null)
            view!!.findViewById<View>(R.id.viewPersonLuggage).gone()
        if (book.paxNumber == null)
            view!!.findViewById<TextView>(R.id.tvPerson).gone()
        else
            view!!.findViewById<TextView>(R.id.tvPerson).text = book.paxNumber.toString()

        if (book.luggageNumber == null)
            view!!.findViewById<TextView>(R.id.tvLuggage).gone()
        else
            view!!.findViewById<TextView>(R.id.tvLuggage).text = book.luggageNumber.toString()

        // Without structured details, the sub-line is hidden and the raw address is shown.
        val pickup = book.pickup!!
        val timeFormat = presenter!!.timeFormat()
        if (pickup.addressDetails != null) {
            view!!.findViewById<TextView>(R.id.tvPickup).text = pickup.shortAddress(timeFormat)
            view!!.findViewById<TextView>(R.id.tvPickupSub).text = pickup.subAddress(timeFormat)
        } else {
            view!!.findViewById<TextView>(R.id.tvPickupSub).gone()
            view!!.findViewById<TextView>(R.id.tvPickup).text = pickup.address
        }

        val destination = book.destination
        // A destination with an empty address shows nothing in this block.
        if (destination != null && !destination.address.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.tvDestination).visible()
            view!!.findViewById<TextView>(R.id.imvDes).visible()
            view!!.findViewById<TextView>(R.id.imvDes).background = activity?.let { resolveDrawable(it, R.drawable.circle_destination) }
            // The badge starts as "2" with a circle. If there turns out to be no extra stop, the
            // else branch below resets it to the plain icon with no text.
            view!!.findViewById<TextView>(R.id.imvDes).text = "2"
            if (destination.addressDetails != null) {
                view!!.findViewById<TextView>(R.id.tvDestinationInfo).text = destination.shortAddress(timeFormat)
                val subLocation = destination.subAddress(timeFormat)
                if (!subLocation.isNullOrEmpty()) {
                    view!!.findViewById<TextView>(R.id.tvDestinationSub).visible()
                    view!!.findViewById<TextView>(R.id.tvDestinationSub).text = subLocation
                }
            } else {
                view!!.findViewById<TextView>(R.id.tvDestinationSub).gone()
                view!!.findViewById<TextView>(R.id.tvDestinationInfo).text = destination.address
            }
            if (!book.extraDestination.isNullOrEmpty()) {
                view!!.findViewById<TextView>(R.id.tvExDestinationInfo).visible()
                view!!.findViewById<TextView>(R.id.imvExDes).visible()
                val extraDestination = book.extraDestination!![0]
                if (extraDestination.addressDetails != null) {
                    view!!.findViewById<TextView>(R.id.tvExDestinationInfo).text = extraDestination.shortAddress(timeFormat)
                    view!!.findViewById<TextView>(R.id.tvExDestinationSub).text = extraDestination.subAddress(timeFormat)
                } else {
                    view!!.findViewById<TextView>(R.id.tvExDestinationSub).gone()
                    view!!.findViewById<TextView>(R.id.tvExDestinationInfo).text = extraDestination.address
                }
            } else {
                view!!.findViewById<TextView>(R.id.imvDes).background =
                    activity?.let { resolveDrawable(it, R.drawable.ic_des) }
                view!!.findViewById<TextView>(R.id.imvDes).text = ""
            }
        }

        // The sheet fare hides when showFareFor is off or the booking hides its ETA. Founder-fund
        // bookings always show book.fare.
        val itemFare = if (showPriceWithoutPromo) book.totalWithoutPromo else book.fare
        val founderFund = book.isFounderFund
        val showFare = presenter!!.showFareFor(book.vehicleType)
        val hideEta = book.isHideEta
        if (!founderFund) {
            if (showFare && !hideEta) {
                view!!.findViewById<android.widget.TextView>(R.id.tvFare).text = CurrencyFormatter.format(book.currencyISO, itemFare ?: 0.0)
                view!!.findViewById<android.widget.TextView>(R.id.tvFare).visible()
            } else {
                view!!.findViewById<android.widget.TextView>(R.id.tvFare).gone()
            }
        } else {
            view!!.findViewById<android.widget.TextView>(R.id.tvFare).text = CurrencyFormatter.format(book.currencyISO, book.fare ?: 0.0)
            view!!.findViewById<android.widget.TextView>(R.id.tvFare).visible()
        }
        if (book.isShowGrossEarning()) {
            view!!.findViewById<android.widget.TextView>(R.id.tvFare).gone()
        }
        val paymentText = book.paymentText
        val paymentState = presenter!!.isHideTotal()
        // Uses the same resource-id rule as the top tag, but sets a background drawable where the
        // top tag uses a tint.
        if (!paymentState && paymentText != 0) {
            view!!.findViewById<android.widget.TextView>(R.id.tvPaymentMethod).setText(paymentText)
            view!!.findViewById<android.widget.TextView>(R.id.tvPaymentMethod).background =
                if (book.isOfflinePayment()) activity?.let { resolveDrawable(it, R.drawable.bg_tag_offline) }
                else activity?.let { resolveDrawable(it, R.drawable.bg_tag_online) }
        } else {
            view!!.findViewById<android.widget.TextView>(R.id.tvPaymentMethod).gone()
        }
        // For non-founder bookings only the promo view's visibility is set here.
        if (founderFund) {
            view!!.findViewById<TextView>(R.id.tvPromo).visible()
            view!!.findViewById<TextView>(R.id.tvPromo).text = getString(R.string.founder_fund)
            view!!.findViewById<AppCompatImageView>(R.id.imvDetailFounderFund2).setOnUserClickListener {
                if (!presenter!!.founderFundLink().isNullOrEmpty()) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("global.taas.wez.driver.founder:")))
                }
            }
        } else {
            val promoValue = book.promoValue
            if (promoValue.isNullOrEmpty()) {
                view!!.findViewById<TextView>(R.id.tvPromo).gone()
            } else {
                view!!.findViewById<TextView>(R.id.tvPromo).visible()
            }
        }
        // When fare, payment and promo are all hidden, the whole payment block collapses.
        if (view!!.findViewById<android.widget.TextView>(R.id.tvFare).visibility == View.GONE &&
            view!!.findViewById<android.widget.TextView>(R.id.tvPaymentMethod).visibility == View.GONE &&
            view!!.findViewById<TextView>(R.id.tvPromo).visibility == View.GONE
        ) view!!.findViewById<ConstraintLayout>(R.id.viewPaymentInfo).gone()

        // The avatar URL is the image base URL followed by the stored path. The load is skipped
        // when there is no path.
        val avatar = book.psgAvatar
        if (!avatar.isNullOrEmpty()) {
            Glide.with(requireActivity())
                .asBitmap()
                .load(presenter!!.imageBaseUrl() + book.psgAvatar)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?,
                    ) {
                        // The view is looked up again at delivery time; if the fragment no longer
                        // has one, the bitmap is dropped.
                        view?.findViewById<CircleImageView>(R.id.imvAvatar)
                            ?.setImageBitmap(resource)
                    }
                })
        }
        // Locale.US keeps the booking id format independent of the device language.
        view!!.findViewById<android.widget.TextView>(R.id.tvBookId).text = String.format(Locale.US, "#%s", bookId)
        // Chauffeur bookings replace the location block with a view-more stops list that opens the
        // stops screen.
        if (book.isChauffeur) {
            view!!.findViewById<LinearLayout>(R.id.ll_location).removeAllViews()
            view!!.findViewById<ConstraintLayout>(R.id.cst_location).gone()
            val list = book.listLocationItems(true)
            ItemViewBuilders.addViewMoreStops(view!!.findViewById<LinearLayout>(R.id.ll_location), list) {
                openBookingFromLocation(book)
            }
        }
    }

    /**
     * Opens the stops screen for this booking.
     */
    private fun openBookingFromLocation(book: Booking) {
        startActivity(BookLocationActivity.newIntent(requireContext(), book))
    }

    /**
     * With support available, this offers a choice of chat, phone and VoIP under the help-centre
     * title. Otherwise it dials the support phone directly.
     */
    private fun callSupport() {
        val supportPhone = presenter!!.supportPhone()
        if (presenter!!.isSupportAvailable()) {
            val supportChat = presenter!!.supportChatId()
            showCallOptionDialog(supportChat, supportPhone, getString(R.string.help_centre),
                presenter!!.isVoipEnabledForSupport(), isFleet = true)
        } else {
            startCall(supportPhone)
        }
    }

    /**
     * Outside a call, this always goes to support. On a call it dials the passenger directly,
     * unless VoIP applies, in which case it offers options for the passenger's VoIP account.
     */
    private fun callPassenger() {
        if (presenter!!.isOnCall()) {
            val book = getBook() ?: return
            if (!book.isShowVoip(presenter!!.isVoipEnabled())) {
                startCall(passengerPhone)
            } else {
                showCallOptionDialog(book.voipAccount, passengerPhone, book.psgName,
                    presenter!!.isCallEnabled(), bookId)
            }
        } else {
            callSupport()
        }
    }

    /**
     * Otto subscriber for status changes. Types 2 and 4 close the screen (2 after a snackbar),
     * type 3 offers to continue or call, and any other type is ignored.
     */
    @Subscribe
    fun onBookStatusEvent(model: BookEvent) {
        when (model.type) {
            2 -> {
                activity?.let { showSnackbarRes(it, R.string.book_canceled_by_customer) { activity?.finish() } }
            }
            3 -> {
                activity?.let {
                    // The callback passed last, for the call button, calls support; the one before
                    // it is null.
                    ViewUtils.showBottomOptionsRes(it, R.string.book_canceled_overtime, DialogConfig(
                        cancelText = R.string.continue_ride,
                        okText = R.string.call,
                    ), null, {
                        callSupport()
                    })
                }
            }
            4 -> {
                activity?.finish()
            }
        }
    }

    /**
     * Otto subscriber for booking updates. Loading is hidden for every update, even for other
     * bookings.
     */
    @Subscribe
    fun onBookUpdateEvent(model: BookUpdateEvent) {
        val notification = model.book
        appActivity?.hideLoading()
        if (bookId == notification.bookId) {
            // Only updateStatus -2 or -1 for this booking shows the message and then closes the
            // screen.
            if (notification.updateStatus == -2 || notification.updateStatus == -1) {
                activity?.let {
                    it.showSnackbar(notification.msg) { activity?.finish() }
                }
            }
        }
    }

    /**
     * Example: cst_top 120 px high, peek 300 and arrived 80 give padding (8, 120, 8, 380).
     */
    private fun setMapPadding(bottomPadding: Int? = null) {
        try {
            view!!.findViewById<QUpMap>(R.id.map).setMapPadding(
                8, view!!.findViewById<ConstraintLayout>(R.id.cst_top).height, 8, bottomPadding ?: mapBottomPadding)
        } catch (e: Throwable) {
            // errors while applying the padding are ignored
        }
    }

    /**
     * Returns false when no server message is configured for key, so the caller can fall back to
     * its built-in text. Otherwise it fills the placeholders, shows the dialog and returns true.
     */
    private fun showServerMessage(key: String, reason: String? = null, pickupTime: String? = null): Boolean {
        val serverMessage = presenter!!.serverMessage(key) ?: return false
        val message = serverMessage.message
        // The booking id placeholder gets a leading hash. Example: "A1" becomes "#A1".
        val bookIdText = "#$bookId"
        val companyName = presenter!!.companyName()
        val text = formatServerMessage(message, driverName = presenter!!.driverName(), bookId = bookIdText,
            companyName = companyName, pickupTime = pickupTime, reason = reason)
        DynamicDialogPresenter(requireActivity(), serverMessage, text,
            { url -> startActivity(url.resolveDeepLink(requireActivity())) }, {}).showDialog()
        return true
    }

    /**
     * Refreshes trips, clears this booking's notification, opens the booking list on this id and
     * closes the screen, in that order. Without an activity, nothing happens.
     */
    private fun onStartTripSuccess() {
        val hostActivity = activity ?: return
        bus.post(TripsRefreshEvent())
        appActivity?.cancelDirectNotification(bookId)
        hostActivity.startActivity(BooksActivity.newIntent(hostActivity, bookId))
        hostActivity.finish()
    }

    private fun showBookOffError() {
        if (!showServerMessage("error_driver_is_book_off")) {
            activity?.let { it.showAlertRes(R.string.error_driver_is_book_off, false) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the face-mask result (105) is handled. The messages screen's code 1001 is passed on
        // to super with no further action.
        if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            startTripConfirm()
        }
    }

    /**
     * Forwards the lifecycle to the map, pausing it before super and resuming it after super.
     */
    override fun onPause() {
        view!!.findViewById<QUpMap>(R.id.map).onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<QUpMap>(R.id.map).onResume()
        // A missing booking triggers a redirect and skips both the binding and the refresh.
        val book = getBook() ?: return
        bindBookActions(book)
        // The refresh is requested after binding, so the page first shows the current local copy
        // of the booking.
        presenter!!.refreshBook(bookId)
    }

    /**
     * Pairs with the restore in onViewCreated, which requires this key to be present.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("bookId", bookId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Exactly one of the two start controls is visible at a time.
     */
    private fun updateArrivedButtonsState() {
        if (presenter!!.useSlideToAct()) {
            view!!.findViewById<SlideToActView>(R.id.btn_arrived).visible()
            view!!.findViewById<AppCompatButton>(R.id.btn_arrived2).gone()
        } else {
            view!!.findViewById<SlideToActView>(R.id.btn_arrived).gone()
            view!!.findViewById<AppCompatButton>(R.id.btn_arrived2).visible()
        }
    }

    /**
     * Wires the page once: restores the id, sets up the sheet and the padding measurements, binds
     * the buttons, defers map drawing, observes the presenter's results and sets the tooltip and
     * document shortcuts.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showPriceWithoutPromo = presenter!!.isPriceWithoutPromo()
        // A saved state without "bookId" throws at the !!.
        savedInstanceState?.let {
            bookId = savedInstanceState.getString("bookId")!!
        }
        setToolbarTitle("#$bookId")
        val behavior = BottomSheetBehavior.from(view.findViewById<NestedScrollView>(R.id.ctlAdditionInfo))
        // The sheet can collapse to its peek height but never hide entirely.
        behavior.isHideable = false
        // The measured height sets the peek and the order-food view's bottom margin, and it goes
        // into the map padding.
        view.findViewById<ConstraintLayout>(R.id.ll_book_info).onNextLayoutChange {
            sheetPeekHeight = it
            behavior.setPeekHeight(it)
            val layoutParams = view.findViewById<View>(R.id.viewOrderFood).layoutParams as? ConstraintLayout.LayoutParams
            layoutParams?.setMargins(0, 0, 0, it)
            // Whichever of the two heights arrives first pads with 0 for the other. Example: peek
            // 300 first gives 300, and an arrived bar of 80 later gives 380.
            mapBottomPadding = behavior.peekHeight + arrivedViewHeight
            setMapPadding(mapBottomPadding)
        }
        view.findViewById<ConstraintLayout>(R.id.viewArrived).onNextLayoutChange {
            arrivedViewHeight = view.findViewById<ConstraintLayout>(R.id.viewArrived).height
            mapBottomPadding = behavior.peekHeight + arrivedViewHeight
            setMapPadding(mapBottomPadding)
            // the sheet's end (the note) scrolls clear of the bar, which is fixed over it
            view.findViewById<View>(R.id.ctlAdditionInfo).setPadding(0, 0, 0, arrivedViewHeight)
        }
        // The first callback reapplies the padding from the current peek height; the second does
        // nothing.
        behavior.setBottomSheetListener({
            setMapPadding(behavior.peekHeight + arrivedViewHeight)
        }) {}
        view.findViewById<AppCompatButton>(R.id.btn_arrived2).setOnUserClickListener { startTripConfirm() }
        view.findViewById<SlideToActView>(R.id.btn_arrived).onSlideCompleteListener =
            object : SlideToActView.OnSlideCompleteListener {
                // The slider is reset after every slide, so it can be used again if the dialog is
                // dismissed.
                override fun onSlideComplete(slideView: SlideToActView) {
                    startTripConfirm()
                    view.findViewById<SlideToActView>(R.id.btn_arrived).resetSlider()
                }
            }
        // The call button goes through callPassenger, which falls back to support when the driver
        // is not on a call.
        view.findViewById<TextView>(R.id.btn_call_operator).setOnUserClickListener { callPassenger() }
        view.findViewById<TextView>(R.id.btn_chat_operator).setOnUserClickListener {
            startActivityForResult(MessagesActivity.createIntent(requireContext(), bookId), 1001)
        }
        view.findViewById<TextView>(R.id.btn_cancel).setOnUserClickListener { showCancelConfirm() }

        view.findViewById<FloatingActionButton>(R.id.btn_location).setOnUserClickListener { showRouteOnMap() }
        view.findViewById<ImageButton>(R.id.imv_navigation).setOnUserClickListener { showNavigationDialog() }
        // Deferred so the map has its size before it is asked to fit bounds.
        runWhenMapReady { showDriverOnMap() }

        // Return codes 1, 2, 3, 5 and 6 have their own handlers. Code 6 carries the minimum wait.
        // Every other code, 4 included, shows the cancel-job error and closes the screen.
        presenter!!.bookStatusLiveData().observe(viewLifecycleOwner) { result ->
            when (result.returnCode) {
                1 -> onStartTripSuccess()
                2 -> showHasOtherJobError()
                3 -> showBookOffError()
                5 -> showStartTripError(null)
                6 -> showStartTripError(result.minStartReservation)
                else -> showCancelJobError()
            }
        }

        presenter!!.detailsLiveData().observe(viewLifecycleOwner) { flightInfo ->
            val book = presenter?.findBook(bookId) ?: return@observe
            // The booking was looked up with findBook rather than getBook, so a missing booking
            // here drops the dialog without redirecting.
            FlightInfoDialog(requireActivity(), flightInfo, presenter!!.useLocalTime(), book).show()
        }

        // A null result leaves passengerPhone unchanged.
        presenter!!.servicesLiveData().observe(viewLifecycleOwner) { phones ->
            if (phones != null) {
                updatePassengerPhone(phones)
            }
        }

        // Show-more tooltip for transport bookings
        val book = getBook()
        // The show-more tooltip appears only for transport bookings that are not shuttles, and
        // only when the presenter allows it.
        if (book != null && book.isTransport && !book.isShuttle && presenter!!.shouldShowTooltip()) {
            Tooltip.Builder(requireContext())
                .anchorView(view.findViewById<View>(R.id.imvUp))
                .text(getString(R.string.show_more))
                .contentView(R.layout.tooltip)
                .gravity(Gravity.TOP)
                .backgroundColor(Color.parseColor("#5891D8"))
                .showArrow(true)
                .alpha(1f)
                .cancelable(true)
                .build()
                .show()
        }
        // Documents shortcut
        if (presenter!!.canUploadDocuments()) {
            // Both document buttons, the one for the normal layout and the one for the shuttle
            // layout, follow the same permission and open the same screen.
            view.findViewById<FloatingActionButton>(R.id.btn_document).visible()
            view.findViewById<FloatingActionButton>(R.id.btn_st_document).visible()
            view.findViewById<FloatingActionButton>(R.id.btn_document).setOnUserClickListener {
                startActivity(Intent(context, DocumentsActivity::class.java))
            }
            view.findViewById<FloatingActionButton>(R.id.btn_st_document).setOnUserClickListener {
                startActivity(Intent(context, DocumentsActivity::class.java))
            }
        } else {
            view.findViewById<FloatingActionButton>(R.id.btn_document).gone()
            view.findViewById<FloatingActionButton>(R.id.btn_st_document).gone()
        }
    }

    private fun toggleTravellers() {
        val llTravellers = view!!.findViewById<LinearLayout>(R.id.ll_travellers)
        // The visible state is the expanded one (arrow at 180). Tapping flips the list and the
        // arrow together.
        if (llTravellers.visibility == View.VISIBLE) {
            ViewUtils.rotateView(view!!.findViewById<ImageView>(R.id.imv_travellers), 0f)
            view!!.findViewById<LinearLayout>(R.id.ll_travellers).gone()
        } else {
            ViewUtils.rotateView(view!!.findViewById<ImageView>(R.id.imv_travellers), 180f)
            view!!.findViewById<LinearLayout>(R.id.ll_travellers).visible()
        }
    }

    /**
     * Otto subscriber that switches the page to the event's booking id.
     */
    @Subscribe
    fun onBookingEvent(model: BookingEvent) {
        val newId = model.bookId ?: return
        // Any non-null id replaces bookId, even for another booking. Only the balance note is
        // rebound now; the rest waits for the next onResume.
        bookId = newId
        val book = getBook() ?: return
        bindBalanceNote(book)
    }

    /** Runs [action] once the page has been laid out, when its map has its size. */
    private fun runWhenMapReady(action: () -> Unit) {
        // isAdded skips the action if the fragment was removed before the posted message ran.
        view?.post { if (isAdded) action() }
    }

    /** Shows or hides ([View.GONE]) the booking's sheet over the map. */
    private fun setSheetVisibility(visibility: Int) {
        // When the fragment has no view, nothing happens.
        view?.findViewById<View>(R.id.ctlAdditionInfo)?.visibility = visibility
    }
}
