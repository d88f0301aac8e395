package unnamed

import androidx.lifecycle.liveData
import javax.inject.Inject

/** The cash wallet's balance, fresh from the server. */
class CashWalletViewModel @Inject constructor() : BaseViewModel() {

    fun loadBalance() = liveData {
        val response = apiCall { repository.getWalletBalance(HashMap()) }
        emit(response?.takeIf { it.returnCode == 200 })
    }
}
