package unnamed

import androidx.lifecycle.LiveData
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

/** One inbox message: the one handed to the screen, or one loaded by its campaign id; its deletion. */
class NotificationDetailViewModel @Inject constructor() : BaseViewModel() {

    private val notification = BookingLiveData<Notification2>()
    private val deleted = BookingLiveData<Boolean>()

    fun getNotification(): LiveData<Notification2> = notification

    /** True once the message was deleted on the server. */
    fun getDeleted(): LiveData<Boolean> = deleted

    fun setNotification(value: Notification2?) {
        if (value != null) notification.value = value
    }

    /** Loads the message of a campaign (opened from its push notification). */
    fun loadNotification(campaignId: String) {
        showLoading()
        launchRequest(viewModelScope, { repository.getInboxDetail(campaignId) }, {
            hideLoading()
            notification.value = Notification2(it._id, "", it.campaignId, it.title, it.content, it.createdDate, true)
        }, onError = { handleError(it) })
    }

    fun deleteNotification() {
        val id = notification.value?._id ?: return
        showLoading()
        launchRequest(viewModelScope, {
            repository.deleteListInbox(JSONObject().put("listInbox", JSONArray().put(id)))
        }, {
            hideLoading()
            deleted.value = true
        }, onError = { handleError(it) })
    }
}
