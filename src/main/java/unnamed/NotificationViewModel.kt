/*
 * Loads and deletes the driver's inbox notifications through the repository and exposes the list
 * as observable data. The first attach requests the first page of 20. Each result replaces the
 * whole list, and an error marks it empty. Deletion shows loading until the request ends either
 * way; the count and whether another page exists come straight from the repository.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

class NotificationViewModel @Inject constructor() : BaseViewModel() {

  private val notifications = BookingLiveData<List<Notification2>>()

  fun getNotifications(): BookingLiveData<List<Notification2>> {
    return notifications
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (isFirstLoad()) {
      setLoading(false)
      getListNotification(0, 20)
    }
  }

  fun getListNotification(from: Int, size: Int) {
    val options = repository.getOptions()
    val form = HashMap<String, Any>()
    // A missing fleetId or userId is sent as an empty string instead of being left out.
    form["fleetId"] = if (options["fleetId"] != null) options["fleetId"]!! else ""
    form["from"] = from
    form["size"] = size
    val criteria = HashMap<String, Any>()
    criteria["userId"] = if (options["userId"] != null) options["userId"]!! else ""
    criteria["appDelete"] = false
    // Limits results to the driver app and to items not deleted in the app.
    criteria["appType"] = arrayOf("driver")
    form["criteria"] = criteria
    launchRequest(viewModelScope, {
      repository.getListInbox(form)
    }, {
                    // A null list is published as an empty one.
                    notifications.value = it.list ?: ArrayList()
                  }, onError = { notifications.setEmpty() })
  }

  fun getNotificationCount(): Int {
    return repository.getCount()
  }

  fun deleteNotification(id: ArrayList<String>) {
    val body = JSONObject()
    // All ids go in one JSON array under listInbox; the shown list is not reloaded after deletion.
    body.put("listInbox", JSONArray(id))
    showLoading()
    launchRequest(viewModelScope, { repository.deleteListInbox(body) }, { hideLoading() },
                  onError = { hideLoading() })
  }

  fun hasNextPage(): Boolean {
    return repository.isReadyState()
  }

}
