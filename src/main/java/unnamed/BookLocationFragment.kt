/*
 * Shows a booking's stops next to a map. The booking comes from the host activity's intent and its
 * stops are listed in a bottom sheet, and the map is centred on the device location. Shuttle
 * bookings list their stops, and tapping one opens a detail panel that the back handler closes
 * again. Other bookings list their location items. Once MapReadyCallback sets following, each
 * location fix clears the map and draws the driver marker and stop markers. It then draws either
 * the booking's stored overview polyline or requests a route, whose observed result is drawn and
 * stored back into the booking.
 */
package unnamed

import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.qupworld.lib.ui.ImageView
import com.qupworld.mapprovider.map.QUpMap
import global.taas.wez.driver.R
import unnamed.ViewUtils.rotateView

class BookLocationFragment : BaseAppFragment<BooksViewModel>() {

    /**
     * Set in onViewCreated from the intent extra. If the extra is missing it stays null and the
     * activity is finished.
     */
    private var book: Booking? = null
    /**
     * MapReadyCallback.onMapReady sets this to true. Until then, location fixes and route results
     * draw nothing. Nothing here sets it back to false.
     */
    internal var following = false

    /**
     * Back is consumed only while the shuttle stop panel is visible. It restores the title for
     * shuttle bookings, resets the travellers arrow and list, and swaps the panel back for the
     * stop list. Otherwise it returns false so the host handles back as usual.
     */
    override fun isHandlingBack(): Boolean {
        if (view?.findViewById<View>(ViewIds.ll_shuttle_view)?.visibility == View.VISIBLE) {
            book?.let {
                if (it.isShuttle) {
                    activity?.setTitle(R.string.route_planner)
                }
            }
            rotateView(view?.findViewById(ViewIds.imv_travellers)!!, 0f)
            setVisible(view?.findViewById(ViewIds.ll_travellers)!!)
            setInvisible(view?.findViewById(ViewIds.ll_shuttle_view)!!)
            setVisible(view?.findViewById(ViewIds.ll_location)!!)

            return true
        }

        return false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_navigate, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The navigate item is inflated only after setHasOptionsMenu(true), which onViewCreated calls
     * just for chauffeur bookings.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionNavigate -> {
                toggleBottomSheet()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a Booking extra there is nothing to show. The activity is closed, and setup
        // returns before any observer, listener or map is created.
        val book = activity?.intent?.getSerializableExtra("book") as? Booking ?: run {
            activity?.finish()
            return
        }

        if (book.isChauffeur) {
            setHasOptionsMenu(true)
        }

        this.book = book
        // Observed with the view lifecycle, so results stop arriving after the view is destroyed.
        // onRouteReceived ignores them until following is true.
        presenter!!.routeEvents2.observe(viewLifecycleOwner, { onRouteReceived(it) })

        // Shuttle booking
        if (book.isShuttle) {
            setVisible(view.findViewById<ConstraintLayout>(ViewIds.cst_close))
            setVisible(view.findViewById<LinearLayoutCompat>(ViewIds.ll_stops))
            activity?.setTitle(R.string.route_planner)

            // The index of the first item returned with shouldPickUp = true is passed to every
            // row, or -1 when that list is empty.
            val currentItem = book.listShuttleLocationItems(requireContext(),
                shouldPickUp = true).firstOrNull()

            // Every shuttle stop becomes a row, and tapping a row opens showShuttleStop for that
            // stop.
            book.listShuttleLocationItems(requireContext()).forEach {
                    ItemViewBuilders.addShuttleLocation(view.findViewById<LinearLayout>(ViewIds.ll_location),
                        it, 0, 0, false, true, false, true, true, false, null,
                        currentItem?.index ?: -1,
                        { showShuttleStop(it) }
                    )
            }

            view.findViewById<LinearLayout>(ViewIds.ll_location).setBackgroundResource(R.color.black)
            view.requireViewById<LinearLayout>(ViewIds.ll_location).dividerDrawable = context?.let { resolveDrawable(it, R.drawable.book_location_line) }
            view.findViewById<LinearLayout>(ViewIds.ll_location).showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE

        } else { //Normal book
            val pickupTime = book.pickUpTime


            // Whether pickUpTime is null or empty decides which presenter check sets the flag.
            // Empty uses isCurrentAllowedNow and any other value uses isCurrentAllowedLater.
            // drawRouteToLocation repeats this calculation, so the two must change together.
            var isHistory = pickupTime.isNullOrEmpty()

            if (isHistory) {
                isHistory = presenter!!.isCurrentAllowedNow(book.vehicleType)
            } else {
                isHistory = presenter!!.isCurrentAllowedLater(book.vehicleType)
            }

            // Destination rows are hidden only for transport bookings that pass the presenter
            // check and whose status is neither 4 nor 5.
            val current = book.isTransport && isHistory && book.status !in listOf(4, 5)
            toolbar?.let { setVisible(it) }
            val locationItems = book.listLocationItems(true).onEach { it.hideDestination = current && it.type == LocationType.DESTINATION }
            ItemViewBuilders.addLocationStops(locationItems, view.findViewById(ViewIds.ll_location)!!,
                    true, 1, true,
                    R.color.white, {}, {})
            // The count shown is the size of locationItems as returned by listLocationItems(true).
            view.findViewById<TextView>(ViewIds.tv_number_stops).text = getString(R.string.x_stops,
                    "${locationItems.size}")
        }

        // The sheet starts expanded and cannot be dragged, so toggleBottomSheet is the only thing
        // here that changes its state.
        BottomSheetBehavior.from((view.findViewById(ViewIds.nst_slide) as NestedScrollView)).apply {
            isDraggable = false
            state = BottomSheetBehavior.STATE_EXPANDED
        }
        setOnUserClickListener(view.findViewById<FloatingActionButton>(ViewIds.btn_location)) {
            startLocationUpdates()
        }

        // The map is initialized only after a location fix answers, see initMap.
        initMap()


        // Handle the toggle buttons
        setOnUserClickListener(view.findViewById<TextView>(ViewIds.tv_map)) {
            toggleBottomSheet()
        }
        setOnUserClickListener(view.findViewById<FloatingActionButton>(ViewIds.btn_back)) {
            toggleBottomSheet()
        }

        setOnUserClickListener(view.findViewById<android.widget.ImageView>(ViewIds.btn_close)) {
            activity?.finish()
        }
    }

    /**
     * Collapsing the sheet hides the location and back buttons and requests a fix so the map is
     * redrawn around the driver. Expanding it shows both buttons again.
     */
    private fun toggleBottomSheet() {
        val bottomSheet = view?.let { BottomSheetBehavior.from((it.findViewById(ViewIds.nst_slide)) as NestedScrollView) }

        if (bottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            val location: FloatingActionButton? = view?.findViewById(ViewIds.btn_location)

            setInvisible(location!!)
            val back: FloatingActionButton? = view?.findViewById(ViewIds.btn_back)

            setInvisible(back!!)
            startLocationUpdates()

        } else {
            val location: FloatingActionButton? = view?.findViewById(ViewIds.btn_location)

            setVisible(location!!)
            val back: FloatingActionButton? = view?.findViewById(ViewIds.btn_back)

            setVisible(back!!)
            bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * If the travellers list is hidden, it is shown with the arrow at 0 degrees. If it is visible,
     * it is hidden with the arrow turned to 180 degrees.
     */
    private fun toggleTravellers() {
        val view = requireView().findViewById<LinearLayout>(ViewIds.ll_travellers)
        if (view.visibility != View.VISIBLE) {
            rotateView(requireView().findViewById<ImageView>(ViewIds.imv_travellers), 0f)
            setVisible(requireView().findViewById(ViewIds.ll_travellers))
        } else {
            rotateView(requireView().findViewById<ImageView>(ViewIds.imv_travellers), 180f)
            setInvisible(requireView().findViewById(ViewIds.ll_travellers))
        }
    }

    /**
     * Only the RouteInfo half of the pair is used.
     */
    private fun onRouteReceived(it: Pair<*, RouteInfo?>) {
        if (following)
            drawOverviewPolyline(it.second)
    }

    /**
     * Each call starts from a cleared map, so the previous fix's markers and lines are gone before
     * redrawing.
     */
    private fun drawRouteToLocation(newLatLng: LatLng) {
        val book = book ?: return
        requireView().findViewById<QUpMap>(ViewIds.map).clear()
        requireView().findViewById<QUpMap>(ViewIds.map).setGestureEnable(true)
        addDriverMarker(R.drawable.ic_driver, newLatLng)

        // The bounds start at the driver position and createItemMarkers adds the stops to them, so
        // the later camera fit covers the driver and the stops together.
        val latLngBoundsBuilder = LatLngBounds.Builder()
        latLngBoundsBuilder.include(newLatLng)

        var isHistory = book.pickUpTime.isNullOrEmpty()

        if (isHistory) {
            isHistory = presenter!!.isCurrentAllowedNow(book.vehicleType)
        } else {
            isHistory = presenter!!.isCurrentAllowedLater(book.vehicleType)
        }

        val current = book.isTransport && isHistory && book.status !in listOf(4, 5)
        // Uses the same hideDestination rule as the list built in onViewCreated.
        val oldLocationItems = book.listLocationItems().onEach { it.hideDestination = current && it.type == LocationType.DESTINATION }
        ItemViewBuilders.createItemMarkers(oldLocationItems,
            latLngBoundsBuilder,
            requireView().findViewById<QUpMap>(ViewIds.map), 0, 0)

        //Draw polyline
        if (book.overviewPolyline.length > 0) { // Have overview
            // A polyline already stored on the booking is drawn directly and no route is
            // requested. drawOverviewPolyline stores each received route, so later fixes take this
            // branch.
            val polyline = PolylineDecoder.decode(book.overviewPolyline)
            val polylineOptions = PolylineOptions().addAll(polyline)
            requireView().findViewById<QUpMap>(ViewIds.map).addPolyline(polylineOptions, "#01A4CE")
        } // No overview polyline yet
        else if (oldLocationItems.size > 1) {
            // Request the route
            val driverDestination = "${newLatLng.latitude},${newLatLng.longitude}"
            // Route from the driver position through every stop that has a location, skipping
            // stops without one. For example, three stops where the second has no location give
            // two waypoints.
            val listWaypoints = arrayListOf<String>()
            // The first stop is added before the loop, and the loop adds the remaining stops.
            val origin: LocationItem = oldLocationItems.first()

            origin.location?.let {
                listWaypoints.add(it.latLngString)
            }
            for (index in 1 until oldLocationItems.size ) {
                oldLocationItems.elementAt(index).location?.let {

                    listWaypoints.add(it.latLngString)
                }
            }

            presenter!!.displayRoute(requireContext(), book.bookId!!, driverDestination,
                listWaypoints.toTypedArray(), presenter!!.getTravelMode(), 1)
        }

        requireView().findViewById<QUpMap>(ViewIds.map).
        moveToBounds(latLngBoundsBuilder.build())

        // Zooming out one level after the fit leaves a margin around the markers. Any exception
        // from zoomTo is swallowed so the redraw still completes.
        val zoomLevel = requireView().findViewById<QUpMap>(ViewIds.map).zoomLevel
        zoomLevel.let {
            try {
                // Decrease the zoom level by 1
                if (zoomLevel != null) {
                    requireView().findViewById<QUpMap>(ViewIds.map).zoomTo(zoomLevel - 1)
                }
            } catch (anyException: Throwable) {
            }
        }
    }

    /**
     * The 0.5 anchors centre the icon on the position. The marker returned by the map is stored
     * inside the MapMarker, and that MapMarker is returned.
     */
    private fun addDriverMarker(iconResId: Int, newLatLng: LatLng) : MapMarker<Any> {
        val locationMarker =
            MapMarker.Builder<Any>().apply {
                iconRes(iconResId)
                anchorX(0.5f)
                anchorY(0.5f)
                latitude(newLatLng.latitude)
                longitude(newLatLng.longitude)
            }.build()

        locationMarker.setMarker(requireView().requireViewById<QUpMap>(ViewIds.map).addMarker(
            locationMarker
        ))

        return locationMarker
    }

    /**
     * A null result draws nothing. The same line is drawn twice, first at width 15 and then at
     * width 10 in another colour on top. The encoded string is stored on the booking so the next
     * drawRouteToLocation draws it without a new request.
     */
    private fun drawOverviewPolyline(pd: RouteInfo?) {
        if (pd == null) return

        book?.overviewPolyline = pd.overview_polyline ?: ""
        val polyline: List<LatLng> = PolylineDecoder.decode(pd.overview_polyline ?: "")
        val polylineOptions: PolylineOptions = PolylineOptions().addAll(polyline)

        requireView().findViewById<QUpMap>(ViewIds.map).drawPolyline(polylineOptions, "#559CF8", 15)
        requireView().findViewById<QUpMap>(ViewIds.map).drawPolyline(polylineOptions, "#3170EF", 10)

        pd.bounds?.let {
            // Distance across the route bounds
            val result = FloatArray(1)
            // This measures the diagonal between the northeast and southwest corners in metres.
            // The camera is refitted only above 200, so a 150 m span keeps the current view while
            // a 2 km span fits the bounds with 200 passed as the second argument.
            Location.distanceBetween(
                it.northeast.latitude,
                it.northeast.longitude,
                it.southwest.latitude,
                it.southwest.longitude,
                result)

            if (result[0] > 200f) {
                // Fit the camera to the route bounds
                requireView().findViewById<QUpMap>(ViewIds.map).moveToBounds(it, 200)
            }
        }
    }

    /**
     * A null fix or a fragment no longer added is ignored. Otherwise the route is redrawn only
     * when following is true.
     */
    internal fun startLocationUpdates() =  requestLocation {
        it?.let {
            if (!this.isAdded) {
                return@let
            }
            val latLngLocation = LatLng(it.latitude, it.longitude)
            if (following) {
                drawRouteToLocation(latLngLocation)
            }
        }
    }

    /**
     * Runs even when the fix is null, in which case the map is initialized with a null centre. The
     * isAdded check keeps a detached fragment from touching its view.
     */
    private fun initMap() =  requestLocation {
        val latLngLocation = it?.let { LatLng(it.latitude, it.longitude) }

        if (!this.isAdded) {
            return@requestLocation
        }

        requireView().findViewById<QUpMap>(ViewIds.map).initialize(
            childFragmentManager,
            presenter!!.mapOption(),
            latLngLocation,
            MapReadyCallback(this),
            presenter!!.mapConfig()
        )
    }

    override val layoutId = R.layout.book_location_frag

    /**
     * Replaces the stop list with a panel for one stop. The title is cleared, the notes are set,
     * and both containers are emptied before refilling so repeated taps do not stack rows.
     * isHandlingBack reverses the swap.
     */
    private fun showShuttleStop(item: LocationItem) {
        activity?.setTitle("")
        setVisible(requireView().findViewById(ViewIds.ll_shuttle_view)!!)
        setInvisible(requireView().findViewById(ViewIds.ll_location)!!)

        setVisible(requireView().findViewById<android.widget.ImageView>(ViewIds.tv_shuttle_more))
        setVisible(requireView().findViewById<android.widget.ImageView>(ViewIds.v1))

        requireView().findViewById<View>(ViewIds.ll_shuttle_view).setBackgroundResource(R.color.black)

        requireView().findViewById<TextView>(ViewIds.shuttle_tv_notes).text = book?.note

        //Clear travellers
        requireView().findViewById<LinearLayout>(ViewIds.ll_travellers).removeAllViews()
        requireView().findViewById<LinearLayout>(ViewIds.ll_sl_location).removeAllViews()

        setOnUserClickListener(requireView().findViewById<com.qupworld.lib.ui.TextView>(ViewIds.tv_travellers)) {
            toggleTravellers()
        }
        // isHandlingBack leaves the travellers list visible, so reopening the panel after back
        // shows the list hidden with the arrow at 180 degrees.
        toggleTravellers()

        // Add the selected shuttle stop
        ItemViewBuilders.addShuttleLocation(requireView().requireViewById<LinearLayout>(ViewIds.ll_sl_location), item,
            0, 0, false, true, false, false, false, false, null, -1, {})

        val point = item.stopBook
        BookDetailRenderer.showTravellers(view, point)

        //Set navigate click
        setOnUserClickListener(requireView().findViewById<android.widget.ImageView>(ViewIds.tv_shuttle_more)) {
            // Opens BookLocationActivity with the whole booking, not only the selected stop.
            startActivity(BookLocationActivity.newIntent(requireContext(), book))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
