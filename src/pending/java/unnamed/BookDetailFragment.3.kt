package unnamed

import android.location.Location
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.ncorti.slidetoact.SlideToActView
import com.qupworld.lib.ui.TextView
import com.qupworld.mapprovider.map.QUpMap
import global.taas.wez.driver.R

class BookDetailFragment : BaseFragment<BookDetailPresenter>() {

    private lateinit var bookId: String
    private var position = -1
    private var selectedPosition = -1


    // view
    private var recyclerView: RecyclerView? = null
    private var bookingState: Disposable? = null

    private var hasLocation = false
    var recipient: DeliveryInfo.DeliveryAddress? = null
    private var fareLiveData: MapMarker<Any>? = null
    private var markers: ArrayList<MapMarker<Any>>? = null
    private var passengerPhone: String? = null
    private var expanded = false


    companion object {

        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            recipient: DeliveryInfo.DeliveryAddress?
        ): BookDetailFragment {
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

    /**
     * A missing booking sends the user back to the main screen, yet null is still returned and
     * callers must stop.
     */
    private fun getCurrentBook(): Booking? {
        val gm = presenter?.findBook(bookId)
        if (gm == null) goToMainActivity()
        return gm
    }

    private fun bindBookCard(
        group: ViewGroup?,
        gm: Booking,
        d4: Double?
    ) {
        val t3 = presenter!!
        val w3 = bookId
        val rm = t3.routeInfoFor(w3)
        val s3 = t3.currencyCode()
        val d5 = if (gm.isStreetSharing) {
            // Street-sharing trips add the shared leg's distance to the route distance, with a
            // missing shared leg counted as 0.0.
            rm.distance() + (gm.streetSharing?.distance ?: 0.0)
        } else {
            rm.distance()
        }
        val s4 = DialogUtils.formatDistance(
            d5,
            s3
        )
        // Car-hailing bookings check general car-hailing availability, while other bookings check
        // support for their own vehicle type.
        val z3 = if (gm.isCarHailing) {
            t3.isCarHailingVehicleAvailable()
        } else {
            t3.isVehicleSupported(gm.vehicleType)
        }
        val onBoardCount = if (gm.isStreetSharing) {
            gm.streetSharing?.onBoardCount
        } else null

        BookDetailRenderer.bindCard(
            group = group,
            gm = gm,
            d4 = d4,
            s3 = s3,
            s4 = s4,
            z3 = z3,
            num = onBoardCount,
            isCardClickable = false,
            expanded = expanded
        )
    }

    private fun showCancelConfirm() {
        val gm = getCurrentBook() ?: return
        // Scheduled bookings and pricing type 1 always get the standard message; only other
        // immediate bookings may use the without-driver wording.
        val textMsg = if (gm.pickUpTime != null) {
            getString(R.string.confirm_cancel_booking)
        } else if (gm.pricingType != 1) {
            if (presenter!!.isWithoutDriver()) getString(R.string.confirm_cancel_booking_wod)
            else getString(R.string.confirm_cancel_booking)
        } else {
            getString(R.string.confirm_cancel_booking)
        }
        activity?.let {
            ViewUtils.showConfirmDialog(it, textMsg) {
                // The dialog can outlive the fragment, so the cancel is skipped once the fragment
                // is detached.
                if (!isAdded) return@showConfirmDialog
                presenter?.let { it1 ->
                    val bookId = bookId
                    it1.cancelBook(bookId, gm.pricingType)
                }
            }
        }
    }

    private fun moveToCurrentLocation() {
        requestLocation { location: Location? ->
            val latLng = location?.let { LatLng(it.latitude, location.longitude) }
            // The location callback may arrive after the fragment is detached, so requireView
            // would throw without this check.
            if (!isAdded) return@requestLocation
            requireView().findViewById<QUpMap>(ViewIds.map).i(
                childFragmentManager,
                presenter!!.isTracking,
                latLng,
                MapCallback(this),
                presenter!!.mapPadding
            )
        }
    }

    private fun showNote(gm: Booking, b4: DeliveryInfo.DeliveryAddress?) {
        val s3 = if (b4 == null) buildStatusMessage(gm, null)
        else buildStatusMessage(gm, b4.order)
        // A null or empty status message leaves the note untouched.
        if (s3.isNullOrEmpty()) return
        ViewUtils.setInvisible(
            requireView().findViewById<TextView>(ViewIds.tvNoteNew)
        )
        requireView().findViewById<TextView>(ViewIds.tvNoteNew)
            .text = HtmlCompat.fromHtml(s3, 0)
    }


    private fun cancelTimer() {
        bookingState?.let { disposable ->
            if (!disposable.isDisposed) disposable.dispose()
        }
    }

    private fun updateArrivalState(gm: Booking) {
        val t3 = presenter!!
        val on = t3.countdown()
        // A null countdown leaves the countdown views as they are.
        if (on != null) {
            if (!on.isActive) {
                setCountdownVisible(false)
            } else if (!on.applyCountDown) {
                setCountdownVisible(true)
                showNoShowButton()
            } else {
                setCountdownVisible(true)
                showNoShowButton()
                startCountdown(gm)
            }
        }
    }

    private fun addShuttlePoints(
        gm: Booking,
        builder: LatLngBounds.Builder,
        o4: BookingItem
    ) {
        val context = requireContext()
        val puPoints = gm.puPoints
        val stopList = gm.listShuttleLocationItems(
            context,
            false,
            false,
            true,
            false,
            false,
            (puPoints?.currentPoint())?.let {
                true
            } ?: false
        )
        // The stop that has its own marker is removed so it isn't drawn twice.
        stopList.remove(o4)
        val map =
            requireView().findViewById<QUpMap>(ViewIds.map)
        ItemViewBuilders.createItemMarkers(
            stopList,
            builder,
            map,
            R.drawable.ic_marker_green_sl_2,
            R.drawable.ic_marker_red_number_sl_2
        )
    }

    private fun requestArrivalLocation(z3: Boolean) {
        requestLocation { location ->
            if (location != null && isAdded) {
                onLocationUpdate(this, location, z3)
            }
        }
    }


    private fun observeViewModel() {
        // View-scoped observers are dropped when the view is destroyed, so callbacks never reach a
        // dead view.
        val viewLifecycleOwner = viewLifecycleOwner
        val t3 = presenter!!
        t3.pairLiveData().observe(viewLifecycleOwner) { given0 ->
            onPairReceived(
                this,
                given0
            )
        }
        t3.eventLiveData().observe(viewLifecycleOwner) { given0 ->
            onEventReceived(
                this,
                given0
            )
        }
    }

    private fun updateArrivedButton(
        textRes: Int?,
        colorRes: Int?
    ) {
        // Both arrived controls, the slider and the plain button, get the same text and color so
        // they stay in sync.
        textRes?.let { tr ->
            val slideToActView =
                requireView().findViewById<SlideToActView>(ViewIds.btn_arrived)
            val string = getString(tr)
            slideToActView.setText(string)
            requireView().findViewById<AppCompatButton>(ViewIds.btn_arrived2).setText(tr)
        }

        colorRes?.let { cr ->
            val r3 = ViewUtils.resolveColor(requireContext(), cr)
            requireView().findViewById<AppCompatButton>(ViewIds.btn_arrived2).let { button ->
                ViewUtils.setBackgroundTint(button, cr)
            }
            requireView().findViewById<SlideToActView>(ViewIds.btn_arrived).setOuterColor(r3)
        }
    }


    private fun addRouteMarkers(builder: LatLngBounds.Builder) {
        val t3 = presenter!!
        val cm = t3.currentTrip()
        if (cm == null) return
        val markersList = ArrayList<MapMarker<Any>>()
        // A fresh list replaces any earlier markers on each call, so markers from a previous pass
        // are no longer referenced here.
        markers = markersList
        // A current trip is assumed to always carry a tripId; a null one throws here.
        val tripId = cm.tripId!!
        for (gm in t3.booksForTrip(tripId, cm.tripStatus)) {
            // The booking shown in this screen is skipped, so only the trip's other bookings get
            // markers.
            if ((gm.bookId != bookId)) {
                // For bookings in status 3 the pickup point is marked, otherwise the destination,
                // and the number drawn is the matching 0-based order plus one; a null order shows
                // as 1.
                val latLng = if (gm.status == 3) gm.pickup?.latLng
                else gm.destination?.latLng
                if (latLng != null) {
                    markers?.add(
                        addBitmapMarker(
                            loadTintedBitmap(
                                R.drawable.ic_marker_blue,
                                if (gm.status == 3) (gm.pickUpOrder ?: 0) + 1
                                else (gm.dropOffOrder ?: 0) + 1
                            ),
                            latLng
                        )
                    )
                    builder.include(latLng)
                }
            }
        }
    }


    private fun confirmCollectCash(
        gm: Booking,
        location: Location?
    ) {
        activity?.let {
            ViewUtils.showConfirmDialog(it, R.string.confirm_collect_cash) {
                presenter?.let { p ->
                    p.collectCash(gm, location, recipient)
                }
            }
        }
    }


    private fun showPickupDot(gm: Booking) {
        if (!gm.isShareLocation) return
        val geo = gm.geo ?: return
        val bitmap = if (gm.isShareTimeout) R.drawable.ic_greydot
        else R.drawable.ic_bluedot
        presenter!!.let { p ->
            val w3 = bookId
            p.loadLocation(w3)
        }
        // Geo is stored longitude first, so index 1 is the latitude and index 0 the longitude for
        // LatLng.
        fareLiveData = addMarker(2, bitmap, LatLng(
            geo[1], geo[0]
        ))
    }


    private fun showBalanceNote(gm: Booking) {
        // Every branch ends by toggling the balance note; only the matching status sets its text.
        if (presenter!!.isPaymentEnabled && gm.paymentType?.let {
                it == 13 && gm.remainingAmount > 0
            } == true) {
            // For payment type 13 with money still owed and status 17, 4 or 3, the note shows
            // either the formatted remaining amount or, for cash vehicles, a reminder to collect
            // at the end.
            if (arrayOf(
                    17,
                    4,
                    3
                ).contains(gm.status)
            ) {
                if (!presenter!!.isCashVehicle(gm.vehicleType)) {
                    val s3 = CurrencyFormatter.format(
                        gm.currencyISO,
                        gm.remainingAmount
                    )
                    requireView().findViewById<TextView>(ViewIds.tvNoteBalance).text =
                        getString(
                            R.string.remind_collect_money,
                            s3
                        )
                } else {
                    requireView().findViewById<TextView>(ViewIds.tvNoteBalance).text =
                        getString(R.string.remind_collect_money_at_the_end)
                }
                ViewUtils.setInvisible(requireView().findViewById<TextView>(ViewIds.tvNoteBalance))
                return
            }
            ViewUtils.setVisible(requireView().findViewById<TextView>(ViewIds.tvNoteBalance))
            return
        }
        ViewUtils.setVisible(requireView().findViewById<TextView>(ViewIds.tvNoteBalance))
    }

    // good photo
    private fun collectGoodsPhotos(
        gm: Booking,
        location: Location?,
        s3: String
    ) {
        if (gm.goodPhotos.isNullOrEmpty()) {
            // This flags that the next selection is a photo capture rather than a list position.
            selectedPosition = 1235
            val message =
                gm.deliveryInfo?.isShopForYou.takeIf { it == true }?.run {
                    getString(R.string.take_photo_receipt)
                } ?: getString(R.string.take_photo_goods)
            showMessage(message)
        } else {
            presenter!!.startBook(gm, location, recipient, s3)
        }
    }


    private fun showDeliveryInfo(gm: Booking) {
        val deliveryInfo = gm.deliveryInfo ?: return
        // A booking without a recipients list shows no delivery rows at all.
        val size = deliveryInfo.recipients?.size ?: return
        val selectMode = presenter!!.viewMode

        // The container is cleared first so repeated calls don't stack duplicate rows.
        requireView().findViewById<LinearLayout>(ViewIds.viewPersonalInfo).removeAllViews()
        deliveryInfo.pickup?.takeIf { it.address != null }?.let {
            // Views are added in a fixed order: pickup at position 0, merchants at 1, then
            // recipients from position 2 upward.
            val pickupView = PersonInfoView(
                context = requireContext(),
                address = deliveryInfo.pickup,
                position = 0,
                selectMode = selectMode,
                recipientSize = size,
                isEnable = true,
                isDeliveryOnly = gm.isFoodOrMart,
                onInfoUpdatedListener = PickupCallback(gm, this)
            )
            requireView().findViewById<LinearLayout>(ViewIds.viewPersonalInfo).addView(pickupView)
        }

        deliveryInfo.merchants?.forEach {
            val merchantView = PersonInfoView(
                context = requireContext(),
                address = it,
                position = 1,
                selectMode = selectMode,
                recipientSize = size,
                isEnable = true,
                isDeliveryOnly = gm.isFoodOrMart,
                onItemSelectedListener = ({
                    // Selecting a merchant row selects recipient index 0.
                    onRecipientSelected(this, gm, 0)
                }),
                onInfoUpdatedListener = {
                    showError(it, true)
                }
            )
            requireView().findViewById<LinearLayout>(ViewIds.viewPersonalInfo).addView(merchantView)
        }

        deliveryInfo.recipients?.forEachIndexed { index, adr ->
            val recipientView = PersonInfoView(
                context = requireContext(),
                address = adr,
                position = index + 2,
                selectMode = selectMode,
                recipientSize = size,
                isEnable = true,
                isDeliveryOnly = gm.isFoodOrMart,
                onItemSelectedListener = ({
                    onRecipientSelected(this, gm, index)
                }),
                onRemoveListener = ({
                    onRecipientRemoved(this)
                }),
                onInfoUpdatedListener = RecipientCallback(gm, this)
            )
            requireView().findViewById<LinearLayout>(ViewIds.viewPersonalInfo).addView(recipientView)
        }

        // update package info
        if (size > 1) {
            ViewUtils.setVisible(requireView().findViewById<LinearLayout>(ViewIds.viewPackageInfo))
        } else {
            // single recipient: load the menu of the first merchant or recipient
            ViewUtils.setInvisible(requireView().findViewById<LinearLayout>(ViewIds.viewPackageInfo))

            val menu = if (deliveryInfo.isShopForYou) {
                deliveryInfo.merchants?.get(0)?.menuData
            } else {
                deliveryInfo.recipients?.get(0)?.menuData
            } ?: return

            presenter!!.loadMenu(
                menu,
                gm.currencyISO ?: ""
            ).observe(viewLifecycleOwner) {
                onMenuLoaded(this, gm, it)
            }
        }
    }

}
