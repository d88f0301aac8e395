package unnamed

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.qupworld.lib.library.Country
import global.taas.wez.driver.R
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The driver tops up a passenger's wallet from the credit wallet: the country picker of the phone
 * number ([mode] 1 shows the picker, 2 the form), the customer found by phone, then the transfer.
 */
class TopUpCustomerViewModel @Inject constructor() : BaseViewModel() {

    private val countries = ArrayList<Country>()
    val lstCountry = MutableLiveData<List<Country>>()
    val country = MutableLiveData<Country>()
    val defaultCountry = MutableLiveData<Country?>()
    val mode = MutableLiveData<Int>()
    val customer = BookingLiveData<Customer?>()
    val transferResult = BookingLiveData<TopUpResult>()
    val errorCode = BookingLiveData<Int?>()

    /** The credit the driver must keep, per currency (the fleet's setting). */
    val walletBalances: List<BonusValue>? get() = repository.localSource.getServiceConfig()?.walletBalances

    /** The most the driver may top up for customers in a day, per currency (the fleet's setting). */
    val walletLimitPerDays: List<BonusValue>? get() = repository.localSource.getServiceConfig()?.walletLimitPerDays

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModelScope.launch(Dispatchers.IO) {
            val (all, byCode) = PermissionUtils.loadCountryLists(context)
            val code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(PermissionUtils.getDefaultRegion(context))
            withContext(Dispatchers.Main) {
                countries.clear()
                countries.addAll(all)
                lstCountry.value = all
                defaultCountry.value = byCode[code]?.firstOrNull { it.mPriority == 0 }
                mode.value = 2
            }
        }
    }

    fun changeCountry() {
        mode.value = 1
    }

    fun closeCountryList() {
        mode.value = 2
    }

    fun pickCountry(picked: Country) {
        country.value = picked
        mode.value = 2
    }

    /** Keeps the countries whose name or calling code holds [text] (any case). */
    fun search(text: String) {
        val query = text.uppercase(Locale.US)
        lstCountry.value = countries.filter {
            it.mName.uppercase(Locale.US).contains(query) || it.mCountryCodeStr.contains(query)
        }
    }

    /** Finds the passenger of [phone]; an unknown number shows a message instead. */
    fun getCustomer(phone: PhoneFormat) {
        showLoading()
        launchApi(viewModelScope, { repository.getCustomerByPhone(hashMapOf<String, Any>("phone" to (phone.full ?: ""))) }, {
            hideLoading()
            if (it.returnCode == 200 && it.response != null) customer.value = it.response
            else errorCode.value = R.string.error_customer_not_found
        }, {
            hideLoading()
            errorCode.value = R.string.error_connection
        })
    }

    fun confirmTransfer(customerId: String, amount: Double, currencyISO: String, note: String) {
        val body = hashMapOf<String, Any>("userId" to customerId, "amount" to amount, "currencyISO" to currencyISO, "note" to note)
        showLoading()
        launchApi(viewModelScope, { repository.topUpForPax(body) },
            { hideLoading(); transferResult.value = it }, { hideLoading(); transferResult.value = TopUpResult() })
    }
}
