package unnamed

import javax.inject.Inject

/** Takes money out of the cash wallet: to the driver's bank account or to the credit wallet. */
class WithdrawViewModel @Inject constructor() : BaseViewModel() {

    /** The server's answer to the last withdrawal (return code 0 when it could not be reached). */
    val result = BookingLiveData<WithdrawResult>()

    /** The fleet's general settings (whether the driver may enter bank details). */
    fun getDriverSettings(): Config.AppSettings? = repository.localSource.getServiceConfig()

    /** [transferType] is "bankAccount" or "creditWallet". */
    fun withdraw(amount: Double, currencyISO: String, transferType: String) {
        val body = hashMapOf<String, Any>("amount" to amount, "currencyISO" to currencyISO, "transferType" to transferType)
        showLoading()
        launchApi(viewModelScope, { repository.withdraw(body) },
            { hideLoading(); result.value = it }, { hideLoading(); result.value = WithdrawResult() })
    }
}
