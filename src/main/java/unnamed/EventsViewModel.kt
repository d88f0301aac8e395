package unnamed

import android.net.Uri
import javax.inject.Inject

/** The events (quests) page: the fleet's drivers' page of its quests. */
class EventsViewModel @Inject constructor() : BaseViewModel() {

    /** The fleet's quests page (its eventSetting's urlOfDrv, for which the More page offers it) for this driver. */
    fun getEventsUrl(): String = Uri.parse(repository.getQuestsConfig()?.urlOfDrv ?: "").buildUpon()
        .appendQueryParameter("userType", "driver").appendQueryParameter("userId", repository.getOptions()["userId"] ?: "")
        .build().toString()
}

/** The server the event pages come from, ending in "/". */
fun rootServer(repository: BookingApi): String {
    val server = repository.getServerUrl() ?: ""
    return if (server.endsWith("/")) server else "$server/"
}
