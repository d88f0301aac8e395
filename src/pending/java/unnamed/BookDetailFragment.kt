package unnamed

import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qupworld.lib.ui.ImageView
import com.qupworld.mapprovider.map.QUpMap
import global.taas.wez.driver.R
import javax.inject.Inject

class BookDetailFragment @Inject constructor() : BaseAppFragment<BooksViewModel>() {
    private var recipient: DeliveryInfo.Recipient? = null
    private var bookIds: ArrayList<String>? = null
    private var imageUri: Uri? = null
    private var paymentType: String? = null
    private var isAddCard: Boolean = false
    private var lastLocation: Location? = null
    private var lastLatitude: Double = 0.0
    private var lastDistance: Double = 0.0
    private var lastStatus: Int = 0
    private var cancelStatus: Int = 0
    private var historyIndex: Int = 0
    private var isReturnRoute: Boolean = false
    private var routePoints: ArrayList<LatLng>? = null
    private var totalFare: Double? = null
    private var bookingState: hh2? = null

    private var hasLocation = false

    private var driverIcon: MapMarker<Any>? = null
    private var destinationMarker: MapMarker<Any>? = null
    private var fareLiveData: MapMarker<Any>? = null
    private var locationMarker: MapMarker<Any>? = null
    private var markers: ArrayList<MapMarker<Any>>? = null
    private var timer: CountDownTimer? = null
    private var bookRowId: Long = 0
    private var phoneNumber: String? = null
    private var cancelBookDialog: b0? = null
    private var isEditDestination = false
    var listView: RecyclerView? = null
    private lateinit var bookId: String
    private var tripId: String? = null
    private var remarkIssue: String = ""
    private val emergencyContacts: MutableList<EmergencyContact> = ArrayList()
    var position: Int = -1
    var canRefresh = true
    var selectedPosition = -1
    var items = ArrayList<Any>()
    private var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * The presenter is told about the request before the asynchronous fetch starts. The callback
     * may arrive after the fragment is detached, so a null fix or a non-added fragment is dropped
     * instead of being pushed to the presenter.
     */
    private fun fetchCurrentLocation() {
        getPresenter()!!.onLocationRequested(bookId)
        fetchLastLocation {
            if (it != null && isAdded){
                getPresenter()?.updateLocation(it.latitude, it.longitude, bookId)
            }
        }
    }

    /**
     * A null state leaves the current edit flag and every bound view untouched.
     */
    private fun onDestinationEdit(book: Booking, state: DestinationState?) {
        state?.let {
            val hasExtra = !book.extraDestination.isNullOrEmpty()
            // Destination editing is allowed only when the state asks for it, the booking status
            // is 4, there are no extra destinations and the booking is not multi-point. A null
            // isMultiPoints counts as not multi-point.
            isEditDestination = it.isEditDestination
                    && book.status == 4
                    && !hasExtra
                    && book.isMultiPoints != true
            bindDestination(book)
            if (book.isChauffeur || book.isIntercity) {
                bindBookContent(book)
            }
            if (book.isCarHailing) {
                bindStreetHailing(book)
            }
        }
    }

    private fun onPassengerPhones(list: ArrayList<String>?) {
        list?.let {
            updatePassengerPhone(it)
        }
    }

    private fun onDetailValue(value: Any?) {
        when (value) {
            is String -> showMessageDialog(value)
            is Int -> onDialogButton(value)
            else -> {}
        }
    }

    private fun onBookIdUpdate(pair: Pair<String?, Int?>?) {
        // Updates for other bookings are ignored. A null pair never matches, because bookId is a
        // non-null lateinit value.
        if (pair?.first == bookId) {
            onStatusChanged(pair?.second)
        }
    }

    private fun onPackageCompleted(book: Booking, response: MenuDetailResponse?) {
        response ?: return
        bindPackageInfo(book, response)
    }

    private fun onDocumentsReady(response: MenuDetailResponse?) {
        response ?: return
        // Each valid entry hides the document button, the map and the booking layout, then appends
        // its own field view. Several valid entries therefore stack in viewDynamicOrder, and the
        // hides simply repeat.
        response.data?.forEach {
            if (it.validData) {
                (findCachedView(ViewIds.btn_document) as FloatingActionButton).hide()
                (findCachedView(ViewIds.map) as QUpMap).hide()
                (findCachedView(ViewIds.cst_book) as ConstraintLayout).hide()
                // The non-null assertion throws if viewOrderFood is not in the current layout.
                findCachedView(ViewIds.viewOrderFood)!!.show()
                val fieldView = createFieldView(it, requireActivity())
                (findCachedView(ViewIds.viewDynamicOrder) as LinearLayout).addView(fieldView.view)
            }
        }
    }

    private fun onLocationAddress(address: Address?) {
        if (address != null) {
            onLocationUpdated(address)
        } else {
            showChangeDestinationError()
        }
    }

