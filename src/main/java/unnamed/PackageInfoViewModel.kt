package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/** The package details of one delivery stop: the items of its order, from the menu service. */
class PackageInfoViewModel @Inject constructor() : BaseViewModel() {

    val menuDetail = BookingLiveData<MenuDetailResponse>()

    fun getMenuDetail(menuData: DeliveryInfo.MenuSelection, currencyISO: String) {
        val map = HashMap<String, Any>()
        map["currency"] = currencyISO
        map["items"] = menuData.selectedItems
        showProgress()
        launchRequest(
            scope = viewModelScope,
            request = { repository.getMenuDetail(map) },
            onSuccess = {
                hideLoading()
                menuDetail.value = it
            },
            onError = {
                menuDetail.reset()
                showError()
            }
        )
    }
}
