/*
 * Runs the driver's screen for one booking. The booking is read from the BooksViewModel presenter
 * by bookId; its details, stops, fares and delivery contacts are bound into the views, markers and
 * the route are drawn on the map, and taps become presenter calls. Input arrives three ways:
 * LiveData posted by the view model, Otto bus events in the @Subscribe methods, and
 * requestLocation callbacks that mostly end in onLocationUpdated or onLocationReceived.
 * onViewCreated must run first, since it fills the lateinit bookId before any binding. onResume
 * starts the periodic refresh and onPause stops it. Route points, distances, markers, the
 * countdown's elapsed time and bottom sheet heights are shared across methods.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.PolyUtil
import com.huawei.hms.maps.model.Polyline as HuaweiPolyline
import com.ncorti.slidetoact.SlideToActView
import com.qupworld.lib.ui.ImageView
import com.qupworld.lib.ui.TextView
import com.qupworld.mapprovider.map.QUpMap
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.location.LocationActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.ralvalix.driver.ui.note.NoteActivity
import com.squareup.otto.Subscribe
import com.tencent.tencentmap.mapsdk.maps.model.Polyline as TencentPolyline
import de.hdodenhof.circleimageview.CircleImageView
import global.taas.wez.driver.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_book_detail.*
import unnamed.DeliveryInfo.Recipient
import org.json.JSONObject

/**
 * Built by newInstance, which stores bookId, tripId, position and recipient as arguments.
 * onViewCreated reads them back, or reads the same keys from saved state after a recreation, and
 * onSaveInstanceState writes them again. The presenter field comes from BaseAppFragment typed to
 * BooksViewModel. Almost every method dereferences it with !!, which throws when it is null.
 */
class BookDetailFragment @Inject constructor() : BaseAppFragment<BooksViewModel>() {
    /**
     * The delivery recipient this page was opened for. Its order is matched against
     * deliveryInfo.recipients to find the current drop-off. When it is set, bindBooking swaps the
     * other sections for the recipient's note and contact rows, observeLocations skips the contact
     * list, and the arriving button calls the help centre instead of starting a no-show.
     */
    private var recipient: DeliveryInfo.Recipient? = null
    /**
     * Rebuilt by takePhoto on each call to hold the permissions still missing. When it ends up
     * non-empty, those permissions are requested with code 103 and the camera is not opened on
     * that call.
     */
    private var bookIds: ArrayList<String>? = null
    /**
     * Where the camera writes its picture. takePhoto sets it from CropActivity.createImageUri and
     * passes it as EXTRA_OUTPUT, and onActivityResult for request 3 hands it to openCropper. If
     * creating the URI throws, the value from an earlier call is kept.
     */
    private var imageUri: Uri? = null
    private var paymentType: String? = null
    private var isAddCard: Boolean = false
    /**
     * The previous location seen by onLocationReceived. Each new location adds its distanceTo this
     * one into the latitude field, the running distance that decides when the refresh is restarted
     * and when the route is requested again.
     */
    private var lastLocation: Location? = null
    private var lastLatitude: Double = 0.0
    private var lastDistance: Double = 0.0
    private var lastStatus: Int = 0
    private var cancelStatus: Int = 0
    private var historyIndex: Int = 0
    private var isReturnRoute: Boolean = false
    private var routePoints: ArrayList<LatLng>? = null
    /**
     * The latest total fare. onFetchFare always sets it, using 0.0 when the update carries no ETA
     * fare. onBookingEvent and onBookingResponse overwrite it only when their response has a
     * total.
     */
    private var totalFare: Double? = null
    /**
     * The subscription of the periodic refresh started by startBookingRefresh. cancelTimer
     * disposes it, and startBookingRefresh calls cancelTimer first, so at most one interval runs
     * at a time.
     */
    private var bookingState: Disposable? = null

    /**
     * While false, onLocationReceived returns at once, updateRoute and onNavigationPayment draw
     * nothing, requestCurrentLocation leaves the camera where it is, bindBook skips
     * requestCurrentLocation, and onDriverLocationResponse does not create the shared-location
     * dot.
     */
    var hasLocation = false

    /**
     * The driver's own marker. onLocationReceived creates it on the first location, with ic_driver
     * when getDriverStatus() is 1 and ic_driver_un otherwise. animateMarker moves it,
     * onSwitchState swaps its icon, and resetMapMarkers drops it and adds it again.
     */
    private var driverIcon: MapMarker<Any>? = null
    /**
     * The marker at the booking's current target. onLocationUpdated(Address) moves it when it
     * exists and creates it otherwise. resetMapMarkers sets it to null before clearing the map and
     * rebuilds it from buildBookMarker, and fitMapBounds reads its position.
     */
    private var destinationMarker: MapMarker<Any>? = null
    /**
     * The dot showPickupDot places on layer 2 at the booking's geo. onDriverLocationResponse
     * removes it when sharing stops, creates it when sharing starts, and otherwise recolours it
     * (blue while live, grey after timeout) and animates it to the new position. resetMapMarkers
     * adds its position to the camera bounds.
     */
    private var fareLiveData: MapMarker<Any>? = null
    private var locationMarker: MapMarker<Any>? = null
    /**
     * Numbered markers for the other bookings of an intercity trip (addRouteMarkers) or the other
     * recipients of a delivery (addRecipientMarkers). Each of those methods assigns a new list
     * before adding to it.
     */
    private var markers: ArrayList<MapMarker<Any>>? = null
    private var timer: CountDownTimer? = null
    /**
     * Milliseconds of the no-show countdown already elapsed. onViewCreated restores it with
     * getBookDuration, each tick of startCountdown rewrites it, and onDestroyView saves it with
     * setBookDuration, so the countdown resumes rather than restarting. Example: a 5-minute
     * countdown left after 120000 ms resumes with 180000 ms to go.
     */
    private var bookRowId: Long = 0
    private var phoneNumber: String? = null
    private var cancelBookDialog: AlertDialog? = null
    /**
     * Whether the destination may be edited. Only onDestinationEdit writes it and
     * destinationClickable reads it, so anything bound before the fleet info arrives treats the
     * destination as fixed.
     */
    private var isEditDestination = false
    var listView: RecyclerView? = null
    private lateinit var bookId: String
    var tripId: String? = ""
    private var remarkIssue: String = ""
    /**
     * Filled from the contacts LiveData by onPassengerList. The SOS dialog's
     * EmergencyContactAdapter is built over this same list object, so it is changed in place with
     * clear and addAll rather than replaced.
     */
    private val emergencyContacts: MutableList<EmergencyContact> = ArrayList()
    /**
     * The stop number passed in by newInstance. bindBooking writes it into tvDropNumber for
     * intercity bookings and for deliveries with more than one recipient. It holds -1 only until
     * onViewCreated reads the arguments, where a missing value becomes 0.
     */
    private var position: Int = -1
    /**
     * Lets bindBooking show the guide helper only the first time it binds a super-helper booking
     * in this fragment; that first call sets it false.
     */
    private var canRefresh = true
    /**
     * The position uploadFile sends with the next photo. handleDelivery sets 1234 and
     * collectGoodsPhotos 1235 before the capture dialog opens, and onActivityResult and
     * openCropper pass the value on unchanged.
     */
    var selectedPosition = -1
    /**
     * Every polyline drawPolyline added, of whichever map SDK's type. clearMapOverlays removes
     * each from the map and empties the list before the next route is drawn.
     */
    var items = ArrayList<Any>()
    /**
     * Views found by findCachedViewById, keyed by view id, so a later lookup of the same id skips
     * the findViewById search.
     */
    private var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * The presenter is told a location was requested before any location arrives. The callback may
     * come after the fragment is detached, so the position is sent with updateLocation only when
     * it is non-null and isAdded is true.
     */
    private fun fetchCurrentLocation() {
        presenter!!.onLocationRequested(bookId)
        requestLocation {
            if (it != null && isAdded){
                presenter?.updateLocation(it.latitude, it.longitude, bookId)
            }
        }
    }

    /**
     * Editing is allowed only when the fleet state allows it, the booking is at status 4, it has
     * no extra destination and isMultiPoints is not true. Example: a status-4 booking with one
     * extra destination gets false even when the fleet allows editing. The destination views, the
     * content card (chauffeur or intercity) and the street-hailing layout (car hailing) are then
     * bound again so the edit controls follow the new value. A null state changes nothing.
     */
    private fun onDestinationEdit(book: Booking, state: DestinationState?) {
        state?.let {
            val hasExtra = !book.extraDestination.isNullOrEmpty()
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

    /**
     * A null list is ignored; otherwise updatePassengerPhone picks the number callPassenger will
     * dial.
     */
    private fun onPassengerPhones(list: ArrayList<String>?) {
        list?.let {
            updatePassengerPhone(it)
        }
    }

    /**
     * The messages LiveData carries either a text, shown as a snackbar by showMessageDialog, or a
     * dialog button id, routed by onDialogButton. Values of any other type are dropped.
     */
    private fun onDetailValue(value: Any?) {
        when (value) {
            is String -> showMessageDialog(value)
            is Int -> onDialogButton(value)
            else -> {}
        }
    }

    /**
     * Status events are pairs of booking id and status. Only those for this page's booking reach
     * onStatusChanged; a null pair never matches, because bookId is a non-null string.
     */
    private fun onBookIdUpdate(pair: Pair<String?, Int?>?) {
        if (pair?.first == bookId) {
            onStatusChanged(pair?.second)
        }
    }

    /**
     * Runs when the single recipient's menu details load; a null response leaves the package info
     * as it was.
     */
    private fun onPackageCompleted(book: Booking, response: MenuDetailResponse?) {
        response ?: return
        bindPackageInfo(book, response)
    }

    /**
     * Each valid item of the merchant's menu hides the document button, the map and the booking
     * layout, shows viewOrderFood and appends a view built by MenuItemViewFactory to
     * viewDynamicOrder. When no item is valid nothing changes. Items are appended to whatever
     * viewDynamicOrder already holds.
     */
    private fun onDocumentsReady(response: MenuDetailResponse?) {
        response ?: return
        response.data?.forEach {
            if (it.validData) {
                (findCachedViewById(ViewIds.btn_document) as FloatingActionButton).hide()
                (findCachedViewById(ViewIds.map) as QUpMap).hide()
                (findCachedViewById(ViewIds.cst_book) as ConstraintLayout).hide()
                findCachedViewById(ViewIds.viewOrderFood)!!.show()
                val fieldView = MenuItemViewFactory.createView(it, requireActivity())
                (findCachedViewById(ViewIds.viewDynamicOrder) as LinearLayout).addView(fieldView.view)
            }
        }
    }

    /**
     * The answer to confirmDestinationChange. A non-null address is the accepted destination and
     * is drawn by onLocationUpdated(Address); null shows the change-destination error alert.
     */
    private fun onLocationAddress(address: Address?) {
        if (address != null) {
            onLocationUpdated(address)
        } else {
            showChangeDestinationError()
        }
    }

    /**
     * The tick count is not used. Every tick of the refresh interval only asks for a location,
     * which then flows through onLocationReceived.
     */
    private fun onTimerTick(tick: Long?) {
        requestLocation()
    }

    /**
     * Shows the flight details loadFlightInfo fetched in a BookDialog; isFlightEditable from the
     * presenter is passed as the dialog's edit flag.
     */
    private fun onBookCancelDialog(book: Booking, flightInfo: FlightInfo) {
        val activity = requireActivity()
        val isEdit = presenter!!.isFlightEditable()
        val bookDialog = BookDialog(activity, flightInfo, isEdit, book)
        bookDialog.show()
    }

    /**
     * With an image URL, tapping imvDetailItemValue opens that URL in showPhotoSignatureDialog,
     * whose non-capture branch loads it into an image. Without one, hide() is called on the view.
     */
    private fun showFare(imageUrl: String?) {
        if (!imageUrl.isNullOrEmpty()) {
            (findCachedViewById(ViewIds.imvDetailItemValue) as ImageView).setOnUserClickListener {
                showPhotoSignatureDialog(imageUrl)
            }
        } else {
            (findCachedViewById(ViewIds.imvDetailItemValue) as ImageView).hide()
        }
    }

    private fun onErrorMessage(messageRes: Int) {
        activity?.showAlertRes(messageRes, false)
    }

    private fun messageHandler(): (String) -> Unit = { showMessageDialog(it) }

    /**
     * Picks the card container by booking type: the street-hailing fare card for car hailing, the
     * bottom card otherwise. A null update, or one without an ETA fare, makes totalFare 0.0 before
     * the card is bound with it.
     */
    private fun onFetchFare(book: Booking, update: BookUpdate?) {
        totalFare = update?.response?.etaFare ?: 0.0
        if(book.isCarHailing) {
            bindBookCard(findCachedViewById(ViewIds.cst_st_fare) as LinearLayout, book, totalFare)
        }else{
            bindBookCard(findCachedViewById(ViewIds.ll_book_bottom) as LinearLayout, book, totalFare)
        }
    }

    /**
     * A null driver status means the change did not go through: the book-off switch is set to the
     * opposite of flag and showLoading is called. A non-null status posts SwitchStateEvent(true)
     * on the bus and refreshes the driver marker's icon from getDriverStatus().
     */
    private fun onSwitchState(flag: Boolean, state: DriverStatus?) {
        if (state == null) {
            val switchTurnOn = (findCachedViewById(ViewIds.ll_book_content) as LinearLayout)
                    .findViewById<SwitchCompat>(ViewIds.swt_book_off)
            switchTurnOn?.isChecked = !flag
            showLoading()
        } else {
            bus.post(SwitchStateEvent(true))
            val markerId = if (presenter!!.getDriverStatus() == 1) R.drawable.ic_driver else R.drawable.ic_driver_un
            driverIcon?.setIcon(
                markerId
            )
        }
    }

    /**
     * A delivery order event opens the books screen only when it names this booking and its order
     * equals the page's recipient's. With no recipient, the comparison is against null, so only an
     * event whose order is null matches.
     */
    private fun onBookDetailsTrip(pair: Pair<Any?, Any?>) {
        if (bookId == pair.first) {
            if (pair.second == recipient?.order) {
                openBookDetail()
            }
        }
    }

    /**
     * The trip update's total fare replaces totalFare only when present. The shared-ride layout is
     * rebound either way, provided the booking is still stored.
     */
    private fun onBookingEvent(trip: TripUpdate?) {
        trip?.response?.totalFare?.let { totalFare = it }
        getCurrentBook()?.let {
            bindBookDetails(it)
        }
    }

    /**
     * The upload result counts only when its order matches the given recipient's. A non-empty list
     * asks for a fresh location, so the status action runs again through onLocationUpdated with
     * the photo now on record; an empty list shows the image-instruction error.
     */
    private fun onPhotoInstructions(bookRecipient: DeliveryInfo.Recipient?, pair: Pair<Any?, Collection<*>>){
        if (pair.first == bookRecipient?.order) {
            if (pair.second.isNotEmpty())
                requestArrivalLocation()
            else activity?.let { it.showAlertRes(R.string.error_update_image_instruction, false) }
        }
    }

    /**
     * Route events are pairs of booking id and route. The second value is cast to RouteInfo, and
     * nothing is drawn while hasLocation is false or when the id belongs to another booking.
     */
    private fun onNavigationPayment(pair: Pair<Any?, Any?>) {
        if (hasLocation) {
            if (pair.first == bookId) {
                updateRoute(pair.second as RouteInfo)
            }
        }
    }

    /**
     * A non-null list replaces the emergency contacts in place. Null empties them and hides
     * listView, which may itself be null here.
     */
    private fun onPassengerList(list: List<EmergencyContact>?) {
        if (list != null) {
            emergencyContacts.clear()
            emergencyContacts.addAll(list)
        } else {
            emergencyContacts.clear()
            listView?.hide()
        }
    }

    /**
     * Set from presenter.promoApplied() in onViewCreated and to true by promoCodeListener. While
     * true, fares of bookings that are neither delivery nor intercity are shown as
     * totalWithoutPromo.
     */
    private var promoApplied = false
    /**
     * The fare bindBookCard shows for the digital meter and shared-ride cards. handlePaymentResult
     * sets it from the shared ride's fare. It is separate from the local fare values computed
     * inside bindBook and bindBookDetails2.
     */
    private var fare: Double? = null

    /**
     * Drawn as the number on intercity and multi-recipient markers, and used by setMapPadding as
     * the bottom padding when no value is passed.
     */
    private var currentIndex: Int = 0
    private val destinationClickable: Boolean get() = isEditDestination
    // view
    private var recyclerView: RecyclerView? = null

    /**
     * Fills the header and info areas: additional services, passenger and luggage counts, the note
     * or helper instructions, promo and founder-fund tags, the fare on top, delivery tags and the
     * call button. It then runs bindBookDetails2, the content card for chauffeur or intercity, the
     * digital meter card, the bottom sheet and the arrived-button choice, in that order, and
     * starts observing fleet info and contacts. bindBook2 runs it before bindBooking;
     * promoCodeListener reruns it alone.
     */
    fun bindBook(gm: Booking) {
        val listAdditionServices = gm.services
        val arrNames = ServiceItem.names(gm.services)
        if (!arrNames.isNullOrEmpty()) {
            tvAdditionalNew?.setVisible()
            tvAdditional?.setVisible()
            tvAdditionalNew?.text = arrNames.joinToString(", ")
            tvAdditional?.text = arrNames.joinToString(", ")
        } else {
            tvAdditionalNew?.setInvisible()
            tvAdditional?.setInvisible()
        }
        // ==> Display Additional Services:
        tvAdditionalNew.setOnUserClickListener {
            showServicesInfo(listAdditionServices, gm.currencyISO)
        }
        tvAdditional.setOnUserClickListener {
            showServicesInfo(listAdditionServices, gm.currencyISO)
        }
        // Transport bookings move the passenger and luggage counts onto one bottom line. That line
        // is written only when both numbers are known; the separate fields are still refilled by
        // the lines that follow.
        if (gm.isTransport) {
            tv_psg_name.setInvisible()
            tv_pax_number.setInvisible()
            tv_pax_luggage.setInvisible()
            if (gm.paxNumber != null && gm.luggageNumber != null) {
                tv_pax_luggage_bottom.setVisible()
                tv_pax_luggage_bottom.text = getString(R.string.pax_luggage_number, gm.paxNumber?.toString(), gm.luggageNumber?.toString())
            }
        }
        // An empty or missing passenger name falls back to the no_name string.
        tv_psg_name.text = if (gm.psgName.isNullOrEmpty()) getString(R.string.no_name) else gm.psgName
        if (gm.paxNumber == null) {
            tv_pax_number.setInvisible()
        } else {
            tv_pax_number.text = gm.paxNumber.toString()
        }
        if (gm.luggageNumber == null) {
            tv_pax_luggage.setInvisible()
        } else {
            tv_pax_luggage.text = gm.luggageNumber.toString()
        }
        // Super-helper bookings use their instructions in place of the note, with a detail icon.
        // When instructions is null, the note view is left as it was.
        if (gm.superHelper) {
            val instructions = gm.instructions
            if (instructions != null) {
                tvNoteNew.setVisible()
                tvNoteNew.hint = getString(R.string.items_to_get)
                tvNoteNew.text = instructions.content
                tvNoteNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_detail, 0)
                // Open the note screen with the helper instructions:
                tvNoteNew.setOnUserClickListener {
                    startActivity(NoteActivity.createIntent(requireActivity(), instructions))
                }
            }
        } else {
            // The plain note is used only when it is non-empty and the booking is not food or
            // mart. Tapping it shows the full note in a styled dialog.
            if (!gm.note.isNullOrEmpty() && !gm.isFoodOrMart) {
                tvNoteNew.text = gm.note
                tvNoteNew.setVisible()
                tvNoteNew.setOnUserClickListener {
                    activity?.let { showStyledMessage(it, R.string.note, gm.note!!) }
                }
            } else tvNoteNew.setInvisible()
        }

        val hasDestinations = presenter!!.hasDestinations(gm.vehicleType)
        // Delivery and intercity bookings always use fare; any other booking uses
        // totalWithoutPromo once a promo is applied. Example: with a promo applied, fare 8.0 and
        // totalWithoutPromo 10.0, a ride shows 10.0 and a delivery shows 8.0.
        val fare = if (gm.isDelivery) gm.fare else if (gm.isIntercity) gm.fare
        else if (promoApplied) gm.totalWithoutPromo else gm.fare
        // True only when that fare is exactly 0.0, there is no destination and typeRate is 0. It
        // then keeps the fare on top hidden, unless the booking is intercity or founder-fund.
        val showServices =
            fare == 0.0 && gm.destination == null && gm.typeRate == 0
        val founderFund = gm.isFounderFund
        val promoValue = gm.promoValue

        if (promoValue.isNullOrEmpty()) tv_promo_on_top.setInvisible() else {
            tv_promo_on_top.setVisible()

            // Founder-fund promos show the founder_fund label and an icon. Tapping the icon starts
            // the founder URI only when the fleet has a founder-fund page.
            if (founderFund) {
                imvDetailFounderFund.setVisible()
                tv_promo_on_top.text = getString(R.string.founder_fund)
                imvDetailFounderFund.setOnUserClickListener {
                    if (!getFounderSponsor().isNullOrEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("com.example.driver.founder:"))
                        startActivity(intent)
                    }
                }
            }
        }

        // Founder-fund bookings always show gm.fare, ignoring the promo choice above. Otherwise
        // the chosen fare shows when the vehicle type has destinations and showServices is false,
        // or for any intercity booking. Null fares are formatted as 0.0.
        if (founderFund) {
            tv_eta_fare_on_top.text = CurrencyFormatter.format(gm.currencyISO, gm.fare ?: 0.0)
            tv_eta_fare_on_top.setVisible()
        } else if ((hasDestinations && !showServices) || gm.isIntercity) {
            tv_eta_fare_on_top.text = CurrencyFormatter.format(gm.currencyISO, fare ?: 0.0)
            tv_eta_fare_on_top.setVisible()
        } else {
            tv_eta_fare_on_top.setInvisible()
        }

        // Fleet info decides whether the destination is editable; missing ids are sent as empty
        // strings. Each emission reruns onDestinationEdit with the booking object bindBook was
        // given.
        presenter?.getFleetInfo(gm.fleetId ?: "", gm.vehicleType ?: "", gm.corporateId ?: "")?.observe(viewLifecycleOwner) {
            onDestinationEdit(gm, it)
        }

        observeLocations()

        //Delivery type
        gm.deliveryInfo?.takeIf { it.cashOnPickUp == true }?.let { _ ->
            tv_delivery_type.setVisible()
            tv_delivery_type.text = tv_delivery_type.context.getString(R.string.cop)
            tv_delivery_type.background = resolveDrawable(tv_delivery_type.context, R.drawable.bg_tag_cop)
        }
        // This block runs after the cash-on-pickup one, so when both flags are true the label and
        // background end as cash on delivery.
        gm.deliveryInfo?.takeIf { it.cashOnDelivery == true }?.let { _ ->
            tv_delivery_type.setVisible()
            tv_delivery_type.text = tv_delivery_type.context.getString(R.string.cod)
            tv_delivery_type.background = resolveDrawable(tv_delivery_type.context, R.drawable.bg_tag_cod)
        }

        // Food and mart orders hide the items-to-get row. Other bookings show it only for
        // shop-for-you and otherwise leave it as the layout had it.
        if (gm.isFoodOrMart) {
            vItemToGet.setInvisible()
            tvItemToGet.setInvisible()
        }
        else {
            gm.deliveryInfo?.takeIf { it.isShopForYou }?.let { _ ->
                vItemToGet.setVisible()
                tvItemToGet.setVisible()
            }
        }

        if (hasLocation) requestCurrentLocation()

        // return@run leaves only this block. The call button is hidden when calls are off and VoIP
        // is not offered, and it is also hidden for airline bookings.
        run {
            if (!presenter!!.isCallEnabled() && !gm.isShowVoip(presenter!!.getVoipSetting())) {
                btn_call.setInvisible()
                return@run
            }
            if (gm.isAirline) {
                btn_call.setInvisible()
            }
        }

        bindBookDetails2(gm)

        if (gm.isChauffeur || gm.isIntercity) {
            bindBookContent(gm)
        }

        // With the digital meter, the info block gives way to the bottom card. That card is bound
        // with the fare field (set by handlePaymentResult), not with the local fare computed
        // above.
        if (gm.showDigitalMeter(presenter!!.getDigitalMeterSetting(gm.vehicleType))) {
            cst_book_info.setInvisible()
            ll_book_bottom.setVisible()
            bindBookCard(ll_book_bottom, gm, this.fare)
        } else ll_book_bottom.setInvisible()
        // The Booking overload of setupBottomSheet, which sizes the info sheet and keeps the map
        // padding in step with it.
        setupBottomSheet(gm)

        updateArrivedButtons()
    }

