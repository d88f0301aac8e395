package unnamed

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.qupworld.lib.ui.TextView
import com.squareup.otto.Subscribe
import global.taas.wez.driver.R
import java.util.concurrent.TimeUnit

class BookDetailFragment : BaseAppFragment<BooksViewModel>() {
    private lateinit var bookId: String
    private var bookRowId: Long = 0
    private var recipient: DeliveryInfo.Recipient? = null
    private var position = -1
    private var arrivalTimer: CountDownTimer? = null
    private var imageUri: Uri? = null
    private var bookIds: ArrayList<String>? = null
    private var passengerPhone: String? = null
    private var items: ArrayList<ListItem<Any>>? = null
    private var recyclerView: RecyclerView? = null

    private var canRefresh: Boolean = true

    private var bookingState: hh2? = null

    /**
     * Counts down the booking's countdown duration (in minutes) on the arriving button.
     */
    fun startCountdown(book: Booking) {
        // A duration on the booking wins over the presenter's countdown setting; with neither, it
        // falls back to 0, so the countdown ends at once and the arriving button is re-enabled.
        val countdownDuration = book.countdownDuration?.toLong()
            ?: presenter!!.getCountdownSetting()?.countdownDuration
            ?: 0L

        // Any earlier timer is cancelled first so two timers never write to the same button.
        arrivalTimer?.cancel()

        // Duration is in minutes, so 5 min gives 5 * 60 * 1000 = 300000 ms; bookRowId is then
        // subtracted as milliseconds, and a result of zero or less makes the timer finish at once.
        arrivalTimer = object : CountDownTimer(
            countdownDuration * 60 * 1000 - bookRowId, 10,
        ) {
            override fun onFinish() {
                // Views are looked up through the nullable view, so a tick or finish after the
                // view is gone does nothing.
                view?.findViewById<TextView>(R.id.btn_arriving)?.isEnabled = true
                onCountdownFinished(this@BookDetailFragment)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Elapsed time is measured against the full duration, not the shortened start, so
                // it does not start at zero when bookRowId is non-zero.
                setCountdownElapsed(this@BookDetailFragment, countdownDuration * 60 * 1000 - millisUntilFinished)
                val timeRemaining = TimeUtils.formatCountdown(millisUntilFinished)
                // The button stays disabled while ticking; only onFinish turns it back on.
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
        presenter!!.clearBookData(bookId)
        presenter!!.removeBook(bookId)
        activity?.startActivity(
            MainActivity.newIntent(activity, false)
        )
        activity?.finish()
    }

    fun startBookingRefresh() {
        // The running refresh is stopped before a new one starts, so only one refresh stream is
        // held in bookingState.
        stopBookingRefresh()
        bookingState = wg2.n(300, 60000, TimeUnit.MILLISECONDS)
            .y(dk2.c())
            .v( {
                onRefreshTick(this, it)
            }) { e: Throwable -> onRefreshError(e) }
    }

    fun showDropOffLocationError() {
        activity?.let { ViewUtils.showError(it, R.string.error_location_drop_off, false) }
    }

    /**
     * Handles the arriving action for the current booking.
     */
    fun onArrivingClicked() {
        val book = currentBook() ?: return

        // With a recipient set, the arriving button calls the help centre instead and skips every
        // status branch below.
        if (recipient != null) { // Call for help
            callHelpCentre()
            return
        }

        // A delivery not yet marked arriving is marked first; only then do status 3 and the
        // no-show paths apply.
        if (book.isDelivery && !book.isArriving) {
            markArriving(true)
        } else if (book.status == 3) {
            val setting = presenter!!.getCountdownSetting()
            // At status 3 an active countdown setting that does not apply the countdown reports a
            // no-show straight away; otherwise arrival is confirmed.
            if (setting != null && setting.isActive && !setting.applyCountDown) {
                reportNoShow()
            } else {
                confirmArrived()
            }
        } else {
            // In any other status the button acts only when its text is the no-show label, so a
            // button still showing a countdown does nothing.
            if (requireView().findViewById<TextView>(R.id.btn_arriving).text == getString(R.string.noshow)) {
                reportNoShow()
            }
        }
    }

    fun showChangeDestinationError() {
        activity?.let { ViewUtils.showError(it, R.string.error_change_destination, false) }
    }

    /**
     * Calls the passenger, over VoIP when the booking allows it.
     */
    fun callPassenger(isAnonymous: Boolean) {
        val book = currentBook() ?: return

        // The comparison with false makes this true when there is no recipient or the booking is
        // food or mart; it also needs a non-anonymous call.
        val driverPhone = (recipient != null && !book.isFoodOrMart) == false && !isAnonymous

        // VoIP is used only when the booking allows it under the presenter's VoIP config;
        // otherwise a normal call is made to passengerPhone.
        if (driverPhone && book.isShowVoip(presenter!!.getVoipConfig())) {
            startVoipCall(book.voipAccount, passengerPhone, book.psgName, presenter!!.isPassengerCallProtected(), book.bookId)
        } else {
            startCall(passengerPhone, isAnonymous)
        }
    }

    fun loadFlightInfo(book: Booking) {
        val flightID = book.ident

        // Flight info is fetched only when the booking has a non-empty ident.
        if (!flightID.isNullOrEmpty()) {
            presenter?.getFlightInfo(book.ident, book.departureTime, book.faFlightID)
                ?.observe(viewLifecycleOwner) {
                    onFlightInfoLoaded(this, book, it)
                }
        }
    }

    fun openBookDetail() {
        val book = currentBook() ?: return
        if (book.isTransport) {
            openTransportBook(book)
        } else {
            openBooks(bookId)
        }
    }

    /**
     * Calls the help centre.
     */
    fun callHelpCentre() {
        // Returns early when the fragment is not attached, since the calls below need its context
        // and resources.
        if (!isAdded) return
        val anbo = presenter!!.getHelpPhone()
        if (presenter!!.isHelpVoipEnabled()) {
            val phoneNumber = presenter!!.getHelpVoipAccount()
            val protectedCall = presenter!!.isHelpCallProtected()
            startVoipCall(
                phoneNumber,
                anbo,
                getString(R.string.help_centre),
                protectedCall,
                isHelpCentre = true
            )
        } else {
            startCall(anbo, isHelpCentre = true)
        }
    }

    fun takePhoto() {
        // The list starts empty on each call and collects only the permissions still missing.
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

        // When any permission is missing, they are requested with code 103 and the capture is not
        // started.
        if (bookIds!!.isNotEmpty()) {
            val tmpList = bookIds!!.toTypedArray()
            requestPermissions(tmpList, 103)
            return
        }

        val intent = Intent()
        // If the URI cannot be created, imageUri keeps its earlier value, which may be null.
        try {
            val file = CropActivity.createImageUri(requireContext())
            imageUri = file
        } catch (e: Throwable) {
        }
        // The camera app needs write permission on the output URI to save the photo there.
        intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, 3)
    }

    fun formatEtaFare(book: Booking): String {
        val currency = book.currencyISO
        val fare = book.etaFare
        val etaFare = fare?.etaFare ?: 0.0

        return CurrencyFormatter.format(currency, etaFare)
    }

    @Subscribe
    fun onBookEvent(event: BookEvent) {
        when (event.type) {
            // Type 1 is ignored on purpose; any type not listed reloads the booking.
            1 -> { }
            2 -> {
                activity?.let {
                    ViewUtils.showAlert(it, R.string.book_canceled_by_customer) {
                        onCanceledByCustomer(this)
                    }
                }
            }
            3 -> {
                onBookChanged()
            }
            4 -> {
                // The progress indicator is hidden before leaving so it does not outlive this
                // screen.
                ViewUtils.hideProgress()
                backToMain()
            }
            else -> {
                presenter!!.loadBook(bookId)
            }
        }
    }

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

    fun createBitmap(width: Int, height: Int?): Bitmap {
        return ViewUtils.getBitmap(requireContext(), width, height)!!
    }

    fun openMessages() {
        startActivityForResult(MessagesActivity.newIntent(requireContext(), bookId), 1001)
    }

    fun backToMain() {
        val activity = activity ?: return
        activity.startActivity(
            MainActivity.newIntent(activity, false)
        )
        activity.finish()
    }

    fun openCurrentBook() {
        openBooks(bookId)
    }

    fun setupBottomSheet(book: Booking) {
        val bottomSheetInfor = BottomSheetBehavior.from(
            requireView().findViewById<NestedScrollView>(R.id.ctlAdditionInfo)
        )

        val showDigitalMeter = book.showDigitalMeter(presenter!!.findVehicleType(book.vehicleType))
        // The sheet can be hidden only when the digital meter is shown.
        bottomSheetInfor.isHideable = showDigitalMeter

        // The peek height follows the measured book info height, and the food order view's bottom
        // margin is set to the same value so it sits above the sheet.
        requireView().findViewById<ConstraintLayout>(R.id.ll_book_info).onNextLayoutChange {
            setBookInfoHeight(this, it)
            bottomSheetInfor.peekHeight = it

            val vb = requireView().findViewById<View>(R.id.viewOrderFood)
            val layoutParams = vb.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.setMargins(0, 0, 0, it)
            }

            // The sheet offset is the arrived view height plus the peek height; both layout
            // callbacks recompute it, since either view may be laid out first.
            setSheetOffset(this, getArrivedHeight(this) + bottomSheetInfor.peekHeight)
            updateBottomPadding(this, getSheetOffset(this))
        }

        requireView().findViewById<ConstraintLayout>(R.id.viewArrived).onNextLayoutChange {
            setArrivedHeight(this, requireView().findViewById<ConstraintLayout>(R.id.viewArrived).height)
            setSheetOffset(this, getArrivedHeight(this) + bottomSheetInfor.peekHeight)
            updateBottomPadding(this, getSheetOffset(this))
        }

        bottomSheetInfor.setBottomSheetListener { state ->
            when (state) {
                BottomSheetBehavior.STATE_DRAGGING -> {
                    setSheetHidden(this, false)
                    this.requireView().findViewById<LinearLayout>(R.id.ll_book_bottom)
                        .findViewById<android.widget.TextView>(R.id.tv_st_detail)?.setVisible()
                    // The full book info height is restored as peek height when dragging, undoing
                    // the 150 px set when the sheet is hidden.
                    bottomSheetInfor.peekHeight = getBookInfoHeight(this)
                    if (!showDigitalMeter) {
                        requireView().findViewById<ConstraintLayout>(R.id.cst_book_info).setVisible()
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.cst_phone_chat).setVisible()
                }
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    onSheetCollapsed(this)
                    if (!showDigitalMeter) {
                        requireView().findViewById<ConstraintLayout>(R.id.cst_book_info).setInvisible()
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.cst_phone_chat).setInvisible()
                }
                BottomSheetBehavior.STATE_HIDDEN -> {
                    setSheetHidden(this, true)
                    this.requireView().findViewById<LinearLayout>(R.id.ll_book_bottom)
                        .findViewById<android.widget.TextView>(R.id.tv_st_detail)?.setInvisible()
                    // A hidden sheet is collapsed again with a 150 px peek, so it never stays
                    // fully hidden.
                    bottomSheetInfor.peekHeight = 150
                    bottomSheetInfor.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
            // After every state change the bottom padding is reset from the current peek height
            // plus the arrived view height.
            updateBottomPadding(
                this,
                bottomSheetInfor.peekHeight + requireView().findViewById<ConstraintLayout>(R.id.viewArrived).height
            )
        }
    }

    companion object {
        /**
         * The argument keys here must match the keys read when the fragment restores its state;
         * the recipient must be Serializable.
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
}
