package unnamed

import android.content.Context
import javax.inject.Inject

/**
 * The about screen's view model: asks the fleet server for its about page settings when the
 * screen attaches; a driver page that is not the default content is published as the about info
 * (the screen loads its url), anything else as the driver info (the screen builds its text). A
 * failed request publishes no driver info, so the app's own text shows.
 */
class AboutViewModel @Inject constructor() : BaseViewModel() {

    val driverInfoData = BookingLiveData<PricingRules.AboutInfo.DriverInfo>()
    val aboutInfoData = BookingLiveData<PricingRules.AboutInfo>()

    /** The fleet server the about pages are served from. */
    val phpSite: String?
        get() = repository.remoteSource.getBaseUrl()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val body = HashMap<String, Any>()
        body["fleetId"] = repository.localSource.getFleetCodes()?.get(0) ?: ""
        launchRequest(viewModelScope, { repository.getAboutSetting(body) }, { result ->
            // One of the two, so the page and the built text never overwrite each other.
            val about = result.response
            if (about?.driver?.isDefaultContent == false) aboutInfoData.value = about
            else driverInfoData.value = about?.driver
        }, { driverInfoData.d() })
    }
}