    /**
     * Deliveries opened for a recipient skip the contact list. Other bookings feed
     * emergencyContacts, which the SOS dialog lists.
     */
    fun observeLocations() {
        if (recipient != null) return
        presenter!!.getContacts().observe(viewLifecycleOwner) {
            onPassengerList(it)
        }
    }

    /**
     * Chauffeur bookings show only the first pending stop in the top list; its edit action follows
     * destinationClickable.
     */
    fun bindDestination(gm: Booking) {
        tvDestination.isClickable = destinationClickable
        if (gm.isChauffeur) {
            val addressFormat = presenter!!.getAddressFormat()
            showLocationList(
                gm.listLocationItems(shouldPickUp = true).firstOrNull(),
                addressFormat
            )
        }
    }

    /**
     * A null extra destination leaves the text empty and collapses its top margin and weight so it
     * takes no room. A present one gets the pad_8 margin and weight 1.
     */
    fun bindExDestination(ld: Address?) {
        llExDestination.setVisible()
        tvExDestination.text = ld?.shortAddress(presenter!!.getAddressFormat())

        val layoutParams = tvExDestination.layoutParams as LinearLayout.LayoutParams
        if (ld == null) {
            layoutParams.topMargin = 0
            layoutParams.weight = 0f
        } else {
            layoutParams.topMargin = resources.getDimension(R.dimen.pad_8).toInt()
            layoutParams.weight = 1f
        }
        tvExDestination.layoutParams = layoutParams
    }

    /**
     * Skipped for food and mart orders and for null responses. Otherwise the package view is
     * emptied and refilled with one row per valid menu item.
     */
    fun bindPackageInfo(gm: Booking, yq: MenuDetailResponse?) {
        if (yq == null || gm.isFoodOrMart) return

        viewPackageInfo.removeAllViews()

        yq.data?.forEach {
            if (it.validData) {
                val viewFactory = MenuItemViewFactory.createView(it, requireActivity())
                viewPackageInfo.addView(viewFactory.view)
            }
        }
    }

    /**
     * Left and right padding are fixed at 8, and the top follows the header's height. With no
     * argument the bottom padding is currentIndex. Any exception thrown by the padding call is
     * swallowed.
     */
    fun setMapPadding(integer: Int? = null) {
        try {
            map.applyPadding(8, cst_top.height, 8, integer ?: currentIndex)
        } catch (_: Throwable) { }
    }

    /**
     * Public variant that forwards a non-null location to onLocationReceived, but only while the
     * fragment is still attached.
     */
    fun requestLocation() {
        requestLocation { location ->
            if (location != null && isAdded) {
                onLocationReceived(location)
            }
        }
    }

    private var passengerPhone: String? = null
    private var expanded = false

    /**
     * Reads the stored booking for bookId. When it is missing, backToMain starts the main screen
     * and finishes the activity as a side effect, so every caller must stop on null.
     */
    private fun getCurrentBook(): Booking? {
        val gm = presenter?.getBook(bookId)
        if (gm == null) backToMain()
        return gm
    }

