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
        val queries = QueryBuilder.receiptQueries(from, repository.deviceName!!,
            repository.displayName, size, type)

        launchRequest(viewModelScope, { repository.fetchReceipts(queries) },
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


    /** The image of a food or mart service; the stored service types carry none, so the rows show their default. */
    fun getServiceImage(type: String): String? = null

    /** The host that the rows' image paths are relative to (the adapter joins the two). */
    fun getReceiptCurrency(): String = repository.getServerUrl() ?: ""
    fun isConnected(): Boolean = repository.isConnected
    fun getTotalCount(): Int = repository.getStatus()
    fun isTripLogged(): Boolean = repository.isReadyState()
}
