package unnamed

import org.json.JSONObject

/** The bodies of the fleet lookups. */
object BankInfoFormHolder {
    /** The "getFleetInfo" body: the fleet, the vehicle type and the corporate account it is asked for. */
    @JvmStatic
    fun buildFleetInfoQuery(fleetId: String, vehicleType: String, corporateId: String): JSONObject =
        JSONObject().put("fleetId", fleetId).put("vehicleType", vehicleType).put("corporateId", corporateId)
}