    private fun onTimerTick(tick: Long?) {
        requestLocation()
    }

    private fun onBookCancelDialog(book: Booking, flightInfo: FlightInfo) {
        val activity = requireActivity()
        val isEdit = getPresenter()!!.isFlightEditable()
        val bookDialog = BookDialog(activity, flightInfo, isEdit, book)
        bookDialog.show()
    }

    private fun onDetailImage(imageUrl: String?) {
        // With a usable URL the image keeps its visibility and opens the photo/signature dialog on
        // click. With a null or empty URL it is hidden instead.
        if (!imageUrl.isNullOrEmpty()) {
            (findCachedView(ViewIds.imvDetailItemValue) as ImageView).setOnSafeClickListener {
                showPhotoSignatureDialog(imageUrl)
            }
        } else {
            (findCachedView(ViewIds.imvDetailItemValue) as ImageView).hide()
        }
    }

    private fun onErrorMessage(messageRes: Int) {
        activity?.showMessage(messageRes)
    }

    private fun messageHandler(): (String) -> Unit = { showMessageDialog(it) }

    private fun onFetchFare(book: Booking, update: BookUpdate?) {
        // A missing update, response or ETA fare stores 0.0, so the card always receives a number,
        // never null.
        totalFare = update?.response?.etaFare ?: 0.0
        // Car-hailing bookings show the fare in the street-hailing fare card; all other bookings
        // use the bottom booking card.
        if(book.isCarHailing) {
            bindBookCard(findCachedView(ViewIds.cst_st_fare) as LinearLayout, book, totalFare)
        }else{
            bindBookCard(findCachedView(ViewIds.ll_book_bottom) as LinearLayout, book, totalFare)
        }
    }

    private fun onSwitchState(flag: Boolean, state: DriverStatus?) {
        // A null status means the switch did not take effect. The toggle is set to the opposite of
        // the flag and a loading indicator is shown.
        if (state == null) {
            val switchTurnOn = (findCachedView(ViewIds.ll_book_content) as LinearLayout)
                    .findViewById<SwitchCompat>(ViewIds.swt_book_off)
            switchTurnOn?.isChecked = !flag
            showLoading()
        } else {
            bus.post(SwitchStateEvent(true))
            // Socket status 1 selects the ic_driver marker; any other status selects ic_driver_un.
            val markerId = if (getPresenter()!!.currentSocketStatus() == 1) R.drawable.ic_driver else R.drawable.ic_driver_un
            driverIcon?.setIcon(
                markerId
            )
        }
    }

    private fun onBookDetailsTrip(pair: Pair<Any?, Any?>) {
        if (bookId == pair.first) {
            if (pair.second == recipient?.order) {
                openBookDetails()
            }
        }
    }

    private fun onBookingEvent(trip: TripUpdate?) {
        // The stored fare changes only when the trip carries a total fare, otherwise the previous
        // value is kept. The details are rebound either way.
        trip?.response?.totalFare?.let { totalFare = it }
        getCurrentBook()?.let {
            bindBookDetails(it)
        }
    }

    private fun onPhotoInstructions(bookRecipient: DeliveryInfo.Recipient?, pair: Pair<Any?, Collection<*>>){
        // Arrival location is requested only when the instructions belong to this recipient's
        // order and at least one is present; an empty collection shows an alert instead.
        if (pair.first == bookRecipient?.order) {
            if (pair.second.isNotEmpty())
                requestArrivalLocation()
            else activity?.let { it.showAlertRes(R.string.error_update_image_instruction, false) }
        }
    }

    private fun onNavigationPayment(pair: Pair<Any?, Any?>) {
        // Route updates are ignored until a location is known. The unchecked cast throws if the
        // second value is not a RouteInfo.
        if (hasLocation) {
            if (pair.first == bookId) {
                updateRoute(pair.second as RouteInfo)
            }
        }
    }

    private fun onPassengerList(list: List<EmergencyContact>?) {
        // A null list both clears the contacts and hides the list; a non-null list, even an empty
        // one, replaces them and leaves visibility alone.
        if (list != null) {
            emergencyContacts.clear()
            emergencyContacts.addAll(list)
        } else {
            emergencyContacts.clear()
            listView?.hide()
        }
    }

    companion object {
        /**
         * The arguments use the keys bookId, tripId, position and recipient, so any reader of the
         * arguments must use these exact keys. tripId and recipient may be stored as null.
         */
        fun newInstance(bookId: String, tripId: String?,position:Int ,recipient: DeliveryInfo.Recipient?): BookDetailFragment {
            val fragment = BookDetailFragment()
            val args = Bundle().apply {
                putString("bookId", bookId)
                putString("tripId", tripId)
                putInt("position", position)
                putSerializable("recipient", recipient)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
