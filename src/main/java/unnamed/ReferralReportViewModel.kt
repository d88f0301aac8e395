package unnamed

import javax.inject.Inject

/** The referral report's date range screen: who asks, and how the fleet shows times. */
class ReferralReportViewModel @Inject constructor() : BaseViewModel() {

    fun getFleetId(): String? = repository.getDisplayName()

    fun getUserId(): String? = repository.getDriverInfo()?.userId

    /** The referral programme, with when its earnings are next paid out to the driver. */
    fun getUserInfo(): RoutePlan? = repository.getRoutePlan()

    fun is24HourFormat(): Boolean = repository.is24HourFormat()
}
