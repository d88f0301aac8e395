/*
 * Exposes a fare report detail fetch and an email-report request to the UI through live-data
 * results, plus read-only pass-throughs to repository state. getReportDetail() builds a query from
 * stored credentials and the caller's date, paging, sort and currency arguments. It then routes
 * the response by return code into one of three live-data fields. sendMailReport() shows loading,
 * posts the address on success, and posts the error on failure.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

class ReportFareDetailViewModel @Inject constructor() : BaseViewModel() {

    val reportDetailResult = BookingLiveData<ReportResponse>()
    val unauthorizedResult = BookingLiveData<Any>()
    val errorResult = BookingLiveData<Any>()
    val exceptionResult = BookingLiveData<Any>()
    val emailSentResult = BookingLiveData<String>()
    val itemCount
        get() = repository.loadCount

    val recordCount
        get() = repository.retryCount

    val pageSize
        get() = repository.getStatus()

    val sortOrder
        get() = repository.retryLimit

    val isReady
        get() = repository.isReadyState()

    fun hasPendingSync() = repository.isSignedIn

    val isOffline
        get() = repository.isEditable

    fun hasRefundAllowed() = repository.isQueued

    fun getReportDetail(startDate: String, endDate: String, index: Int, itemCount: Int, sortOrder: Int, currencyIso: String) {
        val username = repository.displayName
        // The !! throws before any request is launched if deviceName is null.
        val authToken = repository.deviceName!!
        val filter = QueryBuilder.reportDetailQueries(username, authToken, startDate, endDate, index, itemCount, sortOrder, currencyIso)
        launchRequest(
            viewModelScope,
            {
                repository.getReport(filter)
            },
            success@{
                // Any code but 200 is a failure: 405 goes to unauthorizedResult, every other code
                // to errorResult, so each response lands in exactly one of the three fields.
                if (it.returnCode != 200) {
                    // 405: the session is no longer authorized
                    if (it.returnCode == 405) {
                        unauthorizedResult.value = it
                        return@success
                    }

                    errorResult.value = it
                    return@success
                }

                reportDetailResult.value = it
            },
            onError = {
                onRequestError()
            }
        )
    }

    fun sendMailReport(emailSent: String, startDate: String, endDate: String, timeZoneOffset: Int, currency: String) {
        // hideLoading is called only on the success path below.
        showLoading()
        val body: JSONObject = QueryBuilder.sendMailReportBody(
            emailSent, startDate, endDate, timeZoneOffset, currency
        )
        launchRequest(
            viewModelScope,
            {
                repository.remoteSource.sendMailApp(body)
            },
            {
                hideLoading()
                // Posts the address the caller passed in, not data from the response.
                emailSentResult.value = emailSent
            },
            onError = {
                exceptionResult.value = it
                onRequestError()
            }
        )
    }
}
