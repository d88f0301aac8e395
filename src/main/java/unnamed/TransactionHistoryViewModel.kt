package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject

/** The credit wallet's transactions, a page at a time. */
class TransactionHistoryViewModel @Inject constructor() : BaseViewModel() {

    private val transactionData = MutableLiveData<List<TransactionHistory>?>()
    private val errorData = MutableLiveData<Throwable>()

    fun getTransactionData(): LiveData<List<TransactionHistory>?> = transactionData

    fun getErrorData(): LiveData<Throwable> = errorData

    /** A transaction's booking id can be copied (the fleet's copyEnabled). */
    fun isCopyEnabled() = repository.localSource.getServiceConfig()?.copyEnabled ?: true

    fun loadTransactions(offset: Int, limit: Int) {
        val body = hashMapOf<String, Any>("offset" to offset, "limit" to limit)
        launchApi(viewModelScope, { repository.getListTransactionHistory(body) },
            { transactionData.postValue(it.list) }, { errorData.postValue(it) })
    }
}
