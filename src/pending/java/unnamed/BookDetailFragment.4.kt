package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qupworld.mapprovider.map.QUpMap
import global.taas.wez.driver.R
import java.util.Locale

class BookDetailFragment : BaseFragment<BookDetailPresenter>() {

    companion object {
        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            recipient: DeliveryInfo.DeliveryAddress?
        ) = BookDetailFragment().apply {
            arguments = Bundle().apply {
                putString("bookId", bookId)
                putString("tripId", tripId)
                putInt("position", position)
                putSerializable("recipient", recipient)
            }
        }
    }

    private var adapter: MapMarker<Any>? = null
    private var recyclerView: RecyclerView? = null
    private var fare: Double? = null
    private lateinit var bookId: String
    private var position = -1

    fun bindBookDetails(book: Booking) {
        val topToolbar = requireOf<ConstraintLayout>(ViewIds.cst_top)
        topToolbar?.setVisible()

        val bookHeader =
            requireOf<ConstraintLayout>(ViewIds.cst_bottom)
        bookHeader?.setVisible()

        requireOf<View>(ViewIds.slide_shuttle)?.setVisible()
        requireOf<View>(ViewIds.slide_street)?.setInvisible()
        requireOf<View>(ViewIds.fl_street_hailing)?.setInvisible()

        // The back button is hidden when back is allowed and shown otherwise; the click listener
        // is attached only in the allowed case.
        if (presenter.isBackAllowed()) {
            requireOf<ImageButton>(ViewIds.sl_imv_back)?.setInvisible()
            requireOf<ImageButton>(ViewIds.sl_imv_back)
                ?.setOnUserClickListener { activity?.onBackPressed() }
        } else {
            requireOf<ImageButton>(ViewIds.sl_imv_back)?.setVisible()
        }
        val map = requireOf<QUpMap>(ViewIds.map)
        (map?.layoutParams as? ConstraintLayout.LayoutParams)?.setMargins(0, 0, 0, 0)

        val bookId = requireOf<TextView>(ViewIds.tv_st_book_id)
        // Locale.US keeps the "#" prefix and ID formatting independent of the device locale.
        bookId.text = String.format(Locale.US, "#%s", book.bookId)

        val position = requireOf<TextView>(ViewIds.tv_st_position)
        position?.setVisible()

        val header =
            requireOf<ConstraintLayout>(ViewIds.cst_st_header)
        header?.setVisible()
        requireOf<FloatingActionButton>(ViewIds.btn_st_location)?.setOnUserClickListener { onLocationClick() }

        requireOf<FloatingActionButton>(ViewIds.btn_st_sos)?.setOnUserClickListener {
            onSosClick()
        }

        BookDetailRenderer.bind(
            view = requireOf<LinearLayout>(ViewIds.ll_info_st),
            book = book,
            fromShuttle = true,
            nextCardText = presenter.getDriverCardText(),
            onNavigateClick = {
                onNavigationClick()
            },
            onCancelCall = {
                onCancelCall()
            },
            callAction = {
                onOrderSelected(it)
            }
        )

        // Card total here
        requireOf<LinearLayout>(ViewIds.cst_st_fare)?.let { bindBookCard(it, book, fare) }
        val fareLayout = requireOf<LinearLayout>(ViewIds.cst_st_fare)
        // The fare layout is passed next to the bottom sheet built from ll_slide, so the sheet is
        // set up after the card is bound.
        setupBottomSheet(fareLayout, BottomSheetBehavior.from(requireOf<NestedScrollView>(ViewIds.ll_slide)))
    }

    fun showOfflineDialog(isBookOn: Boolean) {
        val builder = DialogUtils.createBuilder(requireActivity())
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
        // Touching outside does not close the dialog, so the driver has to choose an option or No.
        dialog.setCanceledOnTouchOutside(false)

        btnNo.setOnUserClickListener {
            // No restores the switch to the opposite of isBookOn, undoing the toggle that opened
            // this dialog.
            requireOf<LinearLayout>(ViewIds.ll_book_content).findViewById<SwitchCompat>(ViewIds.swt_book_off)?.isChecked =
                !isBookOn
            dialog.cancel()
        }
        btn15Min.text = getString(R.string.format_min, "15")
        btn30Min.text = getString(R.string.format_min, "30")
        btn1Hour.text = getString(R.string.format_hour, "1")
        btnUntil.setOnUserClickListener {
            // Zero minutes stands for the "until this job is finished" option; the other buttons
            // pass 15, 30 or 60 minutes.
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
        // Cash-on-pickup bookings take a single message chosen by status and are never joined with
        // others.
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
                        // Under status 14 the delivery-fee line is shown only for payment type 1;
                        // any other type yields null.
                        paymentType == 1
                    }
                }
                15 -> {
                    getString(R.string.remind_get_receipt)
                }
                else -> null
            }
        } else {
            // Comparing to true treats a null cashOnDelivery the same as false.
            if (deliveryInfo.cashOnDelivery == true) {
                if (status == 14) {
                    // At status 14 nothing is added unless this particular recipient is COD, so
                    // the result can be null even on a cash-on-delivery booking.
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
                    // Statuses 3 and 17 use formatEtaFare2 for the fee, while status 14 uses the
                    // value from formatEtaFare.
                    if (paymentType == 16) {
                        messages.add(getString(R.string.collect_x_for_delivery_fee, formatEtaFare2(book)))
                    }
                }
                if (messages.size > 0) {
                    // Cash-on-delivery messages are joined with a newline, while the other branch
                    // joins with "<\br>"; callers must render each form accordingly.
                    messages.joinToString("\n")
                } else {
                    null
                }
            } else {
                // These status checks are independent ifs, not else-ifs, yet each tests a
                // different status, so at most one block adds messages.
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
                    messages.joinToString("<\\br>")
                } else {
                    null
                }
            }
        }
    }

    fun updateOrderTotals() {
        // Without a current booking, or without a first merchant, the order totals are left
        // unchanged.
        val book = getCurrentBook() ?: return
        val marketInfo = book.deliveryInfo?.merchants?.firstOrNull()
        if (marketInfo != null) {
            presenter.loadMenuData(
                marketInfo.menuData!!,
                book.currencyISO ?: "USD"
            ).observe(viewLifecycleOwner) { response ->
                onMenuDetailResponse(response)
            }
            var totalText = "#${book.bookId}"
            requireOf<TextView>(ViewIds.tvBookIdOrder)?.text = totalText
            totalText =
                CurrencyFormatter.format(book.currencyISO ?: "", book.etaFare?.itemValue ?: 0.0)
            requireOf<TextView>(ViewIds.tvTotalOrder)?.text = totalText
        }
    }

    @SuppressLint("InflateParams")
    fun showFaceMaskWarning() {
        // The warning appears only when both presenter checks pass for this bookId; bookId is
        // lateinit and must be set before this runs.
        if (presenter.needsFaceMaskWarning() && presenter.hasFaceMaskWarning(bookId)) {
            // If the fragment is no longer attached, no dialog is shown.
            val activity = activity ?: return
            val view = layoutInflater.inflate(R.layout.dialog_face_mask_warning, null)
            // The dialog's only button reuses the btnNo ID and simply dismisses it.
            val okButton = view.findViewById<Button>(R.id.btnNo)
            val builder = DialogUtils.createBuilder(activity)
            builder.setView(view)
            val dialog = builder.show()
            okButton.setOnUserClickListener { dialog.dismiss() }
        }
    }
}
