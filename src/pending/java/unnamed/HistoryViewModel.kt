package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class HistoryViewModel @Inject constructor() : BaseViewModel() {
    val transportResult = BookingLiveData<ReceiptListResponse>()
    val transportError = BookingLiveData<Any?>()

    val deliveryResult = BookingLiveData<ReceiptListResponse>()
    val deliveryError = BookingLiveData<Any?>()

    val intercityResult = BookingLiveData<ReceiptListResponse>()
    val intercityError = BookingLiveData<Any?>()

    /**
     * Fetches one page of receipts starting at offset from. Results and errors go to the LiveData
     * pair matching type; any other type, including null, drops both the result and the error.
     */
    fun getListReceipts(from: Int, size: Int, type: String?) {
        // deviceName is asserted non-null, so calling this before it is set throws.
        val queries = QueryBuilder.receiptQueries(from, state.deviceName!!,
            state.displayName, size, type)

        launchRequest(viewModelScope, { state.fetchReceipts(queries) },
            {
                when (type) {
                    "transport" -> transportResult
                    "delivery" -> deliveryResult
                    "intercity" -> intercityResult
                    else -> null
                }?.value = it

            },
            onError = {
                when (type) {
                    "transport" -> transportError
                    "delivery" -> deliveryError
                    "intercity" -> intercityError
                    else -> null
                }?.value = it

            })
    }


    fun hasPendingReceipts(): Boolean = state.isReachable
    fun getReceiptCount(): Int = state.indexCount
    fun getReceiptCurrency(): String = state.notes
    fun isConnected(): Boolean = state.isConnected
    fun getTotalCount(): Int = state.status
    fun isTripLogged(): Boolean = state.isReadyState
    fun isCashOnly(): Boolean = state.isNetworkAvailable
    fun isAutoAccepting(): Boolean = state.isLoaded
    fun hasPendingTips(): Boolean = state.isCanceled
}
