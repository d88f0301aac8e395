package unnamed

import androidx.lifecycle.liveData
import javax.inject.Inject

/** The wallet list: the driver's credit and cash wallets with their balances. */
class ListWalletsViewModel @Inject constructor() : BaseViewModel() {

    /** The wallets from the server; null when they could not be had. */
    fun loadWallets() = liveData {
        showLoading()
        val response = apiCall { repository.getWalletBalance(HashMap()) }
        hideLoading()
        emit(response?.takeIf { it.returnCode == 200 })
    }

    /** Tells the server that the notification of this campaign was opened. */
    fun loadCampaign(campaignId: String) {
        launchApi(viewModelScope, { repository.trackNotify(hashMapOf<String, Any>("campaignId" to campaignId)) })
    }
}
