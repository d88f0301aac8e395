package unnamed

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import org.json.JSONArray
import org.json.JSONObject

/** Bodies of the home screen's requests (MainViewModel). Positions go as [lng, lat], the server's order. */
object RequestParams {

    private fun geo(lat: Double, lng: Double) = JSONArray().put(lng).put(lat)

    /** Today's earning of [userId] in fleet [fleetId] up to [time] ("yyyy-MM-dd HH:mm:ss"), in [currencyISO]. */
    fun earning(fleetId: String, time: String, userId: String, currencyISO: String): HashMap<String, Any> =
        hashMapOf("fleetId" to fleetId, "time" to time, "userId" to userId, "currencyISO" to currencyISO)

    /** One page of the driver's confirmed trips; reservations only when [bookingAllowed]. */
    fun booking(limit: Int, skip: Int, bookingAllowed: Boolean): JSONObject =
        JSONObject().put("limit", limit).put("skip", skip).put("reservation", bookingAllowed)

    /** The visible map region by its corners, and the zoom level. */
    fun paxLocation(farLeft: LatLng?, nearRight: LatLng?, zoom: Int): HashMap<String, Any> {
        val queries = HashMap<String, Any>()
        if (farLeft != null) queries["farLeft"] = arrayListOf(farLeft.longitude, farLeft.latitude)
        if (nearRight != null) queries["nearRight"] = arrayListOf(nearRight.longitude, nearRight.latitude)
        queries["zoom"] = zoom
        return queries
    }

    /** The driver's place in queue [queueId], with the position when known. */
    fun position(queueId: String?, location: Location?): JSONObject {
        val json = JSONObject().put("queueId", queueId ?: "")
        if (location != null) json.put("geo", geo(location.latitude, location.longitude))
        return json
    }

    fun joinQueue(queueId: String, lat: Double, lng: Double): JSONObject =
        JSONObject().put("queueId", queueId).put("geo", geo(lat, lng))

    /** The queues of fleet [fleetId] near the position. */
    fun listQueue(fleetId: String?, lat: Double, lng: Double): JSONObject =
        JSONObject().put("fleetId", fleetId ?: "").put("geo", geo(lat, lng))

    fun reportSettlement(fleetId: String?, startDate: String, endDate: String, driverId: String,
                         currencyISO: String, statistics: Boolean): HashMap<String, Any> =
        hashMapOf("fleetId" to (fleetId ?: ""), "startDate" to startDate, "endDate" to endDate,
            "driverId" to driverId, "currencyISO" to currencyISO, "statistics" to statistics)

    /** The marketplace filter of the vehicle type at the position. */
    fun marketplaceSetting(vehicleType: String, location: Location): HashMap<String, Any> =
        hashMapOf("vehicleType" to vehicleType, "geo" to arrayListOf(location.longitude, location.latitude))
}
