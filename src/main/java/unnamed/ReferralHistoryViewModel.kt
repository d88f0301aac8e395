/*
 * Requests a page of referral history from the repository and publishes the response in
 * referralHistory, optionally without a loading indicator.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import java.util.HashMap
import javax.inject.Inject

class ReferralHistoryViewModel @Inject constructor(): BaseViewModel() {

    val referralHistory = BookingLiveData<ReferralHistoryResponse>()

    fun isReferralEnabled(): Boolean {
        return repository.isReferralEnabled()
    }

    fun getReferHistory(
        from: Int,
        size: Int,
        silent: Boolean) {
        // Silent requests show no loading indicator, yet hideLoading still runs on success.
        if (!silent) {
            showLoading()
        }
        val params = HashMap<String, Any>()
        // The page is chosen by start index "from" and page size "size".
        params["from"] = from
        params["size"] = size
        safeLaunch(viewModelScope, {
            repository.getReferralHistoryNew(params)
        }, {
            // On success the loading indicator is hidden before the response is published.
            hideLoading()
            referralHistory.value = it
        }, onError = {
            handleError()
        })
    }
}
