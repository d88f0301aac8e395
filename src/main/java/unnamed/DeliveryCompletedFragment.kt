/*
 * Shows the summary screen for a finished delivery booking. It takes a booking id, a tab count and
 * an optional recipient from the arguments or from saved state, then looks the booking up through
 * the presenter. It fills in the id, the recipient name, the payment tag and the fare lines.
 * Bookings that are not food or mart get itemised subtotal, tech fee, tax and promo rows plus a
 * total, while food or mart bookings go through bindFoodOrderFees. Each fare row is added to
 * ll_fare_break and opens a fee breakdown dialog when tapped. If the booking is missing, or when
 * Done is pressed, the fragment posts a silent refresh and restarts MainActivity.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ralvalix.driver.ui.main.MainActivity
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.item_fare.view.*
import javax.inject.Inject

class DeliveryCompletedFragment @Inject constructor() : BaseAppFragment<BooksViewModel>() {

	/**
	 * Set only in onViewCreated. onSaveInstanceState checks isInitialized, so a save before the
	 * view exists copies the original arguments instead.
	 */
	private lateinit var bookId: String
	private var recipient: DeliveryInfo.Recipient? = null
	/**
	 * Holds the numOfVehicles passed to newInstance. It only decides where the booking id is
	 * shown.
	 */
	private var tabSize = 0

	companion object FragmentFactory {

		/**
		 * The keys written here must match those read in onViewCreated and written in
		 * onSaveInstanceState. The recipient may be null.
		 */
		fun newInstance(
			bookId: String,
			recipient: DeliveryInfo.Recipient?,
			numOfVehicles: Int
		): DeliveryCompletedFragment {
			val fragment = DeliveryCompletedFragment()
			val args = Bundle()
			args.putString("bookId", bookId)
			args.putInt("tabSize", numOfVehicles)
			args.putSerializable("recipient", recipient)
			fragment.arguments = args
			return fragment
		}
	}

	@SuppressLint("InflateParams")
	private fun addFareRow(
		title: String, value: Double, currencyIso: String?,
		isPromo: Boolean = false, icon: Int = 0
	) {
		// With a null root the row's own layout_* attributes are not applied. addView then gives
		// the row the container's default layout params.
		val v = layoutInflater.inflate(R.layout.item_fare, null, false)
		v.findViewById<TextView>(R.id.tv_title).text = title
		v.tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
		// A promo row shows a leading minus and is passed a positive amount. For example, a promo
		// of 5.0 prints as "-" followed by the formatted 5.0.
		v.tv_value.text = if (isPromo) String.format("-%s", CurrencyFormatter.format(currencyIso, value)) else CurrencyFormatter.format(currencyIso, value)
        requireView().findViewById<LinearLayout>(R.id.ll_fare_break).addView(v)

		// Every row opens the breakdown dialog when tapped, not only the applicable fees row.
		v.tv_title.setOnUserClickListener {
			showApplicableFeesDialog()
		}
	}

	/**
	 * Returns null, and also starts the main screen, when there is no presenter or it has no
	 * booking for bookId. Callers must stop on null.
	 */
	private fun getBooking(): Booking? {
		val book = presenter?.getBook(this.bookId)
		if (book == null) goToMainScreen()
		return book
	}

	override fun onSaveInstanceState(outState: Bundle) {
		if (::bookId.isInitialized) {
			outState.putString("bookId", this.bookId)
			outState.putInt("tabSize", this.tabSize)
			outState.putSerializable("recipient", this.recipient)
		} else {
			arguments?.let { outState.putAll(it) }
		}
		// The custom keys are put before the base class saves, so they go into the same bundle.
		super.onSaveInstanceState(outState)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Saved state is read before the arguments, so values written in onSaveInstanceState
		// survive recreation. If bookId is absent from both, the !! throws.
		if (savedInstanceState != null) {
			this.bookId = savedInstanceState.getString("bookId")!!
			this.tabSize = savedInstanceState.getInt("tabSize")
			this.recipient = savedInstanceState.getSerializable("recipient") as DeliveryInfo.Recipient?
		} else {
			val args = requireArguments()
			this.bookId = args.getString("bookId")!!
			this.tabSize = args.getInt("tabSize")
			this.recipient = args.getSerializable("recipient") as DeliveryInfo.Recipient?
		}

		// On a missing booking nothing below runs, because getBooking has already started
		// navigation.
		val book = getBooking() ?: return

		// Done, as the ride's completion page: the finished delivery leaves the device and the home screen opens.
		requireView().findViewById<View>(R.id.btnDone).setOnUserClickListener {
			// The booking is removed before goToMainScreen finishes the activity.
			presenter?.removeBook(bookId)
			goToMainScreen()
		}

		val etaFare = book.etaFare

		requireView().findViewById<TextView>(R.id.tvBookId).text = String.format("#%s", bookId)
		// With more than one tab the id stays in tvBookId. With one tab or fewer it moves into the
		// header and tvBookId is hidden.
		if (tabSize > 1) {
			requireView().findViewById<TextView>(R.id.tvBookIdInHeader).gone()
		} else {
			requireView().findViewById<TextView>(R.id.tvBookIdInHeader).visible()
			requireView().findViewById<TextView>(R.id.tvBookId).gone()
			requireView().findViewById<TextView>(R.id.tvBookIdInHeader).text = String.format("#%s", bookId)
		}
        // The name is set for every booking but made visible here only for food or mart ones.
        requireView().findViewById<TextView>(R.id.tvName).text = recipient?.name
		if (book.isFoodOrMart){
			requireView().findViewById<TextView>(R.id.tvName).visible()
		}

		val textId = book.paymentText

		// a payment text resource id of 0 means there is no tag to show
		if (textId == 0) {
			requireView().findViewById<TextView>(R.id.tvPaymentMethodOnTop).gone()
		} else {
			requireView().findViewById<TextView>(R.id.tvPaymentMethodOnTop).visible()
            // The tag style follows isOfflinePayment. The background becomes null if the fragment
            // has no activity.
            requireView().findViewById<TextView>(R.id.tvPaymentMethodOnTop).background = if (book.isOfflinePayment()) {
                activity?.let { resolveDrawable(it, R.drawable.bg_tag_offline) }
            } else {
                activity?.let { resolveDrawable(it, R.drawable.bg_tag_online) }
            }
            requireView().findViewById<TextView>(R.id.tvPaymentMethodOnTop).setText(textId)
		}

		if (!book.isFoodOrMart) {
			// COD and cash on pickup write to the same view. If both are true, the COP text and
			// background, set second, are what remain.
			if (recipient?.isCOD == true) {
                requireView().findViewById<TextView>(R.id.tv_delivery_type).visible()
                requireView().findViewById<TextView>(R.id.tv_delivery_type).text = requireView().findViewById<TextView>(R.id.tv_delivery_type).context.getString(R.string.cod)
                requireView().findViewById<TextView>(R.id.tv_delivery_type)!!.background = resolveDrawable(requireContext(), R.drawable.bg_tag_cod)
            }

            if (book.deliveryInfo?.cashOnPickUp == true) {
                requireView().findViewById<TextView>(R.id.tv_delivery_type).visible()
                requireView().findViewById<TextView>(R.id.tv_delivery_type).text = requireView().findViewById<TextView>(R.id.tv_delivery_type).context.getString(R.string.cop)
                requireView().findViewById<TextView>(R.id.tv_delivery_type)!!.background = resolveDrawable(requireContext(), R.drawable.bg_tag_cop)
            }

            if (etaFare != null) {
                if (etaFare.subTotal > 0) {
                    // Founder fund bookings fold the promo into the subtotal. For example, a
                    // subTotal of 20.0 with a promoAmount of 3.0 shows 17.0. No separate promo row
                    // is added for them below.
                    val subtotalValue = if (book.isFounderFund) etaFare.subTotal - (book.etaFare?.promoAmount ?: 0.0) else etaFare.subTotal
                    addFareRow(getString(R.string.subtotal), subtotalValue, book.currencyISO)
                }
                if (etaFare.techFee > 0) {
                    addFareRow(getString(R.string.tech_fee), etaFare.techFee, book.currencyISO)
                }
                if (etaFare.tax > 0) {
                    addFareRow(getString(R.string.tax), etaFare.tax, book.currencyISO)
                }
                // Elvis binds tighter than comparison, so this reads (promoAmount ?: 0.0) > 0, as
                // the parenthesised form in bindFoodOrderFees does.
                if (book.etaFare?.promoAmount ?: 0.0 > 0) {
                    requireView().findViewById<TextView>(R.id.tv_promo_on_top).visible()
                    // For founder fund bookings the promo appears only as the tag text.
                    if (book.isFounderFund) {
                        requireView().findViewById<TextView>(R.id.tv_promo_on_top).text = getString(R.string.founder_fund)
                    } else {
                        addFareRow(getString(R.string.promo), book.etaFare?.promoAmount!!,
                                book.currencyISO, true)
                    }
                }
                // The total comes from etaFare.etaFare, not from summing the rows added above.
                requireView().findViewById<TextView>(R.id.tvTotalFare)!!.text = CurrencyFormatter.format(book.currencyISO, etaFare.etaFare)
            }
		} else {
			bindFoodOrderFees()
		}
	}

	private fun bindFoodOrderFees() {
		val book = getBooking() ?: return

		// A paymentType of 1 switches the total title to collect_total. Any other value keeps the
		// title from the layout.
		if (book.paymentType == 1) {
			requireView().findViewById<TextView>(R.id.tvTitleTotal).text = getString(R.string.collect_total)
		}

		// This branch hides the promo tag when there is no promo. The other branch only ever makes
		// it visible.
		if ((book.etaFare?.promoAmount ?: 0.0) > 0) {
            requireView().findViewById<TextView>(R.id.tv_promo_on_top).visible()
            if (book.isFounderFund) {
                requireView().findViewById<TextView>(R.id.tv_promo_on_top).text = getString(R.string.founder_fund)
            }
		} else {
            requireView().findViewById<TextView>(R.id.tv_promo_on_top).gone()
		}

		// Food orders show totalOrder as the total, or 0.0 when etaFare is null.
		requireView().findViewById<TextView>(R.id.tvTotalFare)!!.text = CurrencyFormatter.format(book.currencyISO, book.etaFare?.totalOrder
			?: 0.0)
		// A single applicable fees row, with the ic_detail icon, carries etaFare.etaFare. It is
		// added only when the subtotal is positive, and its breakdown is shown by
		// showApplicableFeesDialog.
		if (book.etaFare != null && book.etaFare!!.subTotal > 0) {
			addFareRow(getString(R.string.applicable_fees),
				book.etaFare?.etaFare ?: 0.0, book.currencyISO,
				icon = R.drawable.ic_detail)
		}
		if (book.etaFare != null && book.etaFare!!.itemValue > 0) {
			addFareRow(
				getString(R.string.item_values),
				book.etaFare!!.itemValue, book.currencyISO
			)
		}
	}

	@SuppressLint("InflateParams")
	private fun showApplicableFeesDialog() {
		val book = getBooking() ?: return
		// When there is no activity the builder is null. Every later ?. call then skips and no
		// dialog appears.
		val builder = activity?.getMessageBarBuilder()
		val dialogView = layoutInflater.inflate(R.layout.applicable_fees_dialog, null, false)
		val btnClose = dialogView.findViewById<Button>(R.id.btnClose)
		val tvDeliveryFee = dialogView.findViewById<TextView>(R.id.tvDeliveryFee)
		val tvTechFee = dialogView.findViewById<TextView>(R.id.tvTechFee)
		val tvTitleTechFee = dialogView.findViewById<TextView>(R.id.tvTitleTechFee)
		val tvTitlePromo = dialogView.findViewById<TextView>(R.id.tvTitlePromo)
		val tvTax = dialogView.findViewById<TextView>(R.id.tvTax)
		val tvTitleTax = dialogView.findViewById<TextView>(R.id.tvTitleTax)
		val tvPromo = dialogView.findViewById<TextView>(R.id.tvPromo)
		val tvFinalFee = dialogView.findViewById<TextView>(R.id.tvApplicableFee)
		val promoValue = book.etaFare?.promoAmount ?: 0.0
		// The promo line is hidden when there is no promo, when the customer type is referral, or
		// for founder fund bookings. For founder fund the promo is already taken off the subtotal
		// below.
		if (promoValue <= 0 || "referral" == book.promoCustomerType || book.isFounderFund) {
			tvTitlePromo.gone()
			tvPromo.gone()
		} else {
			tvPromo.text = String.format("-%s", CurrencyFormatter.format(book.currencyISO,promoValue))
		}
		// The delivery fee uses the same rule as the subtotal row. For example, 20.0 with a
		// founder fund promo of 3.0 shows 17.0.
		var subtotal = book.etaFare?.subTotal ?: 0.0
        if (book.isFounderFund) subtotal -= (book.etaFare?.promoAmount
			?: 0.0)
		val techFeeValue = book.etaFare?.techFee ?: 0.0
		val taxValue = book.etaFare?.tax ?: 0.0
		if (techFeeValue > 0) {
			tvTechFee.text = CurrencyFormatter.format(book.currencyISO, techFeeValue)
		} else {
			tvTitleTechFee.gone()
			tvTechFee.gone()
		}
		if (taxValue > 0) {
			tvTax.text = CurrencyFormatter.format(book.currencyISO, taxValue)
		} else {
			tvTitleTax.gone()
			tvTax.gone()
		}
		tvDeliveryFee.text = CurrencyFormatter.format(book.currencyISO, subtotal)
		// The final fee is etaFare.etaFare, the same figure the applicable fees row displays.
		tvFinalFee.text = CurrencyFormatter.format(book.currencyISO, book.etaFare?.etaFare ?: 0.0)
		builder?.setView(dialogView)
		val alertDialog = builder?.create()
		// Touching outside does not dismiss the dialog. btnClose cancels it.
		alertDialog?.setCanceledOnTouchOutside(false)
		btnClose.setOnUserClickListener {
			alertDialog?.cancel()
		}
		alertDialog?.show()
	}

	private fun goToMainScreen() {
		// Does nothing once the fragment is detached, which also skips the refresh event.
		val activity = activity ?: return
		// The refresh is posted before MainActivity starts. finish() then removes this activity so
		// the completed screen is not returned to.
		bus.post(SilentRefreshEvent())
		activity.startActivity(MainActivity.createIntent(activity, false))
		activity.finish()
	}

	override val layoutId: Int
		get() = R.layout.delivery_completed_fragment

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
