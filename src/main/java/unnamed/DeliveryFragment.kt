/*
 * Shows one delivery booking (pickup, merchant and recipients) as a details panel plus a map, and
 * lets the driver accept the order or start the job. onViewCreated wires view-model LiveData
 * results to handler methods, sets up the toolbar and bottom sheet, then initialises the map,
 * binds the details and asks for route and distance data. Requests go out through the view model
 * (presenter), and each answer comes back through an observer: onBookChanged, onRouteChanged,
 * onDistanceChanged, onRouteDistanceChanged, onPackageInfoChanged, handleBookResponse or
 * handleErrorResponse. The fields book, the marker fields, directionsRoute, distance and polylines
 * hold state between these callbacks so that a redraw can remove old map objects and reuse a route
 * it already has. Map drawing starts only from the map-ready callback or from a reloaded booking.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.text.HtmlCompat
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.huawei.hms.maps.model.Polyline as PolylineHMS
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.facemask.FaceMaskActivity
import com.qupworld.lib.ui.ImageView
import com.qupworld.lib.ui.QUpBottomSheetBehavior
import com.qupworld.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import com.tencent.tencentmap.mapsdk.maps.model.Polyline as PolylineTMap
import global.taas.wez.driver.R
import java.util.Date
import javax.inject.Inject

/**
 * Injected fragment whose view model is reached through presenter; most methods dereference
 * presenter and view with !!, so they must run only while the view exists.
 */
class DeliveryFragment @Inject constructor() : BaseAppFragment<DeliveryViewModel>() {

    /**
     * Booking being shown; it is injected, and onBookChanged replaces it when a full copy is
     * loaded. If it is null when the view is created, nothing else is set up.
     */
    @JvmField
    @Inject
    var book: Booking? = null

    /**
     * Bottom sheet holding the package details; its state drives the title and the back-button
     * handling.
     */
    private var sheetBehavior: QUpBottomSheetBehavior<*>? = null
    /**
     * Set only once the options menu is created, so every use goes through ?. and is skipped
     * before then.
     */
    private var navigateMenuItem: MenuItem? = null

    /**
     * Marker kept so the next drawBookOnMap can remove it before adding a new one.
     */
    private var pickupMarker: MapMarker<Any>? = null
    /**
     * Same as pickupMarker, for the first merchant.
     */
    private var merchantMarker: MapMarker<Any>? = null
    /**
     * One marker per recipient with an address, rebuilt on each draw.
     */
    private var recipientMarkers: ArrayList<MapMarker<Any>>? = null
    /**
     * Last route from displayRoute; when set, drawBookOnMap redraws it instead of asking for a new
     * one.
     */
    private var directionsRoute: RouteInfo? = null
    /**
     * Distance from the driver to the pickup, filled by onDistanceChanged; the accept button
     * compares it with the service fee value.
     */
    private var distance = 0.0

    /**
     * Untyped so it can hold polylines from any of the three map SDKs that QUpMap may return.
     */
    private var polylines: ArrayList<Any> = arrayListOf()

    override val layoutId: Int
        get() {
            return R.layout.delivery_frag
        }

