/*
 * Runs a wallet top-up screen. The user picks a payment method from a bottom sheet, enters an
 * amount by typing or with preset buttons, and confirms; the charge goes to the presenter either
 * as a parameter map or as a JSON body. Presenter LiveData streams return wallet limits, the card
 * list, bonus info, preset amounts and charge and delete results, and each observer updates the
 * view or finishes the activity. Card selection writes the shared fields cards, selectedCard,
 * cardSelected, molPayActive and wallet, and validateInputs reads them to enable Confirm. The
 * amount field is debounced for one second before a bonus lookup, and some charges continue in a
 * Stripe confirmation or a third-party activity whose results come back through onActivityResult.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.ralvalix.driver.ui.card.AddCardActivity
import com.ralvalix.driver.ui.third_party.ThirdPartyActivity
import com.qupworld.lib.ui.TextView
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import global.taas.wez.driver.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Also listens for clicks on the payment-method list: a tap selects a card, or toggles its mark
 * while multi-select is on, and a long press starts multi-select for deletion.
 */
class TopUpFragment @Inject constructor() : BaseAppFragment<TopUpViewModel>(),
    RecyclerTouchListener.ItemClickListener {

    override val layoutId = R.layout.top_up_frag

    /**
     * Balance passed in by injection; onViewCreated uses it instead of requesting the balance when
     * it is present.
     */
    @JvmField
    @Inject
    var initialWallet: CreditWalletBalance? = null
    private var sheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Last card-list response, used by openAddCardFlow for gateway config and by the Stripe step
     * for its key.
     */
    private var paymentInfo: CardListResponse? = null
    private var selectedCard: CreditCard? = null
    /**
     * Set by openAddCardFlow; deleteSelectedCards reads its gateway name and uses "Stripe" while
     * this is null.
     */
    private var selectedPayment: PaymentCard? = null
    private var cardAdapter: ListCardAdapter? = null
    /**
     * Entries shown in the sheet, in order. populatePaymentMethods may swap in the response's own
     * list, and wallet entries are then appended to it.
     */
    private var cards = mutableListOf<CreditCard>()
    /**
     * Cards marked for deletion; onCardsDeleted reads this list when the delete result arrives, so
     * it must not change in between.
     */
    private var selectedCards = mutableListOf<CreditCard>()
    private var deleteMenuItem: MenuItem? = null
    /**
     * True while at least one card is marked; taps then toggle marks instead of selecting.
     */
    private var multiSelectMode = false
    /**
     * One of the conditions in validateInputs for enabling Confirm; set by updateSelectedCard and
     * cleared by resetToAddCard.
     */
    private var cardSelected = false
    private var wallet: CreditWalletBalance? = null
    /**
     * When true, validateInputs also requires a non-empty phone and a valid email.
     */
    private var molPayActive = false
    /**
     * Pending one-second timer for the bonus lookup; disposed on each new keystroke and when the
     * view is destroyed.
     */
    private var amountDebounce: Disposable? = null
    private var paymentTouchListener: RecyclerTouchListener? = null
    private var stripe: Stripe? = null
    private var zoneId: String? = ""
    private var currency: String? = ""
    /**
     * Id of the chosen card, saved through the presenter and passed to the adapter to mark that
     * row.
     */
    private var selectedCardId: String? = ""

    /**
     * Returns true only if the sheet was expanded, so back collapses the sheet instead of leaving.
     * The title, the delete item and multi-select are reset even when it returns false.
     * selectCard, the add-card click and the sheet's collapse listener also call it. It needs the
     * options menu to have been created, because deleteMenuItem is dereferenced with !!.
     */
    override fun isHandlingBack(): Boolean {
        val wasHidden = sheetBehavior?.getState() == BottomSheetBehavior.STATE_EXPANDED
        if (wasHidden) sheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
        setActivityTitle(getString(R.string.top_up))
        deleteMenuItem!!.isVisible = false
        selectedCards.clear()
        multiSelectMode = false
        return wasHidden
    }

    private fun setConfirmEnabled(enabled: Boolean) {
        requireView().findViewById<TextView>(ViewIds.btnConfirm).isEnabled = enabled
    }

    /**
     * Lowercases with Locale.US before matching, so "MasterCard" and "MASTER" both map to the
     * master icon. Null and unmatched types fall back to the default round icon.
     */
    private fun getCardIcon(cardType: String?): Int {
        if (cardType == null) return R.drawable.ic_visa_round
        return when (cardType.lowercase(Locale.US)) {
            "mastercard",
            "master",
                -> R.drawable.ic_master_round
            "american express",
            "americanexpress",
            "amex",
                -> R.drawable.ic_amex_round
            "molpay" -> R.drawable.ic_razer_pay
            "jcb" -> R.drawable.ic_jcb_round
            "gcash" -> R.drawable.ic_gcash
            "verve" -> R.drawable.ic_verve_round
            "discover" -> R.drawable.ic_discover_round
            "diners club" -> R.drawable.ic_dinner_club_round
            else -> R.drawable.ic_visa_round
        }
    }

    /**
     * Request body for cards that are not of type 6. The amount is sent as the raw field text, and
     * wallet, its creditWallet and selectedCard must all be non-null.
     */
    private fun createAmountJson(): JSONObject {
        val amountBody = JSONObject()
        amountBody.put("amount", requireView().findViewById<AppCompatEditText>(ViewIds.edtAmount).text.toString())
        amountBody.put("currentAmount", wallet!!.creditWallet!!.value)
        amountBody.put("currencyISO", wallet!!.creditWallet!!.currencyISO)
        amountBody.put("zoneId", zoneId)
        amountBody.put("localToken", selectedCard!!.localToken)
        return amountBody
    }

    /**
     * Used with an empty data3ds value when a type-6 card is confirmed, and again with the URL
     * returned by the third-party activity (request 102). The amount, email and phone are read as
     * raw field text.
     */
    private fun buildPaymentParamsFor(replacementURL: String?): HashMap<String, Any?> {
        val paymentParams = HashMap<String, Any?>()
        paymentParams["data3ds"] = replacementURL
        paymentParams["osType"] = "Android " + Build.VERSION.RELEASE
        paymentParams["appVersion"] = "4.6.5500"
        paymentParams["amount"] = requireView().findViewById<AppCompatEditText>(ViewIds.edtAmount).text.toString()
        paymentParams["currentAmount"] = wallet!!.creditWallet!!.value
        paymentParams["currencyISO"] = wallet!!.creditWallet!!.currencyISO!!
        paymentParams["email"] = requireView().findViewById<AppCompatEditText>(ViewIds.edtEmail).text.toString()
        paymentParams["phone"] = requireView().findViewById<AppCompatEditText>(ViewIds.edtPhone).text.toString()

        // Include gateway and parameter into payload when provided
        val gatewayValue = selectedCard?.gateway
        // Keys are added only for non-empty values, so the payload has no empty gateway or
        // parameter entries.
        if (!gatewayValue.isNullOrEmpty()) paymentParams["gateway"] = gatewayValue
        val parameterValue = selectedCard?.parameter
        if (!parameterValue.isNullOrEmpty()) paymentParams["parameter"] = parameterValue
        return paymentParams
    }

    /**
     * Builds the add-card request. If paymentInfo has not arrived yet, AddCardActivity starts with
     * a null gateway config. If it has arrived but has no payment gateway, an alert is shown and
     * nothing starts. It also stores selectedPayment and zoneId for later deletes and charges. The
     * result returns under request code 101.
     */
    private fun openAddCardFlow() {
        val addCardParams = CardInfo()
        addCardParams.type = 1
        var paymentConfig: PaymentConfig? = null
        if (paymentInfo != null) {
            paymentConfig = PaymentConfig()
            selectedPayment = paymentInfo!!.payment
            if (selectedPayment == null) {
                activity?.run { ViewUtils.showAlertRes(this, R.string.error_415, true) }
                return
            } else {
                paymentConfig.gateway = selectedPayment
            }
            paymentConfig.stripe = paymentInfo!!.stripe
            paymentConfig.zoneId = paymentInfo!!.zoneId
            zoneId = paymentInfo!!.zoneId
        }
        addCardParams.gateway = paymentConfig
        startActivityForResult(AddCardActivity.createIntent(requireActivity(), addCardParams), 101)
    }

    /**
     * With code 200 and a URL, a deeplink opens in an outside app, and any other URL opens
     * ThirdPartyActivity for result 102. The return at the end of that branch keeps the screen
     * open for the result. Code 200 with no URL posts a top-up ProgressEvent and closes the
     * screen. Code 518 closes only when a transaction id is present and otherwise does nothing.
     * Any other code shows the mapped message.
     */
    private fun handleTopUpResponse(os: ThirdPartyResponse) {
        when (os.returnCode) {
            200 -> {
                val response = os.response
                if (response != null && !response.url.isNullOrEmpty()) {
                    if (response.isDeeplink) {
                        val data = Uri.parse(response.url)
                        startActivity(Intent(Intent.ACTION_VIEW, data))
                    } else startActivityForResult(
                        ThirdPartyActivity.createIntent(requireContext(), os.response!!),
                        102,
                    )
                    return
                }
                bus.post(ProgressEvent(true, "topup"))
                requireActivity().finish()
            }
            525 -> activity?.let { showSnackbarRes(it, R.string.error_server_unavailable) }
            518 -> if (os.response != null && !os.response!!.transactionId.isNullOrEmpty()) {
                bus.post(
                    ProgressEvent(
                        false,
                        os.response!!.transactionId!!,
                        true,
                        ),
                    )
                requireActivity().finish()
            }
            else -> {
                val message = os.response?.message
                // Without a server message, only the mapped resource is shown; with one, the alert
                // reads "<mapped text> (<server message>)".
                if (message == null) ViewUtils.showAlertRes(requireActivity(), ReturnCodeMapper.getMessage(os.returnCode), true)
                else {
                    val errorMessage = String.format(
                        "%s (%s)",
                        getString(ReturnCodeMapper.getMessage(os.returnCode)),
                        os.response?.message,
                    )
                    requireActivity().showAlert(errorMessage, true)
                }
            }
        }
    }

    /**
     * Rebuilds the adapter on each call, with the current selectedCardId marked, and does nothing
     * when there are no cards. The old touch listener is removed before the new one is added, so
     * repeated opens do not stack listeners and fire each click more than once.
     */
    private fun showPaymentMethods() {
        if (cards.isEmpty()) return
        val imageServer = presenter!!.getImageServer()
        cardAdapter = ListCardAdapter(cards, selectedCardId, imageServer)
        val paymentMethodList = requireView().findViewById<RecyclerView>(ViewIds.lvPaymentMethods)
        paymentMethodList.setLayoutManager(LinearLayoutManager(paymentMethodList.context))
        paymentMethodList.setAdapter(cardAdapter)
        paymentTouchListener?.let { paymentMethodList.removeOnItemTouchListener(it) }
        paymentTouchListener = RecyclerTouchListener(
            paymentMethodList.context,
            this,
            paymentMethodList,
        )
        paymentMethodList.addOnItemTouchListener(paymentTouchListener!!)
    }

    /**
     * Stores the wallet currency for showBonus and sets the amount hint. With a positive maximum
     * the hint reads "<amount label> (<min> - <max>)". With a null or zero maximum it reads
     * "<amount label> (<minimum label in lower case>: <min>)". The minimum must be non-null.
     */
    private fun showWalletLimits(rp: CreditWalletBalance) {
        currency = rp.creditWallet!!.currencyISO
        val minAmount = CurrencyFormatter.format(rp.minimum!!.currencyISO, rp.minimum!!.value)
        if (rp.maximum != null && rp.maximum!!.value > 0) {
            val maxAmount = CurrencyFormatter.format(rp.maximum!!.currencyISO, rp.maximum!!.value)
            requireView().findViewById<TextInputLayout>(
                ViewIds.tilAmount,
                    )!!.hint = String.format("%s (%s - %s)", getString(R.string.amount), minAmount, maxAmount)
        } else requireView().findViewById<TextInputLayout>(ViewIds.tilAmount).hint =
            String.format("%s (%s: %s)", getString(R.string.amount), getString(R.string.minimum).lowercase(Locale.US), minAmount)
    }

    /**
     * Applies selectedCard to the view: it validates, sets the fee line, the masked number, the
     * icon, and the phone and email fields. cardMask must be non-null.
     */
    private fun updateSelectedCard() {
        cardSelected = true
        // molPayActive is set for the new card before validation, so the Confirm state reflects
        // this card.
        molPayActive = selectedCard?.cardType.equals("MOLPay")
        validateInputs()
        var mask = selectedCard?.cardMask!!
        if (selectedCard?.type == 6) {
            // When the presenter has no wallet gateway, the method returns here, before the mask,
            // icon and phone and email fields are updated.
            val paymentGateway = presenter!!.getWalletGateway() ?: return
            val gateWay = selectedCard?.gateway
            val extraAmount = paymentGateway.chargeExtraAmount.toString()
            // Only "extra" and "discount" show the fee line, each with its own string and argument
            // order; any other type hides it.
            when (paymentGateway.chargeExtraType) {
                "extra" -> {
                    ViewUtils.show(requireView().findViewById<android.widget.TextView>(ViewIds.tvDiscountExtra)!!)
                    requireView().findViewById<android.widget.TextView>(ViewIds.tvDiscountExtra).text = getString(
                        R.string.topup_wallet_charge_extra_fee,
                        gateWay,
                        extraAmount,
                    )
                }
                "discount" -> {
                    ViewUtils.show(requireView().findViewById<android.widget.TextView>(ViewIds.tvDiscountExtra)!!)
                    requireView().findViewById<android.widget.TextView>(
                        ViewIds.tvDiscountExtra,
                            )!!.text = getString(R.string.topup_wallet_charge_discount_fee, extraAmount, gateWay)
                }
                else -> setInvisible(requireView().findViewById<android.widget.TextView>(ViewIds.tvDiscountExtra))
            }
        } else setInvisible(requireView().findViewById<android.widget.TextView>(ViewIds.tvDiscountExtra))
        // Cards that are not of type 6 show only the last four characters: "4242424242424242"
        // becomes "*4242". Type-6 masks and masks of four characters or fewer are shown as they
        // are.
        if (selectedCard?.type != 6 && mask.length > 4) mask =
            "*" + mask.substring(
                mask.length - 4,
                mask.length,
            )
        requireView().findViewById<TextView>(ViewIds.tvCardMask).text = mask
        // Supported-method entries load their logo from the image server URL plus the card's logo
        // path; other cards use the local icon from getCardIcon.
        if (selectedCard?.isSupportMethod == true) {
            val imageServer = presenter!!.getImageServer()
            val icon = imageServer + selectedCard?.logo
            Glide.with(requireContext()).load(icon).into(requireView().findViewById<ImageView>(ViewIds.imvCardType)!!)
        } else requireView().findViewById<ImageView>(ViewIds.imvCardType)
            .setImageDrawable(ContextCompat.getDrawable(requireActivity(), getCardIcon(selectedCard?.cardType)))
        // This card type makes the phone and email fields visible and required, with a " *" added
        // to their hints. They are prefilled from the profile, or set to empty text when the
        // profile lacks them.
        if (selectedCard?.cardType.equals("MOLPay")) {
            molPayActive = true
            ViewUtils.show(requireView().findViewById<TextInputLayout>(ViewIds.tilPhone)!!)
            ViewUtils.show(requireView().findViewById<TextInputLayout>(ViewIds.tilEmail)!!)
            val personalInfo = presenter!!.getUserProfile()
            requireView().findViewById<AppCompatEditText>(ViewIds.edtPhone).hint = getString(R.string.phone) + " *"
            requireView().findViewById<AppCompatEditText>(ViewIds.edtEmail).hint = getString(R.string.email) + " *"
            requireView().findViewById<AppCompatEditText>(
                ViewIds.edtPhone,
            )!!.setText(if (personalInfo?.phoneFormat?.full != null) personalInfo.phoneFormat!!.full else "")
            requireView().findViewById<AppCompatEditText>(ViewIds.edtEmail)
                .setText(if (personalInfo?.email != null) personalInfo.email else "")
        } else {
            molPayActive = false
            setInvisible(requireView().findViewById<TextInputLayout>(ViewIds.tilPhone))
            setInvisible(requireView().findViewById<TextInputLayout>(ViewIds.tilEmail))
        }
    }

    /**
     * Needs a non-null Bonus. A positive bonus shows "pay X get Y" built from the current amount
     * text and the bonus, both formatted in the stored currency. The description and banner are
     * each hidden when empty.
     */
    private fun showBonus(xo: Bonus?) {
        if (xo!!.bonus > 0) {
            val amount = CurrencyFormatter.format(currency, requireView().findViewById<AppCompatEditText>(ViewIds.edtAmount).text.toString().toDouble())
            val bonusAmount = CurrencyFormatter.format(currency, xo.bonus)
            requireView().findViewById<android.widget.TextView>(ViewIds.tvBonusAmount).text = HtmlCompat.fromHtml(
                getString(R.string.pay_x_get_x, amount, bonusAmount),
                63,
            )
            ViewUtils.show(requireView().findViewById<android.widget.TextView>(ViewIds.tvBonusAmount)!!)
        } else setInvisible(requireView().findViewById<android.widget.TextView>(ViewIds.tvBonusAmount))
        if (xo.description.isNotEmpty()) {
            ViewUtils.show(requireView().findViewById<android.widget.TextView>(ViewIds.tvDescription)!!)
            requireView().findViewById<android.widget.TextView>(ViewIds.tvDescription).text = xo.description
        } else setInvisible(requireView().findViewById<android.widget.TextView>(ViewIds.tvDescription))
        if (xo.banner.isNotEmpty()) Glide.with(requireContext()).asBitmap().load(xo.banner).into(
            object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                    if (bitmap == null) return
                    ViewUtils.show(requireView().findViewById<ImageView>(ViewIds.imvBanner)!!)
                    val displayMetrics = Resources.getSystem().displayMetrics
                    val screenWidth = displayMetrics.widthPixels
                    // The banner keeps a 3:1 width-to-height ratio across the full screen width; a
                    // 1080-pixel screen gives a height of 360.
                    val height = screenWidth / 3
                    requireView().findViewById<ImageView>(ViewIds.imvBanner).layoutParams.height = height
                    requireView().findViewById<ImageView>(ViewIds.imvBanner).layoutParams.width = screenWidth
                    val drawable = BitmapDrawable(resources, bitmap)
                    requireView().findViewById<ImageView>(ViewIds.imvBanner).setBackgroundDrawable(drawable)
                }
            },
        ) else setInvisible(requireView().findViewById<ImageView>(ViewIds.imvBanner))
    }

    /**
     * A null response is ignored. When the card gateway is active, the response's cards become the
     * list and the add-card link is shown. Next, each wallet-type gateway enabled for the driver
     * app adds entries: one per supported method, sorted by index, or a single entry. The sheet is
     * set up afterwards. If exactly one entry results, it is selected automatically.
     */
    private fun populatePaymentMethods(uq: CardListResponse?) {
        if (uq == null) return
        if (presenter!!.getCardGateway() != null && presenter!!.getCardGateway()!!.isActive) {
            ViewUtils.show(
                requireView().findViewById<TextView>(
                    ViewIds.tvAddNewCard,
                        )!!,
            )
            // cards of the active card gateway
            cards = uq.data as MutableList<CreditCard>
        } else setInvisible(requireView().findViewById<TextView>(ViewIds.tvAddNewCard))
        // add wallet gateway
        presenter!!.getPaymentGateways()?.forEach { pn ->
            if ("Wallet".equals(pn.type, ignoreCase = true) && pn.drvApp) {
                if ("GCash".equals(pn.gateway, ignoreCase = true)) {
                    cards.add(
                        CreditCard.gCash(),
                    )
                } else if ("MOLPay".equals(pn.gateway, ignoreCase = true)) {
                    val supportedMethods = pn.supportedMethods
                    if (supportedMethods != null && supportedMethods.isNotEmpty()) {
                        // Sorts the gateway's own list in place, ascending by index; a single
                        // method needs no sort.
                        if (supportedMethods.count() > 1) {
                            Collections.sort(
                                supportedMethods,
                                IndexComparator(),
                            )
                        }
                        for (zm in supportedMethods) cards.add(
                            CreditCard
                                .molPayMethod(
                                    pn,
                                    zm,
                                    ),
                        )
                    } else cards.add(CreditCard.molPay())
                } else cards.add(CreditCard.wallet(pn))
            }
        }
        setupBottomSheet()
        // With only one choice there is nothing to pick, so it is applied at once without opening
        // the sheet.
        if (cards.size == 1) {
            selectedCard = cards[0]
            selectedCardId = selectedCard!!._id
            updateSelectedCard()
        }
    }

    /**
     * Each keystroke cancels the pending timer, so only the last edit within one second reaches
     * loadBonus.
     */
    private fun resetAmountTimer() {
        // Reset debounce timer on new input
        if (amountDebounce != null && !amountDebounce!!.isDisposed) amountDebounce!!.dispose()
        startAmountDebounce()
    }
    /**
     * Applies the tapped card, saves its id through the presenter, and collapses the sheet through
     * isHandlingBack.
     */
    private fun selectCard(i1: Int) {
        selectedCard = cards[i1]
        updateSelectedCard()
        selectedCardId = selectedCard!!._id
        // lưu lại dữ liệu
        presenter!!.saveSelectedCardId(selectedCardId!!)
        isHandlingBack()
    }
    /**
     * Adds the card if it is not marked and removes it if it is. Unmarking the last card turns
     * multi-select off and hides the delete item.
     */
    private fun toggleCardSelection(i: Int) {
        val card = cards[i]
        if (selectedCards.contains(card)) selectedCards.remove(card) else selectedCards.add(card)
        val adapter = requireView().findViewById<RecyclerView>(ViewIds.lvPaymentMethods).adapter as ListCardAdapter
        adapter.updateSelection(selectedCards)
        deleteMenuItem?.run { isVisible = selectedCards.size > 0 }
        multiSelectMode = selectedCards.size > 0
    }

    override fun onItemClick(view: View, position: Int) {
        // -1 is RecyclerView's no-position value, so such touches are ignored.
        if (position == -1) return
        if (multiSelectMode) toggleCardSelection(position)
        else selectCard(position)
    }

    override fun onItemLongClick(view: View, position: Int) {
        if (position == -1) return
        // Entries of type 6 cannot be marked for deletion.
        if (6 == cards[position].type) return
        deleteMenuItem?.isVisible = true
        // A long press starting multi-select clears any old marks; during multi-select it only
        // toggles the pressed card.
        if (!multiSelectMode) {
            selectedCards.clear()
            multiSelectMode = true
        }
        toggleCardSelection(position)
    }

    /**
     * No timer starts for empty text, so clearing the field does not request a bonus. The Editable
     * itself is captured, so the text is read when the timer fires, one second later on the UI
     * scheduler.
     */
    private fun startAmountDebounce() {
        val text = requireView().findViewById<AppCompatEditText>(ViewIds.edtAmount).text
        if (!text.isNullOrEmpty()) {
            amountDebounce = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(
                    SchedulerProvider.ui(),
                    )
                .subscribe({ updateAmount(text, it) }, ::logError)
        }
    }

    private fun updateAmount(editable: Editable, l1: Long?) = presenter!!.loadBonus(editable.toString().toDouble())
    private fun logError(e1: Throwable) = e1.printStackTrace()

    /**
     * When a Stripe instance exists, which is only after a code-113 charge, its result is checked
     * first: first == 0 posts a ProgressEvent and closes the screen, and otherwise any non-empty
     * message is shown. Request codes are then handled only for RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        stripe?.let {
            StripeHelper.handleResult(it, requestCode, intent) { result ->
                if (result.first == 0) {
                    bus.post(ProgressEvent(false))
                    requireActivity().finish()
                } else {
                    val msg = result.second
                    if (!msg.isNullOrEmpty()) activity?.let { activity -> activity.showAlert(msg, true) }
                }
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    // With an empty list, the new card is selected directly. Otherwise it is put
                    // at the top and the list is redrawn, and the current selection is kept.
                    if (cards.size == 0) {
                        selectedCard = intent?.getSerializableExtra("cardAdded") as CreditCard
                        cards.add(0, selectedCard!!)
                        updateSelectedCard()
                    } else {
                        cards.add(0, intent?.getSerializableExtra("cardAdded") as CreditCard)
                        showPaymentMethods()
                    }
                }
                // Repeats the charge with the URL returned by ThirdPartyActivity as data3ds.
                102 -> presenter!!.charge(buildPaymentParamsFor(intent?.getSerializableExtra("new3rdUrl") as String))
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Confirm starts disabled; validateInputs enables it once the amount, card and contact
        // conditions are met.
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setConfirmEnabled(false)
        requireView().findViewById<TextView>(ViewIds.tvAddNewCard)!!.setOnUserClickListener {
            // With no cards, the sheet and multi-select state are reset before opening the
            // add-card flow.
            if (cards.size == 0) isHandlingBack()
            openAddCardFlow()
        }
        requireView().findViewById<TextView>(ViewIds.btnConfirm)!!.setOnUserClickListener {
            // Type-6 cards are charged with the parameter map; all other cards, or no card, go
            // through createAmountJson.
            if (selectedCard != null && selectedCard!!.type == 6) presenter!!.charge(buildPaymentParamsFor(""))
            else presenter!!.chargeAmount(createAmountJson())
        }
        // input amount changes
        requireView().findViewById<AppCompatEditText>(ViewIds.edtAmount)!!.setOnTextChangeListener { validateInputs() }
        // input phone number changes
        requireView().findViewById<AppCompatEditText>(ViewIds.edtPhone)!!.setOnTextChangeListener { validateInputs() }
        // input email changes
        requireView().findViewById<AppCompatEditText>(ViewIds.edtEmail)!!.setOnTextChangeListener { validateInputs() }
        // observe view model state
        presenter!!.paymentInfoData().observe(
            viewLifecycleOwner,
        ) { info: CardListResponse? ->
            populatePaymentMethods(
                info,
            )
            // Stored after the list is built, so openAddCardFlow and the Stripe step see the
            // latest response.
            paymentInfo = info
        }
        presenter!!.chargeResultData().observe(
            viewLifecycleOwner,
        ) { qs ->
            handleTopUpResult(
                qs,
            )
        }
        presenter!!.deleteResultData().observe(
            viewLifecycleOwner,
        ) { sp -> onCardsDeleted(sp) }
        presenter!!.balanceData().observe(
            viewLifecycleOwner,
        ) { res: WalletBalanceResponse? ->
            if (res != null) {
                // Limits are shown from the response before the wallet is stored; validateInputs
                // then reads its minimum and maximum.
                showWalletLimits(
                    res.response!!.creditWallet!!,
                )
                wallet = res.response!!.creditWallet
            }
        }
        presenter!!.defaultValuesData().observe(
            viewLifecycleOwner,
        ) { list: List<AmountDefine>? ->
            if (list != null && list.isNotEmpty()) {
                // Adds one equal-weight button per entry, labelled with the integer part of its
                // first value (25.9 shows "25"). Each pass shows the row again first, so an entry
                // of zero or less hides the row only if no later entry shows it.
                for (a1 in list) {
                    ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.llDefaultValue)!!)
                    // Create a LinearLayout.LayoutParams object for the buttons
                    val buttonLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
                    buttonLayoutParams.marginEnd = 20
                    val amountButton = layoutInflater.inflate(R.layout.default_value_view, null, false) as Button
                    amountButton.layoutParams = buttonLayoutParams
                    val amount = a1.values!![0].value.toInt()
                    if (amount > 0) {
                        amountButton.text = amount.toString()
                        requireView().findViewById<LinearLayout>(ViewIds.llDefaultValue).addView(amountButton)
                        // Copies the button's label into the amount field and puts the cursor
                        // after it; the text change then runs validation.
                        amountButton.setOnUserClickListener { clickedView: View ->
                            val tmpBtn = clickedView as android.widget.TextView
                            requireView().findViewById<AppCompatEditText>(
                                ViewIds.edtAmount,
                                    )!!.setText(tmpBtn.text.toString())
                            // place the cursor after the amount
                            requireView().findViewById<AppCompatEditText>(
                                ViewIds.edtAmount,
                                    )!!.setSelection(tmpBtn.text.length)
                        }
                    } else setInvisible(requireView().findViewById<LinearLayout>(ViewIds.llDefaultValue))
                }
            }
        }
        presenter!!.topUpResponseData().observe(
            viewLifecycleOwner,
        ) { os ->
            handleTopUpResponse(
                os,
            )
        }
        presenter!!.bonusData().observe(
            viewLifecycleOwner,
        ) { xo ->
            if (xo != null) showBonus(
                xo,
            )
        }
        // An injected non-empty balance is shown at once; otherwise the balance is requested and
        // arrives through balanceData.
        wallet = initialWallet
        if (wallet != null && wallet.hashCode() != 0) showWalletLimits(wallet!!)
        else presenter!!.loadWalletBalance()
        // Passes the currency stored by showWalletLimits, which is still the empty default when
        // the balance has not loaded.
        presenter!!.setCurrency(currency!!)
        presenter!!.loadPaymentInfo()
        // A null amount asks for the bonus info before anything is typed.
        presenter!!.loadBonus(null)
        requireView().findViewById<AppCompatEditText>(ViewIds.edtAmount)!!.setOnTextChangeListener { resetAmountTimer() }
    }

    /**
     * Confirm is enabled only when the amount lies between the minimum and the maximum inclusive,
     * a card is selected, and, while molPayActive is set, the phone is non-empty and the email is
     * valid. Empty text or a lone "." disables it. A maximum that is null or not positive counts
     * as unlimited: with a minimum of 10, "50" is in range. The wallet must be loaded before an
     * amount is entered.
     */
    @SuppressLint("ResourceType")
    private fun validateInputs() {
        val amountStr = requireView().findViewById<AppCompatEditText>(ViewIds.edtAmount).text.toString()
        val emailEditable = requireView().findViewById<AppCompatEditText>(ViewIds.edtEmail).text
        val emailStr = requireView().findViewById<AppCompatEditText>(ViewIds.edtEmail).text.toString()
        // Email counts as valid whenever molPayActive is off, so only that card type ever marks
        // the email red.
        val emailValid: Boolean = (!emailEditable.isNullOrEmpty() && EmailValidator.isValid(emailStr)) || !molPayActive
        if (amountStr.isNotEmpty() && amountStr != ".") {
            val minAmount = wallet!!.minimum!!.value
            val maxAmount = if (wallet!!.maximum != null && wallet!!.maximum!!.value > 0) wallet!!.maximum!!.value else Double.MAX_VALUE
            val inValidPhone =
                requireView().findViewById<AppCompatEditText>(ViewIds.edtPhone).text.isNullOrEmpty() && molPayActive
            if (minAmount <= amountStr.toDouble() && amountStr.toDouble() <= maxAmount && cardSelected && !inValidPhone && emailValid) setConfirmEnabled(true) else setConfirmEnabled(false)
            // The amount's colour and hint style depend only on the range, not on card selection,
            // so an amount in range stays normal even while Confirm is off.
            if (minAmount <= amountStr.toDouble() && amountStr.toDouble() <= maxAmount) {
                requireView().findViewById<TextInputLayout>(ViewIds.tilAmount).setHintTextAppearance(R.style.HintText)
                requireView().findViewById<EditText>(ViewIds.edtAmount).setTextColor(resolveColor(requireContext(), R.color.text))
            } else {
                requireView().findViewById<EditText>(ViewIds.edtAmount).setTextColor(resolveColor(requireContext(), R.color.red_3))
                requireView().findViewById<TextInputLayout>(
                    ViewIds.tilAmount,
                        )!!.setHintTextAppearance(R.style.HintTextInvalid)
            }
        } else {
            setConfirmEnabled(false)
        }
        if (emailValid) {
            requireView().findViewById<EditText>(ViewIds.edtEmail).setTextColor(resolveColor(requireContext(), R.color.text))
            requireView().findViewById<TextInputLayout>(ViewIds.tilEmail).setHintTextAppearance(R.style.HintText)
        } else {
            requireView().findViewById<EditText>(ViewIds.edtEmail).setTextColor(resolveColor(requireContext(), R.color.red_3))
            requireView().findViewById<TextInputLayout>(
                ViewIds.tilEmail,
                    )!!.setHintTextAppearance(R.style.HintTextInvalid)
        }
    }

    /**
     * The delete item starts hidden; long-pressing a card shows it.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_delete, menu)
        deleteMenuItem = menu.findItem(R.id.actionDelete)
        deleteMenuItem!!.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionDelete) {
            deleteSelectedCards()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The selected card is reset to the add-card state if it was deleted, and the saved id is
     * cleared when it matches. selectedCard may be null when no card was chosen.
     */
    private fun onCardsDeleted(sp: DeleteCreditTokenResponse?) {
        if (sp == null) return
        if (sp.returnCode == 200) {
            // remove selectedCard and local data if deleted
            for (toDeleteCard in selectedCards) {
                // Deleting the chosen card puts the selector back to the add-card state and
                // disables Confirm.
                if (selectedCard != null && selectedCard!!._id.equals(toDeleteCard._id)) resetToAddCard()
                // The saved id is cleared separately, since it can match a deleted card even when
                // selectedCard is a different object.
                if (toDeleteCard._id.equals(selectedCardId)) {
                    presenter!!.clearSelectedCardId()
                    selectedCardId = ""
                }
                cards.remove(toDeleteCard)
            }
            cardAdapter!!.removeCards(selectedCards as ArrayList<CreditCard>)
            deleteMenuItem?.isVisible = false
            multiSelectMode = false
            cardAdapter!!.notifyDataSetChanged()
        } else activity?.run { ViewUtils.showAlertRes(this, R.string.error_connection, true) }
    }

    /**
     * Sends one entry per marked card, with its local and cross tokens and a single gateway name
     * for all of them. The result comes back through deleteResultData into onCardsDeleted.
     */
    private fun deleteSelectedCards() {
        if (selectedCards.size == 0) return
        val cardsToDelete = JSONArray()
        val gateway = if (selectedPayment != null) selectedPayment!!.gateway else "Stripe"
        for (i in 0 until selectedCards.size) {
            val card = selectedCards[i]
            val cardToDelete = JSONObject()
            cardToDelete.put("gateway", gateway)
            cardToDelete.put("localToken", card.localToken)
            cardToDelete.put("crossToken", card.crossToken)
            cardsToDelete.put(cardToDelete)
        }
        presenter!!.deleteCards(cardsToDelete)
    }

    /**
     * Clears cardSelected before validating, so Confirm turns off, and shows the add-card label
     * and icon.
     */
    private fun resetToAddCard() {
        cardSelected = false
        validateInputs()
        requireView().findViewById<TextView>(ViewIds.tvCardMask).text = getString(R.string.add_new_card)
        requireView().findViewById<ImageView>(ViewIds.imvCardType)
            .setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_add_card))
    }
    /**
     * Runs on each card-list emission and replaces the selector's click handler each time. With no
     * cards, a tap opens the add-card flow; otherwise it toggles the sheet and its title and
     * rebuilds the list.
     */
    private fun setupBottomSheet() {
        val sheetBehavior =
            BottomSheetBehavior.from(
                requireView().findViewById<View>(ViewIds.cdlPaymentMethod),
            )
        this.sheetBehavior = sheetBehavior
        requireView().findViewById<ImageView>(ViewIds.imvCardType)!!.setOnUserClickListener {
            if (cards.size == 0) openAddCardFlow()
            else {
                if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    setActivityTitle(getString(R.string.top_up))
                } else {
                    sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    setActivityTitle(getString(R.string.select_payment_method))
                }
                // Falls back to the current card's id so the list can mark it when no id was
                // saved.
                if (selectedCardId.isNullOrEmpty()) selectedCardId = selectedCard?._id
                showPaymentMethods()
            }
            hideProgress()
        }
        // Collapsing the sheet by dragging runs the same reset as the back button.
        sheetBehavior.setBottomSheetListener(null) { newState: Int ->
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                // errors while restoring the screen state are ignored
                try {
                    isHandlingBack()
                } catch (e: Throwable) {
                }
            }
        }
    }

    /**
     * A null result is ignored. Code 200 posts a top-up ProgressEvent and closes the screen; 476
     * and 525 show snackbars. Code 113 starts Stripe confirmation with the returned client secret,
     * and its outcome comes back through onActivityResult. Other codes show the mapped message,
     * with the server message in parentheses when there is one.
     */
    private fun handleTopUpResult(qs: TopupDriverBalanceResponse?) {
        if (qs == null) return
        when (qs.returnCode) {
            200 -> {
                bus.post(ProgressEvent(true, "topup"))
                requireActivity().finish()
            }
            476 -> activity?.let { showSnackbarRes(it, R.string.amount_invalid) }
            525 -> activity?.let { showSnackbarRes(it, R.string.error_server_unavailable) }
            113 -> {
                val paymentConfig = PaymentConfig().apply { stripe = paymentInfo?.stripe }
                // The key comes from the last card-list response; without one, an alert is shown
                // and no Stripe instance is created.
                val stripeKey = paymentConfig.getKey(false)
                if (stripeKey.isNullOrEmpty()) {
                    ViewUtils.showAlertRes(requireActivity(), R.string.error_415, false)
                    return
                }
                PaymentConfiguration.init(requireContext(), stripeKey)
                stripe = Stripe(requireContext(), PaymentConfiguration.getInstance(requireContext()).publishableKey)
                StripeHelper.confirmPayment(this, stripe!!, qs.clientSecret!!)
            }
            else -> {
                var errorString = getString(ReturnCodeMapper.getMessage(qs.returnCode))
                // When a code maps to an empty string, nothing is shown.
                if (errorString.isEmpty()) return
                if (!TextUtils.isEmpty(qs.message)) errorString =
                    String.format(Locale.getDefault(), "%s (%s)", errorString, qs.message)
                activity?.let { showSnackbar(it, errorString) }
            }
        }
    }

    /**
     * Otto event subscriber; only events whose from value is "notify" close the screen.
     */
    @Subscribe
    fun onNotifyEvent(event: ProgressEvent) {
        if (event.from == "notify") activity?.finish()
    }

    override fun onDestroyView() {
        // Stops a pending timer so no bonus lookup fires after the view is gone.
        amountDebounce?.dispose()
        super.onDestroyView()
    }

    /**
     * Sorts supported methods by ascending index: indices 3, 1, 2 become 1, 2, 3.
     */
    class IndexComparator : Comparator<SupportedMethod> {
        override fun compare(o1: SupportedMethod, o2: SupportedMethod): Int = o1.index.compareTo(o2.index)
    }
}
