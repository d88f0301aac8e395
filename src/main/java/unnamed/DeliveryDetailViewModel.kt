package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

/**
 * The view model of the receipt screen (ReceiptDetailActivity and its transport, delivery and
 * food/mart fragments): emails the receipt through the "sendMailApp" socket event and raises the
 * report-issue dialog.
 */
class DeliveryDetailViewModel @Inject constructor() : BaseViewModel() {
    /** The address the receipt went to, once the server took it. */
    val sendReceiptSuccess = BookingLiveData<String>()
    val sendReceiptError = BookingLiveData<Any>()
    val reportIssueEvent = BookingLiveData<Boolean>()

    /** The driver, named in the subject of a reported issue. */
    val reportSubjectArg: String?
        get() = repository.getUserName()

    /** 1 when the fleet shows drivers the fare (the receipt then shows their gross earning). */
    val fareMode: Int
        get() = if (repository.localSource.isFareVisible()) 1 else 0

    /** The 24-hour clock flag, as the history list reads it. */
    val timeFormat: Boolean
        get() = repository.is24HourFormat()

    val timeZone: String?
        get() = repository.timezone

    /** The host that avatar paths are relative to. */
    val avatarBaseUrl: String?
        get() = repository.getServerUrl()

    /** The fleet's name for a service ("delivery", "food", "mart"), or null for the app's own word. */
    fun getServiceName(type: String): String? = repository.getServicesList()?.firstOrNull { it.type == type }?.name

    fun getServiceTitle(type: String): String? = getServiceName(type)

    /** The kind of the stop rows (set by nothing yet: 0, the default row). */
    var userType: Int = 0

    /** Sends the receipt of [bookId] to [email]; [type] is the receipt kind (2 transport, 6 delivery or food/mart). */
    fun sendReceipt(email: String, bookId: String, type: Int) {
        showLoading()
        val json = JSONObject().put("email", email).put("bookId", bookId).put("type", type)
        launchRequest(viewModelScope, { repository.remoteSource.sendMailApp(json) },
            { hideLoading(); sendReceiptSuccess.value = email },
            { hideLoading(); sendReceiptError.value = it })
    }

    /** The report-issues button: the fragment shows its dialog. */
    fun reportIssues() {
        reportIssueEvent.value = true
    }
}
