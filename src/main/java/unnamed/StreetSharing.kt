package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement
import java.io.Serializable

/**
 * A street-sharing ride: the passengers on board and the legs already driven. distance and fare
 * are the shared ride's totals so far.
 */
class StreetSharing : Serializable {
    var passengers: ArrayList<Passenger>? = null
    var waypoints: ArrayList<Waypoint>? = null
    var distance: Double? = null
    var fare: Double? = null
    var onBoardCount: Int? = null

    /** One driven leg: its order in the ride and its duration in seconds. */
    class Waypoint : Serializable {
        var order: Int? = null
        var duration: Double? = null
    }

    companion object {
        /** Reads the "streetSharing" object; null for a missing value, JSON null or a non-object. */
        @JvmStatic
        fun fromJson(json: JsonElement?): StreetSharing? {
            if (json == null || !json.isJsonObject) return null
            return Gson().fromJson(json, StreetSharing::class.java)
        }
    }
}
