package unnamed

import androidx.lifecycle.MutableLiveData
import javax.inject.Inject

/** The cash wallet's transactions, a page at a time, of the kinds asked for ("all" for every kind). */
class CashWalletHistoryViewModel @Inject constructor() : BaseViewModel() {

    /** A page, or null when it could not be had. */
    val transactionsLiveData = MutableLiveData<TransactionsResponse?>()

    /** A transaction's booking id can be copied (the fleet's copyEnabled). */
    val isCopyEnabled get() = repository.localSource.getServiceConfig()?.copyEnabled ?: true

    fun loadTransactions(offset: Int, limit: Int, status: List<String>) {
        val body = hashMapOf<String, Any>("offset" to offset, "limit" to limit, "type" to status)
        launchApi(viewModelScope, { repository.getCashWalletHistory(body) },
            { transactionsLiveData.postValue(it) }, { transactionsLiveData.postValue(null) })
    }
}