    /**
     * Binds the fare card, with callers passing the fare to show as d4. The distance comes from
     * the presenter's tracking info, plus the shared ride's own distance for street sharing. z3
     * comes from the car-hailing check or the vehicle-type check, and the on-board count is passed
     * only for street sharing. The card is not clickable here and follows the expanded flag.
     */
    private fun bindBookCard(
        group: ViewGroup?,
        gm: Booking,
        d4: Double?
    ) {
        val t3 = presenter!!
        val w3 = bookId
        val rm = t3.getTrackingInfo(w3)
        val s3 = t3.currencyCode()
        // Example: a tracking distance of 2.5 and a shared-ride distance of 1.0 are formatted
        // together as 3.5; a missing shared-ride distance counts as 0.0.
        val d5 = if (gm.isStreetSharing) {
            rm.distance + (gm.streetSharing?.distance ?: 0.0)
        } else {
            rm.distance
        }
        val s4 = DialogBuilderFactory.formatDistance(requireContext(),
            d5,
            s3
        )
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

    /**
     * The without-driver message is used only when the booking has no pickUpTime, pricingType is
     * not 1 and the presenter is in without-driver mode; every other case asks the standard
     * question. The confirm callback rechecks isAdded because the dialog can outlast the fragment.
     * The cancel request carries pricingType.
     */
    private fun showCancelConfirm() {
        val gm = getCurrentBook() ?: return
        val textMsg = if (gm.pickUpTime != null) {
            getString(R.string.confirm_cancel_booking)
        } else if (gm.pricingType != 1) {
            if (presenter!!.isWithoutDriver()) getString(R.string.confirm_cancel_booking_wod)
            else getString(R.string.confirm_cancel_booking)
        } else {
            getString(R.string.confirm_cancel_booking)
        }
        activity?.let {
            showConfirmDialog(it, textMsg) {
                if (!isAdded) return@showConfirmDialog
                presenter?.let { it1 ->
                    val bookId = bookId
                    it1.cancelBooking(bookId, gm.pricingType)
                }
            }
        }
    }

    /**
     * A null location still reaches the call on the map view, with a null position; only a
     * detached fragment stops it.
     */
    private fun moveToCurrentLocation() {
        requestLocation { location: Location? ->
            val latLng = location?.let { LatLng(it.latitude, location.longitude) }
            if (!isAdded) return@requestLocation
            requireView().findViewById<QUpMap>(ViewIds.map).i(
                childFragmentManager,
                presenter!!.isTrackingEnabled(),
                latLng,
                BookDetailMapCallback(this),
                presenter!!.mapConfig()
            )
        }
    }

    /**
     * The message is chosen by the recipient's order. With no address the order is null, which
     * matches only a recipient whose order is null. A null or empty message leaves the note
     * untouched; otherwise the text is set through HtmlCompat.fromHtml.
     */
    private fun showNote(gm: Booking, b4: DeliveryInfo.DeliveryAddress?) {
        val s3 = if (b4 == null) buildStatusMessage(gm, null)
        else buildStatusMessage(gm, b4.order)
        if (s3.isNullOrEmpty()) return
        setInvisible(
            requireView().findViewById<TextView>(ViewIds.tvNoteNew)
        )
        requireView().findViewById<TextView>(ViewIds.tvNoteNew)
            .text = HtmlCompat.fromHtml(s3, 0)
    }


    /**
     * Stops the booking refresh interval, not arrivalTimer. The isDisposed check keeps an already
     * disposed subscription from being disposed again.
     */
    private fun cancelTimer() {
        bookingState?.let { disposable ->
            if (!disposable.isDisposed) disposable.dispose()
        }
    }

    /**
     * No countdown setting leaves the arriving button alone. An inactive setting hides it. An
     * active one shows it with the no-show label, and starts the countdown only when
     * applyCountDown is set.
     */
    private fun updateArrivalState(gm: Booking) {
        val t3 = presenter!!
        val on = t3.getCountdownSetting()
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

    /**
     * Adds markers for the other shuttle stops. o4, the stop buildBookMarker already marks, is
     * removed from the list first. The last flag passed to listShuttleLocationItems is true when
     * the booking has a current pickup point, as in buildBookMarker.
     */
    private fun addShuttlePoints(
        gm: Booking,
        builder: LatLngBounds.Builder,
        o4: BookingItem?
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
            (puPoints?.let { BookStopUtils.getCurrentPoint(it) })?.let {
                true
            } ?: false
        )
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

    /**
     * z3 is passed on as isArrived. With true, a status-3 booking goes straight to startBookAction
     * as sender; with false it may go to confirmPickUp (intercity) or to startBookAction as buyer
     * when cash is paid on pickup.
     */
    private fun requestArrivalLocation(z3: Boolean = false) {
        requestLocation { location ->
            if (location != null && isAdded) {
                onLocationUpdated(location, z3)
            }
        }
    }


    private fun observeViewModel() {
        val viewLifecycleOwner = viewLifecycleOwner
        val t3 = presenter!!
        // The view model outlives the page: the status it last posted, which an earlier page took (opening this
        // one, say), is not taken again when this page starts observing.
        var replayed = t3.statusEvents.value != null
        t3.statusEvents.observe(viewLifecycleOwner) { given0 ->
            if (replayed) replayed = false else
            onBookIdUpdate(given0
            )
        }
        // so is the message it last posted
        var replayedMessage = t3.messages.value != null
        t3.messages.observe(viewLifecycleOwner) { given0 ->
            if (replayedMessage) replayedMessage = false else
            onDetailValue(given0
            )
        }
    }

    /**
     * Both arrived controls get the same text and tint, so whichever updateArrivedButtons shows
     * matches. A null argument leaves that property unchanged. The slider takes a resolved colour,
     * while the button is tinted from the resource id.
     */
    private fun updateArrivedButton(
        textRes: Int?,
        colorRes: Int? = null
    ) {
        textRes?.let { tr ->
            val slideToActView =
                requireView().findViewById<SlideToActView>(ViewIds.btn_arrived)
            val string = getString(tr)
            slideToActView.setText(string)
            requireView().findViewById<AppCompatButton>(ViewIds.btn_arrived2).setText(tr)
        }

        colorRes?.let { cr ->
            val r3 = resolveColor(requireContext(), cr)
            requireView().findViewById<AppCompatButton>(ViewIds.btn_arrived2).let { button ->
                ViewUtils.setBackgroundTint(button!!, cr)
            }
            requireView().findViewById<SlideToActView>(ViewIds.btn_arrived)!!.outerColor = r3
        }
    }


    /**
     * Marks the other bookings of the current intercity trip. One waiting at status 3 is placed at
     * its pickup, numbered pickUpOrder + 1; any other is placed at its destination, numbered
     * dropOffOrder + 1. Example: pickUpOrder 0 draws 1, and a null order also draws 1. The page's
     * own booking and bookings without coordinates are skipped, and each marked position is added
     * to the camera bounds. The trip's tripId must be non-null.
     */
    private fun addRouteMarkers(builder: LatLngBounds.Builder) {
        val t3 = presenter!!
        val cm = t3.getCurrentTrip()
        if (cm == null) return
        val markersList = ArrayList<MapMarker<Any>>()
        markers = markersList
        val tripId = cm.tripId!!
        for (gm in t3.getBooksForStatus(tripId, cm.tripStatus).orEmpty()) {
            if ((gm.bookId != bookId)) {
                val latLng = if (gm.status == 3) gm.pickup?.latLng
                else gm.destination?.latLng
                if (latLng != null) {
                    markers?.add(
                        addBitmapMarker(
                            loadBitmap(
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


    /**
     * Asks before recording that the cash for the goods was collected from the buyer; the confirm
     * passes the page's recipient.
     */
    private fun confirmCollectCash(
        gm: Booking,
        location: Location
    ) {
        activity?.let {
            showConfirmDialog(it, getString(R.string.confirm_collect_cash)) {
                presenter?.let { p ->
                    p.collectGoodsByBuyer(gm, location, recipient)
                }
            }
        }
    }


    /**
     * Only bookings that share their location get the dot. geo holds longitude first, so LatLng is
     * built from geo[1] and geo[0]. loadLocation is requested for this booking before the marker
     * is placed on layer 2.
     */
    private fun showPickupDot(gm: Booking) {
        if (!gm.isShareLocation) return
        val geo = gm.geo ?: return
        val bitmap = if (gm.isShareTimeout) R.drawable.ic_greydot
        else R.drawable.ic_bluedot
        presenter!!.let { p ->
            val w3 = bookId
            p.loadLocation(w3)
        }
        fareLiveData = addMarker(2, bitmap, LatLng(
            geo[1], geo[0]
        ))
    }


    /**
     * The text changes only when the fleet uses direct payment and the booking has paymentType 13
     * with money left to collect. At statuses 17, 4 and 3 it names the remaining amount, or
     * reminds the driver to collect at the end for cash vehicles. Example: a remaining 12.5 is
     * formatted in the booking's currency into remind_collect_money. Every path ends with one
     * visibility call on tvNoteBalance.
     */
    private fun showBalanceNote(gm: Booking) {
        if (presenter!!.isDirectPayment && gm.paymentType?.let {
                it == 13 && gm.remainingAmount > 0
            } == true) {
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
                setInvisible(requireView().findViewById<TextView>(ViewIds.tvNoteBalance))
                return
            }
            setVisible(requireView().findViewById<TextView>(ViewIds.tvNoteBalance))
            return
        }
        setVisible(requireView().findViewById<TextView>(ViewIds.tvNoteBalance))
    }

    // good photo
    private fun collectGoodsPhotos(
        gm: Booking,
        location: Location,
        s3: String
    ) {
        // Without goods photos the driver is asked for one first: selectedPosition 1235 goes with
        // the upload, and shop-for-you orders ask for the receipt. With photos, collectGoods is
        // called with s3 as the role, which onLocationUpdated passes as sender or merchant.
        if (gm.goodPhotos.isNullOrEmpty()) {
            selectedPosition = 1235
            val message =
                gm.deliveryInfo?.isShopForYou.takeIf { it == true }?.run {
                    getString(R.string.take_photo_receipt)
                } ?: getString(R.string.take_photo_goods)
            showPhotoSignatureDialog(message, true)
        } else {
            presenter!!.collectGoods(gm, location, recipient, s3)
        }
    }


    /**
     * Rebuilds the contact rows: the pickup at position 0, every merchant at 1, and recipients at
     * index + 2, so three recipients take positions 2, 3 and 4. Nothing happens without delivery
     * info or a recipient list. Removing a recipient rebinds the whole page.
     */
    private fun showDeliveryInfo(gm: Booking) {
        val deliveryInfo = gm.deliveryInfo ?: return
        val size = deliveryInfo.recipients?.size ?: return
        val selectMode = presenter!!.viewMode

        requireView().findViewById<LinearLayout>(ViewIds.viewPersonalInfo).removeAllViews()
        deliveryInfo.pickup?.takeIf { it.address != null }?.let {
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
                    openPackageInfo(gm, 0)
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
                    openPackageInfo(gm, index)
                }),
                onRemoveListener = ({
                    onRecipientRemoved()
                }),
                onInfoUpdatedListener = RecipientCallback(gm, this)
            )
            requireView().findViewById<LinearLayout>(ViewIds.viewPersonalInfo).addView(recipientView)
        }

        // update package info
        if (size > 1) {
            setVisible(requireView().findViewById<LinearLayout>(ViewIds.viewPackageInfo))
        } else {
            // single recipient: load the menu of the first merchant or recipient
            setInvisible(requireView().findViewById<LinearLayout>(ViewIds.viewPackageInfo))

            // For a single recipient, the menu comes from the first merchant for shop-for-you or
            // from the first recipient otherwise. Without menu data the method ends here; a loaded
            // menu reaches bindPackageInfo through onPackageCompleted.
            val menu = if (deliveryInfo.isShopForYou) {
                deliveryInfo.merchants?.get(0)?.menuData
            } else {
                deliveryInfo.recipients?.get(0)?.menuData
            } ?: return

            presenter!!.getMenuDetail(
                menu,
                gm.currencyISO ?: ""
            ).observe(viewLifecycleOwner) {
                onPackageCompleted(gm, it)
            }
        }
    }

    private var adapter: MapMarker<Any>? = null

    /**
     * Switches to the shared-ride layout: header, stop position and shuttle slide are shown, the
     * street and hailing panes are hidden and the map's margins are zeroed. The ride's navigate,
     * call and passenger actions are bound through BookDetailRenderer, then the fare card and the
     * slide sheet. requireOf throws when an id is missing, so the layout must hold every one of
     * these views.
     */
    fun bindBookDetails(book: Booking) {
        val topToolbar = requireOf<ConstraintLayout>(ViewIds.cst_top)
        topToolbar?.setVisible()

        val bookHeader =
            requireOf<ConstraintLayout>(ViewIds.cst_bottom)
        bookHeader?.setVisible()

        requireOf<View>(ViewIds.slide_shuttle)?.setVisible()
        requireOf<View>(ViewIds.slide_street)?.setInvisible()
        requireOf<View>(ViewIds.fl_street_hailing)?.setInvisible()

        if (presenter!!.isBackAllowed()) {
            requireOf<ImageButton>(ViewIds.sl_imv_back)?.setInvisible()
            requireOf<ImageButton>(ViewIds.sl_imv_back)
                ?.setOnUserClickListener { activity?.onBackPressed() }
        } else {
            requireOf<ImageButton>(ViewIds.sl_imv_back)?.setVisible()
        }
        val map = requireOf<QUpMap>(ViewIds.map)
        (map?.layoutParams as? ConstraintLayout.LayoutParams)?.setMargins(0, 0, 0, 0)

        // This local bookId shadows the field for the rest of the method; the text uses
        // book.bookId.
        val bookId = requireOf<TextView>(ViewIds.tv_st_book_id)
        bookId.text = String.format(Locale.US, "#%s", book.bookId)

        val position = requireOf<TextView>(ViewIds.tv_st_position)
        position?.setVisible()

        val header =
            requireOf<ConstraintLayout>(ViewIds.cst_st_header)
        header?.setVisible()
        requireOf<FloatingActionButton>(ViewIds.btn_st_location)?.setOnUserClickListener { moveToCurrentLocation() }

        requireOf<FloatingActionButton>(ViewIds.btn_st_sos)?.setOnUserClickListener {
            onSosClick()
        }

        BookDetailRenderer.bind(
            view = requireOf<LinearLayout>(ViewIds.ll_info_st),
            book = book,
            fromShuttle = true,
            nextCardText = presenter!!.getDriverCardText(),
            onNavigateClick = {
                showNavigationDialog()
            },
            onCancelCall = {
                callPassenger(true)
            },
            callAction = {
                onOrderSelected(it)
            }
        )

        // Card total here
        requireOf<LinearLayout>(ViewIds.cst_st_fare)?.let { bindBookCard(it, book, fare) }
        val fareLayout = requireOf<LinearLayout>(ViewIds.cst_st_fare)
        setupBottomSheet(fareLayout, BottomSheetBehavior.from(requireOf<NestedScrollView>(ViewIds.ll_slide)))
    }

    /**
     * The book-off choices map to minutes: 0 for until this job ends, then 15, 30 and 60, each
     * sent by toggleOffline. No sets the switch back to the opposite of isBookOn. Touches outside
     * the dialog do not dismiss it.
     */
    fun showOfflineDialog(isBookOn: Boolean) {
        val builder = requireActivity().createDialogBuilder()
        val content = layoutInflater.inflate(R.layout.dialog_confirm_book_off, null, false)
        val btnNo = content.findViewById<TextView>(R.id.btnNo)
        val btn15Min = content.findViewById<TextView>(R.id.btn15Min)
        val btn30Min = content.findViewById<TextView>(R.id.btn30Min)
        val btn1Hour = content.findViewById<TextView>(R.id.btn1Hour)
        val btnUntil = content.findViewById<TextView>(R.id.btnUntil)
        val tvMessage = content.findViewById<TextView>(R.id.tvMess)

        tvMessage.setText(R.string.confirm_go_to_offline)
        btnUntil.setText(R.string.until_finis_this_job)

        builder.setView(content)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)

        btnNo.setOnUserClickListener {
            requireOf<LinearLayout>(ViewIds.ll_book_content).findViewById<SwitchCompat>(ViewIds.swt_book_off)?.isChecked =
                !isBookOn
            dialog.cancel()
        }
        btn15Min.text = getString(R.string.format_min, "15")
        btn30Min.text = getString(R.string.format_min, "30")
        btn1Hour.text = getString(R.string.format_hour, "1")
        btnUntil.setOnUserClickListener {
            toggleOffline(isBookOn, 0, dialog)
        }
        btn15Min.setOnUserClickListener {
            toggleOffline(isBookOn, 15, dialog)
        }
        btn30Min.setOnUserClickListener {
            toggleOffline(isBookOn, 30, dialog)
        }
        btn1Hour.setOnUserClickListener {
            toggleOffline(isBookOn, 60, dialog)
        }
        dialog.show()
    }

    // Payment reminder for the recipient with the given order, by booking status and payment type
    fun buildStatusMessage(book: Booking, recipientIndex: Int?): String? {
        // Returns null when the booking has no delivery info or no recipient has the given order,
        // before any message is built.
        val status = book.status
        val deliveryInfo = book.deliveryInfo ?: return null
        val recipient = deliveryInfo.recipients
            ?.firstOrNull { it.order == recipientIndex }
            ?: return null
        val paymentType = book.paymentType
        val fare = formatEtaFare(book)
        val bookFare = CurrencyFormatter.format(
            book.currencyISO,
            book.etaFare?.itemValue ?: 0.0
        )

        val messages = mutableListOf<String>()
        // Cash on pickup is checked first and decides alone. Statuses 3 and 17 ask to collect the
        // goods total, 14 the delivery fee but only when paymentType is 1, and 15 a receipt
        // reminder; any other status gives null.
        return if (deliveryInfo.cashOnPickUp) {
            when (status) {
                3, 17 -> {
                    getString(
                        R.string.collect_x_for_goods,
                        deliveryInfo.totalAmountCOP ?: ""
                    )
                }
                14 -> {
                    getString(
                        R.string.collect_x_for_delivery_fee,
                        fare
                    ).takeIf {
                        paymentType == 1
                    }
                }
                15 -> {
                    getString(R.string.remind_get_receipt)
                }
                else -> null
            }
        } else {
            // Cash on delivery: at status 14 only a COD recipient gets the goods line, plus the
            // fee line when paymentType is 17. At 3 or 17 the driver pays the goods total, plus a
            // fee line for paymentType 16. Example: status 14, a COD recipient and paymentType 17
            // give two lines; a non-COD recipient gives null.
            if (deliveryInfo.cashOnDelivery == true) {
                if (status == 14) {
                    if (recipient.isCOD) {
                        messages.add(
                            getString(
                                R.string.collect_x_for_goods,
                                recipient.amountCOD ?: ""
                            )
                        )
                        if (paymentType == 17) {
                            messages.add(getString(R.string.collect_x_for_delivery_fee, fare))
                        }
                    }
                } else if (status == 3 || status == 17) {
                    messages.add(
                        getString(
                            R.string.pay_x_for_goods,
                            deliveryInfo.totalAmountCOD ?: ""
                        )
                    )
                    if (paymentType == 16) {
                        messages.add(getString(R.string.collect_x_for_delivery_fee, formatEtaFare2(book)))
                    }
                }
                if (messages.size > 0) {
                    // Both branches join with "<br>"; showNote renders the text as HTML.
                    messages.joinToString("<br>")
                } else {
                    null
                }
            } else {
                // Neither cash flag: each status check adds lines on its own. Example: status 14
                // with paymentType 1 on a food order gives the fee line, then the goods line with
                // the booking's item value.
                if (status == 14 && arrayOf(17, 1).contains(paymentType)) {
                    messages.add(
                        getString(
                            R.string.collect_x_for_delivery_fee,
                            fare
                        )
                    )
                    if (book.isFoodOrMart) {
                        messages.add(getString(R.string.collect_x_for_goods, bookFare))
                    }
                }
                // No payment is needed when the first merchant is preferred and the booking is not
                // an offline payment; otherwise the driver pays the item value.
                if (status == 18) {
                    val isOfflinePayment =
                        deliveryInfo.merchants?.firstOrNull()?.isPreferred == true &&
                                !book.isOfflinePayment()
                    if (isOfflinePayment) {
                        messages.add(getString(R.string.no_need_to_pay))
                    } else {
                        messages.add(getString(R.string.pay_x_for_goods, bookFare))
                    }
                }
                if (status == 3 || status == 17) {
                    if (arrayOf(16, 1).contains(paymentType)) {
                        messages.add(
                            getString(
                                R.string.collect_x_for_delivery_fee,
                                formatEtaFare2(book)
                            )
                        )
                    }
                }
                // Food and mart orders at status 15 follow the same preferred-merchant rule as
                // status 18; other deliveries get the receipt reminder.
                if (status == 15) {
                    if (book.isFoodOrMart) {
                        val isOfflinePayment =
                            deliveryInfo.merchants?.firstOrNull()?.isPreferred == true &&
                                    !book.isOfflinePayment()
                        if (isOfflinePayment) {
                            messages.add(getString(R.string.no_need_to_pay))
                        } else {
                            messages.add(getString(R.string.pay_x_for_goods, bookFare))
                        }
                    } else {
                        messages.add(getString(R.string.remind_get_receipt))
                    }
                }
                if (messages.size > 0) {
                    messages.joinToString("<br>")
                } else {
                    null
                }
            }
        }
    }

    /**
     * Only orders with a merchant are handled. That merchant's menuData must be present (!!), and
     * a missing currency is sent as USD. The menu's items render through onDocumentsReady, while
     * the order number and item total are written right away.
     */
    fun updateOrderTotals() {
        val book = getCurrentBook() ?: return
        val marketInfo = book.deliveryInfo?.merchants?.firstOrNull()
        if (marketInfo != null) {
            presenter!!.getMenuDetail(
                marketInfo.menuData!!,
                book.currencyISO ?: "USD"
            ).observe(viewLifecycleOwner) { response ->
                onDocumentsReady(response)
            }
            var totalText = "#${book.bookId}"
            requireOf<TextView>(ViewIds.tvBookIdOrder)?.text = totalText
            totalText =
                CurrencyFormatter.format(book.currencyISO ?: "", book.etaFare?.itemValue ?: 0.0)
            requireOf<TextView>(ViewIds.tvTotalOrder)?.text = totalText
        }
    }

    /**
     * Shown only when the fleet needs the warning and the presenter reports one for this booking.
     * OK dismisses it; a detached fragment shows nothing.
     */
    @SuppressLint("InflateParams")
    fun showFaceMaskWarning() {
        if (presenter!!.needsFaceMaskWarning() && presenter!!.hasFaceMaskWarning(bookId)) {
            val activity = activity ?: return
            val view = layoutInflater.inflate(R.layout.dialog_face_mask_warning, null)
            val okButton = view.findViewById<Button>(R.id.btnNo)
            val builder = activity.createDialogBuilder()
            builder.setView(view)
            val dialog = builder.show()
            okButton.setOnUserClickListener { dialog.dismiss() }
        }
    }

    // Distance travelled since the last refresh, in meters
    private var latitude: Double = 0.0
    var distance: Double = 0.0
    var currentStatus: Int = 0
    var dataWrapper: Any? = null
    var navigationDialog: AlertDialog? = null

    /**
     * Builds the navigation chooser for the booking's current target. The target is picked by
     * status through the labelled blocks below, then each installed navigation app gets a button
     * with its intent.
     */
    @SuppressLint("InflateParams")
    fun showNavigationDialog() {
        val booking = getCurrentBook() ?: return
        val status = booking.status
        // Keeps this starting value when no branch finds a place, and the intents are built with
        // it anyway.
        var target: String? = ""
        // Pick the location to navigate to for the current booking status
        run l1@{
            var latLngString: String? = null
            run l2@{
                // Statuses 3 and 17 skip this block and fall to the pickup search below.
                if(status != 3) {
                    // Status 4, neither chauffeur nor shuttle: the first extra destination until
                    // it is dropped, then the destination. Chauffeur or shuttle: the current
                    // pickup stop, else the first drop-off.
                    if(status == 4) {
                        val extraDestination = booking.extraDestination
                        val destination = booking.destination
                        if(!booking.isChauffeur) {
                            if(!booking.isShuttle) {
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
                        val puPoints = booking.puPoints
                        val pickupPoint = puPoints?.let { BookStopUtils.getCurrentPoint(it) }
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
                            val dropOffPoint = BookStopUtils.getFirstDropOff(doPoints)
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
                    // Status 14 navigates to the recipient whose order matches this page's
                    // recipient.
                    if(status == 14) {
                        val deliveryInfo = booking.deliveryInfo
                        var matchedRecipient: DeliveryInfo.DeliveryAddress? = null
                        val recipients = deliveryInfo?.recipients
                        if(deliveryInfo != null) {
                            if(recipients != null) {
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
                    // Status 15 navigates to the first merchant.
                    if(status == 15) {
                        val deliveryInfo = booking.deliveryInfo ?: return@l1
                        val merchants = deliveryInfo.merchants ?: return@l1
                        val merchant = merchants.firstOrNull() ?: return@l1
                        val address = merchant.address ?: return@l1
                        latLngString = address.latLngString
                        if(latLngString == null) {
                            return@l1
                        }
                        return@l2
                    }
                    // Any status besides 3, 4, 14, 15 and 17 leaves target unchanged.
                    if(status != 17) {
                        return@l1
                    }
                }
                val deliveryInfo = booking.deliveryInfo
                // Rides without delivery info go to booking.pickup, which must not be null.
                // Shuttle and chauffeur bookings go to the current pickup stop, and deliveries to
                // the pickup or merchant by the rule below.
                if(!booking.isChauffeur) {
                    if(!booking.isShuttle) {
                        if(deliveryInfo != null) {
                            // Shop-for-you with cash on pickup goes to the pickup address.
                            // Otherwise it goes to the first merchant.
                            if(deliveryInfo.isShopForYou) {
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
                                    val merchant = merchants.firstOrNull() ?: return@l1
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
                        val pickupPoint = BookStopUtils.getCurrentPoint(puPoints) ?: return@l1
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
                    val pickupPoint = BookStopUtils.getCurrentPoint(puPoints) ?: return@l1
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
        val dialogBuilder = requireActivity().createDialogBuilder()
        val btnGoogle = view.findViewById<Button>(global.taas.wez.driver.R.id.btnGoogle)
        val btnWaze = view.findViewById<Button>(global.taas.wez.driver.R.id.btnWaze)
        val btnHereMap = view.findViewById<Button>(global.taas.wez.driver.R.id.btnHereMap)
        val btnTencent = view.findViewById<Button>(global.taas.wez.driver.R.id.btnTencent)
        val btnCancel = view.findViewById<Button>(global.taas.wez.driver.R.id.btnCancel)
        val btnPetalMap = view.findViewById<Button>(global.taas.wez.driver.R.id.btnPetalMap)
        // Two of the five intent helpers also take this origin; the rest get only the target.
        val origin = presenter!!.getNavigationOrigin()
        val google = ViewUtils.googleMapsIntent(requireContext(), target, origin)
        val waze = ViewUtils.wazeIntent(requireContext(), target)
        val here = ViewUtils.hereMapsIntent(requireContext(), target)
        val tencent = ViewUtils.tencentMapsIntent(requireContext(), target, origin)
        val petalMap = ViewUtils.petalMapsIntent(requireContext(), target)
        // Each intent helper returns a pair. setVisible is called on an app's button when the
        // first value is false, and the second value is the intent that button starts.
        if(!google.first) {
            setVisible(btnGoogle)
        }
        if(!waze.first) {
            setVisible(btnWaze)
        }
        if(!here.first) {
            setVisible(btnHereMap)
        }
        if(!tencent.first) {
            setVisible(btnTencent)
        }
        if(!petalMap.first) {
            setVisible(btnPetalMap)
        }
        // Each app button starts its intent, logs the app name and URI, and closes the dialog; on
        // a detached fragment the tap does nothing.
        btnGoogle.setOnUserClickListener {
            if(!isAdded()) {
            } else {
                startActivity(google.second)
                logNavigationStart("google", google.second.data)
                navigationDialog?.cancel()
            }
        }
        btnWaze.setOnUserClickListener {
            if(!isAdded()) {
            } else {
                startActivity(waze.second)
                logNavigationStart("waze", waze.second.data)
                navigationDialog?.cancel()
            }
        }
        btnHereMap.setOnUserClickListener {
            if(!isAdded()) {
            } else {
                startActivity(here.second)
                logNavigationStart("here", here.second.data)
                navigationDialog?.cancel()
            }
        }
        btnTencent.setOnUserClickListener {
            if(!isAdded()) {
            } else {
                startActivity(tencent.second)
                logNavigationStart("tencent", tencent.second.data)
                navigationDialog?.cancel()
            }
        }
        btnPetalMap.setOnUserClickListener {
            if(!isAdded()) {
            } else {
                startActivity(petalMap.second)
                logNavigationStart("petalMap", petalMap.second.data)
                navigationDialog?.cancel()
            }
        }
        btnCancel.setOnUserClickListener {
            navigationDialog?.cancel()
        }
        dialogBuilder.setView(view)
        // Not cancellable, so only Cancel or an app button, through navigationDialog, closes it.
        // navigationDialog is replaced each time the dialog opens.
        dialogBuilder.setCancelable(false)
        var dialog: AlertDialog? = dialogBuilder.create()
        navigationDialog = dialog
        dialog?.show()
    }

    @SuppressLint("InflateParams")
    fun showGuideHelper(title: String?) {
        val guideCount = presenter!!.getGuideHelperCount()
        // The guide is shown at most three times
        if(guideCount <= 2) {
            val view = layoutInflater.inflate(global.taas.wez.driver.R.layout.guide_helper_view, null)
            val dialogBuilder = requireActivity().createDialogBuilder()
            dialogBuilder.setView(view)
            val dialog = dialogBuilder.create()
            val button = view.findViewById<Button>(global.taas.wez.driver.R.id.btnOk)
            val textView = view.findViewById<android.widget.TextView>(global.taas.wez.driver.R.id.tvTitle)
            textView.text = getString(global.taas.wez.driver.R.string.super_help_guide_title, title)
            button.setOnUserClickListener {
                dialog.cancel()
            }
            dialog.setContentView(view)
            dialog.show()
            val guidePresenter = presenter!!
            // The count is saved after showing, so the fourth call sees 3 and shows nothing.
            guidePresenter.setGuideHelperCount(guideCount + 1)
        }
    }

    /**
     * A null route is ignored, and nothing is drawn while hasLocation is false. The route's
     * distance is kept in distance, which onLocationReceived uses to pick its threshold. The
     * overview polyline must be present; its decoded points become routePoints, which
     * updatePolylineFromLocation trims as the driver moves.
     */
    fun updateRoute(route: RouteInfo?) {
        if(route == null) {
        } else {
            if(hasLocation) {
                distance = route.distance
                val overviewPolyline = route.overview_polyline!!
                routePoints = ArrayList(PolylineDecoder.decode(overviewPolyline))
                val arrayList = routePoints
                drawPolyline(arrayList!!)
                val bounds: LatLngBounds? = route.bounds
                if(bounds != null) {
                    val northeast = bounds.northeast
                    val southwest = bounds.southwest
                    val fs = FloatArray(1)
                    Location.distanceBetween(northeast.latitude, northeast.longitude, southwest.latitude, southwest.longitude, fs)
                    // Fit the camera to the route only when it spans more than 200 m
                    if(fs[0] > 200.0f) {
                        val map = findCachedViewById(ViewIds.map) as QUpMap
                        map.moveCameraToBounds(bounds, 200)
                    }
                }
            }
        }
    }

    /**
     * Logs the chosen app and the intent's URI as a JSON event; a null URI is logged as a null
     * url.
     */
    fun logNavigationStart(app: String?, uri: Uri?) {
        val obj = JSONObject()
        obj.put("app", app)
        val url: String? = uri?.toString()
        obj.put("url", url)
        AppLogger.logEvent("BookDetailFragment", "start_navigation", obj)
    }

    /**
     * Shows the current pending stop in the top list, its number (index + 1, or 1 when there is
     * none) and its short address. Without a current pickup the number turns red and the button
     * reads drop_off. At the first pickup not yet at status 17 it reads arrived; at any later
     * pickup, or once at 17, pick_up. Example: the second pickup stop shows pick_up.
     */
    fun updateStopInfo(booking: Booking) {
        val cstLocationTop = findCachedViewById(ViewIds.cst_location_top) as ConstraintLayout
        setVisible(cstLocationTop)
        val addressMode = presenter!!.getAddressFormat()
        // Only pending stops are listed. The first is the current one, which may be null when
        // nothing is pending.
        val locationItems = booking.listLocationItems(shouldPickUp = true)
        val currentItem = locationItems.firstOrNull()
        val locationItem = currentItem
        showLocationList(locationItem, addressMode)
        val textView = findCachedViewById(ViewIds.tv_st_position) as android.widget.TextView
        val text = ((currentItem?.index ?: 0) + 1).toString()
        textView.text = text
        val tvStDestination = findCachedViewById(ViewIds.tv_st_destination) as TextView
        val shortAddress = currentItem?.location?.shortAddress(addressMode)
        tvStDestination.text = shortAddress
        val puPoints = booking.puPoints
        val pickupPoint = puPoints?.let { BookStopUtils.getCurrentPoint(it) }
        val tvStPosition = findCachedViewById(ViewIds.tv_st_position) as android.widget.TextView
        ViewUtils.setBackgroundTint(tvStPosition, global.taas.wez.driver.R.color.green_3)
        val pickupPoints = booking.puPoints
        val isFirstPoint = pickupPoints != null && pickupPoints.indexOf(pickupPoint) == 0
        if(pickupPoint == null) {
            val tvStPosition2 = findCachedViewById(ViewIds.tv_st_position) as android.widget.TextView
            ViewUtils.setBackgroundTint(tvStPosition2, global.taas.wez.driver.R.color.red_4)
            updateArrivedButton(global.taas.wez.driver.R.string.drop_off, global.taas.wez.driver.R.color.drop_off)
        } else {
            if(pickupPoint.statusInt != 17 && isFirstPoint) {
                updateArrivedButton(global.taas.wez.driver.R.string.arrived, global.taas.wez.driver.R.color.green_book)
            } else {
                updateArrivedButton(global.taas.wez.driver.R.string.pick_up, global.taas.wez.driver.R.color.green_book)
            }
        }
    }

    /**
     * A location makes both location buttons visible; the camera follows it only while hasLocation
     * is true.
     */
    fun requestCurrentLocation() {
        requestLocation { location ->
            if(location != null && isAdded) {
                val btnLocation = findCachedViewById(ViewIds.btn_location) as FloatingActionButton
                setVisible(btnLocation)
                val floatingActionButton = findCachedViewById(ViewIds.btn_st_location) as FloatingActionButton
                setVisible(floatingActionButton)
                val latLng = LatLng(location.latitude, location.longitude)
                if(hasLocation) {
                    map.moveCamera(latLng, true)
                }
            }
        }
    }

    /**
     * Sizes the shared-ride sheet. Its peek is its measured height, or 150 while it is collapsed
     * after being pushed down. The offset over the map is that peek plus the arrived bar's height.
     * Example: a 420-pixel sheet and a 96-pixel bar give 516.
     */
    fun setupBottomSheet(sheet: ViewGroup, behavior: BottomSheetBehavior<*>) {
        sheet.onNextLayoutChange { newHeight ->
            mHeightBook = newHeight
            behavior.peekHeight =
                if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED && mIsExpanded) {
                    150
                } else {
                    newHeight
                }
            mHeightExtraMap = behavior.peekHeight + mHeightArri
            mHeightMap = mHeightExtraMap
        }

        requireView().findViewById<ConstraintLayout>(R.id.viewArrived).onNextLayoutChange { _ ->
            mHeightArri = requireView().findViewById<ConstraintLayout>(R.id.viewArrived)!!.height
            mHeightExtraMap = behavior.peekHeight + mHeightArri
            mHeightMap = mHeightExtraMap
        }

        // Dragging restores the full peek and calls setInvisible on the detail line. mHeightMap is
        // recomputed from the peek after every state change.
        behavior.setBottomSheetListener { newState ->
            when (newState) {
                BottomSheetBehavior.STATE_DRAGGING -> {
                    mIsExpanded = false
                    sheet.findViewById<android.widget.TextView>(R.id.tv_st_detail)?.let { setInvisible(it) }
                    behavior.peekHeight = mHeightBook
                }

                BottomSheetBehavior.STATE_HIDDEN -> {
                    // The sheet is never left hidden: it is brought back collapsed with a small peek height
                    mIsExpanded = true
                    sheet.findViewById<android.widget.TextView>(R.id.tv_st_detail)?.let { setVisible(it) }
                    behavior.peekHeight = 150
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
            mHeightMap = behavior.peekHeight + mHeightArri
        }
    }

    /**
     * paymentText is a string resource id, where 0 means none. Offline payments get the offline
     * tag background, others the online one.
     */
    fun showPaymentMethod(it: Booking) {
        val paymentText = it.paymentText
        if (paymentText == 0) setInvisible(requireView().findViewById<android.widget.TextView>(R.id.tvPaymentMethod))
        else {
            val tvPaymentMethod = requireView().findViewById<android.widget.TextView>(R.id.tvPaymentMethod)!!
            setVisible(tvPaymentMethod)
            val bg: Drawable? = if (it.isOfflinePayment()) resolveDrawable(requireContext(), R.drawable.bg_tag_offline)
            else resolveDrawable(requireContext(), R.drawable.bg_tag_online)
            tvPaymentMethod.apply {
                background = bg
                setText(paymentText)
            }
        }
    }

    /**
     * The route runs from the driver to the main marker's position from buildBookMarker, both as
     * "lat,lng" strings. With no marker position nothing is requested. The travel mode comes from
     * the presenter.
     */
    fun drawRoute(it: Booking, driverLatLng: LatLng) {
        val bounder = LatLngBounds.builder()
        val destination = buildBookMarker(it, false, bounder).second
        val origin = "${driverLatLng.latitude},${driverLatLng.longitude}"
        val destinations = ArrayList<String>()
        if (destination != null) {
            destinations.add("${destination.latitude},${destination.longitude}")
            presenter!!.displayRoute(
                requireContext(),
                it.bookId!!,
                origin,
                destinations.toTypedArray(),
                presenter!!.getTravelMode()
            )
        }
    }

    /**
     * Rebuilds the content card from scratch and wires its callbacks. The new-design flag depends
     * on whether the booking is immediate (no pickUpTime) or a reservation. Turning the switch off
     * opens the book-off choices; turning it on asks to go online with 0 minutes.
     */
    fun bindBookContent(it: Booking) {
        setInvisible(requireView().findViewById<View>(R.id.cst_slide))
        setVisible(requireView().findViewById<View>(R.id.cst_slide_card_info))
        val servicesModelList = it.services
        val services = ServiceItem.names(it.services)

        requireView().findViewById<LinearLayout>(R.id.ll_book_content)!!.removeAllViews()
        BookDetailRenderer.bind(
            content = requireView().findViewById(R.id.ll_book_content),
            booking = it,
            preferScheme = presenter!!.preferScheme(),
            currencyFormatter = presenter!!.currencyFormat(),
            promoApplied = promoApplied,
            itemList = services,
            isMotorBike = presenter!!.isMotorBike(it.vehicleType),
            isNewDesign = if (it.pickUpTime.isNullOrEmpty()) {
                presenter!!.isNewDesignForBookNow(it.vehicleType)
            } else {
                presenter!!.isNewDesignForReservation(it.vehicleType)
            },
            support = destinationClickable,
            showDestination = presenter!!.showDestination(),
            isShowCurrency = presenter!!.isShowCurrency(),
            isShowTarifTrip = presenter!!.isShowTariffTrip(),
            isShowMyce = presenter!!.isShowMyce(),
            isSora = presenter!!.isSora(),
            isShowFare = !presenter!!.isPricingHidden(),
            isShowTransportInfo = it.isTransport && presenter!!.isTransportEnabled(),
            isBookOn = presenter!!.isDirty(),
            onShowCurrencySelection = {
                showServicesInfo(servicesModelList, it.currencyISO)
            },
            onPromoCodeApplied = promoCodeListener(),
            onInfoClicked = {
                startActivity(
                    BookLocationActivity.newIntent(
                        context = requireContext(),
                        book = it
                    )
                )
            },
            onCashClicked = {
                showCashDialog()
            },
            onContactClicked = {
                callPassenger(false)
            },
            onDestinationClicked = {
                openDestination(it)
            },
            onServiceGroupExpanded = {
                toggleServiceGroup()
            },
            onMyceClicked = {
                openMyceWebView(it)
            },
            onPromoCodeClosed = {
                activity?.onBackPressed()
            },
            onSwitchChanged = { checked ->
                if (!checked) {
                    showOfflineDialog(checked)
                } else {
                    showConfirmDialog(checked, 0)
                }
            })
    }

    /**
     * Like showPaymentMethod, but tinted: offline payments green with green text, others blue with
     * blue text.
     */
    fun showPaymentMethodOnTop(it: Booking) {
        val paymentText = it.paymentText
        if (paymentText == 0) {
            setInvisible(requireView().findViewById<TextView>(R.id.tvPaymentMethodOnTop))
        } else {
            val tvPaymentMethod = requireView().findViewById<TextView>(R.id.tvPaymentMethodOnTop)!!
            setVisible(tvPaymentMethod)
            val color =
                if (it.isOfflinePayment()) global.taas.wez.driver.R.color.green_30
                else global.taas.wez.driver.R.color.blue_30
            tvPaymentMethod.setBackgroundTint(color)
            val colorText =
                if (it.isOfflinePayment()) global.taas.wez.driver.R.color.green_2
                else global.taas.wez.driver.R.color.text_blue
            tvPaymentMethod.setTextColor(resolveColor(tvPaymentMethod.context, colorText))
            tvPaymentMethod.setText(paymentText)
        }
    }

    /**
     * Turns a location into the action for the booking's stage. Chauffeur and shuttle bookings use
     * their stop lists first; other bookings dispatch on status, and unlisted statuses do nothing.
     * The role strings (sender, buyer, merchant, recipient) go to the presenter with the call.
     */
    fun onLocationUpdated(location: Location, isArrived: Boolean) {
        val book = getCurrentBook() ?: return
        if (book.isChauffeur) handleLocationUpdate(location)
        else if (book.isShuttle) handleDropOffLocation(location)
        else when (book.status) {
            // Status 3: isArrived sends arrived as sender. Otherwise intercity bookings confirm
            // pickup, and any other booking arrives as buyer when cash is paid on pickup, else as
            // sender.
            3 -> {
                if (isArrived) {
                    startBookAction(book, location, recipient, "sender")
                } else if (book.isIntercity) {
                    confirmPickUp(book, location)
                } else {
                    startBookAction(
                        book,
                        location,
                        recipient,
                        if (book.deliveryInfo?.cashOnPickUp == true) "buyer" else "sender"
                    )
                }
            }

            4 -> {
                confirmDropOff(book, location)
            }

            // Status 17: a transport booking is refused while another is unfinished; rides confirm
            // pickup; cash-on-pickup deliveries collect cash; other deliveries collect goods
            // photos as sender.
            17 -> {
                if (presenter!!.hasUncompletedBook() && book.isTransport) {
                    activity?.showAlertRes(R.string.error_has_book_not_complete, false)
                } else if (book.deliveryInfo == null) {
                    confirmPickUp(book, location)
                } else if (book.deliveryInfo?.cashOnPickUp == true) {
                    confirmCollectCash(book, location)
                } else {
                    collectGoodsPhotos(book, location, "sender")
                }
            }

            18 -> {
                startBookAction(book, location, recipient, "merchant")
            }

            15 -> {
                collectGoodsPhotos(book, location, "merchant")
            }

            // Status 14: a recipient still at status 3 is first marked arrived; once past that,
            // the delivery itself is made.
            14 -> {
                val matchingRecipient = book.deliveryInfo?.recipients?.find { it.order == recipient?.order }
                if (matchingRecipient != null && matchingRecipient.statusInt == 3) {
                    startBookAction(book, location, matchingRecipient, "recipient")
                } else {
                    handleDelivery(book, location)
                }
            }
        }
    }

    private var responseData: Any? = null
    private var rvEmergenciesContact: RecyclerView? = null

    /**
     * The command centre button is hidden only when neither police nor calls are available.
     * Tapping a contact records the SOS, dials the contact and closes the dialog. The police
     * button records the SOS every time but dials only when a trip id exists.
     */
    @SuppressLint("InflateParams")
    private fun showSosDialog() {
        val hostActivity = getActivity() ?: return

        val builder = hostActivity.createDialogBuilder()

        val view = layoutInflater.inflate(R.layout.sos_dialog, null)

        builder.setView(view)
        builder.setCancelable(false)

        val alertDialog: AlertDialog = builder.create()

        val btnCallPolice = view.findViewById<Button>(R.id.btnCallPolice)

        val btnCancel = view.findViewById<Button>(R.id.btnCancel)

        val btnCommandCenter = view.findViewById<Button>(R.id.btnCommandCenter)

        if (!presenter!!.isPoliceAvailable()) {
            if (!presenter!!.isCallEnabled()) {
                btnCommandCenter.gone()
            }
        }

        btnCommandCenter.setOnUserClickListener {
            showCallOptionDialog(
                presenter!!.getPrimaryEmergencyNumber(),
                presenter!!.getCommandCenterNumber(),
                getString(R.string.help_centre),
                presenter!!.isCallEnabled(),
                isFleet = true
            )
        }

        // hasTripId also refreshes the tripId field that the button text below reads.
        val isEnableCall = hasTripId()
        rvEmergenciesContact = view.findViewById(R.id.rvEmergenciesContact)
        rvEmergenciesContact?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = EmergencyContactAdapter(emergencyContacts) { emergencyContact ->
                recordSosAction()
                dialNumber(emergencyContact.phone!!.full)
                alertDialog.cancel()
            }
        }

        btnCallPolice.text = if (isEnableCall) {
            if (!tripId.isNullOrEmpty()) getString(R.string.police) else getString(R.string.notify_command_center)
        } else {
            getString(R.string.notify_command_center)
        }

        btnCallPolice.setOnUserClickListener {
            recordSosAction()
            if (isEnableCall) {
                dialNumber(getCallNumber())
            }
            alertDialog.cancel()
        }

        btnCancel.setOnUserClickListener {
            alertDialog.cancel()
        }

        alertDialog.show()
    }

    /**
     * Removes the previous route first, then draws the same points twice, a width-15 line and a
     * width-10 line over it; both are kept in items for later removal.
     */
    private fun drawPolyline(polyline: ArrayList<LatLng>) {
        clearMapOverlays()

        val options = PolylineOptions()
            .addAll(polyline)
        map.addPolyline(options, "#559CF8", 15)?.let {
            items.add(it)
        }
        map.addPolyline(options, "#3170EF", 10)?.let {
            items.add(it)
        }
    }

    /**
     * Needs a location: without one nothing is asked. The no-show request carries bookId, tripId
     * and that location.
     */
    private fun confirmNoShow() {
        requestLocation {
            it ?: return@requestLocation
            if (isAdded) {
                val activity = getActivity() ?: return@requestLocation
                showConfirmDialog(activity, getString(R.string.confirm_no_show)) {
                            presenter?.onNoShow(
                                bookId, tripId,
                                it
                            )
                    }
            }
        }
    }

    /**
     * Switches to the street-hailing layout and binds the next shuttle stop (skippable only), its
     * number (index + 1) and the current pickup's address and travellers. With no current pickup,
     * the last drop-off's address is shown with a red tint.
     */
    private fun bindStreetHailing(book: Booking) {
        cst_top.gone()

        cst_book_detail.gone()
        slide_shuttle.visible()
        slide_street.gone()
        fl_street_hailing.visible()

        tv_st_book_id.text = String.format(Locale.US, "#%s", book.bookId)
        btn_st_location.setOnUserClickListener {
            moveToCurrentLocation()
        }

        btn_st_sos.setOnUserClickListener {
            onSosClick()
        }

        imv_st_navigation.setOnUserClickListener {
            showNavigationDialog()
        }

        val behavior = BottomSheetBehavior.from(ll_slide)
        ll_slide.isNestedScrollingEnabled = true

        ll_travellers.removeAllViews()
        tv_travellers.setOnUserClickListener {
            toggleTravellers()
        }
        ViewUtils.rotateView(imv_travellers, 180f)

        ll_travellers.visible()

        val context = requireContext()
        val isRoundTrip = presenter!!.isRoundTrip()

        val nextPoint =
            book.listShuttleLocationItems(context, shouldPickUp = true)
                .firstOrNull() as LocationItem?

        ll_sl_location.removeAllViews()
        if (nextPoint != null) {
            ll_sl_location.addLocationItem(
                nextPoint,
                canSkip = true,
                isSkipOnly = true,
                behaviour = behavior
            )
        }

        // With no next stop the number shown is 1.
        tv_st_position.text = ((nextPoint?.index ?: 0) + 1).toString()

        val puPoint = book.puPoints?.let { BookStopUtils.getCurrentPoint(it) }

        tv_st_destination.text = puPoint?.address?.shortAddress(presenter!!.getAddressFormat())

        tv_st_position.setBackgroundTint(R.color.green_3)
        BookDetailRenderer.showTravellers(
            getView(),
            puPoint
        )

        if (puPoint == null) {
            val doPoint = book.doPoints?.lastOrNull()
            tv_st_destination.text = doPoint?.address?.shortAddress(presenter!!.getAddressFormat())
            tv_st_position.setBackgroundTint(R.color.red_4)
            BookDetailRenderer.showTravellers(
                getView(),
                puPoint
            )
        }

        if (puPoint != null) {
            updateArrivedButton(R.string.next_stop, R.color.green_book)
        } else {
            // Without a pickup, complete is offered while any drop-off is unfinished; otherwise
            // next_stop in red.
            if (book.doPoints?.let { BookStopUtils.hasUncompleted(it) } == true) {
                updateArrivedButton(R.string.complete, R.color.red_4)
            } else {
                updateArrivedButton(R.string.next_stop, R.color.red_4)
            }
        }

        tv_shuttle_more.setOnUserClickListener {
            startActivity(
                BookLocationActivity.newIntent(requireContext(), book)
            )
        }

    }

    //region Refresh Book data

    private fun refreshBook() {
        // Reopens the books screen for this booking rather than reloading in place.
        openBooks(bookId)
    }

    //endregion

    private fun submitArrivedLocation() {
        // Sends the arrived position only when a location exists and the fragment is still
        // attached.
        requestLocation {
            it ?: return@requestLocation
            if (isAdded) {
                presenter?.updateArrivedLocation(bookId, tripId, it)
            }
        }
    }

    private fun showOrderViews() {
        viewOrder.visible()
        tvOrderItem.visible()
        tvViewOrder.visible()
    }

    private fun openLocationPicker() {
        // The current destination text prefills the picker; the chosen address comes back under
        // request code 1331.
        val destination = tvDestination.text.toString()
        val intent = LocationActivity.newIntent(requireContext(), destination)
        startActivityForResult(intent, 1331)
    }

    //region Not allowed to be ARRIVED message

    private fun showNotAllowedArrived() {
        val activity = getActivity()
        activity?.showAlertRes(R.string.not_allowed_arrived, false)
    }

    //endregion


    fun bindBookDetails2(book: Booking) {

        // Fills the card form of the details: ids, names, flight, time, rate type, note, counts,
        // addresses, fare, payment, avatar and delivery values. The casts assume the layout's view
        // types; a mismatch throws ClassCastException.
        val iCstSlide = requireView().findViewById<View>(R.id.cst_slide) as View
        iCstSlide.setInvisible()
        val iCstSlideCard = requireView().findViewById<View>(R.id.cst_slide_card_info) as View
        iCstSlideCard.setVisible()

        // tvBookId
        (requireView().findViewById<View>(R.id.tvBookId) as android.widget.TextView).text = String.format(("#%s"), bookId)

        // tvVehicleType
        (requireView().findViewById<View>(R.id.tv_vehicle_type) as com.qupworld.lib.ui.TextView).setText(book.vehicleType)

        (requireView().findViewById<View>(R.id.tvPaxName) as com.qupworld.lib.ui.TextView).setText(if (book.psgName != null && book.psgName !!.isNotEmpty()) book.psgName else getString(
            R.string.no_name
        )
        )




        if (book.isVIP) {
            // VIP icon
            (requireView().findViewById<View>(R.id.tvPaxName) as com.qupworld.lib.ui.TextView).setCompoundDrawablePadding(8)
            (requireView().findViewById<View>(R.id.tvPaxName) as com.qupworld.lib.ui.TextView).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_my_trips_vip,
                0
            )
        }
        // check vehicle is owned or affiliate
        if (book.pricingType == 1) {
            // affiliate vehicle
            (requireView().findViewById<View>(R.id.imgAffiliateRide) as android.widget.ImageView).setInvisible()
        } else {
            (requireView().findViewById<View>(R.id.imgAffiliateRide) as android.widget.ImageView).setVisible()
        }
        if (book.isDispatchRideSharing) {
            // ride sharing
            (requireView().findViewById<View>(R.id.imgSharingRate) as android.widget.ImageView).setInvisible()
        } else {
            (requireView().findViewById<View>(R.id.imgSharingRate) as android.widget.ImageView).setVisible()
        }

        // get Flight info
        val flightInfo = if (book.hasFlightInfo()) book.airlineAndFlight else null

        // meet and greet
        val type = book.type
        // type 1 and 0 pick a label; anything else picks none. With a label the text is the label
        // alone or "label - flight"; without one it is the flight info, or setInvisible is called
        // when there is none.
        val type1 = when (type) {
            1 -> R.string.meet_greet
            0 -> R.string.on_curb
            else -> 0
        }
        if (type1 != 0) // have type return this type only

            if (flightInfo == null || flightInfo.isEmpty()) (requireView().findViewById<View>(R.id.tv_flight_info) as TextView).text =
                getString(type1) else (requireView().findViewById<View>(R.id.tv_flight_info) as TextView).text =
            String.format("%s - %s", getString(type1), flightInfo)
        else if (flightInfo == null || flightInfo.isEmpty()) (requireView()
            .findViewById<View>(R.id.tv_flight_info) as TextView)
            .setInvisible() else (requireView().findViewById<View>(R.id.tv_flight_info) as TextView).text =
            flightInfo

        // The detail arrow is set only when the flight has an ident, which loadFlightInfo also
        // needs before it fetches anything.
        val iFlightInfo = book.ident
        val indentSrc =
            if (iFlightInfo == null || iFlightInfo.isEmpty()) 0 else R.drawable.ic_detail
        (requireView().findViewById<View>(R.id.tv_flight_info) as TextView)
            .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_flight_info, 0, indentSrc, 0)

        // flight info
        (requireView().findViewById<View>(R.id.tv_flight_info) as TextView).setOnUserClickListener {
            loadFlightInfo(
                book
            )
        }


        // tvTime
        (requireView().findViewById<View>(R.id.tvTime) as android.widget.TextView).text = book.getPickUpDateTime(
            requireContext(),
            presenter!!.getDateFormat()
        )

        // type of rate
        val typeOfRate = book.typeRate
        // typeRate 2 shows the package name and 3 round trip. Other rates look at typeMode: 1 from
        // airport, 2 to airport, else an empty text.
        var page = ""
        when (typeOfRate) {
            2 -> page = book.packageRateName ?: ""
            3 -> page = getString(R.string.round_trip)
            else -> {
                page = when (book.typeMode) {
                    1 -> getString(R.string.from_airport)
                    2 -> getString(R.string.to_airport)
                    else -> {
                        (requireView().findViewById<View>(R.id.tv_type_rate) as TextView).setVisible()
                        ""
                    }
                }
            }
        }
        (requireView().findViewById<View>(R.id.tv_type_rate) as TextView).text = page
        // Notes
        if (book.superHelper) {
            val shInstructions = book.instructions
            if (shInstructions != null) {
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).setInvisible()
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).hint =
                    getString(R.string.items_to_get)
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).text =
                    shInstructions.content
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_note,
                    0,
                    R.drawable.ic_detail,
                    0
                )
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).setOnUserClickListener {
                    startActivity(
                        NoteActivity.createIntent(
                            requireActivity(), shInstructions
                        )
                    )
                }
            }
        } else {
            // A missing note calls setVisible on the note view; a present one gets the text and a
            // note icon that opens the full note.
            if (book.note == null || book.note!!
                    .isEmpty()
            ) (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).setVisible() else {
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).text = book.note
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).setInvisible()
                (requireView().findViewById<View>(R.id.tvNote) as android.widget.TextView).setDrawableClick(
                    R.drawable.ic_note) {
                        this.activity?.let { activity ->
                            showStyledMessage(activity, R.string.note, book.note!!)
                        }
                    }
            }
        }
        // Person and Luggage Number
        if (book.paxNumber == null && book.luggageNumber == null) (requireView().findViewById<View>(R.id.viewPersonLuggage) as View).setVisible()
        if (book.paxNumber == null) (requireView().findViewById<View>(R.id.tvPerson) as TextView).setVisible() else (requireView().findViewById<View>(R.id.tvPerson) as TextView).text =
            book.paxNumber.toString()
        if (book.luggageNumber == null) (requireView().findViewById<View>(R.id.tvLuggage) as TextView).setVisible() else (requireView().findViewById<View>(R.id.tvLuggage) as TextView).text =
            book.luggageNumber.toString()

        // pickup, destination
        val pickup = book.pickup!!
        // With address details the pickup shows its short and sub address; otherwise the full
        // address.
        val addressType = presenter!!.getAddressFormat()
        if (pickup.getAddressDetails() != null) {
            (requireView().findViewById<View>(R.id.tvPickup) as TextView).text = pickup.shortAddress(addressType)
            (requireView().findViewById<View>(R.id.tvPickupSub) as TextView).text =
                (pickup.subAddress(addressType))
        } else {
            (requireView().findViewById<View>(R.id.tvPickupSub) as TextView).setVisible()
            (requireView().findViewById<View>(R.id.tvPickup) as TextView).text = pickup.getAddress()
        }

        //for intercity
        if (book.isIntercity) {
            (requireView().findViewById<View>(R.id.imvPick) as TextView).background = activity?.let {
                resolveDrawable(
                    it,
                    R.drawable.circle_pickup
                )
            }
            (requireView().findViewById<View>(R.id.imvPick) as TextView).text = (book.pickUpOrder!! + 1).toString()

            (requireView().findViewById<View>(R.id.imvDes) as TextView).background = activity?.let {
                resolveDrawable(
                    it,
                    R.drawable.circle_destination
                )
            }
            (requireView().findViewById<View>(R.id.imvDes) as TextView).text = (book.dropOffOrder!! + 1).toString()
        }

        // The destination is bound only when its address is non-empty. Its first extra destination
        // then fills the second row, and the destination badge reads 2.
        val destination = book.destination
        if (destination != null && destination.getAddress() != null && !destination.getAddress()!!
                .isEmpty()
        ) {
            (requireView().findViewById<View>(R.id.tvDestinationInfo) as TextView).setInvisible()
            if (destination.getAddressDetails() != null) {
                (requireView().findViewById<View>(R.id.tvDestinationInfo) as TextView).text =
                    destination.shortAddress(addressType)
                val subAddress = (destination.subAddress(addressType))
                if (subAddress != null && !subAddress.isEmpty()) {
                    (requireView().findViewById<View>(R.id.tvDestinationSub) as TextView).setInvisible()
                    (requireView().findViewById<View>(R.id.tvDestinationSub) as TextView).text =
                        subAddress
                }
            } else {
                (requireView().findViewById<View>(R.id.tvDestinationSub) as TextView).setVisible()
                (requireView().findViewById<View>(R.id.tvDestinationInfo) as TextView).text =
                    destination.getAddress()
            }

            // first extra destination
            val extraDestinations = book.extraDestination
            if (extraDestinations != null && !extraDestinations.isEmpty()) {
                (requireView().findViewById<View>(R.id.tvExDestinationInfo) as TextView).setInvisible()
                (requireView().findViewById<View>(R.id.imvExDes) as TextView).setInvisible()
                val exDestination = extraDestinations[0]
                if (exDestination!!.getAddressDetails() != null) {
                    (requireView().findViewById<View>(R.id.tvExDestinationInfo) as TextView).text =
                        exDestination.shortAddress(addressType)
                    (requireView().findViewById<View>(R.id.tvExDestinationSub) as TextView).text =
                        exDestination.subAddress(addressType)
                } else {
                    (requireView().findViewById<View>(R.id.tvExDestinationSub) as TextView).setVisible()
                    (requireView().findViewById<View>(R.id.tvExDestinationInfo) as TextView).text =
                        exDestination.getAddress()
                }
                (requireView().findViewById<View>(R.id.imvDes) as TextView).background = activity?.let {
                    resolveDrawable(
                        it,
                        R.drawable.circle_destination
                    )
                }
                (requireView().findViewById<View>(R.id.imvDes) as TextView).text = 2.toString()
            }
        }

        //calculate fare
        var fare: Double?
        if (promoApplied && !book.isDelivery && !book.isIntercity) {
            // A promo changes the shown fare only for bookings that are neither delivery nor
            // intercity, as in bindBook.
            fare = book.totalWithoutPromo
        } else {
            fare = book.fare
        }
        // Founder fund shows the booking's fare. Otherwise the fare is shown when ETA fare is
        // enabled for the vehicle and not hidden, or always for intercity.
        val isFounderFund = book.isFounderFund
        val etaFareEnable = presenter!!.isEtaEnabled(book.vehicleType)
        val isHideEta = book.isHideEta
        if (isFounderFund) {
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).text =
                CurrencyFormatter.format(
                    book.currencyISO,
                    book.fare ?: 0.0
                )
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).setInvisible()
        } else if (etaFareEnable && !isHideEta
            || book.isIntercity
        ) {
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).text =
                CurrencyFormatter.format(
                    book.currencyISO,
                    fare ?: 0.0
                )
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).setInvisible()
        } else {
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).setVisible()
        }

        //set payment method and promo
        val status = book.status
        // At statuses 0, 3 and 17 the fleet may hide the payment method; at any other status it is
        // always bound.
        if (status == 0 || status == 3 || status == 17) {
            // hidden payment method
            if (presenter!!.isPaymentHidden()) {
                (requireView().findViewById<View>(R.id.tvPaymentMethod) as android.widget.TextView).setVisible()
            } else {
                showPaymentMethod(book)
            }
        } else {
            showPaymentMethod(book)
        }

        // promo
        if (book.promoValue == null || book.promoValue!!.isEmpty()) {
            (requireView().findViewById<View>(R.id.tvPromo) as TextView).setVisible()
        } else {
            (requireView().findViewById<View>(R.id.tvPromo) as TextView).setInvisible()
            if (isFounderFund) (requireView().findViewById<View>(R.id.tvPromo) as TextView).text =
                getString(
                    R.string.founder_fund
                )
        }
        // hide the payment info block when fare, payment method and promo are all gone
        if ((requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).isGone) {
            if ((requireView().findViewById<View>(R.id.tvPaymentMethod) as android.widget.TextView).isGone) {
                if ((requireView().findViewById<View>(R.id.tvPromo) as TextView).isGone) {
                    val iLayRelable =
                        requireView().findViewById<View>(R.id.viewPaymentInfo) as ConstraintLayout
                    iLayRelable.setVisible()
                }
            }
        }

        // passenger avatar
        if (book.psgAvatar != null && !book.psgAvatar!!.isEmpty()) {
            // The avatar path is appended to the presenter's base URL. The load finishes
            // asynchronously, so the view is looked up again and skipped if it is gone.
            Glide.with(requireActivity()).asBitmap()
                .load(presenter!!.getBaseUrl() + book.psgAvatar)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        if (bitmap == null) {
                            return
                        }
                        val imvAvatar = this@BookDetailFragment.view?.findViewById<CircleImageView>(R.id.imvAvatar)
                        if (imvAvatar == null) {
                            return
                        }
                        imvAvatar.setImageBitmap(bitmap)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }

        // DeliveryInfo
        val delInfo = book.deliveryInfo
        // For food and mart orders with a merchant, the order summary and item value are shown, or
        // no_need_to_pay for a preferred merchant without offline payment. Other deliveries show
        // the COD or COP total and tag, and fetch the menu image for showFare.
        if (delInfo != null) {
            requireView().findViewById<LinearLayout>(R.id.ll_info_personal).setInvisible()
            if (book.isFoodOrMart) {
                //food and mart book
                if (delInfo.merchants?.firstOrNull() != null) {
                    hideOrderViews()
                    requireView().findViewById<android.widget.TextView>(R.id.tvOrderItem)!!.text = getString(R.string.order_items, delInfo.itemsCount.toString())
                    requireView().findViewById<android.widget.TextView>(R.id.tvViewOrder).setOnUserClickListener {
                        startActivity(
                            PackageInfoActivity.createIntent(
                                requireContext(),
                                book,
                                0,
                                true
                            )
                        )
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.viewItemValue).setInvisible()
                    val iValue =
                        if (book.etaFare != null) book.etaFare!!
                            .itemValue else 0.0
                    // A preferred first merchant with online payment means the driver pays nothing
                    // at pickup.
                    if (delInfo.merchants?.firstOrNull()?.isPreferred == true
                        && !book.isOfflinePayment()
                    ) {
                        requireView().findViewById<TextView>(R.id.tvItemValue).setVisible()
                        requireView().findViewById<TextView>(R.id.tvItemValueTitle).text = getString(R.string.no_need_to_pay)
                    } else {
                        requireView().findViewById<TextView>(R.id.tvItemValue).text = CurrencyFormatter.format(
                            book.currencyISO,
                            iValue
                        )
                        requireView().findViewById<TextView>(R.id.tvItemValueTitle).text = getString(R.string.need_to_pay)
                    }
                    requireView().findViewById<TextView>(R.id.tvItemValue).setTextColor(Color.parseColor("#CAEDC9"))
                    requireView().findViewById<ImageView>(R.id.imvDetailItemValue).setVisible()
                }
            } else {
                hideOrderViews()
                if (delInfo.cashOnDelivery == true) {
                    requireView().findViewById<ConstraintLayout>(R.id.viewItemValue).setInvisible()
                    requireView().findViewById<TextView>(R.id.tvItemValue)!!.text = CurrencyFormatter.format(book.currencyISO, delInfo.totalAmountCOD ?: 0.0)
                    requireView().findViewById<TextView>(R.id.tvItemValue).setTextColor(Color.parseColor("#CAEDC9"))
                    val tvDeliveryType = requireView().findViewById<android.widget.TextView>(R.id.tvDeliveryType)
                    tvDeliveryType.setInvisible()
                    tvDeliveryType.text = tvDeliveryType.context.getString(R.string.cod)
                    tvDeliveryType.background =
                        resolveDrawable(tvDeliveryType.context, R.drawable.bg_tag_cod)

                    // The COD image comes from the first recipient's menu and the COP image from
                    // the first merchant's; observeFare receives the menu id and the currency.
                    val tmpMenuId: String? =
                        delInfo.recipients?.firstOrNull()?.menuData?.menuId
                    observeFare(tmpMenuId, book.currencyISO)
                }
                if (delInfo.cashOnPickUp) {
                    requireView().findViewById<ConstraintLayout>(R.id.viewItemValue).setInvisible()
                    requireView().findViewById<TextView>(R.id.tvItemValue)!!.text = CurrencyFormatter.format(book.currencyISO, delInfo.totalAmountCOP ?: 0.0)
                    requireView().findViewById<TextView>(R.id.tvItemValue).setTextColor(Color.parseColor("#5AC8FA"))
                    val tvDeliveryType = requireView().findViewById<android.widget.TextView>(R.id.tvDeliveryType)
                    tvDeliveryType.setInvisible()
                    tvDeliveryType.text = tvDeliveryType.context.getString(R.string.cop)
                    tvDeliveryType.background =
                        resolveDrawable(tvDeliveryType.context, R.drawable.bg_tag_cop)

                    val tmpMenuId: String? =
                        delInfo.merchants?.firstOrNull()?.menuData?.menuId
                    observeFare(tmpMenuId, book.currencyISO)
                }
            }
            requireView().findViewById<ConstraintLayout>(R.id.viewPaxInfo).setVisible()
            // Deliveries show the ETA fare; both formatters produce the same text.
            val approxFareTxt =
                if (book.status == 3 || book.status == 17) formatEtaFare2(
                    book
                ) else formatEtaFare(book)
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).setInvisible()
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).text = approxFareTxt
        } else {
            hideOrderViews()
        }

        //for driver gross earning
        if (book.isShowGrossEarning()) {
            (requireView().findViewById<View>(R.id.tvFare) as android.widget.TextView).setVisible()
        }

        // for chauffeur book
        if (book.isChauffeur) {
            // render location view
            requireView().findViewById<LinearLayout>(R.id.ll_location)
                .removeAllViews() // remove addView() if any
            requireView().findViewById<ConstraintLayout>(R.id.cst_location).setVisible()
            // Chauffeur stops are listed in full, each opening BookLocationActivity for this
            // booking.
            var listLocation = book.listLocationItems(true)
            val btnOpenLocation = requireView().findViewById<LinearLayout>(R.id.ll_location)
            listLocation.addLocationItems(
                btnOpenLocation, addressType = addressType
            ) {
                requireContext().let {
                    startActivity(
                        BookLocationActivity.newIntent(it, book)
                    )
                }

            }

        }

        // home button
        if (presenter!!.isHomeButtonVisible()) {
            (requireView().findViewById<View>(R.id.btn_to_home) as TextView).setInvisible()
            (requireView().findViewById<View>(R.id.btn_to_home) as TextView).setOnUserClickListener {
                this.activity?.onBackPressed()
            }
        } else {
            (requireView().findViewById<View>(R.id.btn_to_home) as TextView).setVisible()
        }
    }

