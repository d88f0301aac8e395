/*
 * Builds the fleet info query, fetches it through networkBoundResource and emits the result.
 */
package unnamed

import androidx.lifecycle.LiveDataScope

suspend fun LiveDataScope<FleetInfoResponse?>.fleetInfoFlow(
    fleetId: String,
    vehicleType: String,
    corporateId: String?,
    vm: BooksViewModel
) {

    // A null corporateId is sent as an empty string.
    val jsonParams = BankInfoFormHolder.buildFleetInfoQuery(fleetId, vehicleType, corporateId ?: "")
    val resource = networkBoundResource {
        fleetInfoRequest(vm, jsonParams)
    }
    emit(resource)
}
