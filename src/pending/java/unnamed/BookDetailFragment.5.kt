package unnamed

import android.annotation.SuppressLint
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qupworld.lib.ui.TextView
import com.qupworld.mapprovider.map.QUpMap
import org.json.JSONObject

/**
 * Host screen for one booking. Arguments are read from the bundle keys set in newInstance, so
 * those key strings must stay in step with whatever reads them.
 */
class BookDetailFragment: BaseFragment<BookDetailPresenter>() {
    companion object {
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: DeliveryInfo.DeliveryAddress?): BookDetailFragment {
            val fragment = BookDetailFragment()
            val bundle = Bundle()
            bundle.putString("bookId", bookId)
            bundle.putString("tripId", tripId)
            bundle.putInt("position", position)
            // recipient may be null. It is stored via Serializable, so
            // DeliveryInfo.DeliveryAddress must stay serializable or saving the arguments fails.
            bundle.putSerializable("recipient", recipient)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    var recipient: DeliveryInfo.DeliveryAddress? = null
    var lastLocation: Location? = null
    var latitude: Double = 0.0
    var distance: Double = 0.0
    var currentStatus: Int = 0
    var currentIndex: Int = 0
    var routePoints: ArrayList<LatLng>? = null
    var hasLocation: Boolean = false
    var dataWrapper: DataWrapper<Any>? = null
    var navigationDialog: AlertDialog? = null
    var position: Int = -1
    var items: ArrayList<Any> = ArrayList()
    var viewCache: MutableMap<Int, View> = LinkedHashMap()
    
    @SuppressLint("InflateParams")
    fun showNavigationDialog() {
        val booking = getCurrentBook() ?: return
        val status = booking.status
        // Starts as "" and stays "" when no branch finds a point. The map intents below are then
        // built with an empty target rather than skipped.
        var target: String? = ""
        // Pick the location to navigate to for the current booking status
        run l1@{
            var latLngString: String? = null
            run l2@{
                // Status 3 and status 17 share the pickup logic below. Statuses 4, 14 and 15 each
                // pick their own target. Any other status ends with no target.
                if(status != 3) {
                    if(status == 4) {
                        val extraDestination = booking.extraDestination
                        val destination = booking.destination
                        if(!booking.isChauffeur()) {
                            if(!booking.isShuttle()) {
                                // A first extra destination that is not yet dropped wins over the
                                // final destination. isDropped == null counts as not dropped.
                                if(extraDestination != null && !extraDestination.isEmpty() && extraDestination[0].isDropped != true) {
                                    target = extraDestination[0].latLngString
                                    return@l1
                                }
                                if(destination == null) {
                                    return@l1
                                }
                                latLngString = destination.latLngString
                                if(latLngString == null) {
                                    return@l1
                                }
                                return@l2
                            }
                        }
                        // Chauffeur and shuttle bookings in status 4 go to the next pickup point
                        // first. When none is left they go to the next drop-off point.
                        val puPoints = booking.puPoints
                        val pickupPoint = puPoints?.let { nextPickupPoint(it) }
                        if(pickupPoint != null) {
                            val address = pickupPoint.address ?: return@l1
                            latLngString = address.latLngString
                            if(latLngString == null) {
                                return@l1
                            }
                            return@l2
                        }
                        val doPoints = booking.doPoints
                        if(doPoints != null) {
                            val dropOffPoint = nextDropOffPoint(doPoints)
                            if(dropOffPoint != null) {
                                val address = dropOffPoint.address
                                if(address == null) {
                                    return@l1
                                }
                                latLngString = address.latLngString
                                if(latLngString == null) {
                                    return@l1
                                }
                                return@l2
                            }
                        }
                        return@l1
                    }
                    if(status == 14) {
                        val deliveryInfo = booking.deliveryInfo
                        var matchedRecipient: DeliveryInfo.DeliveryAddress? = null
                        val recipients = deliveryInfo?.recipients
                        if(deliveryInfo != null) {
                            if(recipients != null) {
                                // Matches the booking's recipient by order against the recipient
                                // passed to this fragment. A null recipient matches only entries
                                // whose order is also null.
                                matchedRecipient = recipients.firstOrNull { it.order == recipient?.order }
                            }
                        }
                        if(matchedRecipient == null) {
                            return@l1
                        }
                        val address = matchedRecipient.address ?: return@l1
                        latLngString = address.latLngString
                        if(latLngString == null) {
                            return@l1
                        }
                        return@l2
                    }
                    if(status == 15) {
                        val deliveryInfo = booking.deliveryInfo ?: return@l1
                        val merchants = deliveryInfo.merchants ?: return@l1
                        val merchant = wm2.M(merchants) ?: return@l1
                        val address = merchant.address ?: return@l1
                        latLngString = address.latLngString
                        if(latLngString == null) {
                            return@l1
                        }
                        return@l2
                    }
                    if(status != 17) {
                        return@l1
                    }
                }
                val deliveryInfo = booking.deliveryInfo
                // For a plain booking with no deliveryInfo, the booking pickup is used directly
                // and must not be null here.
                if(!booking.isChauffeur()) {
                    if(!booking.isShuttle()) {
                        if(deliveryInfo != null) {
                            // Shop-for-you with cash on pickup goes to the pickup address.
                            // Otherwise it goes to the merchant picked by wm2.M.
                            if(deliveryInfo.isShopForYou()) {
                                if(deliveryInfo.cashOnPickUp) {
                                    val pickup = deliveryInfo.pickup
                                    if(pickup == null) {
                                        return@l1
                                    }
                                    val address = pickup.address ?: return@l1
                                    latLngString = address.latLngString
                                    if(latLngString == null) {
                                        return@l1
                                    }
                                } else {
                                    val merchants = deliveryInfo.merchants
                                    if(merchants == null) {
                                        return@l1
                                    }
                                    val merchant = wm2.M(merchants) ?: return@l1
                                    val address = merchant.address ?: return@l1
                                    latLngString = address.latLngString
                                    if(latLngString == null) {
                                        return@l1
                                    }
                                }
                            } else {
                                val pickup = deliveryInfo.pickup
                                if(pickup == null) {
                                    return@l1
                                }
                                val address = pickup.address ?: return@l1
                                latLngString = address.latLngString
                                if(latLngString == null) {
                                    return@l1
                                }
                            }
                        } else {
                            target = booking.pickup!!.latLngString
                            return@l1
                        }
                    } else {
                        val puPoints = booking.puPoints
                        if(puPoints == null) {
                            return@l1
                        }
                        val pickupPoint = nextPickupPoint(puPoints) ?: return@l1
                        val address = pickupPoint.address ?: return@l1
                        latLngString = address.latLngString
                        if(latLngString == null) {
                            return@l1
                        }
                    }
                } else {
                    val puPoints = booking.puPoints
                    if(puPoints == null) {
                        return@l1
                    }
                    val pickupPoint = nextPickupPoint(puPoints) ?: return@l1
                    val address = pickupPoint.address ?: return@l1
                    latLngString = address.latLngString
                    if(latLngString == null) {
                        return@l1
                    }
                }
            }
            target = latLngString
        }
        val view = layoutInflater.inflate(global.taas.wez.driver.R.layout.navigation_dialog, null)
        val dialogBuilder = DialogUtils.createDialogBuilder(requireActivity())
        val btnGoogle = view.findViewById<Button>(global.taas.wez.driver.R.id.btnGoogle)
        val btnWaze = view.findViewById<Button>(global.taas.wez.driver.R.id.btnWaze)
        val btnHereMap = view.findViewById<Button>(global.taas.wez.driver.R.id.btnHereMap)
        val btnTencent = view.findViewById<Button>(global.taas.wez.driver.R.id.btnTencent)
        val btnCancel = view.findViewById<Button>(global.taas.wez.driver.R.id.btnCancel)
        val btnPetalMap = view.findViewById<Button>(global.taas.wez.driver.R.id.btnPetalMap)
        val origin = presenter!!.getNavigationOrigin()
        val google = ViewUtils.googleMapsIntent(requireContext(), target, origin)
        val waze = ViewUtils.wazeIntent(requireContext(), target)
        val here = ViewUtils.hereMapsIntent(requireContext(), target)
        val tencent = ViewUtils.tencentMapsIntent(requireContext(), target, origin)
        val petalMap = ViewUtils.petalMapsIntent(requireContext(), target)
        // Each intent pair's first flag is checked before its button is shown. A button is shown
        // only when that flag is false.
        if(!google.first) {
            ViewUtils.setVisible(btnGoogle)
        }
        if(!waze.first) {
            ViewUtils.setVisible(btnWaze)
        }
        if(!here.first) {
            ViewUtils.setVisible(btnHereMap)
        }
        if(!tencent.first) {
            ViewUtils.setVisible(btnTencent)
        }
        if(!petalMap.first) {
            ViewUtils.setVisible(btnPetalMap)
        }
        ViewUtils.setOnUserClickListener(btnGoogle) {
            // The click is ignored once the fragment is detached, because startActivity would
            // otherwise throw.
            if(!isAdded()) {
            } else {
                startActivity(google.second)
                logNavigation(this, "google", google.second.data)
                currentDialog(this)?.cancel()
            }
        }
        ViewUtils.setOnUserClickListener(btnWaze) {
            if(!isAdded()) {
            } else {
                startActivity(waze.second)
                logNavigation(this, "waze", waze.second.data)
                currentDialog(this)?.cancel()
            }
        }
        ViewUtils.setOnUserClickListener(btnHereMap) {
            if(!isAdded()) {
            } else {
                startActivity(here.second)
                logNavigation(this, "here", here.second.data)
                currentDialog(this)?.cancel()
            }
        }
        ViewUtils.setOnUserClickListener(btnTencent) {
            if(!isAdded()) {
            } else {
                startActivity(tencent.second)
                logNavigation(this, "tencent", tencent.second.data)
                currentDialog(this)?.cancel()
            }
        }
        ViewUtils.setOnUserClickListener(btnPetalMap) {
            if(!isAdded()) {
            } else {
                startActivity(petalMap.second)
                logNavigation(this, "petalMap", petalMap.second.data)
                currentDialog(this)?.cancel()
            }
        }
        ViewUtils.setOnUserClickListener(btnCancel) {
            currentDialog(this)?.cancel()
        }
        dialogBuilder.setView(view)
        // Not cancelable by back or outside touch, so the dialog closes only through a map choice
        // or Cancel.
        dialogBuilder.setCancelable(false)
        var dialog: AlertDialog? = dialogBuilder.create()
        // Kept in a field so the dialog can be reached after this method returns.
        navigationDialog = dialog
        dialog?.show()
    }
    
    @SuppressLint("InflateParams")
    fun showGuideHelper(title: String?) {
        // Counts run 0, 1 and 2, and each showing adds one. At count 3 the guide stops appearing.
        // The count is raised when the dialog is shown, not when it is dismissed.
        val guideCount = presenter!!.getGuideHelperCount()
        // The guide is shown at most three times
        if(guideCount <= 2) {
            val view = layoutInflater.inflate(global.taas.wez.driver.R.layout.guide_helper_view, null)
            val dialogBuilder = DialogUtils.createDialogBuilder(requireActivity())
            dialogBuilder.setView(view)
            val dialog = dialogBuilder.create()
            val button = view.findViewById<Button>(global.taas.wez.driver.R.id.btnOk)
            val textView = view.findViewById<android.widget.TextView>(global.taas.wez.driver.R.id.tvTitle)
            // title is inserted into the format string. A null title is formatted as "null".
            textView.text = getString(global.taas.wez.driver.R.string.super_help_guide_title, title)
            ViewUtils.setOnUserClickListener(button) {
                dialog.cancel()
            }
            dialog.setContentView(view)
            dialog.show()
            val guidePresenter = presenter!!
            guidePresenter.setGuideHelperCount(guideCount + 1)
        }
    }
    
    /**
     * A null route, or a route received before any location is known, leaves the map and distance
     * unchanged.
     */
    fun updateRoute(route: DirectionsRoute?) {
        if(route == null) {
        } else {
            if(hasLocation) {
                distance = route.distance
                // overview_polyline must be present on any route that reaches this point.
                val overviewPolyline = route.overview_polyline!!
                routePoints = ArrayList(PolylineUtils.decode(overviewPolyline))
                val arrayList = routePoints
                drawPolyline(arrayList!!)
                val bounds: LatLngBounds? = route.bounds
                if(bounds != null) {
                    val northeast = bounds.northeast
                    val southwest = bounds.southwest
                    val fs = FloatArray(1)
                    // distanceBetween writes the metres between the two bounds corners into fs[0].
                    // For example, corners about 0.002° of latitude apart give roughly 222 m, so
                    // the camera moves.
                    Location.distanceBetween(northeast.latitude, northeast.longitude, southwest.latitude, southwest.longitude, fs)
                    // Fit the camera to the route only when it spans more than 200 m
                    if(fs[0] > 200.0f) {
                        val map = findCachedViewById(ViewIds.map) as QUpMap
                        // The 200 here is the camera padding passed to moveCameraToBounds,
                        // separate from the 200 m threshold above.
                        map.moveCameraToBounds(bounds, 200)
                    }
                }
            }
        }
    }
    
    /**
     * Both fields may be null. JSONObject.put with a null value removes the key, so "app" or "url"
     * can be absent from the logged event.
     */
    fun logNavigationStart(app: String?, uri: Uri?) {
        val obj = JSONObject()
        obj.put("app", app)
        val url: String? = uri?.toString()
        obj.put("url", url)
        EventLogger.log("BookDetailFragment", "start_navigation", obj)
    }
    
    fun updateStopInfo(booking: Booking) {
        val cstLocationTop = findCachedViewById(ViewIds.cst_location_top) as ConstraintLayout
        ViewUtils.setVisible(cstLocationTop)
        val addressMode = presenter!!.getAddressMode()
        // Only pending stops are listed. wm2.M picks the current one, which may be null when
        // nothing is pending.
        val locationItems = booking.listLocationItems(onlyPending = true)
        val currentItem = wm2.M(locationItems)
        val locationItem = currentItem
        showLocationList(locationItem, addressMode)
        val textView = findCachedViewById(ViewIds.tv_st_position) as android.widget.TextView
        // Shown as 1-based. With no current stop it falls back to 1.
        val text = ((currentItem?.index ?: 0) + 1).toString()
        textView.text = text
        val tvStDestination = findCachedViewById(ViewIds.tv_st_destination) as TextView
        val shortAddress = currentItem?.location?.shortAddress(addressMode)
        tvStDestination.setText(shortAddress)
        val puPoints = booking.puPoints
        val pickupPoint = puPoints?.let { nextPickupPoint(it) }
        val tvStPosition = findCachedViewById(ViewIds.tv_st_position) as android.widget.TextView
        // Green is the default tint. It switches to red below when no pickup point is left.
        ViewUtils.setBackgroundTint(tvStPosition, global.taas.wez.driver.R.color.green_3)
        val pickupPoints = booking.puPoints
        // The first point is tested by its index in puPoints being 0. With no pickup point left,
        // this result is not used.
        val isFirstPoint = pickupPoints != null && wm2.P(pickupPoints, pickupPoint) == 0
        if(pickupPoint == null) {
            val tvStPosition2 = findCachedViewById(ViewIds.tv_st_position) as android.widget.TextView
            ViewUtils.setBackgroundTint(tvStPosition2, global.taas.wez.driver.R.color.red_4)
            updateArrivedButton(global.taas.wez.driver.R.string.drop_off, global.taas.wez.driver.R.color.drop_off)
        } else {
            // A first pickup point not yet in status 17 shows "arrived". Later points, or a point
            // already in 17, show "pick up". With no pickup left, the button shows "drop off".
            if(pickupPoint.statusInt != 17 && isFirstPoint) {
                updateArrivedButton(global.taas.wez.driver.R.string.arrived, global.taas.wez.driver.R.color.green_book)
            } else {
                updateArrivedButton(global.taas.wez.driver.R.string.pick_up, global.taas.wez.driver.R.color.green_book)
            }
        }
    }
    
    fun requestCurrentLocation() {
        fetchCurrentLocation { location ->
            if(location != null && isAdded) {
                val btnLocation = findCachedViewById(ViewIds.btn_location) as FloatingActionButton
                ViewUtils.setVisible(btnLocation)
                val floatingActionButton = findCachedViewById(ViewIds.btn_st_location) as FloatingActionButton
                ViewUtils.setVisible(floatingActionButton)
                val latLng = LatLng(location.latitude, location.longitude)
                // The camera moves only once the map reports it is ready. The location buttons are
                // shown regardless.
                if(isLocationReady(this)) {
                    moveToLocation(this, latLng)
                }
            }
        }
    }
}