    /**
     * Takes each stored polyline off the map by checking its SDK-specific type; entries of any
     * other type are passed over.
     */
    private fun clearPolylines() {
        for (p in polylines) {
            when (p) {
                is Polyline -> {
                    p.remove()
                }
                is PolylineTMap -> {
                    p.remove()
                }
                is PolylineHMS -> {
                    p.remove()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The navigate action switches from the details panel to the full map; other items go to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionNavigate) {
            showMapView()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keeps a reference to the inflated navigate item so the map, book-info and sheet code can
     * hide or show it.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_navigate, menu)
        navigateMenuItem = menu.findItem(R.id.actionNavigate)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Hides the details (invisible, so layout is kept) and shows the map. The activity title is
     * taken from the pickup time text that bindBookDetails wrote into tvTime.
     */
    private fun showMapView() {
        view!!.findViewById<View>(R.id.viewBookInfo).setInvisible()
        view!!.findViewById<View>(R.id.map).setVisible()
        val sTime = view!!.findViewById<TextView>(R.id.tvTime).text.toString()
        setActivityTitle(sTime)
        setToolbarTitle("")
        navigateMenuItem?.isVisible = false
    }

    /**
     * Reverse of showMapView: brings back the details, the booking-type title and the "#bookId"
     * toolbar title. Requires book to be non-null.
     */
    private fun showBookInfo() {
        view!!.findViewById<View>(R.id.viewBookInfo).setVisible()
        view!!.findViewById<View>(R.id.map).setInvisible()
        updateTitle(book)
        val bookId = String.format("#%s", book!!.bookId)
        setToolbarTitle(bookId)
        navigateMenuItem?.isVisible = true
    }

    /**
     * Places the pickup, recipient and merchant markers and fits the camera around them. It then
     * draws the cached route or requests one from the pickup (or merchant for food/mart) through
     * every recipient. A booking without deliveryInfo draws nothing.
     */
    private fun drawBookOnMap(book: Booking) {
        val deliveryInfo = book.deliveryInfo ?: return
        // Destination waypoints, each as the address's latLngString; sent to displayRoute as an
        // array.
        val latLngs = ArrayList<String>()
        val builder = LatLngBounds.Builder()
        val map = view!!.findViewById<QUpMap>(R.id.map)
        map.setGestureEnable(true)

        // Route origin; stays empty when neither the pickup nor a food/mart merchant has an
        // address.
        var pickupLocation = ""

        // Pick-up
        val pickup = deliveryInfo.pickup
        if (pickup != null) {
            // A marker is added only when the pickup address text is non-empty. geo is read as
            // [longitude, latitude], so geo = [106.7, 10.8] puts the marker at latitude 10.8,
            // longitude 106.7.
            if (!TextUtils.isEmpty(pickup.address?.address)) {
                val geo = pickup.address?.geo
                pickupLocation = pickup.address?.latLngString ?: ""

                pickupMarker?.remove()
                val pickupMarkerBuilder = MapMarker.Builder<Any>()
                pickupMarkerBuilder.icon(getMarkerBitmap(R.drawable.ic_marker_primary, null))
                pickupMarkerBuilder.latitude(geo!![1])
                pickupMarkerBuilder.longitude(geo[0])
                pickupMarker = pickupMarkerBuilder.build()
                pickupMarker!!.setMarker(view!!.findViewById<QUpMap>(R.id.map)!!.addMarker(pickupMarker!!))

                builder.include(LatLng(geo[1], geo[0]))
            }
        }

        // Drop-off(recipient)
        val recipients = deliveryInfo.recipients
        // Old recipient markers are removed on every redraw, even when the new booking has no
        // recipients.
        recipientMarkers?.forEach {
            it.remove()
        }
        if (recipients?.isNotEmpty() == true) {
            recipientMarkers = arrayListOf()
            // With more than one recipient, each marker gets a numbered icon: three recipients
            // show 1, 2 and 3. A single recipient gets the plain red icon with no number.
            val isMultiMarker = recipients.size > 1
            for ((i, recipient) in recipients.withIndex()) {
                if (recipient.address != null) {
                    val latLng = recipient.address!!.latLng
                    // A recipient whose address has no latLngString still adds an empty waypoint,
                    // so waypoint order stays matched to recipient order.
                    latLngs.add(recipient.address!!.latLngString ?: "")
                    val iconId = if (isMultiMarker) R.drawable.ic_marker_red_number else R.drawable.ic_marker_red
                    val number = if (isMultiMarker) i + 1 else null
                    val marker = addMarker(getMarkerBitmap(iconId, number), latLng)
                    recipientMarkers?.add(marker)
                    builder.include(latLng)
                }
            }
        }
        // Merchant
        var merchant: DeliveryInfo.Merchant? = null
        // get(0) on an empty list throws; the catch leaves merchant null, so that case draws no
        // merchant marker.
        try {
            merchant = deliveryInfo.merchants?.get(0)
        } catch (th: Throwable) {
            // ignore
        }
        if (merchant != null && !TextUtils.isEmpty(merchant.address?.address)) {
            val icon = when {
                book.isFood -> getMarkerBitmap(R.drawable.ic_marker_food, null)
                book.isMart -> getMarkerBitmap(R.drawable.ic_marker_mart, null)
                else -> getMarkerBitmap(R.drawable.ic_marker_merchant, null)
            }
            val geo = merchant.address?.geo
            // For food/mart the merchant becomes the route origin in place of the pickup;
            // otherwise it is added as the last waypoint, after the recipients.
            if (book.isFoodOrMart) {
                pickupLocation = merchant.address?.latLngString ?: ""
            } else {
                latLngs.add(merchant.address?.latLngString ?: "")
            }
            merchantMarker?.remove()
            val marketMerchantMarkerBuilder = MapMarker.Builder<Any>()
            marketMerchantMarkerBuilder.icon(icon)
            marketMerchantMarkerBuilder.latitude(geo!![1])
            marketMerchantMarkerBuilder.longitude(geo[0])
            merchantMarker = marketMerchantMarkerBuilder.build()
            merchantMarker!!.setMarker(view!!.findViewById<QUpMap>(R.id.map)!!.addMarker(merchantMarker!!))

            val latLng = LatLng(geo[1], geo[0])
            builder.include(latLng)
        }

        // zoom
        val b = builder.build()
        val northeast = b.northeast
        val southwest = b.southwest
        val dis = FloatArray(1)
        // distanceBetween writes the metres between the two corners into dis[0]. The camera moves
        // only when that diagonal is over 200 m, so a single marker (0 m) leaves the camera where
        // it is.
        Location.distanceBetween(northeast.latitude, northeast.longitude, southwest.latitude, southwest.longitude, dis)
        if (dis[0] > 200) {
            val mapView = view!!.findViewById<QUpMap>(R.id.map)
            mapView.moveCameraToBounds(b)
        }

        // Zooms out half a level after fitting so that markers on the edge are not flush with the
        // screen border.
        zoomOutMap()

        // A redraw after onBookChanged reuses the stored route. Otherwise displayRoute answers
        // through routeDisplayResult to onRouteChanged, which stores and draws the route.
        if (directionsRoute != null) {
            drawRoute(directionsRoute!!)
        } else {
            presenter!!.displayRoute(requireContext(), pickupLocation, latLngs.toTypedArray())
        }
    }

    /**
     * Builds a marker from a bitmap and position, attaches it to the map and returns it so the
     * caller can remove it later.
     */
    private fun addMarker(bitmap: Bitmap, latLng: LatLng): MapMarker<Any> {
        val markerBuilder = MapMarker.Builder<Any>()
        markerBuilder.icon(bitmap)
        markerBuilder.latitude(latLng.latitude)
        markerBuilder.longitude(latLng.longitude)
        val marker = markerBuilder.build()
        marker.setMarker(view!!.findViewById<QUpMap>(R.id.map)!!.addMarker(marker))
        return marker
    }

    /**
     * Handles the accept-order result. Code 200 moves on, and each listed error code first tries a
     * server-configured dialog, falling back to a local alert. Codes not listed do nothing.
     */
    private fun handleBookResponse(response: AcceptBookResponse) {
        // Built with a safe call so an error alert can still format even if book is null.
        val strBookId = String.format("#%s", book?.bookId)
        when (response.returnCode) {
            200 -> {
                // A reservation stays on this screen until the snackbar is dismissed. Marking
                // updateStatus as 2 and posting BookUpdateEvent lets other listeners refresh
                // before the trip list is synced and the activity closes.
                if (book!!.isReservation) {
                    book!!.updateStatus = 2
                    bus.post(BookUpdateEvent(book!!))

                    ReservationNotifier.show(requireActivity(), toolbar, book!!)

                    showSnackbarRes(requireActivity(), R.string.accept_order_ok) {
                        bus.post(TripsSyncEvent())
                        activity?.finish()
                    }
                    return
                }

                // A non-reservation accept opens the bookings screen for this booking and finishes
                // the current activity; if the fragment is already detached it does nothing.
                val activity = activity ?: return
                bus.post(BookingCompletedEvent())
                activity.startActivity(BooksActivity.newIntent(activity, book!!.bookId!!))
                activity.finish()
            }
            // response.limit is passed as the serviceFee argument, so the server message can
            // insert the job limit; the local alert formats the same value.
            301 -> if (!showServerError("error_order_overlap")) activity?.showAlertRes(R.string.error_order_overlap, true)
            302 -> if (!showServerError("error_limit_job", response.limit)) activity?.showAlert(getString(R.string.error_limit_job, response.limit), true)
            303 -> if (!showServerError("error_limit_job_per_day", response.limit)) activity?.showAlert(getString(R.string.error_limit_job_per_day, response.limit), true)
            304 -> if (!showServerError("error_another_driver_accepted")) activity?.showAlert(getString(R.string.error_another_driver_accept, strBookId), true)
            305 -> if (!showServerError("error_pax_canceled")) activity?.showAlert(getString(R.string.error_pax_canceled, strBookId), true)
            306 -> if (!showServerError("error_cc_canceled")) activity?.showAlert(getString(R.string.error_cc_canceled, strBookId), true)
            307 -> if (!showServerError("error_job_timeout")) activity?.showAlert(getString(R.string.error_job_timeout, strBookId), true)
            308 -> if (!showServerError("market_error_balance")) activity?.showAlertRes(R.string.market_error_balance, true)
            309 -> if (!showServerError("error_wb_canceled")) activity?.showAlert(getString(R.string.error_wb_canceled, strBookId), true)
            310 -> if (!showServerError("error_timeout_canceled")) activity?.showAlert(getString(R.string.error_timeout_canceled, strBookId), true)
            311 -> if (!showServerError("error_driver_is_book_off_2")) activity?.showAlertRes(R.string.error_driver_is_book_off_2, true)
        }
    }

    /**
     * Handles the start-job result. A null response or unknown code falls through to else and
     * exits the screen. Code 1 follows the same hand-off as a successful accept, and 5 and 6 show
     * the start-trip error without or with the minimum start time.
     */
    private fun handleErrorResponse(response: ErrorResponse?) {
        when (response?.returnCode) {
            1 -> {
                val activity = activity ?: return
                bus.post(BookingCompletedEvent())
                activity.startActivity(BooksActivity.newIntent(activity, book!!.bookId!!))
                activity.finish()
            }
            2 -> if (!showServerError("error_has_other_job")) activity?.showAlertRes(R.string.error_has_other_job, false)
            3 -> if (!showServerError("error_driver_is_book_off")) activity?.showAlertRes(R.string.error_driver_is_book_off, false)
            5 -> showStartTripError(null)
            6 -> showStartTripError(response?.minStartReservation)
            else -> cancelJobAndExit()
        }
    }

    /**
     * The alert is shown and the activity is finished right after, whichever alert path was taken.
     */
    private fun cancelJobAndExit() {
        if (!showServerError("error_cancel_job")) {
            activity?.showAlertRes(R.string.error_cancel_job, false)
        }
        activity?.finish()
    }

    /**
     * Opens the package details for the given recipient index (0 for merchant rows), telling the
     * screen whether the booking is food/mart.
     */
    private fun startPackageInfoActivity(book: Booking, index: Int?) {
        startActivity(PackageInfoActivity.createIntent(requireContext(), book, index, book.isFoodOrMart))
    }

    /**
     * Returns false when no server message exists for locator, so callers show their own text.
     * Otherwise it fills the message with "#bookId", account name, fee, time and country code, and
     * shows a dialog whose action opens a deep link. It returns true because the dialog already
     * covers the error.
     */
    private fun showServerError(locator: String, serviceFee: String? = null, time: String? = null): Boolean {
        val errorMessage = presenter!!.getErrorMessage(locator) ?: return false
        val message = errorMessage.message
        val jobInfo = "#" + book?.bookId
        val accountName = presenter!!.getAccountName()
        val alertMessage = buildMessage(
            phrase = message,
            jobInfo = jobInfo,
            accountName = accountName,
            serviceFee = serviceFee,
            time = time,
            countryCode = presenter!!.getCountryCode()
        )
        val dialogPresenter = DynamicDialogPresenter(
            requireActivity(),
            errorMessage,
            alertMessage,
            {
                // The deep link from the dialog's action is resolved to an intent against the
                // current activity.
                val intent = DeepLinkUtils.resolveDeepLink(it, requireActivity())
                startActivity(intent)
            },
            { })
        dialogPresenter.showDialog()
        return true
    }

    /**
     * With a value, the server message gets the formatted time and the local snackbar uses the
     * same text. Without one, the generic not-allowed message is used. In both cases the snackbar
     * appears only when no server message exists.
     */
    private fun showStartTripError(value: Long?) {
        if (value != null) {
            val time = DurationFormatter.formatDuration(value.toInt(), requireContext())
            val message = getString(R.string.error_not_allow_start_trip_early, time)
            if (showServerError("error_not_allow_start_trip_early", time = time)) return
            showSnackbar(requireActivity(), message)
            return
        }
        if (!showServerError("error_not_allow_start_trip")) {
            val message = getString(R.string.error_not_allow_start_trip)
            showSnackbar(requireActivity(), message)
        }
    }

    /**
     * A missing currency falls back to "USD" before the menu items are requested.
     */
    private fun loadMenu(menuId: String?, currencyISO: String?) {
        presenter!!.getMenuItems(menuId, currencyISO ?: "USD")
    }

    /**
     * Only for non-food bookings: rebuilds the package list from scratch, adding a view for each
     * entry whose validData is true, so repeated results do not stack.
     */
    private fun showPackageInfo(book: Booking, menuDetail: MenuDetailResponse) {
        if (book.isFoodOrMart) return
        view!!.findViewById<LinearLayout>(R.id.viewPackageInfo).removeAllViews()
        if (menuDetail.data != null) {
            for (data in menuDetail.data!!) {
                if (data.validData) {
                    val lay = MenuItemViewFactory.createView(data, requireActivity())
                    view!!.findViewById<LinearLayout>(R.id.viewPackageInfo).addView(lay.view)
                }
            }
        }
    }

    /**
     * Half-level zoom-out; a null zoom level skips it and any error from zoomTo is ignored.
     */
    private fun zoomOutMap() {
        val map = view!!.findViewById<QUpMap>(R.id.map)
        val zoom = map.zoomLevel
        if (zoom != null) {
            try {
                map.zoomTo(zoom - 0.5f)
            } catch (th: Throwable) { }
        }
    }

    /**
     * Replaces the drawn route with the one decoded from the overview polyline, then fits the
     * camera to the route bounds under the same 200 m rule as drawBookOnMap. A null route is
     * ignored.
     */
    private fun drawRoute(routeInfo: RouteInfo?) {
        routeInfo ?: return
        clearPolylines()
        val polyline = routeInfo.overview_polyline
        // The route must carry an overview polyline; the decoded points become the polyline's
        // vertices in order.
        val points: MutableList<LatLng> = PolylineDecoder.decode(polyline!!)
        val linePoints = ArrayList(points)
        val options = PolylineOptions()
        options.addAll(linePoints)

        val polylineOptions = view!!.findViewById<QUpMap>(R.id.map).addPolyline(options)
        // Only a polyline the map actually returned is tracked for clearPolylines.
        if (polylineOptions != null) {
            polylines.add(polylineOptions)
        }

        val bounds = routeInfo.bounds
        if (bounds != null) {
            val northeast = bounds.northeast
            val southwest = bounds.southwest
            val dis = FloatArray(1)
            Location.distanceBetween(northeast.latitude, northeast.longitude, southwest.latitude, southwest.longitude, dis)
            if (dis[0] > 200) {
                val mapView = view!!.findViewById<QUpMap>(R.id.map)
                mapView.moveCameraToBounds(bounds)
            }
        }

        zoomOutMap()
    }

    /**
     * Sets up observers, toolbar, bottom sheet, map and the first data requests in one pass.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Without a booking no observers or views are set up.
        if (book == null) return

        // a trip that has already started goes straight to the booking screen
        if (book?.isStartTrip == true) {
            val activity = requireActivity()
            bus.post(BookingCompletedEvent())
            activity.startActivity(BooksActivity.newIntent(activity, book!!.bookId!!))
            activity.finish()
            return
        }

        // Every observer is bound to the view lifecycle, so results stop arriving once the view is
        // destroyed.
        val viewOwner = viewLifecycleOwner
        val viewModel = presenter!!
        viewModel.acceptOrderResult.observe(viewOwner) {
            handleBookResponse(it)
        }
        viewModel.startJobResult.observe(viewOwner) {
            handleErrorResponse(it)
        }
        viewModel.routeDisplayResult.observe(viewOwner) {
            onRouteChanged(it)
        }
        viewModel.menuDetail.observe(viewOwner) {
            onPackageInfoChanged(it)
        }
        viewModel.distanceCheckResult.observe(viewOwner) {
            onDistanceChanged(it)
        }
        viewModel.menuRuleHint.observe(viewOwner) {
            onItemValueUrlChanged(it)
        }
        viewModel.bookInfo.observe(viewOwner) {
            onBookChanged(it)
        }
        viewModel.directionResult.observe(viewLifecycleOwner) {
            onRouteDistanceChanged(it)
        }

        // Toolbar shows "#" plus the booking id, e.g. "#1234".
        val strBookId = String.format("#%s", book!!.bookId)
        setToolbarTitle(strBookId)
        // The layout must attach a QUpBottomSheetBehavior to frPackageInfoDetail; any other
        // behavior makes this cast throw.
        sheetBehavior = BottomSheetBehavior.from(view.findViewById<FrameLayout>(R.id.frPackageInfoDetail)) as QUpBottomSheetBehavior<*>
        sheetBehavior?.setSwipeEnabled(false)
        sheetBehavior?.let { behavior ->
            behavior.setBottomSheetListener(null) {
                when (sheetBehavior?.state) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        navigateMenuItem?.isVisible = false
                        setActivityTitle(getString(R.string.package_details))
                        setToolbarTitle("")
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        navigateMenuItem?.isVisible = true
                        updateTitle(book)
                        val bookId = String.format("#%s", book!!.bookId)
                        setToolbarTitle(bookId)
                    }
                }
            }
        }

        // Bookings opened from a push message carry only part of their data. The full booking is
        // loaded, and onBookChanged then redraws the map and binds the details.
        val isFCM = activity?.intent?.getBooleanExtra("isFCM", false) == true || book?.isFCM == true
        // The flag can come from the launching intent or from the booking itself.
        if (isFCM) {
            presenter!!.getBookInfo(book?.bookId)
        }

        // Map setup runs on every path; its ready callback draws the current book, whether it is
        // the partial or the reloaded one.
        showMapAtLocation()

        if (!isFCM) bindBookDetails()

        // get route to pickup location
        requestRouteToPickup(book!!)
        // Only payment types 13 and 20 show the wallet note; any other type keeps it invisible.
        if (book!!.paymentType == 13 || book!!.paymentType == 20) {
            view.findViewById<View>(R.id.tvNoteWallet).setVisible()
        } else {
            view.findViewById<View>(R.id.tvNoteWallet).setInvisible()
        }
    }

    /**
     * request route from the current driver's location to the pick up
     */
    private fun requestRouteToPickup(book: Booking) {
        // Builds "lat,lng" from the driver's location, e.g. "10.8,106.7". The request is sent only
        // while the fragment is attached and a location was found. The pickup destination is
        // included only when its address text is non-empty, and the answer comes back through
        // distanceCheckResult into onDistanceChanged.
        val deliveryInfo = book.deliveryInfo ?: return
        requestLocation {
            if (it != null && isAdded) {
                val driverLocation = it.latitude.toString() + "," + it.longitude

                val locate = arrayListOf<String>()
                val pickup = deliveryInfo.pickup
                if (pickup != null) {
                    if (!TextUtils.isEmpty(pickup.address?.address)) {
                        locate.add(pickup.address?.latLngString.orEmpty())
                    }
                }
                presenter?.checkDistanceToPickUp(requireContext(), driverLocation, locate.toTypedArray())
            }
        }
    }

    fun setMapReady(isReady: Boolean) { }

    /**
     * Adds one PersonalInfoView row for the pickup, for each merchant and for each recipient, then
     * asks for the menu detail that fills the package list. Returns early, adding no rows, when
     * there is no deliveryInfo or the recipients list is null.
     */
    private fun showDeliveryInfo(book: Booking) {
        val deliveryInfo = book.deliveryInfo ?: return
        // Despite the name, this holds the number of recipients and is passed to every row.
        val toPickUpDistance = deliveryInfo.recipients?.size ?: return

        val distance = presenter!!.getRadius()
        // Rows are built in booked mode only when the status is 2, the same test that switches the
        // button to "start job".
        val isBooked = book.status == 2

        deliveryInfo.run {
            if (pickup?.address != null) {
                // Index 0 is the pickup row, 1 every merchant row and index + 2 each recipient, so
                // the second recipient gets 3.
                val u = PersonalInfoView(
                    context = requireContext(),
                    recipient = pickup,
                    recipientIndex = 0,
                    distance = distance,
                    toPickUpDistance = toPickUpDistance,
                    isBooked = isBooked,
                    isFood = book.isFoodOrMart,
                    onCall = { number ->
                        if (book.isFoodOrMart) {
                            // For food/mart the call goes through the call-option dialog with the
                            // booking's calling account; other bookings call the number directly.
                            showCallOptionDialog(book.voipAccount, number, book.psgName, presenter!!.isNavigationEnabled(), book.bookId)
                        } else {
                            startCall(number, false)
                        }
                    }
                )
                view!!.findViewById<LinearLayout>(R.id.viewPersonalInfo).addView(u)
            }
            merchants?.forEach {
                val u = PersonalInfoView(
                    context = requireContext(),
                    recipient = it,
                    recipientIndex = 1,
                    distance = distance,
                    toPickUpDistance = toPickUpDistance,
                    isBooked = isBooked,
                    isFood = book.isFoodOrMart,
                    onClickView = {
                        startPackageInfoActivity(book, 0)
                    },
                    onCall = { number ->
                        startCall(number, true)
                    }
                )
                view!!.findViewById<LinearLayout>(R.id.viewPersonalInfo).addView(u)
            }
            recipients?.forEachIndexed { index, recipient ->
                val u = PersonalInfoView(
                    context = requireContext(),
                    recipient = recipient,
                    recipientIndex = index + 2,
                    distance = distance,
                    toPickUpDistance = toPickUpDistance,
                    isBooked = isBooked,
                    isFood = book.isFoodOrMart,
                    isDropOff = true,
                    onClickView = {
                        startPackageInfoActivity(book, index)
                    },
                    onCall = { number ->
                        if (book.isFoodOrMart) {
                            showCallOptionDialog(book.voipAccount, number, book.psgName, presenter!!.isNavigationEnabled(), book.bookId)
                        } else {
                            startCall(number, false)
                        }
                    }
                )
                view!!.findViewById<LinearLayout>(R.id.viewPersonalInfo).addView(u)
            }

            // The menu source is the first merchant for food/mart. With several recipients the
            // package list is hidden and nothing is requested. With one recipient the source is
            // the merchant for shop-for-you, otherwise the recipient. A missing menuData returns
            // without a request.
            if (book.isFoodOrMart) {
                val menuSelection = merchants?.get(0)?.menuData ?: run {
                    return
                }
                presenter!!.getMenuDetail(menuSelection, book.currencyISO.orEmpty())
            } else if (toPickUpDistance > 1) {
                view!!.findViewById<View>(R.id.viewPackageInfo).setInvisible()
            } else {
                val menuSelection = if (isShopForYou) {
                    merchants?.get(0)?.menuData ?: run {
                        return
                    }
                } else {
                    recipients?.get(0)?.menuData ?: run {
                        return
                    }
                }
                presenter!!.getMenuDetail(menuSelection, book.currencyISO.orEmpty())
            }
        }
    }

    /**
     * Gets the driver's location (null if unavailable) and initialises the map around it. Both the
     * location callback and onMapReady check isAdded, since either can arrive after the fragment
     * is detached.
     */
    private fun showMapAtLocation() {
        requestLocation {
            val location = if (it != null) {
                LatLng(it.latitude, it.longitude)
            } else null

            if (!isAdded) return@requestLocation

            view!!.findViewById<QUpMap>(R.id.map).initMap(
                fragmentManager = childFragmentManager,
                activityState = presenter!!.getActivityState(),
                userLocation = location,
                mapActionListener = object : QUpMap.MapCallback() {
                    override fun onMapReady() {
                        if (!isAdded) return
                        // Any error from map setup or drawing is printed and swallowed, so the
                        // details screen stays usable.
                        try {
                            setMapReady(true)
                            view!!.findViewById<QUpMap>(R.id.map).setRotateGesturesEnabled(false)
                            view!!.findViewById<QUpMap>(R.id.map).setupMap()
                            drawBookOnMap(book!!)
                        } catch (io: Throwable) {
                            io.printStackTrace()
                        }
                    }
                },
                isLightTheme = presenter!!.hideProgress()
            )
        }
    }

    /**
     * Starts the job after optional face-mask verification and a confirmation dialog. The result
     * comes back through startJobResult into handleErrorResponse.
     */
    private fun confirmStartJob() {
        book ?: return

        // When the order is locked, the face-mask screen is opened with request code 105;
        // onActivityResult calls this method again on RESULT_OK.
        if (presenter!!.isOrderLocked()) {
            startActivityForResult(Intent(context, FaceMaskActivity::class.java), 105)
            return
        }

        // The booking must have a pickup time; DateUtils parses it for the countdown.
        val pickupTime = book!!.pickUpTime!!

        // timeLeft is in milliseconds; for example 5400000 ms becomes 90 minutes before it is
        // formatted.
        val timeLeft = DateUtils.parseDate(pickupTime).time - Date().time
        // A pickup time already reached or passed (timeLeft of 0 or less) shows the plain confirm
        // message with no countdown.
        val message = if (timeLeft > 0) {
            getString(R.string.confirm_till_start_job, DurationFormatter.formatDuration((timeLeft / 60000).toInt(), requireContext()))
        } else {
            getString(R.string.confirm_start_job)
        }

        showConfirmDialog(requireActivity(), message) {
            // The job starts only if a location is found and the fragment is still attached when
            // it arrives.
            requestLocation {
                if (it != null && isAdded) {
                    presenter!!.startJob(book, it)
                }
            }
        }
    }

    /**
     * Title priority is food, then mart, then shop-for-you, then parcel. A label from the view
     * model wins over the built-in string when one exists, except for shop-for-you, which always
     * uses its string.
     */
    private fun updateTitle(book: Booking?) {
        book ?: return

        val title: String = when {
            book.isFood -> {
                presenter!!.getLabelFor("food") ?: getString(R.string.book_food)
            }
            book.isMart -> {
                presenter!!.getLabelFor("mart") ?: getString(R.string.book_mart)
            }
            else -> {
                if (book.deliveryInfo?.isShopForYou == true) {
                    getString(R.string.shop_for_you)
                } else {
                    presenter!!.getLabelFor("delivery") ?: getString(R.string.book_parcel)
                }
            }
        }
        setActivityTitle(title)
    }

    /**
     * Fills every detail view from book, then wires the accept or start button and requests the
     * driver-to-pickup distance. Called on the non-push path at start and again from
     * onBookChanged.
     */
    private fun bindBookDetails() {
        val book = book ?: return

        if (book.isFoodOrMart) {
            view!!.findViewById<View>(R.id.imvDetailItemValue).setInvisible()
            val etaFare = book.etaFare
            val itemValue = etaFare?.itemValue ?: 0.0
            // The item-value row appears only for an amount above 0; 0 or a missing etaFare keeps
            // it hidden.
            if (itemValue > 0) {
                view!!.findViewById<View>(R.id.viewItemValue).setVisible()
                val value = HtmlCompat.fromHtml(
                    getString(
                        R.string.item_value_format,
                        CurrencyFormatter.format(book.currencyISO, itemValue)
                    ),
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )

                // is preferred payment method
                val isPreferred = book.deliveryInfo?.merchants?.firstOrNull()?.isPreferred ?: false
                // A preferred merchant with online payment hides the amount and shows "no need to
                // pay"; otherwise the formatted amount is shown with "need to pay".
                if (isPreferred && !book.isOfflinePayment()) {
                    view!!.findViewById<TextView>(R.id.tvItemValue).setInvisible()
                    view!!.findViewById<TextView>(R.id.tvItemValueTitle).text = getString(R.string.no_need_to_pay)
                } else {
                    view!!.findViewById<TextView>(R.id.tvItemValue).text = value
                    view!!.findViewById<TextView>(R.id.tvItemValueTitle).text = getString(R.string.need_to_pay)
                }
            }

            if (!book.note.isNullOrEmpty()) {
                view!!.findViewById<View>(R.id.viewNote).setVisible()
                view!!.findViewById<TextView>(R.id.tvNote).setVisible()
                view!!.findViewById<TextView>(R.id.tvNote).text = book.note
                // The note icon opens the full note in a styled dialog.
                DialogBuilderFactory.setDrawableWithClick(view!!.findViewById<TextView>(R.id.tvNote)!!, R.drawable.ic_note) {
                    showStyledMessage(requireActivity(), R.string.note, book.note!!)
                }
            } else {
                view!!.findViewById<View>(R.id.viewNote).setInvisible()
                view!!.findViewById<TextView>(R.id.tvNote).setInvisible()
            }

            // Item count, plus a link that opens the package details at index 0.
            view!!.findViewById<TextView>(R.id.tvOrderItem).text = getString(R.string.order_items, book.deliveryInfo?.itemsCount.toString())
            view!!.findViewById<TextView>(R.id.tvViewOrder).setOnUserClickListener {
                startPackageInfoActivity(book, 0)
            }
        } else {
            // Parcel branch: food-only views are hidden, and cash-on-delivery and cash-on-pickup
            // each set the mode tag, the amount and a menu request. If both flags are true, the
            // pickup values are written last and replace the delivery ones in the shared views.
            view!!.findViewById<View>(R.id.viewNote).setInvisible()
            view!!.findViewById<ImageView>(R.id.imvDetailItemValue).setVisible()
            view!!.findViewById<View>(R.id.tvNote).setInvisible()
            view!!.findViewById<View>(R.id.viewOrders).setInvisible()
            view!!.findViewById<View>(R.id.tvOrderItem).setInvisible()
            view!!.findViewById<View>(R.id.tvViewOrder).setInvisible()
            if (book.deliveryInfo?.cashOnDelivery == true) {
                view!!.findViewById<TextView>(R.id.tvDeliveryMode).setVisible()
                view!!.findViewById<TextView>(R.id.tvDeliveryMode).text = getString(R.string.cod)
                view!!.findViewById<TextView>(R.id.tvDeliveryMode)!!.background = resolveDrawable(requireActivity(), R.drawable.bg_tag_cod)

                view!!.findViewById<View>(R.id.viewItemValue).setVisible()
                view!!.findViewById<TextView>(R.id.tvItemValue)!!.text = CurrencyFormatter.format(book.currencyISO, book.deliveryInfo?.totalAmountCOD ?: 0.0)
                view!!.findViewById<TextView>(R.id.tvItemValue).setTextColor(Color.parseColor("#CAEDC9"))

                // The cash-on-delivery menu comes from the first recipient; the cash-on-pickup
                // menu below comes from the first merchant.
                val menuId = book.deliveryInfo?.recipients?.firstOrNull()?.menuData?.menuId
                loadMenu(menuId, book.currencyISO)
            }
            if (book.deliveryInfo?.cashOnPickUp == true) {
                view!!.findViewById<TextView>(R.id.tvDeliveryMode).setVisible()
                view!!.findViewById<TextView>(R.id.tvDeliveryMode).text = getString(R.string.cop)
                view!!.findViewById<TextView>(R.id.tvDeliveryMode)!!.background = resolveDrawable(requireActivity(), R.drawable.bg_tag_cop)

                view!!.findViewById<View>(R.id.viewItemValue).setVisible()
                view!!.findViewById<TextView>(R.id.tvItemValue)!!.text = CurrencyFormatter.format(book.currencyISO, book.deliveryInfo?.totalAmountCOP ?: 0.0)
                view!!.findViewById<TextView>(R.id.tvItemValue).setTextColor(Color.parseColor("#5AC8FA"))

                val menuId = book.deliveryInfo?.merchants?.firstOrNull()?.menuData?.menuId
                loadMenu(menuId, book.currencyISO)
            }
        }

        // estimateMarket must be non-null; it is formatted with the same duration formatter as the
        // start-job countdown.
        view!!.findViewById<TextView>(R.id.tvTripDuration)!!.text = DurationFormatter.formatDuration(this.book?.estimateMarket!!.toInt(), requireContext())
        view!!.findViewById<TextView>(R.id.tvTripDistance)!!.text = DialogBuilderFactory.formatDistance(requireActivity(), this.book?.distanceMarket ?: 0.0, presenter!!.getSessionToken())

        updateTitle(this.book)

        // Payment method
        val paymentText = book.paymentText
        // paymentText is a string resource id, and 0 means there is no label, so the tag is
        // hidden.
        if (paymentText == 0) {
            view!!.findViewById<View>(R.id.tvMethod).setInvisible()
        } else {
            view!!.findViewById<TextView>(R.id.tvMethod).setText(paymentText)
            val background = if (book.isOfflinePayment()) {
                resolveDrawable(requireActivity(), R.drawable.bg_tag_offline)
            } else {
                resolveDrawable(requireActivity(), R.drawable.bg_tag_online)
            }
            view!!.findViewById<TextView>(R.id.tvMethod).background = background
        }

        // Founder fund
        val isFounderFund = book.isFounderFund
        // Founder-fund bookings always show the fare; otherwise totalWithoutPromo is shown when
        // the view model says the driver is available for a job, else the fare. A missing amount
        // shows 0.
        if (isFounderFund) {
            view!!.findViewById<TextView>(R.id.tvAmount).text = CurrencyFormatter.format(book.currencyISO, book.fare ?: 0.0)
        } else {
            val amount = if (presenter!!.isAvailableForJob()) book.totalWithoutPromo else book.fare
            view!!.findViewById<TextView>(R.id.tvAmount).text = CurrencyFormatter.format(book.currencyISO, amount ?: 0.0)
        }

        // Promo code
        if (!book.promoValue.isNullOrEmpty()) {
            view!!.findViewById<View>(R.id.tvPromo).setVisible()
            if (book.isFounderFund) {
                view!!.findViewById<View>(R.id.imvDetailFounderFund).setVisible()
                view!!.findViewById<TextView>(R.id.tvPromo).text = getString(R.string.founder_fund)
                view!!.findViewById<AppCompatImageView>(R.id.imvDetailFounderFund).setOnUserClickListener {
                    val founderFundURI = presenter!!.founderFundUrl()
                    // The fixed URI is opened only when the view model returns a non-empty
                    // founder-fund URL.
                    if (!founderFundURI.isNullOrEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("global.taas.wez.driver.founder:"))
                        startActivity(intent)
                    }
                }
            }
        } else {
            view!!.findViewById<View>(R.id.tvPromo).setGone()
        }

        // short trip
        if (book.shortTrip) {
            // Short-trip tag uses invisible, not gone, so the layout keeps its space.
            view!!.findViewById<View>(R.id.tvShortTrip).setVisible()
        } else {
            view!!.findViewById<View>(R.id.tvShortTrip).setInvisible()
        }

        // pick up time
        view!!.findViewById<TextView>(R.id.tvTime)!!.text = book.getPickUpDateTime(requireContext(), presenter!!.isReadyState())

        // Rows are appended to viewPersonalInfo without clearing it first.
        showDeliveryInfo(book)

        // Any status other than 2 gets an accept button; status 2 gets a start-job button leading
        // to confirmStartJob.
        if (book.status != 2) {
            view!!.findViewById<AppCompatButton>(R.id.btn_accept).text = getString(R.string.accept)
            view!!.findViewById<AppCompatButton>(R.id.btn_accept).setOnUserClickListener {
                requestLocation {
                    if (it != null && isAdded) {
                        // A missing service fee counts as 0. If distance is 3500 and the fee 2000,
                        // the driver must confirm a far-job warning before the order is sent; at
                        // or below the fee it is sent at once. The result arrives in
                        // handleBookResponse.
                        val serviceFee = presenter!!.getServiceFee() ?: .0
                        if (distance > serviceFee) {
                            ViewUtils.showBottomOptionsRes(requireActivity(), R.string.warning_accept_job_far, DialogConfig(), null) {
                                presenter!!.acceptOrder(book, it)
                            }
                        } else {
                            presenter!!.acceptOrder(book, it)
                        }
                    }
                }
            }
        } else {
            view!!.findViewById<AppCompatButton>(R.id.btn_accept).text = getString(R.string.start_job)
            view!!.findViewById<AppCompatButton>(R.id.btn_accept).setOnUserClickListener {
                confirmStartJob()
            }
        }

        // get route to pickup location
        requestLocation {
            // Asks for directions from the driver to the first merchant (food/mart) or the pickup,
            // formatted as "lat,lng". No request is made when that address has no coordinates. The
            // answer comes through directionResult to onRouteDistanceChanged.
            if (it != null && isAdded) {
                val driverLocation = String.format("%s,%s", it.latitude, it.longitude)

                val locate = if (book.isFoodOrMart) {
                    book.deliveryInfo?.merchants?.firstOrNull()
                } else {
                    book.deliveryInfo?.pickup
                }?.address?.latLngString.orEmpty()

                if (locate.isNotEmpty()) {
                    presenter!!.direction(requireActivity(), driverLocation, locate)
                }
            }
        }

        // Vehicle type label shown as given by the booking.
        view!!.findViewById<TextView>(R.id.tv_car_type).text = book.vehicleTypeAppDisplayName
    }

    /**
     * Only request 105 (the face-mask screen) is handled; a result other than OK leaves the job
     * unstarted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            105 -> if (resultCode == Activity.RESULT_OK) {
                confirmStartJob()
            }
        }
    }

    /**
     * book is changed
     */
    private fun onBookChanged(book: Booking?) {
        // A reload that returns no booking closes the screen.
        if (book == null) {
            activity?.finish()
            return
        }
        // Stored first, because later callbacks and handlers read this.book, not the argument.
        this.book = book

        // redraw map
        drawBookOnMap(book)

        // Binding after the redraw also starts a new menu request and a new directions request.
        bindBookDetails()
    }

    /**
     * update the route to pickup
     */
    private fun onRouteChanged(routeInfo: RouteInfo?) {
        // Kept so a later drawBookOnMap redraws this route without asking again; a null value
        // clears the cache and draws nothing.
        directionsRoute = routeInfo
        drawRoute(routeInfo)
    }

    /**
     * update the distance to the pickup
     */
    private fun onRouteDistanceChanged(routeInfo: RouteInfo) {
        // Hides the directions progress indicator, then shows the formatted distance as "x away".
        view!!.findViewById<View>(R.id.pgDirection).setInvisible()
        view!!.findViewById<TextView>(R.id.tvDistanceFromYou).text =
            getString(R.string.x_away, DialogBuilderFactory.formatDistance(requireActivity(), routeInfo.distance, presenter!!.getSessionToken()))
    }

    /**
     * package info is changed
     */
    private fun onPackageInfoChanged(menuDetail: MenuDetailResponse?) {
        // A null menu result is ignored; otherwise the current book must be non-null.
        menuDetail ?: return
        showPackageInfo(book!!, menuDetail)
    }

    /**
     * Only non-null results update distance, so the last known value is kept otherwise.
     */
    private fun onDistanceChanged(routeInfo: RouteInfo?) {
        routeInfo ?: return
        distance = routeInfo.distance
    }

    /**
     * A non-empty URL makes the item-value icon open that page in a browser tab; any launch error
     * is ignored. An empty or null URL hides the icon.
     */
    private fun onItemValueUrlChanged(itemValueURL: String?) {
        if (!itemValueURL.isNullOrEmpty()) {
            view!!.findViewById<ImageView>(R.id.imvDetailItemValue).setOnUserClickListener {
                try {
                    val builder = TabsLauncher.Builder()
                    builder.setOption(false)
                    val intent = builder.build()
                    intent.launch(requireContext(), Uri.parse(itemValueURL))
                } catch (th: Throwable) { }
            }
        } else {
            view!!.findViewById<ImageView>(R.id.imvDetailItemValue).setInvisible()
        }
    }

    /**
     * Receives booking updates posted on the event bus. For this booking, updateStatus -2 or -1
     * shows the update's message and closes the activity. Other statuses, and other bookings, are
     * ignored.
     */
    @Subscribe
    fun onBookEvent(event: BookUpdateEvent) {
        if (book?.bookId == event.book.bookId) {
            when (event.book.updateStatus) {
                -2, -1 -> activity?.let {
                    showSnackbar(it, event.book.msg)
                    it.finish()
                }
            }
        }
    }

    /**
     * Back press order: collapse an expanded sheet first, then leave the full map for the details.
     * Return false only when neither applies, so the host handles the press.
     */
    override fun isHandlingBack(): Boolean {
        // collapse the bottom sheet
        if (sheetBehavior != null && sheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            return true
        }
        // exit the navigator map
        if (view!!.findViewById<QUpMap>(R.id.map).isShown) {
            showBookInfo()
            return true
        }
        return false
    }

    /**
     * position is passed to the drawable converter as the number for numbered markers (null for
     * plain icons); a null bitmap throws here.
     */
    private fun getMarkerBitmap(id: Int, position: Int?): Bitmap {
        return requireContext().drawableToBitmap(id, position)!!
    }
}
