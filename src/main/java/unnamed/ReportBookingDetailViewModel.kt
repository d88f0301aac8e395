package unnamed

import javax.inject.Inject

/** The booking report's form: the fleet's currencies and the clock format; the report itself opens in ReportFareDetailActivity. */
class ReportBookingDetailViewModel @Inject constructor() : BaseViewModel() {
    val noDataLiveData = BookingLiveData<Any?>()
    val connectionErrorLiveData = BookingLiveData<Any?>()

    val currencies: List<Currency>?
        get() = repository.currencies

    /** The 24-hour clock flag, as the receipt screens read it. */
    val is24HourFormat: Boolean
        get() = repository.is24HourFormat()
}
