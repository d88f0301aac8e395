package unnamed

import java.io.Serializable

/** A link to share (an event or its leaderboard), handed to a screen under the extra "shareModel". */
class ShareModel(
    var url: String? = null,
    var eventId: String? = null,
    var type: String? = null
) : Serializable
