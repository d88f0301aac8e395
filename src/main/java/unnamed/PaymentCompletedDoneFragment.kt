/*
 * Shows the driver a summary screen once a booking's payment is done. It also handles SOS calls
 * and an optional passenger signature. onViewCreated is the entry point. It restores the
 * CompleteModel, loads the receipt (ticket) and the booking through the presenter, removes the
 * booking, binds the summary and the fee rows, and then wires the bottom sheet, the SOS flow and
 * the signature flow. The fields ticket, emergencyNumber, contacts and sosDialog carry state
 * between these steps and the click callbacks. Every exit path funnels through returnToMain, which
 * restarts MainActivity and finishes the host activity.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.signature.SignatureActivity
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.payment_completed_done_frag.*
import java.io.Serializable
import java.util.Locale
import javax.inject.Inject

/**
 * PaymentCompletedDoneFragment
 * A summary about completed booking and book related action
 */

class PaymentCompletedDoneFragment @Inject
/**
 * Arguments must come from newInstance, because onViewCreated casts the "completeModel" argument
 * without a null check.
 */
constructor() : BaseAppFragment<BooksViewModel>() {

    // Assigned in onViewCreated, from saved state or from the arguments. onSaveInstanceState,
    // sendLocationUpdate and uploadSignature all read it, so it has to be set before any of them
    // runs.
    lateinit var completeModel: CompleteModel
    // Loaded once in onViewCreated. When it is null the screen leaves at once. The many ticket!!
    // uses further down rely on that early return having already happened.
    private var ticket: BookingFare? = null
    // Resolved from the primary number, falling back to the default number only when the primary
    // is empty. The SOS dialog's police button reads the last resolved value.
    private var emergencyNumber: String? = ""
    // Assigned in onViewCreated from cdlTotalFee. The total icon and isHandlingBack both switch it
    // between the expanded and collapsed states.
    private lateinit var behavior: BottomSheetBehavior<*>
    // Replaced each time showSosDialog runs. Keeping the reference lets the buttons and dialNumber
    // close the dialog that is currently open.
    private var sosDialog: AlertDialog? = null

    // Emergency contacts shown in the SOS dialog
    private var contactsView: RecyclerView? = null
    // This same list instance is handed to EmergencyContactAdapter. That is why updateContacts
    // clears and refills it in place instead of assigning a new list.
    private val contacts = ArrayList<EmergencyContact>()

    /**
     * Handle updating contacts livedata
     * @param list List<EmergencyContact>?
     */
    private fun updateContacts(list: List<EmergencyContact>?) {
        // A null emission still empties the list, so contacts from an earlier emission are never
        // left behind.
        if (list != null) {
            contacts.clear()
            contacts.addAll(list)
        } else {
            contacts.clear()
        }
    }

    /**
     * Handle updating sos visibility status.
     */
    private fun updateSosVisibility() {
        // When presenter is null, isEnabled is null. That falls into the else branch, so the SOS
        // icon stays hidden.
        val isEnabled = presenter?.isSosEnabled()
        if (isEnabled == true) {
            setVisible(imgSOS)
        } else {
            setInvisible(imgSOS)
        }
    }

    /**
     * Checks whether an emergency number is available
     *
     * @return Boolean
     */
    fun hasEmergencyNumber(): Boolean {
        // Only an empty primary number falls back to the default. A null primary stays null, and
        // the method returns false without consulting the default. Example: primary "" and default
        // null gives false.
        emergencyNumber = presenter?.getPrimaryEmergencyNumber()
        if (emergencyNumber != null && emergencyNumber!!.isEmpty()) {
            emergencyNumber = presenter?.getDefaultEmergencyNumber()
        }
        return !(emergencyNumber == null || emergencyNumber!!.isEmpty())
    }

    // It is Serializable so it can travel in a Bundle under the key "completeModel", for both the
    // arguments and the saved state.
    class CompleteModel(val bookId: String, val msg: String) : Serializable

    // Saving the model lets onViewCreated rebuild the screen after recreation without relying on
    // the arguments.
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("completeModel", completeModel)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // restore data
        completeModel = if (savedInstanceState != null)
            // Saved state wins over the arguments. Both paths use the same key, and the cast fails
            // if the entry is missing.
            savedInstanceState.getSerializable("completeModel") as CompleteModel
        else
            requireArguments().getSerializable("completeModel") as CompleteModel


        val bookId = completeModel.bookId
        val msg = completeModel.msg
        ticket = presenter?.getBookReceipt(bookId)
        if (ticket == null) {
            returnToMain()
            return
        }
        // Reaching this line means getBookReceipt returned a value, which requires presenter to be
        // non-null, so this !! cannot fail here.
        val bookingDetails = presenter!!.getBook(bookId)
        // init promotion's data from booking details
        val promoCustomerType = bookingDetails?.promoCustomerType
        // The promo type is copied only when it is non-empty, so an existing value on the ticket
        // is never overwritten with null or "".
        if (!promoCustomerType.isNullOrEmpty()) {
            ticket?.promoCustomerType = bookingDetails?.promoCustomerType
        }

        // The passenger name is hidden whenever the presenter still holds more than one booking.
        // The count is taken before removeBook runs.
        if (presenter!!.getBooks().size > 1) {
            setInvisible(tvFullNamePsg)
        }

        // get data
        // the booking was read above and its contacts load once observed below; the completed booking leaves the
        // current ones, which home opens
        presenter!!.removeBook(bookId)
        // This is the same fallback as hasEmergencyNumber. showSosDialog resolves the number
        // again, so the value is refreshed when the dialog opens.
        emergencyNumber = presenter?.getPrimaryEmergencyNumber()
        if (emergencyNumber != null && emergencyNumber!!.isEmpty()) {
            emergencyNumber = presenter?.getDefaultEmergencyNumber()
        }

        // show the total only when pricing is not hidden and the pricing type is not 1
        if (!presenter!!.isPricingHidden() && ticket?.pricingType != 1) {
            setVisible(tvTotalTop)
            setVisible(imgTotal)
        } else {
            setInvisible(tvTotalTop)
            setInvisible(imgTotal)
        }

        // Bind passenger summary: avatar & full name
        bindPassengerSummary(bookingDetails)

        // Bind all Fee detail into each views
        bindFeeBreakdown(bookingDetails)
        // The Done button leaves through the same path as back navigation and a missing receipt.
        tvDone.setOnUserClickListener { returnToMain() }

        // Bottom sheet with the fee details
        behavior = BottomSheetBehavior.from(cdlTotalFee)
        // Any state other than expanded, including collapsed or dragging, goes to expanded on tap.
        imgTotal.setOnUserClickListener {
            behavior.state = if (behavior.state == BottomSheetBehavior.STATE_EXPANDED)
                BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED
        }
        // Raises the fee sheet above its siblings so it is drawn over the summary when it expands.
        cdlTotalFee.bringToFront()
        // Show dialog info
        if (ticket?.shortTripChanged == true) {
            setVisible(tvShortTrip)

        } else if ("partial" == ticket?.paymentStatus) {
            // For a partial payment the alert shows the charged amount next to the full total,
            // both formatted in the ticket's currency.
            activity?.showAlert(
                    getString(R.string.pre_auth_driver_collected,
                CurrencyFormatter.format(ticket!!.currencyISO, ticket!!.totalCharged),
                CurrencyFormatter.format(ticket!!.currencyISO, ticket!!.total)), false)

        } else if (msg.isNotEmpty()) {
            activity?.let { showInfo(it, msg, true) }
        } else if (ticket?.isPending == true) {
            activity?.showAlert(
                    getString(R.string.book_payment_pending_driver, ticket!!.bookId), false)
        }

        // Handle update contacts livedata
        presenter!!.getContacts().observe(viewLifecycleOwner) { list -> updateContacts(list) }

        // Handle update sos visibility
        updateSosVisibility()

        // An SOS tap first gets a location, then asks for the SOS number, and only then opens the
        // dialog.
        imgSOS.setOnUserClickListener { observeNearbyLocation() }

        //Signature section
        if (ticket!!.travellerSignature && bookingDetails?.isTransport == true) {
            tvSignature.setOnUserClickListener {
                val intent = SignatureActivity.createIntent(requireActivity())
                startActivityForResult(intent, 1323)
            }
            setVisible(tvSignature)
        } else {
            setInvisible(tvSignature)
        }
    }

    // Fills the header from ticket. The top amount is the gross earning (null treated as 0.0) when
    // the booking asks for gross earnings, and the ticket total otherwise.
    @SuppressLint("SetTextI18n")
    private fun bindPassengerSummary(bookingDetails: Booking?) {
        ticket?.run {
            tvBookId.text = "#$bookId"

            val totalText = if (bookingDetails != null && bookingDetails.isShowGrossEarning(true)) {
                CurrencyFormatter.format(currencyISO, grossEarning ?: 0.0)
            } else {
                CurrencyFormatter.format(currencyISO, total)
            }
            tvTotalTop.text = totalText

            // A null or empty name shows the no_name string instead.
            tvFullNamePsg.text = if (!psgName.isNullOrEmpty()) psgName else getString(R.string.no_name)

            // The default avatar path is skipped. Any other relative path is appended to the
            // presenter's base URL and loaded as a bitmap.
            if (!passengerAvatar.isNullOrEmpty() && "images/avatar/avatarDefault.png" != passengerAvatar) {
                Glide.with(requireContext())
                    .asBitmap().load(presenter!!.getBaseUrl() + passengerAvatar)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {}
                        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                            // The load finishes asynchronously, so the synthetic view may already
                            // be gone by then; in that case the bitmap is dropped.
                            imgAvatar ?: return
                            imgAvatar.setImageBitmap(bitmap)
                        }
                    })
            }

        }
    }

    // Every fee row is a value, label and divider trio. A row stays visible only when its feature
    // flag, where one exists, is set and its amount is above zero. Otherwise all three views of
    // the row are hidden.
    private fun bindFeeBreakdown(bookingDetails: Booking?) {
        //init view
        ticket?.let {
            applyHeader(header)
            setActivityTitle(String.format("#%s", it.bookId))
            //set value
            setInvisible(imgSubTotal)
            val currency = ticket!!.currencyISO

            // For founder-fund tickets the subtotal is shown net of the promo, for example 20
            // minus 5 shows 15. The promo row is hidden below so the discount is not shown twice.
            tvSubTotal.text =
                    if (ticket!!.isFounderFund)
                        CurrencyFormatter.format(currency, ticket!!.subTotal - ticket!!.promoAmount) else
                        CurrencyFormatter.format(currency, ticket!!.subTotal)
            // The total row inside the sheet is always hidden, because the total is already shown
            // at the top.
            setInvisible(label_total)
            setInvisible(v_total)
            setInvisible(tvTotal)
            //Additional services
            if (ticket!!.fleetServiceActive) {
                val fleetServiceAmount = CurrencyFormatter.format(currency, ticket!!.fleetServiceFee)
                tv_addServices.text = fleetServiceAmount
            } else {
                setInvisible(tv_addServices)
                setInvisible(img_AddService)
                setInvisible(label_addServices)
                setInvisible(v_add_fee)
            }
            // The listener is attached even when the row is hidden. It opens the dialog only when
            // the service list is non-empty.
            img_AddService.setOnUserClickListener {
                val service = ticket!!.fleetServices
                if (!service.isNullOrEmpty()) {
                    showFleetServices(service)
                }

            }
            //airportSurcharge
            if (ticket!!.airportSurcharge > 0) {
                val airPortFee = CurrencyFormatter.format(currency, ticket!!.airportSurcharge)
                tvAirPortFee.text = airPortFee
            } else {
                setInvisible(tvAirPortFee)
                setInvisible(label_airport_fee)
                setInvisible(v_airport_fee)
            }
            if (ticket!!.meetDriverFee > 0) {
                val meetDriverFeeInCome = CurrencyFormatter.format(currency, ticket!!.meetDriverFee)
                tvMeetDriver.text = meetDriverFeeInCome
            } else {
                setInvisible(tvMeetDriver)
                setInvisible(label_meet_driver)
                setInvisible(v_meet_driver)
            }
            if (ticket!!.tollFeeActive && ticket!!.tollFee > 0) {
                val tollFee = CurrencyFormatter.format(currency, ticket!!.tollFee)
                tvTollFee.text = tollFee
            } else {
                setInvisible(tvTollFee)
                setInvisible(label_toll_fee)
                setInvisible(v_toll_fee)
            }

            // Only the label is renamed; the toll amount row can still be hidden by the check
            // above.
            if (ticket!!.carTypeService.contains("superHelper")) {
                label_toll_fee.text = getString(R.string.shopping_bill)
            }

            // The booking fee row qualifies when the fee is active, or when bookFrom is Partner or
            // mDispatcher, compared without case. It still needs an amount above zero to show.
            if (ticket!!.isBookingFeeActive || "Partner".equals(ticket!!.bookFrom, true) || "mDispatcher".equals(ticket!!.bookFrom, true)) {
                if (ticket!!.bookingFee > 0) {
                    val bookingFee = CurrencyFormatter.format(currency, ticket!!.bookingFee)
                    tvBookingFee.text = bookingFee
                } else {
                    setInvisible(tvBookingFee)
                    setInvisible(label_book_fee)
                    setInvisible(v_book_fee)
                }
            } else {
                setInvisible(tvBookingFee)
                setInvisible(label_book_fee)
                setInvisible(v_book_fee)
            }

            if (ticket!!.techFee > 0) {
                val techFee = CurrencyFormatter.format(currency, ticket!!.techFee)
                tvTechFee.text = techFee
            } else {
                setInvisible(tvTechFee)
                setInvisible(label_tech_fee)
                setInvisible(v_tech_fee)
            }
            if (ticket!!.taxActive && ticket!!.tax > 0) {
                val tax = CurrencyFormatter.format(currency, ticket!!.tax)
                tvTax.text = tax
            } else {
                setInvisible(tvTax)
                setInvisible(label_tax)
                setInvisible(v_tax)
            }
            if (ticket!!.tipActive && ticket!!.tip > 0) {
                val tip = CurrencyFormatter.format(currency, ticket!!.tip)
                tvTip.text = tip
            } else {
                setInvisible(tvTip)
                setInvisible(label_tip)
                setInvisible(v_tip)
            }
            //minimum
            if (ticket!!.isMinimum == 1) {
                setVisible(label_minimum)
            } else {
                setInvisible(label_minimum)
            }
            if (ticket!!.promoAmount > 0) {
                // The promo is shown as a minus sign in front of the formatted amount.
                val promo = String.format("-%s", CurrencyFormatter.format(currency, ticket!!.promoAmount))
                tvPromo.text = promo

            } else {
                setInvisible(tvPromo)
                setInvisible(label_promo)
            }

            // This runs after the promo branch above, so founder-fund tickets hide the promo row
            // even when the amount is positive.
            if (ticket!!.isFounderFund) {
                setInvisible(tvPromo)
                setInvisible(label_promo)
            }

            // This is the same test used for the top amount. When it is true, the transaction fee
            // is hidden, the payment label becomes "your earnings" and imgTotal is hidden again,
            // overriding what onViewCreated set.
            val isShowGrossEarning = bookingDetails != null && bookingDetails.isShowGrossEarning(true)

            if (ticket!!.creditTransactionFee > 0 && !isShowGrossEarning) {
                setVisible(v_transaction_fee)
                setVisible(label_transaction_fee)
                setVisible(tvTransactionFee)
                val fee = CurrencyFormatter.format(ticket!!.currencyISO, ticket!!.creditTransactionFee)
                tvTransactionFee.text = fee
            } else {
                setInvisible(v_transaction_fee)
                setInvisible(label_transaction_fee)
                setInvisible(tvTransactionFee)
            }
            // These rows are shown as disabled, display-only values.
            tvTollFee.isEnabled = false
            tvTax.isEnabled = false
            tvSubTotal.isEnabled = false
            tvTip.isEnabled = false
            tvPaymentMethod.text = getString(getPaymentMethodLabel())

            if (isShowGrossEarning) {
                tvPaymentMethod.text = getString(R.string.your_earnings)
                setInvisible(imgTotal)
            }
        }
    }

    // Lowercasing with Locale.US keeps the matching case-insensitive and independent of the device
    // locale. A null or unknown status maps to cash.
    private fun getPaymentMethodLabel(): Int {
        return when (ticket?.transactionStatus?.lowercase(Locale.US)) {
            "credit" -> R.string.personal_card
            "creditcardexternal" -> R.string.credit_external
            "vippsewallet", "paxwallet", "externalwallet" -> R.string.wallet
            "prepaid" -> R.string.corporate_prepaid
            "qrcode" -> R.string.qr_code
            "tngewallet" -> R.string.tng_ewallet
            "directbilling" -> R.string.direct_invoicing
            "corporatecard" -> R.string.corporate_card
            "fleetcard" -> R.string.external_card
            "mdispatchercard" -> R.string.partner_card
            "applepay" -> R.string.apple_pay
            else -> R.string.cash
        }
    }

    @SuppressLint("InflateParams")
    private fun showFleetServices(list: java.util.ArrayList<ServiceItem>) {
        // Does nothing when the receipt or the activity is missing. The currency code is
        // force-unwrapped for the adapter.
        val ticket = ticket ?: return
        val activity = activity ?: return
        val alertDialogBuilder = getMessageBarBuilder(activity)
        val inflater = layoutInflater
        val convertView = inflater.inflate(global.taas.wez.driver.R.layout.add_services_fee_dialog, null)
        var lvAddiFees = convertView.findViewById<ListView>(global.taas.wez.driver.R.id.lvAddiFees)!!
        var btnBack = convertView.findViewById<Button>(global.taas.wez.driver.R.id.btnBack)!!
        val fleetServiceAdapter = FleetServiceAdapter(requireContext(), ticket.currencyISO!!)
        fleetServiceAdapter.addAll(list)
        lvAddiFees.adapter = fleetServiceAdapter
        alertDialogBuilder.setView(convertView)
        val alertDialog = alertDialogBuilder.create()
        // The dialog can be closed only by back or btnBack, not by touching outside it.
        alertDialog.setCanceledOnTouchOutside(false)
        btnBack.setOnUserClickListener { alertDialog.cancel() }
        alertDialog.show()
    }

    /**
     * Handles the back press
     * @return boolean
     */
    override fun isHandlingBack(): Boolean {
        // When the fee sheet is expanded, the first back press only collapses it and is consumed.
        // Otherwise the screen returns to main and reports that the press was not handled.
        if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            return true
        }
        returnToMain()
        return false
    }

    // The isAdded check drops location results that arrive after the fragment has detached. The
    // dialog opens when getSosNumber emits.
    private fun observeNearbyLocation() {
        // request make sos call
        requestLocation { location ->
            if (location != null && isAdded) {
                presenter?.getSosNumber(location.latitude, location.longitude)?.observe(
                    viewLifecycleOwner
                ) { showSosDialog() }
            }
        }
    }

    /**
     * Opens up the SOS dialog.
     */
    @SuppressLint("InflateParams")
    private fun showSosDialog() {
        // Builds a new, non-cancelable SOS dialog each time it is called and stores it in
        // sosDialog.
        val activity = activity ?: return

        val alertDialogBuilder = getMessageBarBuilder(activity)
        val inflater = layoutInflater
        val convertView = inflater.inflate(global.taas.wez.driver.R.layout.sos_dialog, null)
        val btnPolice = convertView.findViewById<Button>(global.taas.wez.driver.R.id.btnCallPolice)!!
        val btnCancel = convertView.findViewById<Button>(global.taas.wez.driver.R.id.btnCancel)!!
        val btnCommandCenter = convertView.findViewById<Button>(global.taas.wez.driver.R.id.btnCommandCenter)!!
        // The command-center button is hidden only when both the police and the command center are
        // unavailable.
        if (!presenter!!.isPoliceAvailable() && !presenter!!.isCommandCenterAvailable()) {
            setInvisible(btnCommandCenter)
        }
        btnCommandCenter.setOnUserClickListener {
            val phone = presenter!!.getCommandCenterNumber()
            val name = presenter!!.getCommandCenterName()
            val isShowPhone = presenter!!.isCommandCenterAvailable()
            showCallOptionDialog(phone, name, getString(R.string.help_centre), isShowPhone, null, true)
        }

        // Re-resolves emergencyNumber, so the police button uses current presenter values.
        val hasEmergencyNumber = hasEmergencyNumber()

        val rvEmergencies = convertView.findViewById<View>(global.taas.wez.driver.R.id.rvEmergenciesContact) as RecyclerView?
        contactsView = rvEmergencies
        contactsView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            // Tapping a contact reports the location, closes the dialog and dials the contact's
            // full number.
            recyclerView.adapter = EmergencyContactAdapter(contacts) { contact: EmergencyContact ->
                sendLocationUpdate()
                dialNumber(contact.phone!!.full)
            }
        }

        // When hasEmergencyNumber is true the number is non-empty, so the label is police. When it
        // is false the label is notify_command_center.
        btnPolice.text = if (hasEmergencyNumber) {
            if (emergencyNumber.isNullOrEmpty()) {
                getString(global.taas.wez.driver.R.string.notify_command_center)
            } else {
                getString(global.taas.wez.driver.R.string.police)
            }
        } else {
            getString(global.taas.wez.driver.R.string.notify_command_center)
        }
        alertDialogBuilder.setView(convertView)
        alertDialogBuilder.setCancelable(false)
        sosDialog = alertDialogBuilder.create()
        // Every tap reports the location first. With a number it dials; without one it only closes
        // the dialog.
        btnPolice.setOnUserClickListener {
            sendLocationUpdate()
            if (hasEmergencyNumber) {
                dialNumber(emergencyNumber)
            } else {
                sosDialog?.cancel()
            }
        }

        btnCancel.setOnUserClickListener { sosDialog?.cancel() }
        sosDialog?.show()
    }

    // The dialog is closed before calling. A null or empty number closes it without starting a
    // call.
    private fun dialNumber(number: String?) {
        sosDialog?.cancel()
        if (!number.isNullOrEmpty()) {
            startCall(number)
        }
    }

    // Sends the current coordinates with the completed booking's id through callSOSToCC. Results
    // after detach are ignored.
    private fun sendLocationUpdate() {
        requestLocation { location ->
            if (location != null && isAdded) {
                val bookId = completeModel.bookId
                presenter?.callSOSToCC(location.latitude, location.longitude, bookId)
            }
        }
    }

    // Posts a refresh event, opens MainActivity with a flag that is true only when the payment
    // status is "cash", and finishes the host activity. A missing ticket gives false.
    private fun returnToMain() {
        val activity = activity ?: return

        bus.post(SilentRefreshEvent())

        // Return to main
        val status = ticket?.transactionStatus?.lowercase(Locale.US)
        val isCash = "cash" == status
        activity.startActivity(
            MainActivity.createIntent(activity, isCash)
        )
        activity.finish()
    }

    override val layoutId = global.taas.wez.driver.R.layout.payment_completed_done_frag

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 1323 matches the request code used by the signature click. Only an OK result that
        // carries a "base64" extra gets uploaded.
        if (requestCode == 1323) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("base64")) {
                val response: String = data.getStringExtra("base64")!!
                uploadSignature(response)
            }
        }
    }

    companion object {

        /**
         * Stores the model under the key that onViewCreated reads.
         */
        fun newInstance(completeModel: CompleteModel): PaymentCompletedDoneFragment {
            val frag = PaymentCompletedDoneFragment()
            val args = Bundle()
            args.putSerializable("completeModel", completeModel)
            frag.arguments = args
            return frag
        }
    }


    /**
     * Handle passenger sign signature
     * @param signature String
     */
    private fun uploadSignature(signature: String) {
        // request to server
        presenter!!.addSignature(signature, completeModel.bookId).observe(viewLifecycleOwner, { response ->
            if (response?.returnCode != 200) {
                // display error message with a retry action
                val activity = activity ?: return@observe
                // Any return code other than 200, including a null response, offers a retry. The
                // retry calls uploadSignature again with the same signature, which sends a new
                // request.
                ViewUtils.showBottomOptionsRes(activity,
                        R.string.error_server_unavailable, DialogConfig(okText = R.string.try_again, cancelText = R.string.cancel), null) {
                    // try again action
                    uploadSignature(signature)
                }
            }
        })
    }
}
