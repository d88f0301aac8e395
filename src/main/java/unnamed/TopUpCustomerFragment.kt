/*
 * Runs a screen that sends an amount from the injected credit wallet to a customer found by phone
 * number. onViewCreated reads the wallet currency, subscribes to the view model's LiveData and
 * wires the search box, flag clicks, text listeners and confirm button. Confirm asks the view
 * model for the customer. The customer observer opens a confirmation dialog whose acceptance calls
 * confirmTransfer, and the transferResult observer reports the outcome. Mode 1 shows the country
 * list and mode 2 the form. selectedCountry, currencyCode and maxAmount are shared between
 * validation, filtering and message building.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
import com.qupworld.lib.library.Country
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.top_up_customer_frag.*
import javax.inject.Inject

class TopUpCustomerFragment @Inject constructor() : BaseAppFragment<TopUpCustomerViewModel>(){

    /**
     * Injected from outside; when it is null, onViewCreated stops before anything is wired, so the
     * screen stays inert.
     */
    @Inject
    @JvmField
    var wallet: CreditWalletBalance? = null

    private var selectedCountry: Country? = null
    private var currencyCode: String? = null
    private var countryAdapter: CountryAdapter? = null
    private var countryPicked = false
    private var phoneWatcher: PhoneNumberWatcher? = null
    /**
     * Upper bound used by isInputValid, set only by updateMaxAmountHint; while null, no cap
     * applies.
     */
    private var maxAmount: Double? = null

    override val layoutId = R.layout.top_up_customer_frag

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val wallet = wallet ?: return
        currencyCode = wallet.creditWallet?.currencyISO

        val vm = presenter!!

        vm.lstCountry.observe(viewLifecycleOwner) { onCountriesLoaded(it) }
        vm.country.observe(viewLifecycleOwner) { onCountryUpdated(it) }
        vm.defaultCountry.observe(viewLifecycleOwner) { onCountryNullableUpdated(it) }
        vm.mode.observe(viewLifecycleOwner) { onModeChanged(it) }
        vm.customer.observe(viewLifecycleOwner) { showTransferConfirm(vm, it) }
        vm.transferResult.observe(viewLifecycleOwner) { onTransferResult(it) }
        vm.errorCode.observe(viewLifecycleOwner) { onErrorCodeChanged(it) }

        // Must follow the currencyCode assignment, because the balance and limit lookups filter by
        // that code.
        updateMaxAmountHint()

        setupSearch()
        setupFlagClicks()

        // showCountry dereferences this watcher with !!, so it is assigned here during
        // onViewCreated, before the observers receive values.
        phoneWatcher = PhoneNumberWatcher { updateConfirmButton() }

        edtAmount.setOnTextChangeListener { updateConfirmButton() }
        edtPhoneNumber.setOnTextChangeListener { updateConfirmButton() }

        edtPhoneNumber.addTextChangedListener(phoneWatcher)

        countryAdapter = CountryAdapter(requireActivity())
        lvCountry.adapter = countryAdapter

        updateConfirmButton()

        // The lookup result does not come back here; it arrives through the customer LiveData
        // observed above.
        btnConfirm.setOnUserClickListener {
            val country = selectedCountry

            val phone = PhoneFormat(
                country?.mCountryISO,
                "${edtPhoneNumber.text}",
                "${country?.mCountryCodeStr}${edtPhoneNumber.text}",
                tvCountryCode.text.toString()
            )
            presenter!!.getCustomer(phone)
        }
    }

    /**
     * Returns true when back was consumed. In mode 1 it only closes the country list; for any
     * other or unset mode it finishes the activity.
     */
    override fun isHandlingBack(): Boolean {
        val mode = presenter!!.mode.value
        return if (mode == null || mode != 1) {
            requireActivity().finish()
            false
        } else {
            presenter!!.closeCountryList()
            true
        }
    }

    /**
     * Replaces the whole adapter content with the new list rather than merging.
     */
    private fun onCountriesLoaded(countries: List<Country>) {
        countryAdapter!!.clear()
        countryAdapter!!.addAll(countries)
        countryAdapter!!.notifyDataSetChanged()
    }

    private fun onCountryUpdated(country: Country) = showCountry(country)

    /**
     * The default country may be null, in which case the current selection is left as is.
     */
    private fun onCountryNullableUpdated(country: Country?) {
        country?.also { showCountry(it) }
    }

    // 1: country picker is shown, 2: top-up form is shown
    private fun onModeChanged(mode: Int) = when (mode) {
        1 -> {
            setActivityTitle(getString(R.string.register_select_a_country_region))
            showLoading()
            showKeyboard(search_src_text)

            countryView.setVisible()
            viewMain.setInvisible()
        }
        2 -> {
            setActivityTitle(getString(R.string.topup_for_customer))

            hideProgress()
            viewMain.setVisible()
            countryView.setInvisible()
        }
        else -> {

        }
    }

    /**
     * A null customer is ignored. The message combines the formatted amount, the name (empty if
     * missing) and the full phone. Accepting the dialog sends the id, amount, currency and trimmed
     * note, with a missing id or currency sent as an empty string.
     */
    private fun showTransferConfirm(vm: TopUpCustomerViewModel, customer: Customer?) {
        customer ?: return
        val amount = CurrencyFormatter.format(currencyCode, edtAmount.text.toString().toDouble())
        val fullName = customer.fullName ?: ""
        val phone = PhoneFormat(selectedCountry?.mCountryISO, edtPhoneNumber.text.toString(),
            "${selectedCountry?.mCountryCodeStr}${edtPhoneNumber.text}", tvCountryCode.text.toString()).full ?: ""
        val msg = getString(R.string.msg_transfer_customer, amount, fullName, phone)
        showConfirmDialog(requireActivity(), msg) {
            vm.confirmTransfer(
                customer._id ?: "",
                edtAmount.text.toString().toDouble(),
                currencyCode ?: "",
                edtNote.text.toString().trim()
            )
        }
    }

    /**
     * Only return code 200 counts as success: it shows the info message, posts a ProgressEvent on
     * the bus and finishes the activity. Any other code is shown through ReturnCodeMapper.
     */
    private fun onTransferResult(result: TopUpResult) {
        if (result.returnCode == 200) {
            activity?.let {
                val amount = CurrencyFormatter.format(currencyCode ?: "", edtAmount.text.toString().toDouble())
                val msg = getString(R.string.msg_transfer_success, amount)
                showInfo(it, msg, true)
            }
            bus.post(ProgressEvent(true, "notify"))
            activity?.finish()
        } else {
            activity?.showAlertRes(ReturnCodeMapper.getMessage(result.returnCode), true)
        }
    }

    /**
     * A null code is ignored; otherwise the code is passed to showInfoRes as a resource.
     */
    private fun onErrorCodeChanged(code: Int?) {
        code ?: return
        activity?.let { showInfoRes(it, code, false) }
    }

    /**
     * Per the InputFilter contract, returning source accepts the inserted text and returning ""
     * drops it. For a US country, the existing text is stripped of spaces and dashes, so
     * "555-123-4567" becomes "5551234567". At 10 digits (more than 9), an insertion whose end
     * index is 1 is rejected.
     */
    private fun filterPhoneInput(
        country: Country,
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence {
        var result: CharSequence = source

        if (country.mCountryISO.equals("US", true)) {
            val s = dest.toString().replace(" ", "", false).replace("-", "", false).trim()
            if (s.length > 9 && end == 1) {
                result = ""
            }
        }

        // If the insertion is after the first position and contains any non-digit, result is reset
        // to source, which lets that insertion through even past the US length check.
        for (index in start until end) {
            val c = source[index]
            if (dstart > 0 && !Character.isDigit(c)) {
                result = source
                break
            }
        }
        return result
    }

    /**
     * Example: with maxAmount 49.9, "50" fails and "49.9" passes. A blank field, text that does
     * not parse, or an amount of zero or less also fails.
     */
    private fun isInputValid(): Boolean {
        val amount = edtAmount.text.toString().toDoubleOrNull()
        return edtPhoneNumber.text!!.trim().isNotEmpty() && edtAmount.text!!.trim().isNotEmpty()
                && amount != null && amount <= (maxAmount ?: Double.MAX_VALUE)
                && amount > 0
    }


    /**
     * Returns early while the synthetic view is not yet bound; the enabled state and tint both
     * follow isInputValid.
     */
    private fun updateConfirmButton() {
        btnConfirm ?: return
        btnConfirm?.isEnabled = isInputValid()
        if (!isInputValid()) {
            btnConfirm.setBackgroundTint(R.color.search)
        } else {
            btnConfirm.setBackgroundTint(R.color.colorPrimary)
        }
    }

    private fun showCountry(country: Country) {
        selectedCountry = country

        tvCountryCode?.text = country.mCountryCodeStr
        imvFlag?.setImageResource(country.getResId(requireContext()))

        // The watcher and the filter below are rebuilt for each country, so formatting and length
        // rules follow the current selection.
        phoneWatcher!!.setCountryCode(country.mCountryCodeStr)

        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            filterPhoneInput(
                country,
                source,
                start,
                end,
                dest,
                dstart,
                dend
            )
        }

        edtPhoneNumber?.filters = arrayOf(filter)

        // Setting the same text again runs it through the new filter and watcher; the cursor is
        // then moved to the end.
        val phone = edtPhoneNumber.text.toString()
        if (phone.isNotEmpty()) {
            edtPhoneNumber.setText(phone)
            edtPhoneNumber.setSelection(edtPhoneNumber.text!!.length)
        }

        // Scrolls the country list to the country's mNum position.
        lvCountry?.setSelection(country.mNum)
    }

    private fun setupSearch() {
        // Each keystroke shows the clear button when the text is non-empty and forwards the text
        // to the view model's search.
        search_src_text.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                search_close_btn.isVisible = !s.isNullOrEmpty()
                presenter!!.search(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        search_close_btn.setOnUserClickListener {
            search_src_text.setText(null)
        }

        // Picking an item stores the country, hands it to pickCountry and clears the search text,
        // which triggers one more search with an empty string.
        lvCountry.setOnItemClickListener { _, _, position, _ ->
            countryPicked = true
            selectedCountry = lvCountry.getItemAtPosition(position) as Country

            lvCountry.setSelection(selectedCountry!!.mNum)
            presenter!!.pickCountry(selectedCountry!!)

            search_src_text.setText(null)

            updateConfirmButton()
        }
    }

    private fun setupFlagClicks() {
        // Both the flag and the code label open the picker through changeCountry.
        imvFlag.setOnUserClickListener { presenter!!.changeCountry() }
        tvCountryCode.setOnUserClickListener { presenter!!.changeCountry() }
    }

    /**
     * Example: wallet value 500, balance 200, so remain is 300. With limit 250 the cap is 250.
     * With limit 300 (equal) or 400 (above) the cap is 299.9, so whenever remain is not above the
     * limit, 0.1 is taken off.
     */
    private fun updateMaxAmountHint() {
        val wallet = wallet!!.creditWallet
        val totalWallet = wallet?.value ?: 0.0
        val limit = getWalletLimit()
        val balance = getWalletBalance()
        val remain = totalWallet - balance
        maxAmount = when {
            remain > limit -> limit
            remain == limit -> limit - 0.1
            else -> remain - 0.1
        }
        val s = CurrencyFormatter.format(currencyCode, maxAmount ?: 0.0)
        edtAmount.hint = getString(R.string.amount_max_x, s)
    }

    /**
     * Returns 0.0 when there is no balance list or no entry for the current currency.
     */
    private fun getWalletBalance(): Double {
        val walletBalance = presenter!!.walletBalances ?: return 0.0
        val balance = walletBalance.find { it.currencyISO == currencyCode } ?: return 0.0
        return balance.value
    }

    /**
     * Returns 0.0 when there is no daily-limit list or no entry for the current currency.
     */
    private fun getWalletLimit(): Double {
        val walletLimitPerDay = presenter!!.walletLimitPerDays ?: return 0.0
        val limit = walletLimitPerDay.find { it.currencyISO == currencyCode } ?: return 0.0
        return limit.value
    }

}