    /**
     * Sets the tripId field as a side effect: the presenter's trip id, or the one from the trip
     * list when that is empty. Returns whether either was found.
     */
    fun hasTripId(): Boolean {
        tripId = presenter?.getTripId()
        if (tripId.isNullOrEmpty()) {
            tripId = presenter?.getTripIdFromTripListBook()
        }
        return !(tripId.isNullOrEmpty())
    }

    private var arrivalTimer: CountDownTimer? = null

    /**
     * Binds a booking's pickup, destination and delivery contact details to the views and shows or
     * hides the action buttons for the booking's status.
     */
    private fun bindBooking(booking: Booking) {
        // The detail layout replaces the street-hailing one each time a booking is bound.
        requireView().findViewById<View>(ViewIds.fl_street_hailing).gone()
        requireView().findViewById<CoordinatorLayout>(ViewIds.cst_book_detail).visible()
        requireView().findViewById<ConstraintLayout>(ViewIds.cst_top).visible()
        val pickup = booking.pickup!!
        val addressType = presenter!!.getAddressFormat()
        val pickupAddr = pickup.shortAddress(addressType)
        requireView().findViewById<TextView>(ViewIds.tvPickUp).text = pickupAddr
        val destination = booking.destination
        if (destination != null) {
            showDestination(destination)
            // Both destination rows' edit icons follow destinationClickable.
            if (destinationClickable) {
                requireView().findViewById<android.widget.ImageView>(ViewIds.imvEditDestination).visible()
                requireView().findViewById<android.widget.ImageView>(ViewIds.imvEditExDestination).visible()
            } else {
                requireView().findViewById<android.widget.ImageView>(ViewIds.imvEditDestination).gone()
                requireView().findViewById<android.widget.ImageView>(ViewIds.imvEditExDestination).gone()
            }
            requireView().findViewById<TextView>(ViewIds.tvDestination).visible()
            val extraDestination = booking.extraDestination
            if (!extraDestination.isNullOrEmpty()) {
                bindExDestination(extraDestination[0])
            }
        }
        // For deliveries the destination row gives way to the contact for the current stage, and
        // passengerPhone becomes that contact's phone, which callPassenger dials.
        val delivery = booking.deliveryInfo
        requireView().findViewById<TextView>(ViewIds.tv_address_detail).gone()
        if (delivery != null) {
            requireView().findViewById<TextView>(ViewIds.tvDestination).gone()
            when (booking.status) {
                14 -> {
                    // Status 14: the recipient whose order matches the page's recipient.
                    val recipient = booking.deliveryInfo?.recipients?.find { it.order == this.recipient?.order }
                    this.passengerPhone = recipient?.phone
                    val address = recipient?.address
                    if (!address?.locationDetails.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).visible()
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).text =
                            address?.locationDetails
                    }
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).visible()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).text = recipient?.name
                    requireView().findViewById<TextView>(ViewIds.tvPickUp).text =
                        address?.shortAddress(addressType)
                }

                3, 17 -> {
                    // Statuses 3 and 17: shop-for-you with cash on pickup uses the pickup, other
                    // shop-for-you orders the first merchant, and other deliveries the pickup.
                    val pickupInfo = when {
                        delivery.isShopForYou && delivery.cashOnPickUp -> delivery.pickup
                        delivery.isShopForYou -> delivery.merchants?.firstOrNull()
                        else -> delivery.pickup
                    }
                    this.passengerPhone = pickupInfo?.phone
                    val address = pickupInfo?.address
                    if (!address?.locationDetails.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).visible()
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).text =
                            address?.locationDetails
                    }
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).visible()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).text = pickupInfo?.name
                    requireView().findViewById<TextView>(ViewIds.tvPickUp).text =
                        address?.shortAddress(addressType)
                }

                15 -> {
                    val pickupInfo = delivery.merchants?.firstOrNull()
                    val dropoffInfo = booking.deliveryInfo?.recipients?.firstOrNull()
                    // Status 15: the contact shown is the first merchant, but food and mart orders
                    // call the first recipient.
                    this.passengerPhone = when {
                        booking.isFoodOrMart -> dropoffInfo?.phone
                        else -> pickupInfo?.phone
                    }
                    val address = pickupInfo?.address
                    if (!address?.locationDetails.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).visible()
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).text =
                            address?.locationDetails
                    }
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).visible()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).text = pickupInfo?.name
                    requireView().findViewById<TextView>(ViewIds.tvPickUp).text =
                        address?.shortAddress(addressType)
                }

                18 -> {
                    val merchant = delivery.merchants?.firstOrNull()
                    this.passengerPhone = merchant?.phone
                    val address = merchant?.address
                    if (!address?.locationDetails.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).visible()
                        requireView().findViewById<TextView>(ViewIds.tv_address_detail).text =
                            address?.locationDetails
                    }
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).visible()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tv_psg_name).text = merchant?.name
                    requireView().findViewById<TextView>(ViewIds.tvPickUp).text =
                        address?.shortAddress(addressType)
                }
            }
        }
        if (booking.isTransport) {
            showBalanceNote(booking)
        }
        when (booking.status) {
            // Statuses 0, 3 and 17 hide the destination rows and show the message button.
            // Transport bookings show call when the fleet always allows it or when isShowVoip
            // agrees; others always show it.
            0, 3, 17 -> {
                requireView().findViewById<LinearLayout>(ViewIds.llDestination).gone()
                requireView().findViewById<LinearLayout>(ViewIds.llExDestination).gone()
                if (presenter!!.isPaymentHidden()) {
                    requireView().findViewById<TextView>(ViewIds.tvPaymentMethodOnTop).gone()
                } else {
                    showPaymentMethodOnTop(booking)
                }
                if (booking.isTransport) {
                    if (presenter!!.alwaysShowCall()) {
                        requireView().findViewById<TextView>(ViewIds.btn_call).visible()
                    } else if (booking.isShowVoip(presenter!!.getVoipSetting() || !booking.isAirline)) {
                        requireView().findViewById<TextView>(ViewIds.btn_call).visible()
                    }
                } else {
                    requireView().findViewById<TextView>(ViewIds.btn_call).visible()
                }
                requireView().findViewById<TextView>(ViewIds.btn_message).visible()
                updateArrivingButton(false)
                // Status 17: rides go to the arrival countdown; deliveries show collect_cash or
                // collect_goods with an enabled arriving button, and food and mart orders load
                // their totals.
                if (booking.status == 17) {
                    updateSosVisibility()
                    updateArrivedButton(R.string.pick_up)
                    updateArrivingButton(false)
                    if (!booking.isDelivery) {
                        updateArrivalState(booking)
                    } else {
                        if (booking.isFoodOrMart) {
                            updateOrderTotals()
                        }
                        if (booking.deliveryInfo?.cashOnPickUp == true) {
                            updateArrivedButton(R.string.collect_cash)
                        } else {
                            updateArrivedButton(R.string.collect_goods)
                        }
                        updateArrivingButton(true, true)
                    }
                } else if (booking.isArriving) {
                    // Arriving bookings enable the arriving button only while the presenter's
                    // arriving timer is active, and offer no-show.
                    val timeLeft = presenter!!.arrivingTimer()?.isActive
                    updateArrivingButton(timeLeft == true)
                    showNoShowButton()
                } else {
                    // Otherwise the button reads arrived, or arrived_waiting for deliveries. The
                    // face-mask warning is offered for immediate bookings and for
                    // dispatch-immediate reservations.
                    if (!booking.isReservation || booking.isDispatchImmediate) {
                        showFaceMaskWarning()
                    }
                    updateArrivedButton(if (booking.isDelivery) R.string.arrived_waiting else R.string.arrived)
                    requireView().findViewById<ConstraintLayout>(ViewIds.cst_sos).gone()
                    requireView().findViewById<TextView>(ViewIds.tvPickUp).visible()
                    requireView().findViewById<ImageButton>(ViewIds.imv_navigation).visible()
                    if (booking.isIntercity) {
                        updateArrivingButton(true)
                    }
                    if (booking.superHelper && canRefresh) {
                        canRefresh = false
                        showGuideHelper(booking.vehicleType ?: "")
                    }
                }

                // Intercity bookings at any of these statuses then switch to pick_up, hide the
                // fare, payment and promo tags, and show the stop number from position.
                if (booking.isIntercity) {
                    updateSosVisibility()
                    updateArrivedButton(R.string.pick_up)
                    requireView().findViewById<ImageButton>(ViewIds.imv_navigation).visible()
                    requireView().findViewById<LinearLayout>(ViewIds.llDestination).gone()
                    requireView().findViewById<LinearLayout>(ViewIds.llExDestination).gone()
                    requireView().findViewById<TextView>(ViewIds.tv_eta_fare_on_top).gone()
                    requireView().findViewById<TextView>(ViewIds.tvPaymentMethodOnTop).gone()
                    requireView().findViewById<AppCompatImageView>(ViewIds.imvDetailFounderFund).setInvisible()
                    requireView().findViewById<TextView>(ViewIds.tv_promo_on_top).gone()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).visible()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).text = position.toString()
                }
            }

            // Status 4: intercity bookings with paymentType 1 get a note with the amount to
            // collect. Call and message stay only for super-helper bookings, and message is hidden
            // for those booked from CC.
            4 -> {
                requireView().findViewById<TextView>(ViewIds.tvNoteNew).gone()
                if (booking.paymentType == 1 && booking.isIntercity) {
                    requireView().findViewById<TextView>(ViewIds.tvNoteNew).visible()
                    // Inside the intercity branch the promo condition is false, so total is
                    // booking.fare.
                    val total = if (promoApplied && !booking.isDelivery && !booking.isIntercity) {
                        booking.totalWithoutPromo
                    } else {
                        booking.fare
                    }
                    requireView().findViewById<TextView>(ViewIds.tvNoteNew).text = getString(
                        R.string.collect_cash_money,
                        CurrencyFormatter.format(booking.currencyISO, total ?: 0.0)
                    )
                }
                requireView().findViewById<LinearLayout>(ViewIds.llDestination).visible()
                showPaymentMethodOnTop(booking)
                updateSosVisibility()
                updateArrivedButton(R.string.drop_off, R.color.drop_off)
                requireView().findViewById<TextView>(ViewIds.tvPickUp).gone()
                if (booking.superHelper) {
                    requireView().findViewById<TextView>(ViewIds.btn_call).visible()
                    if ("CC".equals(booking.bookFrom, false)) {
                        requireView().findViewById<TextView>(ViewIds.btn_message).gone()
                    } else {
                        requireView().findViewById<TextView>(ViewIds.btn_message).visible()
                    }
                } else {
                    requireView().findViewById<TextView>(ViewIds.btn_call).gone()
                    requireView().findViewById<TextView>(ViewIds.btn_message).gone()
                }
                updateArrivingButton(false)
                requireView().findViewById<TextView>(ViewIds.tvDestination).visible()
                requireView().findViewById<ImageButton>(ViewIds.imv_navigation).visible()
                val extraDestination = booking.extraDestination
                // Non-chauffeur bookings with an extra destination show which drop this is: 1
                // before the extra stop is dropped, 2 after, when its row is hidden and
                // adapter?.remove() is called.
                if (!booking.isChauffeur && !extraDestination.isNullOrEmpty()) {
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).visible()
                    if (extraDestination[0].isDropped == true) {
                        requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).text = "2"
                        requireView().findViewById<TextView>(ViewIds.tvExDestination).gone()
                        adapter?.remove()
                    } else {
                        requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).text = "1"
                    }
                } else {
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).gone()
                }
                // The arrival countdown is cancelled at status 4.
                arrivalTimer?.cancel()
                if (booking.isIntercity) {
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).visible()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).text = position.toString()
                    requireView().findViewById<TextView>(ViewIds.tvPickUp).gone()
                }
            }

            // Statuses 5 and 6 open the books screen for this booking.
            5, 6 -> {
                requireView().findViewById<LinearLayout>(ViewIds.llDestination).visible()
                openBooks(bookId)
                updateSosVisibility()
            }

            // Status 14: deliveries with more than one recipient show this stop's number.
            14 -> {
                showPaymentMethodOnTop(booking)
                requireView().findViewById<ImageButton>(ViewIds.imv_navigation).visible()
                updateSosVisibility()
                if ((booking.deliveryInfo?.recipients?.size ?: 0) > 1) {
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).visible()
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDropNumber).text = position.toString()
                }
                val recipient = booking.deliveryInfo?.recipients?.find { it.order == this.recipient?.order }
                // The matched recipient's own status picks the button: 3 gives arrived_waiting, 17
                // gives deliver; food and mart orders also switch the call button to the customer.
                when (recipient?.statusInt) {
                    3 -> {
                        requireView().findViewById<ImageButton>(ViewIds.imv_navigation).visible()
                        updateArrivedButton(R.string.arrived_waiting)
                        if (booking.isFoodOrMart) {
                            updateArrivingButton(false, false)
                            requireView().findViewById<TextView>(ViewIds.btn_order).gone()
                            requireView().findViewById<TextView>(ViewIds.btn_message).visible()
                            requireView().findViewById<TextView>(ViewIds.btn_call).text = getString(R.string.call_customer)
                        }
                    }

                    17 -> {
                        updateArrivingButton(true, true)
                        updateArrivedButton(R.string.deliver, R.color.drop_off)
                        if (booking.isFoodOrMart) {
                            updateArrivingButton(true, true)
                            requireView().findViewById<TextView>(ViewIds.btn_order).gone()
                            requireView().findViewById<TextView>(ViewIds.btn_message).gone()
                            requireView().findViewById<TextView>(ViewIds.btn_call).text = getString(R.string.call_customer)
                        }
                    }
                }
            }

            // Status 15 offers collect_goods. Food and mart orders load their totals and call the
            // customer; other deliveries enable the arriving button.
            15 -> {
                showPaymentMethodOnTop(booking)
                updateSosVisibility()
                updateArrivedButton(R.string.collect_goods)
                if (!booking.isReservation) {
                    if (booking.deliveryInfo?.cashOnPickUp == false) {
                        showFaceMaskWarning()
                    }
                }
                if (booking.isFoodOrMart) {
                    requireView().findViewById<ImageButton>(ViewIds.imv_navigation).visible()
                    updateArrivingButton(false, false)
                    updateOrderTotals()
                    requireView().findViewById<TextView>(ViewIds.btn_call).text = getString(R.string.call_customer)
                } else {
                    updateArrivingButton(true, true)
                }
            }

            // Status 18: the call button reads call_merchant and the order button takes the place
            // of messaging.
            18 -> {
                showPaymentMethodOnTop(booking)
                updateSosVisibility()
                updateArrivingButton(false, false)
                updateArrivedButton(R.string.arrived_waiting)
                requireView().findViewById<TextView>(ViewIds.btn_call).text = getString(R.string.call_merchant)
                requireView().findViewById<TextView>(ViewIds.btn_message).gone()
                requireView().findViewById<TextView>(ViewIds.btn_order).visible()
                requireView().findViewById<ImageButton>(ViewIds.imv_navigation).visible()
                if (!booking.isReservation) {
                    if (booking.deliveryInfo?.cashOnPickUp == false) {
                        showFaceMaskWarning()
                    }
                }
            }
        }
        if (booking.isShowCancel) {
            requireView().findViewById<TextView>(ViewIds.btn_cancel).visible()
        } else {
            requireView().findViewById<TextView>(ViewIds.btn_cancel).gone()
        }
        // A recipient-scoped page swaps the other sections for the ETA fare on top, the
        // recipient's payment note and the contact rows.
        if (recipient != null) {
            requireView().findViewById<ConstraintLayout>(ViewIds.cst_other).gone()

            requireView().findViewById<ConstraintLayout>(ViewIds.viewAddressInfo).gone()

            val bookInfo = if(booking.status == 3 || booking.status == 17){
                formatEtaFare2(booking)
            }else{
                formatEtaFare(booking)
            }
            requireView().findViewById<TextView>(ViewIds.tv_eta_fare_on_top).visible()
            requireView().findViewById<TextView>(ViewIds.tv_eta_fare_on_top).text = bookInfo
            showNote(booking, recipient)
            showDeliveryInfo(booking)
        }
        // Bookings from these sources, unless airline or using the app, get no message button.
        if (arrayOf("CC", "API", "dmc", "Kiosk", "Web booking", "mDispatcher").contains(booking.bookFrom) &&
            !booking.isAirline && !booking.isUsingApp
        ) {
            requireView().findViewById<TextView>(ViewIds.btn_message).gone()
        }
        if (booking.isShowGrossEarning()) {
            requireView().findViewById<TextView>(ViewIds.tv_eta_fare_on_top).gone()
        }
    // Only when all five controls are visible does the schedule line switch to the details label.
    if (requireView().findViewById<TextView>(ViewIds.tv_pax_luggage_bottom)!!.isVisible &&
        requireView().findViewById<TextView>(ViewIds.tvAdditionalNew)!!.isVisible &&
        requireView().findViewById<TextView>(ViewIds.btn_call)!!.isVisible &&
        requireView().findViewById<TextView>(ViewIds.btn_message)!!.isVisible &&
        requireView().findViewById<TextView>(ViewIds.btn_arriving)!!.isVisible
    ) {
        requireView().findViewById<TextView>(ViewIds.tv_schedule_for).visible()
        requireView().findViewById<TextView>(ViewIds.tv_schedule_for).setText(R.string.details)
    }
    }

    /**
     * Counts down the booking's countdown duration (in minutes) on the arriving button.
     */
    fun startCountdown(book: Booking) {
        // The booking's own duration wins, then the fleet setting, then 0. With 0 the timer's
        // length is zero or negative, so it finishes at once.
        val countdownDuration = book.countdownDuration?.toLong()
            ?: presenter!!.getCountdownSetting()?.countdownDuration
            ?: 0L

        arrivalTimer?.cancel()

        // Runs only for what is left: the duration in milliseconds minus the elapsed time already
        // stored. Example: 5 minutes with 60000 ms elapsed gives 240000 ms. Ticks come every 10
        // ms.
        arrivalTimer = object : CountDownTimer(
            countdownDuration * 60 * 1000 - bookRowId, 10,
        ) {
            override fun onFinish() {
                view?.findViewById<TextView>(R.id.btn_arriving)?.isEnabled = true
                showNoShowButton()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Stores the elapsed time for onDestroyView to save. The button stays disabled
                // showing mm:ss until onFinish enables it and switches to no-show.
                bookRowId = (countdownDuration * 60 * 1000 - millisUntilFinished)
                val timeRemaining = TimeFormatter.format(millisUntilFinished, "mm:ss")
                view?.findViewById<TextView>(R.id.btn_arriving)?.isEnabled = false
                view?.findViewById<TextView>(R.id.btn_arriving)?.text = timeRemaining
                view?.findViewById<TextView>(R.id.btn_arriving)
                    ?.let {
                        DialogBuilderFactory.setCompoundDrawables(
                            it,
                            0,
                            R.drawable.ic_no_show_2,
                            0,
                            0
                        )
                    }
            }
        }
        arrivalTimer?.start()
    }

    /** Clears the book and goes back to the main screen. */
    fun leaveBook() {
        // Clears the stored data and removes the booking before starting the main screen and
        // finishing this activity.
        presenter!!.clearBookData(bookId)
        presenter!!.removeBook(bookId)
        activity?.startActivity(
            MainActivity.createIntent(activity, false)
        )
        activity?.finish()
    }

    /**
     * The first tick comes after 300 ms, then one every 60 seconds, on the main thread, each
     * asking for a location. ignoreError swallows errors, and in RxJava an error also ends the
     * stream.
     */
    fun startBookingRefresh() {
        cancelTimer()
        bookingState = Observable.interval(300, 60000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                onTimerTick(it)
            }) { e: Throwable -> ignoreError(e) }
    }

    fun showDropOffLocationError() {
        activity?.let { ViewUtils.showAlertRes(it, R.string.error_location_drop_off, false) }
    }

    /**
     * Handles the arriving action for the current booking.
     */
    fun onArrivingClicked() {
        val book = getCurrentBook() ?: return

        // A recipient-scoped page uses this button to call for help.
        if (recipient != null) { // Call for help
            callHelpCentre()
            return
        }

        // Deliveries not yet arriving request an arrived location. At status 3, an active
        // countdown that does not apply a timer goes straight to the no-show confirm; otherwise
        // the pickup location is requested. At any other status only the no-show label triggers
        // the confirm.
        if (book.isDelivery && !book.isArriving) {
            requestArrivalLocation(true)
        } else if (book.status == 3) {
            val setting = presenter!!.getCountdownSetting()
            if (setting != null && setting.isActive && !setting.applyCountDown) {
                confirmNoShow()
            } else {
                requestArrivalLocation(false)
            }
        } else {
            if (requireView().findViewById<TextView>(R.id.btn_arriving).text == getString(R.string.noshow)) {
                confirmNoShow()
            }
        }
    }

    fun showChangeDestinationError() {
        activity?.let { ViewUtils.showAlertRes(it, R.string.error_change_destination, false) }
    }

    /**
     * Calls the passenger, over VoIP when the booking allows it.
     */
    fun callPassenger(isAnonymous: Boolean) {
        val book = getCurrentBook() ?: return

        // True unless the call is anonymous or a non-food recipient page is open. Example: a ride
        // with isAnonymous false gives true; a parcel recipient's page gives false. True with VoIP
        // offers the call options; any other case dials passengerPhone directly.
        val driverPhone = (recipient != null && !book.isFoodOrMart) == false && !isAnonymous

        if (driverPhone && book.isShowVoip(presenter!!.getVoipSetting())) {
            showCallOptionDialog(book.voipAccount, passengerPhone, book.psgName, !presenter!!.isPassengerCallProtected(), book.bookId)
        } else {
            startCall(passengerPhone, isAnonymous)
        }
    }

    fun loadFlightInfo(book: Booking) {
        val flightID = book.ident

        // Without an ident nothing is fetched; a null answer is skipped.
        if (!flightID.isNullOrEmpty()) {
            presenter?.callSocketFlightInfo(book.ident, book.departureTime, book.faFlightID)
                ?.observe(viewLifecycleOwner) {
                    onBookCancelDialog(book, it ?: return@observe)
                }
        }
    }

    fun openBookDetail() {
        // Both branches open the books screen for this booking.
        val book = getCurrentBook() ?: return
        if (book.isTransport) {
            openBooks(bookId)
        } else {
            openBooks(bookId)
        }
    }

    /**
     * Calls the help centre.
     */
    fun callHelpCentre() {
        if (!isAdded) return
        // With help VoIP, the call options offer the VoIP account and the centre's number;
        // otherwise the centre is dialled directly as a fleet call.
        val anbo = presenter!!.getCommandCenterNumber()
        if (presenter!!.isHelpVoipEnabled()) {
            val phoneNumber = presenter!!.getHelpVoipAccount()
            val protectedCall = presenter!!.isHelpCallProtected()
            showCallOptionDialog(
                phoneNumber,
                anbo,
                getString(R.string.help_centre),
                !protectedCall,
                isFleet = true
            )
        } else {
            startCall(anbo, isFleet = true)
        }
    }

    /**
     * Missing camera or storage permissions are requested with code 103, and
     * onRequestPermissionsResult calls takePhoto again once the first is granted. Only with
     * nothing missing is the capture intent sent, with code 3 and the write grant.
     */
    fun takePhoto() {
        bookIds = ArrayList()

        if (PermissionUtils.isMissing(requireContext(), Manifest.permission.CAMERA)) {
            bookIds!!.add(Manifest.permission.CAMERA)
        }

        if (PermissionUtils.isMissing(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            bookIds!!.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (bookIds!!.isNotEmpty()) {
            val tmpList = bookIds!!.toTypedArray()
            requestPermissions(tmpList, 103)
            return
        }

        val intent = Intent()
        try {
            val file = CropActivity.createImageUri(requireContext())
            imageUri = file
        } catch (e: Throwable) {
        }
        intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, 3)
    }

    /**
     * Formats the booking's etaFare.etaFare in its currency, using 0.0 when missing;
     * formatEtaFare2 computes the same text.
     */
    fun formatEtaFare(book: Booking): String {
        val currency = book.currencyISO
        val fare = book.etaFare
        val etaFare = fare?.etaFare ?: 0.0

        return CurrencyFormatter.format(currency, etaFare)
    }

    /**
     * Type 1 does nothing; 2 tells the driver the customer cancelled and leaves the booking on OK;
     * 3 offers to reload the changed booking; 4 returns to the main screen; anything else rechecks
     * the status.
     */
    @Subscribe
    fun onBookEvent(event: BookEvent) {
        when (event.type) {
            1 -> { }
            2 -> {
                activity?.let {
                    ViewUtils.showAlert(it, R.string.book_canceled_by_customer, R.string.ok) {
                        leaveBook()
                    }
                }
            }
            3 -> {
                showBookChangedDialog()
            }
            4 -> {
                hideProgress()
                backToMain()
            }
            else -> {
                presenter!!.checkStatus(bookId)
            }
        }
    }

    /**
     * Opens the books screen for the given booking, passing the recipient's order when there is
     * one; a detached fragment does nothing.
     */
    fun openBooks(targetBookId: String) {
        val activity = activity ?: return
        startActivity(
            BooksActivity.newIntent(
                activity,
                targetBookId,
                orderId = recipient?.order,
            )
        )
    }

    /**
     * Throws when ViewUtils cannot build the bitmap.
     */
    fun createBitmap(width: Int, height: Int?): Bitmap {
        return ViewUtils.getBitmap(requireContext(), width, height)!!
    }

    /**
     * Opens the chat for this booking with request code 1001.
     */
    fun openMessages() {
        startActivityForResult(MessagesActivity.createIntent(requireContext(), bookId), 1001)
    }

    /**
     * Starts the main screen and finishes this activity; getCurrentBook calls it when the booking
     * is gone.
     */
    fun backToMain() {
        val activity = activity ?: return
        activity.startActivity(
            MainActivity.createIntent(activity, false)
        )
        activity.finish()
    }

    fun openCurrentBook() {
        openBooks(bookId)
    }

    /**
     * Sizes the info sheet: it may be hidden only when the digital meter shows, its peek is the
     * info block's measured height, and the food order view gets that height as its bottom margin.
     * The map's bottom padding is always the peek plus the arrived bar's height.
     */
    fun setupBottomSheet(book: Booking) {
        val bottomSheetInfor = BottomSheetBehavior.from(
            requireView().findViewById<NestedScrollView>(R.id.ctlAdditionInfo)
        )

        val showDigitalMeter = book.showDigitalMeter(presenter!!.getDigitalMeterSetting(book.vehicleType))
        bottomSheetInfor.isHideable = showDigitalMeter

        requireView().findViewById<ConstraintLayout>(R.id.ll_book_info).onNextLayoutChange {
            mHeightBook = it
            bottomSheetInfor.peekHeight = it

            val vb = requireView().findViewById<View>(R.id.viewOrderFood)
            val layoutParams = vb.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.setMargins(0, 0, 0, it)
            }

            mHeightExtraMap = mHeightArri + bottomSheetInfor.peekHeight
            setMapPadding(mHeightExtraMap)
        }

        requireView().findViewById<ConstraintLayout>(R.id.viewArrived).onNextLayoutChange {
            mHeightArri = requireView().findViewById<ConstraintLayout>(R.id.viewArrived)!!.height
            mHeightExtraMap = mHeightArri + bottomSheetInfor.peekHeight
            setMapPadding(mHeightExtraMap)
        }

        // Dragging restores the full peek and shows the contact row (and the info row without the
        // meter); collapsing calls setInvisible on them; hiding turns into a collapse at 150.
        bottomSheetInfor.setBottomSheetListener { state ->
            when (state) {
                BottomSheetBehavior.STATE_DRAGGING -> {
                    mIsExpanded = false
                    this.requireView().findViewById<LinearLayout>(R.id.ll_book_bottom)
                        ?.findViewById<android.widget.TextView>(R.id.tv_st_detail)?.setVisible()
                    bottomSheetInfor.peekHeight = mHeightBook
                    if (!showDigitalMeter) {
                        requireView().findViewById<ConstraintLayout>(R.id.cst_book_info).setVisible()
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.cst_phone_chat).setVisible()
                }
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    expanded = false
                    if (!showDigitalMeter) {
                        requireView().findViewById<ConstraintLayout>(R.id.cst_book_info).setInvisible()
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.cst_phone_chat).setInvisible()
                }
                BottomSheetBehavior.STATE_HIDDEN -> {
                    mIsExpanded = true
                    this.requireView().findViewById<LinearLayout>(R.id.ll_book_bottom)
                        ?.findViewById<android.widget.TextView>(R.id.tv_st_detail)?.setInvisible()
                    bottomSheetInfor.peekHeight = 150
                    bottomSheetInfor.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
            setMapPadding(
                bottomSheetInfor.peekHeight + requireView().findViewById<ConstraintLayout>(R.id.viewArrived).height
            )
        }
    }

    private var marker: MapMarker<Any>? = null
    private var mapMarkerWrappers: ArrayList<MapMarker<Any>>? = null
    private var mDataSet = ArrayList<Any>()

    /**
     * Returns the icon and position of the main target for the booking's stage. With
     * asyncMainMarker it also draws secondary markers (other recipients, the first extra stop)
     * into builder. Statuses not handled return a pair of nulls.
     */
    fun buildBookMarker(
        book: Booking,
        asyncMainMarker: Boolean,
        builder: LatLngBounds.Builder
    ): Pair<Bitmap?, LatLng?> {
        var markerPos: LatLng? = null
        var markerBitmap: Bitmap? = null

        // First pickup point, if any
        val firstPickup = book.puPoints?.let { BookStopUtils.getCurrentPoint(it) }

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
            // Statuses 3 and 17: intercity numbers the marker with currentIndex, indexed bookings
            // with the stop index + 1. The position is the stop, the delivery pickup or merchant
            // (as in showNavigationDialog), or the ride's pickup.
            3, 17 -> {
                markerBitmap = when {
                    book.isIntercity -> loadBitmap(R.drawable.ic_marker_green, currentIndex)
                    book.showMarkerIndex() -> {
                        val index = mainItem?.index ?: 0
                        loadBitmap(R.drawable.ic_marker_green, index + 1)
                    }
                    else -> loadBitmap(R.drawable.ic_marker_primary)
                }

                markerPos = when {
                    book.showMarkerIndex() -> mainItem?.location?.latLng
                    deliveryInfo != null -> {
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

            // Status 14: with several recipients the others get blue markers and this one a red
            // numbered icon; the position is the recipient matching the page's order.
            14 -> {
                val recipientFromList = deliveryInfo?.recipients?.find { it.order == recipient?.order }
                val recipientCount = deliveryInfo?.recipients?.size ?: 0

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

            // Status 4: without extra stops, or for chauffeur, the icon depends on the booking
            // type and on whether a pickup is still pending. With an extra stop the destination is
            // numbered 2 and an undropped extra stop gets marker 1. Chauffeur and shuttle use the
            // first stop's position.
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
                    markerBitmap = loadBitmap(R.drawable.ic_marker_red_number, 2)

                    val isDropped = extraDestinations[0].isDropped == true
                    if (!isDropped && asyncMainMarker) {
                        val latLng = extraDestinations[0].latLng
                        val bitmap = loadBitmap(R.drawable.ic_marker_red_number, 1)
                        marker = addBitmapMarker(bitmap, latLng)
                        builder.include(latLng)
                    }
                }

                markerPos = book.destination?.latLng

                if (book.isChauffeur || book.isShuttle) {
                    markerPos = mainItem?.location?.latLng
                }
            }

            // Status 18 shows a food, mart or generic merchant icon at the first merchant; status
            // 15 always uses the generic one.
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

    /**
     * An unchecked event sets the book-off switch back to checked.
     */
    @Subscribe
    fun onSwitchStateEvent(event: SwitchStateEvent) {
        event.run {
            if (!isChecked) {
                val layoutBookContent = requireView().findViewById<LinearLayout>(ViewIds.ll_book_content)
                val switchBookOff = layoutBookContent!!.findViewById<SwitchCompat>(ViewIds.swt_book_off)!!
                switchBookOff?.isChecked = true
            }
        }
    }

    /**
     * Flips the travellers list and turns the arrow: 0° when collapsed, 180° when open.
     */
    fun toggleTravellers() {
        val linearTravellers = requireView().findViewById<LinearLayout>(ViewIds.ll_travellers)

        if (linearTravellers.visibility == View.VISIBLE) {
            val imvTravellers = requireView().findViewById<ImageView>(ViewIds.imv_travellers)
            ViewUtils.rotateView(imvTravellers!!, 0f)

            linearTravellers.setGone()
        } else {
            val imvTravellers = requireView().findViewById<ImageView>(ViewIds.imv_travellers)
            ViewUtils.rotateView(imvTravellers!!, 180f)

            linearTravellers.setVisible()
        }
    }

    /**
     * notification for this booking update
     */
    @Subscribe
    fun onBookUpdateEvent(event: BookUpdateEvent) {
        val book = event.book
        // Only this booking's updates are handled, and only while activityState is 3.
        if (book.bookId != bookId || activityState != 3) return

        cleanupPresenter()

        val updateStatus = book.updateStatus
        // updateStatus 1 rebinds and shows any message; 3 asks to continue (rebinding) or to call;
        // -1 and -2 show the message and rebind on dismiss, with -2 also leaving the booking.
        // Other values do nothing beyond cleanupPresenter.
        if (updateStatus != -2 && updateStatus != -1) {
            if (updateStatus == 1) {
                bindBook2(book)
                if (book.msg.isNotEmpty()) {
                    activity?.showAlert(book.msg, false)
                }
            } else if (updateStatus == 3) {
                cleanupPresenter()
                activity?.showConfirmDialog(
                    book.msg,
                    DialogOptions(titleRes = R.string.continue_ride, leftTextRes = R.string.call),
                    { bindCurrentBook() },
                    { callPassenger(false) }
                )
            }
        } else {
            activity?.showMessage(book.msg, onDismiss = { bindBook2(book) })
            if (book.updateStatus == -2) {
                leaveBook()
            }
        }
    }

    /**
     * Draws a destination chosen in the picker: text first, then the stop lists for chauffeur or
     * intercity, then the marker, whose icon depends on status 4 (numbered 2 with an extra stop)
     * or 3. geo holds longitude first.
     */
    fun onLocationUpdated(address: Address) {
        showDestination(address)
        val geo = address.geo ?: return
        val book = getCurrentBook() ?: return

        if (book.isCarHailing) {
            bindStreetHailing(book)
        }

        if (book.isChauffeur || book.isIntercity) {
            // the stops list too, which ends at the new destination
            bindBookDetails2(book)
            bindBookContent(book)

            val addressFormat = presenter!!.getAddressFormat()
            showLocationList(
                book.listLocationItems(
                    false,
                    false,
                    true,
                    false,
                    false,
                    false
                ).firstOrNull(),
                addressFormat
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

        // An existing marker is moved; without one it is created only when a status gave an icon.
        val latLng = LatLng(geo[1], geo[0])
        if (destinationMarker != null) {
            destinationMarker?.setPosition(
                geo[1],
                geo[0]
            )
        } else if (bitmap != null) {
            destinationMarker = addBitmapMarker(bitmap, latLng)
        }

        // Frames the driver, the new destination and the first extra stop, moving the camera only
        // when driver and destination are more than 200 m apart. The markers are rebuilt when the
        // presenter asks.
        requestLocation {
            if (it == null || !isAdded) return@requestLocation

            val current = LatLng(it.latitude, it.longitude)
            val builder = LatLngBounds.Builder()

            // including stop point if exists
            val extraDestination = book.extraDestination
            if (!extraDestination.isNullOrEmpty()) {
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
            if (distance[0] > 200f) {
                val mapView = requireView().findViewById<QUpMap>(ViewIds.map)
                mapView.moveCameraToBounds(builder.build())
            }

            if ((presenter!! as BooksViewModel).shouldRefreshDestination()) {
                resetMapMarkers(current)
            }
        }
    }


    /**
     * Callers pass a menu id and a currency; a null currency becomes USD. Each answer goes to
     * showFare.
     */
    fun observeFare(tripId: String?, fare: String?) {
        (presenter!! as BooksViewModel).getMenuItems(tripId, fare ?: "USD").observe(viewLifecycleOwner) {
            showFare(it)
        }
    }

    /**
     * Same text as formatEtaFare; bindBooking uses this one at statuses 3 and 17.
     */
    private fun formatEtaFare2(gm: Booking): String {
        val currencyISO = gm.currencyISO
        val fare = gm.etaFare?.etaFare ?: 0.0
        return CurrencyFormatter.format(currencyISO, fare)
    }

    /**
     * One arrived control is used: the button when the presenter asks for it, else the slider.
     */
    private fun updateArrivedButtons() {
        if (presenter!!.useArrivedButton()) {
            btn_arrived.setInvisible()
            btn_arrived2.visible()
        } else {
            btn_arrived.visible()
            btn_arrived2.setInvisible()
        }
    }

    /**
     * Main location handler, fed by the refresh interval and the bus. It creates the driver marker
     * once, keeps the map centred for street sharing, and adds the step from the previous location
     * to the running distance in latitude. For meter-type bookings it restarts the refresh once
     * that distance passes the threshold. It then trims the drawn route, animates the marker, and
     * asks for a new route when allowed.
     */
    @Subscribe
    fun onLocationReceived(location: Location) {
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
                // Street sharing: the camera follows the driver while the map centre is within
                // 0.002° of the new position on both axes.
                if (Math.abs(center.latitude - latLng.latitude) < 0.002 && Math.abs(center.longitude - latLng.longitude) < 0.002) {
                    map?.moveCamera(latLng, true)
                    btn_location.visible()
                } else {
                    btn_location.setInvisible()
                }
            }
        }
        val previousLocation = lastLocation
        lastLocation = location
        if (previousLocation != null) {
            latitude += previousLocation.distanceTo(location)
        }
        // Threshold in metres: 1000 when the route is over 1 km, else 100. Example: on a 5 km
        // route the refresh restarts after more than 1000 m driven.
        val pollInterval = if (distance > 1000) 1000 else 100
        if (gm.isCarHailing || (gm.isStreetSharing && gm.status != 5) ||
            gm.showDigitalMeter(presenter!!.getDigitalMeterSetting(gm.vehicleType))) {
            // The first location, or passing the threshold, resets the distance. Street sharing
            // then always restarts the refresh; other bookings restart it only when no meter is
            // running.
            if (previousLocation == null || latitude > pollInterval) {
                latitude = 0.0
                if (gm.isStreetSharing) {
                    startBookingRefresh()
                } else {
                    if (!presenter!!.isHailingMeterRunning() && !presenter!!.isMeterRunning(gm.vehicleType)) {
                        startBookingRefresh()
                    }
                }
            }
            // The bottom card is used for digital-meter bookings, the street-hailing card for car
            // hailing and street sharing.
            if (!gm.isCarHailing && !gm.isStreetSharing) {
                bindBookCard(ll_book_bottom, gm, fare)
            } else {
                bindBookCard(cst_st_fare, gm, fare)
            }
        }
        updatePolylineFromLocation(latLng, location)
        animateMarker(latLng)
        val streetPollAllowed = !routePoints.isNullOrEmpty() && PolyUtil.isLocationOnPath(latLng, routePoints, true, 100.0)
        // The server route is skipped while within the threshold, if no route exists or the
        // position is within 100 m of it. For meter bookings the reset above leaves 0 here, so on
        // those locations only leaving the path asks for a new route.
        if (previousLocation != null && latitude <= pollInterval &&
            (routePoints.isNullOrEmpty() || streetPollAllowed)) {
            return
        }
        if (presenter!!.isRouteUpdateEnabled()) {
            latitude = 0.0
            drawRoute(gm, latLng)
        }
    }

    private fun notifyBookingChanged(gm: Booking) {
        presenter!!.updateBook(gm.bookId)
    }

    /**
     * Only this booking's events. With sharing off the dot is removed; the first event with
     * sharing creates it when hasLocation; later events recolour it and animate it to geo, which
     * holds longitude first.
     */
    @Subscribe
    fun onDriverLocationResponse(driverLocation: DriverLocationEvent) {
        if (driverLocation.bookId != bookId) return
        val gm = getCurrentBook() ?: return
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
            animator.animate(LatLng(geo[1], geo[0]))
        }
    }

    /**
     * Switches the page's bookId to the event's, then refreshes the balance note for that booking;
     * a null id changes nothing.
     */
    @Subscribe
    fun onBookingEvent(bookingEvent: BookingEvent) {
        bookId = bookingEvent.bookId ?: return
        val gm = getCurrentBook() ?: return
        showBalanceNote(gm)
    }

    private fun resetMapMarkers(latLng: LatLng) {
        // The marker references are nulled before map.clear(), and the driver marker is added
        // again. Then the pickup dot (except at status 4), trip and shuttle markers and the main
        // marker are drawn. When driver and main target are over 200 m apart the camera fits them
        // and zooms out half a level.
        val it = getCurrentBook() ?: return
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
        val puPoint = it.puPoints?.let { points -> BookStopUtils.getCurrentPoint(points) }
        val items = if (it.isShuttle) {
            it.listShuttleLocationItems(requireContext(), false, false, true, false, false, puPoint != null)
        } else {
            it.listLocationItems(false, false, true, false, false, false)
        }
        val item = items.firstOrNull()
        if (it.status != 4) {
            showPickupDot(it)
        }
        if (it.isIntercity) {
            addRouteMarkers(bounds)
        }
        if (it.isShuttle) {
            addShuttlePoints(it, bounds, item)
        }
        val bitmapPair = buildBookMarker(it, false, bounds)
        val dropoffLatLng = bitmapPair.second
        val bitmap = bitmapPair.first
        if (dropoffLatLng != null && bitmap != null) {
            destinationMarker = addBitmapMarker(bitmap, dropoffLatLng)
            bounds.include(latLng)
            bounds.include(dropoffLatLng)
            fareLiveData?.let { l: MapMarker<Any> ->
                val lat = l.getLatitude()
                val lng = l.getLongitude()
                bounds.include(LatLng(lat, lng))
            }
            val distanceMeters = FloatArray(1)
            Location.distanceBetween(latLng.latitude, latLng.longitude, dropoffLatLng.latitude, dropoffLatLng.longitude, distanceMeters)
            if (distanceMeters[0] > 200f) {
                map.fitBounds(bounds.build())
                zoomOutMap()
            }
        }
    }

    /**
     * The booking's passenger phone, replaced by the first listed phone when that is not empty.
     */
    private fun updatePassengerPhone(phones: ArrayList<String>) {
        val gm = getCurrentBook() ?: return
        passengerPhone = gm.psgPhone
        if (phones.isNotEmpty()) {
            val phone = phones[0]
            if (phone.isNotEmpty()) {
                passengerPhone = phone
            }
        }
    }

    /**
     * Uploads with the given position and recipient; the result goes to onPhotoInstructions.
     */
    private fun uploadFile(file: File, bookId: String, position: Int, recipient: DeliveryInfo.Recipient?) {
        val livePhoto = presenter!!.uploadFile(file, bookId, position, recipient)
        livePhoto.observe(viewLifecycleOwner) { onPhotoInstructions(recipient, it) }
    }

    /**
     * Requests the trip update for a street-sharing passenger at the current position;
     * handlePaymentResult handles the result.
     */
    private fun loadPassengerLocation(passenger: Passenger?) {
        onViewShown()
        requestLocation { location ->
            if (location != null && isAdded) {
                val gm = getCurrentBook()
                if (gm != null) {
                    val livePosition = presenter!!.getTripUpdate(gm, location, passenger)
                    livePosition.observe(viewLifecycleOwner) { handlePaymentResult(it, passenger) }
                }
            }
        }
    }

    /**
     * Sends the driver's position; once acknowledged, onDriverLocationSent shows the location
     * buttons.
     */
    private fun loadCurrentLocation() {
        requestLocation { location ->
            if (location != null && isAdded) {
                presenter?.sendDriverLocation(location.latitude, location.longitude)?.observe(
                    viewLifecycleOwner
                ) { onDriverLocationSent() }
            }
        }
    }

    /**
     * Only RESULT_OK results are used. 1331 carries the picked destination under key_destination,
     * sent for confirmation; 3 is the camera, whose picture is copied and uploaded; 4 and 1236
     * return a file path to upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != android.app.Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            1331 -> {
                val it = data ?: return
                val location = it.getSerializableExtra("key_destination") as Address
                presenter?.confirmDestinationChange(location, bookId)?.observe(viewLifecycleOwner) { onLocationAddress(it) }
            }
            3 -> {
                val uri = imageUri
                if (uri != null) {
                    openCropper(uri)
                }
            }
            4 -> {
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

    /**
     * Stops the countdown and saves its elapsed time, which onViewCreated reads back.
     */
    override fun onDestroyView() {
        arrivalTimer?.cancel()
        presenter?.setBookDuration(bookId, bookRowId)
        super.onDestroyView()
    }

    /**
     * Stops the refresh interval while paused; onResume decides whether to start it again.
     */
    override fun onPause() {
        cancelTimer()
        map.onPause()
        super.onPause()
    }

    /**
     * Only the first result is checked: 103 retries the photo and 1221 sends the location. With no
     * permissions nothing runs, not even super.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                103 -> takePhoto()
                1221 -> loadCurrentLocation()
                else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * openBook runs on every resume. Car hailing without a running meter, digital-meter bookings
     * without a running meter, and street sharing not at status 5 restart the refresh, checked in
     * that order.
     */
    override fun onResume() {
        super.onResume()
        map.onResume()
        openBook(bookId)
        val gm = getCurrentBook() ?: return
        if (gm.isCarHailing && !presenter!!.isHailingMeterRunning()) {
            startBookingRefresh()
            return
        }
        if (gm.showDigitalMeter(presenter!!.getDigitalMeterSetting(gm.vehicleType)) && !presenter!!.isMeterRunning(gm.vehicleType)) {
            startBookingRefresh()
            return
        }
        if (gm.isStreetSharing && gm.status != 5) {
            startBookingRefresh()
        }
    }

    /**
     * The keys match those onViewCreated reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("bookId", bookId)
        outState.putString("tripId", tripId)
        outState.putString("psgPhone", passengerPhone)
        outState.putInt("position", position)
        outState.putSerializable("recipient", recipient)
        super.onSaveInstanceState(outState)
    }

    private var currentTripId: String? = ""
    private var uri: Uri? = null


    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get params from arguments or savedInstanceState
        if (savedInstanceState != null) {
            // Saved state wins over arguments. bookId must be present in whichever is used, or !!
            // throws.
            bookId = savedInstanceState.getString("bookId")!!
            tripId = savedInstanceState.getString("tripId")
            passengerPhone = savedInstanceState.getString("psgPhone")
            position = savedInstanceState.getInt("position")
            recipient = savedInstanceState.getSerializable("recipient") as Recipient?
        } else {
            bookId = arguments?.getString("bookId")!!
            tripId = arguments?.getString("tripId")
            position = arguments?.getInt("position") ?: 0
            recipient = arguments?.getSerializable("recipient") as Recipient?
        }
        // Read once here; promoCodeListener may set it later.
        promoApplied = presenter!!.promoApplied()
        currentTripId = presenter?.getTripId()
        // An empty trip id falls back to the one from the trip list
        if (currentTripId != null && currentTripId!!.isEmpty()) {
            currentTripId = presenter?.getTripIdFromTripListBook()
        }
        // Elapsed countdown time saved by onDestroyView.
        bookRowId = presenter!!.getBookDuration(bookId)
        paymentType = presenter!!.getPaymentType()

        // Observe ViewModel data
        with(presenter!!) {
            // Errors show as alerts, routes are drawn through onNavigationPayment, and receipts
            // open the books screen through onFareChanged.
            errorRes.observe(viewLifecycleOwner) { it?.let { onErrorMessage(it) } }
            // a cleared route (a new destination) is no route to draw
            routeEvents.observe(viewLifecycleOwner) { it?.let { onNavigationPayment(it) } }
            flag.observe(viewLifecycleOwner) { onFareChanged(it) }
            // as with statusEvents: the recipient's order last posted, which opened this page, is not taken again
            var replayedOrder = deliveryOrderEvents.value != null
            deliveryOrderEvents.observe(viewLifecycleOwner) { if (replayedOrder) replayedOrder = false else onBookDetailsTrip(it) }
        }

        // Setup button click listeners
        btn_call.setOnUserClickListener {
            val book = getCurrentBook() ?: return@setOnUserClickListener
            // A food or mart order at the merchant (status 18) calls the merchant (the anonymous
            // call); any other booking calls the passenger.
            val enable = book.isFoodOrMart && book.status == 18
            setCallButtonEnabled(enable)
        }

        btn_message.setOnUserClickListener {
            openMessages()
        }

        btn_order.setOnUserClickListener {
            val book = getCurrentBook() ?: return@setOnUserClickListener
            startActivity(PackageInfoActivity.createIntent(requireContext(), book, 0, true))
        }

        btn_arrived2.setOnUserClickListener {
            requestArrivalLocation(false)
        }

        // The slider resets after each completion so it can be used again.
        btn_arrived.onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
            override fun onSlideComplete(view: SlideToActView) {
                requestArrivalLocation(false)
                btn_arrived.resetSlider()
            }
        }
        // The integer resource rtl_ltr set to 0 reverses the slider.
        if (requireContext().resources.getInteger(R.integer.rtl_ltr) == 0) {
            btn_arrived.isReversed = true
        }

        btn_location.setOnUserClickListener {
            moveToCurrentLocation()
        }

        btn_cancel.setOnUserClickListener {
            showCancelConfirm()
        }

        imv_navigation.setOnUserClickListener {
            showNavigationDialog()
        }

        btn_arriving.setOnUserClickListener {
            onArrivingClicked()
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
            openLocationPicker()
        }
        imvEditDestination.setOnUserClickListener {
            val address = tvDestination.text.toString()
            startActivityForResult(LocationActivity.newIntent(requireContext(), address), 1331)
        }
        cst_slide.bringToFront()

        observeViewModel()

        // retryLoad runs later and reloads the booking from the server if it is still not stored.
        schedule {
            retryLoad()
        }
        //from FCM
        if (requireActivity().intent.getBooleanExtra("isFCM", false)) {
            // Opened from a notification: the status is checked with the forced flag and nothing
            // is bound now.
            presenter!!.checkStatus(bookId, true)
            return
        }
        val b = getCurrentBook() ?: return
        // The tooltip on the expand arrow shows only when both the booking and the presenter allow
        // it.
        if (b.showToolTip()) {
            if (presenter!!.shouldShowTooltip()) {
                val toolTip = Tooltip.Builder(requireContext())
                toolTip.anchorView(imvUp)
                toolTip.text(getString(R.string.show_more))
                toolTip.contentView(R.layout.tooltip)
                toolTip.gravity(48)
                toolTip.backgroundColor(Color.parseColor("#5891D8"))
                toolTip.showArrow(true)
                toolTip.radius(0f)
                toolTip.textCenter(true)
                toolTip.build().show()
            }
        }


        // Binds the page once here; later binds come from status and update events.
        bindBook2(b)
        // The document buttons follow whether the fleet has documents.
        if (presenter!!.hasDocuments()) {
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
        showOrderViews()

    }

    private fun hideOrderViews(){
        viewOrder.setGone()
        tvOrderItem.setGone()
        tvViewOrder.setGone()
    }


    /**
     * Frames the driver, the destination marker and the remaining route with a padding of 100. The
     * marker's latLng() array is read as latitude, then longitude.
     */
    private fun fitMapBounds(latLngs: MutableList<LatLng>, driverLatLng: LatLng) {
        val builder = LatLngBounds.Builder()
        val destLatLng = destinationMarker?.latLng()
        builder.include(driverLatLng)
        if (destLatLng != null) {
            builder.include(LatLng(destLatLng[0], destLatLng[1]))

        }
        for (latLng in latLngs) builder.include(latLng)
        map.moveCameraToBounds(builder.build(), 100, true)
    }


    /**
     * The second argument is forwarded to addLocationItem, and callers pass the address format. A
     * stop replaces the top bar; with none, the bar shows only when the destination is editable.
     */
    private fun showLocationList(locationItem: LocationItem?, index: Int) {
        ll_location_top.removeAllViews()
        if (locationItem != null) {
            locationItem.isEditDestination = destinationClickable
            cst_location_top.setGone()
            ll_location_top.setVisible()
            ll_location_top.addLocationItem(locationItem, true, index, isLast = false) {
                openLocationPicker()
            }
        } else if (destinationClickable) {
            ll_location_top.setGone()
            cst_location_top.setVisible()
        }
    }


    private fun openPackageInfo(book: Booking, tabIndex: Int?) {
        startActivity(PackageInfoActivity.createIntent(requireContext(), book, tabIndex))
    }

    /**
     * Needs at least two points. The position is projected onto every segment, and the route is
     * kept from the start point of the segment whose projection is nearest, with the projection
     * put first. Example: with points A B C D and the nearest on B–C, the route becomes P B C D.
     */
    fun updatePolylineFromLocation(position: LatLng, currentLocation: Location) {
        val passedRoute = routePoints?.toList() ?: emptyList()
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

        val closest = distances.withIndex().minByOrNull { it.value }?.index ?: return
        val remainingRoute = passedRoute.subList(closest, passedRoute.size).toMutableList()
        remainingRoute.add(0, projectedPoints[closest])
        drawPolyline(ArrayList(remainingRoute))
        fitMapBounds(remainingRoute, position)
    }

    /**
     * Zooms out half a level from the current zoom; a null zoom or an error leaves the map as it
     * is.
     */
    fun zoomOutMap() {
        val defaultZoom = requireView().findViewById<QUpMap>(ViewIds.map)!!.getZoomLevel()
        if (defaultZoom != null) {
            try {
                requireView().findViewById<QUpMap>(ViewIds.map)!!.zoomTo(defaultZoom - 0.5f)
            } catch (err: Throwable) {
                //do nothing
            }
        }
    }

    /**
     * Animates only when the driver marker exists and holds a map marker.
     */
    fun animateMarker(point: LatLng) {
        val markerItem = driverIcon?.getMarker()
        markerItem?.let {
            MarkerAnimator(it).animate(point)
        }
    }

    /**
     * Only successful updates (returnCode 1). Ringtone 13 plays with no passenger, 16 with a
     * ticket, 15 otherwise; the shared fare updates the card and a ticket stops the refresh.
     */
    fun handlePaymentResult(response: TripUpdate?, passenger: Passenger?) {
        if (response == null || response.returnCode != 1) return

        val book = getCurrentBook() ?: return
        val ticket = response.paymentResult?.response?.ticket
        val ringtoneId = when {
            passenger == null -> 13
            ticket != null -> 16
            else -> 15
        }
        RingtoneStore.playRingtone(requireContext(), ringtoneId)
        book.streetSharing?.fare?.let { fare = it }
        bindBookDetails(book)
        if (ticket != null) {
            cancelTimer()
        }
    }

    fun fetchBookDetail() {
        openBooks(bookId)
    }

    fun bindCurrentBook() {
        val book = getCurrentBook() ?: return
        bindBook2(book)
    }

    /**
     * Chauffeur: a current pickup is handled unless a single-point transport booking is blocked.
     * Otherwise the first unfinished drop-off, or a plain drop-off when none remain.
     */
    fun handleLocationUpdate(location: Location) {
        val book = getCurrentBook() ?: return
        val pickup = book.puPoints?.let { BookStopUtils.getCurrentPoint(it) }
        if (pickup != null) {
            val presenter = presenter!!
            if (presenter!!.isTransportEnabled() && book.isTransport && book.isMultiPoints != true) {
                activity?.let { it.showAlertRes(R.string.error_has_book_not_complete, false) }
                return
            }
            // A return is allowed once the stop is at status 17 or when it is not the first stop.
            // Example: the second stop gives true.
            val enableReturnOrder = pickup.statusInt == 17 || book.puPoints?.indexOf(pickup) != 0
            handlePickupPoint(book, location, pickup, enableReturnOrder)
        } else {
            val dropOff = book.doPoints?.let { BookStopUtils.getFirstDropOff(it) }
            if (dropOff != null) {
                presenter!!.callChauffeurDropOff(book, location, dropOff)
            } else {
                confirmDropOff(book, location)
            }
        }
    }

    /**
     * Street sharing asks for an ETA; other bookings ask for the status whose fare onFetchFare
     * shows.
     */
    fun observeLocationChange(location: Location) {
        val book = getCurrentBook() ?: return
        if (book.isStreetSharing) {
            presenter!!.getStreetSharingEta(book, location).observe(viewLifecycleOwner) {
                onBookingResponse(it)
            }
        } else {
            presenter!!.getBookStatus(book, location).observe(viewLifecycleOwner) {
                onFetchFare(book, it)
            }
        }
    }

    /**
     * The snackbar action reloads: transport bookings recheck status, others reopen the books
     * screen.
     */
    fun showBookChangedDialog() {
        activity?.let {
            showSnackbarRes(it, R.string.book_detail_changed) {

                val book = getCurrentBook() ?: return@showSnackbarRes

                if (book.isTransport) {
                    presenter!!.checkStatus(bookId)
                } else {
                    openBooks(bookId)
                }
            }
        }
    }

    /**
     * The positive and negative ids are DialogInterface's constants; 2 is a separate id for the
     * not-allowed-arrived alert.
     */
    fun onDialogButton(buttonId: Int) {
        when (buttonId) {
            DialogInterface.BUTTON_POSITIVE -> {
                openBookDetail()
            }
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
        type: String
    ) {
        // The rule compares the straight-line distance to the recipient's address or the pickup.
        // Example: with a 200 m rule, a driver 350 m away is refused. A disabled rule or an
        // unknown target always lets the call through.
        val policy = presenter!!.getDistanceRule()
        val target = (recipient?.address ?: book.pickup)?.toLocation

        if (target != null && policy?.enable == true && location.distanceTo(target) > policy.value) {
            showNotAllowedArrived()
            return
        }
        presenter!!.callArrived(book, location, recipient, type)
    }

    fun showMessageDialog(message: String) {
        activity?.let {
            it.showSnackbarMessage(message) {
                getCurrentBook()
            }
        }
    }

    fun handlePickupPoint(
        book: Booking,
        location: Location,
        pickup: BookStop,
        allowReturn: Boolean
    ) {
        // A stop already arrived at (or a later one) is picked up without the distance rule; only
        // the arrival at the first stop is limited by distance.
        if (allowReturn) {
            presenter!!.callChauffeurPickUp(book, location, pickup)
        } else {
            // Arrival at the first stop follows the same distance rule as startBookAction.
            val policy = presenter!!.getDistanceRule()
            val target = (pickup.address ?: book.pickup)?.toLocation
            if (target != null && policy?.enable == true && location.distanceTo(target) > policy.value) {
                showNotAllowedArrived()
                return
            }
            presenter!!.callChauffeurArrived(book, location, pickup)
        }
    }

    fun requestCancelBook(
        noShow: Boolean,
        deniedCode: Int,
        dialog: AlertDialog?
    ) {
        // Closes the dialog first; the switch then follows the result through onSwitchState.
        dialog?.cancel()
        presenter!!.updateDriverSettingStatus(noShow, deniedCode).observe(viewLifecycleOwner) {
            onSwitchState(noShow, it)
        }
    }

    /**
     * Removes each polyline whatever map SDK created it.
     */
    fun clearMapOverlays() {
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
        // Without delivery photos the driver is asked for one, with position 1234; with photos the
        // delivery is sent.
        if (book.deliveryPhotos.isNullOrEmpty()) {
            selectedPosition = 1234
            showPhotoSignatureDialog(getString(R.string.book_delivery), true)
        } else {
            presenter!!.deliver(book, location, recipient)
        }
    }

    fun onOrderSelected(om: Passenger?) {
        loadPassengerLocation(om)
    }

    fun confirmDropOff(book: Booking, location: Location) {
        // In read-only mode the drop-off is sent without asking.
        if (presenter!!.isReadOnly()) {
            presenter?.onDropOff(bookId, location)
            return
        }

        // The name gets a leading space so the sentence reads correctly with or without it.
        val passengerName = book.psgName.let { if (it.isNullOrEmpty()) "" else " ${book.psgName}" }

        activity?.let {
            showConfirmDialog(it,
                getString(R.string.confirm_drop_off, passengerName)) {
                    presenter?.onDropOff(bookId, location)
                }
        }
    }

    /**
     * Sets the noshow text that onArrivingClicked compares against.
     */
    fun showNoShowButton() {
        view?.findViewById<TextView>(ViewIds.btn_arriving)?.setText(R.string.noshow)
        view?.findViewById<TextView>(ViewIds.btn_arriving)
            ?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_show_2, 0, 0)
    }

    fun showToast(message: String) {
        activity?.showAlert(message, false)
    }

    fun handleDropOffLocation(location: Location) {
        // Shuttle: the current pickup is always taken as a return pickup; otherwise the first
        // unfinished drop-off, and nothing when none remain.
        val book = getCurrentBook() ?: return
        val pickup = book.puPoints?.let { BookStopUtils.getCurrentPoint(it) }

        if (pickup != null) {
            handlePickupPoint(book, location, pickup, true)
        } else {
            val dropOff = book.doPoints?.let { BookStopUtils.getFirstDropOff(it) }
            if (dropOff != null) {
                presenter!!.callChauffeurDropOff(book, location, dropOff)
            }
        }
    }

    fun addRecipientMarkers(book: Booking, builder: LatLngBounds.Builder) {
        // Only with more than one recipient; the others get blue markers labelled with their order
        // and are added to the bounds.
        if ((book.deliveryInfo?.recipients?.size ?: 0) > 1) {
            markers = ArrayList()
            book.deliveryInfo?.recipients?.forEach { rcp ->
                if (rcp.order != recipient?.order) {
                    rcp.address?.latLng?.let {
                        markers?.add(
                            addBitmapMarker(
                                loadBitmap(
                                    R.drawable.ic_marker_blue,
                                    rcp.order
                                ), it
                            )
                        )
                        builder.include(it)
                    }
                }
            }
        }
    }

    fun confirmPickUp(book: Booking, location: Location) {
        // In read-only mode pickup is sent without asking.
        if (presenter!!.isReadOnly()) {
            presenter?.callPickup(book, location)
            return
        }

        val passengerName = book.psgName.let { if (it.isNullOrEmpty()) "" else " ${book.psgName}" }

        activity?.let {
            showConfirmDialog(it,
                getString(R.string.confirm_pick_up, passengerName)) {
                    presenter?.callPickup(book, location)
                }
        }
    }

    /**
     * 3 and -2 rebind the page; 4, 5 and 9 open the books screen directly; anything else opens it
     * through openBookDetail after checking the booking still exists.
     */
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
                openBookDetail()
            }
        }
    }

    /**
     * Writes the short destination to both rows. A null address collapses the row's margin and
     * weight; a non-empty address also calls setInvisible on the shared-ride header.
     */
    fun showDestination(address: Address?) {
        val destination = address?.shortAddress(presenter!!.getAddressFormat())

        requireView().findViewById<TextView>(ViewIds.tvDestination)!!.text = destination
        requireView().findViewById<TextView>(ViewIds.tv_st_destination)!!.text = destination

        val layoutParams =
            requireView().findViewById<TextView>(ViewIds.tvDestination)!!.layoutParams as LinearLayout.LayoutParams

        if (address == null) {
            layoutParams.topMargin = 0
            layoutParams.weight = 0f
        } else {
            layoutParams.topMargin =
                resources.getDimension(R.dimen.pad_8).toInt()
            layoutParams.weight = 1f
        }

        requireView().findViewById<TextView>(ViewIds.tvDestination)!!.layoutParams = layoutParams
        if (address != null && !address.address.isNullOrEmpty()) {
            val cstStHeader = requireView().findViewById<ConstraintLayout>(ViewIds.cst_st_header)!!
            setInvisible(cstStHeader)
        }
    }

    // Heights of the bottom sheet's parts, measured once laid out: the booking info, the arrived
    // bar, the sheet's offset over the map and the map's bottom padding; and whether the sheet was
    // pushed down to its small peek.
    private var mHeightBook = 0
    private var mHeightArri = 0
    private var mHeightExtraMap = 0
    private var mHeightMap = 0
    private var mIsExpanded = false

    /** The view of this page with the given id, kept once found. */
    private fun findCachedViewById(id: Int): View? =
        viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }

    /**
     * Throws IllegalArgumentException when the id is not in the view.
     */
    private fun <T : View> requireOf(id: Int): T = ViewCompat.requireViewById<T>(requireView(), id)

    /** A marker icon from a drawable, with the stop's number drawn on it when one is given. */
    private fun loadBitmap(res: Int, number: Int? = null): Bitmap = requireContext().drawableToBitmap(res, number)!!

    /**
     * Builds the marker, adds it to the map and keeps the map's handle inside it for later moves
     * and removal.
     */
    private fun addBitmapMarker(bitmap: Bitmap, latLng: LatLng): MapMarker<Any> {
        val marker = MapMarker.Builder<Any>().icon(bitmap).latitude(latLng.latitude).longitude(latLng.longitude).build()
        marker.setMarker(requireView().findViewById<QUpMap>(ViewIds.map)!!.addMarker(marker))
        return marker
    }

    /** A marker of a drawable at the given layer (1 the driver, 2 the passenger's shared location). */
    private fun addMarker(zIndex: Int, res: Int, latLng: LatLng): MapMarker<Any> {
        val marker = MapMarker.Builder<Any>().iconRes(res).zIndex(zIndex).latitude(latLng.latitude).longitude(latLng.longitude).build()
        marker.setMarker(requireView().findViewById<QUpMap>(ViewIds.map)!!.addMarker(marker))
        return marker
    }

    /** Binds the whole page: the booking's details, then its stops and its status's buttons. */
    private fun bindBook2(book: Booking) {
        bindBook(book)
        bindBooking(book)
    }

    /** The no-show countdown (on the arriving button) is shown or hidden. */
    private fun setCountdownVisible(visible: Boolean) {
        val button = view?.findViewById<View>(ViewIds.btn_arriving) ?: return
        if (visible) button.setVisible() else button.setInvisible()
    }

    /** The arriving button is shown (and enabled) or hidden. */
    private fun updateArrivingButton(show: Boolean, enabled: Boolean = true) {
        val button = view?.findViewById<View>(ViewIds.btn_arriving) ?: return
        if (show) button.setVisible() else button.setInvisible()
        button.isEnabled = enabled
    }

    /** SOS is offered once the passenger is met, when someone can answer it. */
    private fun updateSosVisibility() {
        val sos = view?.findViewById<View>(ViewIds.cst_sos) ?: return
        // A null presenter counts as disabled.
        if (presenter?.isSosEnabled() == true) sos.setVisible() else sos.setInvisible()
    }

    /** The SOS alert goes to the command centre with where the driver is. */
    private fun recordSosAction() {
        // Sends the SOS position to the command centre for this booking.
        requestLocation { location ->
            presenter?.callSOSToCC(location.latitude, location.longitude, bookId)
        }
    }

    /** The emergency number: the one the SOS look-up gave, or the fleet's default. */
    private fun getCallNumber(): String? =
        presenter?.getPrimaryEmergencyNumber() ?: presenter?.getDefaultEmergencyNumber()

    private fun dialNumber(number: String?) {
        startCall(number)
    }

    /** Books off for the minutes chosen (0: until this job is finished). */
    private fun toggleOffline(isBookOn: Boolean, minutes: Int, dialog: AlertDialog) {
        // Closes the dialog before sending; the switch then follows the result through
        // onSwitchState.
        dialog.cancel()
        presenter!!.updateDriverSettingStatus(isBookOn, minutes).observe(viewLifecycleOwner) {
            onSwitchState(isBookOn, it)
        }
    }

    private fun onRecipientRemoved() {
        bindCurrentBook()
    }

    /** The call button's tap: callPassenger, anonymous ([isAnonymous], the merchant's number) for a food or mart order at the merchant. */
    private fun setCallButtonEnabled(isAnonymous: Boolean) = callPassenger(isAnonymous)

    /** Loads the booking from the server again when it is not in the store yet. */
    private fun retryLoad() {
        // Skipped once detached; only a missing booking triggers the forced status check.
        if (!isAdded) return
        if (presenter?.getBook(bookId) == null) presenter?.checkStatus(bookId, true)
    }

    /** SOS: the emergency number for where the driver is is looked up, then the SOS choices open. */
    private fun onSosClick() {
        // Looks up the emergency number for the position, then opens the SOS dialog once it
        // arrives.
        requestLocation { location ->
            if (isAdded) {
                presenter?.getSosNumber(location.latitude, location.longitude)?.observe(viewLifecycleOwner) { showSosDialog() }
            }
        }
    }

    /** The street-sharing ETA, as a trip update is: its total fare is kept and the shared ride's details rebound. */
    private fun onBookingResponse(response: BookingResponse?) {
        response?.response?.totalFare?.let { totalFare = it }
        getCurrentBook()?.let { bindBookDetails(it) }
    }

    override val layoutId: Int = R.layout.book_detail_frag

    companion object {
        /**
         * The keys must match what onViewCreated and onSaveInstanceState use.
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

        /**
         * Swallows errors from the refresh interval.
         */
        fun ignoreError(err: Throwable) {}
    }

    /** The booking's additional services, each with its fee in [currencyISO]; nothing opens when it has none. */
    @SuppressLint("InflateParams")
    private fun showServicesInfo(services: ArrayList<ServiceItem>?, currencyISO: String?) {
        // Only selected services are listed; setInvisible is called on the cancel button, and OK
        // dismisses.
        if (services.isNullOrEmpty()) return
        val view = layoutInflater.inflate(R.layout.add_services_dialog, null, false)
        view.findViewById<Button>(R.id.btnCancel).setInvisible()
        view.findViewById<RecyclerView>(R.id.rvAddService)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = ServiceListAdapter(ServiceItem.selected(services), currencyISO, true)
        }
        val dialog = requireActivity().createDialogBuilder().setView(view).create()
        view.findViewById<Button>(R.id.btnOk).setOnUserClickListener { dialog.dismiss() }
        dialog.show()
    }

    /** The fleet's founder-fund page (from the fleet settings), null when the fleet has none. */
    private fun getFounderSponsor(): String? = presenter!!.repository.localSource.getFounderFundUrl()

    /** A delivery row reports [message] (e.g. no phone to call); [isLong] keeps it longer on screen. */
    fun showError(message: String, isLong: Boolean) {
        activity?.showAlert(message, isLong)
    }

    /**
     * With [isCapture] the driver is asked for the photo titled [content] (the camera opens, its
     * picture is uploaded for selectedPosition); otherwise [content] is the address of a photo or
     * signature already taken, shown in the dialog.
     */
    private fun showPhotoSignatureDialog(content: String, isCapture: Boolean = false) {
        // Capture sets content as the title and opens the camera through takePhoto; otherwise
        // content is loaded as an image URL with Glide.
        val builder = requireActivity().createDialogBuilder()
        if (isCapture) {
            builder.setTitle(content)
                .setPositiveButton(R.string.avatar_take_photo) { _, _ -> takePhoto() }
                .setNegativeButton(android.R.string.cancel, null)
        } else {
            val image = android.widget.ImageView(requireContext())
            image.adjustViewBounds = true
            com.bumptech.glide.Glide.with(this).load(content).into(image)
            builder.setView(image).setPositiveButton(android.R.string.ok, null)
        }
        builder.show()
    }

    /** The picture the camera wrote to [uri] is copied into a file of its own and uploaded for the selected position and recipient. */
    private fun openCropper(uri: Uri) {
        // Copies the camera's picture into a new file before upload. When the stream cannot be
        // opened the copy is skipped, and the upload still runs.
        val file = CropActivity.createFile(requireContext())
        requireContext().contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        uploadFile(file, bookId, selectedPosition, recipient)
    }

    /** The cash the driver collects for the current booking: what is still owed, or a reminder to collect at the end. */
    private fun showCashDialog() {
        // The amount still owed when positive, else the reminder to collect at the end.
        val book = getCurrentBook() ?: return
        val message = if (book.remainingAmount > 0) {
            getString(R.string.remind_collect_money, CurrencyFormatter.format(book.currencyISO, book.remainingAmount))
        } else {
            getString(R.string.remind_collect_money_at_the_end)
        }
        activity?.let { showStyledMessage(it, R.string.cash, message) }
    }

    /** A promo code was applied in the booking card: the fares are shown with the promo from now on. */
    private fun promoCodeListener(): (String) -> Unit = {
        promoApplied = true
        getCurrentBook()?.let { bindBook(it) }
    }

    /** The booking's destination is opened in the location picker; the new one comes back under request code 1331. */
    private fun openDestination(book: Booking) {
        // Prefills the picker with the destination's address, or nothing.
        startActivityForResult(LocationActivity.newIntent(requireContext(), book.destination?.address ?: ""), 1331)
    }

    /** The services group of the booking card opens or closes, and the card is bound again. */
    private fun toggleServiceGroup() {
        // Flips the expanded state first; the card is rebound only while the booking is stored.
        expanded = !expanded
        val book = getCurrentBook() ?: return
        bindBookCard(findCachedViewById(if (book.isCarHailing) ViewIds.cst_st_fare else ViewIds.ll_book_bottom) as LinearLayout, book, fare)
    }

    /** The driver's position reached the server: the map goes to it and the location buttons show. */
    private fun onDriverLocationSent() {
        requestCurrentLocation()
    }

    /** The book-off switch was turned back on: once the driver confirms, the driver goes online ([minutes] 0: no book-off time). */
    private fun showConfirmDialog(isBookOn: Boolean, minutes: Int) {
        val activity = activity ?: return
        showConfirmDialog(activity, getString(R.string.confirm_go_online)) {
            presenter!!.updateDriverSettingStatus(isBookOn, minutes).observe(viewLifecycleOwner) {
                onSwitchState(isBookOn, it)
            }
        }
    }

    /** A receipt came ([BooksViewModel.showReceipt]): this booking's opens its payment. */
    private fun onFareChanged(ready: Boolean?) {
        // Opens the books screen only when a receipt ticket exists for this booking.
        if (ready == true && presenter!!.getReceiptTicket(bookId) != null) openCurrentBook()
    }

    /** The booking card's MICE (event) row opens the fleet's events. */
    private fun openMyceWebView(book: Booking) {
        // Passes the booking id to the events screen.
        startActivity(Intent(requireContext(), com.ralvalix.driver.ui.events.EventsActivity::class.java).putExtra("bookId", book.bookId))
    }
}
