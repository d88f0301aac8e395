package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/** The settlement report: the driver's past settlements, and what was earned since the last one. */
class ReportSettlementViewModel @Inject constructor() : BaseViewModel() {
    val history = BookingLiveData<SettlementSummaryResponse>()
    val report = BookingLiveData<SettlementReport>()

    /** Loads the settlements in [currencyISO], then the earnings from the newest one (or the start) until now. */
    fun load(currencyISO: String) {
        showLoading()
        val fleetId = repository.displayName
        val driverId = repository.deviceName ?: ""
        launchRequest(viewModelScope, {
            val settlements = repository.getSettlementReport(
                QueryBuilder.settlementHistoryQueries(fleetId, driverId, currencyISO))
            history.value = settlements
            val since = settlements.response?.firstOrNull()?.settledDate ?: ""
            val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            repository.getReportSettlement(
                RequestParams.reportSettlement(fleetId, since, now, driverId, currencyISO, false))
        }, {
            hideLoading()
            report.value = it
        }, onError = {
            handleError(it)
        })
    }
}
