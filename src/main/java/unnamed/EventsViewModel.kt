package unnamed

import javax.inject.Inject

/** The events (quests) page of the driver's server. */
class EventsViewModel @Inject constructor() : BaseViewModel() {

    /** The events page for this driver. */
    fun getEventsUrl(): String =
        "${rootServer(repository)}events?userType=driver&userId=${repository.getOptions()["userId"] ?: ""}"
}

/** The server the event pages come from, ending in "/". */
fun rootServer(repository: BookingApi): String {
    val server = repository.getServerUrl() ?: ""
    return if (server.endsWith("/")) server else "$server/"
}
