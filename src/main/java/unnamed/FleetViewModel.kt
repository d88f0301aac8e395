/*
 * Fetches fleet info for an ID plus the value from getFleetId. The LiveData emits the response
 * once when it is non-null; a null response shows the empty state instead.
 */
package unnamed

import androidx.lifecycle.liveData
import javax.inject.Inject

class FleetViewModel @Inject constructor() : BaseViewModel() {

    fun checkFleetInfo(fleetId: String) = liveData {
        showLoading()
        val response = networkBoundResource {
            repository.getFleetInfoById(fleetId, getFleetId())
        }
        if (response != null) {
            hideLoading()
            emit(response)
        } else {
            showEmpty()
        }
    }

    fun getFleetId() = repository.getAccountId()
}
